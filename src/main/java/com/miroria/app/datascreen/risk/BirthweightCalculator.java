/*
 * Dialog that rates a birth weight against gestational age. Weeks, days and weight are read from
 * three numeric fields and turned into a z-score by calcWeightZScore. The score is shown as one of
 * two resource texts, colored either blue or dark green. The OK button is enabled only while a
 * valid score exists, and onOK writes 2 or 1 into the record tree depending on that label color.
 * When a RecordTree is set, fillFromRecords scans its entries, prefills the fields with the
 * lowest-scoring one and recomputes.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.app.datascreen.DataFrame;
import com.miroria.app.datascreen.RecordTreeAccess;

import java.awt.Color;
import java.awt.Dimension;
import java.text.DecimalFormat;

import javax.swing.JLabel;

public class BirthweightCalculator extends BasicDialog implements RecordTreeAccess {
    NumericTextField weeksField;
    NumericTextField daysField;
    NumericTextField weightField;
    JLabel hintLabel;
    JLabel resultLabel;
    /**
     * Stays null until setRecordTree is called; while it is null, onOK stores nothing.
     */
    RecordTree records;
    private static final String[] strings;

    public BirthweightCalculator() {
        super(AGlobal.getFrame(), DataFrame.getResource().getString(strings[4]));
        this.hintLabel = new JLabel(" ");
        this.resultLabel = new JLabel(" ");
        this.weeksField = new NumericTextField(2, new DecimalFormat(strings[10]));
        this.daysField = new NumericTextField(1, new DecimalFormat(""));
        // Starting days at 0 lets a score be computed from weeks and weight alone.
        this.daysField.setValue(0L);
        this.weightField = new NumericTextField(4, new DecimalFormat(strings[3]));
        this.hintLabel.setText(DataFrame.getResource().getString(strings[9]));
        this.getMainPanel().add(this.hintLabel, 0, 1);
        this.getMainPanel().add(new JLabel(DataFrame.getResource().getString(strings[6])), this.weeksField, 1, 1);
        this.getMainPanel().add(new JLabel(DataFrame.getResource().getString(strings[8])), this.daysField, 1, 2);
        this.getMainPanel().add(new JLabel(DataFrame.getResource().getString(strings[7])), 1, 2);
        this.getMainPanel().add(new JLabel(DataFrame.getResource().getString(strings[2])), this.weightField, 2, 1);
        this.getMainPanel().add(new JLabel(""), 2, 1);
        this.getMainPanel().add(new JLabel(" "), 3, 1);
        this.getMainPanel().add(this.resultLabel, 4, 1);
        Dimension preferredSize = this.resultLabel.getPreferredSize();
        // The label's preferred width is taken from the panel after all rows above are added and
        // fixed before pack, so text set later does not change its preferred size.
        preferredSize.width = this.getMainPanel().getPreferredSize().width - 50;
        this.resultLabel.setPreferredSize(preferredSize);
        this.getMainPanel().add(new JLabel(" "), 5, 1);
        this.weeksField.setInputVerifier(new UpdateVerifier(this));
        this.daysField.setInputVerifier(new RangeVerifier(this));
        this.weightField.setInputVerifier(new RecalcVerifier(this));
        AButton okButton = (AButton)this.getControlPanel().getComponent(0);
        okButton.setText(DataFrame.getResource().getString(strings[5]));
        okButton.setMnemonic(DataFrame.getResource().getMnemonic(strings[5]));
        // Stays disabled until updateResult finds a valid score.
        okButton.setEnabled(false);
        this.pack();
    }

    @Override
    public void onOK() {
        if (this.records != null) {
            // The label color encodes the outcome: updateResult sets Color.BLUE only for a score
            // below -1.645. This reference comparison matches because the same constant object is
            // used there.
            if (this.resultLabel.getForeground() == Color.BLUE) {
                this.records.store(strings[18], 2, null);
            } else {
                this.records.store(strings[18], 1, null);
            }
        }

        super.onOK();
    }

    protected void updateResult() {
        try {
            // Weeks and days are combined into fractional weeks: 38 weeks and 3 days gives (266 +
            // 3) / 7.0 ≈ 38.43.
            double zScore = this.calcWeightZScore((this.weeksField.getLongValue().intValue() * 7 + this.daysField.getLongValue().intValue()) / 7.0, this.weightField.getLongValue().intValue());
            if (!Double.isNaN(zScore)) {
                // below the 5th percentile
                if (zScore < -1.645) {
                    this.resultLabel.setForeground(Color.BLUE);
                    this.resultLabel.setText(DataFrame.getResource().getString(strings[1]));
                } else {
                    this.resultLabel.setForeground(new Color(0, 64, 0));
                    this.resultLabel.setText(DataFrame.getResource().getString(strings[0]));
                }

                this.ok.setEnabled(true);
                return;
            }
        } catch (Exception e) {
            // missing or invalid input clears the result below
        }

        this.resultLabel.setText("");
        this.ok.setEnabled(false);
    }

    // Prefills the fields with the recorded entry that has the lowest z-score.
    private void fillFromRecords() {
        int bestWeeks = 0;
        int bestDays = 0;
        int bestWeight = 0;
        // 100.0 acts as a sentinel above any score compared here. Only a strictly lower score
        // replaces the current best, so on ties the first entry found is kept.
        double lowestScore = 100.0;
        // records must be non-null here; setRecordTree calls this method right after assigning it.
        int recordCount = this.records.getRecordCount(strings[16]);

        for(int record = 0; record < recordCount; ++record) {
            for(int slot = 0; slot < 5; ++slot) {
                // Slot 0 reads the base variable name and slots 1 to 4 append the slot number. An
                // entry is considered only when its flag variable equals 1.
                Variable variable = this.records.get(strings[14] + (slot <= 0 ? "" : slot), record);
                if (variable != null && variable.toInt() == 1) {
                    variable = this.records.get(strings[17] + (slot <= 0 ? "" : slot), record);
                    // Weeks and weight are required, so an entry missing either is skipped; days
                    // fall back to 0.
                    if (variable == null) {
                        continue;
                    }

                    int weeks = variable.toInt();
                    variable = this.records.get(strings[15] + (slot <= 0 ? "" : slot), record);
                    int days = 0;
                    if (variable != null) {
                        days = variable.toInt();
                    }

                    variable = this.records.get(strings[13] + (slot <= 0 ? "" : slot), record);
                    if (variable == null) {
                        continue;
                    }

                    int weight = variable.toInt();
                    double zScore = this.calcWeightZScore(weeks + days / 7.0, weight);
                    if (Double.isNaN(zScore)) {
                        continue;
                    }

                    if (zScore < lowestScore) {
                        lowestScore = zScore;
                        bestWeeks = weeks;
                        bestDays = days;
                        bestWeight = weight;
                    }
                }
            }
        }

        // True only if at least one entry produced a valid score.
        if (lowestScore < 100.0) {
            this.weeksField.setValue(bestWeeks);
            this.daysField.setValue(bestDays);
            this.weightField.setValue(bestWeight);
            this.updateResult();

            String hint = this.hintLabel.getText();
            int position = hint.indexOf(strings[12]);
            // The resource text is inserted just before the first occurrence of the marker. A
            // marker at position 0, or no marker at all, leaves the hint unchanged; otherwise pack
            // resizes the dialog for the longer text.
            if (position > 0) {
                StringBuilder builder = new StringBuilder(hint.substring(0, position));
                builder.append(DataFrame.getResource().getString(strings[11]));
                builder.append(hint.substring(position));
                this.hintLabel.setText(builder.toString());
                this.pack();
            }
        }

    }

    // Z-score of the weight against the expected weight for the gestational age in weeks;
    // NaN outside 20 to 44 weeks or 200 to 8000 for the weight.
    private double calcWeightZScore(double weeks, int weight) {
        if (weeks >= 20.0 && weeks <= 44.0 && weight >= 200 && weight <= 8000) {
            // Expected weight is a cubic in (weeks − 40); at exactly 40 weeks it is 3459.382.
            double expected = 3459.382 + 156.069 * (weeks - 40.0) - 11.784 * (weeks - 40.0) * (weeks - 40.0) - 0.674 * (weeks - 40.0) * (weeks - 40.0) * (weeks - 40.0);
            // The divisor is a quadratic in the expected weight, multiplied by sqrt(π/2) ≈ 1.2533.
            // At 40 weeks it is about 332.76 × 1.2533 ≈ 417.05, so a weight of 2750 scores about
            // −1.70 and is flagged, while 2800 scores about −1.58 and is not.
            return (weight - expected) / (Math.sqrt(1.5707963267948966) * (-22.903 + 0.151 * expected - 1.393E-5 * expected * expected));
        }

        return Double.NaN;
    }

    @Override
    public void setRecordTree(RecordTree records) {
        // The fields are prefilled at once from this tree, so a null tree makes fillFromRecords
        // throw.
        this.records = records;
        this.fillFromRecords();
    }

    public static void main(String[] args) {
        (new BirthweightCalculator()).setVisible(true);
        System.exit(0);
    }

    static {
        // decodes the stored strings with a repeating five-value XOR key
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        // strings keeps the order of encoded, so each strings[n] used above depends on its
        // position. The index restarts at 0 for each string, so every string is keyed from its
        // first char.
        String[] ss = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                char key;
                switch (index % 5) {
                    case 0:
                        key = 'h';
                        break;
                    case 1:
                        key = '+';
                        break;
                    case 2:
                        key = '(';
                        break;
                    case 3:
                        key = 5;
                        break;
                    default:
                        key = 23;
                }

                chars[index] = (char)(chars[index] ^ key);
                ++index;
            }

            ss[n] = (new String(chars)).intern();
        }
        strings = ss;
    }
}
