/*
 * Edits a theme's six colours in a modal dialog and saves them under a name. The constructor
 * builds a two-column grid of label and field pairs. Each colour button opens a colour chooser
 * that writes straight into the MiroriaTheme held by the dialog. OK saves that theme and merges
 * its name into the comma-separated "themes" setting, while Cancel only closes the dialog.
 */
package com.miroria.api.setup;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaTheme;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that edits the colours of a theme and saves it under a name, adding the name to the
 * list of themes (AProperties.getThemes()).
 */
public class ThemeDialog extends JDialog {

  private final MiroriaTheme theme;
  private final JTextField nameField;

  public ThemeDialog(String themeName) {
    super(AGlobal.getFrame(), true);
    theme = new MiroriaTheme(themeName == null ? "" : themeName);
    nameField = new JTextField(themeName == null ? "" : themeName, 15);
    // Zero rows lets the grid grow by one row for each label and field pair, always two columns
    // wide.
    JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    panel.add(new JLabel("Name"));
    panel.add(nameField);
    addColour(panel, "Primary 1", 1);
    addColour(panel, "Primary 2", 2);
    addColour(panel, "Primary 3", 3);
    addColour(panel, "Secondary 1", 4);
    addColour(panel, "Secondary 2", 5);
    addColour(panel, "Secondary 3", 6);
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(e -> save());
    cancel.addActionListener(e -> dispose());
    panel.add(ok);
    panel.add(cancel);
    setContentPane(panel);
    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * Indices 1 to 3 are the primary colours and 4 and 5 the first two secondary ones; 6, and any
   * other number, falls to the third secondary colour. set uses the same numbering.
   */
  private Color get(int which) {
    switch (which) {
      case 1: return theme.getPrimary1();
      case 2: return theme.getPrimary2();
      case 3: return theme.getPrimary3();
      case 4: return theme.getSecondary1();
      case 5: return theme.getSecondary2();
      default: return theme.getSecondary3();
    }
  }

  private void set(int which, Color c) {
    switch (which) {
      case 1: theme.setPrimary1(c); break;
      case 2: theme.setPrimary2(c); break;
      case 3: theme.setPrimary3(c); break;
      case 4: theme.setSecondary1(c); break;
      case 5: theme.setSecondary2(c); break;
      default: theme.setSecondary3(c);
    }
  }

  private void addColour(JPanel panel, String label, int which) {
    panel.add(new JLabel(label));
    JButton b = new JButton(" ");
    b.setBackground(get(which));
    b.addActionListener(e -> {
      // The chooser returns null on Cancel, which leaves both the theme and the button unchanged.
      Color c = JColorChooser.showDialog(this, label, get(which));
      if (c != null) {
        set(which, c);
        b.setBackground(c);
      }
    });
    panel.add(b);
  }

  private void save() {
    String name = nameField.getText().trim();
    // A blank name saves nothing and keeps the dialog open.
    if (name.length() == 0) return;
    theme.saveProperties(name);
    // The insertion-ordered set keeps the existing names in their order and drops a duplicate.
    // Saving "Blue" over "Dark,Blue" leaves "Dark,Blue", while a new "Green" gives
    // "Dark,Blue,Green".
    Set<String> names = new LinkedHashSet<String>();
    for (Object o : AProperties.getThemes()) names.add(o.toString());
    names.add(name);
    // Outside batch mode this writes the settings file at once.
    AProperties.set("themes", String.join(",", names));
    dispose();
  }
}
