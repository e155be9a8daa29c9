/*
 * Builds the diary window, an internal frame that shows one date's appointments for each visible
 * clinic, either as one tab per clinic or as side-by-side columns. A CardLayout switches between
 * the two views. The constructor sets up the displayed calendar, the day and month chooser data
 * layers, and buttons wired to listener classes, then fills the chosen view through populateTabs
 * or populateColumns. Those methods rebuild the shared clinicPages array, which selectedPage,
 * selectClinic and updateDate all index in view order. Static members (the string table, the
 * resource bundle, diarySource and the state counter) are shared by every frame. The static
 * initializer fills them when the class is initialised, before any instance field initializer
 * reads strings[0].
 */
package com.miroria.app.diary;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.APanel;
import com.miroria.api.data.RecordTree;
import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.GlobalStaticFields;
import com.miroria.api.diary.models.DiaryClinicTimeEntryType;
import com.miroria.api.diary.models.Interval;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.FontFactory;
import com.miroria.api.utils.Lang;
import com.miroria.app.diary.daychooser.MiroriaDayChooserDataLayer;
import com.miroria.app.diary.daychooser.DayChooserDataLayer;
import com.miroria.app.diary.daychooser.DayChooserFrame;
import com.miroria.app.diary.resource.Resource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Swing internal frame for the diary; the frame's own fields hold the date, the two views and the
 * page array, and its helpers are called by the listener classes it creates.
 */
public class DiaryFrame extends JInternalFrame {

    JPanel actionPanel = new JPanel();
    JPanel navPanel = new JPanel();
    JPanel toolbarPanel = new JPanel();
    /**
     * Receives this frame during field initialisation, before the constructor body has run.
     */
    DiaryTabbedPane tabs = new DiaryTabbedPane(this);
    JPanel cardPanel = new JPanel();
    CardLayout cardLayout = new CardLayout();
    DiaryColumnPane columnView = new DiaryColumnPane(true);
    /**
     * Name of the card now on show; it starts as the tab card and the constructor may switch it to
     * the column card, strings[20].
     */
    String currentView = strings[0];
    JButton toggleViewButton = new JButton();
    /**
     * Created at the end of the static initializer, so it is already set when loadTimeRange asks
     * it for time-range entry 0.
     */
    static DiarySource diarySource;
    AButton previousWeekButton = new AButton();
    AButton previousDayButton = new AButton();
    AButton todayButton = new AButton();
    AButton nextDayButton = new AButton();
    AButton nextWeekButton = new AButton();
    JLabel dateLabel = new JLabel();
    AButton findButton = new AButton();
    AButton newAppointmentButton = new AButton();
    AButton printButton = new AButton();
    AButton settingsButton = new AButton();
    AButton dayChooserButton = new AButton();
    ImageIcon listIcon;
    ImageIcon calendarIcon;
    /**
     * One bundle shared by all frames; getResource loads it lazily and reloads it when Lang
     * reports that a load is needed.
     */
    static AResource resource;
    /**
     * Both colours are set to the scheme's dark colour in the constructor.
     */
    public Color primaryColor;
    public Color secondaryColor;

    /**
     * Gradient built once in the constructor from the scheme colour and the screen size; FadeRect
     * paints with it.
     */
    protected GradientPaint backgroundPaint;
    protected boolean dirty = false;
    /**
     * Locale long date format; the constructor prefixes its pattern with strings[18] before it
     * formats dateLabel.
     */
    protected DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
    /**
     * The date the diary shows; updateDate formats it into dateLabel and hands it to every clinic
     * page.
     */
    protected Calendar calendar = GregorianCalendar.getInstance();
    protected Font labelFont;

    DayChooserDataLayer dayLayer;
    DayChooserDataLayer monthLayer;
    DayChooserFrame dayChooserFrame;
    /**
     * One page per visible clinic, in the same order as the tabs or columns, so index i here is
     * view index i; null until a populate method first runs.
     */
    ClinicPage[] clinicPages;

    RecordTree recordTree;

    protected AButton closeButton = new AButton();

    /**
     * Static counter shared by all frames; at zero the constructor and helpers take their full
     * paths, and the constructor raises it only when AResource.verbose is set.
     */
    public static int state = 0;

