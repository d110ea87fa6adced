/*
 * On submit, a batch that needs approval (outmsgexam) goes to its approvers with its dispatch
 * text, so the template text disptxt_tag must not be empty. A failing bill gets an error naming
 * the current operation.
 */
package kd.sihc.soecadm.opplugin.validator.disp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;

public class DispatchDraftApplyTmpTxt4SubmitValidator extends HRCoreBaseBillValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity extendedData : this.getDataEntities()) {
            DynamicObject dataEntity = extendedData.getDataEntity();
            if (dataEntity.getBoolean("outmsgexam") && HRStringUtils.isEmpty(dataEntity.getString("disptxt_tag"))) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("需审批的发文正文为空，无法%s。",
                    "DispatchDraftApplySubmitValidator_2", "sihc-soecadm-opplugin", new Object[0]), this.getOperationName()));
            }
        }
    }
}
