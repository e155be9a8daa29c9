/*
 * Keeps follicle records for a 28-day cycle chart, moves them between a RecordTree and an
 * in-memory map keyed by day, and draws them on a grid. loadFromTree walks the tree's day records,
 * corrects each record's day from its two dates, and builds CycleRecord lists for days 0 to 27.
 * saveToTree walks the same day records and writes new, changed or removed entries back.
 * applyFollicleData replaces the current cycle day's entries with measured data, and undo reverts
 * one count change taken from undoStack. paint draws the grid, the axis labels and the records,
 * and every tree key and label key it uses comes from stringTable, filled once by the static
 * initializer.
 */
package com.miroria.app.stimulation;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.FontFactory;
import com.miroria.api.utils.Lang;
import com.miroria.app.stimulation.resource.Resource;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.swing.JPanel;

class CycleGraphPanel extends JPanel
{
  CycleTracker tracker;
  /**
   * Day column whose label paint draws with a raised 3D box; -1 matches no column, so no box is
   * drawn.
   */
  int selectedDay = -1;
  /**
   * Row index that paint draws as a dashed black line instead of a solid grey one.
   */
  int markedDay = 0;
  Font font;
  DecimalFormat numberFormat = new DecimalFormat(stringTable[6]);
  Color highlightColor = new Color(255, 255, 192);

  /**
   * The font is chosen once here, 8pt when printing and 11pt otherwise, though paint switches it
   * to 9pt while printing.
   */
  CycleGraphPanel(CycleTracker tracker){
    this.tracker = tracker;
    font = FontFactory.getFont(stringTable[7],
                              tracker.isPrinting() ? 8 : 11, Font.BOLD);

    addMouseMotionListener(new CycleGraphMotionHandler(this));
    addMouseListener(new CycleChartMouseHandler(this));
  }

  /**
   * Rebuilds itemsByDay from the tree and leaves the tree's current day record where it was. Day
   * records with no day value, a day outside 0 to 27, or no sub-records are skipped. If two day
   * records share a day and both have sub-records, the later one's list replaces the earlier
   * one's.
   */
  void loadFromTree(RecordTree tree){
    itemsByDay.clear();
    int numDays = tree.getRecordCount(stringTable[5]);
    int currentRecord = tree.getCurrentRecord(stringTable[5]);
    for(int i = 0; i < numDays; ++i){
      tree.setCurrentRecord(stringTable[5], i);
      // Runs before the day is read, so a day just corrected from the dates is the one used for
      // grouping.
      updateCycleDay(tree);
      Variable var = tree.get(stringTable[0], null);
      if(var == null)
        continue;
      int day = var.toInt();
      if(day < 0 || day > 27)
        continue;
      // Selects the chart column of the record that was current when loading began.
      if(i == currentRecord)
        tracker.setSelectedIndex(day);
      int n = tree.getRecordCount(stringTable[3]);
      if(n == 0)
        continue;

      // A list that already exists for this day is cleared and refilled, so it does not collect
      // duplicates.
      ArrayList items = (ArrayList) itemsByDay.get(new Integer(day));
      if(items == null){
        items = new ArrayList();
        itemsByDay.put(new Integer(day), items);
      }
      else
        items.clear();

      // Sizes already seen for this day, used to reject a second entry with the same size.
      ArrayList follicles = new ArrayList();

      for(int j = 0; j < n; ++j){
        tree.setCurrentRecord(stringTable[3], j);
        int id = tree.getCurrentRecordId(stringTable[3]);
        int follicleRadius = 0;
        int left = 0;
        int right = 0;
        var = tree.get(stringTable[4], null);
        if(var != null){
          follicleRadius = var.toInt();
          var = tree.get(stringTable[1], null);
          if(var != null)
            left = var.toInt();
          var = tree.get(stringTable[2], null);
          if(var != null)
            right = var.toInt();
        }
        // Entries with no size value, or a size of zero or less, are dropped whatever their side
        // counts are.
        if(follicleRadius <= 0)
          continue;

        // A duplicate size is reported with two values read from the tree's current record and
        // then skipped, so the first entry of that size wins.
        if(follicles.contains(follicleRadius)){
          int prevId = tree.get(stringTable[9], null).toInt();
          int prevCycle = tree.get(stringTable[8], null).toInt();
          ErrorReport.write(stringTable[11] + prevId + stringTable[10] + prevCycle);
          continue;
        }
        follicles.add(follicleRadius);

        CycleRecord record = new CycleRecord(this, id, follicleRadius, left, right);
        items.add(record);
      }
    }
    tree.setCurrentRecord(stringTable[5], currentRecord);
    // Undo history refers to the lists just replaced, so it is discarded.
    undoStack.clear();
  }

