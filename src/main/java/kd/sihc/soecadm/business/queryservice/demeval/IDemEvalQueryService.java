/*
 * Declares one lookup: evaluation tasks loaded by a list of ids.
 */
package kd.sihc.soecadm.business.queryservice.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads evaluation tasks (soecadm_demeval).
 */
public interface IDemEvalQueryService {

    List<DynamicObject> getDemEvalByIdList(List<Long> ids);
}
