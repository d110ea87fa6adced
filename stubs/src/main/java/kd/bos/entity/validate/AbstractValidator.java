/*
 * Stand-in for the platform: base of validators; the engine hands each one the rows still valid
 * and drops the rows it adds an error to.
 */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private String entityKey;
    private String operateKey;
    private String operationName;
    private OperateOption option;
    private ExtendedDataEntity[] dataEntities;
    private ValidateResult validateResult = new ValidateResult();

    /** Called by the engine before validate(). */
    public void initialize(String entityKey, String operateKey, String operationName, OperateOption option,
                           ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.option = option;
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

    public String getOperateKey() {
        return operateKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }
}
