/*
 * Shows one clinic's diary day as a vertical timeline of slot blocks with appointments drawn over
 * them, and lets appointments be dragged between slots and between pages. setDate stores the day
 * and calls updateAppts, which reloads the appointments and rebuilds the slot blocks from the
 * clinic's intervals for that weekday; paintComponent then draws both lists. Dragging writes the
 * appointment into static fields shared by every page, so the drop target can read it. Under a
 * network license a static day lock must be held before a drop is accepted; it is taken on drag
 * enter, checked on drag over and drop, and released when the drop ends.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.Messages;
import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.DayLock;
import com.miroria.api.diary.Drawable;
import com.miroria.api.diary.GlobalStaticFields;
import com.miroria.api.diary.models.Interval;
import com.miroria.api.dicom.WorkList;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.app.diary.daychooser.DayChooserDataLayer;
import com.miroria.app.diary.daychooser.MonthPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ClinicPage extends JComponent implements DragSourceListener,
    DragGestureListener, DropTargetListener, Scrollable, SwingConstants {
  /**
   * Reloaded in place by ApptData.read, so painting, hit tests and drops always work on this same
   * list object.
   */
  protected ArrayList<ApptData> appointments = new ArrayList<ApptData>();
  /**
   * Rebuilt by updateAppts to cover the whole global day interval; shaded blocks come from clinic
   * intervals, unshaded ones fill the gaps.
   */
  protected ArrayList<IntervalBlock> slots = new ArrayList<IntervalBlock>();
  protected Drawable hoverItem;

  protected DiaryFrame frame;
  protected Clinic clinic;
  protected Date date;
  protected int dayOfWeek = Calendar.SUNDAY;
  protected String title;

  protected ApptData dragged = null;

  private Font labelFont;
  private Timer refreshTimer;
  /**
   * Set by the constructor and gives the start day for the free-interval search in drop.
   */
  DayChooserDataLayer dayLayer = null;

  /**
   * Stays 0 unless the four-argument constructor is used; it only feeds getPreferredSize.
   */
  private int width;

  DragSource dragSource;

  DropTarget dropTarget;

  public static boolean allowDrop = true;

  /**
   * Static so that a drop on another page can reach the appointment being dragged; cleared in
   * dragDropEnd.
   */
  public static ApptData draggedAppt = null;

  public static ClinicPage activePage = null;

  public static ClinicPage sourcePage = null;

  /**
   * One lock and one retry timer shared by all pages, because only one drag can be in progress at
   * a time.
   */
  static DayLock dayLock = null;

  static Timer retryTimer = null;

  // Title, resource key and lock message, stored XOR-encoded
  private static final String[] strings = { decode(""), decode(""),
      decode("") };

  /**
   * Each character is XORed with a key that repeats every five positions, and the result is
   * interned.
   */
  private static String decode(final String encoded) {
    final char[] chars = encoded.toCharArray();
    for (int n = 0; n < chars.length; n++) {
      int key;
      switch (n % 5) {
        case 0 :
          key = 40;
          break;
        case 1 :
          key = 90;
          break;
        case 2 :
          key = 105;
          break;
        case 3 :
          key = 65;
          break;
        default :
          key = 111;
          break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Registers this page as drag source and drop target for copy or move, follows day changes from
   * the day chooser, and under a network license refreshes every 10 seconds. The empty tooltip
   * registers the component with Swing's tooltip manager, so the per-event tooltip methods below
   * get called.
   */
  public ClinicPage(final DiaryFrame frame, final Clinic clinic,
      final DayChooserDataLayer dayLayer) {
    this.frame = frame;
    this.clinic = clinic;
    this.title = strings[0];
    this.dayLayer = dayLayer;
    this.setBackground(AProperties.getSchemeDark());
    this.setFocusable(true);
    dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer(this,
        DnDConstants.ACTION_COPY_OR_MOVE, this);
    dropTarget = new DropTarget(this, this);
    dropTarget.setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE);
    this.dayLayer.addDayChooseListener(new ClinicDayChangeListener(this));

    this.addMouseListener(new ClinicPageMouseListener(this));
    this.addMouseMotionListener(new ScheduleMouseMotionAdapter(this));
    if (MiroriaLicense.isNetworkLicense()) {
      refreshTimer = new Timer(1000 * 10, new ClinicRefreshListener(this));
      refreshTimer.start();
    }
    this.setToolTipText("");
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    // The refresh timer exists only under a network license, hence the null check.
    if (refreshTimer != null) {
      refreshTimer.stop();
    }
  }

  public ClinicPage(final DiaryFrame frame, final Clinic clinic,
      final DayChooserDataLayer dayLayer, final int width) {
    this(frame, clinic, dayLayer);
    this.width = width;
  }

  public String getTitle() {
    return clinic.getName();
  }

  public Clinic getClinic() {
    return clinic;
  }

  /*
   * Rounds the time down to the increment of the clinic interval containing
   * it; null if no interval contains it.
   */
  ATime alignedTime(final int y) {
    // y is used directly as a minute count, both to find the interval and as the rounded value;
    // for example, y = 47 in an interval with increment 15 gives 47 - 47 % 15 = 45.
    final ATime ret = new ATime(y);
    final Iterator it = clinic.getTimes(dayOfWeek);
    while (it.hasNext()) {
      final Interval val = (Interval) it.next();
      if (!val.contains(ret)) {
        continue;
      }
      final int roundTo = val.getInc();
      int mins = y;
      mins -= mins % roundTo;
      ret.setMinutes(mins);
      return ret;
    }
    return null;
  }

  public void setDate(final Calendar date) {
    // The weekday must be set before updateAppts, which selects the clinic intervals by dayOfWeek.
    this.date = new Date(date.getTime().getTime());
    dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
    updateAppts();
    this.requestFocus();
  }

  /*
   * Updates the list of appointments for this clinic.
   */
  public void updateAppts() {
    // date must already be set by setDate.
    ApptData.read(date, clinic.getId(), appointments);
    slots.clear();
    int y = GlobalStaticFields.Definition.dayInterval.getStart().getMinutes();
    ATime slotStart = new ATime(y);

    final Iterator i = clinic.getTimes(dayOfWeek);
    while (i.hasNext()) {
      final Interval val = (Interval) i.next();
      // Fill the gap before the interval with blocks of at most half an hour
      while (slotStart.compare(val.getStart()) < 0) {
        // The negated comparison is used as the gap length in minutes. Gap blocks are capped at 30
        // and cut so that the next block starts on a half hour: from 490 to an interval starting
        // at 570, the first step is 30 - (520 % 30) = 20, giving blocks 490-510, 510-540 and
        // 540-570.
        int newDiff = -slotStart.compare(val.getStart());
        final int mins = 30;
        if (newDiff > mins) {
          newDiff = mins;
          final int diff = (slotStart.getMinutes() + newDiff) % mins;
          if (diff > 0) {
            newDiff -= diff;
          }
        }
        slots.add(new IntervalBlock(slotStart.getMinutes(), newDiff, false));
        slotStart.setMinutes(slotStart.getMinutes() + newDiff);
      }
      // Resets the cursor to the interval start, in case the cursor had already passed it.
      slotStart.setMinutes(val.getStart().getMinutes());

      while (slotStart.compare(val.getEnd()) < 0) {
        slots.add(new IntervalBlock(slotStart.getMinutes(), val.getInc(),
            true));
        slotStart.setMinutes(slotStart.getMinutes() + val.getInc());
      }
    }

    // Fills the rest of the day after the last interval with 30-minute unshaded blocks.
    while (slotStart.compare(GlobalStaticFields.Definition.dayInterval
        .getEnd()) < 0) {
      slots.add(new IntervalBlock(slotStart.getMinutes(), 30, false));
      slotStart.setMinutes(slotStart.getMinutes() + 30);
    }
    repaint();
  }

  @Override
  public Dimension getPreferredSize() {
    // The height is the length of the day interval, which matches the start-minute offset passed
    // to every draw and getRect call.
    final int y = GlobalStaticFields.Definition.dayInterval.length();
    return new Dimension(width, y);
  }

  @Override
  public void paintComponent(final Graphics g) {
    super.paintComponent(g);
    // Created once, as a bold font one point smaller than the component font.
    if (labelFont == null) {
      final Font f = getFont();
      labelFont = new Font(f.getName(), Font.BOLD, f.getSize() - 1);
    }
    g.setFont(labelFont);

    final int width = getWidth();
    final int y = GlobalStaticFields.Definition.dayInterval.getStart()
        .getMinutes();
    // Slots are painted first so that appointments are drawn on top of them.
    Iterator i = slots.iterator();
    while (i.hasNext()) {
      final IntervalBlock slot = (IntervalBlock) i.next();
      slot.draw(g, y, width);
    }

    i = appointments.iterator();
    while (i.hasNext()) {
      final ApptData appt = (ApptData) i.next();
      appt.draw(g, y, width);
    }
  }

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    return this.getPreferredSize();
  }

  @Override
  public int getScrollableBlockIncrement(final Rectangle visibleRect,
      final int orientation, final int direction) {
    switch (orientation) {
      case SwingConstants.VERTICAL :
        return (visibleRect.height / 2);
      case SwingConstants.HORIZONTAL :
        return (visibleRect.width / 2);
      default :
        return 1;
    }
  }

  @Override
  public int getScrollableUnitIncrement(final Rectangle visibleRect,
      final int orientation, final int direction) {
    switch (orientation) {
      case SwingConstants.VERTICAL :
        return 30;
      case SwingConstants.HORIZONTAL :
        return 30;
      default :
        return 1;
    }
  }

  /**
   * Tracking the viewport width makes the page fill its scroll pane horizontally; the height is
   * not tracked, so the page scrolls vertically.
   */
  @Override
  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }

  @Override
  public Point getToolTipLocation(final MouseEvent evt) {
    Drawable d = hoverItem;
    if (d == null) {
      return null;
    }
    // Places the tooltip at the top-left corner of the hovered appointment's rectangle.
    if (!(d instanceof ApptData)) {
      return null;
    }

    final int width = getWidth();
    final int y = GlobalStaticFields.Definition.dayInterval.getStart()
        .getMinutes();
    final Rectangle r = hoverItem.getRect(y, width);
    return r.getLocation();
  }

  @Override
  public String getToolTipText(final MouseEvent evt) {
    Drawable d = hoverItem;
    if (d == null) {
      return null;
    }
    if (!(d instanceof ApptData)) {
      return null;
    }

    ApptData a = (ApptData) d;
    // Appointments that do not need a data tip show no tooltip at all.
    if (!a.needDataTip()) {
      return null;
    }
    return a.toHTML();
  }

  @Override
  public void dragGestureRecognized(final DragGestureEvent event) {
    final Point origin = event.getDragOrigin();
    // A press counts as a drag only when it lands inside an appointment's rectangle but outside
    // its delete area. The transfer text starts with the appointment id, which drop parses as a
    // number.
    for (final ApptData appt : appointments) {
      Rectangle r = appt.getRect(
          GlobalStaticFields.Definition.dayInterval.getStart().getMinutes(),
          getWidth());
      if (!r.contains(origin)) {
        continue;
      }
      r = appt.getDeleteRect(
          GlobalStaticFields.Definition.dayInterval.getStart().getMinutes(),
          getWidth());
      // A press on the delete area does not start a drag
      if (r.contains(origin)) {
        continue;
      }
      sourcePage = this;
      draggedAppt = appt;
      dragSource.startDrag(event, DragSource.DefaultMoveDrop,
          new StringSelection("" + appt.getAppntId() + ""
              + appt.getAppntDuration()), this);
    }
  }

  @Override
  public void dragDropEnd(final DragSourceDropEvent event) {
    // Releases every day lock, whichever page took it, and turns off drag-and-drop on the month
    // panel.
    DayLock.releaseAll();

    if (MonthPanel.activeDnDPanel != null) {
      MonthPanel.activeDnDPanel.deactivateDnD();
      MonthPanel.activeDnDPanel = null;
    }

    final boolean succ = event.getDropSuccess();
    // After a successful move the source page reloads, so the moved appointment disappears from
    // it.
    if (succ) {
      ApptData.read(date, clinic.getId(), appointments);
      repaint();
    }
    draggedAppt = null;
    sourcePage = null;
  }

  @Override
  public void dragEnter(final DragSourceDragEvent event) {

  }

  @Override
  public void dragExit(final DragSourceEvent event) {
  }

  @Override
  public void dragOver(final DragSourceDragEvent event) {
  }

  @Override
  public void dropActionChanged(final DragSourceDragEvent event) {
  }

  @Override
  public void dragEnter(final DropTargetDragEvent event) {
    // Entering a page ends any month-panel drag target, so only one kind of target is active at a
    // time.
    if (MonthPanel.activeDnDPanel != null) {
      MonthPanel.activeDnDPanel.deactivateDnD();
      MonthPanel.activeDnDPanel = null;
    }

    if (MiroriaLicense.isNetworkLicense()) {
      if (retryTimer != null) {
        retryTimer.stop();
      }
      if (dayLock != null) {
        dayLock.release();
      }
      // Any earlier lock and retry timer are dropped first, so each page entered gets a fresh lock
      // for its own date and clinic.
      dayLock = new DayLock(date, clinic.getId());

      // Keep retrying the lock while the drag is over this page
      if (!dayLock.lock()) {
        retryTimer = new Timer(500, new ClinicPageStopListener(this));
        retryTimer.setRepeats(true);
        retryTimer.start();
      }
    }
    // The drag is accepted for now, then dragOver immediately decides whether to reject it based
    // on the pointer position.
    event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    dragOver(event);
  }

  @Override
  public void dragExit(final DropTargetEvent event) {
    if (retryTimer != null) {
      retryTimer.stop();
    }
  }

  @Override
  public void dragOver(final DropTargetDragEvent event) {
    if (dragged == null) {
      // Rejects when access check 18 fails, when under a network license the lock is missing or
      // its last state is not 0, when the pointer is over an existing appointment, or when it is
      // over no slot. Shaded slots accept the drop; unshaded ones need access check 19.
      if (AGlobal.checkCurrentUserAccess(18)) {
        if (MiroriaLicense.isNetworkLicense()) {
          if (dayLock == null) {
            event.rejectDrag();
            return;
          }
          if (dayLock.getLastestLockState() != 0) {
            event.rejectDrag();
            return;
          }
        }

        final Point p = event.getLocation();

        final Iterator i = appointments.iterator();
        while (i.hasNext()) {
          ApptData a = (ApptData) i.next();
          final Rectangle bds = a.getRect(
              GlobalStaticFields.Definition.dayInterval.getStart().getMinutes(),
              getWidth());
          if (bds.contains(p)) {
            event.rejectDrag();
            return;
          }
        }
        for (final Iterator ii = slots.iterator(); ii.hasNext();) {
          IntervalBlock ibs = (IntervalBlock) ii.next();
          final Rectangle bds = ibs.getRect(
              GlobalStaticFields.Definition.dayInterval.getStart().getMinutes(),
              getWidth());
          if (bds.contains(p)) {
            if (ibs.shaded || AGlobal.checkCurrentUserAccess(19)) {
              event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
              return;
            }
            event.rejectDrag();
            return;
          }
        }
        event.rejectDrag();
        return;
      }
    }
    event.rejectDrag();
  }

  @Override
  public void drop(final DropTargetDropEvent event) {
    // Under a network license the retry timer stops, and the drop is rejected unless the lock's
    // last state is 0.
    if (MiroriaLicense.isNetworkLicense()) {
      if (retryTimer != null) {
        retryTimer.stop();
      }
      if (dayLock == null) {
        event.rejectDrop();
        System.out.println(strings[2]);
        return;
      }
      if (dayLock.getLastestLockState() != 0) {
        event.rejectDrop();
        System.out.println(strings[2]);
        return;
      }
    }
    try {
      // Any answer other than 0 rejects the drop.
      int confirm = Messages.yesNoDialog(frame.getTitle(),
          DiaryFrame.getResource().getString(strings[1]), this);
      if (confirm != 0) {
        event.rejectDrop();
        return;
      }

      final ApptData appt = draggedAppt;

      final Transferable t = event.getTransferable();

      if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        String data = (String) t.getTransferData(DataFlavor.stringFlavor);

        // Only the first token, parsed as an integer, is read; the drop goes on only when it is
        // positive.
        final StringTokenizer tokenizer = new StringTokenizer(data, "");
        int dataTimeStamp = 0;
        if (tokenizer.hasMoreTokens()) {
          dataTimeStamp = Integer.valueOf(tokenizer.nextToken());
        }

        if (dataTimeStamp > 0) {
          final Point p = event.getLocation();
          final Iterator it = slots.iterator();

          while (it.hasNext()) {
            IntervalBlock ibs = (IntervalBlock) it.next();
            final Rectangle bounds = ibs.getRect(
                GlobalStaticFields.Definition.dayInterval.getStart()
                    .getMinutes(),
                getWidth());

            if (!bounds.contains(p)) {
              continue;
            }
            if (ibs.shaded || AGlobal.checkCurrentUserAccess(19)) {
              final ATime tm = ibs.startTime;
              final Calendar startDay = dayLayer.getStartDay();
              // Asks the clinic for the first free interval of the appointment's length from the
              // slot start. A move happens only when both the interval search and ApptData.move
              // succeed.
              final Interval fit = clinic.getFirstFreeSpanningInterval(
                  startDay, appt.getDuration(), tm, allowDrop,
                  AGlobal.checkCurrentUserAccess(19), appt.getId());
              if ((fit != null)
                  && (appt.move(clinic.getId(), fit.getStart()))) {
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                if (dayLock != null) {
                  dayLock.release();
                }
                ApptData.read(date, clinic.getId(), appointments);
                repaint();
                // Completing the drop reports success to the source, whose dragDropEnd then
                // reloads its own page.
                event.getDropTargetContext().dropComplete(true);
                return;
              }
            } else {
              // Without access, the last authentication message is shown and the loop checks the
              // remaining slots.
              final String[] msg = AGlobal.getLastAuthenticationMessage();
              JOptionPane.showMessageDialog(AGlobal.getFrame(), msg[0],
                  msg[1], JOptionPane.WARNING_MESSAGE);
            }
          }
        }
      }

      // Reached when nothing was moved: the lock is released and the drop is rejected.
      final DayLock lock = ClinicPage.dayLock;
      if (lock != null) {
        lock.release();
      }

      event.rejectDrop();
      return;
    } catch (final IOException e) {
      e.printStackTrace();
      // A failed transfer read also releases the lock before rejecting, so a lock is never left
      // held.
      if (dayLock != null) {
        dayLock.release();
      }
      event.rejectDrop();
      return;
    } catch (final UnsupportedFlavorException e) {
      e.printStackTrace();
      if (dayLock != null) {
        dayLock.release();
      }
      event.rejectDrop();
      return;
    }
  }

  @Override
  public void dropActionChanged(final DropTargetDragEvent event) {
    event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
  }

  public Interval getDayInterval() {
    final Interval day = GlobalStaticFields.Definition.dayInterval;
    return day;
  }

  /**
   * Modifies Work list object
   */
  public void worklist(final WorkList wl, final String modtype) {
    // Passes the work list and modification type on to each appointment of the current day.
    for (final ApptData d : appointments) {
      d.worklist(wl, modtype);
    }
  }
}
