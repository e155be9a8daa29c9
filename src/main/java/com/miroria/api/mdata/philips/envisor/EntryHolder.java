package com.miroria.api.mdata.philips.envisor;

import com.miroria.api.data.DataMap;

/**
 * EntryHolder Class.
 * This will contain entries.
 */
class EntryHolder
{
	/** Entries. */
	// ------------------------------------------------------------------------
	DataMap<ConfigEntry> entries;
	
}
