/*
 * Lets the user pick a file through a filtered open dialog, reads it into a DOM document, and,
 * when SetupDialog.initCount is zero and the file reads to a non-null document, imports it into
 * the owning SqlImportPanel before reloading the ScriptTableModel. The panel and model are shared
 * references given at construction, and the decoded strings table supplies the filter's extension
 * and description.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Document;

class ModelReloadListener implements ActionListener {
    final SqlImportPanel sqlImportPanel;
    final ScriptTableModel model;
    private static final String[] strings;

    static {
        // Each entry passes through decode once at class load; strings[0] becomes the filter's
        // extension and strings[1] its description.
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Stored strings are XOR-scrambled with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }

    ModelReloadListener(SqlImportPanel sqlImportPanel, ScriptTableModel model) {
        this.sqlImportPanel = sqlImportPanel;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        AFileChooser fileChooser = new AFileChooser();
        ExtensionFileFilter fileFilter = new ExtensionFileFilter(strings[0]);
        fileFilter.setDescription(strings[1]);
        fileChooser.setFileFilter(fileFilter);
        // Work continues only when showOpenDialog returns zero; any other result leaves both the
        // panel and the model untouched.
        if (fileChooser.showOpenDialog(this.sqlImportPanel) == 0) {
            DocumentReader reader = new DocumentReader(this.sqlImportPanel.clearButton.getText(), true);
            Document document = reader.readDocument(fileChooser.getSelectedFile());
            // When initCount is zero, a file that reads to a null document returns here with no
            // import and no reload; in every other case that gets past the dialog, the model is
            // reloaded, even when the import step is skipped.
            if (SetupDialog.initCount == 0) {
                if (document == null) {
                    return;
                }

                this.sqlImportPanel.importScript(fileChooser.getSelectedFile());
            }

            this.model.load();
        }
    }
}
