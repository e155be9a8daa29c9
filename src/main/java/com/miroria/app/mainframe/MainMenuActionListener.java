/*
 * Routes every main-menu action command to its handler, matching the command against slots of a
 * static string table that is filled once when the class loads. A null command, stringTable[1] or
 * stringTable[51] takes the logout path: it closes open frames, writes audit entries, then loops
 * on sign-in and password checks before reinitialising the main frame. Every other command opens a
 * dialog or internal frame, switches to a numbered window, or acts on the first selected
 * DataFrame. Commands that no earlier check returns on end at a clipboard runner queued on the
 * Swing event thread.
 */
package com.miroria.app.mainframe;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AFileChooser;
import com.miroria.api.controls.Messages;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.framework.accesscontrol.IncorrectCredentialsException;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.framework.events.system.SystemEvent;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.authentication.ChangePassword;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.ExtensionFileFilter;
import com.miroria.api.utils.Lang;
import com.miroria.app.archive.ArchiveFrame;
import com.miroria.app.configuration.ConfigScreen;
import com.miroria.app.datascreen.DataFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

// Reads and handles the main menu selections
class MainMenuActionListener implements ActionListener {
	/**
	 * Supplies the desktop, busy flag, audit trail, event manager and shutdown calls that every
	 * branch below uses.
	 */
	final MiroriaFrame appFrame;	// Reference to main program

    MainMenuActionListener(MiroriaFrame appFrame) {
        this.appFrame = appFrame;
    }

