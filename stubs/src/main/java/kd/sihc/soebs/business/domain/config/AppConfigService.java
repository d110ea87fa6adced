/*
 * Stand-in for the cadre base application's settings: reads the cadre file switch from the
 * settings row (sihc_appconfig.isclosecadrefile; no row: the cadre file is used).
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppConfigService {

    private static final AppConfigService INSTANCE = new AppConfigService();

    public static AppConfigService getInstance() {
        return INSTANCE;
    }

    public boolean getIsCloseCadrefile() {
        DynamicObject[] rows = new HRBaseServiceHelper("sihc_appconfig").loadDynamicObjectArray(new QFilter[0]);
        return rows.length > 0 && rows[0].getBoolean("isclosecadrefile");
    }
}
