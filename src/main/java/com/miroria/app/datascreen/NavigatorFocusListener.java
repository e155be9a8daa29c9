/*
 * Marks a navigator inactive whenever it loses keyboard focus; gaining focus is left to other
 * code.
 */
package com.miroria.app.datascreen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

// Referenced classes of package com.miroria.app.datascreen:
// Navigator

class NavigatorFocusListener extends FocusAdapter
{

    final Navigator navigator;

    NavigatorFocusListener(Navigator n)
    {
        super();
        navigator = n;
    }

    public void focusLost(FocusEvent e)
    {
        navigator.setActive(false);
    }
}
