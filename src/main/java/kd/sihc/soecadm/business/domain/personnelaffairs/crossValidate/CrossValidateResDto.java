package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import java.util.ArrayList;
import java.util.List;

/**
 * The cross validation messages of one employee.
 */
public class CrossValidateResDto {

    private final List<CrossValidateMsg> msgs = new ArrayList<>(4);

    public List<CrossValidateMsg> getMsgs() {
        return msgs;
    }
}
