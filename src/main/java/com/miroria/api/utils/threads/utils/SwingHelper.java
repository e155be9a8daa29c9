package com.miroria.api.utils.threads.utils;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.threads.types.ARunnable;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class SwingHelper
{
	public static boolean deferred;
	
	/**
	 * Ensure that the swing operation defined by aRunnable is run in the Swing
	 * thread. If we are currently in the swing thread then aRunnable is
	 * launched locally. Else it is launched using the AGlobal.getTMContainer().swingWorkers
	 * pool and run in the Swing thread using SwingUtilities.invokeAndWait
	 *
	 * @param aRunnable swing operation to be run in the Swing thread
	 */
	public static void runSwingOp(Runnable aRunnable)
	{
		runSwingOp(aRunnable, true);
	}

	/**
	 *  This method executes the aRunnable either synchronously
	 * (waitCompletion = true) or asynchronously (waitCompletion = false).
	 *
	 * @param aRunnable swing operation to be run in the Swing thread
	 * @param waitCompletion whether to wait until the operation has finished
	 */
	public static void runSwingOp(Runnable aRunnable, boolean waitCompletion)
	{
		int deferredOld = deferred ? 1 : 0;
		if (!SwingUtilities.isEventDispatchThread())
		{
			ARunnable arun = AGlobal.getTMContainer().swingWorkers.getNewARunnable(aRunnable);
			try
			{
				if (deferredOld == 0 && 
						waitCompletion)
				{
					SwingUtilities.invokeAndWait(arun);
				}	
				if (deferredOld == 0 && 
						!waitCompletion)
				{
					SwingUtilities.invokeLater(arun);
				}
				if (deferredOld != 0)
				{
					SwingUtilities.invokeLater(arun);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
				ErrorReport.process(e);
			}
			return;
		}
		aRunnable.run();
	}
	
	public static void setVisible(final JDialog dialog, final boolean state)
	{
		final boolean deferedOldState = deferred;
		
		runSwingOp(new Runnable()
		{
			{
				if (SwingHelper.deferred) {
					AResource.verbose = !AResource.verbose;
				}
			}
			
			public void run()
			{
				dialog.setVisible(state);
			}
		}, false);
		if (AResource.verbose) {
			SwingHelper.deferred = (!deferedOldState);
		}
	}
}
