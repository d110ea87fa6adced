/*
 * Stand-in for the cadre base application's outgoing-message settings: a parameter is the
 * paramvalue of the soebs_outparamconfig row whose paramtype is its name (false when none).
 */
package kd.sihc.soebs.business.application.service.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OutParamConfigService {

    public Object getConfigParamValByType(String paramType) {
        DynamicObject row = new HRBaseServiceHelper("soebs_outparamconfig")
            .queryOne(new QFilter[]{new QFilter("paramtype", "=", paramType)});
        return row != null && row.getBoolean("paramvalue");
    }
}
