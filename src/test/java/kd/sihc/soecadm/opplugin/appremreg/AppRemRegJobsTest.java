/*
 * Runs the registration operations end to end against the in-memory DataStore. It covers save,
 * submit, complete and attachment download on registrations and items, save on collection records,
 * and submit on batch registrations. Before each test, setUp clears the store and seeds the
 * fixture: one employee with a primary post, a company with two departments, positions, a standard
 * position, a job, post types, an active appointment relation, a cadre file, and org permissions
 * for user 1001. Each test builds rows with the row, newRow and set helpers, runs an operation
 * through OperationServiceHelper, then checks the stored rows or the result messages.
 */
package kd.sihc.soecadm.opplugin.appremreg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.store.DataStore;

class AppRemRegJobsTest {

    /**
     * Fixed ids for the seeded rows. Org and post rows reuse their id as boid, so a lookup by
     * either finds the same row.
     */
    private static final long PERSON = 11L, EMPLOYEE = 21L, COMPANY = 31L, DEPT = 32L, DEPT2 = 33L, POSITION = 41L,
            POSITION2 = 42L, STPOSITION = 43L, JOB = 44L, POSTYPE = 51L, PART_TIME = 52L, EMPPOSREL = 71L, APPREMREL = 81L,
            CADRECAT = 91L, GRADE = 101L;

    /**
     * A fixed instant used as the effect date, so assertions can compare stored dates exactly.
     */
    private static final Date DAY = new Date(1700000000000L);

    @BeforeEach
    void setUp() {
        // Clearing first stops rows from an earlier test from leaking into counts, such as the
        // single soecs_appremperson the save test expects.
        DataStore.clear();
        // The perm_userorg rows seeded below are keyed to this user id, so both must match for the
        // scope rules to pass.
        RequestContext.get().setCurrUserId(1001L);
        row("hrpi_person", "id", PERSON, "number", "P001", "name", "张三");
        row("hrpi_employee", "id", EMPLOYEE, "number", "E001", "name", "张三", "person", PERSON);
        row("haos_adminorg", "id", COMPANY, "boid", COMPANY, "name", "总公司");
        row("haos_adminorg", "id", DEPT, "boid", DEPT, "name", "财务部", "company", COMPANY);
        row("haos_adminorg", "id", DEPT2, "boid", DEPT2, "name", "人事部", "company", COMPANY);
        row("hbpm_position", "id", POSITION, "boid", POSITION, "name", "经理", "number", "POS1", "adminorg", DEPT);
        row("hbpm_position", "id", POSITION2, "boid", POSITION2, "name", "主管", "number", "POS2", "adminorg", DEPT2);
        row("hbpm_stposition", "id", STPOSITION, "boid", STPOSITION, "number", "ST1", "adminorg", DEPT2);
        row("hbjm_job", "id", JOB, "boid", JOB, "number", "JOB1", "useorg", DEPT2);
        row("hbss_postype", "id", POSTYPE, "number", "1010_S");
        row("hbss_postype", "id", PART_TIME, "number", "1020_S");
        row("soebs_cadrecategory", "id", CADRECAT, "number", "01");
        row("hbjm_jobgrade", "id", GRADE, "postpattern", "1", "post", POSITION);
        row("hrpi_depemp", "id", 61L, "employee", EMPLOYEE);
        row("hrpi_cmpemp", "id", 62L, "employee", EMPLOYEE);
        // The employee's current primary post in DEPT on POSITION. The appointment relation below
        // and the depemp/cmpemp ids 61 and 62 hang off it.
        row("hrpi_empposorgrel", "id", EMPPOSREL, "employee", EMPLOYEE, "person", PERSON, "company", COMPANY,
                "adminorg", DEPT, "position", POSITION, "postype", POSTYPE, "isprimary", true, "businessstatus", "1",
                "depemp", 61L, "cmpemp", 62L);
        // An active relation (businessstatus 1). The complete test expects it to end with status
        // 2, and the batch rules overwrite it to test an ended relation.
        row("hrpi_appremrel", "id", APPREMREL, "employee", EMPLOYEE, "empposrel", EMPPOSREL, "company", COMPANY,
                "adminorgvid", DEPT, "positionvid", POSITION, "postype", POSTYPE, "isprimappoint", true,
                "apositiontype", "1", "cadrecat", CADRECAT, "businessstatus", "1");
        // Deleting this cadre file, or closing cadre files in sihc_appconfig, makes a removal
        // entry fail as a non-cadre.
        row("soebs_cadrefile", "employee", EMPLOYEE);
        // One permission row per org. The batch rules delete the first or second of them for the
        // company or department scope message, which assumes DataStore.load returns them in this
        // order.
        row("perm_userorg", "user", 1001L, "permitem", "47150e89000000ac", "org", COMPANY);
        row("perm_userorg", "user", 1001L, "permitem", "47150e89000000ac", "org", DEPT);
        row("perm_userorg", "user", 1001L, "permitem", "47150e89000000ac", "org", DEPT2);
    }

