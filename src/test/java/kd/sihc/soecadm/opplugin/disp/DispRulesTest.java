/*
 * Checks how DispBatchOp sets billstatus, dispbillstatus, oabillstatus and disptype for each
 * operation and flag mix, and how it links or detaches wait-dispatch rows. The rest walks the
 * branches of the submit, effect-date and probation validators. It shares the fixture of
 * DispTestData, and statusesAfter runs one operation on a fresh batch, requires success and
 * returns the three stored statuses.
 */
package kd.sihc.soecadm.opplugin.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** DispBatchOp's key and status rules, then the dispatch validators' branches. */
class DispRulesTest extends DispTestData {

    /** billstatus, dispbillstatus, oabillstatus of the stored batch after the operation. */
    private List<String> statusesAfter(String op, Object... kv) {
        DynamicObject batch = batch(kv);
        OperationResult result = run(op, batch);
        assertTrue(result.isSuccess(), messages(result));
        // Reads the batch back from the store, so the statuses are what was saved, not what the
        // passed object holds.
        DynamicObject saved = load(BATCH, batch.getLong("id"));
        return Arrays.asList(saved.getString("billstatus"), saved.getString("dispbillstatus"), saved.getString("oabillstatus"));
    }

    @Test
    void effectiveKeysGiveTheirStatuses() {
        // Plain save: "A", "A" and OA status "0".
        assertEquals(Arrays.asList("A", "A", "0"), statusesAfter("save"));
        assertEquals(Arrays.asList("A", "A", "0"), statusesAfter("save", "isoutmsgtmpl", true, "outmsgexam", true));
        // Submit with template but no approval goes straight to "C"; adding OA push only raises
        // the OA status to "1".
        assertEquals(Arrays.asList("C", "C", "0"), statusesAfter("submit", "isoutmsgtmpl", true, "dispbillstatus", "A"));
        assertEquals(Arrays.asList("C", "C", "1"), statusesAfter("submit", "isoutmsgtmpl", true, "outmsgoa", true, "dispbillstatus", "A"));
        // With approval on, submit leaves both statuses at "B".
        assertEquals(Arrays.asList("B", "B", "1"), statusesAfter("submit", "isoutmsgtmpl", true, "outmsgoa", true,
            "outmsgexam", true, "dispbillstatus", "B"));
        assertEquals(Arrays.asList("B", "B", "0"), statusesAfter("submit", "dispbillstatus", "A"));
        // A batch marked "G" before save comes back as "A".
        assertEquals(Arrays.asList("A", "A", "0"), statusesAfter("save", "outmsgexam", true, "billstatus", "G"));
        assertEquals(Arrays.asList("A", "A", "1"), statusesAfter("save", "isoutmsgtmpl", true, "outmsgoa", true,
            "outmsgexam", true, "billstatus", "G"));
    }

    /** "rejectOA" has no statuses: only disptype, then the rejected mark at the end. */
    @Test
    void unknownEffectiveKeyOnlySetsDispType() {
        DynamicObject batch = batch("isoutmsgtmpl", true, "outmsgoa", true, "dispbillstatus", "A");
        // Removes the appointment entry, leaving only the removal for wait-dispatch 62.
        batch.getDynamicObjectCollection("dispbatchapprem").remove(0);
        run("reject", batch);
        DynamicObject saved = load(BATCH, batch.getLong("id"));
        assertEquals(Arrays.asList("C", "A", "G"), Arrays.asList(saved.getString("disptype"),
            saved.getString("dispbillstatus"), saved.getString("billstatus")));
        // The rejected batch did not write its number onto wait-dispatch 62.
        assertNull(load("soecadm_waitdisp", 62L).getString("dispbatchno"));
    }

    @Test
    void rejectMarksTheBatchRejected() {
        DynamicObject batch = batch("outmsgexam", true);
        run("save", batch);
        DynamicObject saved = load(BATCH, batch.getLong("id"));
        assertTrue(run("reject", saved).isSuccess());
        assertEquals("G", load(BATCH, batch.getLong("id")).getString("billstatus"));
        // Reject after an approval-enabled save gives "G" and dispatch status "E".
        assertEquals("E", load(BATCH, batch.getLong("id")).getString("dispbillstatus"));
        assertTrue(saved.getBoolean("isexistsworkflow"));
    }

