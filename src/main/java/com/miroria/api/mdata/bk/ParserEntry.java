package com.miroria.api.mdata.bk;

import com.miroria.api.utils.AResource;

/**
 * One data value to get from a Parser
 */
class ParserEntry {
	String type,name,label;
	int index;// 0 when the entry's flag was set, otherwise 1
	final Parser parser;
	private static final String strings;
	// decodes the obfuscated string constant
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0: chars[i] ^= 54; break;
			case 1: chars[i] ^= 24; break;
			case 2: chars[i] ^= 118; break;
			case 3: chars[i] ^= 117; break;
			default: chars[i] ^= 109; break;
			}
		}
		strings = new String(chars).intern();
	}
	/**
	 * Creates a new Parser entry
	 * @param parser the owning parser
	 * @param name name of the value
	 * @param type the entry type
	 * @param lab the label, or null for the default
	 * @param index flag selecting index 0 instead of 1
	 */
	ParserEntry(Parser parser,String name,String type,String lab,boolean index) {
		int g = Parser.guard;
		this.parser = parser;
		this.name = name;
		this.type = type;
		label = lab;
		if (g==0&&(this.label)==null)
			label = strings;// a default value
		this.index = (g==0)?(index?0:1):(index?1:0);
		if (g!=0)
			AResource.verbose = !AResource.verbose;
	}
}
