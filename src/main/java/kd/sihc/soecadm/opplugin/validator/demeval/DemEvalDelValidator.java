/*
 * Allows evaluation tasks to be deleted only when the current user is the recorded modifier and
 * the task's evaltaskstatus is "1". It loads all selected tasks in one query by id, then matches
 * each selected record to its loaded copy by id, or uses the record itself when no copy is
 * stored. The two checks run independently, so one record can receive both errors.
 */
package kd.sihc.soecadm.opplugin.validator.demeval;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalQueryService;
import kd.sihc.soecadm.business.queryservice.demeval.impl.DemEvalQueryServiceImpl;

/**
 * @Description 测评任务删除校验器
 */
public class DemEvalDelValidator extends HRDataBaseValidator {

    private static final IDemEvalQueryService demEvalQueryService = new DemEvalQueryServiceImpl();

    @Override
    public void validate() {
        super.validate();
        // All ids are collected first so that a single batch query loads every selected task.
        List<Long> idList = Arrays.stream(getDataEntities()).map(extendedData -> extendedData.getDataEntity().getLong("id")).collect(Collectors.toList());
        List<DynamicObject> demEvalList = demEvalQueryService.getDemEvalByIdList(idList);
        for (ExtendedDataEntity extendedData : getDataEntities()) {
            DynamicObject dataEntity = extendedData.getDataEntity();
            // The checks read modifier and status from the freshly loaded task, or from the data
            // carried by the operation when the task is no longer stored.
            DynamicObject selDemEval = demEvalList
                    .stream()
                    .filter(demEval -> demEval.getLong("id") == dataEntity.getLong("id"))
                    .findFirst()
                    .orElse(dataEntity);

            //（仅修改人是自己的单据允许[删除]）
            if (UserServiceHelper.getCurrentUserId() != selDemEval.getLong("modifier.id")) {
                // Modifier mismatch: the error names the running operation through
                // getOperationName.
                addErrorMessage(extendedData,
                        String.format(ResManager.loadKDString("仅修改人是自己的单据允许%s。", "DemEvalDelValidator_1", "sihc-soecadm-opplugin", new Object[0]),
                                this.getOperationName()));
            }

            //（仅暂存的测评任务允许[删除]）
            if (!"1".equals(selDemEval.getString("evaltaskstatus"))) {
                // Any status other than "1" is rejected, with the operation name placed in the
                // message.
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("仅暂存的测评任务允许“%s”。",
                        "DemEvalDelValidator_0", "sihc-soecadm-opplugin", new Object[0]), this.getOperationName()));
            }
        }

    }
}
