/*
 * Renders a boolean table column as an icon: one label, given an icon loaded from a class-relative
 * resource when it is built, is handed back for every cell whose value is true.
 */
package com.miroria.app.setup;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class GroupIconRenderer
    extends JLabel
    implements TableCellRenderer {

  final UserListPanel userListPanel;

  public GroupIconRenderer(UserListPanel panel) {
    super();
    userListPanel = panel;
    // The path is resolved relative to this class, and resourcePath is already set because static
    // initialization finishes before any constructor runs.
    URL url = getClass().getResource(resourcePath);
    setIcon(new ImageIcon(url));
  }

  public Component getTableCellRendererComponent(
      JTable table, Object obj, boolean isSelected,
      boolean hasFocus, int rowIndex, int vColIndex) {
    Component retComponent;

    // The cell value is unboxed directly, so the column must hold Boolean values.
    if ((Boolean) obj) {
      retComponent = this;
    } else {
      retComponent = null;
    }
    return retComponent;
  }

  private static final String resourcePath;
  static {
    // XOR-decoded with a repeating five-value key
    char[] cipher = "".toCharArray();
    int i = 0;
    while (i < cipher.length) {
      int key;
      switch (i % 5) {
      case 0:
        key = 101;
        break;
      case 1:
        key = 104;
        break;
      case 2:
        key = 54;
        break;
      case 3:
        key = 122;
        break;
      default:
        key = 46;
        break;
      }
      cipher[i] = (char)(cipher[i] ^ key);
      i++;
    }

    // Interning means equal decoded paths share one String instance.
    resourcePath = new String(cipher).intern();
  }
}
