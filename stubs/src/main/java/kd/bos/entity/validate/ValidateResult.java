/*
 * Stand-in for the platform: a validator's error messages and the rows they are about.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public class ValidateResult {

    private final List<String> messages = new ArrayList<>();
    private final Set<ExtendedDataEntity> failed = Collections.newSetFromMap(new IdentityHashMap<>());

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isFailed(ExtendedDataEntity dataEntity) {
        return failed.contains(dataEntity);
    }

    void addError(ExtendedDataEntity dataEntity, String message) {
        failed.add(dataEntity);
        messages.add(message);
    }
}