    @Test
    void savingAgainAndDeletingDetachWaitDispatchRows() {
        DynamicObject batch = batch("isoutmsgtmpl", true);
        run("save", batch);
        DynamicObject saved = load(BATCH, batch.getLong("id"));
        // Drops the removal entry for wait-dispatch 62 before saving again.
        saved.getDynamicObjectCollection("dispbatchapprem").remove(1);
        run("save", saved);
        DynamicObject removal = load("soecadm_waitdisp", 62L);
        // The detached row is reset: batch "0", number empty, activitystatus "0".
        assertEquals(Arrays.asList("0", "", "0"), Arrays.asList(removal.getString("dispbatch"),
            removal.getString("dispbatchno"), removal.getString("activitystatus")));
        assertTrue(run("delete", saved).isSuccess());
        assertEquals(0, all(BATCH).length);
        // Deleting the batch also detaches wait-dispatch 61.
        assertEquals(0L, load("soecadm_waitdisp", 61L).getLong("dispbatch"));
    }

    @Test
    void syncOaPushesOnlyWithOa() {
        DynamicObject oaBatch = row("soecadm_dispbatchoa", "id", 700L, "billno", "D001", "outmsgoa", true);
        set(oaBatch.getDynamicObjectCollection("dispbatchapprem").addNew(), "waitdisp", 61L, "appremid", 41L,
            "planeffectdate", date("2024-06-01"), "actuallyeffectdate", date("2024-06-05"));
        // With outmsgoa on, one message is pushed and the actual effect date goes to wait-dispatch
        // 61 and item 41.
        assertTrue(run("syncoa", "soecadm_dispbatchoa", oaBatch).isSuccess());
        assertEquals(1, all("soebs_outgoingmsg").length);
        assertEquals(date("2024-06-05"), load("soecadm_waitdisp", 61L).getDate("actuallyeffectdate"));
        assertEquals(date("2024-06-05"), load("soecadm_apprem", 41L).getDate("effectdate"));
        oaBatch.set("outmsgoa", false);
        run("syncoa", "soecadm_dispbatchoa", oaBatch);
        // Count unchanged: without OA push, syncoa pushes nothing.
        assertEquals(1, all("soebs_outgoingmsg").length);
    }

    @Test
    void submitValidatorBranches() {
        // Empty text is refused only when OA push or approval is on; with both off submit
        // succeeds.
        assertEquals(Collections.singletonList("推送OA的发文正文为空，无法提交。"),
            run("submit", batch("outmsgoa", true, "disptxt_tag", "", "dispbillstatus", "A")).getMessages());
        assertTrue(run("submit", batch("disptxt_tag", "", "dispbillstatus", "A")).isSuccess());
        // A batch already in dispatch status "C" cannot be submitted.
        assertEquals(Collections.singletonList("仅拟稿发文状态为暂存/发文申请中的单据允许提交。"),
            run("submit", batch("dispbillstatus", "C")).getMessages());
    }

    @Test
    void dateValidatorBranches() {
        // A second person of the same name with employee 22, who has no relation, so only person
        // 31's entry fails the check.
        saved("hrpi_empposorgrel", "employee", 21L, "businessstatus", "1", "startdate", date("2024-07-01"));
        saved("hrpi_person", "id", 12L, "number", "P002", "name", "张三");
        saved("hrpi_employee", "id", 22L, "person", 12L);
        saved("soecs_appremperson", "id", 32L, "name", "张三", "type", "0", "employee", 22L, "person", 12L);
        DynamicObject batch = batch();
        entry(batch, 1).set("appremper", 32L);
        // With two people of the same name in the batch, the message carries the person number in
        // parentheses.
        assertEquals(Collections.singletonList("张三(P001)实际生效日期不能早于当前任职的开始日期2024-07-01。"),
            run("completedispdirect", batch).getMessages());
        // Person 31 stored again as type "1" without an employee; the same dates then pass.
        saved("soecs_appremperson", "id", 31L, "name", "张三", "type", "1", "person", 11L);
        assertTrue(run("completedispdirect", batch()).isSuccess());
    }

    @Test
    void probationZeroIsIgnored() {
        DynamicObject batch = batch();
        // Entry 1 gets probation 0 and a third entry for the same person gets 6; success shows
        // that 0 is not compared against 6.
        entry(batch, 1).set("probtionperiod", 0);
        set(batch.getDynamicObjectCollection("dispbatchapprem").addNew(), "waitdisp", 62L, "appremid", 42L,
            "appremper", 31L, "probtionperiod", 6);
        assertTrue(run("completedispdirect", batch).isSuccess());
    }
}
