/*
 * Builds a panel of two icon radio buttons in a leading-aligned flow with no gaps, loading both
 * icons from resource paths held in a static array. A ButtonGroup lets only one button be
 * selected, the primary one starts selected, and one shared ControlPanelToggleListener receives
 * action events from both. selectButton chooses a button from a flag, and addNotify places the
 * panel near the parent's lower-right corner once it is added.
 */
package com.miroria.app.dicomview.measurement;

import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Shows control panel
 */
class MeasurementToolPanel extends JPanel {
  AutoNTTool      autoTool;
  ToolRadioButton primaryButton;
  ToolRadioButton secondaryButton;
  private static final String[] resourcePaths;

  // Decodes the XOR-encoded icon resource paths
  static {
    String[] encoded = {"", ""};
    char[] keys = {68, 8, 48, 111, 100};
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] data = encoded[index].toCharArray();
      for (int j = 0; j < data.length; j++) {
        data[j] = (char) (data[j] ^ keys[j % keys.length]);
      }
      decoded[index] = new String(data).intern();
    }
    resourcePaths = decoded;
  }

  MeasurementToolPanel(AutoNTTool autoTool) {
    this.autoTool = autoTool;
    FlowLayout graphicFlowLayout = new FlowLayout(FlowLayout.LEADING, 0, 0);

    this.setLayout(graphicFlowLayout);

    // Index 1 feeds the primary, initially selected button and index 0 the secondary one.
    ImageIcon togglePrimaryIcon = new ImageIcon(
        getClass().getResource(resourcePaths[1]));
    ImageIcon toggleSecondaryIcon = new ImageIcon(getClass().getResource(
        resourcePaths[0]));

    primaryButton = new ToolRadioButton(this, togglePrimaryIcon, true);
    secondaryButton = new ToolRadioButton(this, toggleSecondaryIcon, false);
    ButtonGroup  switchTypeGroup = new ButtonGroup();
    switchTypeGroup.add(primaryButton);
    switchTypeGroup.add(secondaryButton);
    this.add(primaryButton);
    this.add(secondaryButton);
    ActionListener al = new ControlPanelToggleListener(this);
    primaryButton.addActionListener(al);
    secondaryButton.addActionListener(al);
  }

  /**
   * True selects the secondary button; the group deselects the other, and the resulting item
   * events update both borders.
   */
  void selectButton(boolean isUltrasound){
    if(isUltrasound)
      secondaryButton.setSelected(true);
    else
      primaryButton.setSelected(true);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // Needs a parent whose size is already set: an 800x600 parent puts the panel at (660, 517).
    Rectangle bounds = getParent().getBounds();
    this.setLocation(bounds.width - 140, bounds.height - 83);
    // Sized explicitly to its preferred size because its position is set by hand here.
    this.setSize(this.getPreferredSize());
    getParent().repaint();
  }
}
