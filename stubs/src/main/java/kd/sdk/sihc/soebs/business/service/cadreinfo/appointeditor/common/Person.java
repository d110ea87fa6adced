/*
 * Stand-in for the SDK's person of the appointment editor.
 */
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common;

public class Person {

    private long appRemRegId;

    private long employeeId;

    private long personId;

    private String name;

    public long getAppRemRegId() {
        return appRemRegId;
    }

    public void setAppRemRegId(long appRemRegId) {
        this.appRemRegId = appRemRegId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
