package kd.sihc.soecadm.common.utils;

/**
 * Marks a method that coverage reports leave out.
 */
public @interface ExcludeGeneratedReport {
}
