/*
 * The middle step of the delete-episode wizard: it reads a patient number from a numeric field and
 * shows that patient's episode panel below the field. Typing in the field notifies an
 * EnableButtonsListener, and the proceed button triggers a DeleteEpisodePatientPickListener; both
 * get this panel and the shared DeleteEpisodeWizard. hasNextPanel writes the parsed number into
 * wizard.patientId, and the EpisodeListPanel built by getNextPanel works from that same wizard.
 * The static block unmasks the four strings the constructor uses for the number format, the label
 * resource, the button text and the content placement.
 */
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

class CountWizardPanel extends PatientWizardPanel
	{
	NumericTextField countField;
	JPanel contentPanel;
	final DeleteEpisodeWizard wizard;
    
    private static final String[] wizardKeys = new String[4];
    static
    	{
    	// Each key is stored XOR-masked with a five-value cycle.
    	String[] k = wizardKeys;
    	// The loop works as a small state machine that fills one slot per pass. Starting from -1,
    	// the default branch stores slot 0 and moves to 0, then case 0 stores slot 1, case 1
    	// stores slot 2, and case 2 stores slot 3 and leaves the loop.
    	int i = 0;
		String s = "";
		int gack = -1;
    	decode: while (true)
	    	{
    		int r = gack;
			char[] a = s.toCharArray();
			for (int a0 = 0; a0 < a.length; a0++)
				{
				switch (a0 % 5) {case 0: a[a0]^=4; break; case 1: a[a0]^=111; break; case 2: a[a0]^=21; break; case 3: a[a0]^=26; break; default: a[a0]^=78;}
				}
    		String ns = new String(a).intern();
    		switch(r)
    			{
    			case 0:
    				k[i] = ns;
    				i = 2;
    				s = "";
    				gack = 1;
    				break;
    				
    			case 1:
    				k[i] = ns;
    				i = 3;
    				s = "";
    				gack = 2;
    				break;
    				
    			case 2:
    				k[i] = ns;
    				break decode;
    				
    			default:
    				k[i] = ns;
    				i = 1;
    				s = "";
    				gack = 0;
    				break;
    			}
			}
    	}
    
    CountWizardPanel(DeleteEpisodeWizard wizard)
        {
        this.wizard = wizard;
        // The second unmasked string is the DecimalFormat pattern the field uses to parse what is
        // typed.
        countField = new NumericTextField(6, new DecimalFormat(wizardKeys[1]));
        contentPanel = new JPanel(new BorderLayout());
        JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        add(controlPanel);
        add(contentPanel);
        JLabel label = new JLabel(MiroriaFrame.getResource().getString(wizardKeys[2]));
        controlPanel.add(label);
        controlPanel.add(countField);

        // The first unmasked string is used directly as the button text, while the label text
        // comes from the frame's resources.
        AButton proceedButton = new AButton(wizardKeys[0]);
        controlPanel.add(proceedButton);
        
        // Each edit of the field's document is passed to this listener, so the wizard's buttons
        // can follow the current input.
        EnableButtonsListener enableButtonsListener = new EnableButtonsListener(this, wizard);
        countField.getDocument().addDocumentListener(enableButtonsListener);

        DeleteEpisodePatientPickListener proceedListener = new DeleteEpisodePatientPickListener(this, wizard);
        proceedButton.addActionListener(proceedListener);
    
      	// Orientation is set after all components are added so that it reaches each of them, and
      	// pack then sizes the wizard to fit.
      	Lang.setOrientation(this);
        wizard.pack();
        }

    @Override
	public boolean hasNextPanel()
        {
        // Any episode panel from an earlier call is cleared first, so a failed lookup leaves the
        // content area empty and does not show a stale patient.
        contentPanel.removeAll();

        try {
    	    // The parsed value is narrowed to an int before it is stored on the wizard. For
    	    // example, typing 42 stores 42, and createEpisodePanel(42) is then tried. A value of
    	    // zero or less is still stored, but the method returns false.
    	    wizard.patientId = countField.getLongValue().intValue();
    	    if (wizard.patientId > 0)
				{
				JPanel editorPanel = createEpisodePanel(wizard.patientId);
		        if (editorPanel != null)
		        	{
		        	// The fourth unmasked string is the BorderLayout constraint for the episode
		        	// panel inside contentPanel.
		        	contentPanel.add(editorPanel, wizardKeys[3]);
		            wizard.pack();
		            return true;
		            }
			    }
	       	}
        catch (ParseException e)
        	{
	        // Do nothing, nothing to add.
        	}
        
        // Text that cannot be parsed ends here, leaving wizard.patientId as it was. So does a
        // number that is not positive, or a patient with no episode panel. The wizard is still
        // repacked to fit the emptied content area.
        wizard.pack();
        return false;
        }
 	
    @Override
	public WizardPanel getNextPanel()
        {
        // A new list panel is built on each call, and it reads the patient chosen above from the
        // shared wizard.
        return new EpisodeListPanel(wizard);
        }

	}
