package kd.sihc.soecadm.common.constants;

/**
 * Entity names of the registration, its items and its appointment and removal records.
 */
public interface AppRemRegConstants {

    String APPREMREG = "soecadm_appremreg";

    String APPREM = "soecadm_apprem";

    String APPREMREC = "soecadm_appremrec";
}
