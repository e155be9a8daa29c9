package com.miroria.api.framework.jobmanage;

public class QueueInfo {
    /**
     * the queue that values of failed events are pushed to.
     * <p>
     * also synchronized on to prevent race conditions between pushing and taking items.
     */
    private final JobQueue<Object> queue = new JobQueue<>();
    private final JobQueueEventListener listener;

    public QueueInfo(JobQueueEventListener listener) {
        this.listener = listener;
    }

    /**
     * returns true if this queue is associated with the given interface.
     */
    public boolean isAssociatedWithListener(JobQueueEventListener otherListener) {
        return listener == otherListener;
    }

    public Object placeEvent(String key, Object value) throws JobFailureException {
        Object out;
        synchronized (listener) {
            try {
                out = listener.event(key, value);
            } catch (JobFailureException f) {
                // queue the value of the failed event
                synchronized (queue) {
                    queue.push(value);
                }
                throw f;
            }
        }
        return out;
    }

    public int getQueueSize() {
        return queue.size();
    }

    public Object takeNextQueueItem() {
        synchronized (queue) {
            return queue.pop();
        }
    }
}
