/*
 * Builds and maintains the appointment and removal records of a registration. generateAppRemRec
 * deletes the registration's records, loads its items through the query service and saves one
 * record per item made by toRec. toRec copies the shared fields, adds links from the employee's
 * primary post relation and fills either the appointment or the removal column set.
 * updateByAppRemReg later writes position names into the same records and finds each record's item
 * through whichever of the two id columns is set.
 */
package kd.sihc.soecadm.business.application.service.appremrec.impl;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * The appointment and removal records (soecadm_appremrec) of a registration: one per item, the
 * item's id in appointid (appointment) or rppointid (removal).
 */
public class AppRemRecApplicationService implements AppRemRegConstants {

    /**
     * Copied under the same name from item to record, so each field listed here has to exist on
     * both entities.
     */
    private static final String[] ITEM_FIELDS = {"appremregid", "employee", "hrperson", "company", "adminorg",
        "apostpattern", "position", "stposition", "job", "postype", "ismainpost", "cadrecategory", "positionname"};

    private final HRBaseServiceHelper recHelper = new HRBaseServiceHelper(APPREMREC);

    /**
     * Replaces the registration's records by new ones made from its items.
     */
    public void generateAppRemRec(DynamicObject appRemReg) {
        long appRemRegId = appRemReg.getLong("id");
        // Deleting first makes the call repeatable: running it twice for one registration replaces
        // the records instead of doubling them.
        recHelper.deleteByFilter(new QFilter[]{new QFilter("appremregid", "=", appRemRegId)});
        DynamicObject[] appRems = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfos(appRemRegId);
        recHelper.save(Arrays.stream(appRems).map(this::toRec).toArray(DynamicObject[]::new));
    }

    /**
     * Writes the position names (key: item id as text) into the registration's records.
     */
    public void updateByAppRemReg(Long appRemRegId, Map<String, String> names) {
        if (names == null) {
            return;
        }
        DynamicObject[] recs = recHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "=", appRemRegId)});
        for (DynamicObject rec : recs) {
            // A record carries only one of the two ids and the other stays 0; for example, a
            // removal with rppointid 42 is looked up under the key "42".
            long appRemId = rec.getLong("appointid") != 0 ? rec.getLong("appointid") : rec.getLong("rppointid");
            String name = names.get(String.valueOf(appRemId));
            // Records whose item has no entry in the map keep their current positionname.
            if (name != null) {
                rec.set("positionname", name);
            }
        }
        recHelper.save(recs);
    }

    private DynamicObject toRec(DynamicObject appRem) {
        DynamicObject rec = recHelper.generateEmptyDynamicObject();
        for (String field : ITEM_FIELDS) {
            rec.set(field, appRem.get(field));
        }
        // One lookup of the primary post relation per item, even when several items belong to the
        // same employee.
        Map<String, Object> primaryRel = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(appRem.getLong("employee.id"));
        if (primaryRel != null) {
            rec.set("depemp", primaryRel.get("depemp_id"));
            rec.set("cmpempout", primaryRel.get("cmpemp_id"));
        }
        // Any type other than the appointment number, including an empty one, is stored in the
        // removal columns.
        if (AppRemTypeEnum.APPOINT.getNumber().equals(appRem.getString("appremtype"))) {
            rec.set("appointid", appRem.getLong("id"));
            rec.set("effectdate", appRem.get("effectdate"));
            rec.set("dispbatchnum", appRem.get("dispatchnumber"));
            rec.set("appointtype", appRem.get("appointtype"));
        } else {
            rec.set("rppointid", appRem.getLong("id"));
            rec.set("reffectdate", appRem.get("effectdate"));
            rec.set("rdispbatchnum", appRem.get("dispatchnumber"));
            rec.set("rappointtype", appRem.get("appointtype"));
            rec.set("rapptreasongroup", appRem.get("apptreasongroup"));
        }
        return rec;
    }
}
