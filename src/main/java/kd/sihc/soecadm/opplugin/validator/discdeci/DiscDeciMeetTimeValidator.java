/*
 * Checks the meeting time of each discussion decision: a record without one, or whose meeting is
 * still to come, is refused, and the message names the running operation.
 */
package kd.sihc.soecadm.opplugin.validator.discdeci;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class DiscDeciMeetTimeValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        Date now = new Date();
        for (ExtendedDataEntity extendedData : getDataEntities()) {
            Date meetTime = extendedData.getDataEntity().getDate("meettime");
            if (meetTime == null) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("请填写会议时间后再%s。",
                    "DiscDeciMeetTimeValidator_0", "sihc-soecadm-opplugin"), getOperationName()));
            } else if (meetTime.after(now)) {
                addErrorMessage(extendedData, String.format(ResManager.loadKDString("会议时间未到，不允许%s。",
                    "DiscDeciMeetTimeValidator_1", "sihc-soecadm-opplugin"), getOperationName()));
            }
        }
    }
}
