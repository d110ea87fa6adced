/*
 * Stand-in for the platform's job scheduler: creates the job's task class and runs it at once. As
 * with a background job, a failure is logged and does not reach the caller.
 */
package kd.bos.schedule.executor;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;

public class JobClient {

    private static final Log LOG = LogFactory.getLog(JobClient.class);

    public static void dispatch(JobInfo jobInfo) {
        try {
            AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).getDeclaredConstructor().newInstance();
            task.execute(RequestContext.get(), jobInfo.getParams());
        } catch (Exception e) {
            LOG.error("job {} failed", jobInfo.getTaskClassname(), e);
        }
    }
}
