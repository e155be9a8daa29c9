/*
 * The opening page of the delete-episode wizard: a single label whose text comes from a resource
 * key unmasked by the static block. It keeps the shared wizard so that getNextPanel can hand it to
 * the count page.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.WizardPanel;
import com.miroria.api.utils.Lang;

import javax.swing.JLabel;

class InitialWizardPanel extends PatientWizardPanel
	{
	final DeleteEpisodeWizard wizard;
    
    private static final String labelKey;
    static
    	{
    	// The key is stored XOR-masked with a five-value cycle.
    	char[] a = "".toCharArray();
    	for (int a0 = 0; a0 < a.length; a0++)
    		{
    		switch (a0 % 5) {case 0: a[a0]^=60; break; case 1: a[a0]^=124; break; case 2: a[a0]^=98; break; case 3: a[a0]^=53; break; default: a[a0]^=3;}
    		}
    	labelKey = new String(a).intern();
    	}
   
    InitialWizardPanel(DeleteEpisodeWizard wizard)
        {
        this.wizard = wizard;

        JLabel label = new JLabel(MiroriaFrame.getResource().getString(labelKey));
        add(label);
      	Lang.setOrientation(this);
        }
     
    @Override
	public WizardPanel getNextPanel()
        {
        // A fresh CountWizardPanel is built on each call; its constructor also repacks the wizard.
        return new CountWizardPanel(wizard);
        }
	}
