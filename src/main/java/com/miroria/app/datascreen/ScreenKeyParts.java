/*
 * Splits a key of the form table\field\position into its parts and keeps the data frame and screen
 * it belongs to. A null key leaves the parts unset. For "T\F\3", the table is "T", the field "F",
 * and the position 3. A key without two backslashes, or with a non-numeric tail, throws.
 */
package com.miroria.app.datascreen;

class ScreenKeyParts {
	public DataScreenPanel getDataScreen() {
		return screen;
	}

	String tableName, fieldName;
	int position;

	private DataScreenPanel screen;
	
	final DataFrame frame;
	
	ScreenKeyParts(DataFrame frame, DataScreenPanel screen, String key) {
		this.frame = frame;
		this.screen = screen;
		
		if (null == key) {
			return;
		}
		
		int i = key.indexOf('\\');
		tableName = key.substring(0, i);
		int j = key.indexOf('\\', i + 1);
		fieldName = key.substring(i + 1, j);
		position = Integer.parseInt(key.substring(j + 1));
	}
}
