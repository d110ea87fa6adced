/*
 * Gives static access to an empty new row, or to a row loaded by primary key, for any entity named
 * at call time. Each call builds a fresh helper.
 */
package kd.sihc.soecadm.business.domain.repository.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Creates and reads rows of any entity by its name.
 */
public class CommonRepository {

    /**
     * The row is built in memory only; it is stored only when the caller saves it.
     */
    public static DynamicObject createDynamicObject(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }

    public static DynamicObject selectById(Object id, String entityName) {
        return new HRBaseServiceHelper(entityName).loadSingle(id);
    }
}
