/*
 * Stand-in for the HR platform's row helper: copies the fields that both rows declare, except id.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (!"id".equals(name) && source.containsProperty(name)) {
                target.set(name, source.get(name));
            }
        }
    }
}
