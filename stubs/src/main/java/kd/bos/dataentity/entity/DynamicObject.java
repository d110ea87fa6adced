/*
 * Stand-in for the platform: a row of an entity, kept as a map. Dotted paths walk references and
 * nested rows; a reference field holds a row or an id and is read as the row from the store.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.store.DataStore;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values.put("id", 0L);
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return getValue(path);
        }
        String key = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        // the id of a reference is known without its row
        if ("id".equals(rest) && values.get(key) instanceof Long) {
            return values.get(key);
        }
        Object head = getValue(key);
        return head instanceof DynamicObject ? ((DynamicObject) head).get(rest) : null;
    }

    private Object getValue(String key) {
        Object value = values.get(key);
        DynamicProperty property = type.getProperty(key);
        // A key the type does not declare is read straight from the map in this stub, giving null
        // when it was never set, unlike the platform's DynamicObject, which throws for a property
        // its type lacks.
        if (property == null) {
            return value;
        }
        if (value == null && "entry".equals(property.getType())) {
            value = new DynamicObjectCollection(property.getEntryType());
            values.put(key, value);
        } else if (value instanceof Long && "ref".equals(property.getType())) {
            DynamicObject row = DataStore.loadSingle(property.getRefEntity(), value);
            if (row != null) {
                values.put(key, row);
            }
            return row;
        }
        return value;
    }

    public void set(String key, Object value) {
        DynamicProperty property = type.getProperty(key);
        if (value instanceof Number && ("id".equals(key) || property != null && "ref".equals(property.getType()))) {
            long id = ((Number) value).longValue();
            value = id == 0 && !"id".equals(key) ? null : Long.valueOf(id);
        }
        values.put(key, value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value == null) {
            // a reference whose row is not in the store still has its id
            value = get(path + ".id");
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String key) {
        return "id".equals(key) || type.getProperty(key) != null;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The stored form: references as ids, entries as lists of maps, dates copied. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.toMap()));
                map.put(key, rows);
            } else if (value instanceof DynamicObject) {
                map.put(key, ((DynamicObject) value).getPkValue());
            } else {
                map.put(key, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        });
        return map;
    }

    /** A new row from the stored form. */
    @SuppressWarnings("unchecked")
    public static DynamicObject fromMap(DynamicObjectType type, Map<String, Object> map) {
        DynamicObject row = new DynamicObject(type);
        map.forEach((key, value) -> {
            DynamicProperty property = type.getProperty(key);
            if (property != null && "entry".equals(property.getType())) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(key);
                ((List<Map<String, Object>>) value).forEach(entry -> entries.add(fromMap(property.getEntryType(), entry)));
            } else {
                row.values.put(key, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        });
        return row;
    }
}
