/*
 * Builds printable reports from XML templates against the current record tree, and can also mail
 * them. Template directories come from properties, template documents are read (and optionally
 * cached), and createReport walks the root element's children to lay out pages, footers, table
 * sections, record blocks, images and charts on a Report. Printing starts through a plug and play
 * print module when one is configured, otherwise through a ReportSelector followed by a
 * ReportPrintTask, and read must have set the root element before createReport runs. The report,
 * the visited key set, the record positions and the page record indexes are shared with the
 * DataSource and TableSection helpers, which receive this printer. Most steps test
 * Printer.skipChecks, and the comments below describe the path taken when it is false.
 */
package com.miroria.app.print;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Graph;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.framework.CurrentContext;
import com.miroria.api.framework.plugin.MiroriaPlugin;
import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayPrintModule;
import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.HTMLImage;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFCmUnit;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.print.framework.PFFooter;
import com.miroria.api.print.framework.PFFrame;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFPageFormat;
import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFSize;
import com.miroria.api.print.framework.PFString;
import com.miroria.api.print.framework.PFVisualComponent;
import com.miroria.api.print.framework.Report;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.MiroriaTempDirectoryHlpr;
import com.miroria.api.setup.TempDirectoryHlpr;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.xml.XMLUtils;
import com.miroria.app.alist.PluginManager;
import com.miroria.app.dicomview.DCMImage;
import com.miroria.app.print.resource.Resource;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingWorker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportPrinter implements CurrentContext {
    /**
     * The report being built; createReport, importReport and emailReport each replace it, and the
     * frame, image and chart methods all draw into whatever instance is current.
     */
    Report report;
    /**
     * Absolute template directories in property order. read tries each in turn, while
     * showPrintSelectionDialog only looks in the first one, so the array must not be empty when
     * the dialog is used.
     */
    private String reportPaths[];
    /**
     * May be null (the two-argument constructor passes null); printImages then does nothing and
     * the selector is told there are no charts.
     */
    ImageContainer imageContainer;
    RecordTree recordTree;
    Calculator calculator;
    private Element rootElement;
    String mailSubject;
    String reportName;
    /**
     * Lower-cased keys recorded by markSeen; createReport clears it before and after its walk so
     * each report starts with nothing marked.
     */
    private HashSet<String> visitedKeys = new HashSet<String>();
    /**
     * Record indexes placed on the current page. Values 1 to 9999999 are record ids, values from
     * 10000000 up select a second table, and -2, -1 and 0 pick built-in replacement nodes in
     * printRecordNode.
     */
    ArrayList<Integer> pageRecordIndexes;
    ArrayList<Integer> recordList;
    /**
     * Position in pageRecordIndexes of the record that printRecordNode prints; printLines skips
     * this position and prints the others.
     */
    int currentIndex = 0;
    boolean printImages;
    boolean printCharts;
    ChartSelector chartSelector;
    /**
     * Overrides the template's per-line count only when positive; the initial -1 means the
     * template attribute is used.
     */
    private int imagesPerLine = -1;
    /**
     * Overrides the template's rows per page when zero or more, so unlike imagesPerLine a value of
     * 0 is an override meaning one full-height row and no page limit.
     */
    private int linesPerPage = -1;
    /**
     * NONE lets the template attribute decide; any other value wins over the template in
     * createReport.
     */
    private PFPageFormat.Orientation orientation = PFPageFormat.Orientation.NONE;
    /**
     * Null means the template attribute decides whether viewer annotations are drawn; once a
     * setter runs, the value stays fixed for this printer.
     */
    private Boolean annotations = null;
    private Boolean measurements = null;
    /**
     * Shared formatter; formatField sets its minimum and maximum fraction digits on every numeric
     * field, so the setting from the last call stays in place.
     */
    DecimalFormat numberFormat = new DecimalFormat();
    /**
     * Bit set tested against flagBorder before a footer is added; createReport resets it to 0 at
     * the start of each report.
     */
    int printFlags = 0;
    static int flagHeader = 1;
    static int flagBorder = 2;
    static int flagFooter = 3;
    static int flagTitle = 4;
    /**
     * Static bundle shared by all printers, reloaded whenever Lang reports that the bundle needs
     * loading.
     */
    private static ResourceBundle resourceBundle;

    /**
     * Parsed templates keyed by file and shared by all instances; entries are added only when the
     * caching property is positive, and none are removed here.
     */
    protected static HashMap<File, Document> documentCache = new HashMap<File, Document>();
    /**
     * Attachment name pattern, run through replaceTokens; loadSettings overwrites it from
     * properties, so only the no-argument constructor keeps this initial value. The static strings
     * array is complete before any instance initializer runs, even though it is declared further
     * down.
     */
    String fileNamePattern = strings[20];
    String machineProperty = "";
    boolean useMachineProperty = true;
    /**
     * Created by showPrintSelectionDialog; startPrinting reads its options, so it must not run
     * before the selector exists.
     */
    ReportSelector reportSelector;
    /**
     * Static, so it holds the last AuditStoreWorker started by any printer.
     */
    static SwingWorker<Void, Object> reportTask;
    /**
     * A single worker thread, so the AuditStoreWorker tasks of one printer run one after another
     * in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    // placeholder, record field and optional list used to translate the value
    private String substitutions[][] = {
            {strings[24], strings[26], null},
            {strings[30], strings[21], null},
            {strings[13], strings[12], null},
            {strings[23], strings[18], strings[27]},
            {strings[16], strings[11], null},
            {strings[17], strings[19], null},
            {strings[29], strings[28], null},
            {strings[15], strings[22], null},
            {strings[14], strings[25], null}};
    /**
     * When false, markSeen reports every key as new and records nothing.
     */
    private boolean enabled = true;
    /**
     * A set, so registering the same listener twice keeps a single entry.
     */
    HashSet<ReportPrinterListener> listeners = new HashSet<ReportPrinterListener>();

    /**
     * Built once at class load; the entries are used throughout as property names, element and
     * attribute names, default values and resource keys.
     */
    private final static String[] strings = {
            decode(""), //0
            decode(""), //1
            decode(""), //2
            decode(""), //3
            decode(""), //4
            decode(""), //5
            decode(""), //6
            decode(""), //7
            decode(""), //8
            decode(""), //9
            decode(""), //10
            decode(""), //11
            decode(""), //12
            decode(""), //13
            decode(""), //14
            decode(""), //15
            decode(""), //16
            decode(""), //17
            decode(""), //18
            decode(""), //19
            decode(""), //20
            decode(""), //21
            decode(""), //22
            decode(""), //23
            decode(""), //24
            decode(""), //25
            decode(""), //26
            decode(""), //27
            decode(""), //28
            decode(""), //29
            decode(""), //30
            decode(""), //31
            decode(""), //32
            decode(""), //33
            decode(""), //34
            decode(""), //35
            decode(""), //36
            decode(""), //37
            decode(""), //38
            decode(""), //39
            decode(""), //40
            decode(""), //41
            decode(""), //42
            decode(""), //43
            decode(""), //44
            decode(""), //45
            decode(""), //46
            decode(""), //47
            decode(""), //48
            decode(""), //49
            decode(""), //50
            decode(""), //51
            decode(""), //52
            decode(""), //53
            decode(""), //54
            decode(""), //55
            decode(""), //56
            decode(""), //57
            decode(""), //58
            decode(""), //59
            decode(""), //60
            decode(""), //61
            decode(""), //62
            decode(""), //63
            decode(""), //64
            decode(""), //65
            decode(""), //66
            decode(""), //67
            decode(""), //68
            decode(""), //69
            decode(""), //70
            decode(""), //71
            decode(""), //72
            decode(""), //73
            decode(""), //74
            decode(""), //75
            decode(""), //76
            decode(""), //77
            decode(""), //78
            decode(""), //79
            decode(""), //80
            decode(""), //81
            decode(""), //82
            decode(""), //83
            decode(""), //84
            decode(""), //85
            decode(""), //86
            decode(""), //87
            decode(""), //88
            decode(""), //89
            decode(""), //90
            decode(""), //91
            decode(""), //92
            decode(""), //93
            decode(""), //94
            decode(""), //95
            decode(""), //96
            decode(""), //97
            decode(""), //98
            decode(""), //99
            decode(""), //100
            decode(""), //101
            decode(""), //102
            decode(""), //103
            decode(""), //104
            decode(""), //105
            decode(""), //106
            decode(""), //107
            decode(""), //108
            decode(""), //109
            decode(""), //110
            decode(""), //111
            decode(""), //112
            decode(""), //113
            decode(""), //114
            decode(""), //115
            decode(""), //116
            decode(""), //117
            decode(""), //118
            decode(""), //119
            decode(""), //120
            decode(""), //121
            decode(""), //122
            decode(""), //123
            decode(""), //124
            decode(""), //125
            decode(""), //126
            decode(""), //127
            decode(""), //128
            decode(""), //129
            decode(""), //130
            decode(""), //131
            decode(""), //132
            decode(""), //133
            decode(""), //134
    };

    static {
        // Reassigns the flag values that the field initializers already set.
        flagHeader = 1;
        flagBorder = 2;
        flagFooter = 3;
        flagTitle = 4;
    }

    /**
     * Create a report printer.
     *
     * @param imageContainer if present, contains the images to be printed within the report
     * @param recordTree     the record tree holding the data elements
     * @param calculator     the report calculator
     */
    public ReportPrinter(ImageContainer imageContainer, RecordTree recordTree, Calculator calculator) {
        this.recordTree = recordTree;
        this.calculator = calculator;
        this.imageContainer = imageContainer;
        // Paths are loaded before settings, so read and the selector can use them right away even
        // when loadSettings fails later.
        loadReportPaths();
        if (!Printer.skipChecks) {
            // The bundle is static, so this only loads it for the first printer or after Lang asks
            // for a reload.
            if (Lang.resourceRequiresLoading(resourceBundle)) {
                resourceBundle = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
            }
            loadSettings();
        }

        if (AResource.verbose) {
            Printer.skipChecks = !Printer.skipChecks;
        }
    }

    /**
     * Splits the path property into tokens, trims each one and resolves relative entries against
     * AGlobal.getUserDir(); the result replaces reportPaths completely, in token order.
     */
    private void loadReportPaths() {
        String reportPathSeparator = AProperties.get(strings[66], strings[67]);
        StringTokenizer tokens = new StringTokenizer(reportPathSeparator, "");
        ArrayList<String> paths = new ArrayList<String>();
        while (tokens.hasMoreTokens()) {
            String path = tokens.nextToken().trim();
            File f = new File(path);
            if(Printer.skipChecks) {
                return;
            }
            if(!Printer.skipChecks && !f.isAbsolute()) {
                // A relative entry such as "reports" becomes the absolute path of "reports" under
                // the user directory.
                f = new File(AGlobal.getUserDir(), path);
                path = f.getAbsolutePath();
            }
            if(!Printer.skipChecks) {
                paths.add(path);
            }
            if(Printer.skipChecks) {
                break;
            }
        }
        reportPaths = new String[paths.size()];
        paths.toArray(reportPaths);
    }

    /**
     * Create a report printer without images.
     *
     * @param recordTree the record tree
     * @param calculator the calculator
     */
    public ReportPrinter(RecordTree recordTree, Calculator calculator) {
        // With no image container, printImages returns at once and the selector is created without
        // the chart option.
        this(null, recordTree, calculator);
    }

    /**
     * Create a report printer that is not assigned a record tree.
     */
    public ReportPrinter() {
        // Loads neither paths nor settings. read and getReportPaths load the paths on demand, and
        // fileNamePattern keeps its initial value.
        if (!Printer.skipChecks) {
            if (Lang.resourceRequiresLoading(resourceBundle)) {
                resourceBundle = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
            }
        }
    }

    /**
     * Show the print selection dialog for manually selecting the report(s).
     *
     * @return true if successful
     */
    public boolean showPrintSelectionDialog() {
        // Mode 0 makes the selector dialog visible instead of presetting a print mode.
        return showPrintSelectionDialog(0);
    }

    /**
     * Show the print selection dialog.
     *
     * @param mode 0 to show the selector dialog, otherwise the print mode to use
     * @return true if successful
     */
    public boolean showPrintSelectionDialog(int mode) {
        // a plug and play print module takes over when configured
        String module = strings[82];
        // The plug and play module is used only when its boolean property is true (default false);
        // the module name then comes from a second property.
        boolean usePlugin = true;
        if (!Printer.skipChecks) {
            usePlugin = AProperties.getBool(module, false);
            if (usePlugin) {
                module = AProperties.get(strings[81], strings[85]);
            }
        }
        if (usePlugin) {
            // Asks for the latest module of the print module type with that name. If the result is
            // not a PlugAndPlayPrintModule, the code falls through to the built-in selector.
            MiroriaPlugin plugin =
                    PluginManager.getPluginManager().getLatestModuleTypeX(strings[78], module);
            if (Printer.skipChecks || plugin instanceof PlugAndPlayPrintModule) {
                PlugAndPlayPrintModule pm = (PlugAndPlayPrintModule) plugin;
                pm.setRecordTree(recordTree);
                pm.setModule(this);
                // The module gets the record tree and this printer and runs the whole process
                // itself, so true is returned without any template being read here.
                pm.beginReportProcess();
                return true;
            }
        }
        File reportSelectorFile = null;
        // Language and country are lower-cased with Locale.ENGLISH so the file name does not
        // depend on locale-specific case rules.
        String xpath = Lang.getCurrentLocale().getLanguage().toLowerCase(Locale.ENGLISH);
        String countryCode = Lang.getCurrentLocale().getCountry().toLowerCase(
                Locale.ENGLISH);
        // Tries a selector file for language plus country, then for the language alone, then a
        // generic file, all in the first report directory.
        File relativeFile = new File(reportPaths[0], strings[84] + xpath + "" + countryCode + strings[71]);
        if (!relativeFile.exists()) {
            relativeFile = new File(reportPaths[0], strings[84] + xpath + strings[71]);
            // Holds the language-only file, which is set only when the language-plus-country file
            // is missing, so the error message can name that path.
            reportSelectorFile = relativeFile;
            if (!relativeFile.exists()) {
                relativeFile = new File(reportPaths[0], strings[79]);
            }
        }
        // readFile returns null when parsing fails, which leads to the error below.
        Element root = readFile(relativeFile);
        if (root == null) {
            // When the language-plus-country file existed but did not parse, reportSelectorFile is
            // still null and the plain message without a path is written.
            if (reportSelectorFile != null) {
                ErrorReport.write(MessageFormat.format(resourceBundle.getString(strings[80]),
                        (Object[]) new String[] {reportSelectorFile.getAbsolutePath()}), resourceBundle.getString(strings[83]));
            } else {
                ErrorReport.write(resourceBundle.getString(strings[80]), resourceBundle.getString(strings[83]));
            }
            return false;
        }
        NodeList reportSelectorNodes = root.getChildNodes();
        // Set from the presence of at least one image in the container, not from any chart data.
        boolean hasCharts = false;
        if (imageContainer != null) {
            DCMImage images[] = imageContainer.getImages();
            if (images != null && images.length > 0) {
                hasCharts = true;
            }
        }
        reportSelector = new ReportSelector(reportSelectorNodes, reportPaths, recordTree, calculator,
                hasCharts);
        if (mode == 0) {
            reportSelector.setVisible(true);
        } else {
            reportSelector.setMode(mode);
        }
        // A mode below 1 means nothing was chosen to print, so no task is started.
        if (reportSelector.getMode() < 1) {
            return false;
        }
        // True is passed only when the caller preset the mode rather than the user picking it in
        // the dialog.
        startPrinting(mode > 0);
        return true;
    }

    /**
     * Copies the selector's image and chart choices, starts a fresh record list, shows the splash
     * and starts a ReportPrintTask that gets this printer twice plus the preset-mode flag.
     */
    void startPrinting(boolean b) {
        printImages = reportSelector.isImageOptionSelected();
        printCharts = reportSelector.isChartOptionSelected();
        recordList = new ArrayList<Integer>();
        Printer.showSplash(resourceBundle.getString(strings[93]));
        new ReportPrintTask(this, this, b).start();
    }

    /**
     * Fills placeholders in s from the substitution table, the current record id, the date, the
     * time, the file name s1 and the user name. Because replaceAll is used, placeholders are
     * regular expressions, and a '$' or '\' in a replacement value is read as a group reference or
     * an escape.
     */
    String replaceTokens(String s, String s1) {
        String s2 = s;
        for (String[] substitution : substitutions) {
            try {
                // Fields missing from the record tree are skipped, which leaves their placeholders
                // in the text.
                Variable var = recordTree.get(substitution[1], null);
                if (!Printer.skipChecks) {
                    if (var == null) {
                        continue;
                    }
                }
                String s5 = var.toString();
                if (!Printer.skipChecks) {
                    if (substitution[2] != null) {
                        Lists.load();
                        // A value that is not an integer throws NumberFormatException; the catch
                        // below reports it and carries on with the next row.
                        s5 = Lists.getListText(substitution[2], Integer.parseInt(s5));
                    }
                    s2 = s2.replaceAll(substitution[0], s5);
                }
            } catch (Exception e) {
                ErrorReport.process(e);
            }
            if (Printer.skipChecks) {
                break;
            }
        }

        String strNo = null;
        // A positive record id becomes the configured prefix followed by the id; for example
        // prefix "R-" and id 42 give "R-42".
        int recordId = recordTree.getCurrentRecordId(strings[72]);
        if (recordId > 0) {
            String prefix = AProperties.get(strings[73], "").trim();
            strNo = prefix + recordId;
        }
        // Date and time come from the same Calendar reading in the default time zone, so they
        // describe the same instant.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(strings[70]);
        formatter.setTimeZone(TimeZone.getDefault());
        String sDate = formatter.format(cal.getTime());
        formatter = new SimpleDateFormat(strings[76]);
        String sTime = formatter.format(cal.getTime());
        // The file name is inserted after the suffix used for selector file names is removed from
        // it.
        return s2.replaceAll(strings[75], sDate).
                replaceAll(strings[74], sTime).
                replaceAll(strings[69], s1.replaceAll(strings[71], "")).
                replaceAll(strings[68], AGlobal.getCurrentUser().getUserName()).
                replaceAll(strings[16], strNo).replaceAll("", "").
                replaceAll("", "");
    }

    /**
     * Get the current report.
     *
     * @return the report instance
     */
    public Report getReport() {
        return report;
    }

    /**
     * Read the specified report template.
     *
     * @param templateName the name of the template file
     * @return true if successful
     */
    public boolean read(String templateName) {
        // Paths are loaded only when missing, so a path property changed later is not seen here.
        if (!Printer.skipChecks) {
            if ((reportPaths == null)||(reportPaths.length==0)) {
                loadReportPaths();
            }
        } else {
            loadReportPaths();
        }
        // The first directory that contains the file decides: its parse result is returned even on
        // failure, and later directories are not tried.
        for (String reportPath : reportPaths) {
            File f = new File(reportPath, templateName);
            if(!Printer.skipChecks && f.exists()) {
                rootElement = readFile(f);
                // When the root has the expected report element name, a non-empty name attribute
                // becomes reportName. If the attribute is absent, the method returns right away.
                if (rootElement != null && rootElement.getNodeName().equalsIgnoreCase(strings[42])) {
                    String s = new AttributeMap(rootElement.getAttributes()).getString(strings[43]);
                    if (s == null) {
                        return rootElement != null;
                    }
                    if (!"".equals(s)) {
                        reportName = s;
                    }
                }
                return rootElement != null;
            }
            if (Printer.skipChecks) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns the cached document when there is one; otherwise it parses the file and caches it
     * only if the caching property is positive. Callers given a cached document share the same
     * DOM, so later reads see changes made through an earlier root.
     */
    public static Element readFile(File file) {
        Document document = documentCache.get(file);
        if(!Printer.skipChecks && document == null) {
            DocumentReader rr = new DocumentReader(strings[60], false);
            document = rr.readDocument(file);
            if (document == null) {
                return null;
            }
            if(AProperties.getInt(strings[59]) > 0) {
                documentCache.put(file, document);
            }
        }
        Element root = document.getDocumentElement();
        root.normalize();
        return root;
    }

    /**
     * Create the report.
     *
     * @return the report, or null on failure
     */
    public Report createReport() {
        try {
            // Every call starts a new portrait document and resets printFlags, so nothing from an
            // earlier report carries over.
            PFDocument pfDocument = new PFDocument();
            report = new Report(pfDocument, PFPageFormat.Orientation.PORTRAIT);
            printFlags = 0;
            String baseFontName = AProperties.get(strings[126], strings[106]);
            // The base font size defaults to 9 when the property is missing.
            int fontSize = AProperties.getInt(strings[112], 9);
            report.setBaseFont(new FontItem(baseFontName, Font.PLAIN, fontSize));
            // get default report margins
            double leftMargin;
            double rightMargin;
            double topMargin;
            double bottomMargin;
            // Margins are parsed with Double.valueOf. A value that is not a number throws, and the
            // outer catch then returns null.
            leftMargin = Double.valueOf(AProperties.get(strings[114], ""));
            rightMargin = Double.valueOf(AProperties.get(strings[108], ""));
            topMargin = Double.valueOf(AProperties.get(strings[118], strings[124]));
            bottomMargin = Double.valueOf(AProperties.get(strings[107], strings[124]));
            String unit = AProperties.get(strings[128], strings[110]);
            // Margins are in inches when the unit property equals the inch value, and in
            // centimetres otherwise.
            if (!Printer.skipChecks && unit.equals(strings[110])) {
                report.setMargins(new PFInchUnit(leftMargin),
                        new PFInchUnit(rightMargin),
                        new PFInchUnit(topMargin),
                        new PFInchUnit(bottomMargin));
            } else {
                report.setMargins(new PFCmUnit(leftMargin),
                        new PFCmUnit(rightMargin),
                        new PFCmUnit(topMargin),
                        new PFCmUnit(bottomMargin));
            }
            // The current record of this table is saved so the finally block can restore it after
            // printing has moved it.
            int currentRecord = 0;
            if (recordTree.isTable(strings[132])) {
                currentRecord = recordTree.getCurrentRecord(strings[132]);
            }
            try {
                // BlockPrinter and visitedKeys are reset before the walk and again in finally, so
                // a failed report leaves no stale state behind.
                BlockPrinter.reset();
                visitedKeys.clear();
                AttributeMap attributes = new AttributeMap(rootElement.getAttributes());
                String textDirection = attributes.getString(strings[133]);
                if (Printer.skipChecks) {
                    Report.setRTL(textDirection.equals(strings[113]));
                } else if (textDirection != null && textDirection.equals(strings[131])) {
                    Report.setRTL(false);
                } else if (textDirection == null) {
                    Report.setRTL(Lang.isRTL());
                } else if (textDirection.equals(strings[113])) {
                    Report.setRTL(true);
                } else {
                    Report.setRTL(Lang.isRTL());
                }
                // use the selected orientation or the orientation from the report
                // template.
                String templateOrientation = attributes.getString(strings[125]);
                if (!Printer.skipChecks) {
                    // With no orientation chosen, the page turns to landscape only when the
                    // template attribute matches the landscape value; otherwise it stays portrait.
                    if (orientation == PFPageFormat.Orientation.NONE) {
                        if (templateOrientation != null) {
                            if (templateOrientation.equalsIgnoreCase(strings[111])) {
                                report.setOrientation(PFPageFormat.Orientation.LANDSCAPE);
                            }
                        }
                    } else {
                        report.setOrientation(orientation);
                    }
                } else {
                    report.setOrientation(orientation);
                }
                NodeList nodeList = rootElement.getChildNodes();
                boolean newPage = true;
                int i = 0;
                // Walks every child of the template root. At the end, an AuditStoreWorker is
                // started on the executor and the finished report is returned.
                while (true) {
                    if (i >= nodeList.getLength()) {
                        reportTask = new AuditStoreWorker(this);
                        executor.execute(reportTask);
                        return report;
                    }
                    Node childNode = nodeList.item(i);
                    // printNode consumes section, table and record elements; only elements it does
                    // not handle and that have the frame name are laid out as pages.
                    if (!printNode(childNode) && childNode.getNodeName().equalsIgnoreCase(strings[120])) {
                        // the first page is already there, later ones start a new page
                        if (newPage) {
                            newPage = false;
                        } else {
                            report.addNewPage();
                        }
                        AttributeMap frameAttributes = new AttributeMap(childNode.getAttributes());
                        // Indents and offsets are given in points and divided by 72 to get inches,
                        // so 144 becomes 2.0 inches. Zero or missing values leave the current
                        // margin unchanged.
                        double frameFirstIndentation = frameAttributes.getInt(strings[109]) / 72F;
                        double frameLeftIndentation = frameAttributes.getInt(strings[115]) / 72F;
                        double frameRightIndentation = frameAttributes.getInt(strings[116]) / 72F;
                        double frameTopOffset = frameAttributes.getInt(strings[121]) / 72F;
                        double frameBottomOffset = frameAttributes.getInt(strings[119]) / 72F;
                        if (frameFirstIndentation > 0) {
                            report.setLeftMargin(new PFInchUnit(frameFirstIndentation));
                        }
                        if (frameLeftIndentation > 0) {
                            report.setLeftMarginSubsequent(new PFInchUnit(frameLeftIndentation));
                        }
                        if (frameRightIndentation > 0) {
                            report.setRightMargin(new PFInchUnit(frameRightIndentation));
                        }
                        if (frameTopOffset > 0) {
                            report.setTopMargin(new PFInchUnit(frameTopOffset));
                        }
                        if (frameBottomOffset > 0) {
                            report.setBottomMargin(new PFInchUnit(frameBottomOffset));
                        }
                        // printFlags was reset to 0 above, so this test passes and a footer is
                        // considered for every frame.
                        if ((printFlags & flagBorder) == 0) {
                            PFFooter footer;
                            String footerId = frameAttributes.getString(strings[36]);
                            // A footer is added only when the footer attribute is present and
                            // differs from the value at strings[122]; the footer covers all pages
                            // and starts with a 0.5 separator.
                            if (footerId != null && !footerId.equals(strings[122])) {
                                footer = report.addFooter(Report.PageType.ALL);
                                footer.addSeparator(0.5);
                                if (footerId.equals(strings[120])) {
                                    // For this footer value, the bundle's footer text is printed
                                    // as it is, centred in a 0.2 inch band.
                                    String footerTemplate = resourceBundle.getString(strings[105]);
                                    PFString pfString = new PFString(footerTemplate, report.getAttributes());
                                    pfString.setHorizontalFill(true);
                                    pfString.setVerticalFill(true);
                                    pfString.setHorizontalAlignment(PFAlignment.CENTER_JUSTIFIED);
                                    pfString.setVerticalSticky(PFPrintObject.Sticky.TOP);
                                    footer.setHeight(new PFInchUnit(0.2));
                                    footer.setHorizontalFill(true);
                                    footer.add(pfString);
                                } else {
                                    String recordText = "";
                                    Variable aVar = recordTree.get(strings[32], null);
                                    if (aVar != null) {
                                        recordText = recordText + aVar.toString() + " ";
                                    }
                                    aVar = recordTree.get(strings[34], null);
                                    if (aVar != null) {
                                        recordText = recordText + aVar.toString();
                                    }
                                    aVar = recordTree.get(strings[129], null);
                                    String formattedDate = "";
                                    if (aVar != null) {
                                        // Date.valueOf accepts only the yyyy-[m]m-[d]d form. Any
                                        // other form throws IllegalArgumentException, which ends
                                        // the walk and makes createReport return null.
                                        Date date = Date.valueOf(aVar.toString());
                                        formattedDate = DateFormat.getDateInstance(DateFormat.LONG).format(date);
                                    }
                                    aVar = recordTree.get(strings[134], null);
                                    String recordValue = "";
                                    if (aVar != null) {
                                        recordValue = aVar.toString();
                                    }
                                    String footerTemplate = resourceBundle.getString(strings[130]);
                                    // The six MessageFormat arguments are two fixed strings,
                                    // today's long date, the joined record text, the record's long
                                    // date and one more record value, used as {0} to {5}.
                                    Object[] arr =
                                            {
                                                    strings[117],
                                                    strings[123],
                                                    DateFormat.getDateInstance(DateFormat.LONG).format(new java.util.Date()),
                                                    recordText,
                                                    formattedDate,
                                                    recordValue
                                            };
                                    String footerText = MessageFormat.format(footerTemplate, arr);
                                    PFString pfString = new PFString(footerText, report.getAttributes());
                                    pfString.setHorizontalFill(true);
                                    pfString.setVerticalFill(true);
                                    pfString.setHorizontalAlignment(PFAlignment.CENTER_JUSTIFIED);
                                    pfString.setVerticalSticky(PFPrintObject.Sticky.TOP);
                                    footer.setHeight(new PFInchUnit(0.2));
                                    footer.setHorizontalFill(true);
                                    footer.add(pfString);
                                }
                            }
                        }
                        // A new DataSource for each frame, shared by all of that frame's columns.
                        DataSource printer = new DataSource(this);
                        NodeList columnList = childNode.getChildNodes();
                        int j = 0;
                        while (true) {
                            if (j >= columnList.getLength()) {
                                break;
                            }
                            Node columnNode = columnList.item(j);
                            if (columnNode.getNodeName().equalsIgnoreCase(strings[98])) {
                                AttributeMap columnAttributes = new AttributeMap(columnNode.getAttributes());
                                // Geometry comes from the frame's attributes and only the border
                                // from the column. If any of them is positive, the frame node is
                                // printed inside a PFFrame; otherwise the column node is printed
                                // directly.
                                int columnLeft = frameAttributes.getInt("");
                                int columnTop = frameAttributes.getInt("");
                                int columnWidth = frameAttributes.getInt(strings[9]);
                                int columnHeight = frameAttributes.getInt(strings[8]);
                                int columnBorder = columnAttributes.getInt(strings[10]);
                                if (columnLeft > 0 || columnTop > 0 || columnWidth > 0 || columnHeight > 0
                                        || columnBorder > 0) {
                                    PFFrame frame = report.startFrame(columnLeft,
                                            columnTop,
                                            columnWidth,
                                            columnHeight,
                                            1);
                                    frame.setBorderStyle(columnBorder);
                                    printer.print(report, childNode, calculator);
                                    report.endFrame();
                                } else {
                                    printer.print(report, columnNode, calculator);
                                }
                            }
                            j++;
                        }
                    }
                    i++;
                }
            } catch (Exception e) {
                // The error is reported, finally restores state, and control then falls through to
                // return null.
                ErrorReport.process(e, strings[60]);
            } finally {
                BlockPrinter.reset();
                visitedKeys.clear();
                // Restores the record saved before the walk, because printing moves the cursor of
                // this table.
                if ((!Printer.skipChecks) && recordTree.isTable(strings[132])) {
                    recordTree.setCurrentRecord(strings[132], currentRecord);
                }
            }
        } catch (Exception e) {
            // Catches failures in setup (font, margins, report creation) before the walk starts.
            ErrorReport.write(strings[127]);
            ErrorReport.process(e);
        }
        return null;
    }

    /**
     * Returns true when the node was one of the kinds handled here and has been printed, and false
     * when the caller should treat it as something else.
     */
    boolean printNode(Node node) throws Exception {
        if (node.getNodeName().equalsIgnoreCase(strings[41])) {
            NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node child = nodes.item(i);
                if (child.getNodeName().equalsIgnoreCase(strings[40])) {
                    // Only matching child elements of the section are printed; other children are
                    // ignored. The flag passed to TableSection differs between the two section
                    // kinds.
                    new TableSection(this, false).print(child);
                }
            }
            return true;
        }
        if (node.getNodeName().equalsIgnoreCase(strings[39])) {
            NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node child = nodes.item(i);
                if (child.getNodeName().equalsIgnoreCase(strings[36])) {
                    new TableSection(this, true).print(child);
                }
            }
            return true;
        }
        if (node.getNodeName().equalsIgnoreCase(strings[40])) {
            new TableSection(this, false).print(node);
            return true;
        }
        if (node.getNodeName().equalsIgnoreCase(strings[36])) {
            new TableSection(this, true).print(node);
            return true;
        }
        // The block prints only when the tested field equals the record attribute; for example
        // record="2" prints when the field holds 2. Either way true is returned so the caller does
        // not lay it out as a frame.
        if (node.getNodeName().equalsIgnoreCase(strings[37])) {
            AttributeMap attributes = new AttributeMap(node.getAttributes());
            int record = attributes.getInt(strings[38]);
            Variable aVar = recordTree.get(strings[35], null);
            if (aVar != null && aVar.toInt() == record) {
                NodeList columnList = node.getChildNodes();
                for (int i = 0; i < columnList.getLength(); i++) {
                    // Children are passed to printNode, so only nested kinds that printNode
                    // handles produce output.
                    printNode(columnList.item(i));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Import a report from an XML input stream.
     *
     * @param in the input stream
     * @return true if successful
     */
    public boolean importReport(InputStream in) {
        // The report is replaced before reading, so after a failure the printer holds an empty
        // Report.
        report = new Report();
        try {
            return (report.read(in) != null);
        } catch (Exception e) {
            ErrorReport.process(e);
            return false;
        }
    }

    /**
     * Create the report described by the descriptor and send it by mail.
     *
     * @param descriptor descriptor of the selected report
     * @return true if successful
     */
    protected boolean emailReport(ReportDescriptor descriptor) {
        // Builds the report, turns the subject and the attachment name into text with
        // replaceTokens, gathers recipients, and after the dialog sends either HTML with inline
        // images or a PDF attachment. A dialog that returns false leaves b at true.
        boolean b = true;
        report = createReport();
        if (report == null) {
            return false;
        }
        try {
            String subject = AProperties.get(strings[45], strings[49]);
            String fileName = descriptor.getFilename();
            String atch = replaceTokens(fileNamePattern, fileName);
            subject = replaceTokens(subject, fileName);
            Mailer mailer = new Mailer(subject);
            int count = recordTree.getRecordCount(strings[51]);
            // Moves through every record of the table and adds the address found through the id
            // field of each, so the table's current record ends at the last one.
            for (int i = 0; i < count; i++) {
                recordTree.setCurrentRecord(strings[51], i);
                Variable addr = recordTree.get(strings[48], null);
                addRecipientFromRecord(mailer, addr);
            }

            Variable addr = recordTree.get(strings[44], null);
            if (addr != null) {
                addRecipientFromRecord(mailer, addr);
            }
            // add the default
            addDefaultRecipient(mailer);
            // show the mail dialog
            if (!mailer.showDialog(mailSubject)) {
                return b;
            }
            if (mailer.state == 0) {
                mailer.addMessage(report.getDocument().printHTML());
                // The inline images come from the static PFDocument.htmlImages collection that
                // printHTML fills.
                Iterator iter = PFDocument.htmlImages.iterator();
                while (iter.hasNext()) {
                    HTMLImage htmlImage = (HTMLImage) iter.next();
                    mailer.addMessage(htmlImage);
                }
                b = mailer.send(true);
                return b;
            }
            File tmpFile;
            String property = strings[47];
            // Uses a file in the temp directory named from the attachment pattern, or a uniquely
            // named temp file when the property is false; either way the file is removed when the
            // JVM exits.
            if (AProperties.getBool(property, true)) {
                tmpFile = new File(AGlobal.getTempDir(), atch + strings[46]);
            } else {
                property = strings[50];
                tmpFile = File.createTempFile(property, strings[46]);
            }
            tmpFile.deleteOnExit();
            // print the report to the file
            report.getDocument().printPDF(tmpFile.getAbsolutePath());
            mailer.addMessage(tmpFile);
            return mailer.send(false);
        } catch (Exception e) {
            ErrorReport.process(e);
            b = false;
        }
        return b;
    }

    /**
     * Loads the record that idObj points to, takes its address field and joins up to four name
     * fields with single spaces, skipping missing ones; first name "Ann", no middle name and last
     * name "Lee" give "Ann Lee". Nothing is added when the record cannot be loaded or has no
     * address.
     */
    private void addRecipientFromRecord(Mailer mailer, Variable idObj) {
        if (idObj != null) {
            if (!Printer.skipChecks) {
                boolean b = recordTree.loadRecord(strings[57], idObj.toInt(), true);
                if (!b) {
                    return;
                }
            }
            Variable var = recordTree.get(strings[56], null);
            if (!Printer.skipChecks) {
                if (var == null) {
                    return ;
                }
            }
            String addr = var.toString();
            Variable listVar = recordTree.get(strings[53], null);
            String nameStr = "";
            if (listVar != null) {
                nameStr += listVar.toString();
            }
            listVar = recordTree.get(strings[55], null);
            if (listVar != null) {
                if (nameStr.length() > 0) {
                    nameStr += " ";
                }
                nameStr += listVar.toString();
            }
            listVar = recordTree.get(strings[54], null);
            if (listVar != null) {
                if (nameStr.length() > 0) {
                    nameStr += " ";
                }
                nameStr += listVar.toString();
            }
            listVar = recordTree.get(strings[52], null);
            if (listVar != null) {
                if (nameStr.length() > 0) {
                    nameStr += " ";
                }
                nameStr += listVar.toString();
            }
            mailer.addRecipient(addr, nameStr);
        }
    }

    /**
     * Takes the address from one field and builds the display name from up to three other fields,
     * joined with single spaces; with no address field nothing is added.
     */
    private void addDefaultRecipient(Mailer mailer) {
        String addr;
        String codeStr;
        Variable codeVar = recordTree.get(strings[31], null);
        if (codeVar == null) {
            return;
        }
        addr = codeVar.toString();
        codeVar = recordTree.get(strings[33], null);
        codeStr = "";
        if (codeVar != null) {
            codeStr += codeVar.toString();
        }
        codeVar = recordTree.get(strings[32], null);
        if (codeVar != null) {
            if (codeStr.length() > 0) {
                codeStr += " ";
            }
            codeStr += codeVar.toString();
        }
        codeVar = recordTree.get(strings[34], null);
        if (codeVar != null) {
            if (codeStr.length() > 0) {
                codeStr += " ";
            }
            codeStr += codeVar.toString();
        }
        mailer.addRecipient(addr, codeStr);
    }

    // records the key and tells whether it was seen before
    boolean markSeen(String s) {
        // Keys are lower-cased, so "Name" and "NAME" count as one key. Returns false the first
        // time a key is seen and true on later calls until the set is cleared.
        if ((!Printer.skipChecks) && !enabled) {
            return false;
        }
        s = s.toLowerCase();
        if (!Printer.skipChecks) {
            if (visitedKeys.contains(s)) {
                return true;
            }
            visitedKeys.add(s);
        }
        return false;
    }

    void setEnabled(boolean b) {
        enabled = b;
    }

    /**
     * The alignment attribute wins when PFAlignment recognises it; otherwise the given default is
     * returned.
     */
    static PFAlignment getAlignment(AttributeMap attributes, PFAlignment paramAlignment) {
        PFAlignment alignment;
        alignment = PFAlignment.getInstance(attributes.getString(strings[77]));
        if (!Printer.skipChecks) {
            if (alignment != null) {
                return alignment;
            }
            alignment = paramAlignment;
        }
        return alignment;
    }

    /**
     * Turns a dictionary field into display text or a TextItem, or evaluates a non-dictionary
     * expression with the calculator. Null or empty input gives "", and a dictionary field missing
     * from the record tree also gives "".
     */
    Object formatField(String expr) {
        if (!Printer.skipChecks) {
            if (expr == null || expr.length() == 0) {
                return "";
            }
            String type = Dictionary.getType(expr);
            if (type.length() > 0) {
                Variable var = recordTree.get(expr, null);
                if (var == null) {
                    return "";
                }
                if (type.length() == 0 || type.equals("")
                        || type.equals("")
                        || type.equals("") || type.equals("")
                        || type.equals("")) {
                    return var.toString();
                }
                if (type.equals("")) {
                    // List text that Lists reports as highlighted is returned as a TextItem
                    // instead of a plain string.
                    String s = var.toString();
                    String list = Dictionary.getList(expr);
                    if (list != null && s.length() > 0) {
                        if (Lists.isTextHighlighted(s, list)) {
                            return new TextItem(s);
                        }
                    }
                    return s;
                }
                if (type.equals("")) {
                    short len = Dictionary.getLength(expr);
                    if (len <= 0) {
                        return var.toString();
                    }
                    // Both fraction-digit limits are set to the dictionary length, so a length of
                    // 2 turns 3.14159 into "3.14" and 3 into "3.00", grouped according to the
                    // default locale.
                    numberFormat.setMaximumFractionDigits((int) len);
                    numberFormat.setMinimumFractionDigits((int) len);
                    return numberFormat.format(var.toDouble());
                }
                if (type.equals("")) {
                    // A true value prints the dictionary text for the field's DNA code, and a
                    // false value prints nothing.
                    if (var.isTrue()) {
                        int dna = Dictionary.getDNA(expr);
                        return Text.get(dna);
                    }
                    return "";
                }
                if (type.equals("")) {
                    // True and false map to the two resource strings, so this type always prints a
                    // word.
                    if (var.isTrue()) {
                        return Printer.getResource().getString(strings[6]);
                    } else {
                        return Printer.getResource().getString(strings[7]);
                    }
                }
                if (type.equals("")) {
                    // The value is used as an index into the field's list; alert items come back
                    // as a TextItem. An index with no list item falls through to the checks below.
                    int index = var.toInt();
                    String list = Dictionary.getList(expr);
                    if (list.length() > 0) {
                        ListItem li = Lists.getItem(list, index);
                        if (li != null) {
                            String s = Text.get(li.getDna());
                            if (li.getAlertItem()) {
                                return new TextItem(s);
                            }
                            return s;
                        }
                    }
                }
                // Only the type tested here goes on to date formatting; any other type gives an
                // empty string.
                if (!type.equals("")) {
                    return "";
                }
                // One language uses the medium date style and all others the long style;
                // Date.valueOf needs the yyyy-mm-dd form and throws otherwise.
                boolean matchesLanguage = Lang.getCurrentLocale().getLanguage().equalsIgnoreCase(strings[5]);
                if (matchesLanguage) {
                    return DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date.valueOf(var.toString()));
                }
                return DateFormat.getDateInstance(DateFormat.LONG).format(Date.valueOf(var.toString()));
            } else {
                return calculator.eval(expr.trim()).toString();
            }
        }
        return expr;
    }

    /**
     * Positions the source table as the node asks, reads the id at the source path and loads that
     * record into the current table. With no id, the current table is set to no record (-1).
     */
    void loadRecordFromNode(Node node) {
        AttributeMap attributes = new AttributeMap(node.getAttributes());
        String currentTable = attributes.getString(strings[91]);
        String sourcePath = attributes.getString(strings[88]);
        String sourceTable = sourcePath;
        // The table is the text before the first dot, so "visit.patientId" gives "visit"; a path
        // without a dot is used whole.
        int idx = sourceTable.indexOf('.');
        if (idx > 0) {
            sourceTable = sourceTable.substring(0, idx);
        }
        if (recordTree.getParent(sourceTable) != null) {
            String position = attributes.getString(strings[87]);
            // Only child tables move their cursor: one position value goes to record 0, one
            // advances by one, and one goes to the last record (count minus 1).
            if (position.equals(strings[89])) {
                recordTree.setCurrentRecord(sourceTable, 0);
            } else if (position.equals(strings[90])) {
                int record = recordTree.getCurrentRecord(sourceTable);
                recordTree.setCurrentRecord(sourceTable, record + 1);
            } else if (position.equals(strings[86])) {
                int record = recordTree.getRecordCount(sourceTable) - 1;
                recordTree.setCurrentRecord(sourceTable, record);
            }
        }
        Variable idObj = recordTree.get(sourcePath, null);
        if (!Printer.skipChecks) {
            if (idObj == null) {
                recordTree.setCurrentRecord(currentTable, -1);
                return;
            }
        }
        int recordID = idObj.toInt();

        recordTree.loadRecord(currentTable, recordID);
        if(Printer.skipChecks) {
            recordTree.setCurrentRecord(currentTable, -1);
        }
    }

    /**
     * Prints the page record at currentIndex. Ids 1 to 9999999 are loaded directly; other values
     * clear the table and swap in a node built from XML, reusing the node's own attributes.
     */
    void printRecordNode(Node node) {
        if (pageRecordIndexes == null) {
            return;
        }
        if (pageRecordIndexes.size() < 1) {
            return;
        }
        int recordIndex = pageRecordIndexes.get(currentIndex).intValue();
        String tmpStr = null;
        if (recordIndex > 0 && recordIndex < 10000000) {
            recordTree.loadRecord(strings[57], recordIndex);
        } else {
            recordTree.setCurrentRecord(strings[57], -1);
            if (!node.hasChildNodes()) {
                return;
            }
            // -2 and 0 wrap a bundle message in the same XML frame; -1 first stores a temporary
            // value for the field when it is missing.
            if (recordIndex == -2) {
                node = buildNodeFromXml(node, strings[97]
                        + resourceBundle.getString(strings[102])
                        + strings[96]);
            } else if (recordIndex == -1) {
                if (recordTree.get(strings[33], null) == null) {
                    tmpStr = resourceBundle.getString(strings[100]);
                    recordTree.store(strings[33], tmpStr, null);
                }
                node = buildNodeFromXml(node, strings[94]);
            } else if (recordIndex == 0) {
                node = buildNodeFromXml(node, strings[97]
                        + resourceBundle.getString(strings[104])
                        + strings[96]);
            } else {
                // Indexes from 10000000 upward select a record of the second table with the offset
                // removed; for example 10000042 loads record 42.
                node = buildNodeFromXml(node, strings[99]);
                recordTree.loadRecord(strings[95], recordIndex - 10000000);
            }
            if (node == null) {
                return;
            }
        }

        AttributeMap attributes = new AttributeMap(node.getAttributes());
        int left = attributes.getInt("");
        int top = attributes.getInt("");
        // A positive left or top puts the node in its own frame. The border is 0 or 1 for the two
        // recognised names and 3 otherwise, with 0.4 cm left and 0.2 cm top padding.
        if (left > 0 || top > 0) {
            int right = attributes.getInt(strings[9]);
            int bottom = attributes.getInt(strings[8]);
            String borderName = attributes.getString(strings[98]);
            int border = 3;
            if (borderName != null && borderName.equals(strings[103])) {
                border = 0;
            } else if (borderName != null && borderName.equals(strings[101])) {
                border = 1;
            }
            PFFrame frame = report.startFrame(left, top, right, bottom, border);
            frame.setLeftMargin(new PFCmUnit(0.4));
            frame.setTopMargin(new PFCmUnit(0.2));
            DataSource printer = new DataSource(this);
            printer.print(report, node, calculator);
            report.endFrame();
        } else {
            new DataSource(this).print(report, node, calculator);
        }
        // remove the value stored for this node only
        if (tmpStr != null) {
            // The temporary value is removed and its changed flag reset, so the record tree keeps
            // no trace of it after this node.
            recordTree.remove(strings[33], null);
            recordTree.resetChanged(strings[33]);
        }
    }

    /**
     * Prints the node once for each other positive record on the page, after a heading line in the
     * node's font. For example indexes [5, 7, -1] with currentIndex 0 print record 7 only, and
     * fewer than two entries print nothing.
     */
    void printLines(Node node) {
        if (pageRecordIndexes == null) {
            return;
        }
        if (pageRecordIndexes.size() < 2) {
            return;
        }
        AttributeMap attributes = new AttributeMap(node.getAttributes());
        String text = attributes.getString(strings[58]);
        report.addNewLine();
        FontItem font = FontItem.getFont(report.getBaseFont(), attributes);
        if (!Printer.skipChecks) {
            report.setFont(font);
            if (text != null) {
                report.addText(text);
            }
        } else {
            report.addText(text);
        }
        DataSource printer = new DataSource(this);
        for (int i = 0; i < pageRecordIndexes.size(); i++) {
            if (i == currentIndex) {
                continue;
            }
            int recordIndex = pageRecordIndexes.get(i).intValue();
            if (recordIndex <= 0) {
                continue;
            }
            if (recordTree.loadRecord(strings[57], recordIndex)) {
                printer.print(report, node, calculator);
            }
        }
    }

    /**
     * Frames the node with 0.1 cm padding on each side; the frame is started with style 1 and the
     * border attribute then replaces that style.
     */
    void printFrame(Node node) {
        AttributeMap attributes = new AttributeMap(node.getAttributes());
        int left = attributes.getInt("");
        int top = attributes.getInt("");
        int right = attributes.getInt(strings[9]);
        int bottom = attributes.getInt(strings[8]);
        int border = attributes.getInt(strings[10]);
        PFFrame frame = report.startFrame(left, top, right, bottom,
                1);
        frame.setLeftMargin(new PFCmUnit(0.1));
        frame.setRightMargin(new PFCmUnit(0.1));
        frame.setTopMargin(new PFCmUnit(0.1));
        frame.setBottomMargin(new PFCmUnit(0.1));
        frame.setBorderStyle(border);
        DataSource printer = new DataSource(this);
        printer.print(report, node, calculator);
        report.endFrame();
    }

    /**
     * Lays the container's images out in a grid of cells, scaling each one into its cell and
     * starting new lines and pages as needed. Per-line count, rows per page, annotations and
     * measurements come from the setters when set and from the node's attributes otherwise.
     */
    void printImages(Node node) {
        if (imageContainer == null) {
            return;
        }
        DCMImage images[] = imageContainer.getImages();
        if (images == null) {
            return;
        }
        if (images.length == 0) {
            return;
        }
        AttributeMap attributes = new AttributeMap(node.getAttributes());
        int perLine;
        if (imagesPerLine > 0) {
            perLine = imagesPerLine;
        } else {
            perLine = attributes.getInt(strings[2]);
        }
        boolean includeViewerAnnotations;
        if (annotations == null) {
            includeViewerAnnotations = attributes
                    .getBoolean(strings[1]);
        } else {
            includeViewerAnnotations = annotations;
        }
        boolean includeMeasures;
        if (measurements == null) {
            includeMeasures = attributes
                    .getBoolean(strings[0]);
        } else {
            includeMeasures = measurements;
        }
        int columnsPerPage;
        if (linesPerPage >= 0) {
            columnsPerPage = linesPerPage;
        } else {
            columnsPerPage = attributes.getInt(strings[3]);
        }
        if (images.length > 0) {
            report.addNewLine();
        }
        PFSize pageSize = report.getPrintSize();
        // Each cell is the print width divided by the per-line count, and the print height divided
        // by the rows per page, or the full height when the row count is 0.
        double imageLeft = pageSize
                .getWidth().getPoints() / perLine;
        double imageHeight;
        if (columnsPerPage > 0) {
            imageHeight = pageSize.getHeight().getPoints() / columnsPerPage;
        } else {
            imageHeight = pageSize.getHeight().getPoints();
        }
        int columnsLeft = 0;
        int lineCount = 1;
        for (DCMImage image : images) {
            BufferedImage bufferedImage = null;
            try {
                bufferedImage = image.getFrame(0, includeViewerAnnotations,
                        includeMeasures, 0);
            } catch (Exception e) {
                ErrorReport.process(e, strings[4]);
            }
            if (bufferedImage == null) {
                continue;
            }
            int wd = bufferedImage.getWidth();
            int ht = bufferedImage.getHeight();
            PFSize size = new PFSize();
            // scale the image keeping the aspect ratio
            double scaleFactor;
            int xOffset;
            // Images wider than the cell's shape fit the width and others fit the height, with 4
            // points of padding on each side. For a 200×300 cell, a 400×300 image scales by
            // 192/400 = 0.48 to 192×144 at x+4, and a 100×400 image scales by 292/400 = 0.73 to
            // 73×292, centred at 4 + (200−73)/2 = 67.
            if (((double) wd / ht) > (imageLeft / imageHeight)) {
                scaleFactor = (imageLeft - 8.0) / wd;
                xOffset = columnsLeft + 4;
            } else {
                scaleFactor = (imageHeight - 8.0) / ht;
                xOffset = (int) (columnsLeft + 4 + (imageLeft - wd * scaleFactor) / 2.0);
            }
            report.moveAnchor(xOffset);
            size.getWidth().setPoints(wd * scaleFactor);
            size.getHeight().setPoints(ht * scaleFactor);
            // start a new page when the image does not fit
            double columnBottom = report.getSpaceLeft().getHeight().getPoints();
            double imageBottom = size.getHeight().getPoints();
            // When the space left on the page is lower than the image, a new page starts and the
            // image goes back to the first column.
            if (columnBottom < imageBottom) {
                report.addNewPage();
                columnsLeft = 0;
                report.moveAnchor(xOffset);
            }
            report.addImage(bufferedImage, size, image.getComment());
            columnsLeft = (int) (columnsLeft + imageLeft);
            // The grid wraps when another cell would not fit: on a 600 point width with 200 point
            // cells, the positions 200 and 400 keep the line, and 600 exceeds 400 and wraps. The
            // wrap starts a new page once lineCount reaches the rows per page.
            if (columnsLeft > report.getPrintSize().getWidth().getPoints() - imageLeft) {
                columnsLeft = 0;
                if (lineCount >= columnsPerPage && columnsPerPage > 0) {
                    report.addNewPage();
                    lineCount = 1;
                } else {
                    report.addNewLine();
                    lineCount++;
                }
            } else {
                report.moveAnchor(columnsLeft);
            }
        }
        if (images.length > 0) {
            report.addNewLine();
        }
    }

    /**
     * Draws each chart entry as a Graph filled from the record tree, in cells of print width
     * divided by imagesPerLine. Cells are square, except that one chart per line is half the page
     * height tall; a width of 500 and height of 700 give 500×350.
     */
    void printCharts(Vector<ChartEntry> chartEntries, int imagesPerLine, boolean printReference) {
        PFSize pageSize = report.getPrintSize();
        double chartWidth = pageSize
                .getWidth().getPoints() / imagesPerLine;
        double chartHeight = chartWidth;
        if (imagesPerLine == 1) {
            chartHeight = pageSize.getHeight().getPoints() / 2.0;
        }
        if (chartEntries.size() > 0) {
            report.addNewLine();
        }
        report.addNewLine();
        int columnsLeft = 0;
        for (ChartEntry entry : chartEntries) {
            double columnBottom = report.getSpaceLeft().getHeight().getPoints();
            // A chart that does not fit in the space left starts a new page at the first column.
            if (columnBottom < chartHeight) {
                report.addNewPage();
                columnsLeft = 0;
            }
            // set the chart attributes
            Graph graph = new Graph();
            graph.setChart(entry.chart, recordTree.getCalculator());
            recordTree.createGraphData(graph);
            graph.setShowReference(printReference);
            graph.setSize((int) chartWidth, (int) chartHeight);
            graph.doLayout();
            PFVisualComponent component = new PFVisualComponent();
            component.setComponent(graph);
            report.addComponent(component, false);
            columnsLeft = (int) (columnsLeft + chartWidth);
            if (columnsLeft > report.getPrintSize().getWidth().getPoints() - chartWidth) {
                columnsLeft = 0;
                report.addNewLine();
            } else {
                report.moveAnchor(columnsLeft);
            }
        }
        if (chartEntries.size() > 0) {
            report.addNewLine();
        }
    }

    /**
     * Replace the first $ character in <code>s2</code> with the contents of
     * <code>s1</code>.
     *
     * @param s1 the text to insert
     * @param s2 text to be substituted
     * @return the substituted text, or <code>s1</code> when <code>s1</code> or <code>s2</code> is empty
     */
    static String substituteDollar(String s1, String s2) {
        // Only the first '$' is replaced: s1 "12" and s2 "Age: $ years" give "Age: 12 years". An
        // empty s1 returns an empty string, and a null or empty s2 returns s1.
        if (!Printer.skipChecks) {
            if (s1.length() == 0) {
                return s1;
            }
        }
        if (!Printer.skipChecks) {
            if (s2 == null || s2.equals("")) {
                return s1;
            }
            int idx = s2.indexOf('$');
            if (idx >= 0) {
                s2 = s2.substring(0, idx) + s1 + s2.substring(idx + 1);
            }
            return s2;
        } else {
            return s1;
        }
    }

    /**
     * Replace internal text string codes of the type @123 with text items
     * from the dictionary, where 123 is the dna code. An @ that is not
     * followed by digits is kept as it is.
     *
     * @param s replace marks in this string
     * @return expanded string
     */
    protected static String expandAtReferences(String s) {
        // Replaces each '@' followed by digits with Text.get of that number, so "see @12" inserts
        // the text for 12. An '@' with no digit after it, or at the very end, is kept. A digit run
        // too long for an int makes parseInt throw.
        if(!Printer.skipChecks) {
            if (s.indexOf('@') < 0) {
                return s;
            }
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < s.length()) {
                char ch = s.charAt(i);
                if (ch != '@' || i == s.length() - 1) {
                    sb.append(ch);
                    i++;
                    continue;
                }
                int end = i + 1;
                while (end < s.length() && Character.isDigit(s.charAt(end))) {
                    end++;
                }
                if (end <= i + 1) {
                    sb.append('@');
                } else {
                    int dna = Integer.parseInt(s.substring(i + 1, end));
                    sb.append(Text.get(dna));
                }
                i = end;
            }
            s = sb.toString();
            return s;
        } else {
            return s;
        }
    }

    /**
     * Parses the XML text after XMLUtils.convertChars and copies the original node's attributes
     * onto the new root, so its geometry and border attributes still apply. getBytes uses the
     * platform charset, and null is returned when parsing fails.
     */
    private Node buildNodeFromXml(Node node, String xmlStr) {
        DocumentReader reader = new DocumentReader(strings[92], false);
        String tmpStr = XMLUtils.convertChars(xmlStr);
        Document document = reader.readDocument(new ByteArrayInputStream(tmpStr.getBytes()));
        if (document == null) {
            return null;
        }
        Element rootElement = document.getDocumentElement();
        rootElement.normalize();
        // copy the attributes of the original node
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                String name = attribute.getNodeName();
                String value = attribute.getNodeValue();
                rootElement.setAttribute(name, value);
            }
        }
        return rootElement;
    }

    public void addReportPrinterListener(ReportPrinterListener reportPrinterListener) {
        listeners.add(reportPrinterListener);
    }

    public void removeReportPrinterListener(ReportPrinterListener reportPrinterListener) {
        listeners.remove(reportPrinterListener);
    }

    private void loadSettings() {
        // Reads the general value first; when the switch property equals its default (ignoring
        // case), the machine-specific value replaces it.
        machineProperty = AProperties.get(strings[65], "");
        useMachineProperty = AProperties.get(strings[64], strings[63])
                .equalsIgnoreCase(strings[63]);
        fileNamePattern = AProperties.get(strings[61], strings[62]);
        if (!Printer.skipChecks) {
            if (useMachineProperty) {
                machineProperty = AProperties.getMachineProperty(strings[65], "");
            }
        } else {
            machineProperty = AProperties.getMachineProperty(strings[65], "");
        }
    }

    public static ResourceBundle getResource() {
        // Static access for helpers; loads the bundle lazily like the constructors do.
        if (!Printer.skipChecks) {
            if (Lang.resourceRequiresLoading(resourceBundle)) {
                resourceBundle = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
            }
        }
        return resourceBundle;
    }

    /** A field that the user's dictionary settings hide. */
    boolean isFieldHidden(String field) {
        // Delegates to DictUserItem with 0 as the second argument.
        return com.miroria.api.data.DictUserItem.isHidden(field, 0);
    }

    /** Prints a table element of a template. */
    void printTable(Node node) {
        // Any failure while printing the table is reported and not passed to the caller, so the
        // rest of the report continues.
        try {
            new TableNodePrinter(this).print(node);
        } catch (Exception e) {
            ErrorReport.process(e);
        }
    }

    /** Prints the values of the record, for checking a template. */
    void printDebug() {
        // Prints the record tree's text form followed by a new line; String.valueOf prints "null"
        // when there is no tree.
        report.addText(String.valueOf(recordTree));
        report.addNewLine();
    }

    @Override
    public TempDirectoryHlpr getTempDirectoryHlpr() {
        return new MiroriaTempDirectoryHlpr();
    }

    public void setPrintImages(boolean printImages) {
        this.printImages = printImages;
    }

    public void setPrintCharts(boolean printCharts) {
        this.printCharts = printCharts;
    }

    public ChartSelector setUseAlternateChartSelector() {
        // Stores the shared ChartSelector instance in this printer and returns it.
        chartSelector = ChartSelector.getInstance();
        return chartSelector;
    }

    public Element getRootElement() {
        return rootElement;
    }

    public String[] getReportPaths() {
        // Loads the paths only when none are known yet, as read does.
        if (!Printer.skipChecks) {
            if ((reportPaths == null) || (reportPaths.length == 0)) {
                loadReportPaths();
            }
        } else {
            loadReportPaths();
        }
        return reportPaths;
    }

    public void setImagesPerLine(int imagesPerLine) {
        this.imagesPerLine = imagesPerLine;
    }

    /**
     * Sets the rows of images per page, not the lines of text; 0 is a valid override meaning one
     * full-height row.
     */
    public void setLinePerPage(int linesPerPage) {
        this.linesPerPage = linesPerPage;
    }

    /**
     * Lets helpers reset the markSeen history in the middle of a report.
     */
    void clearVisited() {
        visitedKeys.clear();
    }

    /**
     * Set the page orientation.
     *
     * @param orientation the page orientation (landscape or portrait)
     */
    public void setOrientation(PFPageFormat.Orientation orientation) {
        // Passing NONE hands the choice back to the template attribute.
        this.orientation = orientation;
    }

    /**
     * Set the annotations property.
     *
     * @param annotations the property
     */
    public void setAnnotations(boolean annotations) {
        this.annotations = annotations;
    }

    /**
     * Set the measurements property.
     *
     * @param measurements the property
     */
    public void setMeasurements(boolean measurements) {
        this.measurements = measurements;
    }

    /**
     * XORs each character with one of five fixed values chosen by its position modulo 5, and
     * interns the result so equal strings share one instance.
     */
    private static String decode(String s) {
        char chars[] = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 115;
                    break;
                case 1:
                    i2 = 68;
                    break;
                case 2:
                    i2 = 7;
                    break;
                case 3:
                    i2 = 35;
                    break;
                default:
                    i2 = 39;
                    break;
            }
            chars[i] = (char) (ch ^ i2);
        }
        return new String(chars).intern();
    }
}
