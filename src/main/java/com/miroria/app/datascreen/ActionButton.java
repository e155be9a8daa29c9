/*
 * A data-screen button whose behaviour is chosen by an action description string: the constructor
 * splits it into an action type, one argument and any further arguments. isFilled refreshes the
 * button's visibility, enablement, label and colour from risk states, the lab interface or earlier
 * records. actionPerformed sends a click to the host system, the risk handler, the lab interface,
 * a dialog, a chart or writes into the frame's record tree, then re-checks screens. Every action
 * type is compared against entries of a static string table that is built once when the class
 * loads. The AField value methods keep no data, so all lasting effects live in the frame's record
 * tree.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Unit;
import com.miroria.api.datascreen.AField;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.LabInterface;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.RiskHandler.RiskState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

class ActionButton extends AButton implements AField, ActionListener {
    /**
     * Owning panel, used to reach the frame and its record tree; cleanup sets it to null.
     */
    private DataScreenPanel screen;
    /**
     * Risk handler taken from the frame at construction, so state and calculations are shared with
     * the frame rather than held per button.
     */
    protected RiskHandler riskHandler;
    /**
     * First token of the description; it picks the branch in both isFilled and actionPerformed.
     */
    protected String actionType;
    /**
     * Second token of the description; it stays null when the description has only one token.
     */
    private String actionArgument;
    /**
     * Tokens after the second, in their original order.
     */
    private ArrayList<String> arguments = new ArrayList<String>();
    /**
     * Chart, label, fieldName and units are set by showChart before this button is wrapped in a
     * GraphSourceAdapter.
     */
    Chart chart;
    String label;
    String fieldName;
    Unit units;

    /**
     * Tokenizing failures are reported with the button text and construction carries on, so the
     * listener and size settings below are still applied.
     */
    ActionButton(DataScreenPanel dataScreenPanel, String buttonText, String actionDescription) {
        super(buttonText);
        screen = dataScreenPanel;
        riskHandler = dataScreenPanel.getFrame().riskHandler;
        try {
            // StringTokenizer treats each character of the delimiter string as a separator and
            // skips empty fields; a description with four tokens gives actionType, actionArgument
            // and two entries in arguments.
            StringTokenizer tokenizer = new StringTokenizer(actionDescription, strings[35]);
            actionType = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens()) {
                actionArgument = tokenizer.nextToken();

                while (tokenizer.hasMoreTokens())
                    arguments.add(tokenizer.nextToken());
            }
        } catch (Exception ex) {
            // nextToken throws NoSuchElementException when the description holds no token at all,
            // which leaves actionType null.
            ErrorReport.process(ex, getText());
        }
        // A prefix match here, while isFilled and actionPerformed compare the whole string.
        if (actionType.startsWith(strings[13])) {
            setText(DataFrame.getResource().getString(strings[28]));
        }
        // Lab buttons are hidden when their feature is unlicensed, and start with the icon that
        // isFilled also uses when no results are waiting.
        if (actionType.equals(strings[23])) {
            if (!MiroriaLicense.isFeatureLicensed(strings[36])) {
                setVisible(false);
            }
            setIcon(new ImageIcon(this.getClass().getResource(strings[30])));
        }

        addActionListener(this);
        // Pins the maximum size to the preferred size at build time; setSize uses it as the upper
        // width bound.
        setMaximumSize(getPreferredSize());
        setHorizontalTextPosition(SwingConstants.LEADING);
    }

    /**
     * Clamps the width to the maximum first and then to the preferred width, so the preferred
     * width wins if the two cross. With a maximum of 80 and a preferred width of 60, a request for
     * 100 gives 80 and a request for 40 gives 60; setSize(0, 0) from isFilled therefore keeps the
     * preferred width and only the height becomes 0.
     */
    public void setSize(int width, int height) {
        Dimension limit = getMaximumSize();
        if (width > limit.width) {
            width = limit.width;
        }
        limit = getPreferredSize();
        if (width < limit.width) {
            width = limit.width;
        }
        super.setSize(width, height);
    }

    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        toolTip.setBackground(Color.YELLOW);
        toolTip.setForeground(Color.BLACK);
        return toolTip;
    }

    /**
     * Refreshes the button from current state; every path returns false. Each action type has its
     * own independent block, and only the RISK1 block clears the tooltip first.
     */
    public boolean isFilled() {
        if (actionType.equals(strings[13])) {
            setToolTipText(null);
            // RISK1 hides the button outright when it is unavailable, before its state is read.
            if (!riskHandler.isAvailable(RiskType.RISK1)) {
                setVisible(false);
                return false;
            }

            RiskState riskState = riskHandler.getState(RiskType.RISK1);
            if (riskState == RiskState.DISABLE) {
                setEnabled(false);
                return false;
            }

            // OLDVERSION disables the button and sets a tooltip from the resource bundle
            // explaining why.
            if (riskState == RiskState.OLDVERSION) {
                setEnabled(false);
                setToolTipText(DataFrame.getResource().getString(strings[29]));
                return false;
            }

            // Reached only when no early return was taken; RECALC shows the recalculate label in
            // red, any other state restores the normal label in black.
            setEnabled(true);
            if (riskState == RiskState.RECALC) {
                setText(DataFrame.getResource().getString(strings[32]));
                setForeground(Color.RED);
            } else {
                setText(DataFrame.getResource().getString(strings[28]));
                setForeground(Color.BLACK);
            }
        }

        // RISK2 handles DISABLE and OLDVERSION the same way as RISK1 but has no availability
        // check.
        if (actionType.equals(strings[17])) {
            RiskState riskState = riskHandler.getState(RiskType.RISK2);
            if (riskState == RiskState.DISABLE) {
                setEnabled(false);
                return false;
            }

            if (riskState == RiskState.OLDVERSION) {
                setEnabled(false);
                setToolTipText(DataFrame.getResource().getString(strings[29]));
                return false;
            }

            if (riskState == RiskState.RECALC) {
                setText(DataFrame.getResource().getString(strings[32]));
                setForeground(Color.RED);
            } else {
                setText(DataFrame.getResource().getString(strings[28]));
                setForeground(Color.BLACK);
            }
        }

        if (actionType.equals(strings[24])) {
            RiskState riskState = riskHandler.getState(RiskType.RISK2B);
            // RISK2B hides the button when unlicensed instead of disabling it.
            if (riskState == RiskState.UNLICENSED) {
                setVisible(false);
                return false;
            }

            if (riskState == RiskState.DISABLE) {
                setEnabled(false);
                return false;
            }

            setEnabled(true);
            if (riskState == RiskState.RECALC) {
                setText(DataFrame.getResource().getString(strings[32]));
                setForeground(Color.RED);
            } else {
                setText(DataFrame.getResource().getString(strings[28]));
                setForeground(Color.BLACK);
            }
        }

        // RISKCERVIX and RISKMASS stay visible and are only disabled on DISABLE, with no early
        // return.
        if (actionType.equals(strings[14])) {
            RiskState riskState = riskHandler.getState(RiskType.RISKCERVIX);
            this.setEnabled(riskState != RiskState.DISABLE);
            if (riskState == RiskState.RECALC) {
                setText(DataFrame.getResource().getString(strings[32]));
                setForeground(Color.RED);
            } else {
                setText(DataFrame.getResource().getString(strings[28]));
                setForeground(Color.BLACK);
            }
        }

        if (actionType.equals(strings[10])) {
            RiskState riskState = riskHandler.getState(RiskType.RISKMASS);
            this.setEnabled(riskState != RiskState.DISABLE);
            if (riskState == RiskState.RECALC) {
                setText(DataFrame.getResource().getString(strings[32]));
                setForeground(Color.RED);
            } else {
                setText(DataFrame.getResource().getString(strings[28]));
                setForeground(Color.BLACK);
            }
        }

        if (actionType.equals(strings[23])) {
            // A lab interface is created anew on each refresh; null means none is configured.
            LabInterface labInterface = getLabInterface();
            if (actionArgument.equals(strings[26])) {
                // An order button is hidden and collapsed when there is no interface or the
                // current record tree cannot be ordered.
                if (labInterface == null || !labInterface.canSendOrder(screen.getFrame().getRecordTree())) {
                    setVisible(false);
                    setSize(0, 0);
                }
            } else if (actionArgument.equals(strings[22])) {
                if (labInterface == null) {
                    setVisible(false);
                    setSize(0, 0);
                } else {
                    setEnabled(true);
                    // The icon shows whether results are waiting for the current record tree.
                    if (labInterface.peekResults(screen.getFrame().getRecordTree())) {
                        setIcon(new ImageIcon(this.getClass().getResource(strings[31])));
                    } else {
                        setIcon(new ImageIcon(this.getClass().getResource(strings[30])));
                    }
                }
            }
        }

        if (actionType.equals(strings[11])) {
            setVisible(hasVisibleCondition());
        }

        if (actionType.equals(strings[25])) {
            setVisible(evaluateVisibility());
        }

        return false;
    }

    /**
     * Each action block is tested in turn. Any exception, including reflection, cast, index and
     * number-format errors, is reported with the button text instead of reaching the Swing event
     * thread.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            if (actionType.equalsIgnoreCase(strings[16])) {
                HostSystem host = AGlobal.getHostSystem();
                // Without a host system the error is written and the remaining blocks are skipped.
                if (host == null) {
                    ErrorReport.write(strings[27], getText());
                    return;
                }

                // All screens are re-checked only when the host reports that its action succeeded.
                if (AGlobal.getHostSystem().action(actionArgument, arguments, screen.getFrame().getRecordTree())) {
                    screen.getFrame().CheckScreens(true, false);
                }
            }

            // Risk actions are matched ignoring case, unlike the exact matches in isFilled.
            if (actionType.equalsIgnoreCase(strings[13])) {
                riskHandler.calculate(RiskType.RISK1);
            }

            if (actionType.equalsIgnoreCase(strings[17])) {
                riskHandler.calculate(RiskType.RISK2);
            }

            if (actionType.equalsIgnoreCase(strings[24])) {
                riskHandler.calculate(RiskType.RISK2B);
            }

            if (actionType.equalsIgnoreCase(strings[14])) {
                riskHandler.calculate(RiskType.RISKCERVIX);
            }

            if (actionType.equalsIgnoreCase(strings[10])) {
                riskHandler.calculate(RiskType.RISKMASS);
            }

            if (actionType.equals(strings[23]) && actionArgument.equals(strings[26])) {
                LabInterface labInterface = getLabInterface();
                if (labInterface != null) {
                    labInterface.sendOrder(screen.getFrame().getRecordTree());
                }
            }

            if (actionType.equals(strings[23]) && actionArgument.equals(strings[22])) {
                LabInterface labInterface = getLabInterface();
                // When results arrive, this screen is re-checked first and then all of the frame's
                // screens.
                if (labInterface != null && labInterface.requestResults(screen.getFrame().getRecordTree())) {
                    screen.CheckScreen(true);
                    screen.getFrame().CheckScreens(false, false);
                }
            }

            if (actionType.equals(strings[19])) {
                Variable variable = new Variable(null);
                variable.Evaluate(strings[18]);
                // The expression's value is scaled by the number of arguments and truncated to an
                // index. A value of 0.5 with 4 arguments picks index 2, so the value must lie in
                // [0, 1) for the lookup to succeed.
                int i = (int) (variable.toDouble() * arguments.size());
                JOptionPane.showMessageDialog(this, arguments.get(i), actionArgument, JOptionPane.INFORMATION_MESSAGE);
            }

            if (actionType.equals(strings[15])) {
                int response = JOptionPane.showConfirmDialog(AGlobal.getFrame(), DataFrame.getResource().getString(strings[20]), getText(), JOptionPane.YES_NO_OPTION);
                // 0 is JOptionPane.YES_OPTION; any other answer leaves the record tree unchanged.
                if (response == 0) {
                    try {
                        // actionArgument supplies the default value. With "5" and the arguments x
                        // and y=2, x is stored as 5 and y as 2; an entry that starts with '=' has
                        // eqIdx 0 and is stored whole as a name with the default.
                        int row = Integer.parseInt(actionArgument);
                        RecordTree recordTree = screen.getFrame().getRecordTree();
                        Iterator iterator = arguments.iterator();

                        // each entry is "name" or "name=value"; plain names get the default value
                        while (iterator.hasNext()) {
                            String name = (String) iterator.next();
                            int value = row;
                            int eqIdx = name.indexOf('=');
                            if (eqIdx > 0) {
                                value = Integer.valueOf(name.substring(eqIdx + 1));
                                name = name.substring(0, eqIdx);
                            }
                            recordTree.store(name, value, null);
                        }

                        // Screens are re-checked once, after every entry has been stored.
                        screen.getFrame().CheckScreens(true, false);
                    } catch (NumberFormatException ex) {
                        // Rewrapped so the outer handler reports the bad number with the button
                        // text.
                        throw new Exception(ex);
                    }
                }
            }

            if (actionType.equals(strings[12])) {
                showChart(actionArgument);
            }

            if (actionType.equals(strings[11])) {
                applyRecordConditions();
            }

            if (actionType.equals(strings[25])) {
                updateRecordFlags();
            }

            if (actionType.equals(strings[21])) {
                // Loads the named class through the system class loader and builds it with its
                // no-argument constructor; a class that is not a BasicDialog fails the cast and is
                // reported.
                Class<?> cls = ClassLoader.getSystemClassLoader().loadClass(actionArgument);
                BasicDialog dialogInstance = (BasicDialog) cls.newInstance();
                if (dialogInstance instanceof RecordTreeAccess) {
                    ((RecordTreeAccess) dialogInstance).setRecordTree(screen.getFrame().getRecordTree());
                }
                dialogInstance.setVisible(true);
            }
        } catch (Exception ex) {
            ErrorReport.process(ex, getText());
        }
    }

    private LabInterface getLabInterface() {
        return LabInterfaceFactory.createInterface();
    }

    /**
     * A button carries no field data: these AField methods do nothing or report success and
     * changeability, so validation of the screen never fails on it.
     */
    public boolean setValue(RecordTree recordTree, String value, Calculator calculator, boolean flag) {
        return true;
    }

    public void setValue(RecordTree recordTree, Variable variable) {
    }

    public void setValue(RecordTree recordTree, String value) {
    }

    public boolean ReadList(String list, int index) {
        return true;
    }

    public void setStyle(String style) {
    }

    public boolean Validate(boolean flag) {
        return true;
    }

    public void setChangeable(boolean changeable) {
    }

    public boolean isChangeable() {
        return true;
    }

    public void setRow(int row) {
    }

    /**
     * Drops the panel reference; methods that reach the frame through screen cannot run after
     * this.
     */
    public void cleanup() {
        screen = null;
    }

    /**
     * A name without a dot is looked up as a chart using the record tree's calculator; a dotted
     * name is treated as a dictionary field whose label and units are recorded. The graph opens
     * only if a chart or a field name is present.
     */
    private void showChart(final String fieldName) {

        if (fieldName.indexOf('.') < 0) {
            chart = Chart.getChart(fieldName, screen.getFrame().getRecordTree().getCalculator());
        } else {
            label = Dictionary.getLabel(fieldName);
            this.fieldName = fieldName;
            units = Dictionary.getUnits(fieldName);
        }

        if (chart != null || this.fieldName != null) {
            screen.showGraph(new GraphSourceAdapter(this));
        }

    }

    // true if any of the named variables is set in an earlier record
    private boolean hasVisibleCondition() {
        RecordTree recordTree = screen.getFrame().getRecordTree();
        // Read-only record trees never show this button.
        if (recordTree.isReadOnly()) {
            return false;
        } else {
            // Record 0 at this level has no earlier record to inspect.
            int currentRecord = recordTree.getCurrentRecord(strings[0]);
            if (currentRecord != 0) {
                // Works on a clone so that moving its current record does not disturb the tree the
                // screen shows.
                recordTree = (RecordTree) recordTree.clone();

                boolean found = false;
                int record = currentRecord - 1;

                // Walks back from the previous record and stops at the first one where a named
                // variable is true; it returns false once the index drops below 0. From record 3
                // it checks records 2, 1 and 0.
                while (true) {
                    if (record >= 0) {
                        recordTree.setCurrentRecord(strings[0], record);
                        StringTokenizer tokenizer = new StringTokenizer(actionArgument, "");

                        while (tokenizer.hasMoreTokens()) {
                            Variable variable = recordTree.get(tokenizer.nextToken(), null);
                            if (variable != null) {
                                boolean isTrue = variable.isTrue();
                                if (isTrue) {
                                    found = true;
                                    break;
                                }
                            }
                        }

                        // Decremented before the continue so the next pass looks at the record
                        // before.
                        --record;
                        if (!found) {
                            continue;
                        }
                    }

                    return found;
                }
            }
        }

        return false;
    }

    // copies the set variables of the nearest earlier record into the current one
    private void applyRecordConditions() {
        // Reads earlier records from a clone but writes into the live tree at its current record.
        RecordTree recordTree = screen.getFrame().getRecordTree();
        if (recordTree.isReadOnly()) {
            return;
        }

        int currentRecord = recordTree.getCurrentRecord(strings[0]);
        if (currentRecord == 0) {
            return;
        }

        RecordTree tree = (RecordTree) recordTree.clone();

        for (int j = currentRecord - 1; j >= 0; --j) {
            tree.setCurrentRecord(strings[0], j);
            StringTokenizer tokenizer = new StringTokenizer(actionArgument, "");

            boolean resultFound = false;
            while (tokenizer.hasMoreTokens()) {
                String name = tokenizer.nextToken();
                Variable variable = tree.get(name, null);
                if (variable != null) {
                    boolean isTrue = variable.isTrue();
                    if (isTrue) {
                        resultFound = true;
                        // Every true variable in the first matching record is copied, not only the
                        // first one found.
                        recordTree.put(name, variable, null);
                    }
                }
            }

            // Stops at the nearest earlier record that had a match; if none matches, nothing is
            // stored and the screen is not re-checked.
            if (resultFound) {
                screen.CheckScreen(true);
                return;
            }
        }
    }

    /**
     * Scans earlier outer records (strings[9]) newest first and, inside each, inner records
     * (strings[0]) newest first.
     */
    private boolean evaluateVisibility() {
        int i;
        RecordTree recordTree = screen.getFrame().getRecordTree();
        if (recordTree.isReadOnly()) {
            return false;
        }

        int currentRecord = recordTree.getCurrentRecord(strings[9]);
        if (currentRecord != 0) {
            // The flag that updateRecordFlags stores; once it is set in the current record the
            // button stays hidden.
            Variable result = recordTree.get(strings[7], null);
            if (result != null && result.isTrue()) {
                return false;
            }

            recordTree = (RecordTree) recordTree.clone();

            for (i = currentRecord - 1; i >= 0; --i) {
                recordTree.setCurrentRecord(strings[9], i);
                int j = recordTree.getRecordCount(strings[0]);

                for (int k = j - 1; k >= 0; --k) {
                    recordTree.setCurrentRecord(strings[0], k);
                    // A candidate needs exactly one sub-record under strings[6], a value for
                    // strings[1] and at least one of the two values read next.
                    if (recordTree.getRecordCount(strings[6]) != 1 || recordTree.get(strings[1], null) == null) {
                        continue;
                    }

                    Variable firstValue = recordTree.get(strings[8], null);
                    Variable secondValue = recordTree.get(strings[3], null);
                    if (firstValue == null && secondValue == null) {
                        continue;
                    }

                    // When strings[5] is present it decides: 1 shows, 2 hides, and any other value
                    // moves the search to the previous outer record.
                    result = recordTree.get(strings[5], null);
                    if (result != null) {
                        if (result.toInt() == 2) {
                            return false;
                        }
                        if (result.toInt() == 1) {
                            return true;
                        }
                        // any other value ends the search in this record
                        break;
                    }

                    // Without strings[5], strings[2] must equal 1; strings[4] then shows the
                    // button when it is absent or 1, hides it on 2, and otherwise the scan
                    // continues.
                    result = recordTree.get(strings[2], null);
                    if (result == null || result.toInt() != 1) {
                        continue;
                    }

                    result = recordTree.get(strings[4], null);
                    if (result == null) {
                        return true;
                    }
                    if (result.toInt() == 2) {
                        return false;
                    }
                    if (result.toInt() == 1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses the same candidate tests as evaluateVisibility and writes into the live tree's current
     * record. No return follows a store, so every qualifying record writes; a value left in place
     * is the last one written, which comes from the oldest qualifying record that holds it.
     */
    private void updateRecordFlags() {
        RecordTree recordTree = screen.getFrame().getRecordTree();
        if (recordTree.isReadOnly()) {
            return;
        }

        int currentRecord = recordTree.getCurrentRecord(strings[9]);
        if (currentRecord == 0) {
            return;
        }

        RecordTree tree = (RecordTree) recordTree.clone();

        for (int i = currentRecord - 1; i >= 0; --i) {
            tree.setCurrentRecord(strings[9], i);
            int j = tree.getRecordCount(strings[0]);

            for (int k = j - 1; k >= 0; --k) {
                tree.setCurrentRecord(strings[0], k);
                if (tree.getRecordCount(strings[6]) != 1 || tree.get(strings[1], null) == null) {
                    continue;
                }

                Variable firstValue = tree.get(strings[8], null);
                Variable secondValue = tree.get(strings[3], null);
                if (firstValue == null && secondValue == null) {
                    continue;
                }

                // Present strings[5] equal to 1 qualifies; absent strings[5] needs strings[2]
                // equal to 1 and strings[4] absent or 1.
                Variable result = tree.get(strings[5], null);
                if (result != null) {
                    // any value other than 1 ends the search in this record
                    if (result.toInt() != 1) {
                        break;
                    }
                } else {
                    result = tree.get(strings[2], null);
                    if (result == null || result.toInt() != 1) {
                        continue;
                    }

                    result = tree.get(strings[4], null);
                    if (result != null && result.toInt() != 1) {
                        continue;
                    }
                }

                // Sets the flag that later makes evaluateVisibility hide the button, and copies
                // the two source values as doubles.
                recordTree.store(strings[7], true, null);
                if (firstValue != null) {
                    recordTree.store(strings[34], firstValue.toDouble(), null);
                }
                if (secondValue != null) {
                    recordTree.store(strings[33], secondValue.toDouble(), null);
                }

                ((DataScreenPanel) getParent()).CheckScreen(false);
            }
        }

    }

    /**
     * Lookup table shared by all instances, read by fixed index throughout the class.
     */
    private static final String[] strings;

    // XOR-decodes the string table once at class load
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // The decoded table has one entry for each source entry, in the same order.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key repeats every five characters, so a character at position 7 uses 7 % 5 =
                // 2 and is XORed with 45; XOR with the same key turns a value back into itself.
                switch (position % 5) {
                    case 0:
                        key = 83;
                        break;
                    case 1:
                        key = 34;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 22;
                        break;
                    default:
                        key = 83;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interned so that equal entries share one instance; comparisons elsewhere still use
            // equals.
            strings[index] = new String(chars).intern();
        }
    }
}
