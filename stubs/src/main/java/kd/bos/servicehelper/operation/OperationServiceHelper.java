/*
 * Stand-in for the platform: runs an operation of the named entity on the rows (see the engine,
 * OperationServiceImpl).
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] rows, OperateOption option) {
        return new OperationServiceImpl().execute(opKey, entity, rows, option);
    }
}
