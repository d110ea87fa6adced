/*
 * Runs the finish, save and delete operations of several soecadm entities through
 * OperationServiceHelper.executeOperate against the in-memory DataStore, then reads the stored
 * rows back to check what the operation plugins wrote. setUp empties the store and seeds one
 * company with two departments, each holding one position, so every test starts from the same
 * organisation rows. The helpers row and newRow build a DynamicObject from entity metadata out of
 * alternating field-name and value arguments, and row also saves it. discDeci also stores the
 * pending soecadm_activitybill task that finish updates, and task reads that task back by bill id.
 */
package kd.sihc.soecadm.opplugin.discdeci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.store.DataStore;

class DiscJobsTest {

    /**
     * Ids shared by seeded rows and assertions: COMPANY is the parent of DEPT and DEPT2, POSITION
     * sits in DEPT and POSITION2 in DEPT2, and every decision and task hangs off registration REG.
     */
    private static final long COMPANY = 31L, DEPT = 32L, DEPT2 = 33L, POSITION = 41L, POSITION2 = 42L, REG = 100L,
            ITEM = 200L, MOTIONPRE = 500L, USER = 1001L;

    /**
     * A fixed instant already in the past, used as a meeting time that finish accepts.
     */
    private static final Date PAST = new Date(1700000000000L);

    @BeforeEach
    void setUp() {
        // Drops rows from earlier tests so exact counts, such as the single process row in
        // finishDecisionBranches, hold.
        DataStore.clear();
        row("haos_adminorg", "id", COMPANY, "name", "总公司");
        row("haos_adminorg", "id", DEPT, "name", "财务部", "company", COMPANY);
        row("haos_adminorg", "id", DEPT2, "name", "人事部", "company", COMPANY);
        row("hbpm_position", "id", POSITION, "name", "经理", "adminorg", DEPT);
        row("hbpm_position", "id", POSITION2, "name", "主管", "adminorg", DEPT2);
    }

    @Test
    void finishFromBillViewWritesPositionAndPassesTask() {
        // The billno R1 is what finish copies into the soebs_appediprocess row checked at the end
        // of this test.
        row("soecadm_appremreg", "id", REG, "billno", "R1", "appremstatus", "1");
        row("soecadm_apprem", "id", ITEM, "appremregid", REG, "company", COMPANY, "adminorg", DEPT, "position", POSITION);
        // This record of the registration and item is the row whose positionname finish rewrites.
        row("soecadm_appremrec", "appremregid", REG, "appointid", ITEM);
        DynamicObject deci = discDeci(300L, "1", PAST);
        deci.getDynamicObjectCollection("perpositionentity").addNew().set("appremid", ITEM);
        // Moves the decision to POSITION2 without giving an adminorg; finish fills adminorg from
        // the position, which is why DEPT2 shows up in the assertions below.
        deci.getDynamicObjectCollection("perpositionentity").get(0).set("position", POSITION2);
        // The two authorisation orgs end up comma-joined in permitorgs, here "32,33".
        deci.getDynamicObjectCollection("authentry").addNew().set("authorg", DEPT);
        deci.getDynamicObjectCollection("authentry").addNew().set("authorg", DEPT2);
        OperateOption option = OperateOption.create();
        // With fromBillView set the decision itself is saved, so the loadSingle on id 300 below
        // finds a row.
        option.setVariableValue("fromBillView", "1");

        OperationResult result = OperationServiceHelper.executeOperate("finish", "soecadm_discdeci",
                new DynamicObject[]{deci}, option);

        assertTrue(result.isSuccess(), String.valueOf(result.getMessages()));
        assertEquals(DEPT2, DataStore.loadSingle("soecadm_discdeci", 300L)
                .getDynamicObjectCollection("perpositionentity").get(0).getLong("adminorg"));
        DynamicObject item = DataStore.loadSingle("soecadm_apprem", ITEM);
        assertEquals(POSITION2, item.getLong("position"));
        assertEquals(DEPT2, item.getLong("adminorg"));
        // The name is joined from company, department and position names in that order: 总公司 + 人事部
        // + 主管, all seeded in setUp.
        assertEquals("总公司人事部主管", load("soecadm_appremrec", "appremregid", REG)[0].getString("positionname"));
        assertEquals("1", task(300L).getString("taskstatus"));
        DynamicObject process = load("soebs_appediprocess", "appremregid", REG)[0];
        assertEquals("R1", process.getString("billno"));
        assertEquals("soecadm_discdeci", process.getString("updatesource"));
        assertEquals(DEPT + "," + DEPT2, process.getString("permitorgs"));
    }

