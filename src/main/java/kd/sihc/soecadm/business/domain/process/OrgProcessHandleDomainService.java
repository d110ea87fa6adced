/*
 * Finds, for each employee, the org process rows of the department in the employee's primary post
 * relation. The rows become DTOs carrying org id, process node and sequence, and the DTOs are then
 * stamped with bill and employee context. The methods form a chain: the lookup's lists feed the
 * conversion, whose DTOs the last method completes in place.
 */
package kd.sihc.soecadm.business.domain.process;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.dto.OrgProcessDTO;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;

/**
 * The org process (soecadm_orgprocess rows kept per department) that applies to employees.
 */
public class OrgProcessHandleDomainService {

    /**
     * Per employee, the org process rows (a List of DynamicObject) of the department of the
     * employee's primary post relation; employees without any are left out.
     */
    public Map<Long, Object> getOrgProcessWithEmployees(List<Long> employeeIds) {
        Map<Long, Object> result = new HashMap<>(16);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_orgprocess");
        for (Long employeeId : employeeIds) {
            // Without a primary relation the employee is skipped before any query runs.
            Map<String, Object> rel = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(employeeId);
            if (rel == null) {
                continue;
            }
            // The department id is read from the relation's adminorg_id key.
            DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("org", "=", rel.get("adminorg_id"))});
            if (rows.length > 0) {
                // The value is a fixed-size list over the loaded array, so calling add on it
                // throws.
                result.put(employeeId, Arrays.asList(rows));
            }
        }
        return result;
    }

    /**
     * Builds one DTO per row, in input order.
     */
    public List<OrgProcessDTO> getOrgProcessDTOs(List<DynamicObject> orgProcesses) {
        return orgProcesses.stream().map(row -> {
            OrgProcessDTO dto = new OrgProcessDTO();
            dto.setOrgId(row.getLong("org.id"));
            dto.setProcessNode(row.getString("processnode"));
            dto.setSeq(row.getInt("seq"));
            return dto;
        }).collect(Collectors.toList());
    }

    /**
     * Changes the given DTOs in place and returns nothing. All of them get the same entity, bill
     * and employee.
     */
    public void setOrgProcessDTOs(List<OrgProcessDTO> dtos, String entityName, Long billId, Long employeeId) {
        for (OrgProcessDTO dto : dtos) {
            dto.setEntityName(entityName);
            dto.setBillId(billId);
            dto.setEmployeeId(employeeId);
        }
    }
}
