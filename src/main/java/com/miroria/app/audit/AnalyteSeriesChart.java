/*
 * Supplies the settings and per-item accessors a BaseChartPanel subclass needs for one series.
 * Title and analyte text come from a static table filled once at class load. The two limits are
 * fixed at 150 and 10. Each DataItem yields its seriesValue and seriesKit.
 */
package com.miroria.app.audit;

class AnalyteSeriesChart extends BaseChartPanel {
  public AnalyteSeriesChart(AuditFrame p_auditFrame) {
    super(p_auditFrame);
  }

  @Override
  protected String getTitle() {
    return strings[1];
  }

  @Override
  protected int getMax() {
    return 150;
  }

  @Override
  protected int getInc() {
    return 10;
  }

  @Override
  protected String getAnalyte() {
    return strings[0];
  }

  @Override
  protected double getValue(DataItem item) {
    return item.seriesValue;
  }

  @Override
  protected String getKit(DataItem p_item) {
    return p_item.seriesKit;
  }

  private static final String strings[];

  static {
    String[] s = new String[2];
    s[0] = decode("");
    s[1] = decode("");

    strings = s;
  }

  // XOR-decodes a string literal
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0: key = 29; break;
        case 1: key = 78; break;
        case 2: key = 110; break;
        case 3: key = 44; break;
        default: key = 5;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    return new String(chars).intern();
  }
}
