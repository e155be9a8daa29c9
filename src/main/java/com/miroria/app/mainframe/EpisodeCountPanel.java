package com.miroria.app.mainframe;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.WizardPanel;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JPanel;

// First wizard panel: asks for an episode ID and shows the episode found for it

class EpisodeCountPanel extends PatientWizardPanel
{

final MergeEpisodeWizard wizard;
NumericTextField countField;
JPanel contentPanel;

// constructor - create the input field and its button

EpisodeCountPanel(final MergeEpisodeWizard wizard)
	{
	super();
	this.wizard = wizard;
	this.countField = new NumericTextField(6, new DecimalFormat(strings[2]));
	this.contentPanel = new JPanel(new BorderLayout());

	JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
	add(inputPanel);
	add(contentPanel);

	inputPanel.add(new JLabel(MiroriaFrame.getResource().getString(strings[0])));
	inputPanel.add(countField);
	AButton btnNext = new AButton(strings[1]);
	inputPanel.add(btnNext);

	// document listener
	countField.getDocument().addDocumentListener(new EnableButtonsDocumentListener(this, wizard));
	
	// button listener
	
	btnNext.addActionListener(new ButtonActionListener(this, wizard));

	Lang.setOrientation(this);
	wizard.pack();
	}

// there is a next panel only if an episode is found for the entered ID

@Override
public boolean hasNextPanel()
	{
	JPanel edp;
	contentPanel.removeAll();
	try
		{
		wizard.episodeId = countField.getLongValue().intValue();
		if (wizard.episodeId <= 0)
			{
			wizard.pack();
			return false;
			}
		edp = describeEpisodeHeader(wizard.episodeId);
		if (edp != null)
			{
			contentPanel.add(edp, strings[3]);
			wizard.pack();
			return true;
			}
		}
	catch (ParseException e) {}
	wizard.pack();
	return false;
	}

@Override
public WizardPanel getNextPanel()
	{
	return new EpisodeSelectPanel(wizard);
	}


static private final String[] strings;

// decode the string table: each char is XORed with a five-value rolling key
static
{
String[] as = { "", "", "", "" };
for (int i = 0; i < as.length; i++)
	{
	char[] ca = as[i].toCharArray();
	for (int j = 0; j < ca.length; j++)
		{
		int k;
		switch (j % 5)
			{
			case 0:	k = 31; break;
			case 1:	k = 118; break;
			case 2:	k = 95; break;
			case 3:	k = 98; break;
			default: k = 124;
			}
		ca[j] = (char)(ca[j] ^ k);
		}
	as[i] = new String(ca).intern();
	}
strings = as;
}


} // class EpisodeCountPanel
