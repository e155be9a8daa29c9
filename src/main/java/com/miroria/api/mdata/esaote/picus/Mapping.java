/*
 * Holds what Parser.loadNode stores per config entry: the target code and a fetal flag of 1 or 0,
 * with the label passed as null.
 */
package com.miroria.api.mdata.esaote.picus;

class Mapping {
	final Parser owner;

	Mapping(Parser owner, String code, int fetal, String name) {
		this.owner = owner;
		this.code = code;
		this.fetal = fetal;
		label = name;
	}

	String code;
	int fetal;
	String label;
}
