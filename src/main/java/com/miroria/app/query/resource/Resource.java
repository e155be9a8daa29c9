/*
 * Gives the stored-query screens their key and text pairs through getContents, which returns the
 * same contentTable array on each call.
 */
package com.miroria.app.query.resource;

import com.miroria.api.utils.AResource;

/** Base resource bundle of the stored-query screens; its texts are empty. */
public class Resource extends AResource {
	@Override
	public Object[][] getContents() {
		return contentTable;
	}

	/**
	 * Each entry is a two-element array holding a key, then its text.
	 */
	private Object[][] contentTable = { { "", "" }, { "title", "" }, { "name", "" }, { "date", "" }, { "author", "" },
			{ "run", "" }, { "print", "" }, { "export", "" }, { "sql", "" }, { "new", "" }, { "edit", "" },
			{ "copy", "" }, { "delete", "" }, { "import", "" }, { "images", "" }, { "up", "" }, { "down", "" },
			{ "close", "" }, { "save", "" } };
}
