/*
 * Finishes the review operation on soecadm_discdeci records. A meeting-time validator runs first,
 * and every field of the entity is loaded. When the call comes from the bill view, position
 * changes and common data are saved before the transaction. Inside the transaction, every record's
 * perpositionentity rows are written back as position info. After the transaction, records whose
 * finaldecision is "1" move their workflow task forward and update position names, appointment
 * records, process data and permits. Records whose finaldecision is "2" have their task
 * terminated.
 */
package kd.sihc.soecadm.opplugin.web.discdeci;

import com.google.common.base.Stopwatch;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormDomainServiceImp;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.appointeditor.AppEdiFormDomainServiceImpl;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.common.enums.appremreg.AppRemUpdateSourceEnum;
import kd.sihc.soecadm.common.utils.EntityFieldUtils;
import kd.sihc.soecadm.opplugin.validator.discdeci.DiscDeciMeetTimeValidator;

/**
 * DiscDeciFinishOp 审理完成
 */
public class DiscDeciFinishOp extends HRDataBaseOp implements DiscDeciSaveCommon {

    private static final Log LOG = LogFactory.getLog(DiscDeciFinishOp.class);

    /**
     * These static services are fetched once when the class loads and are shared by every instance
     * of this operation.
     */
    private static final AppRemRegService APP_REM_REG_SERVICE
        = ServiceFactory.getService(AppRemRegService.class);
    private static final AppRemRecApplicationService APP_REM_REC_SERVICE
        = ServiceFactory.getService(AppRemRecApplicationService.class);
    /**
     * AppEdiFormDomainServiceImp (soebs package) and AppEdiFormDomainServiceImpl (soecadm package)
     * are different types. The former handles the permit update and the latter the process update,
     * so they must not be swapped.
     */
    private static final AppEdiFormDomainServiceImp APP_EDI_FORM_DOMAIN_SERVICE_IMP
        = new AppEdiFormDomainServiceImp();

    private static final AppEdiFormDomainServiceImpl APP_EDI_FORM_DOMAIN_SERVICE
        = new AppEdiFormDomainServiceImpl();

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Entities that fail this validator are left out of getValidExtDataEntities, so the
        // pre-transaction saves never touch them.
        e.addValidator(new DiscDeciMeetTimeValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Every field is loaded so the later phases can read finaldecision, appremregid, authentry
        // and perpositionentity without a missing-property error.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soecadm_discdeci"));
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // The saves run only when the fromBillView option is "1". Operations started elsewhere
        // skip straight to the transactional phases.
        if (isFromBillView()) {
            // save data
            DynamicObject[] dynamicObjects = e.getValidExtDataEntities().stream()
                .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
            // Both helpers come from DiscDeciSaveCommon. Position changes are handled before the
            // common save, and both receive only the entities that passed validation.
            handlePositionChange(dynamicObjects);
            handleCommonSave(dynamicObjects);

        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        Stopwatch stopwatch = Stopwatch.createStarted();
        //回写任职信息
        AppRemRegApplicationService appRemRegApplicationService
            = kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(AppRemRegApplicationService.class);
        // The perpositionentity rows of all records are flattened into one list so a single call
        // updates every position. A record with no rows adds nothing to the list.
        appRemRegApplicationService.updateAppPositionInfo(Arrays.stream(e.getDataEntities())
            .map(dynamicObject -> dynamicObject.getDynamicObjectCollection("perpositionentity"))
            .flatMap(Collection::stream).collect(Collectors.toList()));
        stopwatch.stop();
        LOG.info("DiscDeciFinishOp execute update PositionInfo cost: {}", stopwatch);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        Stopwatch stopwatch = Stopwatch.createStarted();
        //通过的进行流程流转
        List<DynamicObject> passDOList = Arrays.stream(e.getDataEntities())
            .filter(dy -> HRStringUtils.equals("1", dy.getString("finaldecision")))
            .collect(Collectors.toList());
        // Pass branch: the task is advanced first, then position names, appointment records and
        // process data are refreshed for the same appremregid list.
        if (!CollectionUtils.isEmpty(passDOList)) {
            ACTIVITY_BILL_COMMON_SERVICE.batchThroughTask(passDOList.toArray(new DynamicObject[0]));
            List<Long> appremregids = passDOList.stream()
                .map(pass -> pass.getLong("appremregid"))
                .collect(Collectors.toList());
            // The returned map is keyed by appremregid. Each entry is handed to updateByAppRemReg
            // as (id, name map), so an id missing from the map is simply not updated.
            Map<Long, Map<String, String>> nameMaps
                = APP_REM_REG_SERVICE.generatePositionName(appremregids, true);
            nameMaps.forEach(APP_REM_REC_SERVICE::updateByAppRemReg);
            //更新任免
            APP_EDI_FORM_DOMAIN_SERVICE.updateProcessApprem(appremregids, AppRemUpdateSourceEnum.APPREM_DISCDECI);
            passDOList.forEach(passDO -> {
                DynamicObjectCollection dynamicObjects
                    = passDO.getDynamicObjectCollection("authentry");
                // Each authorg value becomes a Long. Null becomes 0, a referenced object gives its
                // id, and any other value is cast directly, so it must already be a Long.
                List<Long> idAuth = dynamicObjects.stream().map(dynamicObject -> {
                    Object authorg = dynamicObject.get("authorg");
                    if (authorg == null) {
                        return 0L;
                    }
                    if (authorg instanceof DynamicObject) {
                        return ((DynamicObject) authorg).getLong("id");
                    }
                    return (Long) authorg;
                }).collect(Collectors.toList());

                // The permit update runs once per passed record, each with that record's own
                // authorised-org id list.
                APP_EDI_FORM_DOMAIN_SERVICE_IMP.updateProcessPermitByApprem(
                    passDO.getLong("appremregid"), idAuth);
            });
        }

        //没通过的进行流程终止
        List<DynamicObject> notPassDOList = Arrays.stream(e.getDataEntities())
            .filter(dy -> HRStringUtils.equals("2", dy.getString("finaldecision")))
            .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(notPassDOList)) {
            // Records whose finaldecision is neither "1" nor "2" are neither advanced nor
            // terminated.
            ACTIVITY_BILL_COMMON_SERVICE.batchTerminateTask(notPassDOList.toArray(new DynamicObject[0]));
        }
        stopwatch.stop();
        LOG.info("DiscDeciFinishOp execute workflow change cost:{}", stopwatch);
    }

    private boolean isFromBillView() {
        // Returns false when the variable is absent, so the caller skips the pre-transaction saves
        // by default.
        if (this.getOption().containsVariable("fromBillView")) {
            String fromBillView = this.getOption().getVariableValue("fromBillView");
            return HRStringUtils.equals(fromBillView, "1");
        }
        return false;
    }

    /**
     * Although this field is declared last, static fields are all initialised when the class
     * loads, before any handler runs, so it is ready for afterExecuteOperationTransaction.
     */
    private static final ActivityBillApplicationService ACTIVITY_BILL_COMMON_SERVICE
        = kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(ActivityBillApplicationService.class);
}
