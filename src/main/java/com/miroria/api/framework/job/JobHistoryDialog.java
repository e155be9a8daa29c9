package com.miroria.api.framework.job;

import com.miroria.api.framework.gui.controls.StopButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;

import org.hs.formlayout.FormPanel;

/**
 * The JobHistoryDialog class is a panel displayed to the user, so as to follow the progress status
 * of their registered jobs.
 * 
 * This class extends {@link JobReportDialog}; each job is shown with a progress bar
 * and, while it is running, a stop button to cancel it.
 * 
 * Apart from the OK button already from the super class, another button is added 
 * to be used to clear the history
 * 
 * 
 */
public class JobHistoryDialog extends JobReportDialog {

	private static final long serialVersionUID = -3866929285307625509L;
	/**
	 * HashMap, which will store the association of a
	 * SwingWorker with its associated ProgressTracker.
	 */
	HashMap<JobManager.JobSwingWorker<?>, ProgressTracker> workerTrackers = new HashMap<>();
	/**
	 * Text to display on Swing controls
	 */
	private static final String[] labelTexts;
	static {
		labelTexts = new String[4];
		labelTexts[0] = decode("");
		labelTexts[1] = decode("");
		labelTexts[2] = decode("");
		labelTexts[3] = decode("");
	}

	/**
	 * Reverses the XOR encoding of a string constant.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 83;
				break;
			case 1:
				key = 118;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 53;
				break;
			default:
				key = 126;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * @param pOwner
	 * 		Parent Window of this dialog itself
	 */
	public JobHistoryDialog(Window pOwner) {
		/**
		 * Constructor of the super class, with a modal parameter set to false
		 * and a title.
		 */
		super(pOwner, false, labelTexts[1]);
		/**
		 * The cancel button is not used in this dialog.
		 */
		cancel.setVisible(false);
		/**
		 * Set the text of the OK button.
		 */
		ok.setText(labelTexts[3]);
		/**
		 * Add to the 'control' panel a button that clears the history.
		 */
		JButton clearButton = new JButton(labelTexts[2]);
		clearButton.addActionListener(new ActionListener() {
			/**
			 * Simple handling for the Action button 
			 * used to clear the history log of the Jobs. 
			 */
			@Override public void actionPerformed(ActionEvent e) {
				for (Map.Entry<JobManager.JobSwingWorker<?>, ProgressTracker> entry : workerTrackers.entrySet()) {
					JobManager.JobSwingWorker<?> jobSwingWorker = entry.getKey();
					ProgressTracker progressTracker = entry.getValue();
					/**
					 * Remove the trackers from their respective workers.
					 */
					jobSwingWorker.removePropertyChangeListener(progressTracker);
				}
				
				/**
				 * Then clear the Map itself, and remove the list.
				 */
				workerTrackers.clear();
				listPanel.removeAll();
				listPanel.invalidate();
				listPanel.repaint();
			}
		});
		control.add(clearButton, 0);
		pack();
	}

	/**
	 * A basic method for adding JobSwingWorkers to the History Dialog.
	 * 
	 * @param worker
	 * the worker to be added.
	 */
	void addWorker(final JobManager.JobSwingWorker<?> worker) {
		FormPanel panel = new FormPanel(1, 1, 6, 3);
		panel.setBorder(new LineBorder(Color.GRAY, 1));
		final JProgressBar progressBar = new JProgressBar(0, worker.getJobSize()) {	
			@Override public Dimension getPreferredSize() {
				/**
				 * Store the returned dimension of the super's dimension
				 */
				Dimension p = super.getPreferredSize();
				
				/**
				 * If the width is 'less' than 380
				 */
				if (p.width < 380){	
					/**
					 * then reset the dimension to 380
					 */
					p.width = 380;
				}
				return p;
			}
		};
		
		/*
		 * Add components to the panel
		 */
		panel.add(new JLabel(worker.getDescription()), 0, 0);
		panel.add(progressBar, 1, 0);
		ProgressTracker progressTracker = null;
		if (!worker.isDone()) {
			final JobManager.JobSwingWorker CancellableWorker = worker;
			final StopButton stop = new StopButton();
			
			progressTracker = new ProgressTracker(worker, progressBar, stop);
			
			stop.addActionListener(new ActionListener() {

				@Override public void actionPerformed(ActionEvent e) {
					progressBar.setIndeterminate(false);
					progressBar.setValue(CancellableWorker.getJobSize());
					
					stop.setEnabled(false);
					/**
					 * Mark the job as cancelled and cancel its worker
					 */
					CancellableWorker.job.cancelled = true;
					CancellableWorker.cancel(true);
				}
			});
			progressBar.setIndeterminate(true);
			panel.add(new Filler(), 1, 1);
			panel.add(stop, 1, 2);
		} else {
			progressBar.setIndeterminate(false);
			progressBar.setValue(worker.getJobSize());
		}
		if (progressTracker == null) {
			progressTracker = new ProgressTracker(worker, progressBar);
		}
		panel.add(new JLabel(labelTexts[0]), 2, 0);
		listPanel.add(panel, 0);
		worker.addPropertyChangeListener(progressTracker);
		workerTrackers.put(worker, progressTracker);
		listPanel.invalidate();
		listPanel.repaint();
	}

	@Override
	protected void onCancel() {
	}

}
