/*
 * Updates wait-dispatch rows from batch data in three ways: the same batch link and status for a
 * list of ids, per-row values from transfer objects, or the dates of a batch's entry rows. Each
 * method loads the rows by id, sets the fields in memory and writes them back with one update
 * call. Fields a method does not set keep their stored values.
 */
package kd.sihc.soecadm.business.application.service.disp;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.dto.disp.TransDispBatchData2WaitDispDto;

/**
 * Writes the wait-dispatch rows (soecadm_waitdisp) from their dispatch batch.
 */
public class WaitDispApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_waitdisp");

    /**
     * Links the rows to the batch (id 0 and an empty number detach them).
     */
    public void updateDispBatchInfoByIds(List<Long> ids, long dispBatchId, String dispBatchNo, String activityStatus) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(ids.toArray());
        for (DynamicObject row : rows) {
            // All rows get the same three values, whatever batch they were linked to before.
            row.set("dispbatch", dispBatchId);
            row.set("dispbatchno", dispBatchNo);
            row.set("activitystatus", activityStatus);
        }
        helper.update(rows);
    }

    public void updateDispBatchInfoByIds(List<TransDispBatchData2WaitDispDto> dtos) {
        // Keyed by wait-dispatch id; with two objects for one row, the later one's values are
        // written.
        Map<Long, TransDispBatchData2WaitDispDto> dtoById = dtos.stream()
            .collect(Collectors.toMap(TransDispBatchData2WaitDispDto::getWaitDispId, Function.identity(), (a, b) -> b));
        DynamicObject[] rows = helper.loadDynamicObjectArray(dtoById.keySet().toArray());
        for (DynamicObject row : rows) {
            TransDispBatchData2WaitDispDto dto = dtoById.get(row.getLong("id"));
            row.set("dispbatch", dto.getDispBatchId());
            row.set("dispbatchno", dto.getDispBatchNo());
            row.set("activitystatus", dto.getActivityStatus());
            // Dates and probation are copied even when they are null in the object, overwriting
            // what was stored.
            row.set("planeffectdate", dto.getPlanEffectDate());
            row.set("actuallyeffectdate", dto.getActuallyEffectDate());
            row.set("probtionperiod", dto.getProbtionPeriod());
        }
        helper.update(rows);
    }

    /**
     * Copies the planned and actual effective dates of the batch's entries to their rows.
     */
    public void updateWaitDispatchDate(DynamicObject dispBatch) {
        // Only rows referenced by an entry of dispbatchapprem are loaded; of two entries on one
        // row, the later one's dates are written.
        Map<Long, DynamicObject> entryByWaitDisp = dispBatch.getDynamicObjectCollection("dispbatchapprem").stream()
            .collect(Collectors.toMap(entry -> entry.getLong("waitdisp"), Function.identity(), (a, b) -> b));
        DynamicObject[] rows = helper.loadDynamicObjectArray(entryByWaitDisp.keySet().toArray());
        for (DynamicObject row : rows) {
            DynamicObject entry = entryByWaitDisp.get(row.getLong("id"));
            // Unlike the transfer-object variant, the batch link, status and probation keep their
            // stored values here.
            row.set("planeffectdate", entry.getDate("planeffectdate"));
            row.set("actuallyeffectdate", entry.getDate("actuallyeffectdate"));
        }
        helper.update(rows);
    }
}
