/*
 * Loads all recommendation bills linked to any of the given registrations in one in-filter query.
 */
package kd.sihc.soecadm.business.queryservice.demrec;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Democratic recommendation bills (soecadm_demrec) of the registrations.
 */
public class DemrecQueryService {

    /**
     * A registration with several recommendation bills contributes all of them.
     */
    public DynamicObject[] getBillsByAppremregIds(List<Long> appremregIds) {
        return new HRBaseServiceHelper("soecadm_demrec")
            .loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "in", appremregIds)});
    }
}