    /**
     * The outside person (persource 1) and the employee registration are saved in one call. With
     * orgprocessrule 2 and an org process node for DEPT, the employee registration must copy that
     * node, set isprocess, add one soebs_appediprocess row and link appremper to a person named
     * after the employee. Only one soecs_appremperson may result, so the outsider gets none.
     */
    @Test
    void saveLinksPersonAndKeepsOrgProcess() {
        row("sihc_appconfig", "orgprocessrule", "2");
        row("soecadm_orgprocess", "org", DEPT, "processnode", "动议", "seq", 1);
        DynamicObject outsider = newRow("soecadm_appremreg", "billno", "R2", "persource", "1", "outpername", "李四");
        DynamicObject reg = newRow("soecadm_appremreg", "billno", "R1", "employee", EMPLOYEE, "persource", "0", "appremtype", "1");
        assertTrue(OperationServiceHelper.executeOperate("save", "soecadm_appremreg", new DynamicObject[]{outsider, reg},
                OperateOption.create()).isSuccess());

        DynamicObject stored = DataStore.loadSingle("soecadm_appremreg", reg.getPkValue());
        assertEquals("张三", stored.getString("appremper.name"));
        assertEquals(EMPLOYEE, stored.getLong("appremper.employee.id"));
        assertTrue(stored.getBoolean("isprocess"));
        assertEquals("动议", load("soecadm_orgprocessdata", "billid", reg.getPkValue())[0].getString("processnode"));
        assertEquals(1, load("soebs_appediprocess", "appremregid", reg.getPkValue()).length);
        assertEquals(1, DataStore.load("soecs_appremperson").length, "no person without a telephone");
    }

    /**
     * A registration of type 0 holds one appointment and one removal, the same type the batch test
     * produces for that mix. Submit marks both items B and writes one record each, keyed by
     * appointid for the appointment and rppointid for the removal.
     */
    @Test
    void submitSubmitsItemsAndGeneratesRecords() {
        DynamicObject reg = row("soecadm_appremreg", "billno", "R1", "employee", EMPLOYEE, "persource", "0", "appremtype", "0");
        DynamicObject appoint = item(reg, "1", "0");
        DynamicObject remove = item(reg, "2", "0");
        assertTrue(run("submit", reg).isSuccess());

        assertEquals("B", DataStore.loadSingle("soecadm_apprem", appoint.getPkValue()).getString("billstatus"));
        assertEquals("B", DataStore.loadSingle("soecadm_apprem", remove.getPkValue()).getString("billstatus"));
        DynamicObject appointRec = load("soecadm_appremrec", "appointid", appoint.getPkValue())[0];
        // The expected name joins company, department and position names: 总公司 + 财务部 + 经理.
        assertEquals("总公司财务部经理", appointRec.getString("positionname"));
        assertEquals(61L, appointRec.getLong("depemp.id"));
        assertEquals(1, load("soecadm_appremrec", "rppointid", remove.getPkValue()).length);
        assertEquals("1", load("soebs_appediprocess", "billno", "R1")[0].getString("appremstatus"));
    }

