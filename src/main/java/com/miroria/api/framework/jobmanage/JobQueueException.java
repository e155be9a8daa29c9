/*
 * Plain checked exception with an optional message; it adds no fields or behavior.
 */
package com.miroria.api.framework.jobmanage;

public class JobQueueException extends Exception {
    public JobQueueException() {
    }

    public JobQueueException(String message) {
        super(message);

    }

}