  /**
   * Sets the day field to the date difference returned by DateDiff.getDiff plus one. For example,
   * a difference of 4 gives day 5. Nothing is stored when either date is missing, when the value
   * is unchanged, or when it falls outside 0 to 27.
   */
  private void updateCycleDay(RecordTree tree){
    int currentDay = -1;
    Variable var = tree.get(stringTable[0], null);
    if(var != null)
      currentDay = var.toInt();
    var = tree.get(stringTable[15], null);
    if(var == null)
      return;
    Date date = var.toDate();

    var = tree.get(stringTable[14], null);
    if(var == null)
      return;
    Date startDate = var.toDate();
    int newDay = DateDiff.getDiff(5, date, startDate);
    ++newDay;
    if(newDay == currentDay || newDay < 0 || newDay > 27)
      return;

    tree.store(stringTable[0], newDay, null);
  }

  /**
   * Returns false and changes nothing when the map is empty. Otherwise each existing entry for the
   * current cycle day is zeroed and flagged removed, and one new entry per map key is appended, so
   * saveToTree can delete the old rows and add the new ones.
   */
  boolean applyFollicleData(Map<Integer, AbstractMeasurement.FollicleData> follicles){
    if(follicles.isEmpty())
      return false;
    int day = tracker.currentCycle;
    ArrayList items = itemsByDay.get(day);
    // A day with no list yet gets a fresh one, which is added to the map further down.
    if(items == null)
      items = new ArrayList();
    for(CycleRecord cr : (ArrayList<CycleRecord>)items){
      cr.left = 0;
      cr.right = 0;
      cr.removed = true;
    }

    for(Map.Entry<Integer, AbstractMeasurement.FollicleData> entry : follicles.entrySet()){
      int id = entry.getKey();
      AbstractMeasurement.FollicleData data = entry.getValue();
      CycleRecord record = new CycleRecord(this, id, data.getLeft(), data.getRight());
      // Zero makes saveToTree treat the entry as new and add a tree record for it.
      record.recordId = 0;
      items.add(record);
    }

    itemsByDay.remove(day);
    itemsByDay.put(day, items);
    tracker.updateStatistics();
    repaint();
    return true;
  }

  /**
   * Updates stored sub-records from itemsByDay for each day record and then restores the current
   * day record. Entries are checked in a fixed order: new, then modified, then removed. An entry
   * that is both modified and removed is therefore rewritten, not deleted.
   */
  void saveToTree(RecordTree tree){
    int numDays = tree.getRecordCount(stringTable[5]);
    int currentRecord = tree.getCurrentRecord(stringTable[5]);
    for(int i = 0; i < numDays; ++i){
      tree.setCurrentRecord(stringTable[5], i);
      Variable var = tree.get(stringTable[0], null);
      int day = var != null ? var.toInt() : -1;
      if(day < -1 || day > 27)
        continue;

      ArrayList items = (ArrayList) itemsByDay.get(new Integer(day));
      if(items == null)
        continue;

      Iterator itx = items.iterator();
      while(itx.hasNext()){
        CycleRecord record = (CycleRecord) itx.next();

        // The count is taken before any add, so n is the index that the record added next will
        // occupy.
        int n = tree.getRecordCount(stringTable[3]);
        // a record id of 0 marks an entry not yet stored in the tree
        if(record.recordId == 0){
          // The id returned by the tree is kept, so a later save finds this row instead of adding
          // it again.
          record.recordId = tree.addRecord(stringTable[3]);
          tree.setCurrentRecord(stringTable[3], n);
          tree.store(stringTable[4], record.size, null);
          tree.store(stringTable[1], record.left, null);
          tree.store(stringTable[2], record.right, null);
          continue;
        }
        else if(record.modified){
          // Matches by stored id rather than position, and only the side counts are rewritten,
          // never the size.
          for(int j = 0; j < n; ++j){
            tree.setCurrentRecord(stringTable[3], j);
            if(tree.getCurrentRecordId(stringTable[3]) == record.recordId){
              tree.store(stringTable[1], record.left, null);
              tree.store(stringTable[2], record.right, null);
            }
          }
          continue;
        }
        if(!record.removed)
          continue;

        for(int j = 0; j < n; ++j){
          tree.setCurrentRecord(stringTable[3], j);
          if(tree.getCurrentRecordId(stringTable[3]) == record.recordId)
            tree.deleteCurrentRecord(stringTable[3]);
        }
      }
    }
    tree.setCurrentRecord(stringTable[5], currentRecord);
  }