    /**
     * The two items are completed one at a time. The appointment alone must leave the registration
     * open. After the removal, the checks expect: a new relation starting at DAY carrying the
     * wait-dispatch number FW-1; APPREMREL ended; the registration complete (2) with effect date
     * DAY; and probation period 6 copied to soebs_cadreprobation.
     */
    @Test
    void completeTakesDispatchAndHandlesRelations() {
        DynamicObject reg = row("soecadm_appremreg", "billno", "R1", "employee", EMPLOYEE, "persource", "0", "appremtype", "0");
        DynamicObject appoint = item(reg, "1", "0");
        DynamicObject remove = item(reg, "2", "0");
        // Linking the removal item to APPREMREL is what ties it to the relation expected to end.
        remove.set("empposorgrelid", APPREMREL);
        DataStore.save(remove);
        assertTrue(run("submit", reg).isSuccess());
        // The wait-dispatch row and the dispatch batch entry supply the effect date, dispatch
        // number and probation period that the assertions look for after completion.
        DynamicObject person = row("soecs_appremperson", "employee", EMPLOYEE, "person", PERSON);
        row("soecadm_waitdisp", "appremid", appoint.getPkValue(), "actuallyeffectdate", DAY, "dispbatchno", "FW-1",
                "appremper", person.getPkValue(), "probtionperiod", 6);
        DynamicObject dispBatch = newRow("soecadm_dispbatch", "billno", "D1");
        set(dispBatch.getDynamicObjectCollection("dispbatchapprem").addNew(), "appremid", appoint.getPkValue(),
                "appremper", person.getPkValue());
        DataStore.save(dispBatch);

        // The item is reloaded first, so the operation gets the status stored by submit rather
        // than the stale in-memory row.
        assertTrue(run("complete", DataStore.loadSingle("soecadm_apprem", appoint.getPkValue())).isSuccess());
        assertNotEquals("2", DataStore.loadSingle("soecadm_appremreg", reg.getPkValue()).getString("appremstatus"),
                "the registration waits for its other item");
        assertTrue(run("complete", DataStore.loadSingle("soecadm_apprem", remove.getPkValue())).isSuccess());

        DynamicObject created = load("hrpi_appremrel", "empposrel", EMPPOSREL, "startdate", DAY)[0];
        assertEquals("FW-1", created.getString("dispatchnumber"));
        assertEquals("2", DataStore.loadSingle("hrpi_appremrel", APPREMREL).getString("businessstatus"));
        DynamicObject appointRec = load("soecadm_appremrec", "appointid", appoint.getPkValue())[0];
        assertEquals(DAY, appointRec.getDate("effectdate"));
        assertTrue(appointRec.getBoolean("ischgstop"));
        assertTrue(DataStore.loadSingle("soecadm_apprem", appoint.getPkValue()).getBoolean("iseffect"));
        assertEquals("2", DataStore.loadSingle("soecadm_appremreg", reg.getPkValue()).getString("appremstatus"));
        assertEquals(DAY, DataStore.loadSingle("soecadm_appremreg", reg.getPkValue()).getDate("effectdate"));
        assertEquals(2, DataStore.load("soebs_coordinate").length);
        assertEquals(6, load("soebs_cadreprobation", "appremid", appoint.getPkValue())[0].getInt("probtionperiod"));
        assertEquals(1, load("soebs_appedirecord", "appremregid", reg.getPkValue()).length);
    }

    /**
     * The lock named by the registration id is taken on another thread, which is joined before
     * complete runs. Complete must therefore meet a held lock and return only the busy message.
     * The lock is released afterwards.
     */
    @Test
    void completeFailsWhileAnotherCompletionHoldsTheRegistration() throws InterruptedException {
        DynamicObject reg = row("soecadm_appremreg", "billno", "R1", "employee", EMPLOYEE, "persource", "0", "appremtype", "2");
        DynamicObject remove = item(reg, "2", "0");
        DLock other = DLock.create(String.valueOf(reg.getPkValue()));
        Thread holder = new Thread(() -> other.tryLock(0L));
        holder.start();
        holder.join();
        OperationResult result = run("complete", remove);
        other.unlock();

        assertEquals(Arrays.asList("任免登记正在处理中，请稍后再试。"), result.getMessages());
    }

