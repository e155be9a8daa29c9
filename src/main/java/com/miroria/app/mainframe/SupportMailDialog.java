/*
 * Collects a customer name and a message in a dialog, then on OK builds a Mailer, zips each
 * configured directory into its own archive beside a temporary file, attaches the archives and
 * sends the mail. The constructor lays out the controls and shows the dialog, so onOK and
 * zipDirectory run only after user action. Labels, property keys and file name parts come from the
 * strings table filled by the static initializer. The static MiroriaFrame.bypass flag, read at the
 * start of onOK and zipDirectory, moves both onto shortened paths that skip checks and stop after
 * the first item.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.Messages;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.print.Mailer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The <code>SupportMailDialog</code> class is used by the user to email support information.
 */
class SupportMailDialog extends BasicDialog {

	/**
	 * The constructor creates a new SupportMailDialog instance.
	 */
	SupportMailDialog(ActionPanel actionPanel1) {
		// The title comes from strings[14], which the static initializer has already filled before
		// any constructor runs.
		super(AGlobal.getFrame(), strings[14], true);

		actionPanel = actionPanel1;

		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);

		getMainPanel().add(new JLabel(strings[13]), 1, 1);
		getMainPanel().add(new JLabel(strings[16]), customerField, 2, 1);
		getMainPanel().add(new JLabel(strings[15]), new JScrollPane(messageArea), 3, 1, 3);

		// Prefilled from the license customer name; the user may edit it before pressing OK.
		customerField.setText(MiroriaLicense.getCustomerName());

		pack();

