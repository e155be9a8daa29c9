/*
 * When the tabbed pane gains focus, asks the pane's host to make the pane visible through
 * setRectVisible.
 */
package com.miroria.app.datascreen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusVisibilityListener extends FocusAdapter
{
    final PageTabbedPane panel;

    FocusVisibilityListener(PageTabbedPane paneltabbedpane)
    {
        panel = paneltabbedpane;
    }

    @Override
    public void focusGained(FocusEvent focusevent)
    {
        panel.host.setRectVisible(panel);
    }
}