    /**
     * A removal item with affairs type 1 must produce a collection record of type 2 and complete
     * the registration, while leaving every appointment relation active.
     */
    @Test
    void completeOfOtherAffairsTypeMakesCollectionRecords() {
        DynamicObject reg = row("soecadm_appremreg", "billno", "R1", "employee", EMPLOYEE, "persource", "0", "appremtype", "2");
        DynamicObject remove = item(reg, "2", "1");
        assertTrue(run("complete", remove).isSuccess());

        DynamicObject coll = load("soecadm_appremcoll", "appremid", remove.getPkValue())[0];
        assertEquals("2", coll.getString("type"));
        assertEquals("2", DataStore.loadSingle("soecadm_appremreg", reg.getPkValue()).getString("appremstatus"));
        assertEquals(0, DataStore.load("hrpi_appremrel", new QFilter("businessstatus", "=", "2")).length);
    }

    /**
     * Completing an outside person's appointment creates one candidate numbered with the
     * registration billno R9. Its base, contact and education rows take the person's nation,
     * telephone and highest education. Running complete a second time must not add another
     * candidate.
     */
    @Test
    void completeOfOutsidePersonCreatesCandidateOnce() {
        DynamicObject person = row("soecs_appremperson", "name", "李四", "telephone", "138", "nation", "汉", "higedu", "本科");
        DynamicObject reg = row("soecadm_appremreg", "billno", "R9", "persource", "1", "appremper", person.getPkValue());
        DynamicObject appoint = item(reg, "1", "0");
        appoint.set("persource", "1");
        appoint.set("appremper", person.getPkValue());
        DataStore.save(appoint);
        assertTrue(run("complete", appoint).isSuccess());
        assertTrue(run("complete", appoint).isSuccess());

        DynamicObject[] candidates = DataStore.load("hcf_candidate");
        assertEquals(1, candidates.length);
        assertEquals("R9", candidates[0].getString("number"));
        Object candidate = candidates[0].getPkValue();
        assertEquals("汉", load("hcf_canbaseinfo", "candidate", candidate)[0].getString("folk"));
        assertEquals("138", load("hcf_cancontactinfo", "candidate", candidate)[0].getString("phone"));
        assertTrue(load("hcf_caneduexp", "candidate", candidate)[0].getBoolean("ishighestdegree"));
        assertTrue(DataStore.loadSingle("soecadm_apprem", appoint.getPkValue()).getBoolean("iseffect"));
    }

    /**
     * A type 2 collection record lacking effect date, target department and target position fails
     * save with one message per field, in that order. Nothing is stored.
     */
    @Test
    void collectionSaveNamesMissingFields() {
        DynamicObject coll = newRow("soecadm_appremcoll", "type", "2", "ismainpost", "1", "tcompany", COMPANY,
                "tpostpattern", "1");
        OperationResult result = OperationServiceHelper.executeOperate("save", "soecadm_appremcoll",
                new DynamicObject[]{coll}, OperateOption.create());
        assertEquals(Arrays.asList("请按要求填写“生效日期”。", "请按要求填写“目标部门”。", "请按要求填写“目标岗位”。"),
                result.getMessages());
        assertEquals(0, DataStore.load("soecadm_appremcoll").length);
    }

    /**
     * Download is refused while the registration's person has no attachment. It succeeds once a
     * bos_attachment row points at that person's form and primary key.
     */
    @Test
    void downloadNeedsAnAttachment() {
        DynamicObject person = row("soecs_appremperson", "name", "张三");
        DynamicObject reg = row("soecadm_appremreg", "billno", "R1", "appremper", person.getPkValue());
        assertEquals(Arrays.asList("已选人员暂无附件，无法下载。"), run("downloadatt", reg).getMessages());

        row("bos_attachment", "formid", "soecs_appremperson", "pkid", person.getPkValue(), "name", "身份证.pdf");
        assertTrue(run("downloadatt", reg).isSuccess());
    }

