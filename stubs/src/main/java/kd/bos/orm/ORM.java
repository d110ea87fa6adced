/*
 * Stand-in for the platform: hands out a new id for an entity's row.
 */
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return ID.genLongId();
    }
}
