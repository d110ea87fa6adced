/*
 * Handles the save and submit operations of an appointment or removal registration,
 * soecadm_appremreg. Before the transaction it creates or updates the person record. That record
 * comes from the typed-in outside-person fields or from the chosen employee. It sets the isprocess
 * flag and links the person to the registration. After the transaction, submit alone also submits
 * the related info records, generates the record, refreshes position names and marks the process
 * as ongoing. Both save and submit then store org process data for employee-sourced registrations
 * and update the process from the saved bill.
 */
package kd.sihc.soecadm.opplugin.web.appremreg;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soecadm.business.service.config.AppConfigService;
import kd.sdk.sihc.soecadm.business.service.orgProcess.OrgProcessDomainService;
import kd.sdk.sihc.soecadm.dto.OrgProcessDTO;
import kd.sihc.soebs.business.application.service.attachment.BosAttachmentService;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormDomainServiceImp;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.appointeditor.AppEdiFormDomainServiceImpl;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.process.OrgProcessHandleDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.utils.EntityFieldUtils;

public class AppRemRegSubmitOp extends HRDataBaseOp implements AppRemRegConstants {

    private static final Log LOG = LogFactory.getLog(AppRemRegSubmitOp.class);
    /**
     * Services are looked up once per class load and shared by all instances of this operation.
     * Two different ServiceFactory classes are used.
     */
    private final static AppRemPersonExternalService appRemPersonExternalService
            = ServiceFactory.getService(AppRemPersonExternalService.class);
    private final static AppRemRegQueryService appRemRegQueryService
            = ServiceFactory.getService(AppRemRegQueryService.class);
    private final static AppRemRegService appRemRegService
            = ServiceFactory.getService(AppRemRegService.class);
    private final static AppRemRegApplicationService APP_REM_REG_APPLICATION_SERVICE =
            ServiceFactory.getService(AppRemRegApplicationService.class);
    private final static BosAttachmentService BOS_ATTACHMENT_SERVICE =
            ServiceFactory.getService(BosAttachmentService.class);
    private final static AppConfigService APPCONFIG_SERVICE =
            ServiceFactory.getService(AppConfigService.class);
    private final static OrgProcessHandleDomainService ORGPROCESS_HANDLEDOMAIN_SERVICE
            = kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(OrgProcessHandleDomainService.class);
    private final static OrgProcessDomainService ORGPROCESS_DOMAIN_SERVICE =
            kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(OrgProcessDomainService.class);
    private final static AppRemRecApplicationService appRemRecService
            = ServiceFactory.getService(AppRemRecApplicationService.class);

    /**
     * This class from the soebs package updates process status by bill number. The similarly named
     * one below, from soecadm, updates the process from a saved bill.
     */
    private final static AppEdiFormDomainServiceImp APP_EDI_FORM_DOMAIN_SERVICE_IMP = new AppEdiFormDomainServiceImp();

