package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

/**
 * Rules of registrations and their items.
 */
public class AppRemRegService implements AppRemRegConstants {

    private final HRBaseServiceHelper appRemHelper = new HRBaseServiceHelper(APPREM);

    /**
     * Per registration, the position name of each item (key: item id as text): the company name
     * when withCompany, then the department name and the name of the post its post pattern
     * chooses ("0" standard position, "1" position, "2" job).
     */
    public Map<Long, Map<String, String>> generatePositionName(List<Long> appRemRegIds, boolean withCompany) {
        Map<Long, Map<String, String>> nameMaps = new HashMap<>(16);
        for (DynamicObject appRem : appRemHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("appremregid", "in", appRemRegIds)})) {
            StringBuilder name = new StringBuilder();
            if (withCompany) {
                append(name, appRem.getString("company.name"));
            }
            append(name, appRem.getString("adminorg.name"));
            append(name, appRem.getString(postField(appRem.getString("apostpattern")) + ".name"));
            nameMaps.computeIfAbsent(appRem.getLong("appremregid"), key -> new HashMap<>(16))
                    .put(String.valueOf(appRem.getLong("id")), name.toString());
        }
        return nameMaps;
    }

    /**
     * The project's rule: affairs type "1" (the registration changes the employee's post in HR, so
     * a removal works on the post relation and completion goes through collection records) when
     * the transfer type is "1" and the bill is not across personnel; "0" otherwise.
     */
    public String getAppRemRegAffairstype(DynamicObject appRemReg) {
        return "1".equals(appRemReg.getString("positionchangetype")) && !appRemReg.getBoolean("isacrpersonnel") ? "1" : "0";
    }

    public void updateAppRemEffect(DynamicObject appRem) {
        DynamicObject stored = appRemHelper.loadSingle(appRem.getLong("id"));
        stored.set("iseffect", Boolean.TRUE);
        appRemHelper.saveOne(stored);
    }

    private static String postField(String postPattern) {
        if ("0".equals(postPattern)) {
            return "stposition";
        }
        return "2".equals(postPattern) ? "job" : "position";
    }

    private static void append(StringBuilder name, String part) {
        if (part != null) {
            name.append(part);
        }
    }
}
