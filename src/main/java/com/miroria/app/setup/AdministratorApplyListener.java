/*
 * Forwards an apply action to the administrator panel, passing the policy selected in its policy
 * combo and the selected index of its level combo to apply.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.ValidationActivationPolicy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdministratorApplyListener implements ActionListener
{
    final AdministratorPanel panel;

    AdministratorApplyListener(final AdministratorPanel adminPanel)
    {
        panel = adminPanel;
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        ValidationActivationPolicy comboValue = (ValidationActivationPolicy)panel.policyCombo.getSelectedItem();
        // The cast expects the policy combo to hold ValidationActivationPolicy items, and a combo
        // with no selection passes a null policy and index -1.
        panel.apply(comboValue, panel.levelCombo.getSelectedIndex());
    }
}
