/*
 * Stand-in for the cadre base application's appointment editor service: it records what it is
 * asked (a status by bill number, the permitted orgs of a registration) on the process record,
 * a soebs_appediprocess row in the store, created when missing.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppEdiFormDomainServiceImp {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_appediprocess");

    public void updateProcessByAppremStatus(String billno, String status) {
        DynamicObject process = load("billno", billno);
        process.set("appremstatus", status);
        helper.saveOne(process);
    }

    public void updateProcessPermitByApprem(Long appremregId, List<Long> orgIds) {
        DynamicObject process = load("appremregid", appremregId);
        process.set("permitorgs", orgIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        helper.saveOne(process);
    }

    private DynamicObject load(String field, Object value) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{new QFilter(field, "=", value)});
        if (rows.length > 0) {
            return rows[0];
        }
        DynamicObject process = helper.generateEmptyDynamicObject();
        process.set(field, value);
        return process;
    }
}
