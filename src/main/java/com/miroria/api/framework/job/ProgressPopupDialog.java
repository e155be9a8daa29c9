/*
 * A modal progress dialog lists a queue of job workers and treats the first one as its own. Each
 * worker not yet done or cancelled gets a row with its description, a progress bar fed by a
 * ProgressTracker and, while it runs, a stop button. Stopping the first worker cancels it and
 * closes the dialog through onCancel, while stopping any other worker cancels only that one and
 * disables its button. The dialog also listens to its own worker, and when the property named by
 * strings[4] reports 0, it hides itself after a one-second pause on a background worker.
 */
package com.miroria.api.framework.job;

import com.miroria.api.framework.gui.controls.StopButton;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.threads.types.ASwingWorker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

import org.hs.formlayout.FormPanel;

public class ProgressPopupDialog extends JobReportDialog implements PropertyChangeListener {

    /**
     * The first worker in the queue, or null when the flag is set; onCancel cancels this one.
     */
    final JobManager.JobSwingWorker< ?> worker;

    public ProgressPopupDialog(Window parent, ArrayDeque<JobManager.JobSwingWorker< ?>> queue, String title, boolean hasCancelSupport) {
        super(parent, true, title);
        boolean v = JobReportDialog.initialized;
        // A null queue is rejected only while the flag is false.
        if ( !v && queue == null) {
            throw new IllegalArgumentException(strings[0]);
        }
        // peekFirst returns null for an empty deque, and the next check then sends construction to
        // the exception at the end.
        this.worker = v ? null : queue.peekFirst();
        // Construction proceeds only when the first worker exists and is neither done nor
        // cancelled; otherwise it throws with strings[3].
        if ( (v || worker != null) && !worker.isDone() && !worker.isCancelled()) {
            // The dialog watches its own worker so that propertyChange can hide the dialog.
            this.worker.addPropertyChangeListener(this);
            for (final JobManager.JobSwingWorker< ?> w : queue) {
                // Workers that are already cancelled or done get no row.
                if (w.isCancelled() | w.isDone())
                    continue;
                FormPanel p = new FormPanel(1, 1, 6, 3);
                p.setBorder(new LineBorder(Color.GRAY, 1));
                // The bar runs from 0 to the job size, and while the flag is false its preferred
                // width is at least 380.
                final JProgressBar progressBar = new JProgressBar(0, w.getJobSize()) {
                    @Override
                    public Dimension getPreferredSize() {
                        Dimension ps = super.getPreferredSize();
                        if ( !JobReportDialog.initialized && ps.width < 380) {
                            ps.width = 380;
                        }
                        return ps;
                    }
                };
                p.add(new JLabel(w.getDescription()), 0, 0);
                p.add(progressBar, 1, 0);
                ProgressTracker progressTracker = null;
                // Done workers were skipped above, so the else branch runs only when a worker
                // finishes between the two checks.
                if ( !w.isDone()) {
                    final StopButton stopButton = new StopButton();
                    // A local reference lets the anonymous listeners below capture this row's
                    // worker.
                    final JobManager.JobSwingWorker worker = w;
                    progressTracker = new ProgressTracker(w, progressBar, stopButton);
                    // Identity comparison: only the dialog's own worker gets the stop action that
                    // closes the dialog.
                    if ( w == this.worker) {

                        stopButton.addActionListener( new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // Fills the bar, then onCancel cancels the worker and closes the
                                // dialog.
                                progressBar.setIndeterminate(false);
                                progressBar.setValue(worker.getJobSize());
                                onCancel();
                            }
                        });
                    } else {
                        stopButton.addActionListener( new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                progressBar.setIndeterminate( false);
                                progressBar.setValue(worker.getJobSize());
                                stopButton.setEnabled( false);
                                // Marks the job cancelled before cancel(true), which may also
                                // interrupt the worker's running thread.
                                worker.job.cancelled = true;
                                worker.cancel(true);
                            }
                        });
                    }

                    // A running row starts indeterminate.
                    progressBar.setIndeterminate(true);
                    p.add(new Filler(), 1, 1);
                    p.add(stopButton, 1, 2);
                } else {
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(w.getJobSize());
                    // A finished row gets a tracker without a stop button.
                    progressTracker = new ProgressTracker(w, progressBar);
                }
                p.add(new JLabel(strings[2]), 2, 0);
                listPanel.add(p);
                // Each row's tracker is registered as a listener on that row's worker.
                w.addPropertyChangeListener(progressTracker);
            }
            // When cancel is not supported, the OK button is hidden and the window's close box
            // does nothing.
            ok.setText(strings[1]);
            if ( !hasCancelSupport) {
                ok.setVisible(false);
                setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            }
            // Packing after the rows are added sizes the dialog through the base class's
            // getPreferredSize rules.
            pack();
        } else {
            throw new IllegalArgumentException(strings[3]);
        }
    }

    @Override
    protected void onCancel() {
        worker.job.cancelled = true;
        worker.cancel(true);
        super.onCancel();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        boolean v = JobReportDialog.initialized;
        // Reacts only when the property name matches strings[4], ignoring case, and the new value
        // is a Number equal to 0; with the flag set, every event qualifies.
        if ( v || evt.getPropertyName().equalsIgnoreCase(strings[4])) {
            Object o = evt.getNewValue();
            if ( v || o instanceof Number) {
                int value = v ? 0 : ((Number) o).intValue();
                if ( v || value == 0) {
                    // The worker is registered with AGlobal's swingWorkers container; it waits one
                    // second, printing any interruption, and then hides the dialog in either case.
                    new ASwingWorker<Void, Object>(AGlobal.getTMContainer().swingWorkers) {
                        @Override
                        public Void managedRun() {
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ProgressPopupDialog.this.setVisible(false);
                            return null;
                        }
                    }.execute();
                }
            }
        }
    }

    private static final String[] strings;

    // decodes the obfuscated string constants
    static {
        // Each character is XORed with a key chosen by its index mod 5 (91, 13, 23, 36, 75,
        // repeating), and each result is interned.
        String[] encoded = { "", "", "", "", "" };
        String[] ss = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 75;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            ss[n] = new String(cs).intern();
        }
        strings = ss;
    }
}
