/*
 * Holds one configuration entry: the key/subKey pair matched against code values, the index and
 * unit used when storing, and a signed flag. When AResource.verbose is set, each construction
 * raises Parser.debugLevel.
 */
package com.miroria.api.mdata.acuson;

import com.miroria.api.utils.AResource;

class TagMapping {
	String key;
	String subKey;
	String index;
	String unit;
	boolean signed;
	final Parser parser;

	TagMapping(Parser par, String key, String subKey, String index, String unit, boolean signed) {
		this.parser = par;
		this.key = key;
		this.subKey = subKey;
		this.index = index;
		this.unit = unit;
		this.signed = signed;
		if (AResource.verbose) {
			Parser.debugLevel++;
		}
	}
}
