package com.miroria.api.framework.jobmanage;

/**
 * The result object passed in from the reciever of a queue.
 */
public class JobResult {
    /**
     * if the job was completed.
     */
    public final boolean complete;
    /**
     * the result object.
     */
    public final Object result;

    /**
     * constructor.
     */
    public JobResult(boolean complete, Object result) {
        this.complete = complete;
        this.result = result;
    }
}
