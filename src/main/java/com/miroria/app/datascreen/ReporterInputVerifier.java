/*
 * Lets focus leave the component only when the reporter's Validate(true) check succeeds.
 */
package com.miroria.app.datascreen;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class ReporterInputVerifier extends InputVerifier
{
	final Reporter reporter;

	ReporterInputVerifier(Reporter reporter)
	{
		this.reporter = reporter;
	}

	public boolean verify(JComponent input)
	{
		return reporter.Validate(true);
	}
}
