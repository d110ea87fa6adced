package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The admin orgs a user may pick: the org of each perm_userorg row of the user and permission
 * item (the rows are not kept per application or entity).
 */
public class AuthorityDomainService {

    public static List<Long> getUserAdminOrg(long userId, String appId, String entity, String permItem) {
        return Arrays.stream(new HRBaseServiceHelper("perm_userorg").loadDynamicObjectArray(new QFilter[]{
                        new QFilter("user", "=", userId).and("permitem", "=", permItem)}))
                .map(row -> row.getLong("org")).collect(Collectors.toList());
    }
}
