/*
 * A dialog and static helpers that attach external documents to the current record of a
 * RecordTree, using SQL over the shared AGlobal connection. In file mode the dialog takes a file
 * path and a note; onOK inserts a row holding either the file's bytes or its absolute path. In
 * list mode the constructor loads the record's documents into a checkbox table, and onOK deletes
 * the checked rows after confirmation. fillExternalDocs rebuilds a menu from the same rows. Stored
 * bytes go through openStoredDocument to a temporary file, and every document then opens through
 * openFile.
 */
package com.miroria.app.mainframe;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.BooleanEditor;
import com.miroria.api.controls.BooleanRenderer;
import com.miroria.api.controls.BrowseButton;
import com.miroria.api.controls.LimitedTextField;
import com.miroria.api.controls.Messages;
import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.ErrorReport;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

public class ExternalDocs extends BasicDialog {
   
    /**
     * Path of the file to attach. It is read only in file mode, and a BrowseButton can fill it.
     */
    ATextField fileField = new ATextField(40);
    /**
     * Note saved with the document. In list mode the note, together with the date, identifies the
     * row to delete.
     */
    ATextField noteField = new LimitedTextField(40);
    /**
     * Created only by loadDocuments, so it is set only in list mode, which is the only mode where
     * onOK reads it.
     */
    ATable docTable;
    RecordTree tree;
    /**
     * Chooses the mode: true builds the attach form, false builds the delete list.
     */
    boolean fromFile;
    /**
     * Read once from AProperties at construction. When true, file contents go into the database;
     * otherwise only the absolute path is saved.
     */
    boolean storeInDatabase;
    private static final String[] STRINGS;

