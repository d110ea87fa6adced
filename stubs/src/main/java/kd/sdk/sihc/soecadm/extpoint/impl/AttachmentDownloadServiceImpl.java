/*
 * Stand-in for the SDK's default extra attachments: the attachment rows (bos_attachment) of each
 * registration's person (formid soecs_appremperson), as maps with appremregid, name and url.
 */
package kd.sdk.sihc.soecadm.extpoint.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService;

public class AttachmentDownloadServiceImpl implements IAttachmentDownloadService {

    @Override
    public List<Map<String, Object>> getExtraAttachments(List<Long> appRemRegIds) {
        HRBaseServiceHelper attachmentHelper = new HRBaseServiceHelper("bos_attachment");
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject appRemReg : new HRBaseServiceHelper("soecadm_appremreg").loadDynamicObjectArray(appRemRegIds.toArray())) {
            for (DynamicObject row : attachmentHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("formid", "=", "soecs_appremperson")
                    .and("pkid", "=", appRemReg.getLong("appremper.id"))})) {
                Map<String, Object> attachment = new HashMap<>(4);
                attachment.put("appremregid", appRemReg.getPkValue());
                attachment.put("name", row.get("name"));
                attachment.put("url", row.get("url"));
                attachments.add(attachment);
            }
        }
        return attachments;
    }
}
