/*
 * Final step of the patient merge wizard. It asks the user to type a given text before the merge
 * can finish. The label shows a looked-up resource text followed by the text to type, and a
 * document listener built with this panel and the dialog runs on each edit of the field. Finishing
 * is allowed only while the field exactly matches that text, and there is no next panel.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.WizardPanel;
import com.miroria.api.utils.Lang;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class ConfirmTextWizardPanel extends PatientWizardPanel
{
	final PatientMergeDialog dialog;
	ATextField confirmField = new ATextField(10);
	ConfirmTextWizardPanel(PatientMergeDialog dialog)
	{
		super();
		this.dialog = dialog;
		JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		// strings[0] is a resource key, while strings[1] is appended literally, so the label ends
		// with the exact text canFinish expects.
		inputPanel.add(new JLabel(MiroriaFrame.getResource().getString(strings[0]) + strings[1]));
		inputPanel.add(confirmField);
		add(inputPanel);
		// Runs on every insertion or removal in the field, so the dialog is notified as soon as
		// the typed text changes.
		confirmField.getDocument().addDocumentListener (new OwnerDocumentListener (this, dialog));
		Lang.setOrientation(this);
	}
	public boolean hasNextPanel()
	{
		// This is the last panel, so getNextPanel returns null.
		return false;
	}
	// finishing is allowed once the typed text matches the expected confirmation text
	public boolean canFinish()
	{
		return confirmField.getText().equals(strings[1]);
	}
	public WizardPanel getNextPanel()
	{
		return null;
	}
	private static final String [] strings;
	
	static
	{
		// the texts are stored XOR-encoded and decoded once when the class is loaded
		String [] encoded = { "", "" };
		String [] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			char [] chars = encoded[index].toCharArray();
			int position = 0;
			while (position < chars.length)
			{
				int key;
				// Same five-key cycle as in the other classes but with different values; for
				// example, position 8 gives 8 % 5 = 3 and uses 52.
				switch (position % 5)
				{
					case 0:
						key = 112;
						break;
					case 1:
						key = 54;
						break;
					case 2:
						key = 98;
						break;
					case 3:
						key = 52;
						break;
					default:
						key = 74;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
				position++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
