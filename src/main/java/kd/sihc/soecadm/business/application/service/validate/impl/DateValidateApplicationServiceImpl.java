/*
 * Checks each input item's effective date against the latest start date among the employee's valid
 * post relations and answers with a success or failure response keyed by the item's entityId. One
 * helper on hrpi_empposorgrel is made per call and shared by all items, while each item runs its
 * own query. The responses keep the order of the input list.
 */
package kd.sihc.soecadm.business.application.service.validate.impl;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.application.service.validate.IDateValidateApplicationService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

public class DateValidateApplicationServiceImpl implements IDateValidateApplicationService {

    /**
     * The date rule: an appointment or removal cannot take effect before the employee's current
     * post situation began, so an input date before the start date of any of the employee's
     * current valid relations (hrpi_empposorgrel, businessstatus "1") fails.
     */
    @Override
    public List<ResponseDTO<?>> dateValidate(List<DateValidateDTO> dateValidateDTOList) {
        HRBaseServiceHelper relHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        return dateValidateDTOList.stream().<ResponseDTO<?>>map(dto -> {
            QFilter filter = new QFilter("employee", "=", dto.getEmployeeId()).and("businessstatus", "=", "1");
            // Only the latest start date matters: a date not before the maximum is not before any
            // other. Relations without a start date are dropped, and an employee with no relation
            // passes.
            Optional<Date> latestStart = Arrays.stream(relHelper.loadDynamicObjectArray(new QFilter[]{filter}))
                .map(rel -> rel.getDate("startdate")).filter(Objects::nonNull).max(Date::compareTo);
            // The check uses strict before, so equal dates pass. An input on the start day itself
            // passes, and one a day earlier fails.
            if (latestStart.isPresent() && dto.getInputDate().before(latestStart.get())) {
                String message = String.format(ResManager.loadKDString("实际生效日期不能早于当前任职的开始日期%s。",
                    "DateValidateApplicationServiceImpl_0", "sihc-soecadm-business", new Object[0]),
                    new SimpleDateFormat("yyyy-MM-dd").format(latestStart.get()));
                return new ResponseDTO<>(false, dto.getEntityId(), message);
            }
            // A passing item carries no message.
            return new ResponseDTO<>(true, dto.getEntityId(), null);
        }).collect(Collectors.toList());
    }
}
