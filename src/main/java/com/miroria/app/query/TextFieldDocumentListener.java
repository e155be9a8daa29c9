/*
 * Mirrors a text field into the dictionary condition panel: each insert, removal or attribute
 * change copies the whole document text into panel.selectedValue and then commits the panel.
 */
package com.miroria.app.query;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

class TextFieldDocumentListener implements DocumentListener {
  final QueryItem item;
  final DictionaryConditionPanel panel;

  TextFieldDocumentListener(DictionaryConditionPanel conditionPanel, QueryItem queryItem) {
    panel = conditionPanel;
    item = queryItem;
  }

  public void changedUpdate(DocumentEvent documentevent) {
    Document document = documentevent.getDocument();
    int i = document.getLength();
    // A failed getText is ignored, which leaves the previous selectedValue in place, but the panel
    // is still committed.
    try {
      panel.selectedValue = document.getText(0, i);
    } catch (Exception ex) {
    }
    panel.commit();
  }

  public void insertUpdate(DocumentEvent documentevent) {
    Document document = documentevent.getDocument();
    int i = document.getLength();
    try {
      panel.selectedValue = document.getText(0, i);
    } catch (Exception ex) {
    }
    panel.commit();
  }

  /**
   * A removal copies whatever text remains, so clearing the field stores an empty string.
   */
  public void removeUpdate(DocumentEvent documentevent) {
    Document document = documentevent.getDocument();
    int i = document.getLength();
    try {
      panel.selectedValue = document.getText(0, i);
    } catch (Exception ex) {
    }
    panel.commit();
  }
}
