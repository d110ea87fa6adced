/*
 * Stand-in for the platform's database: one in-memory store of rows by entity and id. It keeps
 * copies in their stored form (references as ids), so a change is seen only after a save, and
 * every load hands out new rows.
 */
package kd.bos.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new TreeMap<>();

    public static DynamicObject[] load(String entity, QFilter... filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> stored : table(entity).values()) {
            DynamicObject row = DynamicObject.fromMap(type, stored);
            boolean matches = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                matches = matches && (filter == null || filter.test(row));
            }
            if (matches) {
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, Object id) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        Map<String, Object> stored = id == null ? null : table(entity).get(key(id));
        return stored == null ? null : DynamicObject.fromMap(type, stored);
    }

    /** Stores copies; rows and entry rows with id 0 get a new id first. */
    public static void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            assignIds(row);
            table(row.getDataEntityType().getName()).put(row.getLong("id"), row.toMap());
        }
    }

    public static void delete(String entity, Object... ids) {
        for (Object id : ids) {
            table(entity).remove(key(id));
        }
    }

    /** Empties the store and the application caches (tests start from nothing). */
    public static void clear() {
        TABLES.clear();
        AppCache.clear();
    }

    /** Stored rows by entity, for the runner's output. */
    public static Map<String, Collection<Map<String, Object>>> dump() {
        Map<String, Collection<Map<String, Object>>> dump = new TreeMap<>();
        TABLES.forEach((entity, rows) -> dump.put(entity, rows.values()));
        return dump;
    }

    private static Map<Long, Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    private static long key(Object id) {
        return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(String.valueOf(id));
    }

    private static void assignIds(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", ID.genLongId());
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if ("entry".equals(((DynamicProperty) property).getType())) {
                row.getDynamicObjectCollection(property.getName()).forEach(DataStore::assignIds);
            }
        }
    }
}
