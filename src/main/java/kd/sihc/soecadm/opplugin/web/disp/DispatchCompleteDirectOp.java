/*
 * Completes dispatch batch bills directly. The preparation hook makes sure the bill fields and the
 * dispbatchapprem entry fields used later are loaded. Inside the operation transaction, each bill
 * gets its completion statuses, and every entry is turned into a transfer DTO. All DTOs are sent
 * in one batch to the waiting-dispatch service, and then waiting records and appointment info are
 * updated bill by bill. After the transaction, the waitdisp ids of all entries are collected,
 * their process instances are looked up, and those tasks are advanced together.
 */
package kd.sihc.soecadm.opplugin.web.disp;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.disp.DispMainInfoViewApplicationService;
import kd.sihc.soecadm.business.application.service.disp.WaitDispApplicationService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.disp.TransDispBatchData2WaitDispDto;
import kd.sihc.soecadm.common.enums.disp.DispOperationConvertStatusEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

public class DispatchCompleteDirectOp extends HRDataBaseOp {

    /**
     * Static services are shared by every instance of this plugin and are fetched once, when the
     * class loads.
     */
    private static final WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);
    private static final ActivityBillApplicationService activityBillApplicationService = ServiceFactory.getService(ActivityBillApplicationService.class);
    private static final DispMainInfoViewApplicationService dispMainInfoViewApplicationService = ServiceFactory.getService(DispMainInfoViewApplicationService.class);


    @Override
    @ExcludeGeneratedReport
    public void onPreparePropertys(PreparePropertysEventArgs eventArgs) {
        super.onPreparePropertys(eventArgs);
        // Requesting these keys loads the properties, so later reads such as waitdisp, the effect
        // dates and probtionperiod have data. Entry fields are addressed as
        // "dispbatchapprem.<field>".
        eventArgs.getFieldKeys().add("planeffectdate");
        eventArgs.getFieldKeys().add("dispbatchnumber");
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
        eventArgs.getFieldKeys().add("creator");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // The capacity of 10 is only an initial size; the list grows to hold the entries of every
        // selected bill.
        List<TransDispBatchData2WaitDispDto> result = Lists.newArrayListWithCapacity(10);
        //设置单据状态并收集分录数据
        for(DynamicObject dataEntity:dataEntities){
            // Both statuses come from the same enum constant, COMPLETEDISPDIRECT, so the bill
            // status and the dispatch status always move together.
            dataEntity.set("billstatus",DispOperationConvertStatusEnum.COMPLETEDISPDIRECT.getBillStatus());
            dataEntity.set("dispbillstatus",DispOperationConvertStatusEnum.COMPLETEDISPDIRECT.getDispBillStatus());
            //分录生效日期和实际生效日期
            List<TransDispBatchData2WaitDispDto> dispBatchData2WaitDispDtos = dataEntity.getDynamicObjectCollection("dispbatchapprem").stream().map(data -> {
                // Each entry yields one DTO holding its waitdisp id, the parent bill's id and
                // billno, the activity status, the planned and actual effect dates, and the
                // probation period. An empty probtionperiod becomes 0; for example, an empty value
                // gives 0 and 6 gives 6.
                return new TransDispBatchData2WaitDispDto(data.getLong("waitdisp"),dataEntity.getLong("id"),dataEntity.getString("billno"),
                        DispOperationConvertStatusEnum.COMPLETEDISPDIRECT.getActivityStatus(),data.getDate("planeffectdate"),data.getDate("actuallyeffectdate"), HRObjectUtils.isEmpty(data.get("probtionperiod")) ? 0 : data.getInt("probtionperiod"));
            }).collect(Collectors.toList());
            // DTOs from all bills are pooled, so the waiting-dispatch update below runs once for
            // the whole selection rather than once per bill.
            result.addAll(dispBatchData2WaitDispDtos);
        }
        //更新待调整的任职经历（含电子档案）
        new WaitDispApplicationService().updateDispBatchInfoByIds(result);
        //更新人员信息
        for(DynamicObject dataEntity:dataEntities) {
            // The entry collection is copied into a plain ArrayList because the service takes a
            // List of entries. This update runs only after the batch update of the waiting records
            // above.
            List<DynamicObject> entries = new ArrayList<>(dataEntity.getDynamicObjectCollection("dispbatchapprem"));
            // 按分录更新待调配记录和任免信息
            dispMainInfoViewApplicationService.updateWaitDispAndAppremByAppremEntity(entries);
        }
    }
    //推进分录关联的待调配记录对应的流程任务
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> waitDispIds = Lists.newArrayListWithCapacity(10);
        for(DynamicObject dataEntity:dataEntities){
            // One waitdisp id is collected per entry, in entry order. Duplicates across bills are
            // kept as they are.
            List<Long> entryWaitDispIds = dataEntity.getDynamicObjectCollection("dispbatchapprem").stream().map(obj -> obj.getLong("waitdisp")).collect(Collectors.toList());
            if(!entryWaitDispIds.isEmpty()){
                waitDispIds.addAll(entryWaitDispIds);
            }
        }
        // When no bill has entries, both the instance query and the task advance are skipped.
        if(!waitDispIds.isEmpty()){
            DynamicObject[] objects = waitDispQueryService.queryInstanceIdByIds(waitDispIds);
            // The instance rows found for the collected ids are passed in one call, so all related
            // process tasks are advanced together.
            activityBillApplicationService.batchThroughTaskForPosition(objects );
        }
    }
}
