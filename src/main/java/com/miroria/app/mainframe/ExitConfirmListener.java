/*
 * Runs when the user asks to exit from the archive diff frame. It may first offer a backup. The
 * offer is made only when the license is not a network license, the license is valid and the
 * configured database type is 1. Answering 0 to the yes/no dialog opens the backup window and
 * skips the exit. Any other answer, or any other license or database setup, exits the main frame
 * at once.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.Messages;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaLicense;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitConfirmListener implements ActionListener
	{
	final ArchiveDiffFrame diffFrame;
	private static final String[] confirmKeys = new String[2];
	static
		{
		// Each key is stored XOR-masked with a five-value cycle.
		String[] k = confirmKeys;
		// Starting from -1, the default branch stores slot 0 and moves to state 0, where slot 1 is
		// stored and the loop ends.
		int i = 0;
		String s = "";
		int gack = -1;
		decode: while (true)
			{
			int r = gack;
			char[] a = s.toCharArray();
			for (int a0 = 0; a0 < a.length; a0++)
				{
				switch (a0 % 5) {case 0: a[a0]^=24; break; case 1: a[a0]^=54; break; case 2: a[a0]^=106; break; case 3: a[a0]^=18; break; default: a[a0]^=120;}
				}
			String ns = new String(a).intern();
			switch (r)
				{
				case 0:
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

	ExitConfirmListener(ArchiveDiffFrame diffFrame)
		{
		this.diffFrame = diffFrame;
		}

	@Override
	public void actionPerformed(ActionEvent ae)
		{
	    if (!MiroriaLicense.isNetworkLicense())
	      	{
	      	if (MiroriaLicense.isValid() && (AProperties.DBType() == 1))
				{
				// Both keys are looked up in the frame's resources and become the dialog's two
				// texts.
				int answer = Messages.yesNoDialog(MiroriaFrame.getResource().getString(confirmKeys[0]),
											MiroriaFrame.getResource().getString(confirmKeys[1]));
		
	        	if (answer == 0)
	        		{
	        		// Returning here keeps the application open, because doExit below is never
	        		// reached.
	        		diffFrame.frame.showBackupWindow(true);
	        		return;
	        		}
	        	}
	      	}

	    diffFrame.frame.doExit();
		}
	}