    private final static AppEdiFormDomainServiceImpl APP_EDI_FORM_DOMAIN_SERVICE = new AppEdiFormDomainServiceImpl();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soecadm_appremreg"));
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        // This helper is only used to build an empty soecs_appremperson object in the
        // outside-person branch.
        HRBaseServiceHelper appRemPerServiceHelper = new HRBaseServiceHelper("soecs_appremperson");
        String operationKey = args.getOperationKey();
        // Each data entity is handled in turn.
        for (DynamicObject appRemReg : args.getDataEntities()) {
            if ("save".equals(operationKey) || "submit".equals(operationKey)) {
                String perSource = appRemReg.getString("persource");
                Long appRemPerId;
                // persource "1" takes the person from form fields. Any other value, including null,
                // goes through the employee branch.
                if ("1".equals(perSource)) {
                    Object outpername = appRemReg.get("outpername");
                    Object telephone = appRemReg.get("telephone");
                    // If the name or telephone is empty the record is skipped at once. No person is
                    // saved, appremper is not set and updateAppRemPer is not called.
                    if (HRObjectUtils.isEmpty(outpername) || HRObjectUtils.isEmpty(telephone)) {
                        continue;
                    }
                    DynamicObject outPerDynObj = appRemPerServiceHelper.generateEmptyDynamicObject();
                    outPerDynObj.set("name", outpername);
                    outPerDynObj.set("telephone", telephone);
                    outPerDynObj.set("comname", appRemReg.get("comname"));
                    outPerDynObj.set("gender", appRemReg.get("gender"));
                    outPerDynObj.set("birthyear", appRemReg.get("birthyear"));
                    outPerDynObj.set("age", appRemReg.get("age"));
                    outPerDynObj.set("nation", appRemReg.get("nation"));
                    outPerDynObj.set("higedu", appRemReg.get("higedu"));
                    outPerDynObj.set("idcard", appRemReg.get("idcard"));
                    // The returned id is the one later linked to the registration and queried back.
                    appRemPerId = appRemPersonExternalService.saveOrUpdate(outPerDynObj);
                    //记录外部人员id
                    getOption().setVariableValue("outsiders", String.valueOf(appRemPerId));
                } else {
                    appRemPerId = appRemPersonExternalService
                            .saveOrUpdateByEmployee(appRemReg.getDynamicObject("employee"));
                    String appremType = (String) appRemReg.get("appremtype");
                    // appremtype "2" always clears isprocess, whatever the org process rule says.
                    if ("2".equals(appremType)) {
                        appRemReg.set("isprocess", false);
                    } else {
                        String orgProcessRule = APPCONFIG_SERVICE.getOrgProcessRule();
                        // Under rule "2", isprocess is set true only when the employee has an org
                        // process entry. Otherwise the field keeps whatever value it already had.
                        if ("2".equals(orgProcessRule)) {
                            Long employeeId = appRemReg.getLong("employee.id");
                            Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(Lists.newArrayList(employeeId));
                            if (orgProcessWithEmployees.get(employeeId) != null) {
                                appRemReg.set("isprocess", true);
                            }
                        } else {
                            appRemReg.set("isprocess", false);
                        }
                    }
                }
                LOG.info("AppRemRegSubmitOp.beforeExecuteOperation.appRemPerId:{}", appRemPerId);
                // The person is re-read by id and put on the entity, so the bill being saved
                // references it. updateAppRemPer also writes the link directly by registration id.
                DynamicObject appRemPer = appRemPersonExternalService.queryOne(appRemPerId);
                appRemReg.set("appremper", appRemPer);
                LOG.info("AppRemRegSubmitOp.beforeExecuteOperation.posChgObjId:{}",
                        appRemReg.getLong("id"));
                APP_REM_REG_APPLICATION_SERVICE.updateAppRemPer(appRemReg.getLong("id"), appRemPerId);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        String operationKey = args.getOperationKey();
        for (DynamicObject appRemReg : args.getDataEntities()) {
            // These steps run only on submit and come before the shared save/submit handling below.
            if ("submit".equals(operationKey)) {
                DynamicObject[] appRemInfos = appRemRegQueryService.getAppRemInfos(appRemReg.getLong("id"));
                OperationServiceImpl operationService = new OperationServiceImpl();
                // The "submit" operation is invoked on the info records found for this registration
                // id, with default options; a failed submit ends the operation with its messages.
                OperationResult result = operationService.invokeOperation("submit", appRemInfos, OperateOption.create());
                if (!result.isSuccess()) {
                    throw new KDBizException(String.join("；", result.getMessages()));
                }
                appRemRecService.generateAppRemRec(appRemReg);
                Long appremregId = appRemReg.getLong("id");
                // Names are generated for a one-element list with the flag true. The result is keyed
                // by registration id, so the entry for this id is taken out and passed to
                // updateByAppRemReg.
                Map<Long, Map<String, String>> nameMaps =
                        appRemRegService.generatePositionName(Collections.singletonList(appremregId), true);
                Map<String, String> nameMap = nameMaps.get(appremregId);
                appRemRecService.updateByAppRemReg(appremregId, nameMap);

                LOG.info("updateProcessByAppremStatus APPREM_ONGOING billno:{}", appRemReg.getString("billno"));
                // The process is looked up by billno and given the APPREM_ONGOING status key.
                APP_EDI_FORM_DOMAIN_SERVICE_IMP.updateProcessByAppremStatus(appRemReg.getString("billno"), AppRemStatusEnum.APPREM_ONGOING.getKey());
            }
            if ("save".equals(operationKey) || "submit".equals(operationKey)) {
                String perSource = appRemReg.getString("persource");
                // Only persource "0" qualifies here, whereas the before-step treated every value other
                // than "1" as employee-sourced.
                if ("0".equals(perSource)) {
                    String orgProcessRule = APPCONFIG_SERVICE.getOrgProcessRule();
                    if ("2".equals(orgProcessRule)) {
                        Long employeeId = appRemReg.getLong("employee.id");
                        Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(Lists.newArrayList(employeeId));
                        if (orgProcessWithEmployees.get(employeeId) != null) {
                            // The map value for the employee is cast to a raw List and converted to
                            // DTOs. Those DTOs are tied to this entity name, registration id and
                            // employee before being saved.
                            List<OrgProcessDTO> orgProcessDTOs = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDTOs((List) orgProcessWithEmployees.get(employeeId));
                            ORGPROCESS_HANDLEDOMAIN_SERVICE.setOrgProcessDTOs(orgProcessDTOs, "soecadm_appremreg", appRemReg.getLong("id"), employeeId);
                            ORGPROCESS_DOMAIN_SERVICE.saveOrgProcessDatas(orgProcessDTOs);
                        }
                    }
                }
                LOG.info("updateProcessByAppremSave billid:{}", appRemReg.getPkValue());
                // This runs on every save and submit, whatever the person source.
                APP_EDI_FORM_DOMAIN_SERVICE.updateProcessByAppremSave(appRemReg);
            }
        }
    }
}
