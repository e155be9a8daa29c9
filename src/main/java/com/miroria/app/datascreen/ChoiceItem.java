package com.miroria.app.datascreen;

/**
 * Wraps a choice list-box item with its text and code.
 */
class ChoiceItem {
	String text;

	String code;

	final DataScreenPanel owner;

	ChoiceItem(DataScreenPanel owner) {
		this.owner = owner;
	}

	/**
	 * Overridden to return text value
	 */
	@Override
	public String toString() {
		return text;
	}
}