    /**
     * An appointment and a removal entry for the same employee must yield one registration,
     * numbered batch billno, dash, employee number (B1 + "-" + E001 = B1-E001), of type 0. It has
     * two submitted items and two records, and the removal item keeps the relation id from
     * rempposorgrelid. Submitting the stored batch again straight away is refused as too frequent.
     */
    @Test
    void batchSubmitMakesOneRegistrationPerEmployee() {
        DynamicObject batch = batch(appointEntry(), removeEntry());
        // Uses the seeded grade of POSITION, which the grade scope check accepts, unlike the rule
        // that picks a grade of POSITION2.
        entry(batch, 0).set("jobgrade", GRADE);
        assertTrue(submitBatch(batch).isSuccess());

        DynamicObject stored = DataStore.loadSingle("soecadm_batchapprem", batch.getPkValue());
        assertEquals("B", stored.getString("status"));
        List<DynamicObject> entries = stored.getDynamicObjectCollection("apprementry");
        assertTrue(entries.stream().allMatch(entry -> "B".equals(entry.getString("submitstatus"))));
        DynamicObject reg = DataStore.loadSingle("soecadm_appremreg", entries.get(0).getLong("appremregid"));
        assertEquals("B1-E001", reg.getString("billno"));
        assertEquals("0", reg.getString("appremtype"));
        assertEquals(2, load("soecadm_apprem", "appremregid", reg.getPkValue(), "billstatus", "B").length);
        assertEquals(APPREMREL, load("soecadm_apprem", "appremregid", reg.getPkValue(), "appremtype", "2")[0]
                .getLong("empposorgrelid"));
        assertEquals(2, load("soecadm_appremrec", "appremregid", reg.getPkValue()).length);

        assertEquals(Arrays.asList("操作太频繁，请五分钟后再试。"), submitBatch(stored).getMessages());
    }

