/*
 * Makes flat tool bar buttons. toolButton hides the border, then two shared listeners bring it
 * back: the mouse listener on enter and exit, and the change listener on each change of the
 * button's model, from its rollover, pressed and selected state. The same two listener instances
 * serve every button made here, and the getters hand them out so that other buttons can be wired
 * the same way.
 */
package com.miroria.api.utils;

import com.miroria.api.controls.AButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeListener;

/**
 * Tool bar buttons: flat buttons whose border shows while the mouse is over them or while they
 * are pressed or selected.
 */
public class GUIHelpers {

  /** The icon of the button that floats a view out of its window: two overlapping frames. */
  public static final Icon floatIcon = new Icon() {
    // Draws two 10-by-10 outlines four pixels apart, and gives the upper one a filled bar two
    // pixels high, inside the 16-by-16 box.
    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(Color.darkGray);
      g.drawRect(x + 1, y + 5, 9, 9);
      g.drawRect(x + 5, y + 1, 9, 9);
      g.fillRect(x + 5, y + 1, 10, 2);
    }

    public int getIconWidth() {
      return 16;
    }

    public int getIconHeight() {
      return 16;
    }
  };

  private static final MouseListener armListener = new MouseAdapter() {
    public void mouseEntered(MouseEvent e) {
      if (e.getSource() instanceof AbstractButton) {
        AbstractButton b = (AbstractButton) e.getSource();
        // A disabled button shows no border under the mouse.
        b.setBorderPainted(b.isEnabled());
      }
    }

    public void mouseExited(MouseEvent e) {
      if (e.getSource() instanceof AbstractButton) {
        AbstractButton b = (AbstractButton) e.getSource();
        // On exit the border stays only on a selected button, so a toggle's state remains visible.
        b.setBorderPainted(b.isSelected());
      }
    }
  };

  private static final ChangeListener changeListener = e -> {
    if (e.getSource() instanceof AbstractButton) {
      AbstractButton b = (AbstractButton) e.getSource();
      b.setBorderPainted(b.isSelected() || b.getModel().isRollover() || b.getModel().isPressed());
    }
  };

  private GUIHelpers() {
  }

  public static MouseListener getArmListener() {
    return armListener;
  }

  public static ChangeListener getChangeListener() {
    return changeListener;
  }

  private static <B extends AbstractButton> B toolButton(B button, String toolTip) {
    button.setToolTipText(toolTip);
    button.setBorderPainted(false);
    // A mouse click does not move the keyboard focus to the button.
    button.setRequestFocusEnabled(false);
    button.setMargin(new Insets(1, 4, 1, 4));
    button.addMouseListener(armListener);
    button.addChangeListener(changeListener);
    return button;
  }

  public static AButton createToolAButton(Icon icon, String toolTip) {
    AButton button = new AButton();
    button.setIcon(icon);
    return toolButton(button, toolTip);
  }

  public static JToggleButton createToolJToggleButton(Icon icon, String toolTip) {
    return toolButton(new JToggleButton(icon), toolTip);
  }
}
