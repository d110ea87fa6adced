/*
 * Stand-in for the cadre base application's appointment editor archive: keeps one
 * soebs_appedirecord row per registration and employee.
 */
package kd.sihc.soebs.business.application.service.appedirecord;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

public class AppEdiRecordApplication {

    public void saveOrUpdateAppEdiRecord(List<Person> persons) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_appedirecord");
        for (Person person : persons) {
            DynamicObject row = helper.queryOne(new QFilter[]{new QFilter("appremregid", "=", person.getAppRemRegId())
                    .and("employee", "=", person.getEmployeeId())});
            if (row == null) {
                row = helper.generateEmptyDynamicObject();
            }
            row.set("appremregid", person.getAppRemRegId());
            row.set("employee", person.getEmployeeId());
            row.set("person", person.getPersonId());
            row.set("name", person.getName());
            helper.saveOne(row);
        }
    }
}
