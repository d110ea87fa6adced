/*
 * Lists an entity's property names from cached metadata, in the order the metadata returns them.
 */
package kd.sihc.soecadm.common.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * Field keys of an entity, read from its metadata.
 */
public class EntityFieldUtils {

    public static Set<String> getAllFields(String entityName) {
        // The LinkedHashSet keeps that order and silently drops any repeated name.
        Set<String> fields = new LinkedHashSet<>(16);
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
            fields.add(property.getName());
        }
        return fields;
    }
}
