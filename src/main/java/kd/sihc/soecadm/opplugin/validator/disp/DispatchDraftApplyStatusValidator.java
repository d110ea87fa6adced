/*
 * Restricts the operation to bills whose dispbillstatus is "A" or "B", whatever the OA setting.
 * A failing bill gets an error naming the current operation.
 */
package kd.sihc.soecadm.opplugin.validator.disp;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;

public class DispatchDraftApplyStatusValidator extends HRCoreBaseBillValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity extendedData : this.getDataEntities()) {
            String dispBillStatus = extendedData.getDataEntity().getString("dispbillstatus");
            if (!"A".equals(dispBillStatus) && !"B".equals(dispBillStatus)) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("仅拟稿发文状态为暂存/发文申请中的单据允许%s。",
                    "DispatchDraftApplySubmitValidator_5", "sihc-soecadm-opplugin", new Object[0]), this.getOperationName()));
            }
        }
    }
}
