/*
 * Drives each dispatch-batch operation (save, audit, submit, completedispdirect, updatemaininfo,
 * delete) through the operation engine on the fixture from DispTestData, which clears the store
 * and seeds one person with an appointment and a removal before each test. Each test builds a
 * batch with batch(), runs it with run(), and checks the stored batch, the wait-dispatch rows, the
 * appointment items, the tasks or the messages. Failing cases assert the exact message list and,
 * where it matters, that nothing was stored.
 */
package kd.sihc.soecadm.opplugin.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** One test per job of the dispatch issue, through the operation engine. */
class DispJobsTest extends DispTestData {

    @Test
    void batchSavedThenAuditedWithApprovalAndOaPushesToOa() {
        // Template, OA push and approval all on; this mix gives the oabillstatus "1" seen after
        // save.
        DynamicObject batch = batch("isoutmsgtmpl", true, "outmsgoa", true, "outmsgexam", true);
        assertTrue(run("save", batch).isSuccess());
        DynamicObject saved = load(BATCH, batch.getLong("id"));
        assertEquals(Arrays.asList("A", "A", "1", "A"), Arrays.asList(saved.getString("billstatus"),
            saved.getString("dispbillstatus"), saved.getString("oabillstatus"), saved.getString("disptype")));
        // Saving attaches each wait-dispatch row to the batch: batch id, batch number and
        // activitystatus "1".
        DynamicObject waitDisp = load("soecadm_waitdisp", 61L);
        assertEquals(batch.getLong("id"), waitDisp.getLong("dispbatch"));
        assertEquals("D001", waitDisp.getString("dispbatchno"));
        assertEquals("1", waitDisp.getString("activitystatus"));

        OperationResult audit = run("audit", saved);
        assertTrue(audit.isSuccess(), messages(audit));
        assertEquals("C", load(BATCH, batch.getLong("id")).getString("billstatus"));
        // The flag is set on the object passed in, not read back from the store.
        assertTrue(saved.getBoolean("isexistsworkflow"));
        DynamicObject[] pushed = all("soebs_outgoingmsg");
        assertEquals(1, pushed.length);
        assertEquals("D001", pushed[0].getString("billno"));
        // Audit copies the entry's actual effect date to the wait-dispatch row and to the item's
        // effectdate.
        assertEquals(date("2024-06-03"), load("soecadm_waitdisp", 62L).getDate("actuallyeffectdate"));
        DynamicObject apprem = load("soecadm_apprem", 41L);
        assertEquals(date("2024-06-03"), apprem.getDate("effectdate"));
        assertEquals("D001", apprem.getString("dispatchnumber"));
        // Appointment item 41 takes the entry's apositionname, removal item 42 its rpositionname.
        assertEquals("甲部经理", apprem.getString("positionname"));
        assertEquals("乙部副经理", load("soecadm_apprem", 42L).getString("positionname"));
    }

