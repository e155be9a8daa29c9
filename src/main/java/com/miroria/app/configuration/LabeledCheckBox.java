/*
 * A check box labeled with Text.get for the key it was built with. In mode 0, updateText relabels
 * it only when given that same key; in other modes it relabels with any key, while textKey itself
 * never changes.
 */
package com.miroria.app.configuration;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.data.Text;

@SuppressWarnings("serial")
class LabeledCheckBox extends ACheckBox
{
	int textKey;
	final ConfigPanel panel;

    public LabeledCheckBox(ConfigPanel panel, int textKey)
	{
		super();
		this.panel = panel;
		this.textKey = textKey;
		setText(Text.get(textKey));
	}

	void updateText(int key)
	{
		if (ConfigScreen.mode == 0 && textKey != key)
			return;

		setText(Text.get(key));
	}
}
