package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;

/**
 * Posts and post relations of persons.
 */
public class PersonDomainService {

    /**
     * The standard positions kept for the department.
     */
    public static List<Long> getStandardPositionIds(Long adminOrgId) {
        return Arrays.stream(new HRBaseServiceHelper("hbpm_stposition").loadDynamicObjectArray(
                        new QFilter[]{new QFilter("adminorg", "=", adminOrgId)}))
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /**
     * The employee's valid primary post relation (key "id" and the ids around it), empty when none.
     */
    public Map<String, Object> getPrimaryEmpposorgrel(long employeeId) {
        Map<String, Object> rel = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(employeeId);
        return rel == null ? new HashMap<>(0) : rel;
    }
}
