package kd.sihc.soecadm.business.application.service.disp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Writes the dispatch batches (soecadm_dispbatch) and reads what their items carry.
 */
public class DispBatchApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_dispbatch");

    public void updateDispBatchStatus(List<Long> ids, String billStatus) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(ids.toArray());
        for (DynamicObject row : rows) {
            row.set("billstatus", billStatus);
        }
        helper.update(rows);
    }

    /**
     * The probation each wait-dispatch row of the item asks for, from its actual effective date.
     * The flag is the caller's and does not change the result.
     */
    public List<Map<String, Object>> isNewDate4CadreInfoMan(long appremId, boolean isCheck) {
        DynamicObject[] waitDisps = new HRBaseServiceHelper("soecadm_waitdisp")
            .loadDynamicObjectArray(new QFilter[]{new QFilter("appremid", "=", appremId)});
        return Arrays.stream(waitDisps).filter(waitDisp -> waitDisp.getInt("probtionperiod") > 0).map(waitDisp -> {
            Map<String, Object> map = new HashMap<>(4);
            map.put("appremid", appremId);
            map.put("employee", waitDisp.getLong("appremper.employee"));
            map.put("probtionperiod", waitDisp.getInt("probtionperiod"));
            map.put("startdate", waitDisp.getDate("actuallyeffectdate"));
            return map;
        }).collect(Collectors.toList());
    }
}
