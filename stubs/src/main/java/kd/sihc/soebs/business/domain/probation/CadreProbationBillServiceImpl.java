/*
 * Stand-in for the cadre base application's probation bills: records each asked bill as a
 * soebs_cadreprobation row holding the map's keys.
 */
package kd.sihc.soebs.business.domain.probation;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CadreProbationBillServiceImpl {

    public void createCadreProbation(Map<String, Object> probation) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadreprobation");
        DynamicObject row = helper.generateEmptyDynamicObject();
        probation.forEach(row::set);
        helper.saveOne(row);
    }
}
