/*
 * Builds a set of demonstration forms on FormPanel and lets the user switch between them with a
 * row of six buttons. Each static create method makes a new FeaturesPanel, fills it with the pairs
 * from addCommonFields plus its own label and field pairs, and hands it to assemble, which stacks
 * the form above its button row in a vertical top panel. The buttons report to the panel that
 * built them, whose actionPerformed empties that panel's top panel, adds a freshly built one
 * chosen by the event source, and repacks the frame. Label and button texts come from a 24-entry
 * table filled in the static initialiser, and the static flag TestDatascreen.suppressed, flipped
 * here while AResource.verbose is set, narrows which buttons respond.
 */
package org.hs.jfc.test;

import com.miroria.api.utils.AResource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.hs.formlayout.FormPanel;

/**
 * Demonstrates several FormPanel layouts, switched with a row of buttons.
 */
public class FeaturesPanel extends FormPanel implements ActionListener {

    /**
     * Created together in getButtonPanel and compared by identity against the event source in
     * actionPerformed; they stay null until getButtonPanel has built them.
     */
    private JButton buttonFirstPair;
    private JButton buttonSecondPair;
    private JButton buttonThirdPair;
    private JButton buttonFourthPair;
    private JButton buttonFifthPair;
    private JButton buttonSixthPair;

    /**
     * Set by assemble; actionPerformed clears and refills it, so assemble must have run before any
     * button fires.
     */
    private JPanel topPanel; // Holds the presentation panel and the button panel

    private JPanel jPanel = null; // Button panel, created once by getButtonPanel()
    /**
     * Repacked and repainted after each switch so the window resizes to the new form.
     */
    private JFrame frame = null;
    /**
     * Grid settings from the constructor, kept so every replacement panel built in actionPerformed
     * gets the same values as this one.
     */
    private int cols;
    private int rows;
    private int hgap;
    private int vgap;

    /**
     * Creates the first presentation panel.
     */
    public static JPanel start(JFrame frame, int cols, int rows, int hgap, int vgap) {
        // Returns the assembled top panel, not the FeaturesPanel itself, so the caller gets the
        // form and its button row together.
        return createBasicPanel(frame, cols, rows, hgap, vgap);
    }

