/*
 * Stand-in for the HR platform: base of HR bill validators (adds nothing here).
 */
package kd.hr.hbp.opplugin.validator;

public class HRCoreBaseBillValidator extends HRDataBaseValidator {
}
