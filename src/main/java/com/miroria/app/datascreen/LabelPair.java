package com.miroria.app.datascreen;

/** An entry of the consent list: the consent item and its text; the combo box shows the item. */
class LabelPair {

	final ConsentDialog dialog;
	String prefix;
	String suffix;

	LabelPair(ConsentDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String toString() {
		return prefix == null ? "" : prefix;
	}
}
