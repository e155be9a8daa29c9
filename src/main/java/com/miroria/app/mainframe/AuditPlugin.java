package com.miroria.app.mainframe;

/**
 * A report offered in the audit list of the main desktop. toString gives its
 * name in the list; doReport runs it and answers whether it was made.
 */
public interface AuditPlugin
{
	String toString();

	boolean doReport() throws Exception;
}
