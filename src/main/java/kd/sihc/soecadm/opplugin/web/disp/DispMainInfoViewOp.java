/*
 * Copies each dispatch batch's dispbatchapprem rows into main-info view records keyed by waitdisp.
 * For every row it queries the existing view records: a match is overwritten field by field and
 * queued for update, while a missing one is built from an empty object and queued for save. All
 * updates are then written in one call, followed by all saves.
 */
package kd.sihc.soecadm.opplugin.web.disp;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soecadm.business.application.service.disp.DispMainInfoViewApplicationService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

@Deprecated
public class DispMainInfoViewOp extends HRDataBaseOp {

    private final DispMainInfoViewApplicationService dispMainInfoViewApplicationService
        = ServiceFactory.getService(DispMainInfoViewApplicationService.class);

    /**
     * These properties, and any name containing "_id", are not copied onto an existing record, so
     * its own id, sequence and adminorg are kept.
     */
    List<String> propNames = Lists.newArrayList("adminorg", "id", "seq");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] entities = e.getDataEntities();

        List<DynamicObject> saveObjs = Lists.newArrayListWithCapacity(10);
        List<DynamicObject> updateObjs = Lists.newArrayListWithCapacity(10);
        for (DynamicObject entity : entities) {
            DynamicObjectCollection collection = entity.getDynamicObjectCollection("dispbatchapprem");
            List<Long> waitDispIds = collection.stream()
                .map(mainView -> mainView.getLong("waitdisp")).collect(Collectors.toList());
            // A single query per batch returns the existing view records for all of the batch's
            // waitdisp ids.
            DynamicObject[] dbObjs = dispMainInfoViewApplicationService.queryDispMainInfo4Template(waitDispIds);
            List<Long> dbWaitDispIds = Arrays.stream(dbObjs).map(db -> db.getLong("waitdisp"))
                .collect(Collectors.toList());

            for (DynamicObject object : collection) {
                long waitDispId = object.getLong("waitdisp");
                // 已存在则更新
                if (dbWaitDispIds.contains(waitDispId)) {
                    // Example: rows with waitdisp 5 and 7, where only 5 exists in the database.
                    // Row 5 updates the stored record, and row 7 is passed to generateSaveObjs.
                    Optional<DynamicObject> first =
                        Arrays.stream(dbObjs).filter(db -> db.getLong("waitdisp") == waitDispId).findFirst();
                    if (first.isPresent()) {
                        DynamicObject dbObj = first.get();

                        DataEntityPropertyCollection properties = object.getDataEntityType().getProperties();
                        for (IDataEntityProperty property : properties) {
                            String name = property.getName();
                            if (!this.propNames.contains(name) && !name.contains("_id")) {
                                setValue(object, dbObj, name);
                            }
                        }
                        // adminorg is skipped by the field copy, so its value is carried over as
                        // department instead.
                        dbObj.set("department", object.getDynamicObject("adminorg"));
                        dbObj.set("waitdisp", object.getLong("waitdisp"));
                        updateObjs.add(dbObj);
                    }
                } else {
                    // 新增
                    generateSaveObjs(saveObjs, object);
                }
            }
        }
        // Updates are written before saves. Both calls run even when their array is empty.
        dispMainInfoViewApplicationService.updateObjFromView(updateObjs.toArray(new DynamicObject[0]));
        dispMainInfoViewApplicationService.saveObjFromView(saveObjs.toArray(new DynamicObject[0]));
    }

    private void generateSaveObjs(List<DynamicObject> saveObjs, DynamicObject object) {
        DynamicObject newObj = dispMainInfoViewApplicationService.generateEmptyDynamicObject();
        // The whole row is copied first, then department, id and waitdisp are overridden. The new
        // record's id is its waitdisp id, so each wait-dispatch row maps to exactly one view
        // record.
        HRDynamicObjectUtils.copy(object, newObj);
        newObj.set("department", object.getDynamicObject("adminorg"));
        newObj.set("id", object.getLong("waitdisp"));
        newObj.set("waitdisp", object.getLong("waitdisp"));
        saveObjs.add(newObj);
    }

    private void setValue(DynamicObject fromObj, DynamicObject toObj, String name) {
        toObj.set(name, fromObj.get(name));
    }
}
