/*
 * Opens a list editor on the menu item's panel list when the action fires.
 */
package com.miroria.app.datascreen;

import com.miroria.api.data.Dictionary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenListEditorAction implements ActionListener {

    final NewItemMenuItem menuItem;       // Owning menu item
    final ButtonPanel2 panel;

    OpenListEditorAction(NewItemMenuItem newItemMenuItem, ButtonPanel2 bp) 
    {
        menuItem = newItemMenuItem;
        panel = bp;
    }


    @Override
    public void actionPerformed(ActionEvent event) 
    {
        // Passes true as the sixth argument only when Dictionary.getSpecial returns 3 for the menu
        // item's name.
        new ListEditor(DataScreenPanel.getFrame(menuItem.panel), menuItem.panel.list, null, false, false ,(Dictionary.getSpecial(menuItem.getName())==3),null).setVisible(true);
    }
}
