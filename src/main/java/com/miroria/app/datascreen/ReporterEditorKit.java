package com.miroria.app.datascreen;

import javax.swing.text.html.HTMLEditorKit;

/**
 * Custom HTMLEditorKit for Reporter.
 */
class ReporterEditorKit extends HTMLEditorKit {

	/**
	 * outer Reporter class
	 */
	final Reporter reporter;
	
	/**
	 * Constructor.
	 * 
	 * @param report the Reporter instance
	 */
	ReporterEditorKit (Reporter report) {
		super ();
		reporter = report;
	}
	
	/**
	 * Returns the parser of the superclass.
	 * 
	 * @return an HTMLEditorKit.Parser
	 */
	@Override
	public HTMLEditorKit.Parser getParser () {
		return super.getParser ();
	}
}
