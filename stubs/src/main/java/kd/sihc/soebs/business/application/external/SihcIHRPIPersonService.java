/*
 * Stand-in for the cadre base application's person service: reads an appointment and removal
 * relation (hrpi_appremrel) by id.
 */
package kd.sihc.soebs.business.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SihcIHRPIPersonService {

    public DynamicObject getAppointRemoveRelDynWithId(long appRemRelId) {
        return new HRBaseServiceHelper("hrpi_appremrel").loadSingle(appRemRelId);
    }
}
