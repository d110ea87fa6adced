/*
 * Stand-in for the platform: kinds of scheduled jobs.
 */
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
