/*
 * Builds a modal dialog that lets the user choose a case record from a RecordTree: the last
 * record, an earlier record picked from a table, or a new case of a licensed type chosen from a
 * combo box. The constructor reads the record count once and adds each option panel only when
 * enough records exist or the tree is writable. While it builds labels and table rows, it moves
 * the tree's current record, and describeCase does the same for each row it summarizes. When the
 * tree is read-only and holds at most one record, setVisible never shows the dialog; loadCaseType
 * copies the type from the current record and then drops the tree reference.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.APanel;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATableHeader;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class CaseSelector extends JDialog {

    /**
     * The three boxes are added to caseGroup, so at most one of the last-record, earlier-record
     * and licensed-type choices is checked at a time.
     */
    ACheckBox singleCaseBox = new ACheckBox();
    ACheckBox multipleCasesBox = new ACheckBox();
    ACheckBox licensedCaseBox = new ACheckBox();
    protected AButton okButton = new AButton();
    protected AButton cancelButton = new AButton();
    protected ATable caseTable = new ATable();
    protected AComboBox caseTypeBox = new AComboBox();
    protected ACheckBox customCaseBox = new ACheckBox();
    protected ButtonGroup caseGroup = new ButtonGroup();
    /**
     * Number of records under the TEXTS[2] key, read once in the constructor; it decides which
     * panels exist and whether setVisible shows the dialog.
     */
    protected int caseCount;
    /**
     * Stays 0 unless loadCaseType finds a type value.
     */
    protected int caseType = 0;
    /**
     * Shared with the caller; this class moves its current record, and loadCaseType sets the field
     * to null, so no method that reads it may run after that.
     */
    protected RecordTree records;
    /**
     * Set only by setVisible when the dialog is skipped, and read through isAnyCaseSelected.
     */
    boolean caseSelected = false;
    FrameController frameHelper;
    private static final String[] TEXTS;

    static {
        // Decoded once at class load; the constructor and describeCase read entries by fixed
        // index, so the order of entries must stay in step with those indices.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        TEXTS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            TEXTS[i] = decode(encoded[i]);
        }
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String s) {
        // The mask depends only on position modulo 5, and XOR undoes itself, so the same routine
        // turns encoded text back into plain text; intern makes equal results share one instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public CaseSelector(DataFrame frame, RecordTree records) {
        // Modal, with the application frame as owner, so setVisible(true) blocks the caller until
        // the dialog is closed.
        super(AGlobal.getFrame(), true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        frameHelper = new FrameController(frame);
        this.records = records;
        setTitle(DataFrame.getResource().getString(TEXTS[9]));
        caseCount = this.records.getRecordCount(TEXTS[2]);
        setContentPane(new APanel());
        ((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        // Panels stack top to bottom in the order they are added below.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        caseGroup.add(singleCaseBox);
        caseGroup.add(multipleCasesBox);
        caseGroup.add(licensedCaseBox);

        // Shown only when at least one record exists; the label describes the last record (index
        // caseCount - 1), which is made current before the get calls with a null index below.
        if (caseCount > 0) {
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            getContentPane().add(panel);
            singleCaseBox.setText(DataFrame.getResource().getString(TEXTS[18]));
            panel.add(singleCaseBox);
            this.records.setCurrentRecord(TEXTS[2], caseCount - 1);
            Variable typeVariable = this.records.get(TEXTS[0], null);
            if (typeVariable != null) {
                int type = typeVariable.toInt();
                // Text is added only when the date value exists; otherwise an empty label is
                // placed beside the box.
                String caseRepresentation = "";
                Variable dateVariable = this.records.get(TEXTS[22], null);
                if (dateVariable != null) {
                    caseRepresentation += DataFrame.getResource().getString(TEXTS[16]);
                    caseRepresentation += Summary.format("", TEXTS[22], dateVariable);
                    caseRepresentation += TEXTS[1];
                    caseRepresentation += CaseTypes.getLabel(type);
                    // describeCase moves the current record to the same row again, so later reads
                    // still see the last record.
                    String caseDescription = describeCase(caseCount - 1, type);
                    if (caseDescription.length() > 0) {
                        caseRepresentation += TEXTS[10] + caseDescription + "";
                    }
                }
                panel.add(new javax.swing.JLabel(caseRepresentation));
            }
            // With any record present, the last-record option is checked by default.
            singleCaseBox.setSelected(true);
        }
        // The table lists records 0 to caseCount - 2, every record except the last, which the
        // single-case option already covers; e.g. caseCount 4 gives rows numbered 1 to 3.
        if (caseCount > 1) {
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            getContentPane().add(panel);
            multipleCasesBox.setText(DataFrame.getResource().getString(TEXTS[11]));
            panel.add(multipleCasesBox);
            DefaultTableModel model = new NonEditableTableModel(this);
            caseTable.setTableHeader(new ATableHeader());
            caseTable.setModel(model);
            model.addColumn("");
            model.addColumn(DataFrame.getResource().getString(TEXTS[12]));
            model.addColumn(DataFrame.getResource().getString(TEXTS[15]));
            model.addColumn(DataFrame.getResource().getString(TEXTS[4]));
            caseTable.setModel(model);
            for (int i = 0; i < caseCount - 1; i++) {
                Vector<Object> row = new Vector<Object>(3);
                row.add(Integer.valueOf(i + 1));
                Variable dateVariable = this.records.get(TEXTS[22], i);
                if (dateVariable != null) {
                    // java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
                    // IllegalArgumentException otherwise; the date is then formatted in the
                    // default locale's style.
                    java.sql.Date date = java.sql.Date.valueOf(dateVariable.toString());
                    row.add(DateFormat.getDateInstance().format(date));
                } else {
                    row.add(null);
                }
                Variable typeVariable = this.records.get(TEXTS[0], i);
                if (typeVariable != null) {
                    int type = typeVariable.toInt();
                    row.add(CaseTypes.getLabel(type));
                    // This call moves the tree's current record to row i.
                    row.add(describeCase(i, type));
                } else {
                    row.add(null);
                }
                model.addRow(row);
            }
            caseTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            caseTable.getColumnModel().getColumn(0).setMaxWidth(40);
            // Preselects the bottom row; e.g. caseCount 4 selects row index 2, displayed as 3.
            caseTable.setRowSelectionInterval(caseCount - 2, caseCount - 2);
            caseTable.addKeyListener(new CaseSelectorKeyAdapter(this));
            JScrollPane scrollPane = new JScrollPane(caseTable);
            getContentPane().add(scrollPane);
            Dimension size = scrollPane.getPreferredSize();
            // Height allows caseCount rows plus 40 pixels, replacing the scroll pane's own
            // preferred height.
            size.height = caseTable.getRowHeight() * caseCount + 40;
            scrollPane.setPreferredSize(size);
            // The table starts disabled; the item listener on multipleCasesBox is attached to
            // react to that box's state changes.
            caseTable.setEnabled(false);
            multipleCasesBox.addItemListener(new CaseSelectorItemListener(this));
        }

        // The licensed-type and custom options are added only for writable trees.
        boolean notReadonly = !records.isReadOnly();
        if (notReadonly) {
            // CaseTypes is walked from index 1 to size inclusive.
            for (int i = 1; i <= CaseTypes.size(); i++) {
                String setIdentifier = CaseTypes.getSet(i);
                if (CaseTypes.isLicensed(setIdentifier)) {
                    // A licensed type enters the combo box only when its remembered property, read
                    // with TEXTS[23] as default, does not equal TEXTS[20] ignoring case.
                    boolean issuable = AProperties.get(CaseTypes.getRememberProperty(CaseTypes.getCaseType(i).getLicenseName()), TEXTS[23]).equalsIgnoreCase(TEXTS[20]);
                    if (!issuable) {
                        caseTypeBox.addItem(CaseTypes.getCaseType(i));
                    }
                }
            }
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            getContentPane().add(panel);
            licensedCaseBox.setText(DataFrame.getResource().getString(TEXTS[21]));
            panel.add(licensedCaseBox);
            // If no type qualified, the box is hidden although its panel is still added.
            if (caseTypeBox.getItemCount() == 0) {
                licensedCaseBox.setVisible(false);
            }
            panel.add(caseTypeBox);
            caseTypeBox.setVisible(false);
            JPanel customPanel = new JPanel();
            customPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            getContentPane().add(customPanel);
            customCaseBox.setText(DataFrame.getResource().getString(TEXTS[13]));
            customPanel.add(customCaseBox);
            customCaseBox.setVisible(false);
            licensedCaseBox.addItemListener(new SelectionVisibilityListener(this));
            // With no records this is the only option built, so it is checked even when hidden.
            if (caseCount == 0) {
                licensedCaseBox.setSelected(true);
            }
            caseTypeBox.addPopupMenuListener(new PopupCloseListener(this));
        }
        JPanel buttonPanel = new JPanel();
        getContentPane().add(buttonPanel);
        okButton.setText(DataFrame.getResource().getString(TEXTS[17]));
        buttonPanel.add(okButton);
        // Enter in the dialog triggers the OK button.
        this.getRootPane().setDefaultButton(okButton);
        cancelButton.setText(DataFrame.getResource().getString(TEXTS[19]));
        buttonPanel.add(cancelButton);
        // The same action key in the action map and the input map links the Escape key, pressed
        // anywhere in the window, to ClickButtonAction.
        this.getRootPane().getActionMap().put(TEXTS[14], new ClickButtonAction(this));
        this.getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), TEXTS[14]);
        okButton.addActionListener(new OkActionListener(this, this, frame));
        cancelButton.addActionListener(new CloseListener(this));
        Lang.setOrientation(this);
        // pack must run before getSize so the centering below uses the laid-out size.
        pack();
        Frame parent = AGlobal.getFrame();
        // Without an application frame the dialog keeps its default location.
        if (parent == null) {
            return;
        }
        Rectangle parentBounds = AGlobal.getFrame().getBounds();
        Dimension size = getSize();
        // Centers on the parent; e.g. parent x 100, width 800 and dialog width 300 give x = 100 +
        // (800 - 300) / 2 = 350.
        setLocation(parentBounds.x + (parentBounds.width - size.width) / 2,
                parentBounds.y + (parentBounds.height - size.height) / 2);
    }

    @Override
    public void setVisible(boolean vsb) {
        // A read-only tree with 0 or 1 record never shows the dialog: the case counts as selected
        // and its type is loaded at once; hiding always goes to the superclass.
        if (vsb && records.isReadOnly() && caseCount <= 1) {
            caseSelected = true;
            loadCaseType();
        } else {
            super.setVisible(vsb);
        }
    }

    public boolean isAnyCaseSelected() {
        return caseSelected;
    }

    public int getCaseType() {
        return caseType;
    }

    /**
     * Summarizes one record as parts joined by TEXTS[1]: type 1 joins the list text of each
     * sub-record under TEXTS[4], type 2 joins up to three stored values, and any other type gives
     * an empty string. It leaves the current record on row (and, for type 1, on its last
     * sub-record), which callers rely on or must restore.
     */
    String describeCase(int row, int type) {
        StringBuilder description = new StringBuilder();
        records.setCurrentRecord(TEXTS[2], row);
        if (type == 1) {
            int listCount = records.getRecordCount(TEXTS[4]);
            for (int i = 0; i < listCount; i++) {
                records.setCurrentRecord(TEXTS[4], i);
                // The separator is added only once some text exists, so empty leading parts do not
                // produce a leading separator.
                if (description.length() > 0) {
                    description.append(TEXTS[1]);
                }
                description.append(Lists.getListText(TEXTS[8], records));
                // The extra count text is appended only when exactly one sub-record exists and its
                // list text was not empty.
                if (listCount == 1 && description.length() > 0) {
                    String countText = Lists.getListText(TEXTS[3], records);
                    if (countText.length() > 0) {
                        description.append(TEXTS[1]);
                        description.append(countText);
                    }
                }
            }
        }
        if (type == 2) {
            // Each of the three values is optional; missing ones are skipped together with their
            // separator.
            Variable acquiredVariable = records.get(TEXTS[5], null);
            if (acquiredVariable != null) {
                description.append(acquiredVariable.toString());
            }
            Variable provenanceVariable = records.get(TEXTS[6], null);
            if (provenanceVariable != null) {
                if (description.length() > 0) {
                    description.append(TEXTS[1]);
                }
                description.append(provenanceVariable.toString());
            }
            Variable documentTypeVariable = records.get(TEXTS[7], null);
            if (documentTypeVariable != null) {
                if (description.length() > 0) {
                    description.append(TEXTS[1]);
                }
                description.append(documentTypeVariable.toString());
            }
        }
        return description.toString();
    }

    /**
     * Replaces the helper created in the constructor.
     */
    void setFrameHelper(FrameController ch) {
        frameHelper = ch;
    }

    final void loadCaseType() {
        // Reads from whichever record is current, which the constructor left at the last record
        // when any existed.
        Variable typeVariable = records.get(TEXTS[0], null);
        if (typeVariable != null) {
            caseType = typeVariable.toInt();
        }
        // From here on the dialog holds no tree, so setVisible(true) and describeCase must not be
        // called again on this instance.
        records = null;
    }
}
