/*
 * Links a pre-record of entity soecadm_demrecpre to the bills built from it. The operation loads
 * every field of that entity. Inside the transaction it looks up the registration ids tied to the
 * record's motionid field. It then loads the bills for those registrations and passes each bill,
 * with the same record, to the domain service's solverRec.
 */
package kd.sihc.soecadm.opplugin.web.apprempre;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soecadm.business.domain.pre.PreDomainService;
import kd.sihc.soecadm.business.domain.pre.impl.DemrecPreDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.demrec.DemrecQueryService;
import kd.sihc.soecadm.common.utils.EntityFieldUtils;

public class DemRecPreRecSaveOp extends HRDataBaseOp {

    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = new AppRemRegQueryService();

    private static final DemrecQueryService DEMREC_QUERY_SERVICE = new DemrecQueryService();

    private static final PreDomainService PRE_DOMAIN_SERVICE = new DemrecPreDomainServiceImpl();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // Every field is loaded because the whole record is later handed to solverRec, not just
        // motionid.
        evt.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soecadm_demrecpre"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        // Each selected record is linked in turn. The lookup key is motionid, not the record's own
        // id.
        for (DynamicObject dataEntity : dataEntities) {
            Long motionPreId = dataEntity.getLong("motionid");
            List<Long> appRemRegIds = APP_REM_REG_QUERY_SERVICE.getAppRemRegIdByMotionPreId(motionPreId);
            DynamicObject[] demRecBills = DEMREC_QUERY_SERVICE.getBillsByAppremregIds(appRemRegIds);
            // Each bill gets the same record as its second argument.
            Arrays.stream(demRecBills).forEach(demRecBill -> PRE_DOMAIN_SERVICE.solverRec(demRecBill, dataEntity));
        }
    }
}
