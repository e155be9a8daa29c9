/*
 * Dialog for entering or editing an analyzer's four text values: analyzer name, name, request
 * folder and result folder. As the user types, it shows the full paths built from the two folders,
 * and on OK it checks that both folders exist as directories. Its document listener calls
 * updatePathLabels after each edit to the name or a folder field. Callers can preload an existing
 * Analyzer with loadAnalyzer before showing the dialog, and read the result through buildAnalyzer
 * after it closes. Labels, title and the path prefix come from a static strings table that is
 * filled once, when the class loads.
 */
package com.miroria.app.interfaces.kryptor;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.Messages;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

class AnalyzerDialog extends BasicDialog {
    ATextField analyzerNameField = new ATextField(20);

    ATextField nameField = new ATextField(20);

    ATextField requestFolderField = new ATextField(20);

    ATextField resultFolderField = new ATextField(20);

    /**
     * Holds the full request path, which updatePathLabels rebuilds; it stays blank while the name
     * or the request folder is empty.
     */
    JLabel requestPathLabel = new JLabel();

    JLabel resultPathLabel = new JLabel();

    final Setup setup;

    /**
     * Lays out six rows, one label and component per row; rows 4 and 6 put the path labels
     * directly under their folder fields.
     */
    AnalyzerDialog(Setup setup) {
        super(AGlobal.getFrame(), "", true);
        boolean b = Setup.bypass;
        this.setup = setup;
        setTitle(setup.resources.getString(strings[6]));
        getMainPanel().add(new JLabel(setup.resources.getString(strings[3])), this.analyzerNameField, 1, 1);
        getMainPanel().add(new JLabel(setup.resources.getString(strings[4])), this.nameField, 2, 1);
        getMainPanel().add(new JLabel(setup.resources.getString(strings[2])), this.requestFolderField, 3, 1);
        getMainPanel().add(new JLabel(" "), this.requestPathLabel, 4, 1);
        getMainPanel().add(new JLabel(setup.resources.getString(strings[5])), this.resultFolderField, 5, 1);
        getMainPanel().add(new JLabel(" "), this.resultPathLabel, 6, 1);
        // One listener is shared by the three fields that feed the path labels; the analyzer name
        // field takes no part in the paths, so it gets none.
        AnalyzerDialogDocumentListener analyzerDialogDocumentListener = new AnalyzerDialogDocumentListener(this, setup);
        this.nameField.getDocument().addDocumentListener(analyzerDialogDocumentListener);
        this.requestFolderField.getDocument().addDocumentListener(analyzerDialogDocumentListener);
        this.resultFolderField.getDocument().addDocumentListener(analyzerDialogDocumentListener);
        // Packing runs after every row has been added, so the dialog is sized to fit all six rows.
        pack();
        if (AResource.toggleFlag) {
            Setup.bypass = !b;
        }
    }

    /**
     * Each setText fires the document listener, so loading an analyzer also fills in both path
     * labels.
     */
    void loadAnalyzer(Analyzer analyzer) {
        this.analyzerNameField.setText(analyzer.getAnalyzerName());
        this.nameField.setText(analyzer.getName());
        this.requestFolderField.setText(analyzer.getRequestFolder());
        this.resultFolderField.setText(analyzer.getResultFolder());
    }

    /**
     * Builds a fresh Analyzer from the raw field text, with no trimming or checks; validation
     * happens only in onOK.
     */
    Analyzer buildAnalyzer() {
        Analyzer analyzer = new Analyzer();
        analyzer.setAnalyzerName(this.analyzerNameField.getText());
        analyzer.setName(this.nameField.getText());
        analyzer.setRequestFolder(this.requestFolderField.getText());
        analyzer.setResultFolder(this.resultFolderField.getText());
        return analyzer;
    }

