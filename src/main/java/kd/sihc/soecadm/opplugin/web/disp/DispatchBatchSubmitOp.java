/*
 * Submits a dispatch batch. Besides the base bill fields, it loads the template-text, approval, OA
 * and dispatch-status fields. Before the submit, it runs two template-text validators and a status
 * validator.
 */
package kd.sihc.soecadm.opplugin.web.disp;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soecadm.opplugin.validator.disp.DispatchDraftApplyStatusValidator;
import kd.sihc.soecadm.opplugin.validator.disp.DispatchDraftApplyTmpTxt4SubmitValidator;
import kd.sihc.soecadm.opplugin.validator.disp.DispatchDraftApplyTmpTxtValidator;

/**
 * 批次提交 op
*/
public class DispatchBatchSubmitOp extends HRCoreBaseBillOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs eventArgs) {
        super.onPreparePropertys(eventArgs);
        // These fields are added to the loaded set so the validators registered below can read
        // them.
        eventArgs.getFieldKeys().add("disptxt_tag");
        eventArgs.getFieldKeys().add("outmsgexam");
        eventArgs.getFieldKeys().add("outmsgoa");
        eventArgs.getFieldKeys().add("dispbillstatus");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new DispatchDraftApplyTmpTxtValidator());
        e.getValidators().add(new DispatchDraftApplyTmpTxt4SubmitValidator());
        e.getValidators().add(new DispatchDraftApplyStatusValidator());
    }
}
