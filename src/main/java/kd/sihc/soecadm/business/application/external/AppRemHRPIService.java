/*
 * Static lookups over two HR tables, appointment and removal relations and post relations. Every
 * query is restricted to rows whose businessstatus equals VALID, except getEmpposorgrelDynWithId,
 * which loads by id alone. Appointment relations are read by employee, by a list of ids, or by the
 * post relation they rest on. Post relations are read by id or reduced to the employee's primary
 * one as a map of ids. The two helpers are shared static fields, and the class keeps no other
 * state.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the employees' appointment and removal relations (hrpi_appremrel) and post relations
 * (hrpi_empposorgrel); businessstatus "1" marks a valid row.
 */
public class AppRemHRPIService {

    /**
     * Compared as text with businessstatus in every filter here, so rows stored under any other
     * code are never returned.
     */
    private static final String VALID = "1";

    private static final HRBaseServiceHelper APPREMREL_HELPER = new HRBaseServiceHelper("hrpi_appremrel");

    private static final HRBaseServiceHelper EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    public static DynamicObject[] getValidBusinessStatusAppRemRel(Long employeeId) {
        return APPREMREL_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee", "=", employeeId).and("businessstatus", "=", VALID)});
    }

    /**
     * Ids in the list whose rows are not valid are dropped, so the result can be shorter than the
     * list.
     */
    public static DynamicObject[] getAppRemRelByAppRemIds(List<Long> appRemRelIds) {
        return APPREMREL_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", appRemRelIds).and("businessstatus", "=", VALID)});
    }

    /**
     * The valid appointment and removal relation built on the given post relation.
     */
    public static DynamicObject selectEffectAppRemRel(long empPosOrgRelId) {
        return APPREMREL_HELPER.queryOne(new QFilter[]{
                new QFilter("empposrel", "=", empPosOrgRelId).and("businessstatus", "=", VALID)});
    }

    /**
     * Loads by primary key without the businessstatus filter, so a post relation that is no longer
     * valid is returned too.
     */
    public static DynamicObject getEmpposorgrelDynWithId(Long empPosOrgRelId) {
        return EMPPOSORGREL_HELPER.loadSingle(empPosOrgRelId);
    }

    /**
     * The ids around the employee's valid primary post relation, or null when there is none.
     */
    public static Map<String, Object> getPrimaryEmpposorgrelWithEmployeeId(long employeeId) {
        // Loads all valid post relations of the employee and keeps the first one flagged
        // isprimary; if two rows are flagged, the one loaded first wins.
        DynamicObject rel = Arrays.stream(EMPPOSORGREL_HELPER.loadDynamicObjectArray(new QFilter[]{
                        new QFilter("employee", "=", employeeId).and("businessstatus", "=", VALID)}))
                .filter(row -> row.getBoolean("isprimary")).findFirst().orElse(null);
        // Callers get null rather than an empty map and have to check for it;
        // AppRemRecApplicationService.toRec then leaves depemp and cmpempout unset.
        if (rel == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(8);
        map.put("id", rel.getLong("id"));
        map.put("person_id", rel.getLong("person.id"));
        map.put("depemp_id", rel.getLong("depemp.id"));
        map.put("employee_id", rel.getLong("employee.id"));
        map.put("cmpemp_id", rel.getLong("cmpemp.id"));
        map.put("adminorg_id", rel.getLong("adminorg.id"));
        return map;
    }
}
