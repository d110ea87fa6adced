/*
 * Stand-in for the HR platform: base of HR operation plug-ins (adds nothing to the platform's).
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
