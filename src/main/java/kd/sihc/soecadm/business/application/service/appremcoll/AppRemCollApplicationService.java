package kd.sihc.soecadm.business.application.service.appremcoll;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Collection records (soecadm_appremcoll) of items whose completion changes the employee's post.
 */
public interface AppRemCollApplicationService {

    void initAppRemColl(DynamicObject[] appRems);
}
