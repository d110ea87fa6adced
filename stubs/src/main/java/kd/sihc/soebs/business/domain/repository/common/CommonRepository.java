/*
 * Stand-in for the cadre base application's repository: builds an empty row of an entity.
 */
package kd.sihc.soebs.business.domain.repository.common;

import kd.bos.dataentity.entity.DynamicObject;

public class CommonRepository {

    public static DynamicObject generateDynamicObject(String entityName) {
        return kd.sihc.soecadm.business.domain.repository.common.CommonRepository.createDynamicObject(entityName);
    }
}