    /**
    * Constructor for the panel.
    * @param frame needed for repacking.
    */
    private FeaturesPanel(JFrame frame, int cols, int rows, int hgap, int vgap) {
        // Private, so instances come only from the create methods, which fill and assemble them;
        // the grid values go to FormPanel and are also stored for rebuilding.
        super(cols,rows,hgap,vgap);

        this.frame = frame;
        this.cols = cols;
        this.rows = rows;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    /**
    * Adds the fields shared by all presentation panels.
    */
    private void addCommonFields() {

        // Default fill for the right-hand side of each pair
        setDefaultFillRightPct(0.3);


        // Three label and field pairs shared by every presentation; the column counts 8 and 3 give
        // the two text fields different preferred widths.
        JLabel jLabelFirst = new JLabel(strings[22]);

        JTextField fieldFirst = new JTextField(8);
        add(jLabelFirst, fieldFirst, 1, 1);

        JComboBox boxAligned = new JComboBox();
        boxAligned.addItem(strings[23]);
        JLabel jLabelAligned = new JLabel(strings[21]);
        // Alignment hints: the label is centred vertically, and label and box are both set to left
        // alignment so the pair can line up at their left edges.
        jLabelAligned.setAlignmentY((float)0.5);
        jLabelAligned.setAlignmentX((float)0.0);
        boxAligned.setAlignmentX((float)0.0);
        add(jLabelAligned, boxAligned, 2, 1);

        JLabel jLabelNarrow = new JLabel(strings[20]);
        JTextField fieldNarrow = new JTextField(3);
        add(jLabelNarrow, fieldNarrow, 3, 1);
    }

    public JPanel getButtonPanel() {
        // While the shared suppressed flag is set, no buttons are built and the current jPanel is
        // returned as it stands, which is null if this panel has not built one yet.
        if (TestDatascreen.suppressed)
            return jPanel;
        // Lazy creation: the buttons and their panel are built once per FeaturesPanel, on its
        // first call from assemble, and reused afterwards.
        if (jPanel != null)
            return jPanel;
        else {

            // Button texts are taken from the table in a different order from the buttons;
            // actionPerformed matches the button object, so the text only changes what is shown.
            buttonFirstPair = new JButton(strings[5]);
            buttonSecondPair = new JButton(strings[1]);
            buttonThirdPair = new JButton(strings[3]);
            buttonFourthPair = new JButton(strings[0]);
            buttonFifthPair = new JButton(strings[4]);
            buttonSixthPair = new JButton(strings[2]);

            // This panel handles every button, so the panel that made the buttons is the one whose
            // topPanel gets rebuilt.
            buttonFirstPair.addActionListener(this);
            buttonSecondPair.addActionListener(this);
            buttonThirdPair.addActionListener(this);
            buttonFourthPair.addActionListener(this);
            buttonFifthPair.addActionListener(this);
            buttonSixthPair.addActionListener(this);

            // A plain JPanel, so the six buttons sit in its default flow layout in the order
            // added.
            jPanel = new JPanel();
            jPanel.add(buttonFirstPair);
            jPanel.add(buttonSecondPair);
            jPanel.add(buttonThirdPair);
            jPanel.add(buttonFourthPair);
            jPanel.add(buttonFifthPair);
            jPanel.add(buttonSixthPair);
        }
        return jPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Read once up front, so the flag flip at the end does not change which checks this event
        // runs.
        boolean suppressed = TestDatascreen.suppressed;

        // Emptied before any check runs; if the source matches no checked button, the top panel
        // stays empty and the frame is still repacked.
        topPanel.removeAll();  // Clean up to prepare for rebuild

        // While suppressed, only the last check runs, against the first button
        JButton lastButton = buttonFirstPair;
        // Each check compares by identity, so at most one create method runs per event; for
        // example, a click on the third button adds a wide panel and every other check fails.
        if (!suppressed) {
            if(e.getSource() == buttonFirstPair) {
                topPanel.add(createBasicPanel(frame, cols, rows, hgap, vgap));
            }
            if(e.getSource() == buttonSecondPair) {
                topPanel.add(createExtendedPanel(frame, cols, rows, hgap, vgap));
            }
            if(e.getSource() == buttonThirdPair) {
                topPanel.add(createWidePanel(frame, cols, rows, hgap, vgap));
            }
            if(e.getSource() == buttonFourthPair) {
                topPanel.add(createMultiRowPanel(frame, cols, rows, hgap, vgap));
            }
            if(e.getSource() == buttonFifthPair) {
                topPanel.add(createFillPanel(frame, cols, rows, hgap, vgap));
            }
            // The final check is shared: unsuppressed it matches the sixth button, suppressed it
            // matches the first button, which then gets the combo panel instead of the basic one.
            lastButton = buttonSixthPair;
        }
        if(e.getSource() == lastButton) {
            // The added component is the new panel's own top panel, holding its form and buttons,
            // so each switch nests one more top panel inside the one already shown.
            topPanel.add(createComboPanel(frame, cols, rows, hgap, vgap));
        }
        // Pack after the swap so the frame resizes to the new form's preferred size.
        frame.pack();
        frame.repaint();
        if (AResource.verbose) {
            // Inverts the copy read at the start, so with verbose set each event alternates the
            // flag for the next event.
            TestDatascreen.suppressed = !suppressed;
        }
    }

    private void initialize() {
    }

    private static JPanel assemble(FeaturesPanel panel) {
        // Vertical box with the form above its button row; the top panel is stored on the panel so
        // its actionPerformed can replace the contents later.
        panel.topPanel = new JPanel();
        panel.topPanel.setLayout(new BoxLayout(panel.topPanel, BoxLayout.Y_AXIS));
        panel.topPanel.add(panel);
        panel.topPanel.add(panel.getButtonPanel());
        return panel.topPanel;
    }

    /** First presentation panel */
    private static JPanel createBasicPanel(JFrame frame, int cols, int rows, int hgap, int vgap) {
        // Pairs are added in order after the common ones; several share the same numeric
        // arguments, such as two pairs at 1, 2 and three at 4, 2, and some pass an extra fill
        // argument.
        FeaturesPanel panel = new FeaturesPanel(frame, cols, rows, hgap, vgap);
        panel.addCommonFields();

        JComboBox boxCombo = new JComboBox();
        boxCombo.addItem(strings[18]);
        JLabel jLabelCombo = new JLabel(strings[10]);
        panel.add(jLabelCombo, boxCombo, 4, 1);

        JLabel jLabelLeading = new JLabel(strings[13]);
        JTextField fieldText = new JTextField(14);
        panel.add(jLabelLeading, fieldText, 1, 2);

        JLabel jLabelShort = new JLabel(strings[17]);
        JTextField fieldShort = new JTextField(2);
        panel.add(jLabelShort, fieldShort, 1, 2);

        JLabel jLabelSecondRow = new JLabel(strings[12]);
        fieldText = new JTextField(21);
        panel.add(jLabelSecondRow, fieldText, 2, 2);

        JTextField fieldWide = new JTextField(30);
        JLabel jLabelWide = new JLabel(strings[11]);
        panel.add(jLabelWide, fieldWide, 3, 2, 0.0);

        JLabel jLabelFourthRow = new JLabel(strings[6]);
        JTextField fieldFourthRow = new JTextField(15);
        panel.add(jLabelFourthRow, fieldFourthRow, 4, 2, 1);

        JLabel jLabelSmall = new JLabel(strings[15]);
        JTextField fieldSmall = new JTextField(2);
        panel.add(jLabelSmall, fieldSmall, 4, 2);

        JLabel jLabelMedium = new JLabel(strings[16]);
        JTextField fieldMedium = new JTextField(5);
        panel.add(jLabelMedium, fieldMedium, 4, 2, 1);

        return assemble(panel);
    }

    /** Next presentation panel */
    private static JPanel createExtendedPanel(JFrame frame, int cols, int rows, int hgap, int vgap) {

        // Same content as the basic panel plus a fifth 30-column pair added at 5, 2 with an extra
        // argument of 2.
        FeaturesPanel panel = new FeaturesPanel(frame, cols, rows, hgap, vgap);
        panel.addCommonFields();

        JComboBox boxCombo = new JComboBox();
        boxCombo.addItem(strings[18]);
        JLabel jLabelCombo = new JLabel(strings[10]);
        panel.add(jLabelCombo, boxCombo, 4, 1);
        JLabel jLabelLeading = new JLabel(strings[13]);
        JTextField fieldText = new JTextField(14);
        panel.add(jLabelLeading, fieldText, 1, 2);

        JLabel jLabelShort = new JLabel(strings[17]);
        JTextField fieldShort = new JTextField(2);
        panel.add(jLabelShort, fieldShort, 1, 2);

        JLabel jLabelSecondRow = new JLabel(strings[12]);
        fieldText = new JTextField(21);
        panel.add(jLabelSecondRow, fieldText, 2, 2);

        JTextField fieldWide = new JTextField(30);
        JLabel jLabelWide = new JLabel(strings[11]);
        panel.add(jLabelWide, fieldWide, 3,2,0.0);

        JLabel jLabelFourthRow = new JLabel(strings[6]);
        JTextField fieldFourthRow = new JTextField(15);
        panel.add(jLabelFourthRow, fieldFourthRow, 4, 2, 1);

        JLabel jLabelSmall = new JLabel(strings[15]);
        JTextField fieldSmall = new JTextField(2);
        panel.add(jLabelSmall, fieldSmall, 4, 2);

        JLabel jLabelMedium = new JLabel(strings[16]);
        JTextField fieldMedium = new JTextField(5);
        panel.add(jLabelMedium, fieldMedium, 4, 2, 1);

        JLabel jLabelFifthRow = new JLabel(strings[19]);
        JTextField fieldFifthRow = new JTextField(30);
        panel.add(jLabelFifthRow, fieldFifthRow, 5, 2, 2);

        return assemble(panel);
    }

    /** Next presentation panel */
    private static JPanel createWidePanel(JFrame frame, int cols, int rows, int hgap, int vgap) {

        // Same as the extended panel except that the last pair's extra argument is 1 instead of 2.
        FeaturesPanel panel = new FeaturesPanel(frame, cols, rows, hgap, vgap);
        panel.addCommonFields();

        JComboBox boxCombo = new JComboBox();
        boxCombo.addItem(strings[18]);
        JLabel jLabelCombo = new JLabel(strings[10]);
        panel.add(jLabelCombo, boxCombo, 4, 1);

        JLabel jLabelLeading = new JLabel(strings[13]);
        JTextField fieldText = new JTextField(14);
        panel.add(jLabelLeading, fieldText, 1, 2);

        JLabel jLabelShort = new JLabel(strings[17]);
        JTextField fieldShort = new JTextField(2);
        panel.add(jLabelShort, fieldShort, 1, 2);

        JLabel jLabelSecondRow = new JLabel(strings[12]);
        fieldText = new JTextField(21);
        panel.add(jLabelSecondRow, fieldText, 2, 2);

        JTextField fieldWide = new JTextField(30);
        JLabel jLabelWide = new JLabel(strings[11]);
        panel.add(jLabelWide, fieldWide, 3,2,0.0);

        JLabel jLabelFourthRow = new JLabel(strings[6]);
        JTextField fieldFourthRow = new JTextField(15);
        panel.add(jLabelFourthRow, fieldFourthRow, 4, 2, 1);

        JLabel jLabelSmall = new JLabel(strings[15]);
        JTextField fieldSmall = new JTextField(2);
        panel.add(jLabelSmall, fieldSmall, 4, 2);

        JLabel jLabelMedium = new JLabel(strings[16]);
        JTextField fieldMedium = new JTextField(5);
        panel.add(jLabelMedium, fieldMedium, 4, 2, 1);

        JLabel jLabelFifthRow = new JLabel(strings[19]);
        JTextField fieldFifthRow = new JTextField(30);
        panel.add(jLabelFifthRow, fieldFifthRow, 5, 2, 1);

        return assemble(panel);
    }

    /** Next presentation panel */
    private static JPanel createMultiRowPanel(JFrame frame, int cols, int rows, int hgap, int vgap) {

        // Adds a second narrow pair at 5, 2 besides the one from addCommonFields, places the combo
        // twice, and ends with a scrolling text area given to addMultiRow.
        FeaturesPanel panel = new FeaturesPanel(frame, cols, rows, hgap, vgap);
        panel.addCommonFields();

        JLabel jLabelNarrow = new JLabel(strings[20]);
        JTextField fieldNarrow = new JTextField(3);
        panel.add(jLabelNarrow, fieldNarrow, 5, 2);


        JComboBox boxCombo = new JComboBox();
        boxCombo.addItem(strings[18]);
        JLabel jLabelCombo = new JLabel(strings[10]);
        panel.add(jLabelCombo, boxCombo, 4, 1);

        JLabel jLabelCombo2 = new JLabel(strings[10]);
        panel.add(jLabelCombo2, boxCombo, 5, 2); // The same box is added a second time at another place.

        JLabel jLabelLeading = new JLabel(strings[13]);
        JTextField fieldText = new JTextField(14);
        panel.add(jLabelLeading, fieldText, 1, 2);

        JLabel jLabelShort = new JLabel(strings[17]);
        JTextField fieldShort = new JTextField(2);
        panel.add(jLabelShort, fieldShort, 1, 2);

        JLabel jLabelSecondRow = new JLabel(strings[12]);
        fieldText = new JTextField(21);
        panel.add(jLabelSecondRow, fieldText, 2, 2);

        JTextField fieldWide = new JTextField(30);
        JLabel jLabelWide = new JLabel(strings[11]);
        panel.add(jLabelWide, fieldWide, 3,2,0.0);

        JLabel jLabelFourthRow = new JLabel(strings[6]);
        JTextField fieldFourthRow = new JTextField(15);
        panel.add(jLabelFourthRow, fieldFourthRow, 4, 2, 1);

        JLabel jLabelSmall2 = new JLabel(strings[15]);
        JTextField fieldSmall2 = new JTextField(2);
        panel.add(jLabelSmall2, fieldSmall2, 4, 2);

        JLabel jLabelMedium = new JLabel(strings[16]);
        JTextField fieldMedium = new JTextField(5);
        panel.add(jLabelMedium, fieldMedium, 4, 2, 1);

        JLabel jLabelArea = new JLabel(strings[7]);
        // A 4-row, 18-column text area inside a scroll pane, so text beyond that size scrolls
        // instead of enlarging the area.
        JScrollPane jSPArea = new JScrollPane(new JTextArea(4,18));
        panel.addMultiRow(jLabelArea, jSPArea, 5, 7, 1, 3);

        return assemble(panel);
    }

    /** Next presentation panel */
    private static JPanel createFillPanel(JFrame frame, int cols, int rows, int hgap, int vgap) {

        // Same pairs as the basic panel, but the default right fill is raised to 1.0 after
        // addCommonFields has set 0.3.
        FeaturesPanel panel = new FeaturesPanel(frame, cols, rows, hgap, vgap);
        panel.addCommonFields();

        // Fill the whole right-hand side
        panel.setDefaultFillRightPct(1.0); // override panel defaults!

        JComboBox boxCombo = new JComboBox();
        boxCombo.addItem(strings[18]);
        JLabel jLabelCombo = new JLabel(strings[10]);
        panel.add(jLabelCombo, boxCombo, 4, 1);

        JLabel jLabelLeading = new JLabel(strings[13]);
        JTextField fieldText = new JTextField(14);
        panel.add(jLabelLeading, fieldText, 1, 2);

        JLabel jLabelShort = new JLabel(strings[17]);
        JTextField fieldShort = new JTextField(2);
        panel.add(jLabelShort, fieldShort, 1, 2);

        JLabel jLabelSecondRow = new JLabel(strings[12]);
        fieldText = new JTextField(21);
        panel.add(jLabelSecondRow, fieldText, 2, 2);
        JTextField fieldWide = new JTextField(30);
        JLabel jLabelWide = new JLabel(strings[11]);
        panel.add(jLabelWide, fieldWide, 3,2,0.0);

        JLabel jLabelFourthRow = new JLabel(strings[6]);
        JTextField fieldFourthRow = new JTextField(15);
        panel.add(jLabelFourthRow, fieldFourthRow, 4, 2, 1);

        JLabel jLabelSmall = new JLabel(strings[15]);
        JTextField fieldSmall = new JTextField(2);
        panel.add(jLabelSmall, fieldSmall, 4, 2);

        JLabel jLabelMedium = new JLabel(strings[16]);
        JTextField fieldMedium = new JTextField(5);
        panel.add(jLabelMedium, fieldMedium, 4, 2, 1);

        return assemble(panel);
    }

    /** Next presentation panel */
    private static JPanel createComboPanel(JFrame frame, int cols, int rows, int hgap, int vgap) {

        // No single-item combo here: the small and medium pairs move to 5, 2 and 6, 2, and a
        // three-item combo is added at 7, 2 before the text area.
        FeaturesPanel panel = new FeaturesPanel(frame, cols, rows, hgap, vgap);
        panel.addCommonFields();

        JLabel jLabelLeading = new JLabel(strings[13]);
        JTextField fieldText = new JTextField(14);
        panel.add(jLabelLeading, fieldText, 1, 2);

        JLabel jLabelShort = new JLabel(strings[17]);
        JTextField fieldShort = new JTextField(2);
        panel.add(jLabelShort, fieldShort, 1, 2);

        JLabel jLabelSecondRow = new JLabel(strings[12]);
        fieldText = new JTextField(21);
        panel.add(jLabelSecondRow, fieldText, 2, 2);

        JTextField fieldWide = new JTextField(30);
        JLabel jLabelWide = new JLabel(strings[11]);
        panel.add(jLabelWide, fieldWide, 3,2,0.0);

        JLabel jLabelFourthRow = new JLabel(strings[6]);
        JTextField fieldFourthRow = new JTextField(15);
        panel.add(jLabelFourthRow, fieldFourthRow, 4, 2, 1);

        JLabel jLabelSmall = new JLabel(strings[15]);
        JTextField fieldSmall = new JTextField(2);
        panel.add(jLabelSmall, fieldSmall, 5, 2);

        JLabel jLabelMedium = new JLabel(strings[16]);
        JTextField fieldMedium = new JTextField(5);
        panel.add(jLabelMedium, fieldMedium, 6, 2);

        JComboBox boxCombo = new JComboBox();
        boxCombo.addItem(strings[8]);
        boxCombo.addItem(strings[14]);
        boxCombo.addItem(strings[9]);
        JLabel jLabelCombo = new JLabel(strings[10]);
        panel.add(jLabelCombo, boxCombo, 7, 2);

        JLabel jLabelArea = new JLabel(strings[7]);
        JScrollPane jSPArea = new JScrollPane(new JTextArea(4,18));
        panel.addMultiRow(jLabelArea, jSPArea, 5, 7, 1, 3);

        return assemble(panel);
    }

    /**
     * Filled once in the static initialiser; entries 0 to 23 are read by the button and label
     * texts.
     */
    private static final String[] strings;
    // Decodes the string table used by this panel.
    static
    {
        // One fragment per table slot; the array must stay 24 long, because the loop below reads
        // fragments by the index of dsts.
        String[] fragments = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        };
        String[] dsts = new String[24];
        for (int index = 0; index < dsts.length; index++) {
            dsts[index] = decode(fragments[index]);
        }
        strings = dsts;
    }

