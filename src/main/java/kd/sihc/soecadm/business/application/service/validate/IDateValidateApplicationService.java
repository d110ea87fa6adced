package kd.sihc.soecadm.business.application.service.validate;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

/**
 * Checks the effective dates of appointment and removal items.
 */
public interface IDateValidateApplicationService {

    /**
     * One response per item; its result is the item's entityId.
     */
    List<ResponseDTO<?>> dateValidate(List<DateValidateDTO> dateValidateDTOList);
}
