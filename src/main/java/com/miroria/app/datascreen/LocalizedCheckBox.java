package com.miroria.app.datascreen;

import com.miroria.api.controls.ACheckBox;

/**
 * A localized checkbox.
 */
class LocalizedCheckBox extends ACheckBox {
    final Summary summary;
/**
 * Creates the checkbox.
 * @param s The surrounding summary.
 * @param text The text.
 */
LocalizedCheckBox(Summary s,String text)
{
	super(text);
	this.summary = s;
}
/**
 * {@inheritDoc}
 */
@Override
public String getText()
{
	String text = super.getText();

	if (text.length() == 0) return "";

	text = DataFrame.getResource().getString(text);

	return text;
}
}
