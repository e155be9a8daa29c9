/*
 * Opens a patient record inside an embedded, non-closable data frame and later decides whether
 * that frame may close. load takes a record lock, picks or creates a case, and builds the status
 * bar, navigator, optional risk handler, summary and optional image browser before showing a
 * screen. confirmClose checks the current control and any unsaved changes, and offers to save
 * them. Most steps run only while the shared DataFrame.flowFlag is false, and names, layout
 * positions and messages come from the static lookupStrings table.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.Messages;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.framework.events.patient.MiroriaPatientEvent;
import com.miroria.api.framework.events.system.PatientFrameEvent;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.app.dicomview.ImageBrowser;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JDesktopPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.talrilia.Trim1Risk;

public class EmbeddedFrame extends DataFrame {

	/**
	 * The parent pane is ignored; construction is the same as the no-argument form.
	 */
	public EmbeddedFrame(JDesktopPane parent) {
		this();
	}
	/**
	 * readOnly starts false so that a lock state of 1 in load can switch the frame to read-only.
	 */
	public EmbeddedFrame() {
		setClosable(false);
		setResizable(true);
		setMaximizable(false);
		setIconifiable(false);
		hideStatusMessage = false;
		readOnly = false;
		return;
	}


	@Override
	public void setBounds(int x, int y, int w, int h) {
		// A 0x0 request is dropped so the frame keeps its size, e.g. setBounds(10, 10, 0, 0)
		// changes nothing while setBounds(10, 10, 400, 0) is applied.
		if (!DataFrame.flowFlag) {
			if (w == 0 && h == 0) {
				return;
			} else {
				super.setBounds(x, y, w, h);
			}
		}
		return;
	}
	/**
	 * Returns true once a case is current and a summary or screen is shown. The failure paths
	 * release the lock only when lockState is 0, that is, when this call obtained it.
	 */
	public boolean load(RecordTree aRecordTree, int aRecordNo, int aScreenNo, int aCaseNo) {
		recordTree = aRecordTree;
		recordNo = aRecordNo;
		lockTable = lookupStrings[11];
		startScreen = 1;
		if (!DataFrame.flowFlag) {
			if (recordNo > 0) {
				// The lock result is kept in the lockState field so that the later failure paths
				// can decide whether to release it.
				lockState = AGlobal.getRecordLock().getLock(lockTable, recordNo);
				if (DataFrame.flowFlag) {
					return lockState != 0;
				}
				// states 3 and 2 refuse the record, state 1 opens it read-only
				if (lockState == 3) {
					return false;
				}
				if (lockState == 2) {
					return false;
				} else if (lockState == 1) {
					readOnly = true;
				}
			}
			if (readOnly) {
				recordTree.setReadOnly(true);
			}
		}
		String set = CaseTypes.getSet(1);
		boolean selectCase;

		// The selector is shown when no screen or no case is given, e.g. load(tree, 5, 0, 3) and
		// load(tree, 5, 2, 0) both show it but load(tree, 5, 2, 3) does not.
		if (!DataFrame.flowFlag) {
			if (aScreenNo == 0) {
				selectCase = true;
			} else {
				selectCase = aCaseNo == 0;
			}
		} else {
			selectCase = false;
		}
		if (selectCase) {
			CaseSelector cs = new CaseSelector(this, recordTree);
			cs.setVisible(true);
			// The choice is read right after setVisible returns; cancelling gives up the record.
			if (!cs.isAnyCaseSelected()) {
				if (lockState == 0) {
					AGlobal.getRecordLock().releaseLock(lockTable, recordNo);
				}
				return false;
			}
			int caseType = cs.getCaseType();
			set = CaseTypes.getSet(caseType);
			startScreen = CaseTypes.getStart(caseType);
			JDesktopPane jp = (JDesktopPane)getParent();
			if (jp != null) {
				jp.paintImmediately(jp.getBounds());
			}
			// With a case number, a case record is added only if the tree has none; without one, a
			// new case record is always added.
			if (aCaseNo != 0) {
				if (recordTree.getRecordCount(lookupStrings[4]) != 0) {} else {
					recordTree.addRecord(lookupStrings[4]);
				}
			} else {
				recordTree.addRecord(lookupStrings[4]);
			}
		} else {
			// A positive case number selects that exam's case, a negative one forces a new current
			// case, and zero creates one only if the tree has no cases.
			if (aCaseNo > 0) {
				if (!recordTree.setCaseFromExam(aRecordNo, aCaseNo)) {
					System.err.println(lookupStrings[13] + aRecordNo + lookupStrings[14] + aScreenNo + lookupStrings[14] + aCaseNo);
					if (lockState == 0) {
						AGlobal.getRecordLock().releaseLock(lockTable, recordNo);
					}
					return false;
				}
			} else if (aCaseNo < 0) {
				aCaseNo = recordTree.addRecord(lookupStrings[4]);
				recordTree.setCurrentRecord(lookupStrings[4], aCaseNo);
			} else if (recordTree.getRecordCount(lookupStrings[4]) == 0) {
				aCaseNo = recordTree.addRecord(lookupStrings[4]);
				recordTree.setCurrentRecord(lookupStrings[4], aCaseNo);
			}
			// A stored case type replaces the default set and start screen, so reopened cases
			// return to their own screens.
			Variable var = recordTree.get(lookupStrings[6], null);
			if (var != null) {
				int t = var.toInt();
				set = CaseTypes.getSet(t);
				startScreen = CaseTypes.getStart(t);
			}
		}
		statusBar = new StatusBar();
		if (!DataFrame.flowFlag) {
			if (hideStatusMessage == false) {
				statusBar.setMessage(lookupStrings[2], true);
				if (DataFrame.flowFlag) {
					statusBar.setMessage("");
				}
			} else {
				statusBar.setMessage("");
			}
		} else {
			statusBar.setMessage("");
		}
		getContentPane().add(statusBar, lookupStrings[12]);
		boolean initialised;
		if (getParent() == null) {
			initialised = Trim1Risk.isInitialised();
		} else {
			// Screen width is clamped to the parent's width minus the scrollbar, e.g. a 900 pixel
			// parent with a 17 pixel bar limits it to 883.
			JScrollBar bar = screenScrollPane.getVerticalScrollBar();
			int width = getParent().getSize().width - bar.getWidth();
			if (width < DataScreenPanel.screenWidth) {
				DataScreenPanel.screenWidth = width;
			}
			initialised = Trim1Risk.isInitialised();
		}
		System.out.println(lookupStrings[3] + aRecordNo + lookupStrings[14] + aScreenNo + lookupStrings[14] + aCaseNo);
		navigator = new Navigator(this, set);
		// Without initialised risk support no RiskHandler is created for this load.
		if (initialised) {
			riskHandler = new RiskHandler(this, navigator, recordTree);
		}
		navigatorScrollPane = new JScrollPane(navigator, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(navigatorScrollPane, lookupStrings[7]);
		navigator.setSelection(startScreen, false);
		if (aCaseNo > 0) {
			// creating the summary may move the current case record, so restore it
			int currentRecordNo = recordTree.getCurrentRecord(lookupStrings[4]);
			summary = SummaryFactory.createSummary(this, navigator);
			recordTree.setCurrentRecord(lookupStrings[4], currentRecordNo);
		} else {
			summary = SummaryFactory.createSummary(this, navigator);
		}
		boolean hasCases;
		// The image browser needs both the licensed module and a machine property equal to its
		// default value; listeners are registered before initialise loads the record.
		if (MiroriaLicense.isModuleLicensed(lookupStrings[5]) != false) {
			String sView = AProperties.getMachineProperty(lookupStrings[8], lookupStrings[15]);
			if (sView != null) {
				if (sView.equals(lookupStrings[15])) {
					imageBrowser = new ImageBrowser(this);
					addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_SAVE);
					addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_LOAD);
					addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_MAXIMIZE);
					addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_MINIMIZE);
					addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_DEACTIVATE);
					addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_ACTIVATE);
					addEventListener(imageBrowser, MiroriaPatientEvent.MiroriaPatientEventType.EXAMINATION_DELETION);
					getContentPane().add(imageBrowser, lookupStrings[16]);
					imageBrowser.initialise(recordTree);
				}
			}
			hasCases = (recordTree.getRecordCount(lookupStrings[4]) > 0);
		} else {
			hasCases = (recordTree.getRecordCount(lookupStrings[4]) > 0);
		}
		if (!DataFrame.flowFlag) {
			// With existing cases the summary is shown and load returns early, so the screen pane
			// is added only for a tree with no cases.
			if (hasCases) {
				setSummary();
				if (!DataFrame.flowFlag) {
					CheckScreens(true, true);
					return true;
				}
			}
			getContentPane().add(screenScrollPane, lookupStrings[9]);
			System.out.println(lookupStrings[10] + startScreen);
			screenScrollPane.setViewportView(screenPanel);
			// The result of showing the start screen becomes the result of load.
			hasCases = showScreen(startScreen, false);
		}
		if (!DataFrame.flowFlag) {
			if (hasCases != false) {
				CheckScreens(true, true);
				return true;
			} else {
				return false;
			}
		} else {
			return hasCases;
		}
	}
	@Override
	boolean confirmClose(boolean force) {
		boolean c = false;
		do {
			if (!DataFrame.flowFlag) {
				if (readOnly != false) {
					break;
				}
				c = checkCurrentControl();
			}
			if (!DataFrame.flowFlag) {
				if (c == false) {
					return false;
				}
				c = force;
			}
			if (!DataFrame.flowFlag) {
				if (c == false) {
					if (navigator == null) {
						c = recordTree.isModified();
					} else {
						c = navigator.confirmLeave();
						if (c == false) {
							return false;
						}
						c = recordTree.isModified();
					}
				} else {
					c = recordTree.isModified();
				}
			}
			if (c) {
				// answer 0 means the user wants to save before closing
				if (Messages.yesNoDialog(DataFrame.getResource().getString(lookupStrings[1]), DataFrame.getResource().getString(lookupStrings[0]), this) == 0) {
					if (save() <= 0) {
						return false;
					}
				}
			}
		} while (false);
		// After a successful check, focus moves to the first focusable component of the frame when
		// there is one.
		Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalPolicy().getFirstComponent(this);
		if (component == null) {
			return true;
		}
		component.requestFocus();
		return true;
	}
	/**
	 * Seventeen entries, fixed by index, used as record names, layout positions, resource keys and
	 * log text throughout the class.
	 */
	private static final String lookupStrings[];
	// the strings are stored XOR-encoded with a five character key
	static {
		String encoded[] = {
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
		};
		String s[] = new String[17];
		for (int ndx = 0; ndx < encoded.length; ndx++) {
			char ac[] = encoded[ndx].toCharArray();
			for (int i = 0; i < ac.length; i++) {
				char c2;
				// The key character depends on the position within the string, e.g. character 7
				// uses the third key character, since 7 % 5 is 2.
				switch (i % 5) {
				case 0:
					c2 = '\007';
					break;

				case 1:
					c2 = 'w';
					break;

				case 2:
					c2 = '/';
					break;

				case 3:
					c2 = '\027';
					break;

				default:
					c2 = 'P';
					break;
				}
				ac[i] = (char) (ac[i] ^ c2);
			}
			// Interning makes equal entries share one instance.
			s[ndx] = (new String(ac)).intern();
		}
		lookupStrings = s;
	}

}
