/*
 * Stand-in for the cadre base application's cadre coordination: records each call as a
 * soebs_coordinate row.
 */
package kd.sihc.soebs.business.application.service.coordinate;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InnerCoordinateApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_coordinate");

    public void cadmAppRemCadreConsumerApi(long affairId, String eventSource, Boolean isUpdate, Map<String, Long> personInfo) {
        DynamicObject row = record("cadmAppRemCadreConsumerApi", affairId, eventSource, personInfo);
        row.set("isupdate", isUpdate);
        helper.saveOne(row);
    }

    public void cadmAppRemBakCadreConsumerApi(long affairId, String source, Map<String, Long> personInfo, long cadreCategoryId) {
        DynamicObject row = record("cadmAppRemBakCadreConsumerApi", affairId, source, personInfo);
        row.set("cadrecategory", cadreCategoryId);
        helper.saveOne(row);
    }

    private DynamicObject record(String api, long affairId, String source, Map<String, Long> personInfo) {
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("api", api);
        row.set("affairid", affairId);
        row.set("source", source);
        row.set("personinfo", JSON.toJSONString(personInfo));
        return row;
    }
}
