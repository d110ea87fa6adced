/*
 * Blocks the attachment download when the single selected registration record has no attachments
 * at all. It gathers the record's own attachments from the application service, then asks the
 * getExtraAttachments extension point for extra ones, converts them to the same map layout and
 * appends them. A failure that leaves the list empty gives that failure as the error; otherwise
 * failures are logged and the check uses whatever list exists, and an empty list produces the
 * error. When more or fewer than one record is selected, nothing is checked.
 */
package kd.sihc.soecadm.opplugin.validator.appremreg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService;
import kd.sdk.sihc.soecadm.extpoint.impl.AttachmentDownloadServiceImpl;
import kd.sihc.soecadm.business.application.service.allattachmentdownload.AllAttachmentDownloadApplicationService;

public class AttachmentDLValidator extends HRDataBaseValidator {

    private static final Log log = LogFactory.getLog(AttachmentDLValidator.class);

    @Override
    public void validate() {
        AllAttachmentDownloadApplicationService attService = ServiceFactory.getService(AllAttachmentDownloadApplicationService.class);
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Only a single-record selection is checked; a selection of two or more records never gets
        // this error.
        if (dataEntities.length == 1) {
            ExtendedDataEntity extendedDataEntity = dataEntities[0];
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The list starts empty; if getAppRemRegAtt throws, it stays empty.
            List<Map<String, Object>> appRemRegAtt = new ArrayList<>(16);
            long appRemRegId = dataEntity.getLong("id");
            try {
                appRemRegAtt = attService.getAppRemRegAtt(appRemRegId, false);
                // Builds a plugin proxy for the getExtraAttachments extension point with
                // AttachmentDownloadServiceImpl as the default implementation; its
                // callReplaceIfPresent results come back as a list of lambda results.
                HRPluginProxy<IAttachmentDownloadService> proxy = HRPlugInProxyFactory.create(new AttachmentDownloadServiceImpl(),
                        IAttachmentDownloadService.class,
                        "kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService#getExtraAttachments",
                        null);

                List<List<Map<String, Object>>> lists =
                        proxy.callReplaceIfPresent(attachmentPlugin -> {
                            IAttachmentDownloadService plugin = (IAttachmentDownloadService) attachmentPlugin;
                            // A null plugin yields a null result, which the first-element check
                            // below skips.
                            if (plugin != null) {
                                return plugin.getExtraAttachments(Collections.singletonList(appRemRegId));
                            }
                            return null;
                        });

                // Only the first result list is used; later entries in lists are ignored.
                if(!lists.isEmpty() && lists.get(0) != null) {
                    List<Map<String, Object>> extraAttachments = lists.get(0);
                    List<Map<String, Object>> maps = attService.generateListMapOfExtraAttachments(extraAttachments);
                    if(!maps.isEmpty()) {
                        appRemRegAtt.addAll(maps);
                    }
                }
            } catch (Exception exception) {
                // The exception is logged with its stack trace. With no attachments gathered the
                // failure itself is the error; otherwise validation continues to the emptiness check.
                log.error("AttachmentDLValidator.getAppRemRegAtt.error->", exception);
                if (appRemRegAtt.isEmpty()) {
                    addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("附件获取失败：%s",
                            "AttachmentDLValidator_0", "sihc-soecadm-opplugin", new Object[0]), exception.getMessage()));
                    return;
                }
            }
            if (appRemRegAtt.size() == 0) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("已选人员暂无附件，无法下载。",
                        "AppRemRegButtonPlugin_0", "sihc-soecadm-opplugin", new Object[0]));
            }
        }
    }
}
