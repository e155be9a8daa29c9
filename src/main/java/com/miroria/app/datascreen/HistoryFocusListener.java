package com.miroria.app.datascreen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** This class listens for when focus has left the ValueHistory
 instance. 
 */
class HistoryFocusListener extends FocusAdapter
{   final ValueHistory owner;
    HistoryFocusListener(ValueHistory owner){this.owner=owner;}
    
    @Override
    public void focusLost(FocusEvent evt)
    {
        owner.setVisible(false);
    }
}
