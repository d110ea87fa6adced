/*
 * Finds the dispatch batches that hold a given item for a given person. A query first narrows the
 * batches by the item id in their entries. Each remaining batch is then kept only if one of its
 * entries matches both the item and the person.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the dispatch batches (soecadm_dispbatch).
 */
public class DispBatchQueryService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_dispbatch");

    /**
     * Ids of the batches with an entry of this item for this person.
     */
    public List<Long> queryDispBatchAppremByAppremId(long appremId, long personId) {
        // The query filters on the item only. The person is checked against that same entry below,
        // so a batch whose entry for the item belongs to another person is dropped.
        QFilter filter = new QFilter("dispbatchapprem.appremid", "=", appremId);
        return Arrays.stream(helper.loadDynamicObjectArray(new QFilter[]{filter}))
            .filter(batch -> batch.getDynamicObjectCollection("dispbatchapprem").stream()
                .anyMatch(entry -> entry.getLong("appremid") == appremId && entry.getLong("appremper.person") == personId))
            .map(batch -> batch.getLong("id")).collect(Collectors.toList());
    }
}
