/*
 * Loads evaluation tasks by primary key in one call and wraps the resulting array as a list.
 */
package kd.sihc.soecadm.business.queryservice.demeval.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalQueryService;

public class DemEvalQueryServiceImpl implements IDemEvalQueryService {

    @Override
    public List<DynamicObject> getDemEvalByIdList(List<Long> ids) {
        // The list is fixed-size and backed by the loaded array, so add and remove throw.
        return Arrays.asList(new HRBaseServiceHelper("soecadm_demeval").loadDynamicObjectArray(ids.toArray()));
    }
}
