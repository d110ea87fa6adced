/*
 * Loads a registration by id, the items that point to a registration, and the ids of the
 * registrations linked to a motion pre-record. Each method uses a fresh helper and a single query.
 */
package kd.sihc.soecadm.business.queryservice;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

/**
 * Reads registrations and their items.
 */
public class AppRemRegQueryService implements AppRemRegConstants {

    public DynamicObject getAppRemRegInfo(Long appRemRegId) {
        return new HRBaseServiceHelper(APPREMREG).loadSingle(appRemRegId);
    }

    /**
     * Items are matched through their appremregid field.
     */
    public DynamicObject[] getAppRemInfos(Long appRemRegId) {
        return new HRBaseServiceHelper(APPREM).loadDynamicObjectArray(
                new QFilter[]{new QFilter("appremregid", "=", appRemRegId)});
    }

    /**
     * One pre-record may be linked to several registrations, and all of their ids are returned.
     */
    public List<Long> getAppRemRegIdByMotionPreId(Long motionPreId) {
        DynamicObject[] appRemRegs = new HRBaseServiceHelper(APPREMREG).loadDynamicObjectArray(
                new QFilter[]{new QFilter("motionpreid", "=", motionPreId)});
        return Arrays.stream(appRemRegs).map(appRemReg -> appRemReg.getLong("id")).collect(Collectors.toList());
    }
}