  /**
   * Returns null for a day that has no list.
   */
  ArrayList<CycleRecord> getDayItems(int d){
    return itemsByDay.get(new Integer(d));
  }

  /**
   * Does nothing when the stack is empty, when the entry is null, or when its day has no list. If
   * no record has the entry's size, the entry is still used up and nothing changes.
   */
  void undo(){
    if(undoStack.size() == 0)
      return;
    UndoEntry undo = undoStack.pop();
    if(undo == null)
      return;

    ArrayList List = (ArrayList) itemsByDay.get(new Integer(undo.day));
    if(List == null)
      return;
    // revert the last count change on the first record of the same size
    for(CycleRecord record : (ArrayList<CycleRecord>)List){
      if(record.size != undo.size)
        continue;
      if(undo.left)
        --record.left;
      else
        --record.right;
      tracker.updateStatistics();
      repaint();
      break;
    }
  }

  /**
   * A disabled panel never reports an undo, even when entries remain.
   */
  boolean canUndo(){
    return isEnabled() && undoStack.size() > 0;
  }

  @Override
  public void paint(Graphics _g)
  {
    Graphics2D g = (Graphics2D)_g;
    // Only the on-screen path fills the whole bounds with the background, so printed output keeps
    // the page behind it.
    Rectangle b = getBounds();
    Rectangle inset = tracker.insetBounds(b);
    if(!tracker.isPrinting()){
      g.setColor(getBackground());
      g.fill(getBounds());
    }
    else
      font = FontFactory.getFont(stringTable[7], 9, Font.BOLD);

    g.setColor(Color.white);
    g.fill(inset);
    if(tracker.currentCycle >= 0){
      // Highlights the current cycle day's column. For example, with an inset width of 560 and day
      // 3, x = 560*3/28 = 60 past the left edge and the width is 20.
      int x = inset.x + inset.width * tracker.currentCycle / 28;
      int width = inset.width / 28;
      g.setColor(highlightColor);
      g.fillRect(x, inset.y, width, inset.height);
    }

    g.setColor(Color.blue);
    g.draw(inset);

    g.setFont(font);
    FontMetrics fm = g.getFontMetrics(font);

    int daysOfMonth = 28;
    int wd = inset.width / daysOfMonth;
    int x = 0;
    // Draws 56 lines, two per day. Odd i falls on a column centre and is drawn dark with the day
    // label (i-1)/2, and even i falls on a column border and is drawn light. With width 560, i = 7
    // gives x = 70, the centre of day 3.
    for(int i = 1; i <= 2 * daysOfMonth; ++i){
      x = inset.x + inset.width * i / (2 * daysOfMonth);

      g.setColor(i % 2 != 0 ? Color.darkGray : Color.lightGray);
      g.drawLine(x, inset.y, x, inset.y + inset.height);

      // Printing draws the grid lines but no day labels.
      if(tracker.isPrinting())
        continue;

      if(i % 2 == 0)
        continue;

      int day = (i - 1) / 2;
      String str = numberFormat.format(day);
      int strW = fm.stringWidth(str);

      if(day == selectedDay){
        g.setColor(Color.lightGray);
        g.draw3DRect(x - wd / 2 + 1, inset.y + inset.height + 2,
                      wd - 2, fm.getHeight() + 4, true);
      }
      else{
        // Clears the label cell of a column that is not selected, erasing a box left from an
        // earlier selection.
        g.setColor(getBackground());
        g.fillRect(x - wd / 2, inset.y + inset.height + 1, wd, fm.getHeight() + 6);
      }

      g.setColor(Color.black);
      g.drawString(str, x - strW / 2, inset.y + inset.height + fm.getAscent() + 4);
    }

    if(!tracker.isPrinting()){
      g.setColor(Color.black);
      String str = bundle.getString(stringTable[13]);
      int strW = fm.stringWidth(str);
      g.drawString(str, inset.x + (inset.width - strW) / 2, inset.y + inset.height + fm.getAscent() + 18);
    }

    int y;
    int maxOvarySz = 33;
    // Draws 33 rows measured up from the bottom edge. Even rows are dark and labelled with their
    // index, and odd rows are light and unlabelled.
    for(int i = 0; i < maxOvarySz; ++i){
      y = inset.y + inset.height - inset.height * i / maxOvarySz;

      g.setColor(i % 2 == 0 ? Color.darkGray : Color.lightGray);
      if(i == markedDay){
        // the marked line is drawn dashed in black
        g.setColor(Color.black);
        int x0 = inset.x;
        // Draws 5-pixel dashes every 10 pixels and stops before a dash would pass the right edge.
        while(x0 + 5 < inset.x + inset.width){
          g.drawLine(x0, y, x0 + 5, y);
          x0 += 10;
        }
      }
      else
        g.drawLine(inset.x, y, inset.x + inset.width, y);

      if(i % 2 != 0)
        continue;

      String str = numberFormat.format(i);
      int strW = fm.stringWidth(str);
      g.setColor(Color.blue);
      g.drawString(str, inset.x - strW - 2, y + fm.getAscent() / 2);
    }

    g.setColor(Color.blue);
    String str = bundle.getString(stringTable[12]);

    // Rotates a quarter turn counter-clockwise about (0, inset.height) so the vertical title runs
    // bottom to top, then restores the transform so the records are drawn unrotated.
    AffineTransform oldTransform = g.getTransform();
    AffineTransform t = new AffineTransform();
    t.setToRotation(-Math.PI / 2, 0, inset.height);
    g.transform(t);
    int strW = fm.stringWidth(str);
    g.drawString(str, (inset.height - strW) / 2, inset.y + inset.height + fm.getAscent());
    g.setTransform(oldTransform);

    for(Integer day : itemsByDay.keySet()){
      ArrayList list = itemsByDay.get(day);
      // Places each day's records at the centre of its column: with width 560, day 3 gives 60 +
      // 560/56 = 70.
      x = inset.x + inset.width * day / daysOfMonth;
      x += inset.width / (2 * daysOfMonth);
      for(CycleRecord record : (ArrayList<CycleRecord>)list)
        record.draw(g, x, inset);
    }

    if(AResource.verbose)
      CycleTracker.guard = !CycleTracker.guard;
  }

