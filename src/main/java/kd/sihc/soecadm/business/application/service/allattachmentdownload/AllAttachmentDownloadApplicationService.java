package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

/**
 * The attachments of a registration, from the platform's attachment rows (bos_attachment), as
 * maps with name, url and pkid (the bill the file hangs on).
 */
public class AllAttachmentDownloadApplicationService implements AppRemRegConstants {

    /**
     * The registration's own attachments, and with withItems those of its items too.
     */
    public List<Map<String, Object>> getAppRemRegAtt(long appRemRegId, boolean withItems) {
        QFilter filter = new QFilter("formid", "=", APPREMREG).and("pkid", "=", appRemRegId);
        if (withItems) {
            List<Long> appRemIds = new ArrayList<>(16);
            for (DynamicObject appRem : ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfos(appRemRegId)) {
                appRemIds.add(appRem.getLong("id"));
            }
            filter = filter.or(new QFilter("formid", "=", APPREM).and("pkid", "in", appRemIds));
        }
        DynamicObject[] rows = new HRBaseServiceHelper("bos_attachment").loadDynamicObjectArray(new QFilter[]{filter});
        List<Map<String, Object>> attachments = new ArrayList<>(16);
        for (DynamicObject row : rows) {
            attachments.add(attachment(row.get("name"), row.get("url"), row.get("pkid")));
        }
        return attachments;
    }

    /**
     * Extra attachments (keys appremregid, name, url) in the layout of getAppRemRegAtt.
     */
    public List<Map<String, Object>> generateListMapOfExtraAttachments(List<Map<String, Object>> extraAttachments) {
        return extraAttachments.stream()
                .map(extra -> attachment(extra.get("name"), extra.get("url"), extra.get("appremregid")))
                .collect(Collectors.toList());
    }

    private static Map<String, Object> attachment(Object name, Object url, Object pkId) {
        Map<String, Object> attachment = new HashMap<>(4);
        attachment.put("name", name);
        attachment.put("url", url);
        attachment.put("pkid", pkId);
        return attachment;
    }
}
