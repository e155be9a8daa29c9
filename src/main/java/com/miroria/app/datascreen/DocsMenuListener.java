/*
 * Shows a popup of external documents when the docs button is pressed. fillExternalDocs fills a
 * scratch JMenu for the frame's current record tree and wires each item to a FileOpenListener
 * built on this listener. The items are then moved into an APopupMenu shown at the docs button.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.APopupMenu;
import com.miroria.app.mainframe.ExternalDocs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class DocsMenuListener implements ActionListener
{
    final DataFrame frame;
    final JButton docs;
    final ActionPanel panel;

    DocsMenuListener(ActionPanel actionpanel, DataFrame dataframe, JButton jbutton)
    {
        panel = actionpanel;
        frame = dataframe;
        docs = jbutton;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        boolean flag = DataFrame.DISABLED;
        JMenu jmenu = new JMenu();
        ExternalDocs.fillExternalDocs(jmenu, frame.recordTree, new FileOpenListener(this));
        // The popup appears only when the menu holds more than three items. The loop copies
        // itemCount - 2 entries and reads index 0 on each pass; for example, with 6 items, 4 are
        // added to the popup.
        if(jmenu.getItemCount() > 3)
        {
            APopupMenu apopupmenu = new APopupMenu();
            for(int i = 0, count = jmenu.getItemCount() - 2; i < count;)
            {
                JMenuItem jmenuitem = jmenu.getItem(0);
                if(flag)
                    return;
                if(!flag)
                {
                    if(jmenuitem != null)
                        apopupmenu.add(jmenuitem);
                    i++;
                }
                if(flag)
                    break;
            }

            apopupmenu.show(docs, 0);
        }
    }
}
