/*
 * A checked exception that carries the table involved and the name of the field reported missing,
 * which getMissingField returns.
 */
package com.miroria.app.plist;

class MissingFieldException extends Exception {
	final PatientTable table;
	String missingField = null;

	public MissingFieldException(PatientTable USE, String s) {
		table = USE;
		missingField = s;
	}

	public String getMissingField() {
		return missingField;
	}
}
