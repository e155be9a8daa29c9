/*
 * Lets the user pick a stored consent text, edit it, save it to the database and, on OK, hand the
 * trimmed text to the AConsent. loadItems fills the combo with LabelPair entries that hold an item
 * key in prefix and the stored text in suffix. saveText and refreshSaveState both work on the
 * selected entry. The SQL and resource keys come from the static strings array, which is built
 * when the class loads.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.OverwritableTextArea;
import com.miroria.api.data.Text;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This dialog is used to edit a consent text.
 * The user can select a stored item for re-use
 * or enter a new text; changed texts can be saved.
 */
class ConsentDialog extends BasicDialog {
    final AConsent consent;
    /**
     * saved_item is a Text id. Its string is the key that loadItems preselects, and loadItems adds
     * a placeholder entry when no stored row has that key.
     */
    ConsentDialog(AConsent consent, int saved_item) {
        super(AGlobal.getFrame(), Text.get(consent.unselectedValue));
        this.consent = consent;

        //1: Combobox to select the item
        getMainPanel().add(itemCombo, 1, 1);
        itemCombo.addActionListener(new ComboSelectionListener(this, consent));

        //2: Edit
        getMainPanel().add(textArea, 2, 1);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        loadItems(Text.get(saved_item));

        //Save button
        saveButton.setMnemonic(DataFrame.getResource().getMnemonic(strings[2]));
        getControlPanel().add(saveButton);
        // Save starts disabled, and refreshSaveState is the method here that can enable it again.
        saveButton.setEnabled(false);

        textArea.getDocument().addDocumentListener(new ConsentChangeListener(this, consent));
        saveButton.addActionListener(new ConsentActionListener(this, consent));

        pack();
    }

    /**
     * Field initializers run before the constructor body, so these three components already exist
     * when the constructor adds and wires them.
     */
    AComboBox itemCombo = new AComboBox();
    OverwritableTextArea textArea = new OverwritableTextArea(2, 60);
    AButton saveButton = new AButton(DataFrame.getResource().getString(strings[2]));

    /**
     * Updates first through strings[1], binding the text and then the key. If no row changed, it
     * inserts through strings[0], binding the key and then the text. Example: a placeholder key
     * from loadItems has no row yet, so the update returns 0 and the insert runs.
     */
    void saveText() {
        boolean b = DataFrame.bypassFlag;
        LabelPair p = (LabelPair) itemCombo.getSelectedItem();
        int rows = 0;

        try {
            PreparedStatement st = AGlobal.getConnection().prepareStatement(strings[1]);

            st.setString(1, textArea.getText());
            st.setString(2, p.prefix);
            rows = st.executeUpdate();
            st.close();

            if (!b) {
                if (rows == 0) {
//value does not yet exist, we must insert the row into the table
                    PreparedStatement st2 = AGlobal.getConnection().prepareStatement(strings[0]);

                    st2.setString(1, p.prefix);
                    st2.setString(2, textArea.getText());

                    st2.executeUpdate();
                    st2.close();
                }

                // One commit covers whichever statement wrote. After an SQLException neither the
                // commit nor the disabling happens, so the button stays enabled.
                AGlobal.getConnection().commit();
                saveButton.setEnabled(false);
            }
        } catch (SQLException ex) {
            ErrorReport.process(ex);
        }
    }

    /**
     * Enables Save when the edited text differs from the stored suffix. Stored "Yes" with text
     * "Yes" gives true ^ true, which disables it. With bypassFlag set, the test is inverted.
     */
    void refreshSaveState() {
        boolean b = DataFrame.bypassFlag;
        LabelPair p = (LabelPair) itemCombo.getSelectedItem();

        saveButton.setEnabled(!b ^ textArea.getText().equals(p.suffix));
    }

    /**
     * Reads the key and text from columns 1 and 2 of each row of the strings[3] query into a
     * LabelPair. When keys repeat, the last matching row is the one selected. With bypassFlag set,
     * only the first row is added and no selection is made.
     */
    private void loadItems(String item_to_select) {
        boolean b = DataFrame.bypassFlag;
        LabelPair select = null;

        try {
            Statement st = AGlobal.getConnection().createStatement();
            String Select = strings[3];

            ResultSet rows = st.executeQuery(Select);

            while (true) {
                if (!rows.next()) break;

                LabelPair item = new LabelPair(this);

                item.prefix = rows.getString(1);
                item.suffix = rows.getString(2);
                itemCombo.addItem(item);

                if (b) break;

                if (!b) if (item.prefix.equals(item_to_select)) select = item;

                if (b) break;
            }

            rows.close();
            st.close();

            if (!b) {
                if (select == null) {
//add the default item as selected which was not found in the database
                    select = new LabelPair(this);

                    select.prefix = item_to_select;
                    select.suffix = DataFrame.getResource().getString(strings[4]);
                    itemCombo.addItem(select);
                }

                itemCombo.setSelectedItem(select);
            }
        } catch (SQLException ex) {
            ErrorReport.process(ex);
        }
    }

    /**
     * Blank or whitespace-only text leaves consent untouched but still closes the dialog through
     * super.onOK. With bypassFlag set, OK does nothing.
     */
    @Override
    public void onOK() {
        String text = textArea.getText().trim();

        if (!DataFrame.bypassFlag) {
//if non empty text
            if (text.length() > 0) {
                consent.value = text;

                consent.setSelected(true);
            }

            super.onOK();
        }
    }

    /**
     * Indices in use: 0 and 1 are the insert and update statements, 2 is the resource key for the
     * save label and mnemonic, 3 is the item query, and 4 is the resource key for the placeholder
     * text.
     */
    private static final String[] strings;
    static {
        // the strings are stored XOR-encoded
        String[] as = new String[] { "", "", "", "", "" };
        for (int i = 0; i < as.length; i++) {
            char[] ac = as[i].toCharArray();
            for (int j = 0; j < ac.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 115;
                        break;
                    default:
                        key = 53;
                        break;
                }
                // Each char is XOR-ed with a key picked by its position modulo 5, so index 7 uses
                // the key from case 2.
                ac[j] = (char) (ac[j] ^ key);
            }
            as[i] = new String(ac).intern();
        }
        strings = as;
    }
}
