/*
 * Stand-in for the platform: a field read from metadata JSON; type is "" (plain value), "date",
 * "ref" (with the referenced entity) or "entry" (with the rows' own type).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final LocaleString displayName;
    private final String type;
    private final String refEntity;
    private final DynamicObjectType entryType;

    public DynamicProperty(String name, String displayName, String type, String refEntity, DynamicObjectType entryType) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
        this.type = type == null ? "" : type;
        this.refEntity = refEntity;
        this.entryType = entryType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }
}
