/*
 * For each distinct employee, builds a result that lists as errors the employee's registrations
 * with bill status "B" and an appointment-removal status other than complete. Each error names the
 * person's name and number and the bill number. Duplicate employees collapse by id: the last
 * object for an id is kept, in the position where the id first appeared. An employee with no such
 * registration still gets a result with an empty list, and each employee runs its own query.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateMsg;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;

/**
 * Checks across registrations.
 */
public class AppRemRegOperateService implements AppRemRegConstants {

    /**
     * One result per distinct employee: an error for each submitted registration of the employee
     * that is not complete yet.
     */
    public List<CrossValidateResDto> crossValidates(List<DynamicObject> employees) {
        Map<Long, DynamicObject> byId = new LinkedHashMap<>(16);
        employees.forEach(employee -> byId.put(employee.getLong("id"), employee));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(APPREMREG);
        List<CrossValidateResDto> results = new ArrayList<>(byId.size());
        for (DynamicObject employee : byId.values()) {
            CrossValidateResDto result = new CrossValidateResDto();
            // Any status other than the complete key counts, including a blank one.
            Arrays.stream(helper.loadDynamicObjectArray(new QFilter[]{
                            new QFilter("employee", "=", employee.getLong("id")).and("billstatus", "=", "B")}))
                    .filter(appRemReg -> !AppRemStatusEnum.APPREM_COMPLETE.getKey().equals(appRemReg.getString("appremstatus")))
                    .forEach(appRemReg -> result.getMsgs().add(new CrossValidateMsg("error", String.format(ResManager.loadKDString(
                            "%1$s（%2$s）：已有进行中的任免登记“%3$s”。", "AppRemRegOperateService_0", "sihc-soecadm-business"),
                            employee.getString("person.name"), employee.getString("person.number"), appRemReg.getString("billno")))));
            // Results are added in map order, so the i-th result belongs to the i-th distinct
            // employee.
            results.add(result);
        }
        return results;
    }
}
