package com.miroria.app.diary.daychooser;

import com.miroria.api.diary.GlobalStaticFields;
import com.miroria.api.diary.models.Interval;

import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The days of one month under their weekday names, Monday first. Each day button shows with a bar
 * how much of the diary day its appointments take, and a click chooses the day in the data layer.
 */
public class MonthPanel extends JPanel {
    /** Set when the panel only browses dates, without appointments or drag and drop. */
    public static boolean browserMode;
    /** The panel whose day buttons take a dragged appointment. */
    public static MonthPanel activeDnDPanel;

    DayChooserDataLayer dataLayer;
    DayButton[] dayButtons = new DayButton[0];
    int dayCount;
    int selectedIndex;

    public MonthPanel(DayChooserDataLayer dataLayer) {
        super(new GridLayout(0, 7, 2, 2));
        this.dataLayer = dataLayer;
        setFocusable(true);
        addFocusListener(new MonthPanelFocusListener(this));
        addKeyListener(new MonthPanelKeyListener(this));
        addMouseListener(new MonthPanelMouseListener(this));
        dataLayer.addDayChooseListener(new MonthPanelDayChooseListener(this));
        updateDays();
    }

    public DayChooserDataLayer getDataLayer() {
        return dataLayer;
    }

    /** Lays out the buttons of the month of the data layer's start day. */
    public void updateDays() {
        removeAll();
        for (int day = 0; day < 7; day++) {
            add(new WeekdayLabel(day));
        }
        Calendar start = dataLayer.getStartDay();
        Calendar first = (Calendar) start.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int blanks = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int blank = 0; blank < blanks; blank++) {
            add(new JLabel());
        }
        dayCount = start.getActualMaximum(Calendar.DAY_OF_MONTH);
        selectedIndex = Math.min(start.get(Calendar.DAY_OF_MONTH), dayCount) - 1;
        dayButtons = new DayButton[dayCount];
        MonthPanelActionListener listener = new MonthPanelActionListener(this);
        int dayLength = dayLength();
        for (int day = 0; day < dayCount; day++) {
            DayButton button = new DayButton(this, day + 1);
            if (!browserMode) {
                float occupied = dataLayer.getDaysOccupiedMinutes(day);
                button.setProps(Math.min(1f, occupied / dayLength), day == selectedIndex);
            } else {
                button.setProps(0f, day == selectedIndex);
            }
            button.addActionListener(listener);
            dayButtons[day] = button;
            add(button);
        }
        revalidate();
        repaint();
    }

    /** Minutes of the diary's working day. */
    private static int dayLength() {
        Interval range = GlobalStaticFields.Definition.timeRange;
        return range != null && range.length() > 0 ? range.length() : 24 * 60;
    }

    /** Ends a drag over this panel: no day button takes the drop any longer. */
    public void deactivateDnD() {
        for (DayButton button : dayButtons) {
            button.dropAllowed = false;
            button.repaint();
        }
    }
}
