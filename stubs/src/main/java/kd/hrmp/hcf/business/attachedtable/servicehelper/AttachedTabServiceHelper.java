/*
 * Stand-in for the candidate application's attached-table helper: stores a candidate and the
 * rows of its attached tables, each in its own entity.
 */
package kd.hrmp.hcf.business.attachedtable.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.DataStore;

public class AttachedTabServiceHelper {

    public static void executeHisUpdate(DynamicObject[] rows) {
        DataStore.save(rows);
    }

    public static void updateAttachedTab(DynamicObject[] rows) {
        DataStore.save(rows);
    }
}
