package kd.sihc.soecadm.business.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Keeps the person records (soecs_appremperson) of registrations: type "0" for an employee,
 * "1" for an outside person.
 */
public class AppRemPersonExternalService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soecs_appremperson");

    /**
     * Saves an outside person; one already stored with the same name and telephone is updated.
     */
    public Long saveOrUpdate(DynamicObject person) {
        DynamicObject stored = helper.queryOne(new QFilter[]{new QFilter("type", "=", "1")
                .and("name", "=", person.get("name")).and("telephone", "=", person.get("telephone"))});
        if (stored != null) {
            person.set("id", stored.getPkValue());
        }
        person.set("type", "1");
        return (Long) helper.saveOne(person);
    }

    /**
     * Creates or updates the person record of the employee.
     */
    public Long saveOrUpdateByEmployee(DynamicObject employee) {
        DynamicObject person = helper.queryOne(new QFilter[]{new QFilter("employee", "=", employee.getLong("id"))});
        if (person == null) {
            person = helper.generateEmptyDynamicObject();
        }
        person.set("employee", employee);
        person.set("person", employee.get("person"));
        person.set("name", employee.getString("name"));
        person.set("type", "0");
        return (Long) helper.saveOne(person);
    }

    public DynamicObject queryOne(Long id) {
        return helper.queryOne(id);
    }
}
