package com.miroria.app.setup;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.setup.AProperties;

import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The image tab of the setup: how images are received (a plain or a secure
 * connection) and on which port; ImageInputVerifier warns when the secure
 * mode is not on the secure port.
 */
class ImagePanel extends JPanel
{
	static final String MODE_KEY = "Image.Mode";
	static final String PORT_KEY = "Image.Port";
	static final int DEFAULT_PORT = 104;

	final AComboBox modeCombo = new AComboBox(new Object[] { "Plain", "Secure" });
	final NumericTextField portField = new NumericTextField(6, new DecimalFormat("0"));
	final JLabel messageLabel = new JLabel(" ");

	ImagePanel()
	{
		super(new GridLayout(0, 2, 4, 4));
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		modeCombo.setSelectedIndex(Math.max(0, Math.min(1, AProperties.getInt(MODE_KEY, 0))));
		portField.setValue(AProperties.getInt(PORT_KEY, DEFAULT_PORT));
		ImageInputVerifier verifier = new ImageInputVerifier(this);
		portField.setInputVerifier(verifier);
		modeCombo.addActionListener(event -> {
			messageLabel.setText(" ");
			verifier.verify(portField);
		});
		add(new JLabel("Mode"));
		add(modeCombo);
		add(new JLabel("Port"));
		add(portField);
		add(messageLabel);
	}

	void save()
	{
		AProperties.set(MODE_KEY, Integer.toString(modeCombo.getSelectedIndex()));
		try
		{
			AProperties.set(PORT_KEY, Integer.toString(portField.getLongValue().intValue()));
		}
		catch(ParseException ex)
		{
			// an empty port keeps the stored one
		}
	}
}
