/*
 * Reacts to a change in the administrator panel's policy combo by applying the chosen policy with
 * the current level index. It then enables the level combo only for the two enabled policies.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.ValidationActivationPolicy;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AdministratorPolicyListener implements ItemListener
{
    final AdministratorPanel panel;

    AdministratorPolicyListener(final AdministratorPanel adminPanel)
    {
        panel = adminPanel;
    }

    @Override
    public void itemStateChanged(ItemEvent ie)
    {
        ValidationActivationPolicy comboValue = (ValidationActivationPolicy)panel.policyCombo.getSelectedItem();
        boolean test = (comboValue == ValidationActivationPolicy.VALIDATION_ENABLED || comboValue == ValidationActivationPolicy.VALIDATE_ENABLED_DEPENDS);
        panel.apply(comboValue, panel.levelCombo.getSelectedIndex());
        panel.levelCombo.setEnabled(test);
        // For those two policies the enabled box is forced on; for any other policy the box keeps
        // its state rather than being cleared.
        if (test)
            panel.enabledCheckBox.setSelected(true);
    }
}
