package com.miroria.api.framework.job;

import com.miroria.api.framework.gui.controls.StopButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

/**
 * Simple class to connect a particular job to a particular progressbar.
 *
 */
class ProgressTracker implements PropertyChangeListener {
    final JobManager.JobSwingWorker<?> job;
    final JProgressBar progressBar;
    final StopButton stopButton;

    /**
     * constructor.
     * <p>
     * when given this, the progressTracker will only report progress of the job passed.
     *
     * @param worker      the worker to track
     * @param progressBar the progressbar that represents the worker.
     */
    public ProgressTracker(JobManager.JobSwingWorker<?> worker, JProgressBar progressBar) {
        job = worker;
        this.progressBar = progressBar;
        stopButton = null;
    }

    /**
     * constructor.
     * <p>
     * when given this, the progressTracker will control the started props of it's stopButton
     *
     * @param worker      the worker to track
     * @param progressBar the progressbar that represents the worker.
     * @param stopButton  this will be set to active when the job is running, so that you can click it.
     */
    public ProgressTracker(JobManager.JobSwingWorker<?> worker, JProgressBar progressBar, StopButton stopButton) {
        job = worker;
        this.progressBar = progressBar;
        this.stopButton = stopButton;
    }

    /**
     * if it has a stopButton specified, it will set it's enabled state to {@code yesNo}.
     *
     * @param yesNo state it should be set to.
     */
    void setStopButtonState(boolean yesNo) {
        StopButton button;
        if (JobReportDialog.initialized || (button = this.stopButton) != null) {
            button = this.stopButton;
            button.setEnabled(yesNo);
        }

    }

    /*
     * this will be used as a callback when the job is done or underway. it makes the progressbar indeterminate
     * while no progress has been reported, enables the stopbutton while the job has not reached its size,
     * and at the end sets the progressbar to the completed value (job size) and disables the stopbutton.
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        boolean temp = JobReportDialog.initialized;
        String propertyName = pce.getPropertyName();
        boolean isText = propertyName.equalsIgnoreCase(strings[2]);
        if (!temp) {
            if (isText) {
                Integer value = (Integer) pce.getNewValue();
                if (value < 1) {
                    progressBar.setIndeterminate(true);
                    setStopButtonState(true);
                    System.out.println(strings[0] + progressBar);
                } else {
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                    setStopButtonState(value < job.getJobSize());
                }
                return;
            }
            isText = propertyName.equalsIgnoreCase(strings[1]);
        }
        if (isText) {
            progressBar.setIndeterminate(false);
            progressBar.setValue(job.getJobSize());
            setStopButtonState(false);
        }
    }

    private static final String[] strings;

    // decodes the obfuscated message strings
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