    /**
     * Checks run in a fixed order: direct dialogs and frames first, then case-type labels, then
     * window numbers, then commands needing a selected DataFrame. A command equal to an earlier
     * entry is never tested against a later one.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // True only for stringTable[1]; that command and stringTable[51] are the two non-null
        // commands that skip this block and go to logout.
        boolean outsideTestArea = command != null && command.equals(stringTable[1]);
        if(command != null && !outsideTestArea && !stringTable[51].equals(command)) {
            if(stringTable[27].equals(command)) {
                new MainFrameDialog(appFrame).setVisible(true);
                return;
            }
            if(stringTable[21].equals(command)) {
                new LicenseDialog2().runModal();
                return;
            }
            // This branch and the stringTable[28] branch do not return. After them, control goes
            // on through the case-type, window-number and DataFrame checks below, and may reach
            // the clipboard runner at the end.
            if(stringTable[54].equals(command)) {
                new ActionPanel(appFrame).setVisible(true);
            } else
				if(stringTable[28].equals(command)) {
					// A veto on one frame is swallowed inside the loop, so the other frames are
					// still restored and maximised.
					JInternalFrame internalframe[] = appFrame.desktop.getAllFrames();
					for(JInternalFrame frame: internalframe)
						try {
							if(frame.isIcon())
								frame.setIcon(false);

							if(frame.isMaximizable())
								frame.setMaximum(true);

						} catch(PropertyVetoException propertyvetoexception) { }

				} else
				if(stringTable[18].equals(command)) {
					final ArchiveFrame frame = new ArchiveFrame();
					appFrame.desktop.add(frame);
					frame.setVisible(true);
					try {
						frame.setSelected(true);
					} catch(Exception exception) { }
					return;
				} else
				if(stringTable[13].equals(command)) {
					appFrame.showBackupWindow(false);
					return;
				} else
				if(stringTable[44].equals(command)) {
					new RecordIdDialog().setVisible(true);
					return;
				} else
				if(stringTable[55].equals(command)) {
					new PatientMergeDialog().setVisible(true);
					return;
				} else
				if(stringTable[40].equals(command)) {
					DeleteEpisodeWizard neweditdeletedialog = new DeleteEpisodeWizard();
					neweditdeletedialog.setVisible(true);
					return;
				} else
				if(stringTable[0].equals(command)) {
					MergePatientWizard dialog = new MergePatientWizard();
					dialog.setVisible(true);
					return;
				} else
				if(stringTable[38].equals(command)) {
					MergeEpisodeWizard dialog1 = new MergeEpisodeWizard();
					dialog1.setVisible(true);
					return;
				} else
				if(stringTable[33].equals(command)) {
					// The stored import folder falls back to the stringTable[22] system property.
					// The check below repeats that fallback when the stored path no longer names
					// an existing folder.
					String impDir = AProperties.get(stringTable[10], System.getProperty(stringTable[22]));
					File fImpDir = new File(impDir);
					if(!fImpDir.exists() || !fImpDir.isDirectory())
						impDir = System.getProperty(stringTable[22]);

					AFileChooser fcFile = new AFileChooser(impDir);
					Lang.setOrientation(fcFile);
					ExtensionFileFilter onlyXml = new ExtensionFileFilter(stringTable[31]);
					onlyXml.setDescription(stringTable[17]);
					fcFile.setFileFilter(onlyXml);
					int returnVal = fcFile.showOpenDialog(appFrame);
					// Any result other than 0 from the chooser leaves before the busy flag is set,
					// so no import starts.
					if(returnVal != 0)
						return;

					appFrame.setBusy(true);
					File selFile = fcFile.getSelectedFile();
					// The folder of the chosen file is stored for the next import. A file with no
					// parent leaves the stored folder unchanged.
					impDir = selFile.getParent();
					if(impDir != null)
						AProperties.set(stringTable[10], impDir);

					// Repaints the desktop at once, before the import runs on this same thread.
					appFrame.desktop.paintImmediately(appFrame.desktop.getBounds());
					RecordTree xmlTree = new RecordTree();
					DataFrame f = new DataFrame();
					// The new DataFrame is added to the desktop only when importXml returns true;
					// otherwise it is dropped.
					if(f.importXml(xmlTree, selFile)) {
						appFrame.desktop.add(f);
						f.sizeWindow();
						f.setVisible(true);
						try {
							f.setSelected(true);
							f.setLocation(0, 0);
						} catch(Exception except) {
							// A failure to select or place the frame is reported, but the frame
							// stays open on the desktop.
							ErrorReport.process(except);
						}
					}
					appFrame.setBusy(false);
					return;
				} else
				if(command.startsWith(stringTable[25])) {
					// Passes everything after the fourth character of the command to
					// ExternalDocs.openFile.
					ExternalDocs.openFile(command.substring(4));
				}

			// Case-type labels are 1-based, so with CaseTypes.size() of 3 the loop compares labels
			// 1, 2 and 3. The matching number is also passed to ConfigScreen.build.
			for(int i = 0; i < CaseTypes.size(); i++)
				if(command.equals(CaseTypes.getLabel(i + 1))) {
					ConfigScreen screen = new ConfigScreen(appFrame.desktop);
					appFrame.desktop.add(screen);
					screen.build(i + 1);
					screen.setVisible(true);
					screen.setLocation(0, 0);
					try {
						screen.setSelected(true);
					} catch(Exception except) {
						ErrorReport.process(except);
					}
					return;
				}

			JInternalFrame internalframe[] = appFrame.desktop.getAllFrames();
			// A window command is longer than four characters and starts with stringTable[6]. Its
			// remaining digits index getAllFrames(), so stringTable[6] followed by 2 selects the
			// third frame.
			boolean isWindowChange = command.length() > 4 && command.substring(0, 4).equals(stringTable[6]);
			if(isWindowChange) {
				// A non-numeric suffix or an index past the end of the frame array throws here,
				// and neither is caught in this method.
				int wNo = Integer.valueOf(command.substring(4));
				try {
					JInternalFrame frame = internalframe[wNo];
					if(frame.isIcon())
						internalframe[wNo].setIcon(false);
					// Any veto while restoring or selecting the frame goes to ErrorReport, and the
					// method still returns.
					internalframe[wNo].setSelected(true);
					frame.moveToFront();
				} catch(PropertyVetoException propertyvetoexception) {
					ErrorReport.process(propertyvetoexception);
				}
				return;
			}
            DataFrame dataframe = null;
            boolean useForParent = true;
            // Keeps only the first selected DataFrame in desktop order; useForParent blocks later
            // matches. dataframe stays null when no DataFrame is selected.
            for(JInternalFrame frame: internalframe)

                if(frame.isSelected() && frame instanceof DataFrame && useForParent) {
                    dataframe = (DataFrame)frame;
                    useForParent = false;
                }
            if(stringTable[7].equals(command)) {
                appFrame.showHelpFor(dataframe);
                return;
            } else
            if(stringTable[23].equals(command)) {
                // Stops at the first DataFrame whose exit() returns false, so tryExit runs only
                // when every open DataFrame returned true.
                for(JInternalFrame frame1: internalframe) {
                    if(frame1 instanceof DataFrame && !((DataFrame)frame1).exit())
                        return;
                }

                appFrame.tryExit();
                return;
            } else
            if(stringTable[2].equals(command)) {
                // Undo and redo do not return after their work, so they also reach the clipboard
                // runner at the end of this block. An empty undo or redo list plays sound 1
                // instead.
                if(dataframe == null)
                    return;
				// Step backwards in the undo list
                try {
                    dataframe.getRecordTree().undo();
                    dataframe.CheckScreens(false, false);
                } catch(CannotUndoException exception) {
                    Messages.sound(1);
                }
            } else
            if(stringTable[32].equals(command)) {
                if(dataframe == null)
                    return;
				// Step forwards in the undo list
                try {
                    dataframe.getRecordTree().redo();
                    dataframe.CheckScreens(false, false);
                } catch(CannotRedoException exception1) {
                    Messages.sound(1);
                }
            } else
            if(stringTable[12].equals(command)) {
                if(dataframe == null)
                    return;
                dataframe.print();
                return;
            } else
            if(stringTable[46].equals(command)) {
                if(dataframe == null)
                    return;
                dataframe.save();
                return;
            } else
            if(stringTable[50].equals(command)) {
                if(dataframe == null)
                    return;
                dataframe.exit();
                return;
            } else
            if(stringTable[20].equals(command)) {
                if(dataframe == null)
                    return;
                RecordTree recordTree = dataframe.getRecordTree();
                appFrame.setBusy(true);
                recordTree.export();
                appFrame.setBusy(false);
                return;
            } else
            if(stringTable[53].equals(command) && dataframe != null) {
                new ExternalDocs(dataframe.getRecordTree(), true).setVisible(true);
                return;
            } else
            if(stringTable[11].equals(command) && dataframe != null) {
                new ExternalDocs(dataframe.getRecordTree(), false).setVisible(true);
                return;
            } else
            if(stringTable[8].equals(command) && dataframe != null) {
                // The current exam is deleted only when the yes/no dialog returns 0.
                if(Messages.yesNoDialog(stringTable[24], MiroriaFrame.resource.getString(stringTable[30])) == 0)
                    dataframe.deleteCurrentExam();
                return;
            } else
            if(stringTable[14].equals(command)) {
                if(dataframe == null)
                    return;
                RecordTree recordTree = dataframe.getRecordTree();
                MessageDialog neweditdialog = new MessageDialog(appFrame, recordTree, true);
                neweditdialog.setVisible(true);
                return;
            } else
            if(stringTable[3].equals(command)) {
                if(dataframe == null)
                    return;
                dataframe.appointment();
                return;
            } else
            if(stringTable[43].equals(command) && dataframe != null) {
                Measurement measure = AGlobal.getMeasurement();
                if(measure == null)
                    return;
                // Interface type 2 uses the existing measurements directly and sends no request.
                if(measure.getInterfaceType() == 2) {
                    dataframe.useMeasurements();
                    return;
                }
                RecordTree recordTree = dataframe.getRecordTree();
                String msg = null;
                // The message type defaults to 1, which sends the current record id. Types 2 and 3
                // send the variable stringTable[16] or stringTable[4], falling back to the record
                // id when that variable is missing or empty. Any other type leaves msg null.
                int msgType = AProperties.getInt(stringTable[47], 1);
                int recordId = recordTree.getCurrentRecordId(stringTable[29]);
                if(msgType == 1) {
                	msg = String.valueOf(recordId);
				} else
					if(msgType == 2) {
						Variable msgVar = recordTree.get(stringTable[16], null);
						if(msgVar != null)
							msg = msgVar.toString();
						if(msg == null || msg.length() == 0)
							msg = String.valueOf(recordId);
					} else
						if(msgType == 3) {
							Variable msgVar = recordTree.get(stringTable[4], null);
							if(msgVar != null)
								msg = msgVar.toString();
							if(msg == null || msg.length() == 0)
								msg = String.valueOf(recordId);
						}
                // Measurements are used only when requestData reports that the message was sent.
                boolean msgSent = measure.requestData(msg, null);
                if(msgSent)
                    dataframe.useMeasurements();
                return;
            } else
            if(stringTable[23].equals(command)) {
                if(dataframe == null)
                    return;
                dataframe.exit();
                return;
            } else
            if(stringTable[49].equals(command) || stringTable[19].equals(command) || stringTable[48].equals(command) || stringTable[5].equals(command) || stringTable[9].equals(command)) {
                if(dataframe == null)
                    return;
                dataframe.handleCommand(command);
                return;
            }
            // Reached by any command that no branch above returned on, including undo, redo and
            // unmatched labels. The runner is queued for later on the Swing event thread.
            if(dataframe != null)
                SwingUtilities.invokeLater(new ClipboardCommandRunner(this, dataframe, command));
        } else {
            // checkControl is false only for stringTable[1]. For a null command and
            // stringTable[51] it is true, and the current control is checked before frames close.
            boolean checkControl = false;
            if(command == null) {
                checkControl = true;
            } else
            if(stringTable[51].equals(command)) {
                checkControl = true;
            }
            int openFrames = appFrame.getNumOpenFrames();
            if(checkControl && openFrames > 0) {
                DataFrame dataframe = appFrame.getCurrentlySelectedFrame();
                if(dataframe != null)
                    dataframe.checkCurrentControl();
            }
            // Read before closeFrames runs, so it reflects the records as they were before logout.
            boolean modifiedFl = appFrame.modifiedRecords();
            // With no open frames on a checked logout, only an audit entry and a property save
            // happen; otherwise frames are closed first, then properties are saved.
            if(openFrames == 0 && checkControl) {
                appFrame.storeAuditTrail(0, 0, 'A', stringTable[39]);
                AProperties.save(false);
            } else {
                if(openFrames > 0)
                    appFrame.closeFrames(checkControl);
                AProperties.save(false);
            }
            // The stringTable[1] path writes a 'G' entry when property stringTable[15] is true. A
            // checked logout that closed frames with no modified records logs the count: 3 open
            // frames give "3" followed by stringTable[41] and stringTable[37].
            if(!checkControl) {
                if(AProperties.getBool(stringTable[15]))
                    appFrame.storeAuditTrail(0, 0, 'G', null);
            } else
            if(openFrames > 0 && !modifiedFl)
                appFrame.storeAuditTrail(0, 0, 'A', "" + openFrames + stringTable[41] + (openFrames > 1 ? "" : "") + stringTable[37]);
            
            // The logout event goes out before the session closes, and the logon event follows
            // only after a successful sign-in and initialise.
            appFrame.eventManager.dispatchEvent(new SystemEvent(AGlobal.getFrame(), SystemEvent.SystemEventType.SYSTEM_LOGOUT));
            
            DataFrame.clearShownInfoMessages();
            
            // Each pass closes the current session and asks for sign-in again. The loop repeats
            // when the license client returns a page or a required password change is cancelled,
            // and it ends when the password has not expired or a change was completed.
            do {
            	
                AGlobal.closeCurrentUserSession();
                
                // For a null command or stringTable[51], property stringTable[34] requests
                // shutdown before any sign-in prompt is shown.
                if((command == null || command.equals(stringTable[51])) && AProperties.getBool(stringTable[34])) {
                    MiroriaLogger.log(Level.INFO, stringTable[35]);
                    appFrame.shutdown(true);
                }
                
                try {
                	
                	System.out.println(stringTable[56]);
                    // A null account means no user signed in; that is logged and shutdown(true) is
                    // requested.
                    UserAccountInfo fromGui = AGlobal.getAuthenticationProvider().startUserSession(AGlobal.getAuthenticationProvider().getCriticalManditoryUserAuthenticationObject());
                    
                    if(fromGui != null) {
                        // A non-null page from the license client is shown in a warning dialog
                        // (type 2), and continue restarts the loop with a fresh sign-in.
                        String licensePageUrl = LicenseClient.getLogin(fromGui.getUserName());
                        if(licensePageUrl != null) {
                            JOptionPane.showMessageDialog(appFrame, MessageFormat.format(MiroriaFrame.resource.getString(stringTable[45]), new Object[] {
                                licensePageUrl
                            }), appFrame.getTitle(), 2);
                            continue;
                        }

                        // Unlike the check at logout, this property read defaults to true, so the
                        // 'L' entry is written unless stringTable[15] is set false.
                        if(AProperties.getBool(stringTable[15], true))
                            appFrame.storeAuditTrail(0, 0, 'L', stringTable[42]);
                        
                    } else {
                        MiroriaLogger.log(Level.INFO, stringTable[26]);
                        appFrame.shutdown(true);
                    }
                    
                } catch(IncorrectCredentialsException e) {
                    // Wrong credentials are logged as severe, and shutdown(true) is requested.
                    MiroriaLogger.log(Level.SEVERE, e.getMessage() + stringTable[36]);
                    appFrame.shutdown(true);
                }
                
                // The expiry check uses the user now held by AGlobal, not the local fromGui value.
                UserAccountInfo userAcctInfo = AGlobal.getCurrentUser();
                if(!AGlobal.getAuthenticationProvider().hasPasswordExpired(userAcctInfo))
                    break;
                ChangePassword pwd = new ChangePassword();
                pwd.setVisible(true);
                
                // A completed password change ends the loop. A cancelled one shows a message and
                // repeats sign-in.
                if(!pwd.isCancelled())
                    break;
                AGlobal.showMessageDialog(AGlobal.getFrame(), MiroriaFrame.resource.getString(stringTable[52]), MiroriaFrame.resource.getString(stringTable[24]), 0, true);
            } while(true);
            
            // initialise runs only after the loop has broken out, and before the logon event.
            appFrame.initialise();
            
            appFrame.eventManager.dispatchEvent(new SystemEvent(AGlobal.getFrame(), SystemEvent.SystemEventType.SYSTEM_LOGON));
            return;
        }
    }

    /**
     * Holds 57 command and key strings, indexed directly throughout actionPerformed and filled
     * once by the static block below.
     */
    static final String stringTable[];
    static {
        // table always refers to out, and index names the slot the current pass fills.
        String[] out = new String[57];
        String[] table = out;
        int index = 0;
        String s0 = "";
        int count = -1;
        decode:
        for(;;) {
            // Each pass maps the current input string character by character, interns the result,
            // and lets the switch store it and choose the next slot.
            char[] arrayOfChar = s0.toCharArray();
            // XOR each character with a five-byte rolling key
            for(int i = 0; i < arrayOfChar.length; i++)
                arrayOfChar[i] ^= ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? 105 : 15) : 61) : 66) : 123);

            String s = (new String(arrayOfChar)).intern();
            // The first pass has count -1 and takes default, filling slot 0. Case k then fills
            // slot k + 1, so all 57 slots are each filled exactly once.
            switch(count) {
			case 0:
				table[index] = s;
				table = out;
				index = 2;
				s0 = "";
				count = 1;
				break;

			case 1:
				table[index] = s;
				table = out;
				index = 3;
				s0 = "";
				count = 2;
				break;

			case 2:
				table[index] = s;
				table = out;
				index = 4;
				s0 = "";
				count = 3;
				break;

			case 3:
				table[index] = s;
				table = out;
				index = 5;
				s0 = "";
				count = 4;
				break;

			case 4:
				table[index] = s;
				table = out;
				index = 6;
				s0 = "";
				count = 5;
				break;

			case 5:
				table[index] = s;
				table = out;
				index = 7;
				s0 = "";
				count = 6;
				break;

			case 6:
				table[index] = s;
				table = out;
				index = 8;
				s0 = "";
				count = 7;
				break;

			case 7:
				table[index] = s;
				table = out;
				index = 9;
				s0 = "";
				count = 8;
				break;

			case 8:
				table[index] = s;
				table = out;
				index = 10;
				s0 = "";
				count = 9;
				break;

			case 9:
				table[index] = s;
				table = out;
				index = 11;
				s0 = "";
				count = 10;
				break;

			case 10:
				table[index] = s;
				table = out;
				index = 12;
				s0 = "";
				count = 11;
				break;

			case 11:
				table[index] = s;
				table = out;
				index = 13;
				s0 = "";
				count = 12;
				break;

			case 12:
				table[index] = s;
				table = out;
				index = 14;
				s0 = "";
				count = 13;
				break;

			case 13:
				table[index] = s;
				table = out;
				index = 15;
				s0 = "";
				count = 14;
				break;

			case 14:
				table[index] = s;
				table = out;
				index = 16;
				s0 = "";
				count = 15;
				break;

			case 15:
				table[index] = s;
				table = out;
				index = 17;
				s0 = "";
				count = 16;
				break;

			case 16:
				table[index] = s;
				table = out;
				index = 18;
				s0 = "";
				count = 17;
				break;

			case 17:
				table[index] = s;
				table = out;
				index = 19;
				s0 = "";
				count = 18;
				break;

			case 18:
				table[index] = s;
				table = out;
				index = 20;
				s0 = "";
				count = 19;
				break;

			case 19:
				table[index] = s;
				table = out;
				index = 21;
				s0 = "";
				count = 20;
				break;

			case 20:
				table[index] = s;
				table = out;
				index = 22;
				s0 = "";
				count = 21;
				break;

			case 21:
				table[index] = s;
				table = out;
				index = 23;
				s0 = "";
				count = 22;
				break;

			case 22:
				table[index] = s;
				table = out;
				index = 24;
				s0 = "";
				count = 23;
				break;

			case 23:
				table[index] = s;
				table = out;
				index = 25;
				s0 = "";
				count = 24;
				break;

			case 24:
				table[index] = s;
				table = out;
				index = 26;
				s0 = "";
				count = 25;
				break;

			case 25:
				table[index] = s;
				table = out;
				index = 27;
				s0 = "";
				count = 26;
				break;

			case 26:
				table[index] = s;
				table = out;
				index = 28;
				s0 = "";
				count = 27;
				break;

			case 27:
				table[index] = s;
				table = out;
				index = 29;
				s0 = "";
				count = 28;
				break;

			case 28:
				table[index] = s;
				table = out;
				index = 30;
				s0 = "";
				count = 29;
				break;

			case 29:
				table[index] = s;
				table = out;
				index = 31;
				s0 = "";
				count = 30;
				break;

			case 30:
				table[index] = s;
				table = out;
				index = 32;
				s0 = "";
				count = 31;
				break;

			case 31:
				table[index] = s;
				table = out;
				index = 33;
				s0 = "";
				count = 32;
				break;

			case 32:
				table[index] = s;
				table = out;
				index = 34;
				s0 = "";
				count = 33;
				break;

			case 33:
				table[index] = s;
				table = out;
				index = 35;
				s0 = "";
				count = 34;
				break;

			case 34:
				table[index] = s;
				table = out;
				index = 36;
				s0 = "";
				count = 35;
				break;

			case 35:
				table[index] = s;
				table = out;
				index = 37;
				s0 = "";
				count = 36;
				break;

			case 36:
				table[index] = s;
				table = out;
				index = 38;
				s0 = "";
				count = 37;
				break;

			case 37:
				table[index] = s;
				table = out;
				index = 39;
				s0 = "";
				count = 38;
				break;

			case 38:
				table[index] = s;
				table = out;
				index = 40;
				s0 = "";
				count = 39;
				break;

			case 39:
				table[index] = s;
				table = out;
				index = 41;
				s0 = "";
				count = 40;
				break;

			case 40:
				table[index] = s;
				table = out;
				index = 42;
				s0 = "";
				count = 41;
				break;

			case 41:
				table[index] = s;
				table = out;
				index = 43;
				s0 = "";
				count = 42;
				break;

			case 42:
				table[index] = s;
				table = out;
				index = 44;
				s0 = "";
				count = 43;
				break;

			case 43:
				table[index] = s;
				table = out;
				index = 45;
				s0 = "";
				count = 44;
				break;

			case 44:
				table[index] = s;
				table = out;
				index = 46;
				s0 = "";
				count = 45;
				break;

			case 45:
				table[index] = s;
				table = out;
				index = 47;
				s0 = "";
				count = 46;
				break;

			case 46:
				table[index] = s;
				table = out;
				index = 48;
				s0 = "";
				count = 47;
				break;

			case 47:
				table[index] = s;
				table = out;
				index = 49;
				s0 = "";
				count = 48;
				break;

			case 48:
				table[index] = s;
				table = out;
				index = 50;
				s0 = "";
				count = 49;
				break;

			case 49:
				table[index] = s;
				table = out;
				index = 51;
				s0 = "";
				count = 50;
				break;

			case 50:
				table[index] = s;
				table = out;
				index = 52;
				s0 = "";
				count = 51;
				break;

			case 51:
				table[index] = s;
				table = out;
				index = 53;
				s0 = "";
				count = 52;
				break;

			case 52:
				table[index] = s;
				table = out;
				index = 54;
				s0 = "";
				count = 53;
				break;

			case 53:
				table[index] = s;
				table = out;
				index = 55;
				s0 = "";
				count = 54;
				break;

			case 54:
				table[index] = s;
				table = out;
				index = 56;
				s0 = "";
				count = 55;
				break;

			// Slot 56 is the last one filled, and the labelled break leaves the loop.
			case 55:
				table[index] = s;
				break decode;

			// Reached only on the first pass, which starts with count -1.
			default:
				table[index] = s;
				table = out;
				index = 1;
				s0 = "";
				count = 0;
				break;
			}
        }
        // Published only after every slot has been filled.
        stringTable = out;
    }
}