    /**
     * Each argument pairs an expected message fragment with one change that breaks an otherwise
     * valid batch of one appointment entry and one removal entry.
     */
    static Stream<Arguments> batchRules() {
        return Stream.of(
                rule("请填写“任免人员信息”。", batch -> batch.getDynamicObjectCollection("apprementry").clear()),
                rule("已有进行中的任免登记“R0”", batch -> row("soecadm_appremreg", "billno", "R0", "employee", EMPLOYEE,
                        "billstatus", "B", "appremstatus", "1")),
                rule("请填写“调动类型”。", batch -> entry(batch, 0).set("positionchangetype", null)),
                rule("请填写“任岗模式”、“干部类别”。", batch -> {
                    // Both fields are cleared together, so the expected message names the two
                    // fields in one text.
                    entry(batch, 0).set("apostpattern", null);
                    entry(batch, 0).set("cadrecategory", null);
                }),
                rule("请填写“拟免职任免类型”。", batch -> entry(batch, 1).set("rappointtype", null)),
                rule("请填写“岗位”。", batch -> entry(batch, 0).set("position", null)),
                rule("请填写“标准岗位”。", batch -> entry(batch, 0).set("apostpattern", "0")),
                rule("请填写“职位”。", batch -> entry(batch, 0).set("apostpattern", "2")),
                rule("仅“全职任职”支持主任职任命。", batch -> entry(batch, 0).set("postype", PART_TIME)),
                rule("“公司”不在可选范围内。", batch -> DataStore.delete("perm_userorg", permIds()[0])),
                rule("“部门”不在可选范围内。", batch -> DataStore.delete("perm_userorg", permIds()[1])),
                rule("“部门”不在可选范围内。", batch -> row("haos_adminorg", "id", DEPT, "boid", DEPT, "company", DEPT2)),
                rule("“岗位”不在可选范围内。", batch -> entry(batch, 0).set("position", POSITION2)),
                rule("“标准岗位”不在可选范围内。", batch -> entry(batch, 0).set("stposition", STPOSITION)),
                rule("“职位”不在可选范围内。", batch -> entry(batch, 0).set("job", JOB)),
                rule("“职位”不在可选范围内。", batch -> {
                    // Adding a permission row under a different permission item for the company is
                    // still expected to leave the job out of scope.
                    entry(batch, 0).set("job", JOB);
                    row("perm_userorg", "user", 1001L, "permitem", "3CUZVOXOG9E8", "org", COMPANY);
                }),
                rule("“职等”不在可选范围内。", batch -> entry(batch, 0).set("jobgrade",
                        row("hbjm_jobgrade", "postpattern", "1", "post", POSITION2))),
                rule("“职级”不在可选范围内。", batch -> entry(batch, 0).set("joblevel",
                        row("hbjm_joblevel", "postpattern", "1", "post", POSITION2))),
                rule("“现任职信息”已发生变化。", batch -> entry(batch, 1).set("adminorg", DEPT2)),
                rule("“现任职信息”已发生变化。", batch -> entry(batch, 1).set("position", POSITION2)),
                rule("该人员非干部，无法提交“免职登记”。", batch -> DataStore.delete("soebs_cadrefile",
                        DataStore.load("soebs_cadrefile")[0].getPkValue())),
                rule("该人员非干部，无法提交“免职登记”。", batch -> row("sihc_appconfig", "isclosecadrefile", true)),
                rule("拟免职信息不存在生效的任免经历，请核实数据。", batch -> row("hrpi_appremrel", "id", APPREMREL,
                        "employee", EMPLOYEE, "businessstatus", "2")),
                rule("同一任免人员的“任免批次”不同。", batch -> entry(batch, 1).set("apprembatch", "2")),
                rule("只能有一个主任职。", batch -> batch.getDynamicObjectCollection("apprementry").add(appointEntry(DEPT2, POSITION2))),
                rule("请至少选择一个主任职。", batch -> {
                    // After this change no appointment is a main post: entry 0 and the added entry
                    // 2 are both set to 0, and entry 1 is the removal.
                    entry(batch, 0).set("ismainpost", "0");
                    batch.getDynamicObjectCollection("apprementry").add(appointEntry(DEPT2, POSITION2));
                    entry(batch, 2).set("ismainpost", "0");
                }),
                rule("同一任免人员同一部门下“岗位/标准岗位/职位”重复。", batch -> {
                    // A second, identical appointment entry is made non-main, so the single-main
                    // rule passes and only the duplicate post in DEPT remains wrong.
                    batch.getDynamicObjectCollection("apprementry").add(appointEntry());
                    entry(batch, 2).set("ismainpost", "0");
                }),
                rule("存在相同的拟免职信息，请检查数据。", batch -> {
                    // Dropping the appointment and adding another removal leaves two identical
                    // removal entries.
                    batch.getDynamicObjectCollection("apprementry").remove(0);
                    batch.getDynamicObjectCollection("apprementry").add(removeEntry());
                }));
    }

