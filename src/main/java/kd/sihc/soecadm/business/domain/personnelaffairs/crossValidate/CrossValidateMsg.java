package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

/**
 * One message of a cross validation; msgType "error" refuses the bill.
 */
public class CrossValidateMsg {

    private final String msgType;

    private final String msgInfo;

    public CrossValidateMsg(String msgType, String msgInfo) {
        this.msgType = msgType;
        this.msgInfo = msgInfo;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
