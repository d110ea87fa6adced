/*
 * Finishes appointment and removal items (soecadm_apprem records) and carries the result into the
 * related registration, relation, cadre and candidate data. Inside the transaction,
 * beginOperationTransaction marks the first item complete and updates its activity bill. After the
 * transaction, afterExecuteOperationTransaction marks the registration complete and then picks one
 * path. When persource is "1", it creates candidate records and syncs effect dates. When
 * affairstype is "0", it takes a distributed lock on the registration id and syncs dates from
 * dispatch, creates or updates appointment/removal relations per item, and pushes coordination
 * data, probation bills, position names and edit records. Any other affairstype hands the items to
 * the collection service. Registration-level calls read only the first entity of the batch.
 */
package kd.sihc.soecadm.opplugin.web.appremreg;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hcf.business.attachedtable.servicehelper.AttachedTabServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.appremcoll.AppRemCollApplicationService;
import kd.sihc.soecadm.business.application.service.appremcoll.AppRemCollApplicationServiceImpl;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.application.service.disp.DispBatchApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.appointeditor.AppEdiFormDomainServiceImpl;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.disp.DispBatchQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.appremreg.EffectInfo;
import kd.sihc.soecadm.common.utils.EntityFieldUtils;

/**
 * 任免事项登记 操作插件（完成）
 */
public class AppRemCompleteOp extends HRDataBaseOp {

    private static final Log log = LogFactory.getLog(AppRemCompleteOp.class);

    private static final AppRemRegApplicationService APP_REM_REG_APPLICATION_SERVICE = ServiceFactory.getService(AppRemRegApplicationService.class);

    private static final ActivityBillApplicationService ACTIVITY_BILL_APPLICATION_SERVICE = ServiceFactory.getService(ActivityBillApplicationService.class);

