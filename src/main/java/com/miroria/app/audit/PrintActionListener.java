/*
 * Prints an AuditPanel's table when an action fires, scaling its columns to the page width, with
 * printMessage as the page header and no footer. A PrinterException is passed, with the same
 * message, to ErrorReport.process.
 */
package com.miroria.app.audit;

import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.JTable;

class PrintActionListener implements ActionListener {
  PrintActionListener(AuditPanel p_panel) {
    panel = p_panel;
  }

  final AuditPanel panel;

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // JTable.print formats this header for each page with the page number as argument 0, so a {0}
    // in the text shows that number.
    MessageFormat header = new MessageFormat(printMessage);
    try {
      panel.table.print(JTable.PrintMode.FIT_WIDTH,header,null);
    }
    catch (PrinterException e) {
      ErrorReport.process(e,printMessage);
    }
  }

  private static final String printMessage;

  static {
    printMessage = decode("");
  }

  // XOR-decodes a string literal
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0: key = 64; break;
        case 1: key = 30; break;
        case 2: key = 43; break;
        case 3: key = 60; break;
        default: key = 124;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    return new String(chars).intern();
  }
}
