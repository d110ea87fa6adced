/*
 * Stand-in for the platform: reads an entity's metadata from the class path resource
 * metadata/<entity>.json once and keeps it.
 */
package kd.bos.entity;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.Resources;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>(16);

    public static DynamicObjectType getDataEntityType(String entity) {
        return TYPES.computeIfAbsent(entity, EntityMetadataCache::read);
    }

    private static DynamicObjectType read(String entity) {
        URL url = EntityMetadataCache.class.getClassLoader().getResource("metadata/" + entity + ".json");
        if (url == null) {
            throw new IllegalArgumentException("no metadata for entity " + entity);
        }
        try {
            JSONObject json = JSON.parseObject(Resources.toString(url, StandardCharsets.UTF_8), Feature.OrderedField);
            return new DynamicObjectType(entity, json.getJSONObject("fields"), json.getJSONObject("operations"));
        } catch (IOException e) {
            throw new IllegalStateException("metadata of " + entity + " can not be read", e);
        }
    }
}
