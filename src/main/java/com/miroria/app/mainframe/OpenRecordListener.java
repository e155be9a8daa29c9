/*
 * Opens the record selected in the archive diff frame as a data window inside the main frame's
 * desktop. After the record loads, the window is added, sized, shown at the top-left corner and
 * selected. Bounds saved in a machine property may then override that placement. If the loaded
 * record tree has a message, a message dialog is shown last.
 */
package com.miroria.app.mainframe;

import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.DataFrame;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.StringTokenizer;

class OpenRecordListener implements ActionListener
	{
	final ArchiveDiffFrame diffFrame;
	private static final String[] recordKeys = new String[2];
	static
		{
		// Each key is stored XOR-masked with a five-value cycle.
		String[] k = recordKeys;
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
				switch (a0 % 5) {case 0: a[a0]^=20; break; case 1: a[a0]^=100; break; case 2: a[a0]^=25; break; case 3: a[a0]^=6; break; default: a[a0]^=30;}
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

	OpenRecordListener(ArchiveDiffFrame diffFrame)
		{
		this.diffFrame = diffFrame;
		}

	@Override
    public void actionPerformed(ActionEvent e)
		{
		int selectedCid = diffFrame.getSelectedId();
		// Only positive ids are opened, so an id of zero or less does nothing.
		if (selectedCid > 0)
			{
			RecordTree tree = new RecordTree();

		    /* Internal Frame.
		     */
			DataFrame iFrame = new DataFrame();
	        // The window is shown only if loading succeeds, and the first unmasked string is
	        // passed to load.
	        if (iFrame.load(tree, recordKeys[0], selectedCid, 1, false, false))
	        	{
	        	diffFrame.frame.getDesktop().add(iFrame);
	        	iFrame.sizeWindow();  // Before being made visible.
	        	iFrame.setVisible(true);
	        	iFrame.setLocation(0, 0);

	            try
	            	{
	                // If the selection is vetoed, the error is reported and opening continues.
	                iFrame.setSelected(true);
	              	}
	            catch (PropertyVetoException pve)
	            	{
	              	ErrorReport.process(pve);
	            	}
                
	        	// The second unmasked string names the machine property holding saved x, y, width
	        	// and height.
	        	String property = AProperties.getMachineProperty(recordKeys[1]);

                // Saved bounds apply only to a window that is not maximized, and only when the
                // property exists.
                if (!iFrame.isMaximum() && (property != null))
                	{
                    try {
                    	StringTokenizer st = new StringTokenizer(property, "");
                    	
                    	Rectangle rect = new Rectangle();
                    	rect.x = Integer.parseInt(st.nextToken());
                    	// x and y are raised to at least 0, and width and height are capped at the
                    	// diff frame's size. For example, saved values -20, 10, 2000, 500 in a
                    	// 1200 by 800 frame give bounds 0, 10, 1200, 500.
                    	if (rect.x < 0) rect.x = 0;
                    	
                    	rect.y = Integer.parseInt(st.nextToken());
                    	if (rect.y < 0) rect.y = 0;
                    	
                    	rect.width = Integer.parseInt(st.nextToken());
                    	if (rect.width > diffFrame.getWidth()) rect.width = diffFrame.getWidth();
                    	
                    	rect.height = Integer.parseInt(st.nextToken());
                    	if (rect.height > diffFrame.getHeight()) rect.height = diffFrame.getHeight();
                    	iFrame.setBounds(rect);
                        }
                    catch (Exception exception)
                    	{
                    	// Unreadable saved bounds keep the default placement.
                        }
                   	}

	            // The tree filled by load decides whether a message dialog follows the window.
	            boolean showMessage = MessageDialog.hasMessage(tree);

	            if (showMessage)
	            	new MessageDialog(diffFrame.frame, tree, false).setVisible(true);
	       		}
			}
		}
	}
