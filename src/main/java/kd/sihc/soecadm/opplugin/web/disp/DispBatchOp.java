/*
 * Handles the lifecycle of a dispatch batch and its dispbatchapprem rows. Within the transaction
 * it derives an effective operation key from the message-template, OA and approval flags, and sets
 * disptype from the appointment and removal columns. For keys defined in
 * DispOperationConvertStatusEnum, it stamps the batch statuses and re-links the referenced
 * wait-dispatch rows to the batch. After the transaction it pushes OA messages, refreshes
 * appointment data on submit or sync, and triggers syncoa on audit. When the transaction ends, it
 * copies the approval flag into isexistsworkflow and marks rejected batches.
 */
package kd.sihc.soecadm.opplugin.web.disp;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.id.ID;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.integration.IntegrateDocSysService;
import kd.sihc.soecadm.business.application.service.disp.DispBatchApplicationService;
import kd.sihc.soecadm.business.application.service.disp.DispMainInfoViewApplicationService;
import kd.sihc.soecadm.business.application.service.disp.WaitDispApplicationService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.disp.DispOperationConvertStatusEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DispBatchOp extends HRDataBaseOp {

    /**
     * These services are fetched again for each operation instance, unlike the static fields in
     * other operations.
     */
    WaitDispApplicationService waitDispApplicationService =
        ServiceFactory.getService(WaitDispApplicationService.class);

    WaitDispQueryService waitDispQueryService =
        ServiceFactory.getService(WaitDispQueryService.class);

    DispMainInfoViewApplicationService dispMainInfoViewApplicationService =
        ServiceFactory.getService(DispMainInfoViewApplicationService.class);

    DispBatchApplicationService dispBatchApplicationService =
        ServiceFactory.getService(DispBatchApplicationService.class);

    @Override
    @ExcludeGeneratedReport
    public void onPreparePropertys(PreparePropertysEventArgs eventArgs) {
        super.onPreparePropertys(eventArgs);
        // Only the fields listed here are loaded. Every flag, status and entry column read in the
        // later phases must appear in this list.
        eventArgs.getFieldKeys().add("planeffectdate");
        eventArgs.getFieldKeys().add("dispbatchapprem.isacrpersonnel");
        eventArgs.getFieldKeys().add("dispbatchapprem.planeffectdate");
        eventArgs.getFieldKeys().add("dispbatchapprem.actuallyeffectdate");
        eventArgs.getFieldKeys().add("dispbatchapprem.probtionperiod");
        eventArgs.getFieldKeys().add("dispbatchapprem.waitdisp");
        eventArgs.getFieldKeys().add("dispbatchapprem.appremid");
        eventArgs.getFieldKeys().add("dispbatchapprem.rpositionname");
        eventArgs.getFieldKeys().add("dispbatchapprem.apositionname");
        eventArgs.getFieldKeys().add("dispbatchapprem.postype");
        eventArgs.getFieldKeys().add("dispbatchapprem.ismainpost");
        eventArgs.getFieldKeys().add("dispbatchapprem.appremper");
        eventArgs.getFieldKeys().add("dispbatchapprem.appremregid");
        eventArgs.getFieldKeys().add("dispbatchapprem.adminorg");
        eventArgs.getFieldKeys().add("dispbatchapprem.joblevel");
        eventArgs.getFieldKeys().add("dispbatchapprem.jobgrade");
        eventArgs.getFieldKeys().add("dispbatchapprem.appremmethod");
        eventArgs.getFieldKeys().add("dispbatchapprem.cadrecategory");
        eventArgs.getFieldKeys().add("dispbatchapprem.company");
        eventArgs.getFieldKeys().add("dispbatchapprem.postpattern");
        eventArgs.getFieldKeys().add("dispbatchapprem.position");
        eventArgs.getFieldKeys().add("dispbatchapprem.job");
        eventArgs.getFieldKeys().add("dispbatchapprem.stposition");
        eventArgs.getFieldKeys().add("dispbatchapprem.isaddrecord");
        eventArgs.getFieldKeys().add("dispbillstatus");
        eventArgs.getFieldKeys().add("billno");
        eventArgs.getFieldKeys().add("disptxt_tag");
        eventArgs.getFieldKeys().add("oabillstatus");
        eventArgs.getFieldKeys().add("outmsgexam");
        eventArgs.getFieldKeys().add("billstatus");
        eventArgs.getFieldKeys().add("isexistsworkflow");
        eventArgs.getFieldKeys().add("disptype");
        eventArgs.getFieldKeys().add("isoutmsgtmpl");
        eventArgs.getFieldKeys().add("outmsgoa");
        eventArgs.getFieldKeys().add("creator");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        String baseOperationKey = evt.getOperationKey();
        // These operate keys decide which effective keys lead to status changes. Any other key
        // only gets its disptype recalculated.
        List<String> operateKeys = Arrays.stream(DispOperationConvertStatusEnum.values())
            .map(DispOperationConvertStatusEnum::getOperateKey).collect(Collectors.toList());
        DynamicObject[] dataEntities = evt.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // The key is reset for every entity so the suffixes of one entity never carry over to
            // the next.
            String operationKey = baseOperationKey;
            List<Long> waitDispIds = dataEntity.getDynamicObjectCollection("dispbatchapprem").stream()
                .map(entity -> entity.getLong("waitdisp"))
                .collect(Collectors.toList());

            boolean approvalFlag = dataEntity.getBoolean("outmsgexam");
            boolean isOutMsgTmpl = dataEntity.getBoolean("isoutmsgtmpl");
            boolean oaFlag = dataEntity.getBoolean("outmsgoa");
            // Example with base key "save": template and OA on with approval gives "saveOAY",
            // without approval gives "saveOA". Template on and OA off gives "save" with approval,
            // "saveN" without. With the template off, the key stays "save".
            if (isOutMsgTmpl && oaFlag) {
                operationKey += (approvalFlag ? "OAY" : "OA");
            } else if (isOutMsgTmpl) {
                operationKey += (approvalFlag ? "" : "N");
            }
            // 需要走流程，判断单据状态是否被拒绝退回
            if (approvalFlag) {
                String billStatus = dataEntity.getString("billstatus");
                // A batch with billstatus "G" that is saved again is routed to "saveAFTERREJECT",
                // or "saveAFTERREJECTOAY" when OA is on.
                if ("G".equals(billStatus) && ("save".equals(operationKey) || "saveOAY".equals(operationKey))) {
                    operationKey = "saveAFTERREJECT" + (oaFlag ? "OAY" : "");
                }
            }
            DynamicObjectCollection appRemList = dataEntity.getDynamicObjectCollection("dispbatchapprem");
            boolean appExists = appRemList.stream().anyMatch(appRem -> StringUtils.isNotEmpty(appRem.getString("apositionname")));
            boolean remExists = appRemList.stream().anyMatch(appRem -> StringUtils.isNotEmpty(appRem.getString("rpositionname")));
            // Both appointment and removal columns filled gives "A". Only apositionname gives "B",
            // and only rpositionname gives "C". If neither is filled, disptype keeps its previous
            // value.
            if (appExists && remExists) {
                dataEntity.set("disptype", "A");
            } else {
                if (appExists) {
                    dataEntity.set("disptype", "B");
                }
                if (remExists) {
                    dataEntity.set("disptype", "C");
                }
            }

            // 只有提前定义的单据节点才赋值
            if (operateKeys.contains(operationKey)) {

                // The enum constant must be named exactly as the upper-cased key, for example
                // "saveOAY" maps to SAVEOAY. Otherwise valueOf throws IllegalArgumentException.
                DispOperationConvertStatusEnum statusEnum = DispOperationConvertStatusEnum.valueOf(operationKey.toUpperCase(Locale.ROOT));
                dataEntity.set("dispbillstatus", statusEnum.getDispBillStatus());
                long id = dataEntity.getLong("id");
                // A new batch still has id 0, so an id is generated here. The wait-dispatch rows
                // can then be linked to it before the batch is saved.
                if (id == 0) {
                    id = ID.genLongId();
                    dataEntity.set("id", id);
                }
                dataEntity.set("oabillstatus", statusEnum.getOAbillstatus());
                dataEntity.set("billstatus", statusEnum.getBillStatus());
                String billNo = dataEntity.getString("billno");

                // 若在待定录中保存单据信息，判断待分配中是否存在之前的关联，若存在，清空至于新状态
                if (operationKey.contains("save") || operationKey.contains("submit")) {
                    List<Long> waitDispLists = waitDispQueryService.queryIdsByDispBatchIds(id);
                    if (!waitDispLists.isEmpty()) {
                        waitDispApplicationService.updateDispBatchInfoByIds(waitDispLists, 0L, "", DispOperationConvertStatusEnum.DELETE.getActivityStatus());
                    }
                }
                // On delete, the rows are linked to id 0 with an empty bill number, which detaches
                // them from the batch.
                if (operationKey.contains("delete")) {
                    id = 0L;
                    billNo = "";
                }
                waitDispApplicationService.updateDispBatchInfoByIds(waitDispIds, id, billNo, statusEnum.getActivityStatus());
            }
        }

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs operationArgs) {
        super.afterExecuteOperationTransaction(operationArgs);
        DynamicObject[] entities = operationArgs.getDataEntities();
        String operationKey = operationArgs.getOperationKey();
        // Collects the entities that need both approval and OA. Only whether this list is empty
        // matters below.
        List<DynamicObject> oaData = new ArrayList<>(entities.length);
        for (DynamicObject dataEntity : entities) {
            boolean approvalFlag = dataEntity.getBoolean("outmsgexam");
            boolean oaFlag = dataEntity.getBoolean("outmsgoa");
            if (approvalFlag && oaFlag) {
                oaData.add(dataEntity);
            }

            // oa页面手动发送操作
            if (oaFlag && "syncoa".equals(operationKey)) {
                IntegrateDocSysService.getInstance().pushOutgoingMsg(Collections.singletonList(dataEntity));
                waitDispApplicationService.updateWaitDispatchDate(dataEntity);
            }

            // 提交的时候从关联的拟任免职申请中带数据
            if ("submit".equals(operationKey) || (oaFlag && "syncoa".equals(operationKey))) {
                DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("dispbatchapprem");
                List<DynamicObject> objects = new ArrayList<>(collection);
                dispMainInfoViewApplicationService.updateAppremWhenSubmitByAppremEntity(objects);
            }
        }
        // On audit, if any entity needs OA, syncoa runs on soecadm_dispbatchoa with the whole
        // entity array, not just the collected ones.
        if (CollectionUtils.isNotEmpty(oaData) && "audit".equals(operationKey)) {
            OperationServiceHelper.executeOperate("syncoa", "soecadm_dispbatchoa", entities, OperateOption.create());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        String operationKey = args.getOperationKey();
        DynamicObject[] entities = args.getDataEntities();
        List<Long> ids = Lists.newArrayListWithCapacity(entities.length);
        for (DynamicObject dataEntity : entities) {
            boolean approvalFlag = dataEntity.getBoolean("outmsgexam");
            // isexistsworkflow always mirrors outmsgexam when the transaction ends, whatever the
            // operation.
            dataEntity.set("isexistsworkflow", approvalFlag);
            long id = dataEntity.getLong("id");
            // Ids are collected only for the reject operation. For any other key,
            // updateDispBatchStatus is still called, but with an empty list.
            if (DispOperationConvertStatusEnum.REJECT.getOperateKey().equals(operationKey)) {
                ids.add(id);
            }
        }
        // 审批不通过时更新单据状态
        dispBatchApplicationService.updateDispBatchStatus(ids, DispOperationConvertStatusEnum.REJECT.getBillStatus());
    }

}
