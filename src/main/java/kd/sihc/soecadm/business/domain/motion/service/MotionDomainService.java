/*
 * Loads all motion bills linked to any of the given registration ids in one in-filter query.
 */
package kd.sihc.soecadm.business.domain.motion.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Motion bills (soecadm_motion) of the registrations.
 */
public class MotionDomainService {

    /**
     * A registration with several motion bills contributes all of them.
     */
    public DynamicObject[] getMotionBillsByAppremregId(List<Long> appremregIds) {
        return new HRBaseServiceHelper("soecadm_motion")
            .loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "in", appremregIds)});
    }
}
