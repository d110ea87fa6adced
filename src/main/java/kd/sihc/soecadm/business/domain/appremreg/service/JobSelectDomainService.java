package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The job grades and levels one may pick for a post: the rows of hbjm_jobgrade / hbjm_joblevel
 * kept for that post pattern and post id; none without a post.
 */
public class JobSelectDomainService {

    public static List<Long> getJobGradeF7Range(String postPattern, DynamicObject post) {
        return range("hbjm_jobgrade", postPattern, post);
    }

    public static List<Long> getJobLevelF7Range(String postPattern, DynamicObject post) {
        return range("hbjm_joblevel", postPattern, post);
    }

    private static List<Long> range(String entity, String postPattern, DynamicObject post) {
        long postId = post == null ? 0L : post.getLong("id");
        return Arrays.stream(new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{
                        new QFilter("postpattern", "=", postPattern).and("post", "=", postId)}))
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
