package kd.sihc.soecadm.business.queryservice;

/**
 * Queries on the appointment and removal items; the dispatch checks only hold it.
 */
public class AppremQureyService {
}
