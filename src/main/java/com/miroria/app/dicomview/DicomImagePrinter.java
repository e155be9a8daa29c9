/*
 * Shows a print-options dialog for the images held in an image container and turns the choices
 * into a printed, audited report. setImageContainer must be called before initDialog, and
 * setRecordTree before createReport; each of these checks for null. initDialog builds three radio
 * groups and two check boxes, then restores the saved choices from loadSettings by clicking the
 * matching buttons. createReport passes imagesPerLine, linesPerPage and the check boxes to a
 * ReportPrinter, and printDocument previews, prints and stores an audit entry. Every method reads
 * the shared static DCMImage.mode, and a nonzero value changes which branches run.
 */
package com.miroria.app.dicomview;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.ARadioButton;
import com.miroria.api.data.RecordTree;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.print.framework.PFPageFormat;
import com.miroria.api.print.framework.Report;
import com.miroria.api.print.framework.preview.PFEditablePreview;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.AuditTrail;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.print.ImageContainer;
import com.miroria.app.print.Printer;
import com.miroria.app.print.ReportPrinter;

import java.io.OutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.hs.formlayout.FormPanel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DicomImagePrinter extends Printer
{
    /**
     * Images per row and rows per page, passed to the ReportPrinter in createReport. Both start at
     * 0, and this class's own methods only read them.
     */
    int imagesPerLine = 0;
    int linesPerPage = 0;

    ARadioButton singleImageRadio;
    ARadioButton multiImageRadio;
    ARadioButton layoutOneRadio;
    ARadioButton layoutTwoRadio;
    ARadioButton layoutThreeRadio;
    ARadioButton columnOneRadio;
    ARadioButton columnTwoRadio;
    ARadioButton columnThreeRadio;
    ARadioButton columnFourRadio;
    ARadioButton columnFiveRadio;
    ARadioButton columnSixRadio;
    /**
     * Created at construction so that createReport can read both boxes even if initDialog never
     * ran; initDialog replaces them with fresh boxes.
     */
    ACheckBox annotationsBox = new ACheckBox(DCMViewDialog.getResource().getString(strings[22]));
    ACheckBox measurementsBox = new ACheckBox(DCMViewDialog.getResource().getString(strings[27]));
    private ImageContainer imageContainer = null;
    private RecordTree recordTree = null;
    /**
     * Filled once by the static initializer; the entries serve as resource keys, property names,
     * XML element and attribute names, a layout constraint and record-tree keys.
     */
    private static final String[] strings;

    @Override
    public void initDialog(JDialog dialog) throws InitDialogException
    {
        // Read once per call; a nonzero value turns off several null checks and changes how the
        // restore switches below run.
        int mode = DCMImage.mode;
        AResource res = DCMViewDialog.getResource();
        DCMImage[] images = null;
        if (mode != 0 || imageContainer != null)
        {
            images = imageContainer.getImages();
        }

        // The dialog is built only when a container exists and holds at least one image; otherwise
        // the else branch throws InitDialogException with a resource message.
        if (imageContainer != null && (mode != 0 || images != null) && images.length != 0)
        {
            FormPanel panel = new FormPanel(6, 6, 30, 8);
            dialog.getContentPane().add(panel, strings[19]);
            panel.add(new JLabel(res.getString(strings[18]) + " "), 1, 1);
            singleImageRadio = new ARadioButton(Printer.getResource().getString(strings[24]));
            multiImageRadio = new ARadioButton(Printer.getResource().getString(strings[26]));
            ButtonGroup landscapeGroup = new ButtonGroup();
            landscapeGroup.add(singleImageRadio);
            landscapeGroup.add(multiImageRadio);
            // Default choice; a saved flipped setting later switches it by clicking
            // multiImageRadio.
            singleImageRadio.setSelected(true);
            singleImageRadio.addActionListener(new LandscapeOffListener(this));
            multiImageRadio.addActionListener(new LandscapeOnListener(this));
            panel.add(singleImageRadio, 1, 2);
            panel.add(multiImageRadio, 1, 2);
            panel.add(new JLabel(res.getString(strings[20])), 2, 1);
            layoutOneRadio = new ARadioButton("");
            layoutTwoRadio = new ARadioButton("");
            layoutThreeRadio = new ARadioButton("");
            panel.add(layoutOneRadio, 2, 2);
            panel.add(layoutTwoRadio, 2, 3);
            panel.add(layoutThreeRadio, 2, 4);
            ButtonGroup layoutGroup = new ButtonGroup();
            layoutGroup.add(layoutOneRadio);
            layoutGroup.add(layoutTwoRadio);
            layoutGroup.add(layoutThreeRadio);
            // Default layout, kept when the saved page is 0 or below, or is not 1 to 3.
            layoutOneRadio.setSelected(true);
            layoutOneRadio.addActionListener(new ModeOneListener(this));
            layoutTwoRadio.addActionListener(new FirstAdjustListener(this));
            layoutThreeRadio.addActionListener(new FirstAltAdjustListener(this));
            panel.add(new JLabel(res.getString(strings[25])), 3, 1);
            columnOneRadio = new ARadioButton("");
            columnTwoRadio = new ARadioButton("");
            columnThreeRadio = new ARadioButton("");
            columnFourRadio = new ARadioButton("");
            columnFiveRadio = new ARadioButton("");
            columnSixRadio = new ARadioButton(res.getString(strings[21]));
            panel.add(columnOneRadio, 3, 2);
            panel.add(columnTwoRadio, 3, 3);
            panel.add(columnThreeRadio, 3, 4);
            panel.add(columnFourRadio, 3, 5);
            panel.add(columnFiveRadio, 3, 6);
            panel.add(columnSixRadio, 3, 7);
            ButtonGroup columnGroup = new ButtonGroup();
            columnGroup.add(columnOneRadio);
            columnGroup.add(columnTwoRadio);
            columnGroup.add(columnThreeRadio);
            columnGroup.add(columnFourRadio);
            columnGroup.add(columnFiveRadio);
            columnGroup.add(columnSixRadio);
            // Default column choice, kept when the saved rotation is out of range.
            columnSixRadio.setSelected(true);
            columnOneRadio.addActionListener(new SelectFirstModeListener(this));
            columnTwoRadio.addActionListener(new SelectSecondModeListener(this));
            columnThreeRadio.addActionListener(new ModeThreeAction(this));
            columnFourRadio.addActionListener(new ModeFourAction(this));
            columnFiveRadio.addActionListener(new ModeFiveListener(this));
            columnSixRadio.addActionListener(new ModeZeroListener(this));
            // Replaces the boxes made at construction, so these are the ones that createReport
            // reads after the dialog has been shown.
            annotationsBox = new ACheckBox(res.getString(strings[22]));
            measurementsBox = new ACheckBox(res.getString(strings[27]));
            panel.add(annotationsBox, 4, 1);
            panel.add(measurementsBox, 4, 1);
            // An unreadable settings file makes loadSettings throw InitDialogException, which ends
            // initDialog here.
            ViewState state = loadSettings();
            boolean landscape = state.isFlipped();
            // Starts as 1 when flipped and 0 otherwise; when mode is 0 it is replaced by the
            // stored rotation.
            int rotate = landscape ? 1 : 0;
            if (mode == 0)
            {
                if (landscape)
                {
                    // doClick, unlike setSelected, fires the button's action listeners, so
                    // restoring a choice runs the same code as a user click.
                    multiImageRadio.doClick();
                }

                int page = state.getPage();
                if (page > 0)
                {
                    page = state.getPage();
                    // Example: a stored page of 2 clicks layoutTwoRadio and stops. When mode is
                    // nonzero, case 1 falls through to case 2 and then to default, so case 3 is
                    // reached only by a stored value of 3.
                    switch (page)
                    {
                        case 1:
                            layoutOneRadio.doClick();
                            if (mode == 0)
                            {
                                break;
                            }

                        case 2:
                            layoutTwoRadio.doClick();
                            if (mode == 0)
                            {
                                break;
                            }

                        default:
                            break;

                        case 3:
                            layoutThreeRadio.doClick();
                            break;
                    }
                }

                rotate = state.getRotation();
            }

            // When mode is 0, a negative rotation skips the restore and leaves columnSixRadio
            // selected.
            if (mode != 0 || rotate >= 0)
            {
                if (mode == 0)
                {
                    rotate = state.getRotation();
                }

                label234:
                {
                    // Rotation 0 selects columnSixRadio, and 1 to 5 select columnOneRadio to
                    // columnFiveRadio; for example, a stored 4 clicks columnFourRadio. When mode
                    // is 0, each case breaks after its click. Otherwise it falls through and
                    // clicks every later button up to columnFiveRadio.
                    switch (rotate)
                    {
                        case 0:
                            columnSixRadio.doClick();
                            if (mode == 0)
                            {
                                break label234;
                            }

                        case 1:
                            columnOneRadio.doClick();
                            if (mode == 0)
                            {
                                break label234;
                            }

                        case 2:
                            columnTwoRadio.doClick();
                            if (mode == 0)
                            {
                                break label234;
                            }

                        case 3:
                            columnThreeRadio.doClick();
                            if (mode == 0)
                            {
                                break label234;
                            }

                        case 4:
                            columnFourRadio.doClick();
                            if (mode == 0)
                            {
                                break label234;
                            }

                        case 5:
                            columnFiveRadio.doClick();
                            break label234;

                        default:
                            break;
                    }
                }
            }

            annotationsBox.setSelected(state.isAnnotations());
            measurementsBox.setSelected(state.isMeasurements());
            // Packs only after every component is added and restored, so the dialog is sized to
            // its final contents.
            dialog.pack();
            if (AResource.verbose)
            {
                // Raises the shared static mode, which changes the branches of every later call in
                // this class.
                ++mode;
                DCMImage.mode = mode;
            }

        } else
        {
            throw new InitDialogException(res.getString(strings[23]));
        }
        return;
    }

    /**
     * Reads the layout file whose path is the property at strings[1], with strings[0] as the
     * default, into a ViewState. The root attribute strings[14] sets flipped when it equals
     * strings[9] (case ignored). The per-image settings come from the first strings[10] element
     * found under a strings[17] element under a strings[15] child of the root. A file that cannot
     * be read makes it throw InitDialogException.
     */
    private ViewState loadSettings() throws InitDialogException
    {
        int mode = DCMImage.mode;
        ViewState state = new ViewState(this);
        AResource res = DCMViewDialog.getResource();
        ReportPrinter doc = new ReportPrinter();
        if (mode != 0 || doc.read(AProperties.get(strings[1], strings[0])))
        {
            Element root = doc.getRootElement();
            String attr = (new AttributeMap(root.getAttributes())).getString(strings[14]);
            if ((mode != 0 || attr != null) && attr.equalsIgnoreCase(strings[9]))
            {
                state.setFlipped(true);
            }

            NodeList nodes = root.getChildNodes();
            // The walk goes three levels down and compares names without regard to case; each loop
            // stops at once when mode is nonzero, and the state then keeps its defaults.
            for (int i = 0; i < nodes.getLength(); ++i)
            {
                Node node = nodes.item(i);
                if (mode != 0)
                {
                    break;
                }

                if (node.getNodeName().equalsIgnoreCase(strings[15]))
                {
                    NodeList nodes2 = node.getChildNodes();
                    int j = 0;
                    while (j < nodes2.getLength())
                    {
                        Node node2 = nodes2.item(j);
                        if (mode != 0)
                        {
                            break;
                        }

                        boolean fileExists = node2.getNodeName().equalsIgnoreCase(strings[17]);
                        if (mode == 0 && fileExists)
                        {
                            NodeList nodes3 = node2.getChildNodes();
                            for (int k = 0; k < nodes3.getLength(); ++k)
                            {
                                Node node3 = nodes3.item(k);
                                if (mode != 0)
                                {
                                    break;
                                }

                                if (node3 != null && (mode != 0 || node3.getNodeName() != null) && node3.getNodeName().equalsIgnoreCase(strings[10]))
                                {
                                    AttributeMap map = new AttributeMap(node3.getAttributes());
                                    // Page, rotation and the two flags come from this element's
                                    // attributes, converted by AttributeMap.
                                    state.setPage(map.getInt(strings[11]));
                                    state.setRotation(map.getInt(strings[13]));
                                    state.setAnnotations(map.getBoolean(strings[12]));
                                    state.setMeasurements(map.getBoolean(strings[16]));
                                    // Only the innermost loop stops at the first match. A later
                                    // strings[17] or strings[15] node with its own match
                                    // overwrites these values, so the last match in document order
                                    // wins.
                                    if (mode == 0)
                                    {
                                        break;
                                    }
                                }
                            }
                        }

                        ++j;
                        if (mode != 0)
                        {
                            break;
                        }
                    }
                }
            }

        } else
        {
            throw new InitDialogException(res.getString(strings[3]));
        }
        return state;
    }

    /**
     * Returns null unless both the image container and the record tree are set. Otherwise it
     * builds a ReportPrinter over them, with a Calculator over the same tree, and re-reads the
     * layout file used by loadSettings. If that read fails, it writes an error report and returns
     * null.
     */
    @Override
    public Report createReport()
    {
        int mode = DCMImage.mode;
        AResource res = DCMViewDialog.getResource();
        if (mode != 0 || imageContainer != null)
        {
            if (recordTree != null)
            {
                ReportPrinter reportPrinter = new ReportPrinter(imageContainer, recordTree, new Calculator(recordTree));
                if (mode == 0)
                {
                    if (!reportPrinter.read(AProperties.get(strings[1], strings[0])))
                    {
                        ErrorReport.write(res.getString(strings[3]), res.getString(strings[2]));
                        return null;
                    }

                    // The fields still hold 0 unless something outside this class's methods has
                    // set them.
                    reportPrinter.setImagesPerLine(imagesPerLine);
                    reportPrinter.setLinePerPage(linesPerPage);
                }

                // Options that come from the dialog override the values just read from the layout
                // file, so they must be set after read.
                reportPrinter.setOrientation(landscape ? PFPageFormat.Orientation.LANDSCAPE : PFPageFormat.Orientation.PORTRAIT);
                reportPrinter.setAnnotations(annotationsBox.isSelected());
                reportPrinter.setMeasurements(measurementsBox.isSelected());
                // Image printing is always switched on here, whatever the layout file says.
                reportPrinter.setPrintImages(true);
                Report report = reportPrinter.createReport();
                // The print dialog is enabled on the finished report's document before the report
                // is returned.
                report.getDocument().showPrintDialog(true);
                return report;
            }
        }
        return null;
    }

    /**
     * Shows a preview first and prints only if the preview returns true; after a print it may
     * store an audit entry.
     */
    @Override
    protected void printDocument(PFDocument doc)
    {
        int mode = DCMImage.mode;
        boolean isEditable = false;
        // Both dialogs are enabled for the preview step. The page dialog is switched off again
        // before the actual print.
        doc.showPageDialog(true);
        doc.showPrintDialog(true);
        // The editable preview is used only when the property at strings[5] is set and
        // isControlPress is true; in every other case the plain printPreview is used.
        isEditable = AProperties.getBool(strings[5]);
        if (mode == 0)
        {
            if (isEditable)
            {
                isEditable = isControlPress;
                if (isEditable)
                {
                    isEditable = doc.editPreview();
                    if (mode != 0)
                    {
                        isEditable = doc.printPreview();
                    }
                }
                else
                {
                    isEditable = doc.printPreview();
                }
            }
            else
            {
                isEditable = doc.printPreview();
            }
        }

        if (mode == 0)
        {
            // A false result from the preview ends the method with nothing printed and no audit
            // entry.
            if (!isEditable)
            {
                return;
            }

            doc.showPageDialog(false);
            doc.print();
            // Reused as the audit flag: the audit entry is stored only if the last preview shown
            // was a PFEditablePreview.
            isEditable = PFDocument.getLastPreview() instanceof PFEditablePreview;
        }

        if (isEditable)
        {
            AuditTrail aud = new AuditTrail();
            // When the property at strings[8] is set, the report is written into the audit trail's
            // stream. A failed write is passed to ErrorReport.process, and the audit entry is
            // still stored.
            boolean storeDoc = AProperties.getBool(strings[8]);
            int recordId = storeDoc ? 1 : 0;
            if (mode == 0)
            {
                if (storeDoc)
                {
                    OutputStream out = aud.getOutputStream();
                    try
                    {
                        report.write(out);
                    }
                    catch (Exception e)
                    {
                        ErrorReport.process(e);
                    }
                }

                // The record id taken from the property is replaced by the tree's current record
                // id for strings[7]; when mode is nonzero, the 1 or 0 from the property stays.
                recordId = recordTree.getCurrentRecordId(strings[7]);
            }

            // Stores the entry with type 'P', the current record id for strings[6] and a resource
            // message.
            aud.store(recordId, recordTree.getCurrentRecordId(strings[6]), 'P', DCMViewDialog.getResource().getString(strings[4]));
        }

    }

    /**
     * Must be called before initDialog and createReport, which treat a null container as having
     * nothing to print.
     */
    void setImageContainer(ImageContainer imageContainer)
    {
        this.imageContainer = imageContainer;
    }

    /**
     * Needed by createReport and printDocument; createReport returns null without it.
     */
    void setRecordTree(RecordTree recordTree)
    {
        this.recordTree = recordTree;
    }

    /**
     * Runs before any instance exists, so the field initializers that index strings at
     * construction already see the finished table. Each result is interned.
     */
    static
    {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // each entry is XOR-decoded with a repeating five-value key
        for (int n = 0; n < encoded.length; ++n)
        {
            char[] chars = encoded[n].toCharArray();
            int k = 0;
            while (k < chars.length)
            {
                int key;
                switch (k % 5)
                {
                    case 0:
                        key = 74;
                        break;

                    case 1:
                        key = 36;
                        break;

                    case 2:
                        key = 47;
                        break;

                    case 3:
                        key = 80;
                        break;

                    default:
                        key = 114;
                        break;
                }

                chars[k] = (char) (chars[k] ^ key);
                ++k;
            }
            decoded[n] = (new String(chars)).intern();
        }
        strings = decoded;
    }
}
