package com.miroria.app.mainframe;

import com.miroria.api.utils.ErrorReport;

import javax.swing.JInternalFrame;

/**
 * Opens the audit chosen in the AuditDialog: an audit frame is created and
 * shown on the main desktop, a report is created and run.
 */
class AuditResultHandler implements Runnable
{
	final MainDesktop desktop;
	final Object result;
	final AuditDialog dialog;

	AuditResultHandler(MainDesktop desktop, Object result, AuditDialog dialog)
	{
		this.desktop = desktop;
		this.result = result;
		this.dialog = dialog;
	}

	public void run()
	{
		try
		{
			open(result);
		}
		catch(Throwable t)
		{
			ErrorReport.process(t);
		}
		finally
		{
			dialog.dispose();
		}
	}

	/** Creates the audit's class and shows or runs it; returns what was created. */
	Object open(Object chosen) throws Exception
	{
		Object audit = chosen;
		if(chosen instanceof AuditDialog.Audit)
		{
			audit = Class.forName(((AuditDialog.Audit)chosen).className).getDeclaredConstructor().newInstance();
		}
		if(audit instanceof JInternalFrame)
		{
			JInternalFrame frame = (JInternalFrame)audit;
			desktop.add(frame);
			frame.setVisible(true);
			frame.setSelected(true);
		}
		else if(audit instanceof AuditPlugin)
		{
			((AuditPlugin)audit).doReport();
		}
		else
		{
			// reports that are not AuditPlugins (KC65Printer, NlAudit) have the same doReport()
			audit.getClass().getMethod("doReport").invoke(audit);
		}
		return audit;
	}
}