    // Encoded string table, decoded once at class load
    static {
        // Each entry passes through decode, and the result is kept in STRINGS at the same index.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each character with one of five fixed keys, chosen by the character's position modulo
     * 5, so positions 0 and 5 share a key. It returns the interned result, and an empty input
     * gives an empty string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Defaults to file mode, which is the attach form.
     */
    ExternalDocs(RecordTree tree) {
        this(tree, true);
    }
    
    /**
     * The dialog title uses the same resource keys that label the two menu items built in
     * fillExternalDocs, so each menu item opens a dialog with a matching title.
     */
    ExternalDocs(RecordTree tree, boolean fromFile) {
        super(AGlobal.getFrame(), MiroriaFrame.getResource().getString(fromFile ? STRINGS[9] : STRINGS[5]));
        
        this.tree = tree;
        this.fromFile = fromFile;
        this.storeInDatabase = AProperties.getBool(STRINGS[23]);

        if (this.fromFile) {
            getMainPanel().add(new JLabel(MiroriaFrame.getResource().getString(STRINGS[20])), fileField, 1, 1);
            BrowseButton fileButton = new BrowseButton(fileField, null, STRINGS[22], new String[] { STRINGS[17], STRINGS[16], STRINGS[24], STRINGS[18] }, STRINGS[21]);
            getMainPanel().add(fileButton, 1, 1);
            getMainPanel().add(new JLabel(MiroriaFrame.getResource().getString(STRINGS[15])), noteField, 2, 1);
            // The extra label is shown only when content is stored in the database or the license
            // is a network license.
            if (this.storeInDatabase || MiroriaLicense.isNetworkLicense()) {
                getMainPanel().add(new JLabel(MiroriaFrame.getResource().getString(STRINGS[19])), 3, 1);
            }
        } else {
            // In list mode, the table replaces the form fields.
            loadDocuments();
        }

        pack();
    }

    @Override
    public void onOK() {
        // Each failed check returns without calling super.onOK, so the dialog stays open with
        // focus on the field that needs fixing.
        if (this.fromFile) {
            File file = new File(fileField.getText());
            if (!file.exists()) {
                fileField.requestFocus();
                return;
            }
            if (this.storeInDatabase) {
                long length = file.length();
                // The limit is 10485760 bytes (10 × 1024 × 1024). It applies only when bytes are
                // stored, and it also keeps the int cast of the length below in range.
                if (length > 10485760) {
                    JOptionPane.showMessageDialog(this, MiroriaFrame.getResource().getString(STRINGS[27]), getTitle(), JOptionPane.ERROR_MESSAGE);
                    fileField.requestFocus();
                    return;
                }
            }
            if (noteField.getText().trim().length() == 0) {
                noteField.requestFocus();
                return;
            }
            try {
                PreparedStatement insertDocument = AGlobal.getConnection().prepareStatement(STRINGS[28]);
                // Parameter order: record id, filter variable text (or SQL null when absent),
                // today's date, note, file name or path, and content bytes.
                insertDocument.setInt(1, tree.getCurrentRecordId(STRINGS[3]));
                Variable tempFilterVar = tree.get(STRINGS[12], null);
                insertDocument.setString(2, tempFilterVar == null ? null : tempFilterVar.toString());
                insertDocument.setDate(3, new Date((new java.util.Date()).getTime()));
                insertDocument.setString(4, noteField.getText());
                if (this.storeInDatabase) {
                    insertDocument.setString(5, file.getName());
                    BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file));
                    // Reads byte by byte up to the length reported when the array was sized. If
                    // the file ends early, the loop stops and the remaining array slots stay zero.
                    byte[] bytes = new byte[(int) file.length()];
                    for (int i = 0; i < bytes.length; i++) {
                        int b = bin.read();
                        if (b < 0) {
                            break;
                        }
                        bytes[i] = (byte) b;
                    }
                    bin.close();
                    // Database type 2 receives the content as a stream, and other types receive it
                    // as a byte array. The path-only branch below makes the same split when it
                    // sets null.
                    if (AProperties.DBType() != 2) {
                        insertDocument.setBytes(6, bytes);
                    } else {
                        insertDocument.setBinaryStream(6, new ByteArrayInputStream(bytes));
                    }
                } else {
                    insertDocument.setString(5, file.getAbsolutePath());
                    if (AProperties.DBType() != 2) {
                        insertDocument.setBytes(6, null);
                    } else {
                        insertDocument.setBinaryStream(6, null);
                    }
                }
                insertDocument.executeUpdate();
                insertDocument.close();
                // Commits explicitly on the shared connection. An exception here or above is
                // reported and leaves the dialog open.
                AGlobal.getConnection().commit();
            } catch (Exception e) {
                ErrorReport.process(e, getTitle());
                return;
            }
        } else {
            DefaultTableModel tableModel = (DefaultTableModel) this.docTable.getModel();
            int selectedCount = 0;
            // Counts the checked rows. Column 0 always holds a Boolean because loadDocuments fills
            // it with false.
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
                    selectedCount++;
                }
            }
            // With nothing checked, the dialog just closes.
            if (selectedCount <= 0) {
                super.onOK();
                return;
            }
            selectedCount = 0;
            // selectedCount is reused to hold the dialog result, and only a result of 0 runs the
            // delete. The confirmation text differs depending on whether contents are stored in
            // the database.
            if (this.storeInDatabase) {
                selectedCount = Messages.yesNoDialog(getTitle(), MiroriaFrame.getResource().getString(STRINGS[26]), this);
            } else {
                selectedCount = Messages.yesNoDialog(getTitle(), MiroriaFrame.getResource().getString(STRINGS[29]), this);
            }
            if (selectedCount == 0) {
                try {
                    PreparedStatement deleteDocument = AGlobal.getConnection().prepareStatement(STRINGS[25]);
                    // Parameters 3 and 4 (the record id, and the filter variable or its default)
                    // stay fixed. Parameters 1 and 2 are reset for each checked row from that
                    // row's date and note.
                    deleteDocument.setInt(3, tree.getCurrentRecordId(STRINGS[3]));
                    Variable tempFilterVar = tree.get(STRINGS[12], null);
                    if (tempFilterVar == null) {
                        deleteDocument.setString(4, STRINGS[6]);
                    } else {
                        deleteDocument.setString(4, tempFilterVar.toString());
                    }
                    for (int i = 0; i < tableModel.getRowCount(); i++) {
                        if (((Boolean) tableModel.getValueAt(i, 0)).booleanValue()) {
                            deleteDocument.setDate(1, (Date) tableModel.getValueAt(i, 1));
                            deleteDocument.setString(2, (String) tableModel.getValueAt(i, 2));
                            deleteDocument.executeUpdate();
                        }
                    }
                    deleteDocument.close();
                    AGlobal.getConnection().commit();
                } catch (SQLException e) {
                    ErrorReport.process(e, getTitle());
                }
            }
        }
        // Also reached after a declined confirmation or a delete error, so the dialog closes in
        // either case.
        super.onOK();
    }

    private void loadDocuments() {
        // The model takes this dialog as an argument. The three blank headers match the three row
        // values: checkbox, date and note.
        DefaultTableModel tableModel = new ExternalDocsTableModel(this);
        tableModel.addColumn("");
        tableModel.addColumn("");
        tableModel.addColumn("");
        try {
            PreparedStatement selectDocuments = AGlobal.getConnection().prepareStatement(STRINGS[14]);
            selectDocuments.setInt(1, tree.getCurrentRecordId(STRINGS[3]));
            Variable tempFilterVar = tree.get(STRINGS[12], null);
            // When the filter variable is absent, a constant default is bound, as in
            // fillExternalDocs, onOK's delete and openStoredDocument.
            if (tempFilterVar == null) {
                selectDocuments.setString(2, STRINGS[6]);
            } else {
                selectDocuments.setString(2, tempFilterVar.toString());
            }
            ResultSet resultSet = selectDocuments.executeQuery();
            while (resultSet.next()) {
                Vector rowVector = new Vector();
                rowVector.add(Boolean.valueOf(false));
                rowVector.add(resultSet.getDate(1));
                rowVector.add(resultSet.getString(2));
                tableModel.addRow(rowVector);
            }
            resultSet.close();
            selectDocuments.close();
        } catch (SQLException e) {
            // After an SQL error, the table is still built with whatever rows were read before the
            // failure.
            ErrorReport.process(e);
        }
        this.docTable = new ATable(tableModel);
        // A table with more than 20 rows is wrapped in a scroll pane. A shorter one is added
        // directly.
        if (tableModel.getRowCount() > 20) {
            getMainPanel().add(new JScrollPane(this.docTable), 1, 1);
        } else {
            getMainPanel().add(this.docTable, 1, 1);
        }
        this.docTable.getColumnModel().getColumn(0).setCellRenderer(new BooleanRenderer());
        this.docTable.getColumnModel().getColumn(0).setCellEditor(new BooleanEditor(new ACheckBox()));
        this.docTable.getColumnModel().getColumn(0).setMaxWidth(28);
        this.docTable.getColumnModel().getColumn(2).setMinWidth(200);
        // The first control-panel component starts disabled.
        getControlPanel().getComponent(0).setEnabled(false);
    }

    public static void fillExternalDocs(JMenu menu, RecordTree tree, ActionListener al) {
        // Clears the menu first, so each call rebuilds it from the current rows.
        menu.removeAll();

        try {
            PreparedStatement selectDocuments = AGlobal.getConnection().prepareStatement(STRINGS[4]);
            selectDocuments.setInt(1, tree.getCurrentRecordId(STRINGS[3]));
            Variable tempFilterVar = tree.get(STRINGS[12], null);
            if (tempFilterVar == null) {
                selectDocuments.setString(2, STRINGS[6]);
            } else {
                selectDocuments.setString(2, tempFilterVar.toString());
            }
            ResultSet resultSet = selectDocuments.executeQuery();
            while (resultSet.next()) {
                Date date = resultSet.getDate(1);
                String note = resultSet.getString(2);
                String name = resultSet.getString(3);
                StringBuilder menuText = new StringBuilder();
                // Item text is the date in the locale's medium format, then a separator string,
                // then the note.
                menuText.append(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date));
                menuText.append(STRINGS[8]);
                menuText.append(note);
                JMenuItem mi = new JMenuItem();
                mi.setText(menuText.toString());
                mi.setActionCommand(STRINGS[11] + name);
                menu.add(mi);
                // A null content column means the name is a file path. That item uses the caller's
                // listener and is disabled when the path does not exist. Items with stored content
                // get their own listener, which is given the tree, the filter variable and the
                // name.
                if (resultSet.getBytes(4) == null) {
                    if (!new File(name).exists()) {
                        mi.setEnabled(false);
                    }
                    mi.addActionListener(al);
                } else {
                    mi.addActionListener(new ExternalDocsActionListener(tree, tempFilterVar, name));
                }
            }
            resultSet.close();
            selectDocuments.close();
            // itemCount counts only the document items, because the separator and the fixed items
            // are added after this point.
            int itemCount = menu.getItemCount();
            if (itemCount > 0) {
                menu.addSeparator();
            }
            JMenuItem mi = new JMenuItem(MiroriaFrame.getResource().getString(STRINGS[9]));
            mi.setActionCommand(STRINGS[10]);
            mi.addActionListener(al);
            menu.add(mi);
            // The second fixed item is added only when at least one document exists, so an empty
            // menu holds just the first fixed item.
            if (itemCount > 0) {
                mi = new JMenuItem(MiroriaFrame.getResource().getString(STRINGS[5]));
                mi.setActionCommand(STRINGS[7]);
                mi.addActionListener(al);
                menu.add(mi);
            }
        } catch (SQLException e) {
            ErrorReport.process(e);
        }
    }

    /**
     * The query is keyed by name, record id and filter variable (or the default constant), and
     * only the first matching row is used.
     */
    static void openStoredDocument(int recordId, Variable tempFilterVar, String name) {
        try {
            PreparedStatement selectBytes = AGlobal.getConnection().prepareStatement(STRINGS[13]);
            selectBytes.setString(1, name);
            selectBytes.setInt(2, recordId);
            if (tempFilterVar != null) {
                selectBytes.setString(3, tempFilterVar.toString());
            } else {
                selectBytes.setString(3, STRINGS[6]);
            }
            ResultSet resultSet = selectBytes.executeQuery();
            if (resultSet.next()) {
                byte[] bytes = resultSet.getBytes(1);
                // Needs a dot after the first character. For "report.pdf", the temp file gets
                // prefix "report" and suffix ".pdf". A name like ".pdf" or one with no dot is
                // never written or opened.
                int index = name.lastIndexOf('.');
                if (index > 0) {
                    // createTempFile rejects prefixes shorter than three characters, so a name
                    // like "ab.txt" throws, and the catch below reports it.
                    File file = File.createTempFile(name.substring(0, index), name.substring(index));
                    BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(file));
                    bout.write(bytes);
                    bout.flush();
                    bout.close();
                    openFile(file.getAbsolutePath());
                }
            }
            resultSet.close();
            selectBytes.close();
        } catch (Exception e) {
            ErrorReport.process(e);
        }
    }

    public static void openFile(String file) {
        Desktop desktop = null;
        // getDesktop is called only when isDesktopSupported is true. Otherwise an error dialog is
        // shown and nothing opens.
        if (Desktop.isDesktopSupported()) {
            desktop = Desktop.getDesktop();
        }
        if (desktop == null) {
            JOptionPane.showMessageDialog(AGlobal.getFrame(), STRINGS[0], STRINGS[2], JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            desktop.open(new File(file));
        } catch (IOException e) {
            // Failures from open, such as a missing file or no associated application, are written
            // to ErrorReport instead of being shown in a dialog.
            ErrorReport.write(e.getMessage(), STRINGS[1]);
        }
    }

}
