/*
 * Builds a modal dialog that edits a list through an ATable backed by ListEditorModel, and carries
 * DList, a list of check boxes for picking items. The constructor stores its flags, creates the
 * model with this dialog, loads it, installs cell editors and a sortable header, and adds buttons
 * labelled from resources. The buttons share one action listener, and the handler methods below
 * pass the table's selected row and check box states to the model. Much of the layout and
 * behaviour branches on the static DataFrame.inactive flag.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.APanel;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATableHeader;
import com.miroria.api.controls.HeaderListener;
import com.miroria.api.controls.SortButtonRenderer;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.help.AHelp;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.StackLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;

class ListEditor extends JDialog {
    JPanel buttonPanel = new JPanel();
    JPanel bottomPanel = new JPanel();
    ATable table = new ATable();
    /** Whether the dialog of an entry offers the given values to choose from. */
    boolean listEnabled;
    AButton insertButton = new AButton();
    AButton deleteButton = new AButton();
    AButton moveUpButton = new AButton();
    AButton moveDownButton = new AButton();
    ACheckBox deleteCheckBox = new ACheckBox();
    ACheckBox defaultCheckBox = new ACheckBox();
    ACheckBox highlightCheckBox = new ACheckBox();
    ACheckBox includeParentCheckBox = new ACheckBox();
    ACheckBox showHiddenCheckBox = new ACheckBox();
    AButton editSubmenuButton = new AButton();
    AButton okButton = new AButton();
    AButton cancelButton = new AButton();
    JTextField textField = new JTextField();
    ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Values handed in by the caller; listEnabled is true exactly when this is non-null.
     */
    ArrayList<String> values;
    boolean multiple;
    boolean showIncludeParent;
    boolean hasDefault;
    String helpText;
    /**
     * Resource, help, layout and action keys, read by array index throughout the constructor.
     */
    private static final String[] resourceKeys;

    // Decodes the XOR-obfuscated resource keys.
    static {
        // Each character is XORed with one of five fixed values chosen by its position mod 5; for
        // example, the character at position 7 uses 7 % 5 = 2 and so is XORed with 43.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
        };
        resourceKeys = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 46;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 9;
                        break;
                    default:
                        key = 101;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal keys share one String instance.
            resourceKeys[index] = new String(chars).intern();
        }
    }

    /**
     * The flags are stored on the fields before ListEditorModel is created, because the model
     * receives this dialog.
     */
    public ListEditor(Frame frame, String title, ArrayList<String> values, boolean multiple, boolean showIncludeParent, boolean hasDefault, String helpText) {
        super(frame);
        // The flag is read once here, so every branch below sees the same value.
        boolean inactive = DataFrame.inactive;
        this.multiple = multiple;
        this.showIncludeParent = showIncludeParent;
        this.hasDefault = hasDefault;
        this.values = values;
        this.listEnabled = values != null;
        Iterator it = Lists.iterator(resourceKeys[21]);
        if (!inactive) {
            if (!it.hasNext()) {
                this.hasDefault = false;
            }
            this.helpText = helpText;
            setContentPane(new APanel());
        }
        // The help topic depends on whether the editor runs in multiple mode.
        AHelp.setHelpId(this, multiple ? resourceKeys[7] : resourceKeys[4]);
        this.insertButton.setText(DataFrame.getResource().getString(resourceKeys[0]));
        this.insertButton.setMnemonic(DataFrame.getResource().getMnemonic(resourceKeys[0]));
        this.deleteButton.setText(DataFrame.getResource().getString(resourceKeys[15]));
        this.deleteButton.setMnemonic(DataFrame.getResource().getMnemonic(resourceKeys[15]));
        this.moveUpButton.setText(DataFrame.getResource().getString(resourceKeys[3]));
        this.moveUpButton.setMnemonic(DataFrame.getResource().getMnemonic(resourceKeys[3]));
        this.moveDownButton.setText(DataFrame.getResource().getString(resourceKeys[20]));
        this.moveDownButton.setMnemonic(DataFrame.getResource().getMnemonic(resourceKeys[11]));
        this.deleteCheckBox.setText(DataFrame.getResource().getString(resourceKeys[8]));
        this.highlightCheckBox.setText(DataFrame.getResource().getString(resourceKeys[17]));
        this.includeParentCheckBox.setText(DataFrame.getResource().getString(resourceKeys[5]));
        this.showHiddenCheckBox.setText(DataFrame.getResource().getString(resourceKeys[18]));
        // Hidden entries start out shown.
        this.showHiddenCheckBox.setSelected(true);
        this.defaultCheckBox.setText(DataFrame.getResource().getString(resourceKeys[10]));
        this.editSubmenuButton.setText(DataFrame.getResource().getString(resourceKeys[1]));
        this.okButton.setText(DataFrame.getResource().getString(resourceKeys[14]));
        this.okButton.setMnemonic(DataFrame.getResource().getMnemonic(resourceKeys[14]));
        this.cancelButton.setText(DataFrame.getResource().getString(resourceKeys[19]));
        this.cancelButton.setMnemonic(DataFrame.getResource().getMnemonic(resourceKeys[19]));
        // The title is a resource prefix, then the text under resourceKeys[9], then the caller's
        // title.
        setTitle(DataFrame.getResource().getString(resourceKeys[2]) + resourceKeys[9] + title);
        // Because the dialog is modal, showing it blocks the caller until the dialog is hidden.
        setModal(true);
        getContentPane().setLayout(new BorderLayout(0, 0));
        // This goes through the override below, so it does nothing when inactive.
        setVisible(false);
        // add(String, Component) passes the key as the BorderLayout constraint for the scrolled
        // table.
        getContentPane().add(resourceKeys[13], new JScrollPane(this.table));
        this.table.setSize(620, 420);
        this.table.setShowHorizontalLines(false);
        this.table.setIntercellSpacing(new Dimension(3, 3));
        // loadModel fills the model. A positive result selects row 0; zero or less disables the
        // editing controls.
        ListEditorModel listEditorModel = new ListEditorModel(this, title);
        this.table.setModel(listEditorModel);
        int loadModel = listEditorModel.loadModel();
        // Columns are built from the model only after it is loaded. The first column is then
        // capped at 80 pixels.
        this.table.createDefaultColumnsFromModel();
        this.table.setOrientation();
        this.table.getColumnModel().getColumn(0).setMaxWidth(80);
        // Single selection matters because every handler acts on getSelectedRow alone.
        this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.addKeyListener(new ListEditorKeyAdapter(this));
        if (!inactive) {
            // Selection tracking is installed only when not inactive.
            this.table.getSelectionModel().addListSelectionListener(new SelectionListener(this));
            if (loadModel > 0) {
                this.table.setRowSelectionInterval(0, 0);
                if (inactive) {
                    AResource.verbose = !AResource.verbose;
                    disableEditing();
                }
            } else {
                disableEditing();
            }
        } else {
            disableEditing();
        }
        // TextCellEditor is the table-wide default and reuses the one textField.
        this.table.setCellEditor(new TextCellEditor(this, this.textField));
        // When not inactive and hasDefault is true, the ListCellEditor goes on the last model
        // column. With three columns, 3 - 1 = 2. When not inactive and hasDefault is false,
        // editorColumn is 0 and no ListCellEditor is set. When inactive, it goes on column 0, or
        // column 1 if hasDefault.
        int editorColumn = hasDefault ? 1 : 0;
        if (inactive || editorColumn != 0) {
            if (!inactive) {
                editorColumn = listEditorModel.getColumnCount() - 1;
            }
            this.table.getColumnModel().getColumn(editorColumn).setCellEditor(new ListCellEditor(this));
        }
        // A HeaderListener paired with the SortButtonRenderer lets header clicks drive sorting.
        ATableHeader aTableHeader = new ATableHeader(this.table.getColumnModel());
        SortButtonRenderer sortButtonRenderer = new SortButtonRenderer();
        aTableHeader.addMouseListener(new HeaderListener(aTableHeader, sortButtonRenderer));
        this.table.setTableHeader(aTableHeader);
        TableColumnModel columnModel = this.table.getColumnModel();
        int column = 0;
        // Every column gets the sort renderer. When inactive, the loop stops after the first
        // column, leaving column at 1, or at 0 if the model has no columns.
        while (column < listEditorModel.getColumnCount()) {
            columnModel.getColumn(column).setHeaderRenderer(sortButtonRenderer);
            column++;
            if (inactive) {
                break;
            }
        }
        // When inactive, the button panel is only filled if the model has no columns.
        if (!inactive || column == 0) {
            this.buttonPanel.setLayout(new StackLayout(4));
            getContentPane().add(resourceKeys[12], this.buttonPanel);
            this.buttonPanel.add(this.insertButton);
            this.buttonPanel.add(this.deleteButton);
            this.buttonPanel.add(this.moveDownButton);
            this.buttonPanel.add(this.deleteCheckBox);
            this.buttonPanel.add(this.showHiddenCheckBox);
            this.buttonPanel.add(this.defaultCheckBox);
            this.buttonPanel.add(this.highlightCheckBox);
        }
        // When not inactive, the include-parent box is added if showIncludeParent is set, and the
        // submenu button is added unless multiple is set. When inactive, the submenu button is
        // added only if showIncludeParent is false.
        boolean hideSubmenuButton = showIncludeParent;
        if (!inactive) {
            if (hideSubmenuButton) {
                this.buttonPanel.add(this.includeParentCheckBox);
            }
            hideSubmenuButton = multiple;
        }
        if (!hideSubmenuButton) {
            this.buttonPanel.add(this.editSubmenuButton);
        }
        // OK and Cancel sit in their own bottom panel, apart from the stacked editing controls.
        getContentPane().add(resourceKeys[6], this.bottomPanel);
        this.bottomPanel.add(this.okButton);
        this.bottomPanel.add(this.cancelButton);
        addWindowListener(new ListEditorWindowAdapter(this));
        // One listener instance serves every button and check box.
        ListEditorActionListener listEditorActionListener = new ListEditorActionListener(this);
        this.insertButton.addActionListener(listEditorActionListener);
        this.deleteButton.addActionListener(listEditorActionListener);
        this.moveUpButton.addActionListener(listEditorActionListener);
        this.moveDownButton.addActionListener(listEditorActionListener);
        this.deleteCheckBox.addActionListener(listEditorActionListener);
        this.showHiddenCheckBox.addActionListener(listEditorActionListener);
        this.defaultCheckBox.addActionListener(listEditorActionListener);
        this.highlightCheckBox.addActionListener(listEditorActionListener);
        this.includeParentCheckBox.addActionListener(listEditorActionListener);
        this.editSubmenuButton.addActionListener(listEditorActionListener);
        this.okButton.addActionListener(listEditorActionListener);
        this.cancelButton.addActionListener(listEditorActionListener);
        // Escape anywhere in the window fires the action stored under resourceKeys[16] on the
        // cancel button.
        this.cancelButton.getActionMap().put(resourceKeys[16], new ProxyClickAction(this, resourceKeys[16]));
        this.cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), resourceKeys[16]);
        Lang.setOrientation(this);
        // pack sizes the dialog before setVisible centres it, since centring uses getSize.
        pack();
    }

    /**
     * Turns off the row-level controls, clears the three per-row check boxes so they show no stale
     * state, and hides the submenu button.
     */
    protected void disableEditing() {
        this.insertButton.setEnabled(false);
        this.deleteButton.setEnabled(false);
        this.moveUpButton.setEnabled(false);
        this.deleteCheckBox.setEnabled(false);
        this.defaultCheckBox.setEnabled(false);
        this.highlightCheckBox.setEnabled(false);
        this.includeParentCheckBox.setEnabled(false);
        this.deleteCheckBox.setSelected(false);
        this.defaultCheckBox.setSelected(false);
        this.highlightCheckBox.setSelected(false);
        this.editSubmenuButton.setVisible(false);
    }

    @Override // java.awt.Dialog, java.awt.Component
    public void setVisible(boolean visible) {
        if (!DataFrame.inactive) {
            if (visible) {
                Dimension screenSize = getToolkit().getScreenSize();
                Dimension size = getSize();
                setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
            }
            super.setVisible(visible);
        }
    }

    /**
     * Expects a selected row above row 0. The model moves that row up by one, and the selection
     * then follows it to the new index.
     */
    void moveUp(ActionEvent actionEvent) {
        int selectedRow = this.table.getSelectedRow();
        ((ListEditorModel) this.table.getModel()).move(selectedRow, -1);
        this.table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
    }

    /**
     * Expects a selected row that is not the last. The row moves down by one, and the selection
     * follows it.
     */
    void moveDown(ActionEvent actionEvent) {
        int selectedRow = this.table.getSelectedRow();
        ((ListEditorModel) this.table.getModel()).move(selectedRow, 1);
        this.table.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
    }

    /**
     * Focus is taken before editing starts so that the cell editor receives keystrokes. Column 1
     * is the column that gets edited.
     */
    void edit(ActionEvent actionEvent) {
        int selectedRow = this.table.getSelectedRow();
        this.table.grabFocus();
        this.table.editCellAt(selectedRow, 1);
    }

    /**
     * insert returns the new row's index, or a negative value when nothing was added. The table's
     * parent is the JScrollPane viewport, which scrolls the new row into view before it is
     * selected and its column 1 opened for editing.
     */
    void insert2(ActionEvent actionEvent) {
        int insert = ((ListEditorModel) this.table.getModel()).insert();
        if (insert >= 0) {
            Rectangle cellRect = this.table.getCellRect(insert, 0, true);
            ((JViewport) this.table.getParent()).scrollRectToVisible(cellRect);
            this.table.setRowSelectionInterval(insert, insert);
            this.table.grabFocus();
            this.table.editCellAt(insert, 1);
        }
    }

    /**
     * Marks or unmarks the selected row as deleted, following the check box.
     */
    void setDeleted2(ActionEvent actionEvent) {
        ((ListEditorModel) this.table.getModel()).setDeleted(this.table.getSelectedRow(), this.deleteCheckBox.isSelected());
    }

    /**
     * Passes the check box state to the model, which decides whether rows marked hidden are
     * listed.
     */
    void showHidden2(ActionEvent actionEvent) {
        ((ListEditorModel) this.table.getModel()).showHidden(this.showHiddenCheckBox.isSelected());
    }

    /**
     * Sets or clears the default flag on the selected row from the check box.
     */
    void setDefault2(ActionEvent actionEvent) {
        ((ListEditorModel) this.table.getModel()).setDefault(this.table.getSelectedRow(), this.defaultCheckBox.isSelected());
    }

    /**
     * Sets or clears highlighting on the selected row from the check box.
     */
    void setHighlight2(ActionEvent actionEvent) {
        ((ListEditorModel) this.table.getModel()).setHighlight(this.table.getSelectedRow(), this.highlightCheckBox.isSelected());
    }

    /**
     * Sets or clears the include-parent flag on the selected row from the check box.
     */
    void setIncludeParentText2(ActionEvent actionEvent) {
        ((ListEditorModel) this.table.getModel()).setIncludeParentText(this.table.getSelectedRow(), this.includeParentCheckBox.isSelected());
    }

    /**
     * Passes the selected row to the model's submenu editor.
     */
    void editSubmenu2(ActionEvent actionEvent) {
        ((ListEditorModel) this.table.getModel()).editSubmenu(this.table.getSelectedRow());
    }

    /**
     * If saveModel returns false, the method returns early, so the dialog stays open and the user
     * can correct the data. When inactive, nothing is saved and the dialog is disposed.
     */
    void save(ActionEvent actionEvent) {
        if (!DataFrame.inactive) {
            if (!((ListEditorModel) this.table.getModel()).saveModel()) {
                return;
            }
            setVisible(false);
        }
        dispose();
    }

    /**
     * Throws away edits by hiding and disposing the dialog without calling the model.
     */
    void cancel(ActionEvent actionEvent) {
        setVisible(false);
        dispose();
    }

    /**
     * Shows one JCheckBox per item from the list under listKey. Index i in checkBoxes matches the
     * i-th item of the iterator, so both selectItems and getSelectedIds depend on the list keeping
     * the same order.
     */
    class DList extends JList {
        /**
         * A one-pixel empty border for unselected cells, the same size as the line a focus border
         * takes up.
         */
        protected Border border = new EmptyBorder(1, 1, 1, 1);
        Vector<JCheckBox> checkBoxes = new Vector<>();
        private static final String listKey;

        // Decodes the XOR-obfuscated list key.
        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 48;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 79;
                        break;
                    default:
                        key = 62;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            listKey = new String(chars).intern();
        }

        /**
         * When inactive, the constructor returns after the first check box, before setting list
         * data, the renderer or the mouse listener.
         */
        public DList() {
            boolean inactive = DataFrame.inactive;
            Iterator it = Lists.iterator(listKey);
            while (it.hasNext()) {
                this.checkBoxes.add(new JCheckBox(((ListItem) it.next()).toString()));
                if (inactive) {
                    return;
                }
            }
            setListData(this.checkBoxes);
            setCellRenderer(new CellRenderer());
            // The mouse listener gets both this list and the outer dialog.
            addMouseListener(new DListMouseListener(this, ListEditor.this));
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        /**
         * For each token, walks the items, counting positions until an item's toString equals the
         * token, then ticks the check box at that position. A token that matches no item changes
         * nothing, and null ids leave every box as it is.
         */
        void selectItems(String ids) {
            boolean inactive = DataFrame.inactive;
            if (ids == null) {
                return;
            }
            StringTokenizer stringTokenizer = new StringTokenizer(ids, "");
            while (stringTokenizer.hasMoreTokens()) {
                try {
                    String nextToken = stringTokenizer.nextToken();
                    Iterator it = Lists.iterator(listKey);
                    int i = 0;
                    while (it.hasNext()) {
                        ListItem listItem = (ListItem) it.next();
                        // The position counter advances only on the path that is not inactive.
                        if (!inactive) {
                            if (listItem.toString().equals(nextToken)) {
                                this.checkBoxes.get(i).setSelected(true);
                                break;
                            }
                            i++;
                        }
                        if (inactive) {
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    if (inactive) {
                        return;
                    }
                }
            }
        }

        /**
         * Collects the item ids of ticked boxes in list order, putting a separator between ids and
         * none before the first. For example, if the second and third items are ticked, the result
         * is the second id, the separator, then the third id. If none are ticked, it returns null
         * rather than an empty string.
         */
        String getSelectedIds() {
            boolean inactive = DataFrame.inactive;
            Iterator it = Lists.iterator(listKey);
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (it.hasNext()) {
                ListItem listItem = (ListItem) it.next();
                boolean selected = this.checkBoxes.get(i++).isSelected();
                if (inactive) {
                    // When inactive, the result is decided by the first item alone.
                    return selected ? sb.toString() : null;
                }
                if (selected) {
                    if (sb.length() > 0) {
                        sb.append("");
                    }
                    sb.append(listItem.getItemId());
                }
            }
            if (inactive) {
                return sb.toString();
            }
            if (sb.length() <= 0) {
                return null;
            }
            return sb.toString();
        }

        /**
         * Paints each entry by returning the stored JCheckBox itself, restyled with the list's
         * selection colours for the current state.
         */
        protected class CellRenderer implements ListCellRenderer {
            private static final String focusBorderKey;

            // Decodes the XOR-obfuscated border key.
            static {
                char[] chars = "".toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 64;
                            break;
                        case 1:
                            key = 26;
                            break;
                        case 2:
                            key = 71;
                            break;
                        case 3:
                            key = 56;
                            break;
                        default:
                            key = 100;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                focusBorderKey = new String(chars).intern();
            }

            @Override // javax.swing.ListCellRenderer
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JCheckBox jCheckBox = (JCheckBox) value;
                jCheckBox.setBackground(isSelected ? DList.this.getSelectionBackground() : DList.this.getBackground());
                jCheckBox.setForeground(isSelected ? DList.this.getSelectionForeground() : DList.this.getForeground());
                // Each cell is enabled or disabled along with the list.
                jCheckBox.setEnabled(DList.this.isEnabled());
                Border cellBorder;
                if (!DataFrame.inactive) {
                    jCheckBox.setFont(DList.this.getFont());
                    jCheckBox.setFocusPainted(false);
                    jCheckBox.setBorderPainted(true);
                    // A selected cell takes the look-and-feel border stored under focusBorderKey;
                    // other cells take the empty border.
                    cellBorder = isSelected ? UIManager.getBorder(focusBorderKey) : DList.this.border;
                } else {
                    cellBorder = DList.this.border;
                }
                jCheckBox.setBorder(cellBorder);
                return jCheckBox;
            }
        }
    }
}
