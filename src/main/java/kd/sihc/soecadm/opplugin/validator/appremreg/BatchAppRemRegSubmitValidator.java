/*
 * Validates submission of a batch appointment-and-removal bill, in which each entry row proposes
 * an appointment (type "1") or a removal (type "2") for one employee. validate() first rejects the
 * bill if a timestamp cached under its id is less than five minutes old. It then runs
 * cross-validation and per-entry checks: required fields, post pattern, range, job grade and
 * level, the removal's current post and cadre status. After that it resolves the removal records
 * and finally checks the entries of each employee together. Some steps write fields back onto
 * entries (rempposorgrelid, rdepemp, apostpattern, cadrecategory), so later steps rely on the
 * earlier ones having run.
 */
package kd.sihc.soecadm.opplugin.validator.appremreg;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soebs.business.domain.config.AppConfigService;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.AuthorityExternalService;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegOperateService;
import kd.sihc.soecadm.business.domain.appremreg.service.AuthorityDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.JobSelectDomainService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateMsg;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.BatchAppRemConstants;

import org.apache.commons.lang.StringUtils;

/**
 * Every error is attached to the first data entity, so the whole bill gets one combined error
 * list; messages about a single entry are prefixed with the person's name and number from
 * getPrefixMessage.
 */
public class BatchAppRemRegSubmitValidator extends HRDataBaseValidator implements BatchAppRemConstants {
    /**
     * Fetched once through ServiceFactory and shared by all instances; only its crossValidates
     * method is used here.
     */
    private static final AppRemRegOperateService APP_REM_REG_OPERATE_SERVICE =
            ServiceFactory.getService(AppRemRegOperateService.class);


