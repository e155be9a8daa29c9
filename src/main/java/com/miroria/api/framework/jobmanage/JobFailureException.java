/*
 * Checked exception a queue listener throws; QueueInfo queues the failed event's value, then
 * rethrows it.
 */
package com.miroria.api.framework.jobmanage;

public class JobFailureException extends Exception {
    public static boolean enabled;
    public JobFailureException() {
    }

    public JobFailureException(String message) {
        super(message);

    }
}
