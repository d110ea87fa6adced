/*
 * Stand-in for the cadre base application's appointment and removal service: creates, updates
 * and disables appointment and removal relations (hrpi_appremrel) from the records
 * (soecadm_appremrec) it is given, and keeps the employee's cadre file (soebs_cadrefile).
 */
package kd.sihc.soebs.business.application.service.apprem;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppRemApplicationService {

    private final HRBaseServiceHelper relHelper = new HRBaseServiceHelper("hrpi_appremrel");

    public void createAppointRemoveRelWithAppRem(DynamicObject affair, long empPosOrgRelId) {
        DynamicObject rel = relHelper.generateEmptyDynamicObject();
        rel.set("employee", affair.get("employee"));
        rel.set("person", affair.get("hrperson"));
        rel.set("empposrel", empPosOrgRelId);
        rel.set("company", affair.get("company"));
        rel.set("adminorgvid", affair.get("adminorg"));
        rel.set("positionvid", affair.get("position"));
        rel.set("stdpositionvid", affair.get("stposition"));
        rel.set("jobvid", affair.get("job"));
        rel.set("postype", affair.get("postype"));
        rel.set("isprimappoint", "1".equals(affair.getString("ismainpost")));
        rel.set("apositiontype", affair.get("apostpattern"));
        rel.set("cadrecat", affair.get("cadrecategory"));
        rel.set("businessstatus", "1");
        setAppoint(affair, rel);
        relHelper.saveOne(rel);
    }

    public void updateAppointRemoveRelWithOnAppRem(DynamicObject affair, DynamicObject rel) {
        if (affair.getLong("appointid") != 0) {
            setAppoint(affair, rel);
        }
        relHelper.saveOne(rel);
    }

    public void disableAppointRemoveRel(DynamicObject[] rels, Date endDate) {
        for (DynamicObject rel : rels) {
            rel.set("businessstatus", "2");
            rel.set("enddate", endDate == null ? rel.get("dismissdate") : endDate);
        }
        relHelper.save(rels);
    }

    /**
     * Touches the employee's cadre file: true when one was there, false when it is created.
     */
    public Boolean updateEmployeeLatestCadre(long employeeId, long personId) {
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("soebs_cadrefile");
        DynamicObject file = fileHelper.queryOne(new QFilter[]{new QFilter("employee", "=", employeeId)});
        boolean exists = file != null;
        if (!exists) {
            file = fileHelper.generateEmptyDynamicObject();
            file.set("employee", employeeId);
        }
        file.set("person", personId);
        file.set("modifytime", new Date());
        fileHelper.saveOne(file);
        return exists;
    }

    private static void setAppoint(DynamicObject affair, DynamicObject rel) {
        rel.set("startdate", affair.get("effectdate"));
        rel.set("dispatchnumber", affair.get("dispbatchnum"));
        rel.set("appointtype", affair.get("appointtype"));
    }
}
