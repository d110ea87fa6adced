/*
 * Validates the actual effective dates entered on direct-dispatch rows. For each bill it
 * batch-loads the wait-dispatch records referenced by the dispbatchapprem rows. It builds one
 * DateValidateDTO per eligible row from the row and its wait-dispatch record, and sends them all
 * in one call to the date validation service. Failed responses are keyed by the Long in their
 * result and matched back to rows by wait-dispatch id. Each match adds an error prefixed with the
 * person's name, plus the person number when another row has the same name. Any exception for a
 * bill is logged and gives that bill an error.
 */
package kd.sihc.soecadm.opplugin.validator.disp;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.application.service.validate.IDateValidateApplicationService;
import kd.sihc.soecadm.business.application.service.validate.impl.DateValidateApplicationServiceImpl;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

public class CompleteDispDate4DirectDispValidator extends HRCoreBaseBillValidator {

    private static final WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);

    private static final Log logger = LogFactory.getLog(CompleteDispDate4DirectDispValidator.class);

    @Override
    public void validate() {
        // Base bill checks run before the date checks.
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            // Each bill is wrapped in its own try block, so one failing bill does not stop
            // validation of the others; the failing bill gets an error.
            try {
                dateValidate(extendedDataEntity);
            } catch (Exception e) {
                logger.error("date validate error ", e);
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("生效日期校验失败。",
                        "CompleteDispDate4DirectDispValidator_0", "sihc-soecadm-opplugin", new Object[0]));
            }
        }

    }

    /**
     * Builds the DTO list for one bill, calls the date service, and turns the failed responses
     * into error messages on that bill.
     */
    private void dateValidate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        List<DateValidateDTO> dateValidateDTOList = Lists.newArrayListWithCapacity(10);
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("dispbatchapprem");
        // Wait-dispatch ids are kept in row order; the error loop below walks this list, so
        // messages follow row order.
        List<Long> waitDispIds = collection.stream().map(wait -> wait.getLong("waitdisp")).collect(Collectors.toList());
        // One batch query loads every referenced wait-dispatch record; rows are matched to them by
        // id later.
        List<DynamicObject> waitDispColl = Arrays.asList(waitDispQueryService.queryByIds(waitDispIds));

        for (DynamicObject obj : collection) {
            DynamicObject appremer = obj.getDynamicObject("appremper");
            // Only rows whose appremper type is "0" and that have an actual effective date are
            // validated; other rows are skipped silently.
            if ("0".equals(appremer.getString("type")) && !Objects.isNull(obj.getDate("actuallyeffectdate"))) {
                DateValidateDTO dateValidateDTO = new DateValidateDTO();
                dateValidateDTO.setInputDate(obj.getDate("actuallyeffectdate"));
                dateValidateDTO.setAppRemPerId(appremer.getLong("id"));
                // A non-empty apositionname makes the row an appointment; otherwise it is treated
                // as a removal.
                dateValidateDTO.setAppRemType(HRStringUtils.isNotEmpty(obj.getString("apositionname")) ? AppRemTypeEnum.APPOINT : AppRemTypeEnum.REMOVE);
                dateValidateDTO.setEmployeeId(appremer.getLong("employee.id"));
                long waitDispId = obj.getLong("waitdisp");
                // If no loaded wait-dispatch record matches, company, org, post pattern and
                // position ids stay unset on the DTO.
                Optional<DynamicObject> first = waitDispColl.stream().filter(waitDisp -> waitDisp.getLong("id") == waitDispId).findFirst();
                if (first.isPresent()) {
                    DynamicObject waitObj = first.get();
                    dateValidateDTO.setCompanyId(waitObj.getLong("company.id"));
                    dateValidateDTO.setAdminOrgId(waitObj.getLong("adminorg.id"));
                    dateValidateDTO.setPostPattern(waitObj.getString("postpattern"));

                    // An empty reference sets the id to null rather than 0.
                    dateValidateDTO.setStdPositionId(Objects.isNull(waitObj.getDynamicObject("stposition")) ? null : waitObj.getDynamicObject("stposition").getLong("id"));
                    dateValidateDTO.setJobId(Objects.isNull(waitObj.getDynamicObject("job")) ? null : waitObj.getDynamicObject("job").getLong("id"));
                    dateValidateDTO.setPositionId(Objects.isNull(waitObj.getDynamicObject("position")) ? null : waitObj.getDynamicObject("position").getLong("id"));

                }


                dateValidateDTO.setAppRemId(obj.getLong("appremid"));
                dateValidateDTO.setAppRemRegId(obj.getLong("appremregid"));
                // samePerAuth is true unless isacrpersonnel is "1"; mainApp is true unless
                // ismainpost is "0", so an empty value counts as a main post.
                dateValidateDTO.setSamePerAuth("1".equals(obj.getString("isacrpersonnel")) ? false : true);
                dateValidateDTO.setMainApp("0".equals(obj.getString("ismainpost")) ? false : true);
                // Full-time only when the post type number is exactly "1010_S".
                dateValidateDTO.setFullTimeApp("1010_S".equals(obj.getString("postype.number")));
                dateValidateDTO.setValidate(true);
                dateValidateDTO.setFormId("soecadm_completedisp");
                // entityId carries the wait-dispatch id, which is the same key the failure lookup
                // below uses.
                dateValidateDTO.setEntityId(obj.getLong("waitdisp"));
                dateValidateDTO.setTgtInp(false);
                dateValidateDTO.setAddRecord(obj.getBoolean("isaddrecord"));
                dateValidateDTOList.add(dateValidateDTO);
            }

        }

        if (CollectionUtils.isNotEmpty(dateValidateDTOList)) {
            // Logs the full DTO list as JSON before calling the service.
            logger.info("CompleteDispDateValidator.validate.dateValidateDTOList -> {}", JSONArray.toJSONString(dateValidateDTOList));
            IDateValidateApplicationService iDateValidateApplicationService = new DateValidateApplicationServiceImpl();
            List<ResponseDTO<?>> responseDTOS = iDateValidateApplicationService.dateValidate(dateValidateDTOList);
            // No responses means no errors for this bill.
            if (CollectionUtils.isEmpty(responseDTOS)) {
                return;
            }

            Map<Long, String> failMap = Maps.newHashMapWithExpectedSize(16);
            // Keeps only non-null failed responses; if two failures carry the same id, the later
            // message overwrites the earlier one.
            responseDTOS.stream().filter(dto -> Objects.nonNull(dto) && !dto.getSuccess()).forEach(dto -> failMap.put((Long) dto.getResult(), dto.getMessage()));

            // A wait-dispatch id that appears on several rows is visited once per occurrence, so
            // its error is added that many times.
            for (Long waitDispId : waitDispIds) {

                if (failMap.containsKey(waitDispId)) {
                    DynamicObject object = collection.stream()
                            .filter(coll -> coll.getLong("waitdisp") == waitDispId)
                            .findFirst()
                            .orElseGet(null);
                    // The row must exist and have an appremper property before its name and number
                    // are read.
                    if(object!=null && object.containsProperty("appremper")){
                        String type = object.getDynamicObject("appremper").getString("type");
                        String name = object.getString("appremper.name");
                        String number = object.getString("appremper.person.number");
                        // Detects another row with the same name but a different person number,
                        // meaning the name alone is ambiguous.
                        Optional<DynamicObject> any = collection.stream()
                                .filter(coll -> !coll.getString("appremper.person.number").equals(number)
                                        && name.equals(coll.getString("appremper.name"))).findAny();
                        String valiNumber = ":";
                        // Example: names shared by numbers 001 and 002 with type "0" give the
                        // prefix "X(001)". A unique name, or a type other than "0", gives "X:".
                        if("0".equals(type) && any.isPresent()){
                            valiNumber="("+object.getString("appremper.person.number")+")";
                        }
                        addErrorMessage(extendedDataEntity, name + valiNumber + failMap.get(waitDispId));
                    }
                }
            }

        }
    }
}
