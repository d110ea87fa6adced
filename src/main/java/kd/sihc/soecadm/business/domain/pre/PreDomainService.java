package kd.sihc.soecadm.business.domain.pre;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Carries a pre-record's content into a bill built from it and saves the bill.
 */
public interface PreDomainService {

    void solverRec(DynamicObject bill, DynamicObject preRec);
}
