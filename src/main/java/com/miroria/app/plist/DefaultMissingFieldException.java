/*
 * A MissingFieldException whose field name is fixed and built once in a static block, so callers
 * pass only the table.
 */
package com.miroria.app.plist;

class DefaultMissingFieldException extends MissingFieldException {
	final PatientTable table;

	public DefaultMissingFieldException(PatientTable uSE) {
		super(uSE, fieldName);
		table = uSE;
	}

	static final private String fieldName ;
			// Decodes the XOR-encoded field name
			static {
				char ac[] = "".toCharArray();
				// Each character is XORed with one of five key values chosen by its index modulo
				// 5; for example, index 7 uses the value from case 2.
				for (int i = 0; i < ac.length; i++) {
					int l;
					switch (i % 5)
					{
					case 0:
						l = 0x06;
						break;
					case 1:
						l = 0x65;
						break;
					case 2:
						l = 0x54;
						break;
					case 3:
						l = 0x12;
						break;
					default:
						l = 0x3D;
						break;
					}
					ac[i] = (char) (ac[i] ^ l);
				}
				fieldName = new String(ac).intern();
				}
}
