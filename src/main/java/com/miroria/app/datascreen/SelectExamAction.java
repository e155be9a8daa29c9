/*
 * Swing action that reads the current exam record from the summary's record tree, keeps it as the
 * summary's current exam, and then selects the exam at that index shifted by the summary's offset.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectExamAction extends AbstractAction {
  SelectExamAction(Summary p1, String p2) {
    super(p2);
    outer = p1;
  }

  public void actionPerformed(ActionEvent e) {
	outer.currentExam = outer.recordTree.getCurrentRecord(recordKey);
	// For example, current record 2 with offset 1 selects exam 3.
	int val = outer.currentExam + outer.examOffset;
	outer.selectExam(val);
  }

  /** Enclosing summary. */
  final Summary outer;
  private static final String recordKey;
  static {
        // Decode obfuscated string constant
        char[] buffer = "".toCharArray();
	int i = 0;
	for (; i < buffer.length; ++i) {
		// Each character is XORed with one of five values chosen by its position modulo 5.
		buffer[i] = (char) (buffer[i] ^ ((i % 5 == 0) ? 4 :
                             (i % 5 == 1) ? 96 :
                             (i % 5 == 2) ? 23 :
                             (i % 5 == 3) ? 62 : 72));
	}
        recordKey = new String(buffer).intern();
  }
}