    /**
     * XORs each character with the key character for its index and returns the result. The again
     * flag alternates between a bounds check and one XOR step, so each index from 0 to length
     * minus one is changed exactly once and an empty fragment returns at once; for example, a
     * three-character fragment XORs index 0 with 0x27, index 1 with 0x61 and index 2 with 0x33.
     */
    private static String decode(String fragment) {
        char[] srcArr = fragment.toCharArray();
        final int end = srcArr.length;
        // Starts true for any length but 1, so the first pass is a bounds check; with length 1 it
        // starts false, index 0 is XORed first, and the following check stops the loop.
        boolean again = (1 != end);
        int idx = 0;

        while(true) {
            if(!again) {
                srcArr[idx] = (char)(srcArr[idx] ^ getKeyChar(idx++));
                again = true;
            } else {
                if(end <= idx)
                    break; // exit point
                again = false;
            }
        }
        // Interned, so equal decoded texts share one String instance.
        return new String(srcArr).intern();
    }

    /**
     * Repeating key of period 5 chosen by idx % 5: index 7 gives 7 % 5 = 2 and so 0x33, while
     * indices 4, 9 and 14 fall through to 0x63; idx is never negative here, as decode counts up
     * from 0.
     */
    static private int getKeyChar(int idx)
    {
        switch(idx % 5)
        {
        case 0:
             return 0x27;
        case 1:
             return 0x61;
        case 2:
             return 0x33;
        case 3:
             return 0x05;
        }
        return 0x63;
    }

}