    @Override
    public void validate() {
        // Base validation runs first; any errors it adds also count in the getValidateResult check
        // made before the per-employee checks.
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Only the first data entity is read; the persons of the batch are rows of its apprementry
        // collection.
        DynamicObject dataEntity = dataEntities[0].getDataEntity();
        IAppCache appCache = AppCache.get("soecadm_batchapprem");
        // The cache key joins the cache name with the bill id, so each bill has its own timestamp;
        // no entry means no recent operation and the check is skipped.
        Date opdate = appCache.get("soecadm_batchapprem" + dataEntity.getLong("id"), Date.class);
        if (opdate != null) {
            long time = opdate.getTime();
            long nowTime = new Date().getTime();
            // 5 * 60 * 1000 is 300000 ms; a timestamp stored 180000 ms ago gives a difference
            // under 300000, so the bill is rejected and nothing else is checked.
            if (nowTime - time < 5 * 60 * 1000) {
                addErrorMessage(dataEntities[0], ResManager.loadKDString("操作太频繁，请五分钟后再试。",
                        "BatchAppRemRegSubmitValidator_31", "sihc-soecadm-opplugin", new Object[]{}));
                return;
            }
        }
        // 新增任免人员信息的提交校验
        // 获得任免人员信息,没有任免人员信息提示:请填写“任免人员信息”。
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("apprementry");
        // No return follows this error, so processing continues; with no entries the later streams
        // and loops are empty and add nothing.
        if (entrys.isEmpty()) {
            addErrorMessage(dataEntities[0],
                    ResManager.loadKDString("请填写“任免人员信息”。", "BatchAppRemRegSubmitValidator_11", "sihc-soecadm-opplugin", new Object[]{}));
        }
        //过滤已成功的分录
        List<DynamicObject> apprementry = entrys.stream().filter(entry -> !"B".equals(entry.getString("submitstatus"))).collect(Collectors.toList());
        // Everything from here on, including this id set, uses only the filtered entries, so rows
        // with submit status "B" are never rechecked.
        Set<Long> employeeIds = apprementry.stream().map(item -> item.getLong("employee.id")).collect(Collectors.toSet());
        List<DynamicObject> employees = apprementry.stream().map(item -> item.getDynamicObject("employee")).collect(Collectors.toList());
        // The valid records are looked up once per distinct employee up front, so checkRemJobInfo
        // reads them from this map instead of calling the service per row; keys come from a Set,
        // so toMap never sees a duplicate key.
        Map<Long, DynamicObject[]> appRemRelMap = employeeIds.stream().collect(Collectors.toMap(obj -> obj, AppRemHRPIService::getValidBusinessStatusAppRemRel));
        List<CrossValidateResDto> crossValidateResDtos = APP_REM_REG_OPERATE_SERVICE.crossValidates(employees);
        // All error-type messages from every result are added before returning, so the user sees
        // every conflict at once; messages of any other type are ignored.
        if (!crossValidateResDtos.isEmpty()) {
            boolean tag = false;
            for (CrossValidateResDto crossValidateResDto : crossValidateResDtos) {
                List<CrossValidateMsg> msgs = crossValidateResDto.getMsgs();
                for (CrossValidateMsg crossValidateMsg : msgs) {
                    if ("error".equals(crossValidateMsg.getMsgType())) {
                        addErrorMessage(dataEntities[0], crossValidateMsg.getMsgInfo());
                        tag = true;
                    }

                }
            }
            if (tag) {
                return;
            }
        }

        //权限校验使用
        List<Long> userAdminOrg = AuthorityDomainService.getUserAdminOrg(
                RequestContext.get().getCurrUserId(), "soecadm",
                "soecadm_appremreg", "47150e89000000ac");
        // 是否可用干部档案标识
        boolean isUseCadrefile = !AppConfigService.getInstance().getIsCloseCadrefile();

        // Each break stops the loop at the first failing entry, so later entries are not checked
        // in this pass. mustInputCheck and the job grade and level messages do not stop the loop.
        for (DynamicObject object : apprementry) {
            DynamicObject employee = object.getDynamicObject("employee");
            String prefixMessage = getPrefixMessage(employee);
            String aPostPattern = object.getString("apostpattern");
            String stPositionNum = object.getString("stposition.number");
            String positionNum = object.getString("position.number");
            String jobNum = object.getString("job.number");
            String posTypeNum = object.getString("postype.number");
            String isMainPost = object.getString("ismainpost");
            //必填校验
            mustInputCheck(object, prefixMessage);
            // The pattern decides which reference must be filled: "0" needs a standard position,
            // "1" a position, "2" a job. Any other value skips this check.
            if ("0".equals(aPostPattern)) {
                if (stPositionNum == null) {
                    addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("请填写“标准岗位”。", "BatchAppRemRegSubmitValidator_0",
                            "sihc-soecadm-opplugin", new Object[]{}));
                    break;
                }
            } else if ("1".equals(aPostPattern)) {
                if (positionNum == null) {
                    addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("请填写“岗位”。", "BatchAppRemRegSubmitValidator_1",
                            "sihc-soecadm-opplugin", new Object[]{}));
                    break;
                }
            } else if ("2".equals(aPostPattern)) {
                if (jobNum == null) {
                    addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("请填写“职位”。", "BatchAppRemRegSubmitValidator_2",
                            "sihc-soecadm-opplugin", new Object[]{}));
                    break;
                }
            }
            // Checked for every entry regardless of type: an entry whose posture type number is
            // "1020_S" may not be marked as main post.
            if ("1020_S".equals(posTypeNum) && "1".equals(isMainPost)) {
                addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("仅“全职任职”支持主任职任命。",
                        "BatchAppRemRegSubmitValidator_3", "sihc-soecadm-opplugin", new Object[]{}));
                break;
            }

            // 校验范围
            if (!checkRange(object, userAdminOrg, prefixMessage)) {
                break;
            }
            String postpattern = object.getString("apostpattern");
            DynamicObject position = null;
            // Picks the object that matches the pattern; for any other pattern it stays null and
            // is passed to JobSelectDomainService that way.
            if ("2".equals(postpattern)) {
                position = object.getDynamicObject("job");
            } else if ("1".equals(postpattern)) {
                position = object.getDynamicObject("position");
            } else if ("0".equals(postpattern)) {
                position = object.getDynamicObject("stposition");
            }
            List<Long> jobGradeF7Range = JobSelectDomainService.getJobGradeF7Range(postpattern, position);
            List<Long> jobLevelF7Range = JobSelectDomainService.getJobLevelF7Range(postpattern, position);
            long jobgradeId = object.getLong("jobgrade.id");
            long joblevelId = object.getLong("joblevel.id");
            // An id of 0 means the field is empty, so an unset grade or level is never reported as
            // out of range.
            if (jobgradeId != 0 && !jobGradeF7Range.contains(jobgradeId)) {
                addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("“职等”不在可选范围内。",
                        "BatchAppRemRegSubmitValidator_9", "sihc-soecadm-opplugin", new Object[]{}));
            }
            if (joblevelId != 0 && !jobLevelF7Range.contains(joblevelId)) {
                addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("“职级”不在可选范围内。",
                        "BatchAppRemRegSubmitValidator_10", "sihc-soecadm-opplugin", new Object[]{}));
            }
            // For removal entries this step writes rempposorgrelid, rdepemp and apostpattern onto
            // the entry, and the removal-record lookup below reads rempposorgrelid. This loop must
            // therefore run first.
            if (!checkRemJobInfo(object, appRemRelMap, employee)) {
                break;
            }
            // Runs only after the current-post match succeeded, so a person whose post changed
            // gets that message rather than the cadre one.
            if (!checkRemInfoIsCadre(object, employee, isUseCadrefile)) {
                break;
            }
        }

        //分录存在拟免的情况下进行校验
        List<Long> appRemRelIds = apprementry.stream().filter(entry -> "2".equals(entry.getString("appremtype")))
                .map(entry -> entry.getLong("rempposorgrelid")).collect(Collectors.toList());
        // Only ids returned by this lookup count as still-valid records; the list is used for
        // membership and the map to read each record's cadre category.
        DynamicObject[] appRemRels = AppRemHRPIService.getAppRemRelByAppRemIds(appRemRelIds);
        List<Long> existIds = Arrays.stream(appRemRels).map(rel -> rel.getLong("id")).collect(Collectors.toList());
        Map<Long, DynamicObject> maps = Arrays.stream(appRemRels).collect(Collectors.toMap(rel -> rel.getLong("id"), rel -> rel));
        //判断是否所选的任职经历仍为有效的任职经历
        for (DynamicObject object : apprementry) {
            long appRemId = object.getLong("rempposorgrelid");
            // A removal whose referenced record is missing from the lookup gets an error. One that
            // is found has its cadre category copied from the record onto the entry, overwriting
            // what the user entered.
            if ("2".equals(object.getString("appremtype")) && appRemId != 0 && !existIds.contains(appRemId)) {
                DynamicObject employee = object.getDynamicObject("employee");
                String prefixMessage = getPrefixMessage(employee);
                addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("拟免职信息不存在生效的任免经历，请核实数据。",
                        "BatchAppRemRegSubmitValidator_29", "sihc-soecadm-opplugin", new Object[]{}));
            } else if ("2".equals(object.getString("appremtype")) && appRemId != 0 && existIds.contains(appRemId)) {
                //设置干部类别字段值=当前任免关系的岗位干部类别字段值
                object.set("cadrecategory", maps.get(appRemId).get("cadrecat"));
            }
        }
        // 大批量数据提交，有必填项校验之类的错误可以先终止处理
        if (!this.getValidateResult().isSuccess()) {
            return;
        }
        //同一批次，同一人员任免判断是否合法
        for (Long employeeId : employeeIds) {
            // Each employee id came from this same list, so the filtered list always has at least
            // one entry and get(0) is used for the person's name.
            List<DynamicObject> employeeEntry = apprementry.stream().filter(entry -> employeeId.equals(entry.getLong("employee.id"))).collect(Collectors.toList());
            DynamicObject employee = employeeEntry.get(0).getDynamicObject("employee");
            String prefixMessage = getPrefixMessage(employee);
            // 判断任免批次是否一致
            Set<String> apprembatch = employeeEntry.stream().map(entry -> entry.getString("apprembatch")).collect(Collectors.toSet());
            // All entries of one person must share one batch value; otherwise the person is
            // skipped with an error and the remaining checks for them do not run.
            if (apprembatch.size() > 1) {
                addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("同一任免人员的“任免批次”不同。",
                        "BatchAppRemRegSubmitValidator_5", "sihc-soecadm-opplugin", new Object[]{}));
                continue;
            }

            //获得任免的次数
            long appCount = employeeEntry.stream().filter(entry -> HRStringUtils.equals(entry.getString("appremtype"), "1") &&
                    HRStringUtils.equals(entry.getString("ismainpost"), "1")).count();
            // Counts appointments whose method is "0"; a non-zero count exempts the person from
            // the first main-post rule below.
            long cadreCategory = employeeEntry.stream().filter(entry -> HRStringUtils.equals(entry.getString("appremtype"), "1") &&
                    HRStringUtils.equals(entry.getString("appremmethod"), "0")).count();
            // Counts all appointment entries, main post or not.
            long appEntryCount = employeeEntry.stream().filter(entry -> HRStringUtils.equals(entry.getString("appremtype"), "1")).count();
            //获得免职的次数
            long remCount = employeeEntry.stream().filter(entry -> HRStringUtils.equals(entry.getString("appremtype"), "2") &&
                    HRStringUtils.equals(entry.getString("ismainpost"), "1")).count();
            // Example: one main-post removal, two appointments with neither marked main post and
            // no method "0" entry gives 0, 1, 0, 2. The condition holds, so the user must pick a
            // main post among the appointments.
            if (cadreCategory == 0 && remCount == 1 && appCount == 0 && appEntryCount > 0) {
                addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("请至少选择一个主任职。", "BatchAppRemRegSubmitValidator_28",
                        "sihc-soecadm-opplugin", new Object[]{}));
                continue;
            } else if (appCount <= 1 && (appCount <= 0 || (appCount - remCount >= 0))) {
                //同一任免人员下，不可存在相同岗位、标准岗位、职位组合
                if (!checkAppJob(employeeEntry)) {
                    addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("同一任免人员同一部门下“岗位/标准岗位/职位”重复。",
                            "BatchAppRemRegSubmitValidator_8", "sihc-soecadm-opplugin", new Object[]{}));
                    continue;
                }
                //获得拟免的次数
                long remEntryCount = employeeEntry.stream().filter(entry -> HRStringUtils.equals(entry.getString("appremtype"), "2")).count();
                //分录中去重拟免任职记录
                Set<Long> remEmpposIds = employeeEntry.stream().filter(entry -> "2".equals(entry.getString("appremtype"))).map(entry -> entry.getLong("rempposorgrelid")).collect(Collectors.toSet());
                // Each removal entry must point at a distinct record. Two removals holding the
                // same record id give a set of size 1 against a count of 2, which raises the
                // duplicate message.
                if (remEmpposIds.size() != remEntryCount) {
                    addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("存在相同的拟免职信息，请检查数据。",
                            "BatchAppRemRegSubmitValidator_30", "sihc-soecadm-opplugin", new Object[]{}));
                }

            } else {
                // Reached when two or more appointments are main post, or one main-post
                // appointment is paired with more main-post removals. For example, appCount 1 and
                // remCount 2 gives 1 - 2 < 0.
                addErrorMessage(dataEntities[0], prefixMessage + ResManager.loadKDString("只能有一个主任职。",
                        "BatchAppRemRegSubmitValidator_6", "sihc-soecadm-opplugin", new Object[]{}));
                continue;
            }

        }

    }


    /**
     * 必填校验
     */
    private boolean mustInputCheck(DynamicObject entry, String prefixMessage) {
        // Appointments (type "1") and every other type have separate required fields; anything
        // other than "1" is treated as a removal.
        String appRemType = entry.getString("appremtype");
        // The separator text is loaded from resources. StringJoiner returns an empty string when
        // nothing was added, and the emptiness check at the end relies on that.
        StringJoiner pleaseFill = new StringJoiner(ResManager.loadKDString("、",
                "BatchAppRemRegSubmitValidator_15", "sihc-soecadm-opplugin", new Object[]{}));
        if (HRStringUtils.equals(appRemType, "1")) {
            // The first two fields are checked as a chain: a missing transfer type is reported
            // alone, and the method and all later fields are checked only once the earlier one is
            // present.
            if (HRObjectUtils.isEmpty(entry.get("positionchangetype"))) {
                pleaseFill.add(ResManager.loadKDString("“调动类型”", "BatchAppRemRegSubmitValidator_16",
                        "sihc-soecadm-opplugin", new Object[]{}));
            } else if (HRObjectUtils.isEmpty(entry.get("appremmethod"))) {
                pleaseFill.add(ResManager.loadKDString("“任免方式”", "BatchAppRemRegSubmitValidator_17",
                        "sihc-soecadm-opplugin", new Object[]{}));
            } else {
                String appRemMethod = entry.getString("appremmethod");
                // Only method "1" requires pattern, company, department, posture type and
                // main-post flag; other methods skip straight to the category and appointment-type
                // checks.
                if (HRStringUtils.equals(appRemMethod, "1")) {
                    if (HRObjectUtils.isEmpty(entry.get("apostpattern"))) {
                        pleaseFill.add(ResManager.loadKDString("“任岗模式”", "BatchAppRemRegSubmitValidator_18",
                                "sihc-soecadm-opplugin", new Object[]{}));
                    }
                    if (HRObjectUtils.isEmpty(entry.get("company"))) {
                        pleaseFill.add(ResManager.loadKDString("“公司”", "BatchAppRemRegSubmitValidator_19",
                                "sihc-soecadm-opplugin", new Object[]{}));
                    }
                    if (HRObjectUtils.isEmpty(entry.get("adminorg"))) {
                        pleaseFill.add(ResManager.loadKDString("“部门”", "BatchAppRemRegSubmitValidator_20",
                                "sihc-soecadm-opplugin", new Object[]{}));
                    }
                    if (HRObjectUtils.isEmpty(entry.get("postype"))) {
                        pleaseFill.add(ResManager.loadKDString("“任职类型”", "BatchAppRemRegSubmitValidator_22",
                                "sihc-soecadm-opplugin", new Object[]{}));
                    }
                    if (HRObjectUtils.isEmpty(entry.get("ismainpost"))) {
                        pleaseFill.add(ResManager.loadKDString("“是否主任职”", "BatchAppRemRegSubmitValidator_23",
                                "sihc-soecadm-opplugin", new Object[]{}));
                    }
                }
                // Required for every appointment whose transfer type and method are both filled.
                if (HRObjectUtils.isEmpty(entry.get("cadrecategory"))) {
                    pleaseFill.add(ResManager.loadKDString("“干部类别”", "BatchAppRemRegSubmitValidator_21",
                            "sihc-soecadm-opplugin", new Object[]{}));
                }
                if (HRObjectUtils.isEmpty(entry.get("aappointtype"))) {
                    pleaseFill.add(ResManager.loadKDString("“拟任职任免类型”", "BatchAppRemRegSubmitValidator_24",
                            "sihc-soecadm-opplugin", new Object[]{}));
                }
            }
        } else {
            // Removals need only their removal appointment type.
            if (HRObjectUtils.isEmpty(entry.get("rappointtype"))) {
                pleaseFill.add(ResManager.loadKDString("“拟免职任免类型”", "BatchAppRemRegSubmitValidator_25",
                        "sihc-soecadm-opplugin", new Object[]{}));
            }
        }
        // For example, with company and department missing, the message is the person prefix, then
        // the "please fill" text, then the two field names joined by the separator, then the
        // closing punctuation.
        if (!StringUtils.isEmpty(pleaseFill.toString())) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(prefixMessage);
            errorMessage.append(ResManager.loadKDString("请填写", "BatchAppRemRegSubmitValidator_26",
                    "sihc-soecadm-opplugin", new Object[]{}));
            errorMessage.append(pleaseFill);
            errorMessage.append(ResManager.loadKDString("。", "BatchAppRemRegSubmitValidator_27",
                    "sihc-soecadm-opplugin", new Object[]{}));
            addErrorMessage(this.getDataEntities()[0], errorMessage.toString());
            // true means an error was added for this entry; false means every required field was
            // present.
            return true;
        }
        return false;
    }

    /**
     * Returns false as soon as two appointment entries of one person share the same company,
     * department, post pattern and chosen post; removal entries are ignored.
     */
    private boolean checkAppJob(List<DynamicObject> employeeEntry) {
        boolean tag = true;
        List<DynamicObject> appEntry = employeeEntry.stream().filter(entry -> HRStringUtils.equals(entry.getString("appremtype"), "1")).collect(Collectors.toList());
        List<String> jobString = Lists.newArrayListWithCapacity(16);
        for (DynamicObject entry : appEntry) {
            // 校验相同组织部门下岗位/标准岗位/职位不可重复
            StringBuilder stringBuilder = new StringBuilder();
            long companyId = entry.getLong("company.id");
            long adminorgId = entry.getLong("adminorg.id");
            String apostpattern = entry.getString("apostpattern");
            // The key is the values concatenated without a separator. Company 12, department 345,
            // pattern "1" and position 678 give "123451678"; any other pattern adds no post id.
            stringBuilder.append(companyId).append(adminorgId).append(apostpattern);
            if ("1".equals(apostpattern)) {
                stringBuilder.append(entry.getLong("position.id"));
            } else if ("0".equals(apostpattern)) {
                stringBuilder.append(entry.getLong("stposition.id"));
            } else if ("2".equals(apostpattern)) {
                stringBuilder.append(entry.getLong("job.id"));
            }
            String job = stringBuilder.toString();
            // List.contains compares whole keys, so the first repeated key ends the scan with
            // false.
            if (jobString.contains(job)) {
                tag = false;
                break;
            }
            jobString.add(job);
        }
        return tag;
    }

    /**
     * 校验任命的公司、部门、岗位/标准岗位/职位的范围
     */
    private boolean checkRange(DynamicObject entry, List<Long> userAdminOrg, String prefixMessage) {
        // Returns false after adding exactly one message for the first failed check, or true when
        // all checks pass.
        boolean result = true;
        // Removals reuse an existing record, so only appointments are range-checked.
        if (HRStringUtils.equals(entry.getString("appremtype"), "2")) {
            return result;
        }
        // 校验公司、部门
        Long adminOrgId = entry.getLong("adminorg.id");
        Long companyId = entry.getLong("company.id");
        // Checks run only when both company and department are set; if either id is 0, the entry
        // passes without further checks.
        if (adminOrgId != 0 && companyId != 0) {
            if (!userAdminOrg.contains(companyId)) {
                addErrorMessage(this.getDataEntities()[0], prefixMessage + ResManager.loadKDString("“公司”不在可选范围内。",
                        "BatchAppRemRegSubmitValidator_12", "sihc-soecadm-opplugin", new Object[]{}));
                return false;
            }
            if (!userAdminOrg.contains(adminOrgId)) {
                addErrorMessage(this.getDataEntities()[0], prefixMessage + ResManager.loadKDString("“部门”不在可选范围内。",
                        "BatchAppRemRegSubmitValidator_13", "sihc-soecadm-opplugin", new Object[]{}));
                return false;
            }
            // 校验公司是否一致
            DynamicObject adminorg = entry.getDynamicObject("adminorg");
            // The department's own company must equal the chosen company; a mismatch is reported
            // with the department message.
            long orgCompanyId = adminorg.getLong("company.id");
            if (!companyId.equals(orgCompanyId)) {
                addErrorMessage(this.getDataEntities()[0], prefixMessage + ResManager.loadKDString("“部门”不在可选范围内。",
                        "BatchAppRemRegSubmitValidator_13", "sihc-soecadm-opplugin", new Object[]{}));
                return false;
            }
            // 校验岗位
            DynamicObject position = entry.getDynamicObject("position");
            // A chosen position must belong to the chosen department; comparing boxed Long with
            // equals checks the value, not the reference.
            if (position != null && !adminOrgId.equals(position.getLong("adminorg.id"))) {
                addErrorMessage(this.getDataEntities()[0], prefixMessage + ResManager.loadKDString("“岗位”不在可选范围内。",
                        "BatchAppRemRegSubmitValidator_14", "sihc-soecadm-opplugin", new Object[]{}));
                return false;
            }
            // 校验标准岗位
            DynamicObject stPosition = entry.getDynamicObject("stposition");
            if (stPosition != null) {
                // The allowed standard positions are looked up per entry from the chosen
                // department.
                List<Long> standardPositionIds = PersonDomainService.getStandardPositionIds(adminOrgId);
                if (!standardPositionIds.contains(stPosition.getLong("id"))) {
                    addErrorMessage(this.getDataEntities()[0], prefixMessage + ResManager.loadKDString("“标准岗位”不在可选范围内。",
                            "BatchAppRemRegSubmitValidator_14", "sihc-soecadm-opplugin", new Object[]{}));
                    return false;
                }
            }
            // 校验职位
            DynamicObject job = entry.getDynamicObject("job");
            if (job != null) {
                // A null permission result is reported as the job being out of range, before isAll
                // is read.
                DimValueResult dimValueResult = AuthorityExternalService.getDimValueResult("3CUZVOXOG9E8", "soecadm_appremreg");
                if (dimValueResult == null) {
                    addErrorMessage(this.getDataEntities()[0], prefixMessage + ResManager.loadKDString("“职位”不在可选范围内。",
                            "BatchAppRemRegSubmitValidator_32", "sihc-soecadm-opplugin", new Object[]{}));
                    return false;
                }
                // When the permission does not cover all values, each stored dimension value is
                // converted to a long id and the job's use organisation must be one of them.
                if (!dimValueResult.isAll()) {
                    List<Long> ids = Lists.newArrayListWithExpectedSize(dimValueResult.getDimValueIds().size());
                    dimValueResult.getDimValueIds().forEach(item -> ids.add(HRJSONUtils.getLongValOfCustomParam(item)));
                    long useorgID = job.getLong("useorg.id");
                    if (!ids.contains(useorgID)) {
                        addErrorMessage(this.getDataEntities()[0], prefixMessage + ResManager.loadKDString("“职位”不在可选范围内。",
                                "BatchAppRemRegSubmitValidator_32", "sihc-soecadm-opplugin", new Object[]{}));
                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 新增任免人员信息的提交校验-判断分录中的拟免人员信息
     */
    private boolean checkRemJobInfo(DynamicObject object, Map<Long, DynamicObject[]> appRemRelMap, DynamicObject employee) {
        //判断当前任免类型是否为2，是进入判断
        String appRemType = object.getString("appremtype");
        // Only removal entries (type "2") are compared; every other entry returns true unchanged.
        if (HRStringUtils.isNotEmpty(appRemType) && appRemType.equals("2")) {
            //1.比对任职信息是否变更
            long employeeId = employee.getLong("id");
            String prefixMessage = getPrefixMessage(employee);
            //用分录字段信息进行比较
            Long companyId = object.getLong("company.id");
            Long adminOrgId = object.getLong("adminorg.id");
            Long stPositionId = object.getLong("stposition.id");
            Long positionId = object.getLong("position.id");
            Long jobId = object.getLong("job.id");
            Long posTypeId = object.getLong("postype.id");
            String isMainPost = object.getString("ismainpost");
            //1.1从有效任职经历中过滤是否存在当前人员的任职经历
            DynamicObject[] appRemRels = appRemRelMap.get(employeeId);

            //1.2有效任职经历存在
            if (appRemRels.length > 0) {
                // Counts how many valid records match the entry; zero means the post recorded on
                // the entry no longer exists as a valid post.
                int hasData = 0;
                //1.3循环根据条件比较差别
                for (DynamicObject dynamicObject : appRemRels) {
                    Long objCompanyId = dynamicObject.getLong("company.boid");
                    Long objAdminOrgId = dynamicObject.getLong("adminorgvid.boid");
                    Long objPositionId = dynamicObject.getLong("positionvid.boid");
                    Long objStPositionId = dynamicObject.getLong("stdpositionvid.boid");
                    Long objJobId = dynamicObject.getLong("jobvid.boid");
                    Long objPosTypeId = dynamicObject.getLong("postype.id");
                    boolean objIsPrimary = dynamicObject.getBoolean("isprimappoint");
                    String objIsPrimaryStr = objIsPrimary ? "1" : "0";
                    // The entry must match the record's company, department, posture type and
                    // main-post flag, plus any one of position, standard position or job that the
                    // entry sets. The record's boolean flag becomes "1" or "0" to compare with the
                    // entry's string.
                    if (companyId.equals(objCompanyId) && adminOrgId.equals(objAdminOrgId) &&
                            (positionId != 0L && positionId.equals(objPositionId) || stPositionId != 0L && stPositionId.equals(objStPositionId)
                                    || jobId != 0L && jobId.equals(objJobId)) && posTypeId.equals(objPosTypeId)
                            && isMainPost.equals(objIsPrimaryStr)) {
                        // Each matching record overwrites the entry's fields, so with several
                        // matches the last one in array order wins.
                        long appRemRelId = dynamicObject.getLong("id");
                        //记录任职经历id
                        object.set("rempposorgrelid", appRemRelId);
                        //根据人员条线关系，将其中的部门人员id赋值给拟免部门人员
                        Long empposrelId = dynamicObject.getLong("empposrel.id");
                        // The department-employee id is copied only when the related record is
                        // found; otherwise rdepemp keeps its previous value.
                        DynamicObject empposorgrelDynWithId = AppRemHRPIService.getEmpposorgrelDynWithId(empposrelId);
                        if (!HRObjectUtils.isEmpty(empposorgrelDynWithId)) {
                            Long depEmpId = empposorgrelDynWithId.getLong("depemp.id");
                            object.set("rdepemp", depEmpId);
                        }
                        // The entry's post pattern is replaced by the record's position type, so
                        // later reads of apostpattern see the record's value.
                        object.set("apostpattern", dynamicObject.getString("apositiontype"));
                        hasData++;
                    }
                }

                // If records exist but none match, the error says the current post has changed. If
                // the employee has no valid records at all, the method returns true without an
                // error.
                if (hasData == 0) {
                    addErrorMessage(this.getDataEntities()[0], prefixMessage + ResManager.loadKDString("“现任职信息”已发生变化。", "BatchAppRemRegSubmitValidator_4",
                            "sihc-soecadm-opplugin", new Object[0]));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断人员是否为干部
     */
    private boolean checkRemInfoIsCadre(DynamicObject object, DynamicObject employee, boolean isUseCadrefile) {
        //判断当前任免类型是否为2，是进入判断
        String appRemType = object.getString("appremtype");
        // Only removals are checked, since only a cadre can be removed through this bill.
        if (HRStringUtils.isNotEmpty(appRemType) && appRemType.equals("2")) {
            long employeeId = employee.getLong("id");
            String prefixMessage = getPrefixMessage(employee);
            boolean isCadre;
            // The flag from validate chooses the service call: the cadre-file check when cadre
            // files are enabled, the general cadre check otherwise.
            if (isUseCadrefile) {
                // 调用HRPI服务，判断是否是干部
                isCadre = PersonExternalService.checkCadreWithEmployeeId(employeeId);
            } else {
                // 调用HRPI服务，判断是否是干部
                isCadre = PersonExternalService.isCadre(employeeId);
            }
            // A non-cadre gets an error and false, which stops the main entry loop.
            if (!isCadre) {
                addErrorMessage(this.getDataEntities()[0], prefixMessage + ResManager.loadKDString("该人员非干部，无法提交“免职登记”。", "BatchAppRemRegSubmitValidator_33",
                        "sihc-soecadm-business", new Object[0]));
                return false;
            }
        }
        return true;
    }


    /**
     * 获取报错信息前缀
     *
     * @param employeeDyn person
     * @return String
     */
    private String getPrefixMessage(DynamicObject employeeDyn) {
        // Both values are read through the employee's person reference.
        String personName = employeeDyn.getString("person.name");
        String personNum = employeeDyn.getString("person.number");
        // Produces the full-width form "name（number）：", for example "Name（0001）：", which is put in
        // front of each entry message.
        return personName + "（" + personNum + "）：";
    }

}
