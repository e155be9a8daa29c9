/*
 * Removes the entry selected in the TranslationEditDialog's languageCombo, first from the database
 * and then from the combo. If it is the protected entry, or bypassFlag is set, only a sound is
 * played. The SQL is built by concatenation, with the current locale's language code and the
 * formatted item spliced between fixed fragments.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.Messages;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.db.SqlString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This deletes the selected item from the language specific items table
 */
class DeleteItemListener implements ActionListener {
    final TranslationEditDialog dialog;

    DeleteItemListener(TranslationEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        //Safety check, if the item being deleted is the one named in the resources
        //then nothing is deleted and a warning is sounded
        String item = (String) dialog.languageCombo.getSelectedItem();
        boolean bad = item.equals(DataFrame.getResource().getString(strings[0]));

        if (!DataFrame.bypassFlag && !bad) {
            try {
                Statement st = AGlobal.getConnection().createStatement();
                // Example: with an English UI locale, the code "en" sits between strings[1] and
                // strings[2], so the statement varies with the UI language. The item passes
                // through SqlString.format before it is appended.
                String Select = (new StringBuilder(String.valueOf(strings[1])))
                        .append(Lang.getCurrentLocale().getLanguage()).append(strings[2]).
                                append(SqlString.format(item)).append("").toString();

                st.executeUpdate(Select);
                st.close();
                // Committing before removeItem means the combo keeps the entry whenever the
                // statement or the commit throws.
                AGlobal.getConnection().commit();
                dialog.languageCombo.removeItem(item);
            } catch (SQLException ex) {
                ErrorReport.process(ex);
            }
            return;
        }

        // Sound 1 marks the protected entry, and 0 means only bypassFlag blocked the delete.
        Messages.sound(bad ? 1 : 0);
    }

    private static final String[] strings;
    static {
        // the strings are stored XOR-encoded
        String[] as = new String[] { "", "", "" };
        for (int i = 0; i < as.length; i++) {
            char[] ac = as[i].toCharArray();
            for (int j = 0; j < ac.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 10;
                        break;
                    default:
                        key = 100;
                        break;
                }
                ac[j] = (char) (ac[j] ^ key);
            }
            as[i] = new String(ac).intern();
        }
        strings = as;
    }
}
