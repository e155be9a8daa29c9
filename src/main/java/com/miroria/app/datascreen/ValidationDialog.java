/*
 * Shows a checkbox dialog that lets the current user mark an exam as validated or clear that mark,
 * with a diff button when the state is VALIDATE_MODIFIED. The constructor sets up the checkbox and
 * control panel from the state it is given. onOK either calls applyValidation directly or hands
 * off to an authentication manager, passing handler objects that receive this dialog.
 * applyValidation asks the host system first, then updates the data controller and saves the
 * frame, and callers read the outcome through validationStateChangeSuccessful. Resource keys and
 * log texts come from a string table that is built once when the class loads.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.ApplicationStateServer;
import com.miroria.api.framework.ApplicationStateTypes;
import com.miroria.api.framework.DataAccessController;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.ValidationState;
import com.miroria.api.framework.xml.XMLHelper;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.archive.ArchiveFrame;
import com.miroria.app.archive.TextDiffPanel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.hs.formlayout.FormPanel;
import org.w3c.dom.Document;

/**
 * Used to validate an exam record
 */
class ValidationDialog extends BasicDialog {
	/**
	 * Its recordTree holds the exam data, and it is saved after each state change.
	 */
	DataFrame frame;
	RecordTree tree;

	/**
	 * A null or empty value means the exam has no recorded validator; applyValidation replaces it
	 * after each change.
	 */
	String validatedBy;

	/**
	 * Passed to every data-controller call for validating, invalidating and finding the archive.
	 */
	int examIndex;

	/**
	 * When checked, the exam should end up validated; applyValidation compares this with the
	 * current state.
	 */
	ACheckBox validatedBox = new ACheckBox();

	/**
	 * applyValidation replaces it with VALIDATED or NOT_VALIDATED once a change succeeds.
	 */
	ValidationState validationState;

	protected AButton diffButton = new AButton();

	/**
	 * Set only after a state change has been stored and the frame saved.
	 */
	boolean changed = false;

	/**
	 * A table of nineteen strings, used both as resource-bundle keys and as literal log text.
	 */
	private static final String[] strings;

