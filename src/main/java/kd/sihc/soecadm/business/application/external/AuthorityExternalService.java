package kd.sihc.soecadm.business.application.external;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.DimValueResult;

/**
 * The current user's permitted values of a dimension, from the perm_userorg rows of the user and
 * that dimension (the rows are not kept per entity): none means no permission (null), a row with
 * isall means every value.
 */
public class AuthorityExternalService {

    public static DimValueResult getDimValueResult(String dimension, String entity) {
        DynamicObject[] rows = new HRBaseServiceHelper("perm_userorg").loadDynamicObjectArray(new QFilter[]{
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("permitem", "=", dimension)});
        if (rows.length == 0) {
            return null;
        }
        boolean all = Arrays.stream(rows).anyMatch(row -> row.getBoolean("isall"));
        return new DimValueResult(all, Arrays.stream(rows).map(row -> row.getString("org")).collect(Collectors.toList()));
    }
}
