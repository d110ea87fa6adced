/*
 * Reads and writes the dispatch main-info view and pushes dispatch entries into wait-dispatch rows
 * and items. The four thin methods delegate straight to the view helper.
 * updateWaitDispAndAppremByAppremEntity copies each entry's post fields onto its wait-dispatch
 * row, updates those rows, then runs updateApprem; the submit path runs updateApprem alone.
 * updateApprem takes each item's dispatch number from the stored wait-dispatch rows, so those rows
 * have to exist and carry their batch number already.
 */
package kd.sihc.soecadm.business.application.service.disp;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * The main-info view of dispatch entries (soecadm_dispmaininfo, one row per wait-dispatch row),
 * and what the entries of a batch carry into their wait-dispatch rows and items (soecadm_apprem).
 */
public class DispMainInfoViewApplicationService {

    /**
     * Copied under the same name from entry to wait-dispatch row; each name listed here has to
     * exist on both.
     */
    private static final String[] POST_FIELDS = {"company", "adminorg", "postpattern", "position", "stposition", "job"};

    private final HRBaseServiceHelper viewHelper = new HRBaseServiceHelper("soecadm_dispmaininfo");

    private final HRBaseServiceHelper waitDispHelper = new HRBaseServiceHelper("soecadm_waitdisp");

    private final HRBaseServiceHelper appremHelper = new HRBaseServiceHelper("soecadm_apprem");

    public DynamicObject[] queryDispMainInfo4Template(List<Long> waitDispIds) {
        return viewHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("waitdisp", "in", waitDispIds)});
    }

    public void updateObjFromView(DynamicObject[] rows) {
        viewHelper.update(rows);
    }

    public void saveObjFromView(DynamicObject[] rows) {
        viewHelper.save(rows);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return viewHelper.generateEmptyDynamicObject();
    }

    /**
     * Leaves the wait-dispatch rows' post as stored; only the items change.
     */
    public void updateAppremWhenSubmitByAppremEntity(List<DynamicObject> entries) {
        updateApprem(entries);
    }

    /**
     * The wait-dispatch rows take the post of their entries, then the items are updated.
     */
    public void updateWaitDispAndAppremByAppremEntity(List<DynamicObject> entries) {
        // Keyed by wait-dispatch id through byKey, so when two entries point at one row the later
        // entry's post is written.
        Map<Long, DynamicObject> entryByWaitDisp = byKey(entries, "waitdisp");
        DynamicObject[] waitDisps = waitDispHelper.loadDynamicObjectArray(entryByWaitDisp.keySet().toArray());
        for (DynamicObject waitDisp : waitDisps) {
            DynamicObject entry = entryByWaitDisp.get(waitDisp.getLong("id"));
            for (String field : POST_FIELDS) {
                waitDisp.set(field, entry.get(field));
            }
        }
        waitDispHelper.update(waitDisps);
        // updateApprem reloads the wait-dispatch rows but reads only dispbatchno from them, which
        // the copy above does not change.
        updateApprem(entries);
    }

    /**
     * Each entry's item gets the effective date (the actual one, else the planned one), the
     * dispatch number of its wait-dispatch row and the position name of its kind.
     */
    private void updateApprem(List<DynamicObject> entries) {
        Map<Long, DynamicObject> entryByApprem = byKey(entries, "appremid");
        // Every entry's wait-dispatch row has to be found, because its dispbatchno is read below
        // without a null check.
        Map<Long, DynamicObject> waitDispById = byKey(Arrays.asList(waitDispHelper.loadDynamicObjectArray(
            entries.stream().map(entry -> entry.getLong("waitdisp")).toArray())), "id");
        DynamicObject[] apprems = appremHelper.loadDynamicObjectArray(entryByApprem.keySet().toArray());
        for (DynamicObject apprem : apprems) {
            DynamicObject entry = entryByApprem.get(apprem.getLong("id"));
            Date actual = entry.getDate("actuallyeffectdate");
            // Example: with no actual date and a planned date, the item takes the planned date;
            // with both dates set, it takes the actual one.
            apprem.set("effectdate", actual == null ? entry.getDate("planeffectdate") : actual);
            apprem.set("dispatchnumber", waitDispById.get(entry.getLong("waitdisp")).getString("dispbatchno"));
            boolean appoint = AppRemTypeEnum.APPOINT.getNumber().equals(apprem.getString("appremtype"));
            // Appointments take apositionname and every other type takes rpositionname, matching
            // the record split in AppRemRecApplicationService.
            apprem.set("positionname", entry.getString(appoint ? "apositionname" : "rpositionname"));
        }
        appremHelper.update(apprems);
    }

    private Map<Long, DynamicObject> byKey(List<DynamicObject> rows, String key) {
        // Later rows replace earlier ones with the same key instead of raising a duplicate-key
        // error from toMap.
        return rows.stream().collect(Collectors.toMap(row -> row.getLong(key), Function.identity(), (a, b) -> b));
    }
}
