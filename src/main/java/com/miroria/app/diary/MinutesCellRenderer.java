/*
 * Right-aligned table renderer that shows Integer minute counts as two-digit hours and minutes,
 * and passes any other value to the default rendering.
 */
package com.miroria.app.diary;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

class MinutesCellRenderer extends DefaultTableCellRenderer {

  String text;
  int h, m;
  int minutes;

  public MinutesCellRenderer() {
    super();
    setHorizontalAlignment(RIGHT);
  }

  @Override
  protected void setValue(Object value) {
    if (!(value instanceof Integer)) {
      super.setValue(value);
      return;
    }

    minutes = ((Integer) value).intValue();

    // Integer division already truncates, so floor changes nothing. For example, 605 gives h = 10
    // and m = 5, which renders as "10:05".
    h = (int) Math.floor(minutes / 60);
    m = (int) Math.floor(minutes % 60);

    NumberFormat format = NumberFormat.getInstance();
    format.setMinimumIntegerDigits(2);
    format.setMaximumIntegerDigits(2);
    text = format.format(h) + ":" + format.format(m);
    this.setText(text);
  }

}
