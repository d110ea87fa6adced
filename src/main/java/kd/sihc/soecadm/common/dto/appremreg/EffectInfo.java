/*
 * Holds one item's effect date with the ids of that item and of the registration it belongs to. It
 * is a plain mutable holder with no checks, so any of the three fields may be null.
 */
package kd.sihc.soecadm.common.dto.appremreg;

import java.util.Date;

/**
 * The effect date of one item of a registration.
 */
public class EffectInfo {

    private Date effectDate;

    private Long appRemId;

    private Long appRemRegId;

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public Long getAppRemId() {
        return appRemId;
    }

    public void setAppRemId(Long appRemId) {
        this.appRemId = appRemId;
    }

    public Long getAppRemRegId() {
        return appRemRegId;
    }

    public void setAppRemRegId(Long appRemRegId) {
        this.appRemRegId = appRemRegId;
    }
}
