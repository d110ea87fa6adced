/*
 * Shared fixture and helpers for the dispatch tests. putRows clears the DataStore before each
 * test, sets the current user and stores the rows the class Javadoc lists, so each test starts
 * from the same state. batch() builds an unsaved batch with one appointment and one removal entry
 * pointing at those rows. run() sends rows to OperationServiceHelper, and load, all, row, saved
 * and set read or build rows from alternating field-name and value arguments.
 */
package kd.sihc.soecadm.opplugin.disp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * One person (appremperson 31) with an appointment item 41 and a removal item 42 of registration
 * 51, their wait-dispatch rows 61/62 (process instances 71/72) and pending tasks 81/82.
 */
abstract class DispTestData {

    static final String BATCH = "soecadm_dispbatch";

    @BeforeEach
    void putRows() {
        DataStore.clear();
        // Current user 1001 for operations that compare with the modifier.
        RequestContext.get().setCurrUserId(1001L);
        saved("hrpi_person", "id", 11L, "number", "P001", "name", "张三");
        saved("hrpi_employee", "id", 21L, "person", 11L);
        saved("soecs_appremperson", "id", 31L, "name", "张三", "type", "0", "employee", 21L, "person", 11L);
        saved("haos_adminorg", "id", 91L, "name", "甲部");
        saved("soecadm_apprem", "id", 41L, "appremtype", "1", "appremregid", 51L);
        saved("soecadm_apprem", "id", 42L, "appremtype", "2", "appremregid", 51L);
        // The appremid, appremper and instanceid links here are what entries, tasks and persons
        // are matched through.
        saved("soecadm_waitdisp", "id", 61L, "appremid", 41L, "appremregid", 51L, "appremper", 31L, "instanceid", 71L);
        saved("soecadm_waitdisp", "id", 62L, "appremid", 42L, "appremregid", 51L, "appremper", 31L, "instanceid", 72L);
        saved("soecadm_activitybill", "id", 81L, "instanceid", 71L, "taskstatus", "0");
        saved("soecadm_activitybill", "id", 82L, "instanceid", 72L, "taskstatus", "0");
    }

    /** A new batch D001 with the appointment (probation 6) and the removal entry; kv sets fields. */
    static DynamicObject batch(Object... kv) {
        // Unsaved until an operation stores it; kv is applied before the entries are added.
        DynamicObject batch = row(BATCH, "billno", "D001", "disptxt_tag", "正文");
        set(batch, kv);
        set(batch.getDynamicObjectCollection("dispbatchapprem").addNew(), "waitdisp", 61L, "appremid", 41L,
            "appremregid", 51L, "appremper", 31L, "apositionname", "甲部经理", "ismainpost", "1", "isremjob", "0",
            "adminorg", 91L, "planeffectdate", date("2024-06-01"), "actuallyeffectdate", date("2024-06-03"), "probtionperiod", 6);
        set(batch.getDynamicObjectCollection("dispbatchapprem").addNew(), "waitdisp", 62L, "appremid", 42L,
            "appremregid", 51L, "appremper", 31L, "rpositionname", "乙部副经理", "ismainpost", "1", "isremjob", "1",
            "planeffectdate", date("2024-06-01"), "actuallyeffectdate", date("2024-06-03"));
        return batch;
    }

    static DynamicObject entry(DynamicObject batch, int index) {
        return batch.getDynamicObjectCollection("dispbatchapprem").get(index);
    }

    static OperationResult run(String op, DynamicObject... rows) {
        return run(op, BATCH, rows);
    }

    static OperationResult run(String op, String entity, DynamicObject... rows) {
        // A fresh OperateOption for each call, so no option values carry over between runs.
        return OperationServiceHelper.executeOperate(op, entity, rows, OperateOption.create());
    }

    static DynamicObject load(String entity, long id) {
        // Loads by primary id.
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    static DynamicObject[] all(String entity) {
        return DataStore.load(entity);
    }

    static DynamicObject row(String entity, Object... kv) {
        // Built from the entity's metadata and not stored.
        return set(new HRBaseServiceHelper(entity).generateEmptyDynamicObject(), kv);
    }

    static DynamicObject saved(String entity, Object... kv) {
        DynamicObject row = row(entity, kv);
        DataStore.save(row);
        return row;
    }

    static DynamicObject set(DynamicObject row, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            // kv alternates name and value; an odd count throws ArrayIndexOutOfBoundsException, a
            // non-String name ClassCastException.
            row.set((String) kv[i], kv[i + 1]);
        }
        return row;
    }

    static Date date(String text) {
        try {
            // Parsed in the default time zone, so dates compare equal to other dates parsed the
            // same way.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // Wraps the checked exception so test data can call date() inline.
            throw new IllegalArgumentException(text, e);
        }
    }

    static String messages(OperationResult result) {
        // Lists the messages in one string, used as the failure text of assertTrue.
        return Arrays.toString(result.getMessages().toArray());
    }
}
