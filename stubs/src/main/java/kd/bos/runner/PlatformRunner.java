/*
 * Stand-in for the platform's front end: reads one JSON file (the current user, rows to put in
 * the store, steps to run), runs each step's operation through the engine, prints each step's
 * result and then the store as JSON. Dates are "yyyy-MM-dd"; references are given as ids.
 */
package kd.bos.runner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.store.DataStore;

public class PlatformRunner {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: PlatformRunner <input.json>");
            System.exit(2);
        }
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8),
                Feature.OrderedField);
        RequestContext.get().setCurrUserId(input.getLongValue("user"));
        JSONObject rows = input.getJSONObject("rows");
        for (String entity : rows == null ? new ArrayList<String>() : rows.keySet()) {
            for (Object row : rows.getJSONArray(entity)) {
                DataStore.save(toRow(EntityMetadataCache.getDataEntityType(entity), (JSONObject) row));
            }
        }
        JSONArray steps = input.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            String entity = step.getString("entity");
            String operation = step.getString("operation");
            String head = "step " + (i + 1) + " " + entity + " " + operation + ": ";
            List<DynamicObject> data = new ArrayList<>();
            for (Object id : step.getJSONArray("ids") == null ? new JSONArray() : step.getJSONArray("ids")) {
                DynamicObject row = DataStore.loadSingle(entity, id);
                if (row == null) {
                    System.out.println(head + "no " + entity + " with id " + id);
                } else {
                    data.add(row);
                }
            }
            for (Object row : step.getJSONArray("rows") == null ? new JSONArray() : step.getJSONArray("rows")) {
                data.add(toRow(EntityMetadataCache.getDataEntityType(entity), (JSONObject) row));
            }
            OperateOption option = OperateOption.create();
            JSONObject options = step.getJSONObject("options");
            if (options != null) {
                options.forEach((key, value) -> option.setVariableValue(key, String.valueOf(value)));
            }
            OperationResult result = OperationServiceHelper.executeOperate(operation, entity, data.toArray(new DynamicObject[0]), option);
            if (result.getMessages().isEmpty()) {
                System.out.println(head + (result.isSuccess() ? "succeeded" : "failed"));
            }
            result.getMessages().forEach(message -> System.out.println(head + message));
        }
        System.out.println(JSON.toJSONStringWithDateFormat(DataStore.dump(), "yyyy-MM-dd", SerializerFeature.PrettyFormat));
    }

    private static DynamicObject toRow(DynamicObjectType type, JSONObject json) throws ParseException {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> field : json.entrySet()) {
            DynamicProperty property = type.getProperty(field.getKey());
            Object value = field.getValue();
            if (property != null && "entry".equals(property.getType())) {
                for (Object entry : (JSONArray) value) {
                    row.getDynamicObjectCollection(field.getKey()).add(toRow(property.getEntryType(), (JSONObject) entry));
                }
            } else if (property != null && "date".equals(property.getType()) && value instanceof String) {
                row.set(field.getKey(), new SimpleDateFormat("yyyy-MM-dd").parse((String) value));
            } else {
                row.set(field.getKey(), value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        }
        return row;
    }
}
