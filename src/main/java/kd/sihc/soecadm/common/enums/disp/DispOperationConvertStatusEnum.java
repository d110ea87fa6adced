package kd.sihc.soecadm.common.enums.disp;

/**
 * Statuses a dispatch batch operation sets, by its effective key (see DispBatchOp): the batch's
 * dispbillstatus (A draft, B applying, C approved, D dispatched, E rejected), oabillstatus
 * ("0" no OA, "1" to be pushed to OA), billstatus (A saved, B submitted, C audited, G rejected)
 * and the activitystatus of its wait-dispatch rows ("0" waiting, "1" in a draft batch,
 * "2" in approval, "3" approved, "4" dispatched).
 * Without approval (suffix "N" or "OA") a submit needs no audit and is approved at once. Every
 * delete key detaches the rows; a suffixed reject key has no constant (the batch is still marked
 * rejected at the end).
 */
public enum DispOperationConvertStatusEnum {

    SAVE("save", "A", "0", "A", "1"),
    SAVEN("saveN", "A", "0", "A", "1"),
    SAVEOA("saveOA", "A", "1", "A", "1"),
    SAVEOAY("saveOAY", "A", "1", "A", "1"),
    SAVEAFTERREJECT("saveAFTERREJECT", "A", "0", "A", "1"),
    SAVEAFTERREJECTOAY("saveAFTERREJECTOAY", "A", "1", "A", "1"),
    SUBMIT("submit", "B", "0", "B", "2"),
    SUBMITN("submitN", "C", "0", "C", "3"),
    SUBMITOA("submitOA", "C", "1", "C", "3"),
    SUBMITOAY("submitOAY", "B", "1", "B", "2"),
    AUDIT("audit", "C", "0", "C", "3"),
    AUDITN("auditN", "C", "0", "C", "3"),
    AUDITOA("auditOA", "C", "1", "C", "3"),
    AUDITOAY("auditOAY", "C", "1", "C", "3"),
    REJECT("reject", "E", "0", "G", "1"),
    DELETE("delete", "A", "0", "A", "0"),
    DELETEN("deleteN", "A", "0", "A", "0"),
    DELETEOA("deleteOA", "A", "0", "A", "0"),
    DELETEOAY("deleteOAY", "A", "0", "A", "0"),
    COMPLETEDISPDIRECT("completedispdirect", "D", "0", "C", "4");

    private final String operateKey;
    private final String dispBillStatus;
    private final String oaBillStatus;
    private final String billStatus;
    private final String activityStatus;

    DispOperationConvertStatusEnum(String operateKey, String dispBillStatus, String oaBillStatus,
        String billStatus, String activityStatus) {
        this.operateKey = operateKey;
        this.dispBillStatus = dispBillStatus;
        this.oaBillStatus = oaBillStatus;
        this.billStatus = billStatus;
        this.activityStatus = activityStatus;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getDispBillStatus() {
        return dispBillStatus;
    }

    public String getOAbillstatus() {
        return oaBillStatus;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getActivityStatus() {
        return activityStatus;
    }
}
