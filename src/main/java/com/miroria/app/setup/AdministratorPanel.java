/*
 * Builds the administrator setup tab. It loads the current validation policy from the data
 * controller, and the level and enabled flag from AProperties, into two combos and a check box. It
 * also wires the listeners for policy change, apply, mail, information and logs. apply pushes a
 * chosen policy to the data controller at once and remembers the level. save writes the remembered
 * level and the check box state to the properties and sets the policy again.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.framework.DataAccessController;
import com.miroria.api.framework.ValidationActivationPolicy;
import com.miroria.api.setup.AProperties;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The administrator tab of the setup: the validation policy of records and
 * its level, the mail settings, the setup information and the logs.
 */
class AdministratorPanel extends JPanel
{
	static final String LEVEL_KEY = "Validation.Level";
	static final String ENABLED_KEY = "Validation.Enabled";
	/**
	 * Count of levels offered; the combo shows 1..LEVELS while the stored level is the 0-based
	 * index.
	 */
	static final int LEVELS = 3;

	/** The setup dialog, owner of the dialogs opened from here. */
	final Dialog u;
	final AComboBox policyCombo = new AComboBox();
	final AComboBox levelCombo = new AComboBox();
	final ACheckBox enabledCheckBox = new ACheckBox("Validation");
	private ValidationActivationPolicy policy;
	private int level;

	AdministratorPanel(SetupDialog dialog)
	{
		super(new GridLayout(0, 1, 4, 4));
		this.u = dialog;
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		for(ValidationActivationPolicy value: ValidationActivationPolicy.values())
		{
			policyCombo.addItem(value);
		}
		for(int index = 1; index <= LEVELS; index++)
		{
			levelCombo.addItem(Integer.valueOf(index));
		}
		policy = DataAccessController.getDataController().getValidationActivationPolicy();
		policyCombo.setSelectedItem(policy);
		// The stored level is clamped into 0..LEVELS-1, so a stored 7 selects index 2 (shown as
		// "3") and -1 selects index 0.
		level = Math.max(0, Math.min(LEVELS - 1, AProperties.getInt(LEVEL_KEY, 0)));
		levelCombo.setSelectedIndex(level);
		enabledCheckBox.setSelected(AProperties.getBool(ENABLED_KEY, false));
		// Decided once from the policy in effect when the tab is built.
		levelCombo.setEnabled(policy != ValidationActivationPolicy.VALIDATION_DISABLED);
		// Added after the initial setSelectedItem, so setting the starting policy does not fire
		// this listener.
		policyCombo.addItemListener(new AdministratorPolicyListener(this));

		JPanel validation = new JPanel(new FlowLayout(FlowLayout.LEADING));
		validation.add(new JLabel("Validation"));
		validation.add(policyCombo);
		validation.add(levelCombo);
		validation.add(enabledCheckBox);
		AButton applyButton = new AButton("Apply");
		applyButton.addActionListener(new AdministratorApplyListener(this));
		validation.add(applyButton);
		add(validation);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
		AButton mailButton = new AButton("Mail...");
		mailButton.addActionListener(new MailSettingsListener(this));
		buttons.add(mailButton);
		AButton infoButton = new AButton("Information...");
		infoButton.addActionListener(new OpenDialogListener(this));
		buttons.add(infoButton);
		AButton logButton = new AButton("Logs...");
		logButton.addActionListener(new AdminDialogOpenListener(this));
		buttons.add(logButton);
		add(buttons);
	}

	/** Takes the policy and level chosen; they hold for the program at once. */
	void apply(ValidationActivationPolicy policy, int level)
	{
		// A null policy is ignored, leaving both the previous policy and the previous level.
		if(policy == null)
		{
			return;
		}
		this.policy = policy;
		// The level reaches the properties only when save runs.
		this.level = level;
		DataAccessController.getDataController().setValidationActivationPolicy(policy);
	}

	/** Stores the validation settings; the policy is stored by the data controller. */
	void save()
	{
		if(policy != null)
		{
			DataAccessController.getDataController().setValidationActivationPolicy(policy);
		}
		// Written as the 0-based combo index, the same range the constructor clamps to.
		AProperties.set(LEVEL_KEY, Integer.toString(level));
		AProperties.setBool(ENABLED_KEY, enabledCheckBox.isSelected());
	}
}