		setVisible(true);
	}

	/**
	 * The onOK method is called if the user presses the OK Button.
	 */
	@Override
	public void onOK() {
		boolean flag;

		flag = MiroriaFrame.bypass;
		String name = customerField.getText().trim();
		if (!flag) {
			// A blank name, after trimming, keeps the dialog open: focus goes back to the field, a
			// sound plays and nothing is sent.
			if (name.length() == 0) {
				customerField.requestFocus();
				Messages.sound(1);
				return;
			}
			// Outside bypass the typed name only serves as a check. Missing properties strings[4]
			// and strings[5] get the defaults strings[11] and strings[0], are saved, and the
			// sender becomes strings[3].
			name = AProperties.get(strings[4]);
		}

		String smtpUser = name;
		String addr = AProperties.get(strings[5]);

		if (!flag) {
			if (smtpUser == null) {
				AProperties.set(strings[4], strings[11]);
			}
			smtpUser = addr;
		}

		if (!flag) {
			if (smtpUser == null) {
				AProperties.set(strings[5], strings[0]);
			}
			AProperties.save();
			smtpUser = strings[3];
		}

		// In bypass the sender is the trimmed customer name, since none of the steps above ran.
		Mailer mailer = new Mailer(smtpUser);
		Mailer mailer1 = mailer;
		name = strings[11];

		// Outside bypass a recipient is added, and the typed text is attached only if it is
		// non-empty; in bypass no recipient is added and strings[11] is the only message.
		if (!flag) {
			mailer1.addRecipient(name, strings[9]);

			if (messageArea.getText().length() > 0) {
				mailer1 = mailer;
				name = messageArea.getText();
				mailer1.addMessage(name);
			}
		} else {
			mailer1.addMessage(name);
		}

		// Collects absolute paths from the property strings[2]; a relative token is resolved
		// against the user directory, so "logs" becomes userDir/logs.
		ArrayList dirs = new ArrayList();
		String paths = AProperties.get(strings[2]);
		StringTokenizer tokenizer = new StringTokenizer(paths, "");
		File tempFile = null;
		Exception ex;

		while (tokenizer.hasMoreTokens()) {
			String path = tokenizer.nextToken().trim();
			File file = new File(path);

			// In bypass the first token becomes the temp file itself and no directory is
			// collected.
			if (flag) {
				tempFile = file;
				break;
			}

			if (!file.isAbsolute()) {
				file = new File(AGlobal.getUserDir(), path);
				path = file.getAbsolutePath();
			}

			dirs.add(path);
		}

		// The temporary file gives the directory in which the archives are written, through
		// getParentFile below.
		if (tempFile == null) {
			try {
				tempFile = File.createTempFile(strings[8], strings[10]);
			} catch (Exception exception) {
				ex = exception;
				ErrorReport.process(ex, strings[6]);
				return;
			}
		}

		try {
			tempFile.deleteOnExit();
			File file = tempFile.getParentFile();

			for (int i = 0; i < dirs.size(); i++) {
				String str = strings[1];

				if (!flag) {
					if (i > 0) {
						// The first archive is named strings[1]; later ones are strings[8] plus a
						// number plus strings[7], so the third directory (i = 2) gets number 3.
						str = strings[8] + (i + 1) + strings[7];
					}

					File dest = new File(file, str);
					dest.deleteOnExit();
					ZipOutputStream zipOutput = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
					String src = (String) dirs.get(i);
					File srcFile = new File(src);
					zipDirectory(srcFile, zipOutput, srcFile.getName());
					// The stream is finished and closed before the archive is attached, so the
					// attachment holds the complete zip.
					zipOutput.finish();
					zipOutput.flush();
					zipOutput.close();

					mailer.addMessage(dest);
				}

				if (flag) {
					break;
				}
			}
		} catch (Exception exception)
		{
			// Any failure while zipping is reported with strings[6] and the dialog stays open;
			// archives already written are still removed at exit.
			ex = exception;
			ErrorReport.process(ex, strings[6]);
			return;
		}

		try {
			mailer.send(false);
		} catch (Exception exception) {
			// A send failure is reported with strings[12]; the dialog stays open so the user can
			// retry.
			ex = exception;
			ErrorReport.process(ex, strings[12]);
			return;
		}

		// Reached only after every archive was built and the mail was sent.
		super.onOK();
	}

	/**
	 * The zipDirectory method compresses directory into a zip file.
	 *
	 * @param  directory    the zip source directory
	 * @param  zipDest      the output zip file stream
	 * @param  relDir       the relative directory name
	 *
	 * @exception Exception  an unspecified error occurred
	 */
	private void zipDirectory(File directory, ZipOutputStream zipDest, String relDir) throws Exception {
		// Walks the directory recursively, giving each file an entry named from relDir joined with
		// the file name and copying its bytes into the shared stream.
		boolean flag = MiroriaFrame.bypass;
		File files[] = directory.listFiles();

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			if (!flag) {
				if (file.isDirectory()) {
					String path = relDir + "" + file.getName();
					zipDirectory(file, zipDest, path);

					if (!flag) {
						// Skips the entry for the directory itself, so only plain files get
						// entries.
						continue;
					}
				}

				zipDest.putNextEntry(new ZipEntry(relDir + "" + file.getName()));
			}

			BufferedInputStream bios = new BufferedInputStream(new FileInputStream(file));
			int c;

			// Copies one byte at a time until read returns a negative value at end of stream; in
			// bypass only one byte is copied.
			do {
				c = bios.read();

				if (c < 0) {
					break;
				}
				zipDest.write(c);
			} while (!flag);

			bios.close();
			// Closing each entry lets the next putNextEntry start a fresh one.
			zipDest.closeEntry();

			if (flag) {
				break;
			}
		}
	}

	/**
	 * The customerField variable contains the field that provides the customer
	 * name.
	 */
	ATextField customerField = new ATextField(30);

	/**
	 * The messageArea variable contains the text area used to display
	 * the user support request message.
	 */
	JTextArea messageArea = new JTextArea(8, 50);

	/**
	 * The actionPanel variable contains the action panel which supports
	 * the action selections that the user can perform.
	 */
	final ActionPanel actionPanel;

	/**
	 * static String data.
	 */
	private static final String strings[];

	static {
		int i = 0;
		String as[] = new String[17];
		String[] strings2 = as;
		String s = "";
		int j = -1;

		decode:
		while (true)
		{
			// k holds the step from the previous pass; its start value of -1 selects the default
			// branch, which fills index 0.
			int k = j;
			char[] chars = s.toCharArray();

			// each character is XORed with a key cycling over five values
			for (int l = 0; l < chars.length; l++) {
				int key;

				switch (l % 5) {
				case 0:
					key = 0x18;
					break;
				case 1:
					key = 0x22;
					break;
				case 2:
					key = 0x6c;
					break;
				case 3:
					key = 0x42;
					break;
				default:
					key = 0x15;
					break;
				}

				// Each character is XORed with the key chosen by its position modulo five, so
				// position 7 uses the case-2 key.
				chars[l] = (char) (chars[l] ^ key);
			}

			s = new String(chars).intern();

			// Each branch stores the decoded string at index i, then moves i and j one step
			// forward and clears s for the next pass.
			switch (k) {
			default:
				strings2[i] = s;
				strings2 = as;
				i = 1;
				s = "";
				j = 0;
				break;

			case 0: // '\0'
				strings2[i] = s;
				strings2 = as;
				i = 2;
				s = "";
				j = 1;
				break;

			case 1: // '\001'
				strings2[i] = s;
				strings2 = as;
				i = 3;
				s = "";
				j = 2;
				break;

			case 2: // '\002'
				strings2[i] = s;
				strings2 = as;
				i = 4;
				s = "";
				j = 3;
				break;

			case 3: // '\003'
				strings2[i] = s;
				strings2 = as;
				i = 5;
				s = "";
				j = 4;
				break;

			case 4: // '\004'
				strings2[i] = s;
				strings2 = as;
				i = 6;
				s = "";
				j = 5;
				break;

			case 5: // '\005'
				strings2[i] = s;
				strings2 = as;
				i = 7;
				s = "";
				j = 6;
				break;

			case 6: // '\006'
				strings2[i] = s;
				strings2 = as;
				i = 8;
				s = "";
				j = 7;
				break;

			case 7: // '\007'
				strings2[i] = s;
				strings2 = as;
				i = 9;
				s = "";
				j = 8;
				break;

			case 8: // '\b'
				strings2[i] = s;
				strings2 = as;
				i = 10;
				s = "";
				j = 9;
				break;

			case 9: // '\t'
				strings2[i] = s;
				strings2 = as;
				i = 11;
				s = "";
				j = 10;
				break;

			case 10: // '\n'
				strings2[i] = s;
				strings2 = as;
				i = 12;
				s = "";
				j = 11;
				break;

			case 11: // '\013'
				strings2[i] = s;
				strings2 = as;
				i = 13;
				s = "";
				j = 12;
				break;

			case 12: // '\f'
				strings2[i] = s;
				strings2 = as;
				i = 14;
				s = "";
				j = 13;
				break;

			case 13: // '\r'
				strings2[i] = s;
				strings2 = as;
				i = 15;
				s = "";
				j = 14;
				break;

			case 14: // '\016'
				strings2[i] = s;
				strings2 = as;
				i = 16;
				s = "";
				j = 15;
				break;

			case 15: // '\017'
				// Step 15 fills index 16, the last of the 17 slots, and leaves the loop.
				strings2[i] = s;
				break decode;
			}
		}

		// The table is published only once every slot is filled.
		strings = as;
	}
}
