package com.miroria.app.stimulation;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AButton;
import com.miroria.api.data.DataUser;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.StackLayout;
import com.miroria.app.stimulation.resource.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.hs.formlayout.FormPanel;

/**
 * This is the form that contains the fields to enter the stimulation data.
 ****************************************************************************
 */
public class CycleTracker extends JPanel
        implements DataUser
{
    protected boolean loading = false;
    private static final String[] strings;

    static
    {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "", "", "",
                            ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
            strings[index] = decode(encoded[index]);
    }

    /**
     * Removes the character mask from an encoded string constant.
     * @param text String the encoded text.
     * @return String the plain text.
     ****************************************************************************
     */
    private static String decode(String text)
    {
        int[] mask = {17, 8, 109, 55, 78};
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++)
            chars[index] = (char)(chars[index] ^ mask[index % mask.length]);
        return new String(chars).intern();
    }

    FormPanel form = new FormPanel(16, 6, 8, 8);
    CycleGraphPanel cycleChart; // shows the follicle sizes per day
    RecordTree records;
    StimulationChart valueChart; // shows the values per day
    private boolean printing;

    int currentCycle = 0;
    int selectedIndex = 0; // which cycle is selected
    boolean hasCycleData = false;
    DecimalFormat integerFormat = new DecimalFormat(strings[6]);
    DecimalFormat decimalFormat = new DecimalFormat(strings[7]);
    AButton actionButton;
    boolean changeable = true;

    CycleValueField minimumField
            = new CycleValueField(this, strings[5], decimalFormat, true);
    CycleValueField maximumField
            = new CycleValueField(this, strings[8], decimalFormat, true);
    CycleValueField averageField
            = new CycleValueField(this, strings[4], integerFormat, true);

    /**
     * Creates the charts and the form and sizes the charts to the screen.
     ************************************************************************
     */
    public CycleTracker()
    {
        setLayout(new StackLayout(4));
        cycleChart = new CycleGraphPanel(this);
        add(cycleChart);
        add(form);
        valueChart = new StimulationChart(this);
        add(valueChart);

        Dimension screen = this.getToolkit().getScreenSize();
        if (screen.width < 1000)
        {
            cycleChart.setPreferredSize(new Dimension(500, 200));
            valueChart.setPreferredSize(new Dimension(500, 120));
        }
        else if (screen.width < 1200)
        {
            cycleChart.setPreferredSize(new Dimension(600, 240));
            valueChart.setPreferredSize(new Dimension(600, 160));
        }
        else
        {
            cycleChart.setPreferredSize(new Dimension(800, 300));
            valueChart.setPreferredSize(new Dimension(800, 180));
        }

        initControls();
    }

    /**
     * Prints both charts, the cycle chart on the upper two thirds and the
     * value chart below it.
     * @param graphics Graphics the printer graphics.
     ************************************************************************
     */
    @Override
    public void print(Graphics graphics)
    {
        cycleChart.setLocation(0, 0);
        int height = getHeight() * 2 / 3;
        cycleChart.setSize(getWidth(), height);
        valueChart.setLocation(0, height);
        valueChart.setSize(getWidth(), getHeight() - height);
        cycleChart.paint(graphics);
        valueChart.paint(graphics);
    }

    //=======================================================================
    // Interface DataUser
    //=======================================================================
    /**
     * Stores the data in the screen in a RecordTree.
     ****************************************************************************
     */
    public void store()
    {
        cycleChart.saveToTree(records);
    }

    /**
     * Checks whether the data in the data elements on the screen are valid.
     * @return boolean true if data is ok.
     ****************************************************************************
     */
    public boolean check()
    {
        return false;
    }

    /**
     * Returns true when follicle data has been entered for the current cycle.
     * @return boolean true if there is data.
     ****************************************************************************
     */
    public boolean hasData()
    {
        return this.hasCycleData;
    }

    /*
       Applies the follicles and the EDM value of the given measurement.
       Returns true when anything has changed.
     */
    public boolean readMeasurmentData(Measurement measurement)
    {
        boolean changed =
                this.cycleChart.applyFollicleData(measurement.getFollicles());
        // now set the edms
        double edm = measurement.getValue(this.strings[4]);
        boolean inaccurate = Double.isNaN(edm);
        if (!inaccurate)
        {
            DayValues day = this.valueChart.getDay(this.selectedIndex);
            if (day.third != edm)
            {
                day.third = (float)edm;
                this.valueChart.setDay(this.selectedIndex, day);
                this.updateStatistics();
                this.valueChart.repaint();
                changed = true;
            }
        }
        return changed;
    }

    /*
       Gets called when data should be read from the given record tree.
     */
    public boolean readData(RecordTree records)
    {
        this.records = records;
        if (!loading)
        {
            int position = records.getCurrentRecord(strings[0]);
            if (position < 0)
                records.addRecord(strings[0]);
            this.currentCycle = -1;
            this.selectedIndex = -1;
            // first do the graphics
            cycleChart.loadFromTree(records);
            valueChart.loadRecords(records);
            // find the measurements belonging to the current cycle
            this.selectCycle(this.selectedIndex);
        }
        records.get(strings[1], this); // listen to cycle changes
        return false;
    }

    /**
     * Gets called when data is removed.
     ****************************************************************************
     */
    @Override
    public void remove(RecordTree records)
    {
    }

    /**
     * Gets called when a Variable has changed; reads the data again.
     * @param varName String the name of the changed field.
     * @param variable Variable the new Variable value.
     ****************************************************************************
     */
    @Override
    public void dataChanged(String varName, Variable variable)
    {
        this.readData(records);
    }

    public void setChangeable(boolean changeable)
    {
        this.changeable = changeable;
        if (!this.changeable)
            this.selectedIndex = -1;
    }

    public boolean isChangeable()
    {
        return this.changeable;
    }

    public void notifyScreen()
    {
    }

    //=======================================================================
    // End Interface DataUser
    //=======================================================================

    /**
     * Creates the undo button and the labelled value fields and adds them to
     * the form.
     ****************************************************************************
     */
    private void initControls()
    {
        AResource bundle = (AResource)ResourceBundle.getBundle(
                Resource.class.getName(), Lang.getCurrentLocale());
        actionButton = new AButton(bundle.getString(strings[13]));
        actionButton.addActionListener(new ButtonActionHandler(this));
        form.add(actionButton, 1, 1);
        JLabel minimumLabel = new JLabel(bundle.getString(strings[10]));
        JLabel maximumLabel = new JLabel(bundle.getString(strings[11]));
        JLabel averageLabel = new JLabel(bundle.getString(strings[12]));
        minimumLabel.setForeground(new Color(0, 128, 0));
        maximumLabel.setForeground(Color.blue);
        averageLabel.setForeground(Color.red);
        form.add(minimumLabel, this.minimumField, 1, 2);
        form.add(new JLabel(Text.get(24)), 1, 2);
        form.add(maximumLabel, this.maximumField, 1, 3);
        form.add(new JLabel(Text.get(24)), 1, 3);
        form.add(averageLabel, this.averageField, 1, 4);
        form.add(new JLabel(strings[9]), 1, 4);
    }

    //=======================================================================
    // Begin local
    //=======================================================================

    /**
     * Calculates the counts, sizes, min and max of the follicles, stores them
     * and shows the day values in the value fields.
     ****************************************************************************
     */
    void updateStatistics()
    {
        float estrogen1 = 0;
        float estrogen2 = 0;
        float averageEstrogen = 0;
        int count1 = 0, count2 = 0;
        int edmcount1 = 0, edmcount2 = 0;
        int minEdm1 = 999, minEdm2 = 999;
        int maxEdm1 = 0, maxEdm2 = 0;
        this.hasCycleData = false;
        if (this.records != null)
            this.cycleChart.saveToTree(records);
        // adapt the statistics
        ArrayList items = this.cycleChart.getDayItems(this.currentCycle);
        if (items != null)
            for (CycleRecord record : (ArrayList<CycleRecord>)items)
            {
                if (record.left > 0)
                {
                    count1 += record.left;
                    estrogen1 += record.size;
                    edmcount1++;
                    if (record.size < minEdm1)
                        minEdm1 = record.size;
                    if (record.size > maxEdm1)
                        maxEdm1 = record.size;
                    this.hasCycleData = true;
                }
                if (record.right > 0)
                {
                    count2 += record.right;
                    estrogen2 += record.size;
                    edmcount2++;
                    if (record.size < minEdm2)
                        minEdm2 = record.size;
                    if (record.size > maxEdm2)
                        maxEdm2 = record.size;
                    this.hasCycleData = true;
                }
            }
        if (edmcount2 > 0)
            averageEstrogen = (estrogen1 + estrogen2) / (edmcount1 + edmcount2);
        else if (edmcount1 > 0)
            averageEstrogen = (estrogen1 + estrogen2) / (edmcount1 + edmcount2);
        if (edmcount1 > 0)
            estrogen1 = estrogen1 / edmcount1;
        if (edmcount2 > 0)
            estrogen2 = estrogen2 / edmcount2;
        if (minEdm1 == 999)
            minEdm1 = 0;
        if (minEdm2 == 999)
            minEdm2 = 0;
        if (this.records != null)
        {
            records.store(this.strings[25], count1, null);
            records.store(this.strings[26], count2, null);
            records.store(this.strings[20], count1 + count2, null);
            records.store(this.strings[22], estrogen1, null);
            records.store(this.strings[23], estrogen2, null);
            records.store(this.strings[19], averageEstrogen, null);
            records.store(this.strings[17], maxEdm1, null);
            records.store(this.strings[24], maxEdm2, null);
            records.store(this.strings[18], Math.max(maxEdm1, maxEdm2), null);
            records.store(this.strings[21], minEdm1, null);
            records.store(this.strings[16], minEdm2, null);
            if (minEdm1 == 0)
                records.store(this.strings[15], minEdm2, null);
            else if (minEdm2 == 0)
                records.store(this.strings[15], minEdm1, null);
            else
                records.store(this.strings[15], Math.min(minEdm1, minEdm2), null);
        }

        // adjust the value fields
        DayValues values = this.valueChart.getDay(this.currentCycle);
        if (values == null)
        {
            this.minimumField.setValue(0L);
            this.maximumField.setValue(0L);
            this.averageField.setValue(0L);
        }
        else
        {
            this.minimumField.setValue(values.first);
            this.minimumField.getInputVerifier().verify(this.minimumField);
            this.maximumField.setValue(values.second);
            this.maximumField.getInputVerifier().verify(this.maximumField);
            this.averageField.setValue(values.third);
            this.averageField.getInputVerifier().verify(this.averageField);
        }
        // only the selected cycle can be edited
        if (this.currentCycle != this.selectedIndex)
        {
            this.cycleChart.setEnabled(false);
            this.minimumField.setEditable(false);
            this.maximumField.setEditable(false);
            this.averageField.setEditable(false);
            this.actionButton.setEnabled(this.cycleChart.canUndo());
        }
        else
        {
            this.cycleChart.setEnabled(true);
            this.minimumField.setEditable(true);
            this.maximumField.setEditable(true);
            this.averageField.setEditable(true);
            this.actionButton.setEnabled(this.cycleChart.canUndo());
        }
    }

    /**
     * Sets the selected cycle index, or -1 when the screen is not changeable.
     * @param index int the new cycle index.
     ****************************************************************************
     */
    void setSelectedIndex(int index)
    {
        if (this.changeable)
            this.selectedIndex = index;
        else
            this.selectedIndex = -1;
    }

    /**
     * Searches in the given data for the group record that has a cycle number
     * as set in the parameter index and displays it as the current group.
     * @param index int the desired cycle.
     ****************************************************************************
     */
    void selectCycle(int index)
    {
        this.minimumField.setValue(0L);
        this.maximumField.setValue(0L);
        this.averageField.setValue(0L);
        int count = records.getRecordCount(strings[14]);
        for (int i = 0; i < count; i++)
        {
            Variable v = records.get(strings[1], i);
            if (v == null)
                continue;
            int cnr = v.toInt();
            if (cnr != index)
                continue;
            records.setCurrentRecord(strings[14], i);
            this.currentCycle = index;
            this.notifyScreen();
            this.updateStatistics();
            repaint();
            return;
        }
    }

    /**
     * Gets the colored bounds, after applying the margins.
     * @param original Rectangle
     * @return Rectangle the colored bounds.
     ****************************************************************************
     */
    Rectangle insetBounds(Rectangle original)
    {
        Rectangle result = new Rectangle(original);
        result.x += 40;
        result.y += 4;
        result.width -= 80;
        result.height -= 40;
        return result;
    }

    //=======================================================================
    // End local
    //=======================================================================
    public static void main(final String[] args)
            throws Exception
    {
        final CycleTracker screen = new CycleTracker();
        JFrame frame = new JFrame(CycleTracker.strings[2]);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(screen, CycleTracker.strings[3]);
        frame.setVisible(true);
        frame.pack();
        frame.addWindowListener(new WindowCloseHandler());
    }

    public boolean isPrinting()
    {
        return printing;
    }

    public void setPrinting(boolean printing)
    {
        this.printing = printing;
    }

    public static boolean guard;
}
