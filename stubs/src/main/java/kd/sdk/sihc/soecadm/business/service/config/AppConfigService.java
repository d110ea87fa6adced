/*
 * Stand-in for the SDK's settings: reads the org process rule from the settings row
 * (sihc_appconfig.orgprocessrule; null without a row).
 */
package kd.sdk.sihc.soecadm.business.service.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppConfigService {

    public String getOrgProcessRule() {
        DynamicObject[] rows = new HRBaseServiceHelper("sihc_appconfig").loadDynamicObjectArray(new QFilter[0]);
        return rows.length > 0 ? rows[0].getString("orgprocessrule") : null;
    }
}