    /**
     * Every rule must fail the submit with a message containing its fragment and must leave no
     * item stored. The full message list is printed when a fragment is missing.
     */
    @ParameterizedTest
    @MethodSource("batchRules")
    void batchValidatorRule(String message, Consumer<DynamicObject> mistake) {
        DynamicObject batch = batch(appointEntry(), removeEntry());
        mistake.accept(batch);
        OperationResult result = submitBatch(batch);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessages().stream().anyMatch(text -> text.contains(message)), result.getMessages().toString());
        assertEquals(0, DataStore.load("soecadm_apprem").length);
    }

    private static Arguments rule(String message, Consumer<DynamicObject> mistake) {
        return Arguments.of(message, mistake);
    }

    /**
     * Primary keys of all permission rows, in load order, indexed by the scope rules.
     */
    private static Object[] permIds() {
        return Arrays.stream(DataStore.load("perm_userorg")).map(DynamicObject::getPkValue).toArray();
    }

    private static DynamicObject entry(DynamicObject batch, int index) {
        return batch.getDynamicObjectCollection("apprementry").get(index);
    }

    /**
     * Saves a batch numbered B1 on COMPANY that holds the given entries.
     */
    private static DynamicObject batch(DynamicObject... entries) {
        DynamicObject batch = newRow("soecadm_batchapprem", "billno", "B1", "org", COMPANY);
        batch.getDynamicObjectCollection("apprementry").addAll(Arrays.asList(entries));
        DataStore.save(batch);
        return batch;
    }

    private static DynamicObject appointEntry() {
        return appointEntry(DEPT, POSITION);
    }

    /**
     * A valid main, full-time appointment entry. The two-argument form lets rules add a second
     * appointment in another department and position.
     */
    private static DynamicObject appointEntry(long dept, long position) {
        return entryRow("appremtype", "1", "positionchangetype", "0", "appremmethod", "1", "apostpattern", "1",
                "company", COMPANY, "adminorg", dept, "position", position, "postype", POSTYPE, "ismainpost", "1",
                "cadrecategory", CADRECAT, "aappointtype", "01");
    }

    /**
     * A main removal entry on the employee's current post, pointing at the active relation
     * APPREMREL.
     */
    private static DynamicObject removeEntry() {
        return entryRow("appremtype", "2", "apostpattern", "1", "company", COMPANY, "adminorg", DEPT,
                "position", POSITION, "postype", POSTYPE, "ismainpost", "1", "rappointtype", "02",
                "rempposorgrelid", APPREMREL);
    }

    /**
     * The entry comes from a throwaway batch's collection, so it has the entry type. Employee and
     * batch "1" are set first, so values passed in can override them.
     */
    private static DynamicObject entryRow(Object... values) {
        DynamicObject entry = newRow("soecadm_batchapprem").getDynamicObjectCollection("apprementry").addNew();
        set(entry, "employee", EMPLOYEE, "apprembatch", "1");
        return set(entry, values);
    }

    private static OperationResult submitBatch(DynamicObject batch) {
        return OperationServiceHelper.executeOperate("submit", "soecadm_batchapprem", new DynamicObject[]{batch},
                OperateOption.create());
    }

    /**
     * Saves an item of the given appointment/removal type and affairs type, filled with the seeded
     * employee and post.
     */
    private static DynamicObject item(DynamicObject reg, String appRemType, String affairsType) {
        return row("soecadm_apprem", "appremregid", reg.getPkValue(), "appremtype", appRemType, "affairstype", affairsType,
                "persource", "0", "employee", EMPLOYEE, "hrperson", PERSON, "company", COMPANY, "adminorg", DEPT,
                "apostpattern", "1", "position", POSITION, "postype", POSTYPE, "ismainpost", "1", "cadrecategory", CADRECAT);
    }

    /**
     * The entity name is taken from the row's own type, so one helper serves registrations, items
     * and collection records.
     */
    private static OperationResult run(String operation, DynamicObject row) {
        return OperationServiceHelper.executeOperate(operation, row.getDataEntityType().getName(),
                new DynamicObject[]{row}, OperateOption.create());
    }

    /**
     * Joins field/value pairs with AND. At least one pair is needed, and an odd count fails when
     * it reads fieldValues[i + 1].
     */
    private static DynamicObject[] load(String entity, Object... fieldValues) {
        QFilter filter = new QFilter((String) fieldValues[0], "=", fieldValues[1]);
        for (int i = 2; i < fieldValues.length; i += 2) {
            filter.and((String) fieldValues[i], "=", fieldValues[i + 1]);
        }
        return DataStore.load(entity, filter);
    }

    /**
     * Stores the row before returning it, so its primary key can be used in later rows.
     */
    private static DynamicObject row(String entity, Object... values) {
        DynamicObject row = newRow(entity, values);
        DataStore.save(row);
        return row;
    }

    private static DynamicObject newRow(String entity, Object... values) {
        return set(new DynamicObject(EntityMetadataCache.getDataEntityType(entity)), values);
    }

    /**
     * Applies alternating name/value pairs. An odd count fails on the last name with an index
     * error.
     */
    private static DynamicObject set(DynamicObject row, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }
}
