/*
 * Applies a saved motion pre-record of entity soecadm_motionpre to the matching motion bills. All
 * fields of the entity are loaded. In the transaction, the record's own id is used to find the
 * linked registration ids. Those ids fetch the motion bills, and each bill is passed with the
 * record to solverRec.
 */
package kd.sihc.soecadm.opplugin.web.apprempre;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soecadm.business.domain.motion.service.MotionDomainService;
import kd.sihc.soecadm.business.domain.pre.PreDomainService;
import kd.sihc.soecadm.business.domain.pre.impl.MotionPreDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.utils.EntityFieldUtils;

public class MotionPreRecSaveOp extends HRDataBaseOp {

    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = new AppRemRegQueryService();

    private static final MotionDomainService MOTION_DOMAIN_SERVICE = new MotionDomainService();

    private static final PreDomainService PRE_DOMAIN_SERVICE = new MotionPreDomainServiceImpl();


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // Every field is needed because the full record, not only its id, goes to solverRec for
        // each bill.
        evt.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soecadm_motionpre"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();

        // Each data entity is applied in turn. Unlike the democratic-recommendation variant, the key
        // is this record's own id rather than a motionid field.
        for (DynamicObject dataEntity : dataEntities) {
            Long motionPreId = dataEntity.getLong("id");
            List<Long> appRemRegIds = APP_REM_REG_QUERY_SERVICE.getAppRemRegIdByMotionPreId(motionPreId);
            DynamicObject[] motionBills = MOTION_DOMAIN_SERVICE.getMotionBillsByAppremregId(appRemRegIds);
            // All bills found receive the same record.
            Arrays.stream(motionBills).forEach(motionBill -> PRE_DOMAIN_SERVICE.solverRec(motionBill, dataEntity));
        }
    }
}
