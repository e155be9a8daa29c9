package com.miroria.app.print;

import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFCmUnit;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFPageFormat;
import com.miroria.api.print.framework.PFSize;
import com.miroria.api.print.framework.PFTableCell;
import com.miroria.api.print.framework.Report;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.print.resource.Resource;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Base class for printing a report.
 */
public abstract class Printer {
    static JWindow splashWindow;
    protected Properties props = new Properties();
    public FontItem baseFont;
    protected Report report;
    public boolean landscape;
    static Point dragLocation;
    protected static String mUnit;
    /**
     * Document the report is created on.
     */
    private PFDocument document = new PFDocument();
    private PrintSelector printSelector;
    /**
     * State of control key.
     */
    protected static boolean isControlPress;
    /**
     * Language specific text items.
     */
    private static AResource resource;
    public static boolean skipChecks;

    /**
     * Create report object with properly initialized fields.
     */
    public Printer() {
        resource = getResource();

        mUnit = AProperties.get(strings[6], strings[3]);

        /*
         * Initialize the base font.
         */
        String lFontFamilyName = AProperties.get(strings[8], strings[5]);
        int lPointSize = AProperties.getInt(strings[7], PFTableCell.DEFAULT_FONT.getSize());
        baseFont = new FontItem(lFontFamilyName, 0, lPointSize);

        Report.setRTL(Lang.isRTL());
    }

    /**
     * Create default print mode dialog.
     *
     * @return status
     */
    public boolean PrintDialog() {
        return PrintDialog(true, true, null);
    }

    /**
     * Create print mode dialog.
     *
     * @param lMultiUser
     *            passed on to the print selector
     * @param lAskSelection
     *            if to display selection dialog
     * @param lPrintOption
     *            print option to select, or null
     * @return status
     */
    public boolean PrintDialog(boolean lMultiUser, boolean lAskSelection,
            PrintSelector.Mode lPrintOption) {
        boolean lStatus = skipChecks;

        printSelector = createPrintSelector(lMultiUser);
        try {
            initDialog(printSelector);
        } catch (InitDialogException iErr) {
            ErrorReport.process(iErr, resource.getString(strings[4]),
                    iErr.getMessage());

            // Drop the selector if its initialization failed
            printSelector = null;

            return false;
        }

        /*
         * Show the selector only if asked to.
         */
        printSelector.setVisible(lAskSelection);

        PFPageFormat pageFormat = new PFPageFormat();
        pageFormat
                .setPageOrientation(landscape ? PFPageFormat.Orientation.LANDSCAPE
                        : PFPageFormat.Orientation.PORTRAIT);

        report = new Report(document, pageFormat.getPageOrientation());

        /*
         * Let the report be built
         */
        report = createReport();

        if (!lStatus && report == null) {
            return false;
        }

        /*
         * Get the document and specify page properties
         */
        PFDocument lForm = report.getDocument();

        pageFormat.setPageSize(2);

        if (lPrintOption != null) {
            printSelector.setMode(lPrintOption);
        }

        int lMode = printSelector.getMode().ordinal() + 1;
        if (!lStatus) {
            switch (lMode) {
            case 1: {
                /*
                 * Print directly
                 */
                HashPrintRequestAttributeSet pset = new HashPrintRequestAttributeSet();
                if (!lStatus) {
                    if (landscape) {
                        pset.add(OrientationRequested.LANDSCAPE);
                    }
                    lForm.print(pset);
                }
                if (lStatus) {
                    break;
                }
                return true;
            }
            case 2:
                /*
                 * Print after preview
                 */
                break;
            default:
                /*
                 * Nothing to print.
                 */
                return false;
            }
            printDocument(lForm);
            if (!lStatus) {
                return true;
            }
            return false;
        }
        return (lMode & 1) != 0;
    }

    /**
     * Handle printing of document.
     *
     * @param lForm
     *            document to print/preview
     */
    protected void printDocument(PFDocument lForm) {
        boolean lStatus = skipChecks;

        lForm.showPageDialog(true);
        lForm.showPrintDialog(true);
        if (!lStatus) {
            if (!lForm.printPreview()) {
                return;
            }
        }
        lForm.print();
    }

    /**
     * Create decorated print selector.
     *
     * @param multiUser
     *            passed on to the print selector
     * @return decorated print selector
     */
    protected PrintSelector createPrintSelector(boolean multiUser) {
        return new PrintSelector(multiUser);
    }

    /**
     * Get reference to the print selector.
     *
     * @return reference to the print selector
     */
    public PrintSelector getPrintDialog() {
        return printSelector;
    }

    /**
     * Convert page format to a size of the framework.
     *
     * @param lFormat
     *            object to convert
     * @return created size
     */
    protected static PFSize toPFSize(PageFormat lFormat) {
        int lWidth = (int) (lFormat.getWidth() / 0.72f);
        int lHeight = (int) (lFormat.getHeight() / 0.72f);
        if (mUnit.equals(strings[3])) {
            return new PFSize(new PFInchUnit(lWidth / 100),
                    new PFInchUnit(lHeight / 100));
        } else {
            return new PFSize(new PFCmUnit(lWidth / 100),
                    new PFCmUnit(lHeight / 100));
        }
    }

