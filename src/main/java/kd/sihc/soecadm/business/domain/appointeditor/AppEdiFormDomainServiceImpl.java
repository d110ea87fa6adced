/*
 * Creates or updates one process record per registration by copying the registration's id, bill
 * number, employee and type into it, then saves it at once. The single-save path passes no source,
 * so a stored update source is kept. The bulk path loads the registrations by id and stamps each
 * one with the key of the given source.
 */
package kd.sihc.soecadm.business.domain.appointeditor;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.enums.appremreg.AppRemUpdateSourceEnum;

/**
 * Keeps the appointment editor's process record (soebs_appediprocess) of each registration in
 * step with the registration.
 */
public class AppEdiFormDomainServiceImpl {

    private final HRBaseServiceHelper processHelper = new HRBaseServiceHelper("soebs_appediprocess");

    public void updateProcessByAppremSave(DynamicObject appremreg) {
        saveProcess(appremreg, null);
    }

    public void updateProcessApprem(List<Long> appremregIds, AppRemUpdateSourceEnum source) {
        DynamicObject[] appremregs = new HRBaseServiceHelper("soecadm_appremreg")
            .loadDynamicObjectArray(appremregIds.toArray());
        for (DynamicObject appremreg : appremregs) {
            // getKey is called for every loaded registration, so a null source fails as soon as
            // any registration loads.
            saveProcess(appremreg, source.getKey());
        }
    }

    private void saveProcess(DynamicObject appremreg, String source) {
        // The status update of the other application may have made the record by bill number.
        DynamicObject[] processes = processHelper.loadDynamicObjectArray(new QFilter[]{
            new QFilter("appremregid", "=", appremreg.getLong("id")).or(new QFilter("billno", "=", appremreg.getString("billno")))});
        // When several records match, only the first is updated. When none match, a new one is
        // built.
        DynamicObject process = processes.length > 0 ? processes[0] : processHelper.generateEmptyDynamicObject();
        // Both ids are written even when the match came by bill number alone, which links that
        // record to this registration's id.
        process.set("appremregid", appremreg.getLong("id"));
        process.set("billno", appremreg.getString("billno"));
        process.set("employee", appremreg.getLong("employee"));
        process.set("appremtype", appremreg.getString("appremtype"));
        if (source != null) {
            process.set("updatesource", source);
        }
        processHelper.saveOne(process);
    }
}
