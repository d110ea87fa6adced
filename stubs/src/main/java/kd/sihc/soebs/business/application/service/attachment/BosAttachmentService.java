/*
 * Stand-in for the cadre base application's attachment service; the registration's submit
 * only holds it.
 */
package kd.sihc.soebs.business.application.service.attachment;

public class BosAttachmentService {
}
