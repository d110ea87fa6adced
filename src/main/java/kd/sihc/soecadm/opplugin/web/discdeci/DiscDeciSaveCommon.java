/*
 * Saves a discussion decision from its bill view before an operation runs on it: the position
 * rows take the org of the position picked in them, then the records are stored.
 */
package kd.sihc.soecadm.opplugin.web.discdeci;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface DiscDeciSaveCommon {

    default void handlePositionChange(DynamicObject[] discDecis) {
        for (DynamicObject discDeci : discDecis) {
            for (DynamicObject row : discDeci.getDynamicObjectCollection("perpositionentity")) {
                // A changed position carries its administrative org and that org's company.
                DynamicObject position = row.getDynamicObject("position");
                if (position != null) {
                    row.set("adminorg", position.get("adminorg"));
                    row.set("company", position.get("adminorg.company"));
                }
            }
        }
    }

    default void handleCommonSave(DynamicObject[] discDecis) {
        new HRBaseServiceHelper("soecadm_discdeci").save(discDecis);
    }
}
