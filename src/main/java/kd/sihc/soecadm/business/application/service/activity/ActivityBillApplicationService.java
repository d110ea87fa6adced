/*
 * Sets one status field on process task rows, selected by registration, by bill id or by process
 * instance. Each public method builds a single filter and hands it to update, which loads the
 * matching rows, overwrites the field on each and writes them back in one call.
 */
package kd.sihc.soecadm.business.application.service.activity;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Process task rows (soecadm_activitybill) of the registrations and their bills.
 */
public class ActivityBillApplicationService {

    /**
     * The two codes written to taskstatus; passing and terminating a task differ only in this
     * value.
     */
    private static final String TASK_PASSED = "1";

    private static final String TASK_TERMINATED = "2";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_activitybill");

    public void updateActivityBillOperateStatus(Long appremregId) {
        update(new QFilter("appremregid", "=", appremregId), "operatestatus", "1");
    }

    public void batchThroughTask(DynamicObject[] bills) {
        update(new QFilter("billid", "in", ids(bills, "id")), "taskstatus", TASK_PASSED);
    }

    public void batchTerminateTask(DynamicObject[] bills) {
        update(new QFilter("billid", "in", ids(bills, "id")), "taskstatus", TASK_TERMINATED);
    }

    /**
     * Matches tasks on the wait-dispatch rows' instanceid rather than on a bill id.
     */
    public void batchThroughTaskForPosition(DynamicObject[] waitDisps) {
        update(new QFilter("instanceid", "in", ids(waitDisps, "instanceid")), "taskstatus", TASK_PASSED);
    }

    private Long[] ids(DynamicObject[] rows, String field) {
        return Arrays.stream(rows).map(row -> row.getLong(field)).toArray(Long[]::new);
    }

    /**
     * When nothing matches, the loaded array is empty and helper.update is still called with it.
     */
    private void update(QFilter filter, String field, String value) {
        DynamicObject[] tasks = helper.loadDynamicObjectArray(new QFilter[]{filter});
        for (DynamicObject task : tasks) {
            task.set(field, value);
        }
        helper.update(tasks);
    }
}
