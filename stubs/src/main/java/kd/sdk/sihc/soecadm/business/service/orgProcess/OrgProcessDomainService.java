/*
 * Stand-in for the SDK's org process data: stores the steps of a bill as soecadm_orgprocessdata
 * rows, replacing the bill's earlier ones.
 */
package kd.sdk.sihc.soecadm.business.service.orgProcess;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.dto.OrgProcessDTO;

public class OrgProcessDomainService {

    public void saveOrgProcessDatas(List<OrgProcessDTO> dtos) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_orgprocessdata");
        dtos.stream().map(OrgProcessDTO::getBillId).distinct()
                .forEach(billId -> helper.deleteByFilter(new QFilter[]{new QFilter("billid", "=", billId)}));
        DynamicObject[] rows = new DynamicObject[dtos.size()];
        for (int i = 0; i < rows.length; i++) {
            OrgProcessDTO dto = dtos.get(i);
            rows[i] = helper.generateEmptyDynamicObject();
            rows[i].set("entityname", dto.getEntityName());
            rows[i].set("billid", dto.getBillId());
            rows[i].set("employee", dto.getEmployeeId());
            rows[i].set("org", dto.getOrgId());
            rows[i].set("processnode", dto.getProcessNode());
            rows[i].set("seq", dto.getSeq());
        }
        helper.save(rows);
    }
}