    @Test
    void finishDecisionBranches() {
        row("soecadm_appremreg", "id", REG, "billno", "R1");
        // Three decisions with codes "1", "2" and "3" on the same registration and with past
        // meeting times, finished in one call and with no option.
        DynamicObject[] decis = {discDeci(301L, "1", PAST), discDeci(302L, "2", PAST), discDeci(303L, "3", PAST)};

        assertTrue(OperationServiceHelper.executeOperate("finish", "soecadm_discdeci", decis, null).isSuccess());

        // Each code gives its task a status: "1" gives "1", "2" gives "2", and "3" leaves the
        // seeded "0".
        assertEquals("1", task(301L).getString("taskstatus"));
        assertEquals("2", task(302L).getString("taskstatus"));
        assertEquals("0", task(303L).getString("taskstatus"));
        // One process row results, although all three decisions share registration REG.
        assertEquals(1, DataStore.load("soebs_appediprocess").length);
        // not from the bill view: the records themselves are not saved
        assertNull(DataStore.loadSingle("soecadm_discdeci", 301L));
    }

    @Test
    void finishRefusesMissingOrComingMeetTime() {
        // A null meeting time, one a day ahead (86400000 ms after now) and one in the past; only
        // the last passes.
        DynamicObject[] decis = {discDeci(301L, "2", null), discDeci(302L, "2", new Date(System.currentTimeMillis() + 86400000L)),
                discDeci(303L, "2", PAST)};

        OperationResult result = OperationServiceHelper.executeOperate("finish", "soecadm_discdeci", decis, null);

        assertFalse(result.isSuccess());
        // One message per refused record in input order, missing time before future time; the
        // valid third record adds none.
        assertEquals(Arrays.asList("请填写会议时间后再审理完成。", "会议时间未到，不允许审理完成。"), result.getMessages());
        assertEquals("0", task(301L).getString("taskstatus"));
        assertEquals("0", task(302L).getString("taskstatus"));
        // The result as a whole fails, yet the valid record's task still moves to "2", so a
        // refusal holds back only its own record.
        assertEquals("2", task(303L).getString("taskstatus"));
    }

    @Test
    void saveDemRecPreFillsBillsOfItsMotion() {
        registrationsWithBills("soecadm_demrec");
        // Pre 600 belongs to motion MOTIONPRE, which registrations REG and REG+1 carry as
        // motionpreid.
        DynamicObject pre = row("soecadm_demrecpre", "id", 600L, "motionid", MOTIONPRE, "demrecdate", PAST,
                "demrecscope", "全体中层", "votenum", 35);
        // Motion 501 matches only registration REG+2, whose bill is "other", so the two pres saved
        // together must not overwrite each other's bills.
        DynamicObject otherPre = row("soecadm_demrecpre", "id", 601L, "motionid", 501L);

        assertTrue(OperationServiceHelper.executeOperate("save", "soecadm_demrecpre", new DynamicObject[]{pre, otherPre}, null).isSuccess());

        for (DynamicObject bill : DataStore.load("soecadm_demrec")) {
            // Bills B100 and B101 get 600, the "other" bill gets 601.
            assertEquals(bill.getString("billno").equals("other") ? 601L : 600L, bill.getLong("demrecpreid"));
        }
        DynamicObject bill = load("soecadm_demrec", "billno", "B" + REG)[0];
        assertEquals(PAST, bill.getDate("demrecdate"));
        assertEquals("全体中层", bill.getString("demrecscope"));
        assertEquals(35, bill.getInt("votenum"));

        // A pre with no id: the id the stored row receives on save is the one written into the
        // bills, as the read-back by votenum 12 shows.
        DynamicObject newPre = newRow("soecadm_demrecpre", "motionid", MOTIONPRE, "votenum", 12);
        assertTrue(OperationServiceHelper.executeOperate("save", "soecadm_demrecpre", new DynamicObject[]{newPre}, null).isSuccess());
        DynamicObject storedPre = load("soecadm_demrecpre", "votenum", 12)[0];
        assertEquals(storedPre.getLong("id"), load("soecadm_demrec", "billno", "B" + REG)[0].getLong("demrecpreid"));
    }

