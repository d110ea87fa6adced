/*
 * Immutable carrier of what a dispatch batch entry passes to one wait-dispatch row: the row's id,
 * the batch id and number, the activity status, both effect dates and the probation period. Every
 * field is final and set in the single constructor, with no setters. The two ids and the period
 * are primitives and cannot be null, while the strings and dates can.
 */
package kd.sihc.soecadm.common.dto.disp;

import java.util.Date;

/**
 * What a dispatch batch entry hands to its wait-dispatch row.
 */
public class TransDispBatchData2WaitDispDto {

    private final long waitDispId;
    private final long dispBatchId;
    private final String dispBatchNo;
    private final String activityStatus;
    private final Date planEffectDate;
    private final Date actuallyEffectDate;
    private final int probtionPeriod;

    public TransDispBatchData2WaitDispDto(long waitDispId, long dispBatchId, String dispBatchNo, String activityStatus,
        Date planEffectDate, Date actuallyEffectDate, int probtionPeriod) {
        this.waitDispId = waitDispId;
        this.dispBatchId = dispBatchId;
        this.dispBatchNo = dispBatchNo;
        this.activityStatus = activityStatus;
        this.planEffectDate = planEffectDate;
        this.actuallyEffectDate = actuallyEffectDate;
        this.probtionPeriod = probtionPeriod;
    }

    public long getWaitDispId() {
        return waitDispId;
    }

    public long getDispBatchId() {
        return dispBatchId;
    }

    public String getDispBatchNo() {
        return dispBatchNo;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public Date getPlanEffectDate() {
        return planEffectDate;
    }

    public Date getActuallyEffectDate() {
        return actuallyEffectDate;
    }

    public int getProbtionPeriod() {
        return probtionPeriod;
    }
}
