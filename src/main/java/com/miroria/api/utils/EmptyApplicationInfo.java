/*
 * ApplicationInformationProvider with nothing behind it: there is no current record tree, so
 * callers get null, and auto-close mode is always off.
 */
package com.miroria.api.utils;

import com.miroria.api.data.RecordTree;

final class EmptyApplicationInfo implements ApplicationInformationProvider {
	@Override
	public RecordTree getCurrentRecordTree() {
		return null;
	}

	@Override
	public boolean isCurrentlyAutoCloseMode() {
		return false;
	}
}
