/*
 * Stand-in for the platform's operation engine: runs an operation of the entity's metadata as
 * the platform does (plug-in events, validators, the operation type's action on the store). Any
 * validation error or exception makes the result unsuccessful.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.store.DataStore;

public class OperationServiceImpl {

    private static final Log LOG = LogFactory.getLog(OperationServiceImpl.class);

    public OperationResult invokeOperation(String opKey, DynamicObject[] rows, OperateOption option) {
        return rows == null || rows.length == 0 ? new OperationResult()
                : execute(opKey, rows[0].getDataEntityType().getName(), rows, option);
    }

    public OperationResult execute(String opKey, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        if (rows == null || rows.length == 0) {
            return result;
        }
        option = option == null ? OperateOption.create() : option;
        try {
            JSONObject operation = EntityMetadataCache.getDataEntityType(entity).getOperation(opKey);
            if (operation == null) {
                throw new IllegalArgumentException("entity " + entity + " has no operation " + opKey);
            }
            String type = operation.getString("type");
            List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
            for (Object name : list(operation, "plugins")) {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) newInstance(name);
                plugIn.setOption(option);
                plugIns.add(plugIn);
            }
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepareArgs));
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
            for (Object name : list(operation, "validators")) {
                validatorArgs.addValidator((AbstractValidator) newInstance(name));
            }
            plugIns.forEach(plugIn -> plugIn.onAddValidators(validatorArgs));

            List<ExtendedDataEntity> valid = new ArrayList<>();
            for (DynamicObject row : rows) {
                valid.add(new ExtendedDataEntity(row));
            }
            for (AbstractValidator validator : validatorArgs.getValidators()) {
                if (valid.isEmpty()) {
                    break;
                }
                validator.initialize(operation.getString("name"), valid.toArray(new ExtendedDataEntity[0]));
                validator.validate();
                result.getMessages().addAll(validator.getValidateResult().getMessages());
                valid.removeIf(validator.getValidateResult()::isFailed);
            }
            result.setSuccess(result.getMessages().isEmpty());
            if (valid.isEmpty()) {
                return result;
            }

            BeforeOperationArgs beforeArgs = new BeforeOperationArgs(opKey, valid);
            DynamicObject[] data = beforeArgs.getDataEntities();
            plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(beforeArgs));
            String status = "submit".equals(type) ? "B" : "audit".equals(type) ? "C" : null;
            for (DynamicObject row : data) {
                if (status != null && row.containsProperty("billstatus")) {
                    row.set("billstatus", status);
                }
            }
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(opKey, data);
            plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(beginArgs));
            // The platform runs the save or delete and the begin and end transaction events inside
            // one database transaction and rolls it back on failure. This stub writes to the store
            // at once. So if an endOperationTransaction handler throws, the rows stay saved even
            // though the result reports failure.
            if ("save".equals(type) || status != null) {
                DataStore.save(data);
            } else if ("delete".equals(type)) {
                for (DynamicObject row : data) {
                    DataStore.delete(row.getDataEntityType().getName(), row.getPkValue());
                }
            }
            EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(opKey, data);
            plugIns.forEach(plugIn -> plugIn.endOperationTransaction(endArgs));
            AfterOperationArgs afterArgs = new AfterOperationArgs(opKey, data);
            plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(afterArgs));
        } catch (Exception e) {
            LOG.error("operation {} of {} failed", opKey, entity, e);
            result.setSuccess(false);
            result.getMessages().add(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return result;
    }

    private static JSONArray list(JSONObject operation, String key) {
        JSONArray names = operation.getJSONArray(key);
        return names == null ? new JSONArray() : names;
    }

    private static Object newInstance(Object className) throws ReflectiveOperationException {
        return Class.forName(className.toString()).getDeclaredConstructor().newInstance();
    }
}