	// decodes the dialog's string table once at class load
	static {
		String[] decoded = new String[19];
		String[] target = decoded;
		int slot = 0;
		String encoded = "";
		int step = -1;
		// Each pass of the outer loop turns one string in place and stores it in the next slot,
		// filling slots 0 through 18 in order.
		outer: while (true) {
			int currentStep = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int phase;
			// The two phases alternate: phase 0 transforms the character at pos and advances it,
			// and phase 1 checks whether pos has reached the length.
			if (length == 1) {
				phase = 0;
			} else {
				phase = 1;
			}
			while (true) {
				if (phase == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char c = work[at];
						int key;
						// The key cycles with the character position modulo five, and each
						// character is XORed with it in place.
						switch (pos % 5) {
						case 0:
							key = 72;
							break;
						case 1:
							key = 118;
							break;
						case 2:
							key = 51;
							break;
						case 3:
							key = 85;
							break;
						default:
							key = 124;
							break;
						}
						work[at] = (char) (c ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					phase = 1;
					continue;
				}
				if (limit <= pos) {
					String value = new String(buffer).intern();
					// The default case handles the first pass (step -1) into slot 0, and each case
					// k stores slot k+1 and moves to slot k+2. Case 17 stores slot 18 and only
					// then publishes the array, so strings is assigned once, after all nineteen
					// slots are filled.
					switch (currentStep) {
					case 0:
						target[slot] = value;
						target = decoded;
						slot = 2;
						encoded = "";
						step = 1;
						continue outer;
					case 1:
						target[slot] = value;
						target = decoded;
						slot = 3;
						encoded = "";
						step = 2;
						continue outer;
					case 2:
						target[slot] = value;
						target = decoded;
						slot = 4;
						encoded = "";
						step = 3;
						continue outer;
					case 3:
						target[slot] = value;
						target = decoded;
						slot = 5;
						encoded = "";
						step = 4;
						continue outer;
					case 4:
						target[slot] = value;
						target = decoded;
						slot = 6;
						encoded = "";
						step = 5;
						continue outer;
					case 5:
						target[slot] = value;
						target = decoded;
						slot = 7;
						encoded = "";
						step = 6;
						continue outer;
					case 6:
						target[slot] = value;
						target = decoded;
						slot = 8;
						encoded = "";
						step = 7;
						continue outer;
					case 7:
						target[slot] = value;
						target = decoded;
						slot = 9;
						encoded = "";
						step = 8;
						continue outer;
					case 8:
						target[slot] = value;
						target = decoded;
						slot = 10;
						encoded = "";
						step = 9;
						continue outer;
					case 9:
						target[slot] = value;
						target = decoded;
						slot = 11;
						encoded = "";
						step = 10;
						continue outer;
					case 10:
						target[slot] = value;
						target = decoded;
						slot = 12;
						encoded = "";
						step = 11;
						continue outer;
					case 11:
						target[slot] = value;
						target = decoded;
						slot = 13;
						encoded = "";
						step = 12;
						continue outer;
					case 12:
						target[slot] = value;
						target = decoded;
						slot = 14;
						encoded = "";
						step = 13;
						continue outer;
					case 13:
						target[slot] = value;
						target = decoded;
						slot = 15;
						encoded = "";
						step = 14;
						continue outer;
					case 14:
						target[slot] = value;
						target = decoded;
						slot = 16;
						encoded = "";
						step = 15;
						continue outer;
					case 15:
						target[slot] = value;
						target = decoded;
						slot = 17;
						encoded = "";
						step = 16;
						continue outer;
					case 16:
						target[slot] = value;
						target = decoded;
						slot = 18;
						encoded = "";
						step = 17;
						continue outer;
					case 17:
						target[slot] = value;
						strings = decoded;
						break outer;
					default:
						target[slot] = value;
						target = decoded;
						slot = 1;
						encoded = "";
						step = 0;
						continue outer;
					}
				}
				phase = 0;
			}
		}
	}

	/**
	 * Sets the diff button label from table entry 16; the constructor calls it before the button
	 * can be added.
	 */
	protected void initButtonText() {
		diffButton.setText(strings[16]);
	}

	/**
	 * Constructor for validation dialog; brings up window for a specific exam.
	 * 
	 * @param frame DataFrame window
	 * @param validatedBy user which validate the exam
	 * @param examIndex index of exam on patient visit
	 * @param validationState state of exam validation
	 */
	ValidationDialog(DataFrame frame, String validatedBy, int examIndex, ValidationState validationState) {
		// The dialog title is looked up in the frame's resource bundle, using a key from the
		// table.
		super(AGlobal.getFrame(), DataFrame.getResource().getString(strings[12]));
		String user = "";

		this.validationState = validationState;
		this.frame = frame;
		tree = frame.recordTree;
		getMainPanel().setBorder(BorderFactory.createEmptyBorder(6, 16, 6, 24));
		this.validatedBy = validatedBy;
		this.examIndex = examIndex;
		// The host system's user name is tried first; the current application user is the fallback
		// when that name is null or empty.
		HostSystem system = AGlobal.getHostSystem();
		if (system != null || DataFrame.controlFlag)
			user = system.getUserName();
		if (!DataFrame.controlFlag && (user == null || user.length() == 0)) {
			user = AGlobal.getCurrentUser().getUserName();
		}
		// Access right 22 is the same one onOK later checks; without it, the prompt shows resource
		// text instead of a user name.
		boolean withAuthentication = AGlobal.checkCurrentUserAccess(22);
		if (!withAuthentication) {
			user = DataFrame.getResource().getString(strings[8]);
		}
		String prompt = DataFrame.getResource().getString(strings[9]) + user;
		if (!DataFrame.controlFlag) {
			// The box starts checked when a validator is already recorded, so unchecking it asks
			// for unvalidation.
			if (validatedBy != null && validatedBy.length() != 0) {
				validatedBox.setSelected(true);
			}
			validatedBox.setText(prompt);
		}
		((FormPanel) getContentPanel()).add(validatedBox, 1, 1);
		initButtonText();
		JPanel extraButtonPanel = getControlPanel();
		if (!DataFrame.controlFlag) {
			// The diff button appears only for VALIDATE_MODIFIED, and it is disabled and logged
			// when no validation archive exists for this exam.
			if (validationState == ValidationState.VALIDATE_MODIFIED) {
				extraButtonPanel.add(diffButton);
				diffButton.addActionListener(new DiffActionListener(this));
				if (!DataAccessController.getDataController().existsArchiveForValidation(tree, examIndex)) {
					diffButton.setEnabled(false);
					MiroriaLogger.log(Level.INFO, strings[10] + examIndex);
				}
			}
		} else {
			MiroriaLogger.log(Level.INFO, strings[10] + examIndex);
		}
		// The host system may adjust the dialog before pack sizes it.
		if (system != null || DataFrame.controlFlag) {
			system.validationDialog(this, tree);
		}
		pack();
		System.out.println(strings[7] + this.validatedBy + strings[11] + examIndex);
	}

	/**
	 * Used to perform validation; authenticates the user first where required.
	 */
	@Override
	public void onOK() {
		// For NOT_VALIDATED or VALIDATE_MODIFIED, authentication for right 22 is started with a
		// user filter, and onOK returns without applying anything itself.
		if (!DataFrame.controlFlag) {
			if (validationState == ValidationState.NOT_VALIDATED
					|| validationState == ValidationState.VALIDATE_MODIFIED) {
				AuthenticationMngr.getAuthMngr().checkAccessAuthenticate(AGlobal.getCurrentUser(), 22,
						new AuthenticatedSessionHandler(this), AGlobal.getAuthenticationProvider()
								.getAuthenticationInteractionObject(
										DataFrame.getResource().getString(strings[15]),
										DataFrame.getResource().getString(strings[14]),
										new AccessUserFilter(this)));
				return;
			}
		}
		// If the exam was validated by the current user, the change is applied directly, with no
		// authentication.
		if (validatedBy != null || DataFrame.controlFlag) {
			if (validatedBy.equals(AGlobal.getCurrentUser().getUserName())) {
				applyValidation();
				if (!DataFrame.controlFlag) {
					return;
				}
			}
		}

		// Otherwise the recorded validator must authenticate, with the account info prefilled from
		// validatedBy.
		AuthenticationMngr.getAuthMngr().checkAccessAuthenticateUser(22,
				new AuthenticatedSessionHandler2(this), AGlobal.getAuthenticationProvider()
						.getUserAuthenticationInteractionObject(
								DataFrame.getResource().getString(strings[15]),
								DataFrame.getResource().getString(strings[13]),
								AGlobal.getAuthenticationProvider().createNewAccountInfoObject(validatedBy, null)));

		return;
	}

	/**
	 * Accessor for changed flag.
	 * 
	 * @return true if a change occurred; false otherwise
	 */
	public boolean validationStateChangeSuccessful() {
		return changed;
	}

	/**
	 * Applies the validation state selected in the dialog and closes it.
	 */
	protected void applyValidation() {
		try {
			// Example: with validatedBy null and state NOT_VALIDATED, only validatable is true.
			// With validatedBy set and state VALIDATED, only unvalidatable is true. With
			// VALIDATE_MODIFIED both are true, so the checkbox alone decides.
			boolean validatable = validatedBy == null || validatedBy.length() == 0
					|| validationState == ValidationState.VALIDATE_MODIFIED;
			boolean unvalidatable = validatedBy != null && validatedBy.length() > 0
					|| validationState == ValidationState.VALIDATE_MODIFIED;
			if (validatable && validatedBox.isSelected()) {
				HostSystem system = AGlobal.getHostSystem();
				if (system != null) {
					System.out.println(strings[1] + system);
					// If the host system refuses, nothing is stored and the dialog stays open; the
					// error report appears only when the application setting is Boolean true.
					if (!system.validateExam(tree)) {
						MiroriaLogger.log(Level.WARNING, strings[2]);
						Object setting = ApplicationStateServer.getAppStateServer().get(
								ApplicationStateTypes.SYSTEM_VALIDATION_Show_Failure_Message);
						if (setting == null || !(setting instanceof Boolean)) {
							return;
						}
						if (((Boolean) setting).booleanValue()) {
							MessageFormat messageFormat = new MessageFormat(DataFrame.getResource().getString(
									strings[4]));
							String name = system.getHostSystemName();
							// A null host name becomes empty, and a non-empty one gets a trailing
							// space before it goes into the message.
							if (name == null) {
								name = "";
							} else if (name.length() > 0) {
								name = name + " ";
							}
							ErrorReport.write(messageFormat.format(new Object[] { name }), DataFrame
									.getResource().getString(strings[6]));
						}
						return;
					}
					System.out.println(strings[3]);
				}
				// The data controller is updated before the in-memory fields and before the save,
				// and changed is set last.
				DataAccessController.getDataController().validateExam(tree,
						AGlobal.getCurrentUser().getUserName(), examIndex);
				validatedBy = AGlobal.getCurrentUser().getUserName();
				validationState = ValidationState.VALIDATED;
				frame.save(false);
				changed = true;
			} else if (unvalidatable && !validatedBox.isSelected()) {
				HostSystem system = AGlobal.getHostSystem();
				if (system != null) {
					System.out.println(strings[0] + system);
					if (!system.unvalidateExam(tree)) {
						System.out.println(strings[5]);
						return;
					}
					System.out.println(strings[3]);
				}
				// This mirrors the validation branch: the host system may refuse first, then the
				// state is cleared, saved and flagged as changed.
				DataAccessController.getDataController().invalidateExam(tree, examIndex);
				validatedBy = null;
				validationState = ValidationState.NOT_VALIDATED;
				frame.save(false);
				changed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onOK();
	}

	/**
	 * Creates and displays the diff between the current exam and the archive
	 * version of it.
	 */
	protected void showArchiveDiff() {
		// The finally block clears the busy flag, which covers the early returns and any
		// exception.
		AGlobal.setBusy(true);
		try {
			ArchiveFrame.DomDocumentHolder[] docs = new ArchiveFrame.DomDocumentHolder[2];
			String archiveId = DataAccessController.getDataController().getValidationArchiveId(
					tree, examIndex);
			// docs[0] is the archived exam and docs[1] is the current export. doDiff and
			// createDiffPanel both take the current document first, so the timestamps line up with
			// the documents.
			docs[0] = ArchiveFrame.getStoredDocument(archiveId);
			docs[1] = exportHolder(tree);
			if (docs[0] == null || DataFrame.controlFlag) {
				ArchiveFrame.showMessage(strings[18]);
				if (!DataFrame.controlFlag) {
					return;
				}
			}
			Document result = ArchiveFrame.doDiff(docs[1].document, docs[0].document);
			if (result == null || DataFrame.controlFlag) {
				ArchiveFrame.showMessage(strings[18]);
				if (!DataFrame.controlFlag) {
					return;
				}
			}
			// The window listener is given this dialog.
			createDiffPanel(result, docs[1], docs[0]).addWindowListener(new ThirdAdjustListener(this));
		} catch (Exception e) {
			System.err.println(e);
			MiroriaLogger.log(Level.SEVERE, strings[17], e);
			return;
		} finally {
			AGlobal.setBusy(false);
		}
		return;
	}

	/**
	 * Creates our diff panel.
	 * 
	 * @param result document with results
	 * @param doc1 information about document
	 * @param doc2 information about document
	 * @return configured <code>TextDiffPanel</code>
	 */
	protected TextDiffPanel createDiffPanel(Document result, ArchiveFrame.DomDocumentHolder doc1,
			ArchiveFrame.DomDocumentHolder doc2) {
		// The diff panel is owned by a new child JDialog of this dialog.
		TextDiffPanel text = new TextDiffPanel(new JDialog(this));
		text.showDiff(result, doc1.timestamp, doc2.timestamp);
		return text;
	}

	/**
	 * Exports the dialog's exam into a document holder.
	 * 
	 * @param tree record tree of the exam
	 * @return DomDocumentHolder representing exam, or null if the export fails
	 */
	ArchiveFrame.DomDocumentHolder exportHolder(RecordTree tree) {
		Document document = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The exam is exported into a memory buffer and parsed back into a DOM document. The
		// result is stamped with the current time, and null is returned when the export reports
		// failure or parsing throws an IOException.
		if (this.tree.export(output)) {
			ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
			try {
				document = XMLHelper.readXml(input);
				return new ArchiveFrame.DomDocumentHolder(document, new Timestamp(
						(new Date()).getTime()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