    @Test
    void saveMotionPreFillsBillsOfItsRegistrations() {
        registrationsWithBills("soecadm_motion");
        // Here bills are matched through the registration's motionpreid equal to the pre's own id,
        // and motionreason is copied along with the id.
        DynamicObject pre = row("soecadm_motionpre", "id", MOTIONPRE, "motiondate", PAST, "motionreason", "换届");
        DynamicObject otherPre = row("soecadm_motionpre", "id", 501L, "motionreason", "调整");

        assertTrue(OperationServiceHelper.executeOperate("save", "soecadm_motionpre", new DynamicObject[]{pre, otherPre}, null).isSuccess());

        for (DynamicObject bill : DataStore.load("soecadm_motion")) {
            boolean other = bill.getString("billno").equals("other");
            assertEquals(other ? 501L : MOTIONPRE, bill.getLong("motionpreid"));
            assertEquals(other ? "调整" : "换届", bill.getString("motionreason"));
        }
    }

    @Test
    void deleteEvalTaskOfOwnDraft() {
        // The delete rule compares each task's modifier with this current user.
        RequestContext.get().setCurrUserId(USER);
        // Modifier equal to the current user together with status "1" is the case delete accepts.
        DynamicObject task = row("soecadm_demeval", "id", 700L, "modifier", USER, "evaltaskstatus", "1");

        assertTrue(OperationServiceHelper.executeOperate("delete", "soecadm_demeval", new DynamicObject[]{task}, null).isSuccess());

        assertNull(DataStore.loadSingle("soecadm_demeval", 700L));
    }

    @Test
    void deleteEvalTaskRefusesOtherModifierOrStatus() {
        RequestContext.get().setCurrUserId(USER);
        // Task 701 breaks only the modifier rule, 702 only the status rule, 703 both.
        DynamicObject[] tasks = {row("soecadm_demeval", "id", 701L, "modifier", 1002L, "evaltaskstatus", "1"),
            row("soecadm_demeval", "id", 702L, "modifier", USER, "evaltaskstatus", "2"),
            row("soecadm_demeval", "id", 703L, "modifier", 1002L, "evaltaskstatus", "3")};

        OperationResult result = OperationServiceHelper.executeOperate("delete", "soecadm_demeval", tasks, null);

        assertFalse(result.isSuccess());
        // Four messages for three tasks: each broken rule adds one, the modifier rule before the
        // status rule, so 703 gives two.
        assertEquals(Arrays.asList("仅修改人是自己的单据允许删除。", "仅暂存的测评任务允许“删除”。",
                "仅修改人是自己的单据允许删除。", "仅暂存的测评任务允许“删除”。"), result.getMessages());
        assertEquals(3, DataStore.load("soecadm_demeval").length);
    }

    private static DynamicObject discDeci(long id, String decision, Date meetTime) {
        // The task is keyed by billid with status "0" and saved at once; the decision comes back
        // unsaved so each test controls how it reaches the store.
        row("soecadm_activitybill", "appremregid", REG, "billid", id, "taskstatus", "0");
        return newRow("soecadm_discdeci", "id", id, "appremregid", REG, "finaldecision", decision, "meettime", meetTime);
    }

    private static void registrationsWithBills(String billEntity) {
        // REG and REG+1 point at MOTIONPRE and get bills whose billno is "B" plus the registration
        // id, B100 and B101.
        for (long reg : new long[]{REG, REG + 1}) {
            row("soecadm_appremreg", "id", reg, "motionpreid", MOTIONPRE);
            row(billEntity, "billno", "B" + reg, "appremregid", reg);
        }
        // A third registration on motion 501 with bill "other" serves as the row that must receive
        // the other pre's id.
        row("soecadm_appremreg", "id", REG + 2, "motionpreid", 501L);
        row(billEntity, "billno", "other", "appremregid", REG + 2);
    }

    private static DynamicObject task(long billId) {
        // Takes the first matching task; with none stored the array index throws
        // ArrayIndexOutOfBoundsException.
        return load("soecadm_activitybill", "billid", billId)[0];
    }

    private static DynamicObject[] load(String entity, String field, Object value) {
        return DataStore.load(entity, new QFilter(field, "=", value));
    }

    private static DynamicObject row(String entity, Object... values) {
        DynamicObject row = newRow(entity, values);
        DataStore.save(row);
        return row;
    }

    private static DynamicObject newRow(String entity, Object... values) {
        // Values alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name, and a non-String name a ClassCastException.
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }
}
