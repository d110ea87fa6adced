/*
 * Stand-in for the SDK's extension point of the attachment download: extra attachments of
 * registrations.
 */
package kd.sdk.sihc.soecadm.extpoint;

import java.util.List;
import java.util.Map;

public interface IAttachmentDownloadService {

    List<Map<String, Object>> getExtraAttachments(List<Long> appRemRegIds);
}
