package kd.sihc.soecadm.common.constants;

/**
 * The batch registration bill and the submit status of its entries.
 */
public interface BatchAppRemConstants {

    String BATCHAPPREM = "soecadm_batchapprem";

    String SUBMIT_SUCCESS = "B";

    String SUBMIT_FAIL = "C";
}
