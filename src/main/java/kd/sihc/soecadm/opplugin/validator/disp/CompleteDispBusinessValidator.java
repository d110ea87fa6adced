/*
 * Scans each bill's dispbatchapprem rows for main-post entries whose isremjob is "0". For each
 * entry, it collects the registration id unless another row shares that registration id, has a
 * different appremid and has isremjob "1". It looks up removal records for the collected ids in
 * one query and gathers the ids whose actuallyeffectdate is empty. The services are static and
 * shared by every instance.
 */
package kd.sihc.soecadm.opplugin.validator.disp;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

@Deprecated
public class CompleteDispBusinessValidator extends HRCoreBaseBillValidator {

    /**
     * Shared query service obtained once from the service factory when the class loads.
     */
    private static final AppremQureyService appremQureyService = ServiceFactory.getService(AppremQureyService.class);

    private static final WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);

    private static final Log logger = LogFactory.getLog(CompleteDispBusinessValidator.class);

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("dispbatchapprem");
            List<DynamicObject> mainPostEntries =
                    collection.stream().filter(obj -> "1".equals(obj.getString("ismainpost")) && "0".equals(obj.getString("isremjob"))).collect(Collectors.toList());

            List<Long> needQueryAppremregIds = Lists.newArrayListWithCapacity(10);

            for (DynamicObject dynamicObject : mainPostEntries) {
                long appremregId = dynamicObject.getLong("appremregid");
                long appremId = dynamicObject.getLong("appremid");

                // Looks for a paired row in the same bill: same registration id, different
                // appremid and isremjob "1". For example, rows (reg 5, apprem 10, isremjob 0) and
                // (reg 5, apprem 11, isremjob 1) pair up, so reg 5 is not queried.
                Optional<DynamicObject> first =
                        collection.stream().filter(obj -> appremregId == obj.getLong("appremregid") && appremId != obj.getLong("appremid") && "1".equals(obj.getString("isremjob"))).findFirst();
                if (!first.isPresent()) {
                    needQueryAppremregIds.add(appremregId);
                }
            }

            // Skips the query entirely when every candidate row found a paired row.
            if (!(needQueryAppremregIds.isEmpty())) {
                DynamicObject[] effectDate4Disps = waitDispQueryService.queryRemoveObjByAppRemRegId(needQueryAppremregIds);
                // Keeps the ids of removal records whose actual effective date is still null.
                List<Long> emptyAppremregIds =
                        Arrays.stream(effectDate4Disps).filter(effectDate4Disp -> Objects.isNull(effectDate4Disp.getDate("actuallyeffectdate")))
                                .map(effectDate4Disp -> effectDate4Disp.getLong("id")).collect(Collectors.toList());

                if (!emptyAppremregIds.isEmpty()) {

                }
            }
        }
    }
}
