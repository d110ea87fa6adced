/*
 * Stand-in for the cadre base application's document system integration: the OA message push is
 * another system, so each pushed dispatch batch is recorded as a soebs_outgoingmsg row.
 */
package kd.sihc.soebs.business.domain.integration;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IntegrateDocSysService {

    private static final IntegrateDocSysService INSTANCE = new IntegrateDocSysService();

    public static IntegrateDocSysService getInstance() {
        return INSTANCE;
    }

    public void pushOutgoingMsg(List<DynamicObject> dispBatches) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_outgoingmsg");
        for (DynamicObject dispBatch : dispBatches) {
            DynamicObject msg = helper.generateEmptyDynamicObject();
            msg.set("dispbatch", dispBatch.getLong("id"));
            msg.set("billno", dispBatch.getString("billno"));
            msg.set("content", dispBatch.getString("disptxt_tag"));
            helper.saveOne(msg);
        }
    }
}
