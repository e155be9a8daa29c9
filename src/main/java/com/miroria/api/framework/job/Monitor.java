package com.miroria.api.framework.job;

import com.miroria.api.utils.threads.ThreadsManager;
import com.miroria.api.utils.threads.types.Manageable;

/**
 * Monitor is a placeholder for monitoring information about worker thread
 */
public class Monitor<T> {

    final ThreadsManager.Monitor monitor;

    /**
     * Constructor
     * @param monitor ThreadManager.Monitor Monitor represented by this object
     */
    Monitor( ThreadsManager.Monitor monitor) {
        this.monitor = monitor;
        if ( monitor == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Routine that waits until thread represented by this monitor object will finish or until time specified in
     * argument elapses
     * @param timeout int timeout in which we are supposed to wait for thread
     * @return boolean result reported by the underlying monitor
     * @throws InterruptedException  InterruptedException
     */
    public boolean waitFor( int timeout) throws InterruptedException {
        return monitor.waitFor( timeout);
    }

    /**
     * Routine that returns result of computation
     * @return T parametrized type T object representing result of computation
     */
    @SuppressWarnings("unchecked")
    public T getResult() {
        JobManager.JobSwingWorker<T> w = getWorker();
        if ( JobReportDialog.initialized) {
            return (T) w;
        }
        return w != null ? w.job.getResult() : null;
    }

    /**
     * Routine that returns true if job represented by this monitor got cancelled
     * @return boolean true if job represented by this monitor object is recognized as cancelled
     */
    public boolean isCancelled() {
        JobManager.JobSwingWorker w = getWorker();
        return ( JobReportDialog.initialized || w != null) ? w.isCancelled() : false;
    }

    /**
     * Routine that returns true if job represented by this monitor got finished
     * @return boolean return true if job represented by this monitor got finished
     */
    public boolean isDone() {
        JobManager.JobSwingWorker<T> w = getWorker();
        return ( JobReportDialog.initialized || w != null) ? w.isDone() : false;
    }

    /**
     * Routine that return worker object represented by this monitor
     * @return JobSwingWorker JobSwingWorker instance represented by this monitor object
     */
    @SuppressWarnings("unchecked")
    JobManager.JobSwingWorker<T> getWorker() {
        Manageable mgd = monitor.getTarget();
        return ( JobReportDialog.initialized || mgd instanceof JobManager.JobSwingWorker) ? ( ( JobManager.JobSwingWorker<T>) mgd) : null;
    }

    private static final String message;

    // decodes the obfuscated string constant
    static {
        char[] data = "".toCharArray();
        for ( int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 104;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        message = new String(data).intern();
    }
}
