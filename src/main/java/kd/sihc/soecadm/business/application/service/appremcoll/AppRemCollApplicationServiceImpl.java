package kd.sihc.soecadm.business.application.service.appremcoll;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

public class AppRemCollApplicationServiceImpl implements AppRemCollApplicationService {

    /**
     * Stores one draft record per item, replacing an earlier one: an appointment's target post is
     * the post it appoints to; a removal's is left for the user to fill, and the save of the
     * record checks it.
     */
    @Override
    public void initAppRemColl(DynamicObject[] appRems) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_appremcoll");
        for (DynamicObject appRem : appRems) {
            helper.deleteByFilter(new QFilter[]{new QFilter("appremid", "=", appRem.getLong("id"))});
            DynamicObject coll = helper.generateEmptyDynamicObject();
            coll.set("appremid", appRem.getLong("id"));
            coll.set("appremregid", appRem.getLong("appremregid"));
            coll.set("employee", appRem.get("employee"));
            coll.set("type", appRem.get("appremtype"));
            coll.set("ismainpost", appRem.get("ismainpost"));
            coll.set("effectdate", appRem.get("effectdate"));
            if (AppRemTypeEnum.APPOINT.getNumber().equals(appRem.getString("appremtype"))) {
                coll.set("tcompany", appRem.get("company"));
                coll.set("tdepartment", appRem.get("adminorg"));
                coll.set("tpostpattern", appRem.get("apostpattern"));
                coll.set("tposition", appRem.get("position"));
                coll.set("tstposition", appRem.get("stposition"));
                coll.set("tjob", appRem.get("job"));
            }
            helper.saveOne(coll);
        }
    }
}
