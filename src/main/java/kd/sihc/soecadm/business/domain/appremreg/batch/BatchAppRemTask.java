/*
 * Runs as a scheduled task over one batch bill, whose id arrives as text in the batchAppRemId
 * parameter. Entries not already marked successful are grouped by employee, and each group becomes
 * a registration with its items, a submit, and results written back onto the entries. A rerun
 * therefore retries only failed or pending entries. The bill and its changed entries are saved
 * once, after all groups.
 */
package kd.sihc.soecadm.business.domain.appremreg.batch;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.constants.BatchAppRemConstants;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * Turns the pending entries of a batch bill into registrations: one per employee, with one item
 * per entry, submitted through the registration's submit. Each entry ends "B" with its
 * registration, or "C" with the failure; the bill's status ends "B".
 */
public class BatchAppRemTask extends AbstractTask implements BatchAppRemConstants, AppRemRegConstants {

    private static final Log LOG = LogFactory.getLog(BatchAppRemTask.class);

    private final HRBaseServiceHelper appRemRegHelper = new HRBaseServiceHelper(APPREMREG);

    private final HRBaseServiceHelper appRemHelper = new HRBaseServiceHelper(APPREM);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        HRBaseServiceHelper batchHelper = new HRBaseServiceHelper(BATCHAPPREM);
        // A missing or non-numeric parameter throws here, before anything is written.
        DynamicObject batch = batchHelper.loadSingle(Long.valueOf((String) params.get("batchAppRemId")));
        // The LinkedHashMap keeps employees in the order of their first entry, so registrations
        // are submitted in bill order.
        Map<Long, List<DynamicObject>> entriesByEmployee = batch.getDynamicObjectCollection("apprementry").stream()
                .filter(entry -> !SUBMIT_SUCCESS.equals(entry.getString("submitstatus")))
                .collect(Collectors.groupingBy(entry -> entry.getLong("employee.id"), LinkedHashMap::new, Collectors.toList()));
        // Entry changes made in submit stay on the loaded bill and reach storage only through the
        // save below.
        entriesByEmployee.values().forEach(entries -> submit(batch, entries));
        batch.set("status", "B");
        batchHelper.saveOne(batch);
    }

    private void submit(DynamicObject batch, List<DynamicObject> entries) {
        DynamicObject employee = entries.get(0).getDynamicObject("employee");
        // These are the distinct types of this employee's entries. The size of this set chooses
        // the registration type below.
        Set<String> appRemTypes = entries.stream().map(entry -> entry.getString("appremtype")).collect(Collectors.toSet());
        DynamicObject appRemReg = appRemRegHelper.generateEmptyDynamicObject();
        // The bill number is the batch's bill number, a hyphen and the employee number, so batch
        // B001 and employee 1002 give B001-1002.
        appRemReg.set("billno", batch.getString("billno") + "-" + employee.getString("number"));
        appRemReg.set("org", batch.get("org"));
        appRemReg.set("employee", employee);
        appRemReg.set("persource", "0");
        // "0": the employee is both appointed and removed
        appRemReg.set("appremtype", appRemTypes.size() > 1 ? "0" : appRemTypes.iterator().next());
        // The first entry's transfer type stands for the whole group. It and the across-personnel
        // flag are set before the affairs type is derived from them.
        appRemReg.set("positionchangetype", entries.get(0).get("positionchangetype"));
        appRemReg.set("isacrpersonnel", batch.get("isacrpersonnel"));
        // Saved before the items are built, since each item reads this registration's id.
        appRemRegHelper.saveOne(appRemReg);
        String affairsType = ServiceFactory.getService(AppRemRegService.class).getAppRemRegAffairstype(appRemReg);
        Long appRemPerId = ServiceFactory.getService(AppRemPersonExternalService.class).saveOrUpdateByEmployee(employee);
        DynamicObject[] appRems = entries.stream().map(entry -> {
            DynamicObject appRem = appRemHelper.generateEmptyDynamicObject();
            // Every entry field is copied first, so the explicit sets below override copied values
            // of the same name.
            HRDynamicObjectUtils.copy(entry, appRem);
            boolean appoint = AppRemTypeEnum.APPOINT.getNumber().equals(entry.getString("appremtype"));
            appRem.set("appremregid", appRemReg.getLong("id"));
            appRem.set("persource", "0");
            appRem.set("affairstype", affairsType);
            appRem.set("hrperson", employee.get("person"));
            appRem.set("appremper", appRemPerId);
            appRem.set("empposorgrelid", entry.getLong("rempposorgrelid"));
            // Appointment entries take aappointtype, and all other entries take rappointtype.
            appRem.set("appointtype", entry.get(appoint ? "aappointtype" : "rappointtype"));
            return appRem;
        }).toArray(DynamicObject[]::new);
        appRemHelper.save(appRems);
        OperationResult result = OperationServiceHelper.executeOperate("submit", APPREMREG,
                new DynamicObject[]{appRemReg}, OperateOption.create());
        // On failure, the items and the registration just saved are deleted, so a retry builds
        // them anew.
        if (!result.isSuccess()) {
            LOG.warn("BatchAppRemTask submit failed, billno:{}", appRemReg.getString("billno"));
            appRemHelper.delete(Arrays.stream(appRems).map(DynamicObject::getPkValue).toArray());
            appRemRegHelper.delete(new Object[]{appRemReg.getPkValue()});
        }
        for (DynamicObject entry : entries) {
            entry.set("submitstatus", result.isSuccess() ? SUBMIT_SUCCESS : SUBMIT_FAIL);
            // Failure messages are joined by a full-width semicolon. A success clears any earlier
            // reason, and a failure sets the link to 0.
            entry.set("failreason", result.isSuccess() ? null : String.join("；", result.getMessages()));
            entry.set("appremregid", result.isSuccess() ? appRemReg.getLong("id") : 0L);
        }
    }
}
