/*
 * Turns registration ids into Person objects for the appointment editor. It loads the
 * registrations by id and copies the registration id, the employee and person ids reached through
 * the employee reference, and the name of the linked registration person.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

/**
 * The persons of registrations, as the appointment editor takes them.
 */
public class AppRemGenAppointEditorService implements AppRemRegConstants {

    public List<Person> genPersonList(List<Long> appRemRegIds) {
        DynamicObject[] appRemRegs = new HRBaseServiceHelper(APPREMREG).loadDynamicObjectArray(appRemRegIds.toArray());
        return Arrays.stream(appRemRegs).map(appRemReg -> {
            Person person = new Person();
            person.setAppRemRegId(appRemReg.getLong("id"));
            person.setEmployeeId(appRemReg.getLong("employee.id"));
            person.setPersonId(appRemReg.getLong("employee.person.id"));
            // The name is read from appremper rather than from the employee, so it is the one
            // stored on the registration's person record.
            person.setName(appRemReg.getString("appremper.name"));
            return person;
        }).collect(Collectors.toList());
    }
}
