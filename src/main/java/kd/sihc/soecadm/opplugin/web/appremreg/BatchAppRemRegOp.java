/*
 * Drives the submit of a batch appointment and removal registration, soecadm_batchapprem. A
 * validator is registered first. In the transaction, removal-type entries whose affairs type is
 * "1" get their rempposorgrelid replaced by the matching empposrel id. The header status is set to
 * "A", failed entries are reset, and the submit time is cached under the bill's id. After the
 * transaction a realtime scheduled job is dispatched with the bill id, and that job does the
 * per-entry processing.
 */
package kd.sihc.soecadm.opplugin.web.appremreg;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.common.constants.BatchAppRemConstants;
import kd.sihc.soecadm.common.utils.EntityFieldUtils;
import kd.sihc.soecadm.opplugin.validator.appremreg.BatchAppRemRegSubmitValidator;

/**
 * 批量任免登记-操作插件
 */
public class BatchAppRemRegOp extends HRDataBaseOp implements BatchAppRemConstants {

    private static final Log LOG = LogFactory.getLog(BatchAppRemRegOp.class);

    private static final AppRemRegService APP_REM_REG_SERVICE = new AppRemRegService();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // All fields are loaded because entries and header fields are read and rewritten during
        // the transaction.
        evt.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soecadm_batchapprem"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        // 批量任免登记提交校验
        validatorsEventArgs.addValidator(new BatchAppRemRegSubmitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // Only the first data entity is processed.
        DynamicObject dataEntity = args.getDataEntities()[0];
        // Entry relation ids are rewritten before the status is reset, all in the same
        // transaction.
        setRempposorgrelIdWhenSubmit(dataEntity);
        dataEntity.set("status", "A");
        // 将提交状态为C的条目重置为A，并清空失败原因
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("apprementry");
        entrys.stream().filter(entry -> "C".equals(entry.getString("submitstatus")))
                .forEach(entry -> {
                    entry.set("submitstatus", "A");
                    entry.set("failreason", null);
                });
        // 在应用缓存中记录提交时间
        IAppCache appCache = AppCache.get("soecadm_batchapprem");
        // The key joins the entity name and id, so id 123 gives "soecadm_batchapprem123".
        appCache.put("soecadm_batchapprem" + dataEntity.getLong("id"), new Date());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        // The job is dispatched after every execution of this operation, with no check on the
        // operation key.
        DynamicObject dataEntity = afterOperationArgs.getDataEntities()[0];
        dispatchBatchAppRemTask(dataEntity);
    }

    /**
     * 在提交时根据选人结果设置任职关系
     *
     * @param dataEntity 操作数据包
     */
    private void setRempposorgrelIdWhenSubmit(DynamicObject dataEntity) {
        Object org = dataEntity.get("org");
        String isAcrPersonnel = dataEntity.getString("isacrpersonnel");
        // appRemRelMap(key:rempposorgrelid value:条目下标)
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("apprementry");
        // Key is the entry's rempposorgrelid and value is the entry's position. If two entries
        // share an id, only the later index is kept, so the earlier entry is not rewritten.
        Map<Long, Integer> appRemRelMap = new HashMap<>(16);
        // index counts every entry, not just type "2", so it stays equal to the position used by
        // entrys.get(value).
        int index = 0;
        for (DynamicObject entry : entrys) {
            String appRemType = entry.getString("appremtype");
            // 只处理任免类型为2的条目
            if ("2".equals(appRemType)) {
                String positionChangeType = entry.getString("positionchangetype");
                // 构造免职登记数据以判断事务类型
                DynamicObject appRemReg = CommonRepository.generateDynamicObject("soecadm_appremreg");
                appRemReg.set("org", org);
                appRemReg.set("isacrpersonnel", isAcrPersonnel);
                appRemReg.set("appremtype", appRemType);
                appRemReg.set("positionchangetype", positionChangeType);
                String appRemRegAffairsType = APP_REM_REG_SERVICE.getAppRemRegAffairstype(appRemReg);
                // 事务类型为1时在appRemRelMap中记录，准备设置该行条目
                if ("1".equals(appRemRegAffairsType)) {
                    LOG.info("setRempposorgrelIdWhenSubmit index:{} rempposorgrelid:{}", index, entry.getLong("rempposorgrelid"));
                    appRemRelMap.put(entry.getLong("rempposorgrelid"), index);
                }
            }
            index++;
        }
        // 查询任职关系表，与要设置的任职关系做匹配，set上匹配的关系id
        if (appRemRelMap.size() > 0) {
            DynamicObject[] appRemRelByAppRemIds = AppRemHRPIService.getAppRemRelByAppRemIds(new ArrayList<>(appRemRelMap.keySet()));
            if (ArrayUtils.isNotEmpty(appRemRelByAppRemIds)) {
                // Maps relation id to empposrel.id. Collectors.toMap throws IllegalStateException
                // on duplicate ids and NullPointerException when a value is null.
                Map<Long, Long> empMap = Arrays.stream(appRemRelByAppRemIds)
                        .collect(Collectors.toMap(rel -> rel.getLong("id"), rel -> rel.getLong("empposrel.id")));
                appRemRelMap.forEach((key, value) -> {
                    // If a key has no matching relation, get returns null and that entry's
                    // rempposorgrelid is cleared.
                    Long empposrelId = empMap.get(key);
                    entrys.get(value).set("rempposorgrelid", empposrelId);
                    LOG.info("setRempposorgrelIdWhenSubmit set index:{} rempposorgrelid:{}", value, empposrelId);
                });
            }
        }
    }

    private void dispatchBatchAppRemTask(DynamicObject dataEntity) {
        // A random UUID id makes each dispatch a separate job. The task class is given only by its
        // name, and the job runs in the caller's current language.
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("soecadm");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName("BatchAppRemTask");
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname("kd.sihc.soecadm.business.domain.appremreg.batch.BatchAppRemTask");
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
        // The bill id is passed as a string, e.g. id 123 becomes "123".
        params.put("batchAppRemId", String.valueOf(dataEntity.getLong("id")));
        jobInfo.setParams(params);
        JobClient.dispatch(jobInfo);
    }
}
