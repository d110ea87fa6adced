package kd.sihc.soecadm.business.application.external;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Whether an employee is a cadre: by the cadre file (soebs_cadrefile) or by the employee's own
 * flag (hrpi_employee.iscadre).
 */
public class PersonExternalService {

    public static boolean checkCadreWithEmployeeId(long employeeId) {
        return new HRBaseServiceHelper("soebs_cadrefile").isExists(new QFilter[]{new QFilter("employee", "=", employeeId)});
    }

    public static boolean isCadre(long employeeId) {
        return new HRBaseServiceHelper("hrpi_employee").queryOne(employeeId).getBoolean("iscadre");
    }
}