  /**
   * Per-day lists of chart entries, filled by loadFromTree and applyFollicleData and read by
   * paint, saveToTree and undo.
   */
  HashMap<Integer, ArrayList<CycleRecord>> itemsByDay = new HashMap<Integer, ArrayList<CycleRecord>>();
  /**
   * Each entry names a day, a size and a side whose count undo decreases by one.
   */
  Stack<UndoEntry> undoStack = new Stack<UndoEntry>();
  AResource bundle = (AResource)ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
  private static final String[] stringTable;

  // decodes the string table
  static{
    // Runs once per block. The block's characters are XORed with a key of five values repeating by
    // position, and the result is stored at the current index. Because mask starts at -1, the
    // default branch fills index 0 first, and cases 0 to 13 then fill indexes 1 to 14.
    String[] table = new String[16];
    int index = 0;
    int mask = -1;
    String block = "";
    while(true){
      char[] chars = block.toCharArray();
      int i = 0;
      int len = chars.length;
      while(i < len){
        chars[i] ^= i % 5 == 0 ? 30 : i % 5 == 1 ? 61 : i % 5 == 2 ? 38 : i % 5 == 3 ? 51 : 21;
        i++;
      }
      block = new String(chars).intern();
      switch(mask){
        case 0:
          table[index] = block;
          index = 2;
          block = "";
          mask = 1;
          continue;

        case 1:
          table[index] = block;
          index = 3;
          block = "";
          mask = 2;
          continue;

        case 2:
          table[index] = block;
          index = 4;
          block = "";
          mask = 3;
          continue;

        case 3:
          table[index] = block;
          index = 5;
          block = "";
          mask = 4;
          continue;

        case 4:
          table[index] = block;
          index = 6;
          block = "";
          mask = 5;
          continue;

        case 5:
          table[index] = block;
          index = 7;
          block = "";
          mask = 6;
          continue;

        case 6:
          table[index] = block;
          index = 8;
          block = "";
          mask = 7;
          continue;

        case 7:
          table[index] = block;
          index = 9;
          block = "";
          mask = 8;
          continue;

        case 8:
          table[index] = block;
          index = 10;
          block = "";
          mask = 9;
          continue;

        case 9:
          table[index] = block;
          index = 11;
          block = "";
          mask = 10;
          continue;

        case 10:
          table[index] = block;
          index = 12;
          block = "";
          mask = 11;
          continue;

        case 11:
          table[index] = block;
          index = 13;
          block = "";
          mask = 12;
          continue;

        case 12:
          table[index] = block;
          index = 14;
          block = "";
          mask = 13;
          continue;

        case 13:
          table[index] = block;
          index = 15;
          block = "";
          mask = 14;
          continue;

        // The last block goes into index 15, and only then is the table published to stringTable
        // and the loop left.
        case 14:
          table[index] = block;
          stringTable = table;
          break;

        default:
          table[index] = block;
          index = 1;
          block = "";
          mask = 0;
          continue;
      }
      break;
    }
  }
}
