/*
 * Stand-in for the HR platform: reads and writes one entity's rows in the platform store.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.store.DataStore;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject queryOne(QFilter[] filters) {
        DynamicObject[] rows = DataStore.load(entityName, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(Object id) {
        return loadSingle(id);
    }

    public DynamicObject loadSingle(Object id) {
        return DataStore.loadSingle(entityName, id);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.load(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return DataStore.load(entityName, new QFilter("id", "in", ids));
    }

    public Object saveOne(DynamicObject row) {
        DataStore.save(row);
        return row.getPkValue();
    }

    public Object[] save(DynamicObject[] rows) {
        DataStore.save(rows);
        return Arrays.stream(rows).map(DynamicObject::getPkValue).toArray();
    }

    public void update(DynamicObject[] rows) {
        DataStore.save(rows);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityName, Arrays.stream(DataStore.load(entityName, filters)).map(DynamicObject::getPkValue).toArray());
    }

    public void delete(Object[] ids) {
        DataStore.delete(entityName, ids);
    }

    public boolean isExists(QFilter[] filters) {
        return DataStore.load(entityName, filters).length > 0;
    }
}
