package kd.sihc.soecadm.business.domain.pre.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.domain.pre.PreDomainService;

/**
 * Democratic recommendation: the pre-record (soecadm_demrecpre) fills the recommendation bill
 * (soecadm_demrec) of each registration.
 */
public class DemrecPreDomainServiceImpl implements PreDomainService {

    @Override
    public void solverRec(DynamicObject bill, DynamicObject preRec) {
        // A new pre-record still has id 0, so an id is generated here. The bill can then be
        // linked to it before the pre-record is saved.
        if (preRec.getLong("id") == 0) {
            preRec.set("id", ID.genLongId());
        }
        bill.set("demrecpreid", preRec.getLong("id"));
        bill.set("demrecdate", preRec.get("demrecdate"));
        bill.set("demrecscope", preRec.get("demrecscope"));
        bill.set("votenum", preRec.get("votenum"));
        new HRBaseServiceHelper("soecadm_demrec").saveOne(bill);
    }
}
