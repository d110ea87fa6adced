/*
 * Stand-in for the HR platform: base of HR bill operation plug-ins (adds nothing here).
 */
package kd.hr.hbp.opplugin.web;

public class HRCoreBaseBillOp extends HRDataBaseOp {
}
