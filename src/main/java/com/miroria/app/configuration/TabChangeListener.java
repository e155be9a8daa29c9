/*
 * Responds to a tab switch in a ConfigPanel by showing the selected ConfigPanel and resizing the
 * tab pane to fit it. The updating field guards re-entry: it is set for the duration, so any
 * change event arriving meanwhile returns at once, and it is cleared both on normal exit and when
 * an exception passes through.
 */
package com.miroria.app.configuration;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener
implements ChangeListener {
    final ConfigPanel panel;

    TabChangeListener(ConfigPanel configPanel) {
        this.panel = configPanel;
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        int flag = ConfigScreen.flag;
        if (flag == 0) {
            if (this.panel.updating) return;
            this.panel.updating = true;
        }
        ConfigPanel target;
        try {
            ConfigPanel selected = (ConfigPanel) this.panel.tabs.getSelectedComponent();
            target = selected;
            if (flag == 0) {
                if (selected != null) {
                    selected.setVisible(true);
                    // Preferred height plus 40 per tab run: 300 with two runs gives 380; width is
                    // panelWidth less 20.
                    int height = selected.getPreferredSize().height + this.panel.tabs.getTabRunCount() * 40;
                    this.panel.tabs.setSize(ConfigPanel.panelWidth - 20, height);
                }
                target = this.panel;
            }
        }
        catch (Throwable throwable) {
            this.panel.updating = false;
            throw throwable;
        }
        target.updating = false;
    }
}