    private static final AppRemRegService APP_REM_REG_SERVICE = ServiceFactory.getService(AppRemRegService.class);

    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);

    private static final AppRemApplicationService appRemApplicationService = new AppRemApplicationService();

    private static final AppRemGenAppointEditorService appointEditorService = ServiceFactory.getService(AppRemGenAppointEditorService.class);

    private static final AppEdiRecordApplication appEdiRecordApplication = ServiceFactory.getService(AppEdiRecordApplication.class);

    private static final InnerCoordinateApplicationService innerCoordinateApplicationService = new InnerCoordinateApplicationService();

    private static final AppRemRecApplicationService appRemRecService = ServiceFactory.getService(AppRemRecApplicationService.class);

    /**
     * Maps the registration's appremtype code to the source code passed to
     * cadmAppRemBakCadreConsumerApi; it is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, String> SOURCE_MAP = Maps.newHashMapWithExpectedSize(16);

    private static final SihcIHRPIPersonService sihcIHRPIPersonService =
            ServiceFactory.getService(SihcIHRPIPersonService.class);

    private static final AppEdiFormDomainServiceImpl APP_EDI_FORM_DOMAIN_SERVICE
            = new AppEdiFormDomainServiceImpl();

    private static final PersonDomainService personDomainService = ServiceFactory.getService(PersonDomainService.class);

    private static final DispBatchApplicationService dispBatchApplicationService = ServiceFactory.getService(DispBatchApplicationService.class);

    private static final AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);

    private static final CadreProbationBillServiceImpl cadreProbationBillService = ServiceFactory.getService(CadreProbationBillServiceImpl.class);

    private static final DispBatchQueryService dispBatchQueryService = ServiceFactory.getService(DispBatchQueryService.class);

    /**
     * Wait passed to tryLock when locking a registration id in afterExecuteOperationTransaction.
     */
    private static final Long LOCK_TIME_OUT = 60000L;

    static {
        // For example, a registration with appremtype "1" sends source "2"; any type other than
        // "0", "1" or "2" makes SOURCE_MAP.get return null, and that null is passed on.
        SOURCE_MAP.put("0", "3");
        SOURCE_MAP.put("1", "2");
        SOURCE_MAP.put("2", "4");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // Loads every field of soecadm_apprem, so later reads such as appremper.name, hrperson,
        // empposorgrelid, persource and affairstype find the field loaded on the entities.
        evt.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soecadm_apprem"));
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args){
        // Runs inside the operation transaction, so these two updates commit or roll back with the
        // operation itself; only the first entity is used.
        DynamicObject[] dataEntities = args.getDataEntities();
        String operationKey = args.getOperationKey();
        if (HRStringUtils.equals("complete", operationKey)) {
            APP_REM_REG_APPLICATION_SERVICE.updateAppRemComplete(dataEntities[0]);
            // The registration id is read from the same first entity and passed on so its activity
            // bill status is updated.
            Long appRemRegId = dataEntities[0].getLong("appremregid");
            ACTIVITY_BILL_APPLICATION_SERVICE.updateActivityBillOperateStatus(appRemRegId);
        }
    }

    /**
     * Main completion path for affairstype "0", run under the registration lock. First it
     * refreshes effect dates and dispatch numbers from dispatch data and writes the effect info
     * back. Then, per item, it handles the appointment or removal relation and the cadre
     * coordination, and may create probation bills. Finally it stops the person changes and
     * refreshes position names and edit records once for each distinct registration.
     */
    private void affairsTypeNotUpdateHandle(DynamicObject[] dataEntities) {
        List<Long> appRemIdList = Arrays.stream(dataEntities).map(appRem -> appRem.getLong("id")).collect(Collectors.toList());
        log.info("AppRemCompleteOp.affairsTypeNotUpdateHandle.appRemIdList is -> {}", JSONArray.toJSONString(appRemIdList));
        AppRemRegApplicationService appRemRegApplicationService = new AppRemRegApplicationService();
        // Returns the items with effect dates taken from dispatch; these, not the incoming
        // entities, feed the effect info list.
        DynamicObject[] appRems = appRemRegApplicationService.updateEffectDateFromDisp(appRemIdList);
        log.info("AppRemCompleteOp.affairsTypeNotUpdateHandle.appRems.size is -> {}", appRems.length);

        // The returned affairs carry the effect date and dispatch number and are what each item is
        // matched against below.
        DynamicObject[] affairs = appRemRegApplicationService.updateEffectDateAndDispNoFromDisp(Arrays.asList(dataEntities));
        log.info("AppRemCompleteOp.affairsTypeNotUpdateHandle.affairs.size is -> {}", affairs.length);

        List<EffectInfo> effectInfoList = getEffectInfoList(appRems);
        log.info("AppRemCompleteOp.affairsTypeNotUpdateHandle.effectInfoList is -> {}", JSONArray.toJSONString(effectInfoList));

        appRemRegApplicationService.updateEffectDateInfo(effectInfoList);

        // Each item maps to its registration id, and distinct() keeps each id once, so three items
        // from two registrations give a two-element list for the later steps.
        List<Long> appRemRegIdList = Arrays.stream(dataEntities).map(appRem -> {

            // Each item needs an affair whose appointid or rppointid equals its id; if none
            // exists, get() throws NoSuchElementException and the rest of the batch is not
            // processed.
            DynamicObject matchAffair = Arrays.stream(affairs).filter(affair -> match(appRem, affair)).findFirst().get();
            // Person ids come from the employee's primary post relation; the map is empty when
            // that lookup returns null.
            Map<String, Long> personInfoMap = this.getPersonInfoMap(appRem);
            log.info("AppRemCompleteOp.affairsTypeNotUpdateHandle.personInfoMap is -> {}", JSONArray.toJSONString(personInfoMap));
            DynamicObject appRemReg = APP_REM_REG_QUERY_SERVICE.getAppRemRegInfo(appRem.getLong("appremregid"));
            // appremtype "1" on the item takes the appointment path; every other value takes the
            // removal path.
            if ("1".equals(appRem.getString("appremtype"))) {
                //任
                this.appHandle(appRem, appRemReg, matchAffair, personInfoMap);

            } else {
                //免
                this.remHandle(appRem, matchAffair);
            }
            // Runs for both paths, after the relation has been created, updated or disabled.
            this.additionsHandle(appRem, appRemReg, matchAffair, personInfoMap);


            // Probation creation is wrapped so that any failure is only logged and the item still
            // reaches updateAppRemEffect below.
            try {
                long appremId = appRem.getLong("id");
                log.info("AppRemCompleteOp isNewDate4CadreInfoMan start, appremId{}", appremId);
                long personId = appRem.getDynamicObject("hrperson").getLong("id");
                // Looks up dispatch batch ids for this item and person; nothing further happens
                // when the list is empty or the item id is 0.
                List<Long> dispBatchIds = dispBatchQueryService.queryDispBatchAppremByAppremId(appremId,personId);
                if (!dispBatchIds.isEmpty()&&appremId != 0){
                    //如果为一个则允许自动新建

                    boolean appremAffairsByRemRegId = appRemAffairsService.queryAppremAffairsByRemRegId(dispBatchIds);
                    log.info("AppremPersonChangeEffectCallBack isNewDate4CadreInfoMan start, appremId{}, only one waitEffectBill{}", appremId,appremAffairsByRemRegId);
                    // Probation bills are created only when the affairs check over these batch ids
                    // returns true.
                    if (appremAffairsByRemRegId){
                        // Each returned map describes one probation bill and is passed unchanged
                        // to createCadreProbation.
                        List<Map<String, Object>> newDate4CadreInfoMan = dispBatchApplicationService.isNewDate4CadreInfoMan(appremId,false);
                        if(!newDate4CadreInfoMan.isEmpty()){
                            log.info("AppRemCompleteOp isNewDate4CadreInfoMan ing, newDate4CadreInfoMan.size{}", newDate4CadreInfoMan.size());
                            for (Map<String, Object> map : newDate4CadreInfoMan) {
                                cadreProbationBillService.createCadreProbation(map);
                            }
                            log.info("AppRemCompleteOp isNewDate4CadreInfoMan end");

                        }

                    }
                }
            } catch (Exception exception) {
                // Only the exception message is logged here, not the stack trace.
                log.error("AppRemCompleteOp isNewDate4CadreInfoMan is fail,the exception is {}", exception.getMessage());
            }


            // Marks the item effective after its relation and coordination steps have run.
            ServiceFactory.getService(AppRemRegService.class).updateAppRemEffect(appRem);

            return appRem.getLong("appremregid");
        }).distinct().collect(Collectors.toList());
        PersAffairsApplicationService persAffairsApplicationService = ServiceFactory.getService(PersAffairsApplicationService.class);
        // Stops person changes for every matched affair in one call after all items are processed.
        persAffairsApplicationService.personChangeStop(affairs);
        // Position names are regenerated per registration id and each entry updates the matching
        // record through updateByAppRemReg.
        Map<Long, Map<String, String>> nameMaps = APP_REM_REG_SERVICE.generatePositionName(appRemRegIdList, true);
        nameMaps.forEach(appRemRecService::updateByAppRemReg);

        //人员 对应的信息
        List<Person> personList = appointEditorService.genPersonList(new ArrayList<>(appRemRegIdList));
        // 保存人员任免申请登记档案信息
        appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);
    }

    /**
     * Builds one EffectInfo per item from its refreshed effect date, item id and registration id.
     */
    private List<EffectInfo> getEffectInfoList(DynamicObject[] appRems) {
        return Arrays.stream(appRems).map(appRem -> {
            EffectInfo effectInfo = new EffectInfo();
            effectInfo.setEffectDate(appRem.getDate("effectdate"));
            effectInfo.setAppRemId(appRem.getLong("id"));
            effectInfo.setAppRemRegId(appRem.getLong("appremregid"));
            return effectInfo;
        }).collect(Collectors.toList());
    }

    /**
     * An affair belongs to an item when either its appointid or its rppointid equals the item id;
     * the ids are primitive longs, so == compares values.
     */
    private static boolean match(DynamicObject appRem, DynamicObject affair) {
        return affair.getLong("appointid") == appRem.getLong("id")
                || affair.getLong("rppointid") == appRem.getLong("id");
    }

    /**
     * Returns a mutable map with person_id, depemp_id, employee_id and cmpemp_id. An empty map
     * signals that no primary relation was found, which resetPersonInfo later checks for.
     */
    private Map<String, Long> getPersonInfoMap(DynamicObject appRem) {
        Map<String, Long> personInfoMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Object> primaryEmpPosOrgRelMap = AppRemHRPIService
                .getPrimaryEmpposorgrelWithEmployeeId(appRem.getLong("employee.id"));
        if (primaryEmpPosOrgRelMap == null) {
            log.error("getPrimaryEmpposorgrelWithEmployeeId return is null");
            return personInfoMap;
        }
        personInfoMap.put("person_id", (Long) primaryEmpPosOrgRelMap.get("person_id"));
        personInfoMap.put("depemp_id", (Long) primaryEmpPosOrgRelMap.get("depemp_id"));
        personInfoMap.put("employee_id", (Long) primaryEmpPosOrgRelMap.get("employee_id"));
        personInfoMap.put("cmpemp_id", (Long) primaryEmpPosOrgRelMap.get("cmpemp_id"));
        return personInfoMap;
    }

    /**
     * Updates the employee's latest cadre record and pushes the affair to cadre coordination. The
     * update flag comes from updateEmployeeLatestCadre, unless the registration is an add-record
     * removal. Exceptions from the push are logged and not rethrown, so the caller continues with
     * the next steps.
     */
    private void additionsHandle(DynamicObject appRem, DynamicObject appRemReg, DynamicObject affair,
            Map<String, Long> personInfoMap) {
        Boolean isUpdate = appRemApplicationService.updateEmployeeLatestCadre(appRem.getLong("appremper.employee.id"),
                appRem.getLong("hrperson.id"));
        try {
            String eventSource = appRemReg.getBoolean("isaddrecord") ? "10" // 回录标识为true
                    : "11"; // 反之
            // 回录的免职：强制更新，并在人员信息为空时从事务数据补全
            if (appRemReg.getBoolean("isaddrecord") && "2".equals(appRemReg.getString("appremtype"))) {
                isUpdate = true;
                this.resetPersonInfo(affair, personInfoMap);
            }
            // The affair id, not the item id, identifies the data sent to coordination.
            innerCoordinateApplicationService.cadmAppRemCadreConsumerApi(affair.getLong("id"), eventSource, isUpdate,
                    personInfoMap);
        } catch (Exception exception) {
            log.error("innerCoordinateApplicationService.cadmAppRemCadreConsumerApi error", exception);
        }
    }

    /**
     * Applies a removal to the existing relation found by the item's empposorgrelid. The dismissal
     * fields are copied from the matched affair before the relation is either updated or disabled,
     * so both branches see the new values.
     */
    private void remHandle(DynamicObject appRem, DynamicObject affair) {
        log.info("AppRemCompleteOp.remHandle.appRemId is -> {}", appRem.getLong("id"));
        // 任免免职关系 根据对应的人员的任免关系数据查询数据
        DynamicObject appRemRel = sihcIHRPIPersonService.getAppointRemoveRelDynWithId(
                appRem.getLong("empposorgrelid"));
        log.info("AppRemCompleteOp.appHandle.appRemRelId is -> {}", appRemRel.getLong("id"));
        // 将免职类别、通知书文号、任免管理组、生效日期带入任免关系
        appRemRel.set("dismisstype", affair.get("rappointtype"));
        appRemRel.set("dismissdispatchnymber", affair.get("rdispbatchnum"));
        appRemRel.set("apptreasonggroup", affair.get("rapptreasongroup"));
        appRemRel.set("dismissdate", affair.get("reffectdate"));
        // 任免关系已失效时仅更新，否则使其失效
        if ("2".equals(appRemRel.getString("businessstatus"))) {
            log.info("AppRemCompleteOp.appHandle.appRemRelId is lose effectiveness");
            appRemApplicationService.updateAppointRemoveRelWithOnAppRem(affair, appRemRel);
        } else {
            log.info("AppRemCompleteOp.appHandle.appRemRelId is efficiently");
            appRemApplicationService.disableAppointRemoveRel(new DynamicObject[]{appRemRel}, null);
        }
    }

    /**
     * Applies an appointment. If the item names a relation and an effective one is found, that
     * relation is updated and the backup cadre consumer is always called. Otherwise a new relation
     * is created, and the consumer is called only for add-record registrations.
     */
    private void appHandle(DynamicObject appRem, DynamicObject appRemReg, DynamicObject affair,
            Map<String, Long> personInfoMap) {
        log.info("AppRemCompleteOp.appHandle.appRemId is -> {}", appRem.getLong("id"));
        // 查询任免关系
        long empPosOrgRelId = appRem.getLong("empposorgrelid");
        DynamicObject appRemRel = null;
        // The query is skipped when the item has no relation id, leaving appRemRel null so the
        // create branch runs.
        if(0L != empPosOrgRelId){
            appRemRel = AppRemHRPIService.selectEffectAppRemRel(
                    appRem.getLong("empposorgrelid"));
        }
        if (0L != empPosOrgRelId && !Objects.isNull(appRemRel)) {
            log.info("AppRemCompleteOp.appHandle.appRemRelId is -> {}", appRemRel.getLong("id"));
            appRemApplicationService.updateAppointRemoveRelWithOnAppRem(affair, appRemRel);
            // The source code comes from SOURCE_MAP keyed by the registration's appremtype, for
            // example "0" sends "3".
            innerCoordinateApplicationService.cadmAppRemBakCadreConsumerApi(affair.getLong("id"),
                    SOURCE_MAP.get(appRemReg.getString("appremtype")), personInfoMap,
                    appRem.getLong("cadrecategory.id"));
        } else {
            log.info("AppRemCompleteOp.appHandle.appRemRels isEmpty");

            if (appRemReg.getBoolean("isaddrecord")) {
                // Add-record registrations keep the item's own relation id, which may be 0.
                empPosOrgRelId = appRem.getLong("empposorgrelid");
            } else {
                // Otherwise the id of the employee's primary relation is used; when that map is
                // empty the earlier value stays, for example 123 when relation 123 had no
                // effective record.
                Map<String, Object> primaryEmpPosOrgRel = personDomainService.getPrimaryEmpposorgrel(appRem.getLong("employee.id"));
                if (!primaryEmpPosOrgRel.isEmpty()){
                    empPosOrgRelId = (Long) primaryEmpPosOrgRel.get("id");
                    log.info("AppRemCompleteOp.appHandle getPrimaryEmpposorgrel empPosOrgRelId:{}",empPosOrgRelId);
                }
            }
            // The relation is created from the affair and the chosen relation id in both
            // sub-cases.
            appRemApplicationService.createAppointRemoveRelWithAppRem(affair, empPosOrgRelId);
            if (appRemReg.getBoolean("isaddrecord")) {
                innerCoordinateApplicationService.cadmAppRemBakCadreConsumerApi(affair.getLong("id"),
                        SOURCE_MAP.get(appRemReg.getString("appremtype")), personInfoMap,
                        appRem.getLong("cadrecategory.id"));
            }
        }
    }

    /**
     * Any affairstype other than "0" hands all items to the collection service to initialise
     * collection data.
     */
    private void affairsTypeUpdateHandle(DynamicObject[] dataEntities) {
        AppRemCollApplicationService service = ServiceFactory.getService(AppRemCollApplicationServiceImpl.class);
        service.initAppRemColl(dataEntities);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs){
        // Registration completion runs for every operation key and every persource, and it uses
        // the first entity only.
        DynamicObject[] dataEntities = afterOperationArgs.getDataEntities();
        APP_REM_REG_APPLICATION_SERVICE.updateAppRemRegComplete(dataEntities[0]);
        DynamicObject appRem = dataEntities[0];
        String persource = appRem.getString("persource");
        // The persource "1" path returns early, so it skips the operation key check and the
        // affairstype handling.
        if (HRStringUtils.equals(persource,"1")){
            this.saveOutsider(appRem);
            this.syncEffectDate(dataEntities);
            APP_REM_REG_SERVICE.updateAppRemEffect(appRem);
            return;
        }
        String operationKey = afterOperationArgs.getOperationKey();
        if (HRStringUtils.equals("complete", operationKey)) {
            // The first entity's affairstype decides the path for the whole batch.
            String affairsType = dataEntities[0].getString("affairstype");
            log.info("AppRemCompleteOp.afterExecuteOperationTransaction.affairsType is -> {}", affairsType);
            if ("0".equals(affairsType)) {
                Long appRemRegId = dataEntities[0].getLong("appremregid");
                log.info("AppRemCompleteOp.afterExecuteOperationTransaction.appRemRegId is -> {}", appRemRegId);
                try {
                    // The lock is keyed on the plain registration id so that concurrent
                    // completions of the same registration run one at a time; try-with-resources
                    // releases it. A lock not obtained in time fails the operation.
                    try (DLock lock = DLock.create(String.valueOf(appRemRegId))) {
                        if (lock.tryLock(LOCK_TIME_OUT)) {
                            this.affairsTypeNotUpdateHandle(dataEntities);
                        } else {
                            throw new KDBizException(ResManager.loadKDString("任免登记正在处理中，请稍后再试。",
                                    "AppRemCompleteOp_0", "sihc-soecadm-opplugin", new Object[0]));
                        }
                    }
                } catch (Exception exp) {
                    log.error("AppRemCompleteOp.afterExecuteOperationTransaction error -> ", exp);
                    // The exception is logged and then rethrown so that the operation reports the
                    // failure.
                    throw exp;
                }

            } else {
                this.affairsTypeUpdateHandle(dataEntities);
            }


        }
    }

    /**
     * Repeats the effect-date refresh of the main path, without affair matching, for the persource
     * "1" path.
     */
    private void syncEffectDate(DynamicObject[] dataEntities) {
        List<Long> appRemIdList = Arrays.stream(dataEntities).map(appRem -> appRem.getLong("id")).collect(Collectors.toList());
        log.info("AppRemCompleteOp.syncEffectDate.appRemIdList is -> {}", JSONArray.toJSONString(appRemIdList));
        AppRemRegApplicationService appRemRegApplicationService = new AppRemRegApplicationService();
        DynamicObject[] appRems = appRemRegApplicationService.updateEffectDateFromDisp(appRemIdList);
        log.info("AppRemCompleteOp.syncEffectDate.appRems.size is -> {}", appRems.length);
        List<EffectInfo> effectInfoList = getEffectInfoList(appRems);
        log.info("AppRemCompleteOp.syncEffectDate.effectInfoList is -> {}", JSONArray.toJSONString(effectInfoList));
        appRemRegApplicationService.updateEffectDateInfo(effectInfoList);
    }

    /**
     * Creates one candidate per registration, with base, contact and education rows from
     * soecs_appremperson. A lock keyed by registration id plus the appfileid check keep the
     * candidate from being created twice. Errors are logged and not rethrown, so the caller always
     * goes on to syncEffectDate.
     */
    private void saveOutsider(DynamicObject appRem) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcf_candidate");
        Long appremregid = appRem.getLong("appremregid");
        String lockKey = "OUTOR_CREATE_CANDIDATE_" + appremregid;

        DLock dLock = DLock.create(lockKey);
        try {
            // When the lock is not obtained, the method returns, but the finally block below still
            // calls unlock.
            if (!dLock.tryLock(10000L)) {
                log.warn("DisRepTaskApplicationService saveoutor businesskeys is locked, lockKey:[{}]", lockKey);
                return;
            }

            // An existing candidate with this appfileid means it was already created, and nothing
            // is written.
            QFilter qFilter = new QFilter("appfileid", "=", appremregid);
            DynamicObject dynamicObject = serviceHelper.queryOne(new QFilter[]{qFilter});
            if (HRObjectUtils.isEmpty(dynamicObject)) {
                DynamicObject appRemRegInfo = APP_REM_REG_QUERY_SERVICE.getAppRemRegInfo(appremregid);
                String billno = appRemRegInfo.getString("billno");
                DynamicObject candidate = CommonRepository.createDynamicObject("hcf_candidate");
                // The id is generated before saving so that the attached rows below can reference
                // the candidate.
                Long candidateId = ORM.create().genLongId("hcf_candidate");
                candidate.set("id", candidateId);
                candidate.set("name", appRem.get("appremper.name"));
                // The registration's billno is used as both number and entrynumber.
                candidate.set("number", billno);
                candidate.set("entrynumber", billno);
                candidate.set("appfileid", appremregid);
                AttachedTabServiceHelper.executeHisUpdate(new DynamicObject[]{candidate});
                DynamicObject appRemPer = CommonRepository.selectById(appRem.getLong("appremper.id"),
                        "soecs_appremperson");//人员信息

                List<DynamicObject> baseInfoList = new ArrayList<>();
                DynamicObject baseInfo = CommonRepository.createDynamicObject("hcf_canbaseinfo");
                baseInfo.set("candidate", candidateId);
                baseInfo.set("name", appRemPer.get("name"));
                baseInfo.set("gender", appRemPer.get("gender"));
                // Person fields are renamed on copy: nation goes to folk and birthyear goes to
                // birthday.
                baseInfo.set("folk", appRemPer.get("nation"));
                baseInfo.set("age", appRemPer.get("age"));
                baseInfo.set("birthday", appRemPer.get("birthyear"));
                baseInfoList.add(baseInfo);

                List<DynamicObject> contactInfoList = new ArrayList<>();
                DynamicObject contactInfo = CommonRepository.createDynamicObject("hcf_cancontactinfo");
                contactInfo.set("candidate", candidateId);
                contactInfo.set("phone", appRemPer.get("telephone"));
                contactInfoList.add(contactInfo);

                List<DynamicObject> eduExpInfoList = new ArrayList<>();
                DynamicObject eduExpInfo = CommonRepository.createDynamicObject("hcf_caneduexp");
                eduExpInfo.set("candidate", candidateId);
                eduExpInfo.set("educationid", appRemPer.get("higedu"));
                // The single education row is always flagged as the highest degree.
                eduExpInfo.set("ishighestdegree", Boolean.TRUE);
                eduExpInfoList.add(eduExpInfo);

                // Each attached table is saved in its own call, after the candidate has been
                // written.
                AttachedTabServiceHelper.updateAttachedTab(baseInfoList.toArray(new DynamicObject[baseInfoList.size()]));
                AttachedTabServiceHelper.updateAttachedTab(contactInfoList.toArray(new DynamicObject[contactInfoList.size()]));
                AttachedTabServiceHelper.updateAttachedTab(eduExpInfoList.toArray(new DynamicObject[eduExpInfoList.size()]));
            }
        } catch (Exception ex) {
            log.error("DisRepTaskApplicationService saveoutor processing error:", ex);
        } finally {
            try {
                // An unlock failure is logged with its full stack trace and is not rethrown.
                dLock.unlock();
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw, true));
                log.error("DisRepTaskApplicationService lock.unlock()_occur_exception: {}", sw.toString());
            }
        }
    }

    /**
     * Fills the caller's map in place from the affair's person fields, and only when the map is
     * empty and the affair is present. This lets additionsHandle send the backfilled ids to
     * coordination.
     */
    private void resetPersonInfo(DynamicObject affair, Map<String, Long> personInfoMap) {
        if (HRMapUtils.isEmpty(personInfoMap) && !HRObjectUtils.isEmpty(affair)) {
            personInfoMap.put("person_id", (Long) affair.get("hrperson.id"));
            personInfoMap.put("depemp_id", (Long) affair.get("depemp.id"));
            personInfoMap.put("employee_id", (Long) affair.get("employee.id"));
            personInfoMap.put("cmpemp_id", (Long) affair.get("cmpempout.id"));
        }
    }
}
