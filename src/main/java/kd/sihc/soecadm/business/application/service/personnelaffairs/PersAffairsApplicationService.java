package kd.sihc.soecadm.business.application.service.personnelaffairs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

/**
 * Person changes of appointment and removal records.
 */
public class PersAffairsApplicationService implements AppRemRegConstants {

    /**
     * Marks the completed records' person changes as stopped (ischgstop).
     */
    public void personChangeStop(DynamicObject[] affairs) {
        for (DynamicObject affair : affairs) {
            affair.set("ischgstop", Boolean.TRUE);
        }
        new HRBaseServiceHelper(APPREMREC).save(affairs);
    }
}
