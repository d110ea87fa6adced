package kd.sihc.soecadm.business.application.service.appremreg;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.dto.appremreg.EffectInfo;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;

/**
 * Writes the state of registrations, their items and their appointment and removal records.
 */
public class AppRemRegApplicationService implements AppRemRegConstants {

    private static final List<String> NOT_COPIED = Arrays.asList("id", "seq", "appremid");

    private final HRBaseServiceHelper appRemRegHelper = new HRBaseServiceHelper(APPREMREG);

    private final HRBaseServiceHelper appRemHelper = new HRBaseServiceHelper(APPREM);

    private final HRBaseServiceHelper appRemRecHelper = new HRBaseServiceHelper(APPREMREC);

    public void updateAppRemComplete(DynamicObject appRem) {
        DynamicObject stored = appRemHelper.loadSingle(appRem.getLong("id"));
        stored.set("appremstatus", AppRemStatusEnum.APPREM_COMPLETE.getKey());
        appRemHelper.saveOne(stored);
    }

    /**
     * The item's registration is complete once none of its items is still to complete.
     */
    public void updateAppRemRegComplete(DynamicObject appRem) {
        long appRemRegId = appRem.getLong("appremregid");
        boolean allComplete = Arrays.stream(appRemHelper.loadDynamicObjectArray(
                        new QFilter[]{new QFilter("appremregid", "=", appRemRegId)}))
                .allMatch(item -> AppRemStatusEnum.APPREM_COMPLETE.getKey().equals(item.getString("appremstatus")));
        if (allComplete) {
            DynamicObject appRemReg = appRemRegHelper.loadSingle(appRemRegId);
            appRemReg.set("appremstatus", AppRemStatusEnum.APPREM_COMPLETE.getKey());
            appRemRegHelper.saveOne(appRemReg);
        }
    }

    /**
     * Links the person to a registration already stored; a new one is linked by its own save.
     */
    public void updateAppRemPer(Long appRemRegId, Long appRemPerId) {
        DynamicObject appRemReg = appRemRegHelper.loadSingle(appRemRegId);
        if (appRemReg != null) {
            appRemReg.set("appremper", appRemPerId);
            appRemRegHelper.saveOne(appRemReg);
        }
    }

    /**
     * Items get the actual effect date of their wait-dispatch row, where there is one.
     */
    public DynamicObject[] updateEffectDateFromDisp(List<Long> appRemIds) {
        DynamicObject[] appRems = appRemHelper.loadDynamicObjectArray(appRemIds.toArray());
        Map<Long, DynamicObject> waitDisps = waitDispByAppRem(appRemIds);
        for (DynamicObject appRem : appRems) {
            DynamicObject waitDisp = waitDisps.get(appRem.getLong("id"));
            if (waitDisp != null && waitDisp.getDate("actuallyeffectdate") != null) {
                appRem.set("effectdate", waitDisp.getDate("actuallyeffectdate"));
            }
        }
        appRemHelper.save(appRems);
        return appRems;
    }

    /**
     * The appointment and removal records that submit generated for the items (matched by
     * appointid or rppointid) get the effect date and dispatch number of their item, the
     * wait-dispatch row's values first; they are returned.
     */
    public DynamicObject[] updateEffectDateAndDispNoFromDisp(List<DynamicObject> appRems) {
        List<Long> appRemIds = appRems.stream().map(appRem -> appRem.getLong("id")).collect(Collectors.toList());
        Map<Long, DynamicObject> storedAppRems = Arrays.stream(appRemHelper.loadDynamicObjectArray(appRemIds.toArray()))
                .collect(Collectors.toMap(appRem -> appRem.getLong("id"), Function.identity()));
        Map<Long, DynamicObject> waitDisps = waitDispByAppRem(appRemIds);
        DynamicObject[] affairs = appRemRecHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("appointid", "in", appRemIds).or(new QFilter("rppointid", "in", appRemIds))});
        for (DynamicObject affair : affairs) {
            boolean appoint = affair.getLong("appointid") != 0;
            long appRemId = affair.getLong(appoint ? "appointid" : "rppointid");
            DynamicObject appRem = storedAppRems.get(appRemId);
            DynamicObject waitDisp = waitDisps.get(appRemId);
            Date effectDate = waitDisp == null ? null : waitDisp.getDate("actuallyeffectdate");
            String dispNo = waitDisp == null ? null : waitDisp.getString("dispbatchno");
            affair.set(appoint ? "effectdate" : "reffectdate", effectDate != null ? effectDate : appRem.getDate("effectdate"));
            affair.set(appoint ? "dispbatchnum" : "rdispbatchnum", dispNo != null ? dispNo : appRem.getString("dispatchnumber"));
        }
        appRemRecHelper.save(affairs);
        return affairs;
    }

    /**
     * A registration's effect date is the latest effect date among the given items of it, those
     * of the current completion; items completed earlier are not compared.
     */
    public void updateEffectDateInfo(List<EffectInfo> effectInfos) {
        Map<Long, Date> latest = new HashMap<>(16);
        effectInfos.stream().filter(info -> info.getEffectDate() != null)
                .forEach(info -> latest.merge(info.getAppRemRegId(), info.getEffectDate(),
                        (a, b) -> a.after(b) ? a : b));
        DynamicObject[] appRemRegs = appRemRegHelper.loadDynamicObjectArray(latest.keySet().toArray());
        for (DynamicObject appRemReg : appRemRegs) {
            appRemReg.set("effectdate", latest.get(appRemReg.getLong("id")));
        }
        appRemRegHelper.save(appRemRegs);
    }

    /**
     * Each row names its item by appremid; the item takes every other property of the row that
     * it also declares.
     */
    public void updateAppPositionInfo(List<DynamicObject> rows) {
        Map<Long, DynamicObject> rowByAppRem = rows.stream()
                .collect(Collectors.toMap(row -> row.getLong("appremid"), Function.identity(), (a, b) -> b));
        DynamicObject[] appRems = appRemHelper.loadDynamicObjectArray(rowByAppRem.keySet().toArray());
        for (DynamicObject appRem : appRems) {
            DynamicObject row = rowByAppRem.get(appRem.getLong("id"));
            for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
                String name = property.getName();
                if (!NOT_COPIED.contains(name) && appRem.containsProperty(name)) {
                    appRem.set(name, row.get(name));
                }
            }
        }
        appRemHelper.save(appRems);
    }

    private Map<Long, DynamicObject> waitDispByAppRem(Collection<Long> appRemIds) {
        return Arrays.stream(new HRBaseServiceHelper("soecadm_waitdisp").loadDynamicObjectArray(
                        new QFilter[]{new QFilter("appremid", "in", appRemIds)}))
                .collect(Collectors.toMap(waitDisp -> waitDisp.getLong("appremid"), Function.identity(), (a, b) -> b));
    }
}
