package com.miroria.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert flags raised on a record tree: for each, the data item, its label, the value shown,
 * and the exam and fetus it belongs to.
 */
public class FlagSet {

  /** One raised flag. */
  public static class FlagSetItem {
    private final String dataItem;
    private final String label;
    private final String value;
    private final int exam;
    private final int fetus;

    FlagSetItem(String dataItem, String label, String value, int exam, int fetus) {
      this.dataItem = dataItem;
      this.label = label;
      this.value = value;
      this.exam = exam;
      this.fetus = fetus;
    }

    public String getDataItem() {
      return dataItem;
    }

    public String getLabel() {
      return label;
    }

    public String getValue() {
      return value;
    }

    public int getExam() {
      return exam;
    }

    public int getFetus() {
      return fetus;
    }
  }

  private final RecordTree tree;
  private final List<FlagSetItem> items = new ArrayList<FlagSetItem>();

  public FlagSet(RecordTree tree) {
    this.tree = tree;
  }

  public void add(String dataItem, String label, String value, int exam, int fetus) {
    items.add(new FlagSetItem(dataItem, label, value, exam, fetus));
  }

  public List<FlagSetItem> list() {
    return items;
  }

  public int size() {
    return items.size();
  }
}
