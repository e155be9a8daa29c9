/*
 * Lays out the audit overview: a top strip with a record-type combo and from/to date fields, and a
 * tabbed pane holding one GraphPanel per analyte in frame.analytes, titled with the analyte's
 * dictionary label. Combo and date changes go to listener objects that hold this panel, and the
 * date fields start from the frame's current window. The fonts, strokes and date format are kept
 * as package fields and are not drawn with inside this class.
 */
package com.miroria.app.audit2b;

import com.miroria.api.biochemistry.Biochemistry;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.DateField;
import com.miroria.api.data.Dictionary;
import com.miroria.api.help.AHelp;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.metal.MetalLookAndFeel;

class AuditOverviewPanel extends FilterPanel {

    DateField fromDate2 = new DateField();
    DateField toDate2 = new DateField();
    AComboBox typeCombo = new AComboBox();
    String selectedAnalyte;
    Font titleFont;
    Font plainFont;
    Font boldFont;
    BasicStroke thickStroke = new BasicStroke(2f);
    BasicStroke thinStroke = new BasicStroke(0.5f);
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Help id, label text, resource keys and BorderLayout constraints, built once through decode.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an encoded string literal with a five-position XOR key.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 84;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    AuditOverviewPanel(AuditFrame frame) {
        super(frame);
        // Registers this panel's help id; setVisible repeats it for the parent and frame each time
        // the panel is shown.
        AHelp.setHelpId(this, STRINGS[2]);
        setLayout(new BorderLayout());
        JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        add(controlPanel, STRINGS[5]);
        // This label text is used as it stands, not looked up in the resources like the two date
        // labels.
        controlPanel.add(new JLabel(STRINGS[1]));
        controlPanel.add(typeCombo);
        typeCombo.addItemListener(new OverviewSelectionListener(this));
        controlPanel.add(new JLabel(AuditFrame.resources.getString(STRINGS[0])));
        controlPanel.add(fromDate2);
        controlPanel.add(new JLabel(AuditFrame.resources.getString(STRINGS[4])));
        controlPanel.add(toDate2);
        fromDate2.addDateChangeListener(new OverviewFromDateListener(this));
        toDate2.addDateChangeListener(new ToDateListener(this));
        JTabbedPane overviewPanel = new JTabbedPane();
        add(overviewPanel, STRINGS[3]);
        for (String analyte : this.frame.analytes) {
            GraphPanel p = new GraphPanel(this, analyte);
            overviewPanel.addTab(Dictionary.getLabel(Biochemistry.getAnalyteValue(analyte)), p);
        }
        fromDate2.setDate(frame.fromDate);
        toDate2.setDate(frame.toDate);
        // Three fonts derived from the Metal control font: bold 14 for titles, plain and bold 11
        // for other text.
        titleFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.BOLD, 14f);
        plainFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.PLAIN, 11f);
        boldFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.BOLD, 11f);
    }

    @Override
    void setTypes() {
        // Clearing first keeps repeated calls from duplicating entries.
        typeCombo.removeAllItems();
        for (String type : frame.data.names) {
            typeCombo.addItem(type);
        }
        typeCombo.setSelectedItem(frame.data.counter.getMax());
    }

    @Override
    void setKits() {
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        // Only on showing are the parent and frame help ids pointed at this panel, so context help
        // follows whichever panel was shown last.
        if (b) {
            AHelp.setHelpId(getParent(), STRINGS[2]);
            AHelp.setHelpId(frame, STRINGS[2]);
        }
    }
}
