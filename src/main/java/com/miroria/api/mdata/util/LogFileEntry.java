/*
 * Pairs a file with a CleanLog and orders entries by modification time, so sorting a list of them
 * puts the most recently modified file first.
 */
package com.miroria.api.mdata.util;

import java.io.File;

class LogFileEntry implements Comparable<LogFileEntry> {

	// newest file first
	@Override
	public int compareTo(LogFileEntry rhs) {
		return Long.compare(rhs.file.lastModified(), file.lastModified());
	}

	LogFileEntry(CleanLog log, File file) {
		super();
		this.log=log;
		this.file=file;
	}

	File file;
	final CleanLog log;
}