    /**
     * Clears both labels first, then fills each one only when the name and that label's folder are
     * both non-empty. Each path is strings[0], then the name, then the folder. For example, with a
     * name and a result folder but an empty request folder, only the result label shows a path.
     */
    void updatePathLabels() {
        boolean b = Setup.bypass;
        this.requestPathLabel.setText("");
        this.resultPathLabel.setText("");
        int i = this.nameField.getText().length();
        if (!b) {
            if (i <= 0) return;
            i = this.requestFolderField.getText().length();
        }
        if (!b)
            if (i > 0) this.requestPathLabel.setText(strings[0] + this.nameField.getText() + "" + this.requestFolderField.getText());
        if (!b) i = this.resultFolderField.getText().length();
        if (i <= 0) return;
        this.resultPathLabel.setText(strings[0] + this.nameField.getText() + "" + this.resultFolderField.getText());
    }

    /**
     * Checks the fields in order: analyzer name, name, request folder, result folder. The first
     * empty field gets focus and a sound, and onOK returns without going further. Next, each
     * folder, resolved under strings[0] plus the name, must exist and be a directory; if not, an
     * error dialog names the path. super.onOK is called only when every check passes.
     */
    public void onOK() {
        boolean b = Setup.bypass;
        int i = this.analyzerNameField.getText().length();
        if (!b) {
            if (i == 0) {
                this.analyzerNameField.requestFocus();
                Messages.sound(1);
                return;
            }
            i = this.nameField.getText().length();
        }
        if (!b) {
            if (i == 0) {
                this.nameField.requestFocus();
                Messages.sound(1);
                return;
            }
            i = this.requestFolderField.getText().length();
        }
        if (!b) {
            if (i == 0) {
                this.requestFolderField.requestFocus();
                Messages.sound(1);
                return;
            }
            i = this.resultFolderField.getText().length();
        }
        if (!b) {
            if (i == 0) {
                this.resultFolderField.requestFocus();
                Messages.sound(1);
                return;
            }
            // The folder is resolved as a child of strings[0] + name, the same base that
            // updatePathLabels shows.
            File file = new File(strings[0] + this.nameField.getText(), this.requestFolderField.getText());
            boolean bool = file.exists();
            if (!b) {
                if (bool) {
                    bool = file.isDirectory();
                } else {
                    JOptionPane.showMessageDialog(this, file.getPath() + strings[1], getTitle(), JOptionPane.ERROR_MESSAGE);
                    this.requestFolderField.requestFocus();
                    Messages.sound(1);
                    return;
                }
            }
            if (!b) {
                if (bool) {
                    file = new File(strings[0] + this.nameField.getText(), this.resultFolderField.getText());
                    bool = file.exists();
                } else {
                    // Reached when the request path exists but is not a directory, so focus goes
                    // back to the request folder field.
                    JOptionPane.showMessageDialog(this, file.getPath() + strings[1], getTitle(), JOptionPane.ERROR_MESSAGE);
                    this.requestFolderField.requestFocus();
                    Messages.sound(1);
                    return;
                }
            }
            if (!b) {
                if (!bool) {
                    JOptionPane.showMessageDialog(this, file.getPath() + strings[1], getTitle(), JOptionPane.ERROR_MESSAGE);
                    this.resultFolderField.requestFocus();
                    Messages.sound(1);
                    return;
                }
                bool = file.isDirectory();
            }
            // Reached when the result path exists but is not a directory.
            if (!bool) {
                JOptionPane.showMessageDialog(this, file.getPath() + strings[1], getTitle(), JOptionPane.ERROR_MESSAGE);
                this.resultFolderField.requestFocus();
                Messages.sound(1);
                return;
            }
            super.onOK();
            return;
        }
        Messages.sound(i);
    }

    /**
     * Seven texts, by index as the code above uses them: 0 is the path prefix, 1 is appended after
     * a path in error messages, 2 to 5 are row labels and 6 is the title.
     */
    private static final String[] strings;

    static {
        String[] s = new String[7];
        String[] encoded = {"", "", "", "", "", "", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            int m = 0;
            // XOR with a five-value rolling key.
            while (m < c.length) {
                int key;
                // The key depends on the position m % 5, so characters 0, 5 and 10 all use the
                // first key, and characters 1 and 6 use the second.
                switch (m % 5) {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 43;
                        break;
                    default:
                        key = 15;
                        break;
                }
                c[m] = (char) (c[m] ^ key);
                m++;
            }
            // Interning makes equal texts share one instance.
            s[n] = new String(c).intern();
        }
        strings = s;
    }
}
