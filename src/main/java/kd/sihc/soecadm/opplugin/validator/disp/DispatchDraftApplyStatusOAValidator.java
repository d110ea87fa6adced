/*
 * Restricts the operation to bills whose dispbillstatus is "A" or "B". The check applies only when
 * the outmsgoa configuration parameter is true. When the parameter is false, validate returns
 * before inspecting any bill, and a failing bill gets an error naming the current operation.
 */
package kd.sihc.soecadm.opplugin.validator.disp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.sihc.soebs.business.application.service.config.OutParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

@Deprecated
public class DispatchDraftApplyStatusOAValidator extends HRCoreBaseBillValidator {

    private static final OutParamConfigService outParamConfigService = ServiceFactory.getService(OutParamConfigService.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // The parameter is read once per validate call and cast to a primitive boolean.
        boolean outMsgOA = (boolean) outParamConfigService.getConfigParamValByType("outmsgoa");

        if (!outMsgOA) {
            return;
        }

        for (ExtendedDataEntity extendedData : dataEntities) {
            DynamicObject dataEntity = extendedData.getDataEntity();
            String dispBillStatus = dataEntity.getString("dispbillstatus");

            // Any status other than "A" or "B", including empty, is rejected.
            if (!"A".equals(dispBillStatus) && !"B".equals(dispBillStatus)) {
                addErrorMessage(extendedData, String
                        .format(ResManager.loadKDString("仅拟稿发文状态为暂存/发文申请中的单据允许%s。", "DispatchDraftApplySubmitValidator_5", "sihc-soecadm-opplugin", new Object[0]),
                                this.getOperationName()));
            }
        }
    }
}
