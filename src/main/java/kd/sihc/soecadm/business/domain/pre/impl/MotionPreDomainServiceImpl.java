/*
 * Copies the pre-record's id, motion date and reason onto a motion bill and saves the bill,
 * leaving the pre-record itself unsaved.
 */
package kd.sihc.soecadm.business.domain.pre.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.domain.pre.PreDomainService;

/**
 * Motion: the pre-record (soecadm_motionpre) fills the motion bill (soecadm_motion) of each
 * registration.
 */
public class MotionPreDomainServiceImpl implements PreDomainService {

    @Override
    public void solverRec(DynamicObject bill, DynamicObject preRec) {
        // The pre-record's id is taken as it stands, so a pre-record not yet given an id links the
        // bill to 0.
        bill.set("motionpreid", preRec.getLong("id"));
        bill.set("motiondate", preRec.get("motiondate"));
        bill.set("motionreason", preRec.get("motionreason"));
        new HRBaseServiceHelper("soecadm_motion").saveOne(bill);
    }
}