    /**
     * Initialize the print selector dialog.
     *
     * @param lDialog
     *            dialog to decorate.
     * @throws InitDialogException
     *             thrown if initialization fails
     */
    abstract public void initDialog(final JDialog lDialog)
            throws InitDialogException;

    /**
     * Get the base font.
     *
     * @return base font
     */
    protected FontItem getBaseFont() {
        return baseFont;
    }

    /**
     * Get print size.
     *
     * @return print size of the report in the current unit
     */
    public PFSize getPrintSize() {
        double lWidth = report.getPrintSize().getWidth().getUnits();
        double lHeight = report.getPrintSize().getHeight().getUnits();

        if (mUnit.equals(strings[3])) {
            return new PFSize(new PFInchUnit(lWidth), new PFInchUnit(lHeight));
        } else {
            return new PFSize(new PFCmUnit(lWidth), new PFCmUnit(lHeight));
        }
    }

    /**
     * Clear the document cache.
     */
    public static void reset() {
        ReportPrinter.documentCache.clear();
    }

    /**
     * Get report that is to be printed.
     *
     * @return reference to the report
     */
    public Report getReport() {
        return report;
    }

    /**
     * Show a Splash Screen.
     */
    protected static void showSplash(String lMessage) {
        boolean lStatus = skipChecks;

        Frame lOwner = AGlobal.getFrame();

        if (!lStatus && lOwner == null) {
            return;
        }

        Rectangle lBounds = lOwner.getBounds();

        splashWindow = new JWindow(lOwner);
        splashWindow.getRootPane().setBorder(BorderFactory
                .createBevelBorder(BevelBorder.RAISED));

        JLabel lLabel = new JLabel("", SwingConstants.CENTER);
        lLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        splashWindow.getContentPane().add(lLabel, strings[2]);

        /*
         * Get icon
         */
        URL lImageURL = lOwner.getClass().getResource(strings[1]);
        lLabel.setIcon(new ImageIcon(lImageURL));

        lLabel = new JLabel(lMessage, SwingConstants.CENTER);
        lLabel.setBorder(BorderFactory.createEmptyBorder(28, 8, 28, 28));
        splashWindow.getContentPane().add(lLabel, strings[0]);

        splashWindow.pack();
        splashWindow.setLocation(lBounds.x
                + (lBounds.width - splashWindow.getWidth()) / 2, lBounds.y
                + (lBounds.height - splashWindow.getHeight()) / 2);
        splashWindow.setVisible(true);
        splashWindow.toFront();

        splashWindow.addMouseMotionListener(new PrinterDragListener());
    }

    /**
     * Hide Splash Screen.
     */
    protected static void hideSplash() {
        JWindow lSplashWindow = splashWindow;

        if (!skipChecks) {
            if (lSplashWindow != null) {
                splashWindow.setVisible(false);
                lSplashWindow.dispose();
            }
        } else {
            lSplashWindow.dispose();
        }

        splashWindow = null;
    }

    public void setReportMargins() {

        double lLeft = Double.valueOf(AProperties.get(strings[9], ""));
        double lTop = Double.valueOf(AProperties.get(strings[12], ""));
        double lRight = Double.valueOf(AProperties.get(strings[10], strings[11]));
        double lBottom = Double.valueOf(AProperties.get(strings[13], strings[11]));

        if (!skipChecks) {
            if (!mUnit.equals(strings[3])) {
                lLeft /= 2.54;
                lTop /= 2.54;
                lRight /= 2.54;
                lBottom /= 2.54;
            }

            report.setMargins(new PFInchUnit(lLeft), new PFInchUnit(lRight),
                    new PFInchUnit(lTop), new PFInchUnit(lBottom));
        }
    }

    /**
     * Process report.
     *
     * @return report to print. null if an error occurred
     */
    public Report createReport() {
        Report lReport = report;

        lReport.addNewPage();
        setReportMargins();

        return lReport;
    }

    public static AResource getResource() {
        AResource lResource = resource;

        if (!skipChecks) {
            if (Lang.resourceRequiresLoading(lResource)) {
                resource = (AResource) ResourceBundle.getBundle(
                        Resource.class.getName(), Lang.getCurrentLocale());
            }

            lResource = resource;
        }
        return lResource;
    }

    /**
     * Exception to use if initDialog() failed.
     */
    public class InitDialogException extends Exception {
        /**
         * Construct exception object.
         *
         * @param lDetails
         *            more details about the cause of the exception.
         */
        public InitDialogException(String lDetails) {
            super(lDetails);
        }
    }

    /**
     * Encrypted strings.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("") };

    /**
     * Decode a string encrypted with this class's key.
     */
    private static String decode(String lText) {
        char[] lChars = lText.toCharArray();
        for (int i = 0; i < lChars.length; i++) {
            int lKey;
            switch (i % 5) {
            case 0:
                lKey = 46;
                break;
            case 1:
                lKey = 87;
                break;
            case 2:
                lKey = 68;
                break;
            case 3:
                lKey = 111;
                break;
            default:
                lKey = 123;
                break;
            }
            lChars[i] = (char) (lChars[i] ^ lKey);
        }
        return new String(lChars).intern();
    }

    /**
     * Tracker for the control key.
     */
    static {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(
                new ControlKeyTracker());

        /*
         * Information about dragging the splash screen.
         */
        dragLocation = null;
    }
}
