package kd.sihc.soecadm.business.domain.personnelaffairs;

import java.util.HashSet;
import java.util.List;

/**
 * Dispatch state of appointment and removal affairs.
 */
public class AppRemAffairsService {

    /**
     * True when the item sits in exactly one dispatch batch: only then may its cadre probation
     * be created automatically.
     */
    public boolean queryAppremAffairsByRemRegId(List<Long> dispBatchIds) {
        return new HashSet<>(dispBatchIds).size() == 1;
    }
}
