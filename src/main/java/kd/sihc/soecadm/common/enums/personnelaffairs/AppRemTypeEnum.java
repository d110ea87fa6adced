package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * Appointment or removal, as the appremtype code of items and entries.
 */
public enum AppRemTypeEnum {

    APPOINT("1"),
    REMOVE("2");

    private final String number;

    AppRemTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
