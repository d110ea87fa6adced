package kd.sihc.soecadm.common.enums.appremreg;

/**
 * Where an update of the appointment process record comes from.
 */
public enum AppRemUpdateSourceEnum {

    APPREM_DISCDECI("soecadm_discdeci", "讨论决定");

    private final String key;

    private final String name;

    AppRemUpdateSourceEnum(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
