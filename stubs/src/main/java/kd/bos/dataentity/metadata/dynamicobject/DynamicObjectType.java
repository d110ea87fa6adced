/*
 * Stand-in for the platform: an entity's (or entry's) metadata, built from its JSON: the fields
 * and, for an entity, its operations (type, name, plugins, validators).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final JSONObject operations;

    public DynamicObjectType(String name, JSONObject fields, JSONObject operations) {
        this.name = name;
        this.operations = operations == null ? new JSONObject() : operations;
        if (fields != null) {
            for (String key : fields.keySet()) {
                JSONObject field = fields.getJSONObject(key);
                DynamicObjectType entryType = "entry".equals(field.getString("type"))
                        ? new DynamicObjectType(key, field.getJSONObject("fields"), null) : null;
                properties.put(key, new DynamicProperty(key, field.getString("name"), field.getString("type"),
                        field.getString("entity"), entryType));
            }
        }
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection collection = new DataEntityPropertyCollection();
        collection.addAll(properties.values());
        return collection;
    }

    public DynamicProperty getProperty(String key) {
        return properties.get(key);
    }

    /** The operation's metadata, or null when the entity has no such operation. */
    public JSONObject getOperation(String key) {
        return operations.getJSONObject(key);
    }
}
