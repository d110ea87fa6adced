/*
 * Two status codes, ongoing and complete, each exposed through getKey as its string key.
 */
package kd.sihc.soecadm.common.enums.appremreg;

/**
 * appremstatus of registrations and items.
 */
public enum AppRemStatusEnum {

    APPREM_ONGOING("1"),
    APPREM_COMPLETE("2");

    private final String key;

    AppRemStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