    @Test
    void submitNeedsTheTemplateTextWhenApprovalIsOn() {
        OperationResult result = run("submit", batch("outmsgexam", true, "disptxt_tag", "", "dispbillstatus", "A"));
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList("需审批的发文正文为空，无法提交。"), result.getMessages());
        // A refused submit leaves no batch row behind.
        assertEquals(0, all(BATCH).length);
    }

    @Test
    void completeDirectlyUpdatesWaitDispatchItemsAndTasks() {
        // An active relation starting before the actual effect date, so the date check passes.
        saved("hrpi_empposorgrel", "employee", 21L, "businessstatus", "1", "startdate", date("2024-01-01"));
        DynamicObject batch = batch();
        run("save", batch);
        OperationResult result = run("completedispdirect", load(BATCH, batch.getLong("id")));
        assertTrue(result.isSuccess(), messages(result));
        DynamicObject saved = load(BATCH, batch.getLong("id"));
        assertEquals("C", saved.getString("billstatus"));
        assertEquals("D", saved.getString("dispbillstatus"));
        DynamicObject waitDisp = load("soecadm_waitdisp", 61L);
        // Direct completion sets activitystatus "4", copies the probation 6 and the department 91
        // of the appointment entry.
        assertEquals(Arrays.asList("D001", "4", "6", "91"), Arrays.asList(waitDisp.getString("dispbatchno"),
            waitDisp.getString("activitystatus"), waitDisp.getString("probtionperiod"), waitDisp.getString("adminorg.id")));
        assertEquals(date("2024-06-03"), waitDisp.getDate("actuallyeffectdate"));
        // The removal entry has no probation, so its row gets 0.
        assertEquals(0, load("soecadm_waitdisp", 62L).getInt("probtionperiod"));
        assertEquals("D001", load("soecadm_apprem", 42L).getString("dispatchnumber"));
        // Tasks 81 and 82 are found through the process instances 71 and 72 of the two
        // wait-dispatch rows.
        assertEquals("1", load("soecadm_activitybill", 81L).getString("taskstatus"));
        assertEquals("1", load("soecadm_activitybill", 82L).getString("taskstatus"));
    }

    @Test
    void actualDateBeforeTheCurrentRelationFails() {
        saved("hrpi_empposorgrel", "employee", 21L, "businessstatus", "1", "startdate", date("2024-07-01"));
        // A relation with businessstatus "0" that starts even later; the message quotes only the
        // active relation's start date.
        saved("hrpi_empposorgrel", "employee", 21L, "businessstatus", "0", "startdate", date("2024-09-01"));
        OperationResult result = run("completedispdirect", batch());
        assertFalse(result.isSuccess());
        String message = "张三:实际生效日期不能早于当前任职的开始日期2024-07-01。";
        // The same message twice, once per entry, since both entries belong to the same person.
        assertEquals(Arrays.asList(message, message), result.getMessages());
        assertEquals(0, all(BATCH).length);
    }

    @Test
    void twoProbationPeriodsForOnePersonFail() {
        DynamicObject batch = batch();
        // Entry 0 has probation 6, so a different value on the same person is refused;
        // probationZeroIsIgnored shows that 0 is not compared.
        entry(batch, 1).set("probtionperiod", 3);
        OperationResult result = run("completedispdirect", batch);
        assertEquals(Collections.singletonList("同一正式发文中同一人的拟任职“试用期”不同，无法“直接完成发文”。"), result.getMessages());
    }

    @Test
    void mainInfoViewRowsUpdatedOrCreated() {
        // An existing view row for wait-dispatch 61 with an outdated name.
        saved("soecadm_dispmaininfo", "id", 500L, "waitdisp", 61L, "apositionname", "旧职务");
        assertTrue(run("updatemaininfo", batch()).isSuccess());
        DynamicObject updated = load("soecadm_dispmaininfo", 500L);
        assertEquals("甲部经理", updated.getString("apositionname"));
        assertEquals(91L, updated.getLong("department"));
        // The view row created for wait-dispatch 62 is stored under id 62, so it loads by that id.
        DynamicObject created = load("soecadm_dispmaininfo", 62L);
        assertEquals("乙部副经理", created.getString("rpositionname"));
        assertEquals(62L, created.getLong("waitdisp"));
        assertEquals(2, all("soecadm_dispmaininfo").length);
    }

    @Test
    void deleteWithOaOnOnlyForDraftOrApplying() {
        // With OA push switched on through the config row, delete is allowed only for the two
        // draft statuses.
        saved("soebs_outparamconfig", "paramtype", "outmsgoa", "paramvalue", true);
        DynamicObject batch = saved(BATCH, "billno", "D001", "dispbillstatus", "C");
        OperationResult result = run("delete", batch);
        assertEquals(Collections.singletonList("仅拟稿发文状态为暂存/发文申请中的单据允许删除。"), result.getMessages());
        assertNotNull(load(BATCH, batch.getLong("id")));
    }

    @Test
    void completeDispBusinessCheckAddsNoMessage() {
        DynamicObject batch = batch();
        // Both entries now marked as not removals; the operation still succeeds and adds no
        // message.
        entry(batch, 1).set("isremjob", "0");
        OperationResult result = run("completedispdirect", batch);
        assertTrue(result.isSuccess(), messages(result));
        assertTrue(result.getMessages().isEmpty());
    }
}
