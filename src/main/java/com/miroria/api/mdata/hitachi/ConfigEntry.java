/*
 * Holds one configured item: its target item name, a fetus index of 0 or 1, and whether only the
 * largest value is kept.
 */
package com.miroria.api.mdata.hitachi;

class ConfigEntry
{

    ConfigEntry(String item, boolean fetusFlag, boolean keepMaximum)
    {
	super();
	this.item = item;
	// The index is 1 when the flag equals Parser.checksDisabled and 0 when they differ.
	fetus = fetusFlag == Parser.checksDisabled ? 1 : 0;
	this.keepMaximum = keepMaximum;
	}

    String item;
    int fetus;
    boolean keepMaximum;
}
