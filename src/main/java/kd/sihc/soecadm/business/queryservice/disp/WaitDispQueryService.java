/*
 * Reads wait-dispatch rows by id, by dispatch batch, or through the removal items of
 * registrations. All reads share one helper on soecadm_waitdisp.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * Reads the wait-dispatch rows (soecadm_waitdisp), one per appointment or removal item.
 */
public class WaitDispQueryService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_waitdisp");

    public DynamicObject[] queryByIds(List<Long> ids) {
        return helper.loadDynamicObjectArray(ids.toArray());
    }

    /**
     * Returns the ids of the rows whose dispatch batch is the given one.
     */
    public List<Long> queryIdsByDispBatchIds(long dispBatchId) {
        return Arrays.stream(helper.loadDynamicObjectArray(new QFilter[]{new QFilter("dispbatch", "=", dispBatchId)}))
            .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Returns the same full rows as queryByIds.
     */
    public DynamicObject[] queryInstanceIdByIds(List<Long> ids) {
        return queryByIds(ids);
    }

    /**
     * The wait-dispatch rows of the removal items of these registrations.
     */
    public DynamicObject[] queryRemoveObjByAppRemRegId(List<Long> appremregIds) {
        // Works in two steps: removal item ids of these registrations are read from soecadm_apprem
        // first, then the wait rows that point to those items are loaded.
        QFilter removals = new QFilter("appremregid", "in", appremregIds)
            .and("appremtype", "=", AppRemTypeEnum.REMOVE.getNumber());
        List<Long> appremIds = Arrays.stream(new HRBaseServiceHelper("soecadm_apprem").loadDynamicObjectArray(new QFilter[]{removals}))
            .map(row -> row.getLong("id")).collect(Collectors.toList());
        return helper.loadDynamicObjectArray(new QFilter[]{new QFilter("appremid", "in", appremIds)});
    }
}
