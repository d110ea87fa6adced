/*
 * Stand-in for the platform: base of validators; the engine hands each one the rows still valid
 * and drops the rows it adds an error to.
 */
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private String operationName;
    private ExtendedDataEntity[] dataEntities;
    private ValidateResult validateResult = new ValidateResult();

    /** Called by the engine before validate(). */
    public void initialize(String operationName, ExtendedDataEntity[] dataEntities) {
        this.operationName = operationName;
        this.dataEntities = dataEntities;
        this.validateResult = new ValidateResult();
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.addError(dataEntity, message);
    }

    public String getOperationName() {
        return operationName;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }
}
