/*
 * Bundles one appointment or removal item's date and post details for a date check. Only
 * inputDate, employeeId and entityId have getters, so those three are the only values a caller can
 * read back through this class. Every other field can only be set here. Object fields stay null
 * and boolean flags stay false until set, and no setter checks its input.
 */
package kd.sihc.soecadm.common.dto.datecompare;

import java.util.Date;

import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * One item's date to check, with the post it concerns. The date rule reads the input date and
 * the employee; entityId comes back as the result of the item's response.
 */
public class DateValidateDTO {

    private Date inputDate;
    private Long appRemPerId;
    /**
     * Held as the enum itself rather than its code string, so a caller passes APPOINT or REMOVE
     * and never the raw "1" or "2".
     */
    private AppRemTypeEnum appRemType;
    private Long employeeId;
    private Long companyId;
    private Long adminOrgId;
    /**
     * Kept as a raw code string, unlike the appointment type above, so nothing here restricts
     * which pattern codes it holds.
     */
    private String postPattern;
    private Long stdPositionId;
    private Long jobId;
    private Long positionId;
    private Long appRemId;
    private Long appRemRegId;
    /**
     * This and the following flags are primitives, so a flag that was never set reads as false and
     * never as null.
     */
    private boolean samePerAuth;
    private boolean mainApp;
    private boolean fullTimeApp;
    private boolean validate;
    private String formId;
    /**
     * Unlike the other fields, this is both settable and readable, so the same instance can go out
     * as input and come back carrying the result id.
     */
    private Long entityId;
    private boolean tgtInp;
    private boolean addRecord;

    public Date getInputDate() {
        return inputDate;
    }

    public void setInputDate(Date inputDate) {
        this.inputDate = inputDate;
    }

    public void setAppRemPerId(Long appRemPerId) {
        this.appRemPerId = appRemPerId;
    }

    public void setAppRemType(AppRemTypeEnum appRemType) {
        this.appRemType = appRemType;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public void setPostPattern(String postPattern) {
        this.postPattern = postPattern;
    }

    public void setStdPositionId(Long stdPositionId) {
        this.stdPositionId = stdPositionId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public void setAppRemId(Long appRemId) {
        this.appRemId = appRemId;
    }

    public void setAppRemRegId(Long appRemRegId) {
        this.appRemRegId = appRemRegId;
    }

    public void setSamePerAuth(boolean samePerAuth) {
        this.samePerAuth = samePerAuth;
    }

    public void setMainApp(boolean mainApp) {
        this.mainApp = mainApp;
    }

    public void setFullTimeApp(boolean fullTimeApp) {
        this.fullTimeApp = fullTimeApp;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setTgtInp(boolean tgtInp) {
        this.tgtInp = tgtInp;
    }

    public void setAddRecord(boolean addRecord) {
        this.addRecord = addRecord;
    }
}
