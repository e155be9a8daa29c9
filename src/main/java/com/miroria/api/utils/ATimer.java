package com.miroria.api.utils;

/**
 * This is a simple class used as a timer for speed processing.
 */
public class ATimer {
	long startMillis;
	String label = "";
	
	// -- String obfuscation
	private static final String[] messages = new String[]{
	    	unmask(""),
	    	unmask(""),
	    	unmask("")
		};

	/**
	 * Reverses the XOR masking of a string constant.
	 */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0: mask = 114; break;
				case 1: mask = 111; break;
				case 2: mask = 39; break;
				case 3: mask = 85; break;
				default: mask = 96; break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
		
	/**
	 * Constructor
	 */
	public ATimer(String theLabel) {
		label = theLabel;
		startMillis = System.currentTimeMillis();
	}
	

	/**
	 * Reports on the results.
	 */
	public void report()	{
		long diff = System.currentTimeMillis() - startMillis;
		System.out.println(messages[0] + label + messages[2] + diff + messages[1]);
	}
	
}
