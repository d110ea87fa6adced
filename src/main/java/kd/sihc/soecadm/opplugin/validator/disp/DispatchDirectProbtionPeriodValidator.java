/*
 * Rejects a bill when one appointee has dispbatchapprem rows with different probation periods.
 * Rows whose probtionperiod is null or zero are ignored, and the rest are grouped by appremper id.
 * Any group with more than one distinct value fails the whole bill, which gets a single message
 * naming the operation. Example: periods 6 and 3 for the same person fail, while 6 and 0 pass
 * because the zero row is dropped.
 */
package kd.sihc.soecadm.opplugin.validator.disp;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;

/**
 * @Description 直接发文试用期校验
 */
public class DispatchDirectProbtionPeriodValidator  extends HRCoreBaseBillValidator {
    @Override
    public void validate() {
        // Base bill checks run before the probation check.
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection collection = dataEntity.getDataEntity().getDynamicObjectCollection("dispbatchapprem");
            //	同一人的试用期
            Map<Long, List<DynamicObject>> idGroupedUsers = collection.stream()
                    .filter(entry -> !Objects.isNull(entry.get("probtionperiod")) &&
                            entry.getInt("probtionperiod")!=0)
                    .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getDynamicObject("appremper").getLong("id")));
            // The mismatched groups are flattened into one list, but only its emptiness is used,
            // so one error is added per bill however many people mismatch.
            List<DynamicObject> result = idGroupedUsers.values().stream()
                    .filter(users -> users.stream().map(dynamicObject -> dynamicObject.getInt("probtionperiod")).distinct().count() > 1)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            if(!result.isEmpty()){
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString(
                                "同一正式发文中同一人的拟任职“试用期”不同，无法“%s”。",
                                "DispatchDraftApplySubmitValidator_71",
                                "sihc-soecadm-opplugin",
                                new Object[0]),
                        this.getOperationName()));
            }
        }
    }

}
