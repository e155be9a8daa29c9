/*
 * Dialog that imports report content from a user-chosen file into the database. The constructor
 * lays out a path field, a browse button handled by actionPerformed, and an overwrite check box.
 * onOK reads the file as an XML document and may first run a statement for the current language
 * and report. It then walks the root's children, saving one element kind through reportTextUpdate
 * with freshly generated ids. Another kind is saved through a statement whose fallback runs when
 * no row changed, before everything is committed and the reporter is refreshed. Labels, names and
 * SQL all come from the strings table built in the static block.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.IdGen;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.ExtensionFileFilter;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.db.SqlString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.hs.formlayout.FormPanel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ReportDialog extends BasicDialog implements ActionListener {
    JTextField pathField;
    JButton browseButton;
    JCheckBox overwriteBox;
    /**
     * Last path taken from the text field or the chooser.
     */
    String path = "";
    final Reporter reporter;
    /**
     * Table of 24 texts filled by the static block; the indexes used below pick labels, XML names
     * and statement texts.
     */
    private static final String[] strings;

    ReportDialog(Reporter reporter) {
        super(AGlobal.getFrame(), "");
        this.reporter = reporter;
        pathField = new JTextField(30);
        browseButton = new JButton(strings[23]);
        browseButton.addActionListener(this);
        overwriteBox = new JCheckBox(strings[22]);
        // The content panel from BasicDialog is cast to FormPanel, so this fails if it is any
        // other type.
        FormPanel panel = (FormPanel) getContentPanel();
        panel.add(new JLabel(strings[21]), pathField, 1, 1);
        panel.add(browseButton, 1, 1);
        panel.add(overwriteBox, 2, 1);
        // Sizes the dialog to fit the components just added.
        pack();
    }

    @Override
    public void onOK() {
        // The field's text is read at OK time, so a path typed by hand replaces one picked with
        // browse.
        path = pathField.getText();
        // With an empty path or with DataFrame.skipFlag set, nothing is imported and the
        // super.onOK at the end just closes the dialog.
        if (!DataFrame.skipFlag && !"".equals(path)) {
            Document doc = new DocumentReader(strings[7], false).readDocument(path);
            // If the file can't be read as a document, the method returns without calling
            // super.onOK, so the dialog stays open and nothing is written.
            if (doc == null) {
                return;
            }
            Element root = doc.getDocumentElement();
            // Normalizing merges adjacent text nodes, which keeps the child positions used below
            // consistent.
            root.normalize();
            String rootName = root.getTagName();
            // A root with any other tag closes the dialog without touching the database.
            if (!rootName.equals(strings[10])) {
                super.onOK();
                return;
            }
            NodeList children = root.getChildNodes();
            // Only when overwrite is checked does the statement at strings[8] run first, bound to
            // the current language code and the reporter's report id. An SQL error is reported and
            // the import still goes on.
            if (overwriteBox.isSelected()) {
                try {
                    PreparedStatement ps = AGlobal.getConnection().prepareStatement(strings[8]);
                    ps.setString(1, Lang.getCurrentLocale().getLanguage());
                    ps.setString(2, reporter.reportId);
                    ps.executeUpdate();
                    ps.close();
                } catch (SQLException ex) {
                    ErrorReport.process(ex);
                }
            }
            // maps ids from the imported file to newly generated ids
            HashMap<String, String> idMapping = new HashMap<String, String>();
            // Children include text nodes between elements, so only names matching strings[18] or
            // strings[12] are handled and all others are skipped.
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                String nodeName = child.getNodeName();
                if (nodeName.equals(strings[18])) {
                    AttributeMap attrs = new AttributeMap(child.getAttributes());
                    String id = attrs.getString(strings[19]);
                    String parentId = attrs.getString(strings[14]);
                    String xPos = attrs.getString(strings[15]);
                    NodeList grandchildren = child.getChildNodes();
                    // The detail is taken from position 1, which in indented XML is the first
                    // element after a leading whitespace text node. Entries with fewer than two
                    // children are skipped.
                    if (grandchildren.getLength() > 1) {
                        Node detail = grandchildren.item(1);
                        String detailType = detail.getNodeName();
                        if (detailType.equals(strings[17])) {
                            String newParent = detail.getNodeValue();
                            String translatedParent = "";
                            // A parent id seen before reuses its mapped id. A non-empty unseen
                            // parent gets a new id at once and is stored, e.g. file parent "7"
                            // becomes N, and later entries with parent "7" also get N.
                            boolean isMapped = idMapping.containsKey(parentId);
                            if (!parentId.equals("") && !isMapped) {
                                translatedParent = "" + IdGen.getNextId(strings[9]);
                                idMapping.put(parentId, translatedParent);
                            } else if (isMapped) {
                                translatedParent = idMapping.get(parentId);
                            }
                            // Each handled entry gets a new id from the same generator sequence,
                            // and its file id is mapped to it so later children naming it as
                            // parent find that id.
                            String newId = "" + IdGen.getNextId(strings[9]);
                            idMapping.put(id, newId);
                            reportTextUpdate(newId, translatedParent, xPos, newParent);
                        }
                    }
                } else if (nodeName.equals(strings[12])) {
                    AttributeMap attrs = new AttributeMap(child.getAttributes());
                    String chartId = attrs.getString(strings[11]);
                    String xPos = attrs.getString(strings[15]);
                    NodeList grandchildren = child.getChildNodes();
                    if (grandchildren.getLength() > 1) {
                        Node detail = grandchildren.item(1);
                        if (detail.getNodeName().equals(strings[17])) {
                            String value = detail.getNodeValue();
                            try {
                                PreparedStatement updatePs = AGlobal.getConnection().prepareStatement(strings[13]);
                                updatePs.setString(1, SqlString.format(value));
                                updatePs.setString(2, xPos);
                                updatePs.setString(3, chartId);
                                // When the first statement changes no row, the statement at
                                // strings[16] runs with the same three values in a different
                                // parameter order.
                                int affected = updatePs.executeUpdate();
                                updatePs.close();
                                if (affected == 0) {
                                    updatePs = AGlobal.getConnection().prepareStatement(strings[16]);
                                    updatePs.setString(1, chartId);
                                    updatePs.setString(2, xPos);
                                    updatePs.setString(3, SqlString.format(value));
                                    updatePs.executeUpdate();
                                }
                                updatePs.close();
                            } catch (Exception ex) {
                                ErrorReport.process(ex, strings[20]);
                            }
                        }
                    }
                }
            }
            try {
                // All writes from the loop are committed in one call after it finishes. A commit
                // failure is reported and the dialog still closes.
                AGlobal.getConnection().commit();
            } catch (SQLException ex) {
                ErrorReport.process(ex, strings[20]);
            }
            // The reporter is refreshed before the dialog closes.
            reporter.refresh();
            super.onOK();
            return;
        }
        super.onOK();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The chooser opens in the folder saved under strings[6], or falls back to the system
        // property named by strings[3].
        AFileChooser chooser = new AFileChooser(AProperties.get(strings[6], System.getProperty(strings[3])));
        ExtensionFileFilter filter = new ExtensionFileFilter(strings[4]);
        filter.setDescription(strings[5]);
        chooser.setFileFilter(filter);
        // Only a result of 0 goes on to use the selected file; any other result leaves the path
        // and the field unchanged.
        if (chooser.showOpenDialog(this) != 0) {
            return;
        }
        File selected = chooser.getSelectedFile();
        // The chosen file's folder is saved so the next browse opens there.
        AProperties.set(strings[6], selected.getParent());
        path = selected.getAbsolutePath();
        pathField.setText(path);
    }

    /**
     * Writes one text entry. It first runs the statement at strings[0] with the text, id, parent
     * id, language and position. If no row changed and skipFlag is clear, it runs strings[2] with
     * those values plus the reporter's report id. Any exception is reported with the message at
     * strings[1] rather than thrown, so onOK goes on with the next entry.
     */
    public void reportTextUpdate(String id, String parentId, String xPos, String text) {
        try {
            PreparedStatement updatePs = AGlobal.getConnection().prepareStatement(strings[0]);
            updatePs.setString(1, SqlString.format(text));
            updatePs.setString(2, id);
            updatePs.setString(3, parentId);
            updatePs.setString(4, Lang.getCurrentLocale().getLanguage());
            updatePs.setString(5, SqlString.format(xPos));
            int affected = updatePs.executeUpdate();
            updatePs.close();
            if (!DataFrame.skipFlag) {
                if (affected == 0) {
                    updatePs = AGlobal.getConnection().prepareStatement(strings[2]);
                    updatePs.setString(1, id);
                    updatePs.setString(2, parentId);
                    updatePs.setString(3, Lang.getCurrentLocale().getLanguage());
                    updatePs.setString(4, SqlString.format(reporter.reportId));
                    updatePs.setString(5, SqlString.format(xPos));
                    updatePs.setString(6, SqlString.format(text));
                    updatePs.executeUpdate();
                }
                updatePs.close();
            }
        } catch (Exception ex) {
            ErrorReport.process(ex, strings[1]);
        }
    }

    static {
        // Each of the 24 entries is turned into the entry at the same index in data. Every
        // character is XOR-ed with one of five values chosen by its position modulo 5, and the
        // result is interned.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] data = new String[24];
        for (int index = 0; index < data.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int offset = 0;
            // a string of one character is decoded before the length is checked
            boolean decodeFirst = chars.length == 1;
            while (decodeFirst || offset < chars.length) {
                decodeFirst = false;
                int xor;
                switch (offset % 5) {
                    case 0:
                        xor = 26;
                        break;
                    case 1:
                        xor = 9;
                        break;
                    case 2:
                        xor = 96;
                        break;
                    case 3:
                        xor = 67;
                        break;
                    default:
                        xor = 68;
                        break;
                }
                chars[offset] = (char) (chars[offset] ^ xor);
                offset++;
            }
            data[index] = new String(chars).intern();
        }
        // The finished array is assigned only after every entry has been converted.
        strings = data;
    }
}