    /**
     * Thirty-seven entries filled by the static initializer and used as card names, layout
     * constraints, resource keys, icon paths and a property key.
     */
    private static final String[] strings;



    /**
     * Passes a null date and a null tree, so the calendar keeps the current time at construction.
     */
    public DiaryFrame() {
        this(null, null);
    }


    /**
     * Builds the whole window. The order matters: time range and visibility are loaded before
     * pages are created, and the date is pushed to the pages only after the chosen view is filled.
     */
    public DiaryFrame(Date startDate, RecordTree recordTree) {
        super();
        // Holds the start date for now; on the state-zero path it is replaced below with a clone
        // of the calendar.
        Object monthStart = startDate;
        if (state == 0) {
            if (startDate != null) {
                // With no start date the calendar keeps the instant it was created.
                this.calendar.setTime(startDate);
            }
            this.recordTree = recordTree;

            AHelp.setHelpId(this, strings[24]);
            resource = getResource();
            this.setTitle(resource.getString(strings[21]));
            this.setClosable(true);
            this.setResizable(true);
            this.setMaximizable(true);
            this.setIconifiable(true);
            setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            listIcon = new ImageIcon(this.getClass().getResource(strings[34]));
            calendarIcon = new ImageIcon(this.getClass().getResource(strings[22]));
            // The day layer is given this frame's own Calendar object.
            dayLayer = new MiroriaDayChooserDataLayer(this.calendar, 1, 0, strings[9], null);
            // Cloned so that moving to the first of the month below leaves the displayed date
            // alone.
            monthStart = calendar.clone();
        }

        Calendar firstOfMonth = (Calendar) monthStart;
        // Example: with the calendar on 17 March, firstOfMonth becomes 1 March while the calendar
        // stays on 17 March.
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Month layer built from the first-of-month calendar, with the day layer passed as its
        // last argument.
        monthLayer = new MiroriaDayChooserDataLayer(firstOfMonth, 1, 2, strings[17], dayLayer);

        try {
            // getDateInstance returns a DateFormat; if it is not a SimpleDateFormat the cast
            // throws, the error is reported, and the plain long pattern stays in use.
            SimpleDateFormat dateFormat = (SimpleDateFormat) this.dateFormat;
            dateFormat.applyPattern(strings[18] + dateFormat.toPattern());
        } catch (Exception e) {
            ErrorReport.process(e);
        }

        Color schemeColor = AProperties.getSchemeDark();
        int red = schemeColor.getRed();
        int green = schemeColor.getGreen();
        int blue = schemeColor.getBlue();
        // Each channel is lightened by 80 and capped at 255. Example: a scheme colour of (40, 60,
        // 200) gives an end colour of (120, 140, 255).
        int lighterRed = Math.min(red + 80, 255);
        int lighterGreen = Math.min(green + 80, 255);
        int lighterBlue = Math.min(blue + 80, 255);

        Toolkit toolkit = getToolkit();
        Dimension size = toolkit.getScreenSize();
        // The gradient runs from the origin to the full screen size, not the frame size, so its
        // look does not depend on how the frame is sized.
        backgroundPaint = new GradientPaint(0, 0, schemeColor, size.width, size.height, new Color(lighterRed, lighterGreen, lighterBlue));

        setContentPane(new APanel());
        getContentPane().setLayout(new BorderLayout());
        navPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        toolbarPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

        // Top band holding the navigation buttons, the action buttons and the centred date label,
        // placed with constraints from the string table.
        JPanel globalNorthPanel = new JPanel();
        globalNorthPanel.setLayout(new BorderLayout());
        globalNorthPanel.add(actionPanel, strings[23]);
        globalNorthPanel.add(navPanel, strings[14]);
        globalNorthPanel.add(dateLabel, strings[6]);
        dateLabel.setHorizontalAlignment(SwingConstants.CENTER);

        getContentPane().add(strings[3], globalNorthPanel);

        this.cardPanel.setLayout(cardLayout);
        // Both views sit in one card panel under the names strings[0] and strings[20];
        // cardLayout.show picks one by name.
        this.cardPanel.add(tabs, strings[0]);
        this.cardPanel.add(columnView, strings[20]);
        // Sets the global time range before either populate method creates clinic pages further
        // down.
        loadTimeRange();
        // Visibility is loaded here because both populate methods filter clinics through
        // ClinicVisibility.getVisibility.
        ClinicVisibility.load();

        getContentPane().
                add(strings[6], cardPanel);

        getContentPane().add(strings[36], toolbarPanel);


        // Tab changes and column-model changes are each sent to their own listener, which is
        // handed this frame.
        tabs.addChangeListener(new PageSelectionListener(this));
        columnView.getModel().addChangeListener(new ClinicChangeListener(this));

        actionPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

        ImageIcon previousWeekIcon = new ImageIcon(this.getClass().getResource(strings[2]));
        ImageIcon previousDayIcon = new ImageIcon(this.getClass().getResource(strings[25]));
        ImageIcon todayIcon = new ImageIcon(this.getClass().getResource(strings[29]));
        ImageIcon nextDayIcon = new ImageIcon(this.getClass().getResource(strings[5]));
        ImageIcon nextWeekIcon = new ImageIcon(this.getClass().getResource(strings[4]));
        ImageIcon newAppointmentIcon = new ImageIcon(this.getClass().getResource(strings[7]));
        ImageIcon findIcon = new ImageIcon(this.getClass().getResource(strings[1]));
        ImageIcon printIcon = new ImageIcon(this.getClass().getResource(strings[33]));
        ImageIcon settingsIcon = new ImageIcon(this.getClass().getResource(strings[26]));

        // clinicPages has not been built yet, so on the state-zero path this returns null and no
        // clinic criterion is set on the layers.
        ClinicPage clinicPage = selectedPage();
        Integer[] initialIntegers = null;

        if (state != 0 || clinicPage != null) {
            initialIntegers = new Integer[1];
            initialIntegers[0] = clinicPage.getClinic().getId();
        }

        if (initialIntegers != null) {
            // When a page is found, both layers are narrowed to that clinic's id through criterion
            // 0.
            dayLayer.setCriterion(0, initialIntegers);
            monthLayer.setCriterion(0, initialIntegers);
        }

        dayLayer.addDayChooseListener(new DayChooseHandler(this));
        // Links the layers so the month layer knows the day layer as its child, in addition to
        // receiving it at construction.
        monthLayer.addChildLayer(dayLayer);

        ImageIcon dayChooserIcon = new ImageIcon(this.getClass().getResource(strings[32]));
        dayChooserButton.setIcon(dayChooserIcon);
        dayChooserButton.addActionListener(new DayChooserOpenListener(this));

        previousWeekButton.setIcon(previousWeekIcon);
        previousDayButton.setIcon(previousDayIcon);
        todayButton.setIcon(todayIcon);
        nextWeekButton.setIcon(nextWeekIcon);
        nextDayButton.setIcon(nextDayIcon);

        previousWeekButton.setToolTipText(resource.getString(strings[31]));
        previousDayButton.setToolTipText(resource.getString(strings[28]));
        todayButton.setToolTipText(resource.getString(strings[10]));
        nextWeekButton.setToolTipText(resource.getString(strings[11]));
        nextDayButton.setToolTipText(resource.getString(strings[13]));

        actionPanel.add(previousWeekButton);
        actionPanel.add(previousDayButton);
        actionPanel.add(todayButton);
        actionPanel.add(nextDayButton);
        actionPanel.add(nextWeekButton);

        // Shows the start date now; updateDate below writes the same label again after the pages
        // exist.
        dateLabel.setText(dateFormat.format(calendar.getTime()));
        dateLabel.setForeground(Color.blue);
        labelFont = FontFactory.getFont(false, 12, Font.BOLD);
        dateLabel.setFont(labelFont);

        previousWeekButton.addActionListener(new PreviousWeekAction(this));
        previousDayButton.addActionListener(new PreviousDayAction(this));
        todayButton.addActionListener(new TodayActionListener(this));
        nextWeekButton.addActionListener(new ForwardWeekListener(this));
        nextDayButton.addActionListener(new ForwardDayListener(this));

        navPanel.add(dayChooserButton);
        navPanel.add(newAppointmentButton);
        navPanel.add(findButton);
        navPanel.add(printButton);
        navPanel.add(settingsButton);

        toolbarPanel.add(toggleViewButton);

        dayChooserButton.setToolTipText(resource.getString(strings[8]));
        dayChooserButton.setMnemonic(resource.getMnemonic(strings[8]));
        newAppointmentButton.setIcon(newAppointmentIcon);
        newAppointmentButton.setToolTipText(resource.getString(strings[19]));
        newAppointmentButton.setMnemonic(resource.getMnemonic(strings[19]));
        findButton.setIcon(findIcon);
        findButton.setToolTipText(resource.getString(strings[35]));
        findButton.setMnemonic(resource.getMnemonic(strings[35]));
        printButton.setIcon(printIcon);
        printButton.setToolTipText(resource.getString(strings[16]));
        printButton.setMnemonic(resource.getMnemonic(strings[16]));
        settingsButton.setIcon(settingsIcon);
        settingsButton.setToolTipText(resource.getString(strings[30]));
        settingsButton.setMnemonic(resource.getMnemonic(strings[30]));

        newAppointmentButton.addActionListener(new AddApptActionListener(this));
        findButton.addActionListener(new LoadDiaryActionListener(this));
        printButton.addActionListener(new PrintActionListener(this));
        settingsButton.addActionListener(new DiarySetupAction(this));
        toggleViewButton.addActionListener(new ViewToggleAction(this));

        primaryColor = AProperties.getSchemeDark();
        secondaryColor = AProperties.getSchemeDark();


        // Escape is bound under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it triggers the
        // close-and-save action whenever any child of the frame has focus.
        getActionMap().put(strings[27], new CloseAndSaveAction(this));
        InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), strings[27]);

        this.addInternalFrameListener(new DiaryFrameListener(this));
        Lang.setOrientation(this);

        // Reads the saved view choice; strings[15] is both the default and the value that selects
        // the tab view.
        String currentViewPref = AProperties.get(strings[12], strings[15]);

        if (state == 0 && currentViewPref.equals(strings[15])) {
            cardLayout.show(cardPanel, strings[0]);
            this.currentView = strings[0];
            toggleViewButton.setIcon(calendarIcon);
            // Only the chosen view is filled, because each populate method clears both views
            // first.
            populateTabs();
        } else {
            if (state == 0) {
                cardLayout.show(cardPanel, strings[20]);
                this.currentView = strings[20];
                toggleViewButton.setIcon(listIcon);
            }
            // Also reached when state is nonzero; in that case the card and currentView are left
            // as they were.
            populateColumns();
        }

        // Shows currentView again so the nonzero-state path, which skips the show calls above,
        // still shows a card.
        cardLayout.show(cardPanel, currentView);
        // Runs after population so the new pages receive the calendar's date.
        updateDate();
        // Queued on the event thread so the focus request runs after this constructor returns.
        SwingUtilities.invokeLater(new PageFocusRunnable(this));
        if (AResource.verbose) state++;
    }

    /**
     * Fills the tab view: one tab per visible clinic, each a vertically scrolling ClinicPage whose
     * column header holds a day-note panel and a diary button. If an exception is thrown, it is
     * reported, and clinicPages keeps whatever value it had before.
     */
    protected void populateTabs() {
        tabs.removeAll();
        columnView.removeAllColumns();

        try {
            ArrayList<Clinic> clinics = new ArrayList<Clinic>();
            // Clinics come from SqlClinicStore, in the order getItems adds them; that order
            // becomes the tab order.
            SqlClinicStore clinicStore = new SqlClinicStore();
            clinicStore.getItems(clinics);

            ArrayList<Object> pages = new ArrayList<Object>();
            Iterator<Clinic> iterator = clinics.iterator();

            Clinic clinic;
            int id;

            while (iterator.hasNext()) {
                clinic = iterator.next();
                id = clinic.getId();

                if (state != 0) return;

                if (ClinicVisibility.getVisibility(id)) {
                    ClinicPage clinicPage = new ClinicPage(this, clinic, dayLayer);
                    // The horizontal scrollbar is never shown, so the page has to fit the tab's
                    // width.
                    JScrollPane scroll = new JScrollPane(clinicPage, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                    // The note panel here is given 800 as its first argument, while the column
                    // view uses 250.
                    scroll.setColumnHeaderView(wrapWithHeader(clinicPage, new DayNotePanel(800, id, dayLayer)));
                    tabs.addTab(clinic.getName(), scroll);
                    pages.add(clinicPage);
                }

                if (state != 0) break;
            }

            // Copies the list into the typed array in insertion order, so clinicPages[i] is the
            // page in tab i.
            Object[] array = pages.toArray();
            clinicPages = new ClinicPage[array.length];

            int i = 0;
            while (i < array.length) {
                clinicPages[i] = (ClinicPage)array[i];
                ++i;
                if (state != 0) return;
            }
        } catch (Exception exception) {
            ErrorReport.process(exception);
        }
    }

    /**
     * Fills the column view with two passes over the clinic list: the first counts visible clinics
     * so setColumns runs before any column is added, and the second builds and adds each page.
     */
    protected void populateColumns() {
        tabs.removeAll();
        columnView.removeAllColumns();

        try {
            ArrayList<Clinic> clinics = new ArrayList<Clinic>();
            SqlClinicStore clinicStore = new SqlClinicStore();
            clinicStore.getItems(clinics);

            ArrayList<Object> pages = new ArrayList<Object>();
            Iterator<Clinic> iterator = clinics.iterator();
            int visibleCount = 0;
            Clinic clinic;

            // Size the column view to the number of visible clinics
            counting:
            {
                while (iterator.hasNext()) {
                    clinic = iterator.next();

                    if (ClinicVisibility.getVisibility(clinic.getId())) {
                        ++visibleCount;
                        if (state != 0) break counting;
                    }
                }
                // Example: five clinics with three visible gives setColumns(3), followed by three
                // addColumn calls in list order.
                columnView.setColumns(visibleCount);
            }

            int id;
            // A fresh iterator, because the counting pass used up the first one.
            iterator = clinics.iterator();

            while (iterator.hasNext()) {
                clinic = iterator.next();
                id = clinic.getId();
                if (state != 0) return;
                if (ClinicVisibility.getVisibility(id)) {
                    // Column pages use the four-argument constructor, with 0xFA as the extra
                    // value.
                    ClinicPage clinicPage = new ClinicPage(this, clinic, dayLayer, 0xFA);
                    JPanel header = wrapWithHeader(clinicPage, new DayNotePanel(250, id, dayLayer));

                    columnView.addColumn(clinicPage.getTitle(), clinicPage, header);
                    pages.add(clinicPage);
                }

                if (state != 0) break;
            }

            // Same copy as in populateTabs, so clinicPages[i] matches column i.
            Object[] array = pages.toArray();
            clinicPages = new ClinicPage[array.length];

            int i = 0;
            while (i < array.length) {
                clinicPages[i] = (ClinicPage)array[i];
                ++i;
                if (state != 0) return;
            }
        } catch (Exception exception) {
            ErrorReport.process(exception);
        }
    }


    /**
     * Returns the page for the selected tab or column, or null when no pages exist, when nothing
     * is selected (index -1), or when the index is past the end of the array. Example: three pages
     * and tab index 2 returns clinicPages[2].
     */
    ClinicPage selectedPage() {
        if (clinicPages == null)
            return null;
        int currentIndex;

        // The current card name decides which view's selection index is read.
        boolean isTabs = currentView.equals(strings[0]);

        if (state == 0) {
            if (isTabs) {
                currentIndex = tabs.getSelectedIndex();
            } else {
                currentIndex = columnView.getSelectedIndex();
            }
        } else {
            currentIndex = isTabs ? 1 : 0;
        }

        if (state == 0) {
            if (currentIndex < 0) {
                return null;
            }
        }

        if (currentIndex < clinicPages.length) {
            return clinicPages[currentIndex];
        } else {
            return null;
        }
    }

    /**
     * Selects the first page whose clinic name equals the argument, in the tab view or the column
     * view depending on currentView. If nothing matches, or there are no pages yet, the selection
     * is left unchanged.
     */
    void selectClinic(String clinicName) {
        int i;
        if (state == 0 && currentView.equals(strings[0])) {
            if (clinicPages == null)
                return;

            for (i = 0; i < clinicPages.length; ++i) {
                // Names are compared exactly with equals, so case and spacing must match.
                if (clinicPages[i].getClinic().getName().equals(clinicName)) {
                    tabs.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            if (clinicPages == null)
                return;

            for (i = 0; i < clinicPages.length; ++i) {
                if (state != 0 || clinicPages[i].getClinic().getName().equals(clinicName)) {
                    columnView.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * Clears the caller's list, refills it with every clinic from SqlClinicStore with no
     * visibility filter, and returns how many were added. An empty store leaves the list empty and
     * returns 0.
     */
    static int loadClinics(List<Clinic> clinicList) {
        clinicList.clear();

        SqlClinicStore clinicStore = new SqlClinicStore();
        ArrayList<Clinic> clinics = new ArrayList<Clinic>();
        clinicStore.getItems(clinics);

        Iterator<Clinic> iterator = clinics.iterator();

        while (iterator.hasNext()) {
            Clinic clinic = iterator.next();

            clinicList.add(clinic);

            if (state != 0) return clinicList.size();
        }

        // Only the temporary list is cleared; the caller's list keeps the clinics.
        clinics.clear();
        return clinicList.size();
    }

    /**
     * Refreshes the label and then gives every page the same Calendar object, so the label and the
     * pages show one date.
     */
    public void updateDate() {
        dateLabel.setText(dateFormat.format(calendar.getTime()));

        int i = 0;
        while (clinicPages != null && i < clinicPages.length) {
            clinicPages[i].setDate(calendar);
            ++i;

            if (state != 0) break;
        }
    }

    /**
     * Sets the shared GlobalStaticFields.Definition.timeRange from diary time-range entry 0, and
     * falls back to the defaults below when that entry is null.
     */
    void loadTimeRange() {
        int defaultStart = 540;
        int defaultEnd = 1080;

        DiaryClinicTimeEntryType defaultEntry = diarySource.getDiaryTimeRangeById(0);

        if (state == 0) {
            if (defaultEntry != null) {
                // The interval is built from the entry's endHour and endMinute fields.
                defaultStart = defaultEntry.endHour;
                defaultEnd = defaultEntry.endMinute;
            }

            Interval timeRange = new Interval(defaultStart, defaultEnd);
            // A static, application-wide field, so every diary frame sees the range last set here.
            GlobalStaticFields.Definition.timeRange = timeRange;
        }
    }

    /**
     * Fills the given rectangle with the screen-sized gradient. Because the gradient is anchored
     * at the origin of g's coordinate space, each rectangle shows the part of the gradient at its
     * own position.
     */
    public void FadeRect(Graphics g, Rectangle bounds) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setPaint(backgroundPaint);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Returns the shared bundle. On the state-zero path it first loads it for Lang's current
     * locale when Lang says the cached one needs loading, for example on the first call while it
     * is still null.
     */
    public static AResource getResource() {
        AResource localResource = resource;

        if (state == 0) {
            if (Lang.resourceRequiresLoading(localResource)) {
                // The bundle is looked up under the Resource class's name and cast to AResource.
                resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
            }
            return resource;
        } else {
            return resource;
        }
    }

    /**
     * Puts a clinic's note panel and its DiaryButton into one panel, using the same two
     * constraints the content pane uses for its top band and toolbar.
     */
    private JPanel wrapWithHeader(ClinicPage page, DayNotePanel notePanel) {
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(notePanel, strings[3]);
        wrapper.add(new DiaryButton(this, page), strings[36]);
        return wrapper;
    }

    // Decodes the string table, then creates the diary data source
    static {
        // Table of 37 slots filled one per pass of the loop below; strings is assigned only after
        // every slot is filled.
        String[] derivedStrings = new String[37];

        String[] obfuscatedStrings = derivedStrings;
        // Slot to write on the current pass; each case sets the next slot.
        int index = 0;

        String key = "";

        // Starts at -1 so the first pass hits the default case, which writes slot 0.
        int step = -1;
        decoding:
        while (true) {
            String currentKey = key;

            // toCharArray returns a new array, so the XOR steps change that copy and not the key
            // string.
            char[] chars = currentKey.toCharArray();

            int length = chars.length;

            int position = 0;

            while (position < length) {
                char currentChar = chars[position];
                // The XOR value cycles every five positions. Example: position 7 gives 7 % 5 = 2,
                // so that character is XORed with 0x41.
                switch (position % 5) {
                    case 0:
                        currentChar = (char) (currentChar ^ 0x7E);
                        break;
                    case 1:
                        currentChar = (char) (currentChar ^ 0x01);
                        break;
                    case 2:
                        currentChar = (char) (currentChar ^ 0x41);
                        break;
                    case 3:
                        currentChar = (char) (currentChar ^ 0x23);
                        break;
                    default:
                        currentChar = (char) (currentChar ^ 0x4C);
                        break;
                }
                chars[position] = currentChar;
                position++;
            }


            String originalString = new String(chars);

            // Interning stores the pooled instance of each entry, so equal strings in the table
            // are the same object.
            String internedString = originalString.intern();


            // Steps 0 through 34 each write the current slot, move on to the next one, and load
            // the next key. The first pass (default case) plus these 35 cases plus step 35 make 37
            // writes, one per slot.
            switch (step) {
                case 0:
                    // Every case points the write array back at derivedStrings, so all entries
                    // land in that one table.
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 2;
                    key = "";
                    step = 1;
                    break;
                case 1:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 3;
                    key = "";
                    step = 2;
                    break;
                case 2:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 4;
                    key = "";
                    step = 3;
                    break;
                case 3:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 5;
                    key = "";
                    step = 4;
                    break;
                case 4:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 6;
                    key = "";
                    step = 5;
                    break;
                case 5:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 7;
                    key = "";
                    step = 6;
                    break;
                case 6:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 8;
                    key = "";
                    step = 7;
                    break;
                case 7:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 9;
                    key = "";
                    step = 8;
                    break;
                case 8:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 10;
                    key = "";
                    step = 9;
                    break;
                case 9:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 11;
                    key = "";
                    step = 10;
                    break;
                case 10:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 12;
                    key = "";
                    step = 11;
                    break;
                case 11:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 13;
                    key = "";
                    step = 12;
                    break;
                case 12:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 14;
                    key = "";
                    step = 13;
                    break;
                case 13:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 15;
                    key = "";
                    step = 14;
                    break;
                case 14:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 16;
                    key = "";
                    step = 15;
                    break;
                case 15:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 17;
                    key = "";
                    step = 16;
                    break;
                case 16:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 18;
                    key = "";
                    step = 17;
                    break;
                case 17:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 19;
                    key = "";
                    step = 18;
                    break;
                case 18:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 20;
                    key = "";
                    step = 19;
                    break;
                case 19:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 21;
                    key = "";
                    step = 20;
                    break;
                case 20:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 22;
                    key = "";
                    step = 21;
                    break;
                case 21:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 23;
                    key = "";
                    step = 22;
                    break;
                case 22:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 24;
                    key = "";
                    step = 23;
                    break;
                case 23:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 25;
                    key = "";
                    step = 24;
                    break;
                case 24:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 26;
                    key = "";
                    step = 25;
                    break;
                case 25:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 27;
                    key = "";
                    step = 26;
                    break;
                case 26:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 28;
                    key = "";
                    step = 27;
                    break;
                case 27:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 29;
                    key = "";
                    step = 28;
                    break;
                case 28:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 30;
                    key = "";
                    step = 29;
                    break;
                case 29:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 31;
                    key = "";
                    step = 30;
                    break;
                case 30:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 32;
                    key = "";
                    step = 31;
                    break;
                case 31:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 33;
                    key = "";
                    step = 32;
                    break;
                case 32:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 34;
                    key = "";
                    step = 33;
                    break;
                case 33:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 35;
                    key = "";
                    step = 34;
                    break;
                case 34:
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 36;
                    key = "";
                    step = 35;
                    break;
                case 35:
                    // The last pass writes slot 36 and leaves the loop by its label, so no slot is
                    // written twice.
                    obfuscatedStrings[index] = internedString;
                    break decoding;
                default:
                    // First pass only: writes slot 0, sets slot 1 as the next target and starts
                    // the step sequence at 0.
                    obfuscatedStrings[index] = internedString;
                    obfuscatedStrings = derivedStrings;
                    index = 1;
                    key = "";
                    step = 0;
                    break;
            }
        }
        // Set once, after all 37 slots are filled, as the final static field requires.
        strings = derivedStrings;
        // Created after the table is ready, so any instance built later finds the diary source set
        // when loadTimeRange runs.
        diarySource = new SQLSource();
    }

}
