/*
 * Shows a dialog of six rate factors (three record categories, two rate kinds each) and stores a
 * user's edits to them in a properties file. The constructor first counts recent records per
 * category and kind, then lays out one row per kind with a rate label, a date label and, for
 * counts of at least 100, an adjust button. Rates are read through getAdjustment/lookupRate, which
 * decode a checksummed record from the shared static Properties and leave the record's timestamp
 * in the static lastRecordDate as a side result. editRate opens an input dialog, updates the
 * matching labels and writes the inverted rate back with encodeRate. The static block fills
 * stringTable2 and the static formats before any instance is built.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JLabel;

public class MoMAdjuster extends BasicDialog {
    JLabel firstRateLabel = new JLabel();
    JLabel firstAltRateLabel = new JLabel();
    JLabel secondRateLabel = new JLabel();
    JLabel secondAltRateLabel = new JLabel();
    JLabel thirdRateLabel = new JLabel();
    JLabel thirdAltRateLabel = new JLabel();
    JLabel firstDateLabel = new JLabel();
    JLabel firstAltDateLabel = new JLabel();
    JLabel secondDateLabel = new JLabel();
    JLabel secondAltDateLabel = new JLabel();
    JLabel thirdDateLabel = new JLabel();
    JLabel thirdAltDateLabel = new JLabel();
    /**
     * Set to at least three fraction digits in the constructor, so 1.25 is shown as 1.250.
     */
    DecimalFormat rateFormat = new DecimalFormat(
            stringTable2[18]);
    /**
     * The *FirstCount fields count recent records with a firstValue, and the *BothCount fields
     * count those with a secondValue, whatever the other value holds; tallyItems fills them.
     */
    private int typeTwoFirstCount;
    private int typeOneFirstCount;
    private int typeTwoBothCount;
    private int typeOneBothCount;
    private static DecimalFormat amountFormat;
    private static DateFormat dateFormat;
    private static Properties settings = new Properties();
    /**
     * Written by the parsers as a second result: the timestamp of the last record decoded
     * successfully, or null after any lookup that failed or was skipped. Callers must read it
     * right after the getAdjustment call it belongs to.
     */
    private static Date lastRecordDate;
    private int typeZeroFirstCount;
    private int typeZeroBothCount;
    /**
     * Set by init even when loading fails, so a missing file is not retried on later lookups.
     */
    private static boolean settingsLoaded;

    /**
     * Counts must exist before layout, since each section and button depends on them.
     */
    public MoMAdjuster(DataArray records) {
        super(AGlobal.getFrame(), AuditFrame.getResource().getString(stringTable2[12]));
        tallyItems(records);
        // Becomes true when any button is shown disabled, which adds the checkbox section below.
        boolean any = false;
        AButton button;
        if (typeOneFirstCount > 0 || typeOneBothCount > 0) {
            getMainPanel().add(new JLabel(stringTable2[24]), 0, 1);
            getMainPanel().add(new JLabel(AuditFrame.getResource().getString(stringTable2[13])), 0, 2);
            getMainPanel().add(new JLabel(" "), 0, 3);
            getMainPanel().add(new JLabel(AuditFrame.getResource().getString(stringTable2[17])), firstRateLabel, 1, 1);
            getMainPanel().add(firstDateLabel, 1, 2);
            // A button appears only at 100 or more records and is enabled only at 1000 or more;
            // for example, 450 records give a disabled button and set any.
            if (typeOneFirstCount >= 100) {
                button = new AButton(AuditFrame.getResource().getString(stringTable2[23]));
                if (typeOneFirstCount < 1000) {
                    button.setEnabled(false);
                    any = true;
                }
                getMainPanel().add(button, 1, 3);
                button.addActionListener(new AdjustmentActionListener(this, records));
            }
            getMainPanel().add(new JLabel(AuditFrame.getResource().getString(stringTable2[21])), firstAltRateLabel, 2, 1);
            getMainPanel().add(firstAltDateLabel, 2, 2);
            if (typeOneBothCount >= 100) {
                button = new AButton(AuditFrame.getResource().getString(stringTable2[23]));
                if (typeOneBothCount < 1000) {
                    button.setEnabled(false);
                    any = true;
                }
                getMainPanel().add(button, 2, 3);
                button.addActionListener(new FirstAltAdjustListener(this, records));
            }
        }
        if (typeTwoFirstCount > 0 || typeTwoBothCount > 0) {
            getMainPanel().add(new JLabel(stringTable2[22]), 3, 1);
            getMainPanel().add(new JLabel(AuditFrame.getResource().getString(stringTable2[17])), secondRateLabel, 4, 1);
            getMainPanel().add(secondDateLabel, 4, 2);
            if (typeTwoFirstCount >= 100) {
                button = new AButton(AuditFrame.getResource().getString(stringTable2[23]));
                if (typeTwoFirstCount < 1000) {
                    button.setEnabled(false);
                    any = true;
                }
                getMainPanel().add(button, 4, 3);
                button.addActionListener(new SecondAdjustListener(this, records));
            }
            getMainPanel().add(new JLabel(AuditFrame.getResource().getString(stringTable2[21])), secondAltRateLabel, 5, 1);
            getMainPanel().add(secondAltDateLabel, 5, 2);
            if (typeTwoBothCount >= 100) {
                button = new AButton(AuditFrame.getResource().getString(stringTable2[23]));
                if (typeTwoBothCount < 1000) {
                    button.setEnabled(false);
                    any = true;
                }
                getMainPanel().add(button, 5, 3);
                button.addActionListener(new SecondAltAdjustListener(this, records));
            }
        }
        if (typeZeroFirstCount > 0 || typeZeroBothCount > 0) {
            getMainPanel().add(new JLabel(stringTable2[14]), 6, 1);
            getMainPanel().add(new JLabel(AuditFrame.getResource().getString(stringTable2[17])), thirdRateLabel, 7, 1);
            getMainPanel().add(thirdDateLabel, 7, 2);
            if (typeZeroFirstCount >= 100) {
                button = new AButton(AuditFrame.getResource().getString(stringTable2[23]));
                if (typeZeroFirstCount < 1000) {
                    button.setEnabled(false);
                    any = true;
                }
                getMainPanel().add(button, 7, 3);
                button.addActionListener(new ThirdAdjustListener(this, records));
            }
            getMainPanel().add(new JLabel(AuditFrame.getResource().getString(stringTable2[21])), thirdAltRateLabel, 8, 1);
            getMainPanel().add(thirdAltDateLabel, 8, 2);
            if (typeZeroBothCount >= 100) {
                button = new AButton(AuditFrame.getResource().getString(stringTable2[23]));
                if (typeZeroBothCount < 1000) {
                    button.setEnabled(false);
                    any = true;
                }
                getMainPanel().add(button, 8, 3);
                button.addActionListener(new DataActionListener(this, records));
            }
        }
        getMainPanel().add(new JLabel(" "), 9, 1);
        getMainPanel().add(new JLabel(AuditFrame.getResource().getString(stringTable2[10])), 10, 1);

        if (any) {
            getMainPanel().add(new JLabel(" "), 11, 1);
            getMainPanel().add(new JLabel(AuditFrame.getResource().getString(stringTable2[19])), 12, 1);
            ACheckBox ignoreMax = new ACheckBox(AuditFrame.getResource().getString(stringTable2[11]));
            getMainPanel().add(ignoreMax, 13, 1);
            ignoreMax.addActionListener(new EnableMainPanelListener(this, ignoreMax));
        }

        // Reloads the file on each construction; Properties.load adds to or overwrites the static
        // entries, so values saved by editRate stay. A missing or unreadable file is ignored and
        // the labels fall back to the 1.0 default.
        try {
            FileInputStream in = new FileInputStream(stringTable2[3]);
            settings.load(in);
            in.close();
        } catch (IOException e) {
        }

        amountFormat.setMinimumFractionDigits(2);
        rateFormat.setMinimumFractionDigits(3);

        // Stored values are the inverse of what is shown: a stored 0.8 displays as 1/0.8 = 1.250.
        // The default 1.0 displays as 1.000.
        double adjustment = 1.0 / getAdjustment(stringTable2[1], stringTable2[15]);
        firstRateLabel.setText(rateFormat.format(adjustment));
        // Each date label relies on lastRecordDate from the getAdjustment call just before it, so
        // each lookup must stay paired with its own date line.
        if (lastRecordDate != null) firstDateLabel.setText(dateFormat.format(lastRecordDate));

        adjustment = 1.0 / getAdjustment(stringTable2[1], stringTable2[20]);
        firstAltRateLabel.setText(rateFormat.format(adjustment));
        if (lastRecordDate != null) firstAltDateLabel.setText(dateFormat.format(lastRecordDate));

        adjustment = 1.0 / getAdjustment(stringTable2[16], stringTable2[15]);
        secondRateLabel.setText(rateFormat.format(adjustment));
        if (lastRecordDate != null) secondDateLabel.setText(dateFormat.format(lastRecordDate));

        adjustment = 1.0 / getAdjustment(stringTable2[16], stringTable2[20]);
        secondAltRateLabel.setText(rateFormat.format(adjustment));
        if (lastRecordDate != null) secondAltDateLabel.setText(dateFormat.format(lastRecordDate));

        adjustment = 1.0 / getAdjustment(stringTable2[0], stringTable2[15]);
        thirdRateLabel.setText(rateFormat.format(adjustment));
        if (lastRecordDate != null) thirdDateLabel.setText(dateFormat.format(lastRecordDate));

        adjustment = 1.0 / getAdjustment(stringTable2[0], stringTable2[20]);
        thirdAltRateLabel.setText(rateFormat.format(adjustment));
        if (lastRecordDate != null) thirdAltDateLabel.setText(dateFormat.format(lastRecordDate));

        pack();
    }

    @Override
    public void onOK() {
        super.onOK();
    }

    // Counts the records of the last six months per category that have values.
    private void tallyItems(DataArray records) {
        // Cutoff is six calendar months before now in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -6);
        Date sixMonths = cal.getTime();

        for (int i = records.size() - 1; i >= 0; i--) {
            DataItem item = records.get(i);
            // Records without a date, older than the cutoff, or with both values NaN are skipped.
            if (item.date == null || item.date.before(sixMonths)
                    || (Float.isNaN(item.firstValue) && Float.isNaN(item.secondValue))) {
                continue;
            }

            // The exact-name category is tested first, so a record matching it is never also
            // counted in the two substring-matched categories; of those, the first substring test
            // wins.
            if (item.category.equalsIgnoreCase(stringTable2[2])) {
                if (!Float.isNaN(item.firstValue)) {
                    typeTwoFirstCount++;
                }
                if (!Float.isNaN(item.secondValue)) {
                    typeTwoBothCount++;
                }
            } else if (item.category.toLowerCase().contains(stringTable2[1])) {
                if (!Float.isNaN(item.firstValue)) {
                    typeOneFirstCount++;
                }
                if (!Float.isNaN(item.secondValue)) {
                    typeOneBothCount++;
                }
            } else if (item.category.toLowerCase().contains(stringTable2[0])) {
                if (!Float.isNaN(item.firstValue)) {
                    typeZeroFirstCount++;
                }
                if (!Float.isNaN(item.secondValue)) {
                    typeZeroBothCount++;
                }
            }
        }
    }

    /**
     * Counts records dated on or after defaultDate that belong to the category and value kind
     * chosen by adjustString. It returns 0 for a null date or an unrecognised adjustString.
     */
    final int countMatching(DataArray dataItems, String adjustString, Date defaultDate) {
        if (defaultDate == null) return 0;

        int count = 0;
        for (int i = dataItems.size() - 1; i >= 0; i--) {
            DataItem item = dataItems.get(i);

            // Same skip rule as tallyItems, but against the given date instead of six months back.
            if (item.date == null || item.date.before(defaultDate)
                    || (Float.isNaN(item.firstValue) && Float.isNaN(item.secondValue))) {
                continue;
            }

            // Each key tests one category and one value field on its own, so unlike tallyItems an
            // item is checked only against the selected category.
            if (adjustString.equals(stringTable2[6])) {
                if (item.category.equalsIgnoreCase(stringTable2[2]) && !Float.isNaN(item.firstValue)) {
                    count++;
                }
            } else if (adjustString.equals(stringTable2[5])) {
                if (item.category.equalsIgnoreCase(stringTable2[2]) && !Float.isNaN(item.secondValue)) {
                    count++;
                }
            } else if (adjustString.equals(stringTable2[9])) {
                if (item.category.toLowerCase().contains(stringTable2[1]) && !Float.isNaN(item.firstValue)) {
                    count++;
                }
            } else if (adjustString.equals(stringTable2[4])) {
                if (item.category.toLowerCase().contains(stringTable2[1]) && !Float.isNaN(item.secondValue)) {
                    count++;
                }
            } else if (adjustString.equals(stringTable2[8])) {
                if (item.category.toLowerCase().contains(stringTable2[0]) && !Float.isNaN(item.firstValue)) {
                    count++;
                }
            } else if (adjustString.equals(stringTable2[7])) {
                if (item.category.toLowerCase().contains(stringTable2[0]) && !Float.isNaN(item.secondValue)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Shared by all instances; while true, both lookup methods skip the settings and return 1.0.
     */
    private static boolean updating;

    /**
     * Runs the rate input dialog for one key and, if the entered rate differs from the stored one,
     * updates that key's two labels and saves the whole settings file.
     */
    final void editRate(DataArray dataItems, String adjustString) {
        // Any rate lookups made while the input dialog is open see the neutral 1.0 instead of
        // stored values.
        updating = true;

        try {
            // The dialog label depends on the kind of rate being edited.
            String str = (adjustString.indexOf(stringTable2[26]) > 0)
                    ? AuditFrame.getResource().getString(stringTable2[17]) : AuditFrame.getResource().getString(stringTable2[21]);
            // The result is read only after setVisible returns; a null result means no new rate,
            // and nothing changes.
            RateInputDialog dlg = new RateInputDialog(this, str, dataItems, adjustString);
            dlg.setVisible(true);
            Object result = dlg.getResult();
            // Cleared before lookupRate, which would otherwise return 1.0 instead of the stored
            // value.
            updating = false;
            if (result != null) {
                double newRate = (Double) result;
                // Inverted to match the displayed form; the comparison is exact, so any differing
                // double counts as a change.
                double oldRate = 1.0 / lookupRate(adjustString);

                // Rate changed, so update it.
                if (newRate != oldRate) {
                    // The label date is now, matching the timestamp encodeRate writes into the
                    // stored record.
                    Date nd = Calendar.getInstance().getTime();

                    // Update labels
                    if (adjustString.equals(stringTable2[9])) {
                        firstRateLabel.setText(rateFormat.format(newRate));
                        firstDateLabel.setText(dateFormat.format(nd));
                    } else if (adjustString.equals(stringTable2[4])) {
                        firstAltRateLabel.setText(rateFormat.format(newRate));
                        firstAltDateLabel.setText(dateFormat.format(nd));
                    } else if (adjustString.equals(stringTable2[6])) {
                        secondRateLabel.setText(rateFormat.format(newRate));
                        secondDateLabel.setText(dateFormat.format(nd));
                    } else if (adjustString.equals(stringTable2[5])) {
                        secondAltRateLabel.setText(rateFormat.format(newRate));
                        secondAltDateLabel.setText(dateFormat.format(nd));
                    } else if (adjustString.equals(stringTable2[8])) {
                        thirdRateLabel.setText(rateFormat.format(newRate));
                        thirdDateLabel.setText(dateFormat.format(nd));
                    } else if (adjustString.equals(stringTable2[7])) {
                        thirdAltRateLabel.setText(rateFormat.format(newRate));
                        thirdAltDateLabel.setText(dateFormat.format(nd));
                    }

                    // Stores the inverse, so entering 1.25 saves 0.8, and reading it back displays
                    // 1.250 again.
                    String encoded = encodeRate(1.0 / newRate);
                    // The adjust key itself is the property key here.
                    settings.setProperty(adjustString, encoded);

                    try {
                        // Rewrites every property, not just the edited one. A write failure is
                        // reported under the dialog title, and the labels keep the new values
                        // either way.
                        FileOutputStream out = new FileOutputStream(stringTable2[3]);
                        settings.store(out, stringTable2[25]);
                        out.close();
                    } catch (Exception ex) {
                        ErrorReport.process(ex, getTitle());
                    }
                }
            }
        } finally {
            // Guarantees the flag is cleared even if the dialog or save throws.
            updating = false;
        }
    }

    /**
     * Loads the settings file into the shared Properties; an IOException leaves any entries loaded
     * so far and is otherwise ignored.
     */
    public static void init() {
        try {
            FileInputStream in = new FileInputStream(stringTable2[3]);
            settings.load(in);
            in.close();
        } catch (IOException e) {
        }
        settingsLoaded = true;
    }

    /**
     * Builds the property key from a fixed prefix, the type and a suffix chosen by which substring
     * the lowercased currency contains, checked in a fixed order so the first match wins. Unknown
     * currencies, active editing, and missing values shorter than 10 characters all yield 1.0.
     */
    public static double getAdjustment(String currency, String type) {
        // No adjustments while a rate is being edited.
        lastRecordDate = null;
        // lastRecordDate is cleared first, so these early returns also leave it null.
        if (updating) {
            return 1.0;
        }

        if (!settingsLoaded) {
            init();
        }

        // Construct string for settings.
        String key = stringTable2[27] + type + "";

        String adj = currency.toLowerCase();
        if (adj.contains(stringTable2[1])) {
            key = key + stringTable2[30];
        } else if (adj.contains(stringTable2[16])) {
            key = key + stringTable2[29];
        } else if (adj.contains(stringTable2[0])) {
            key = key + stringTable2[28];
        } else {
            return 1.0;
        }

        // Get current value from settings.
        String rate = settings.getProperty(key);
        if (rate == null || rate.length() < 10) {
            return 1.0;
        }

        // Every string starts with the empty prefix, so the token parser is the one chosen here.
        if (rate.startsWith("")) {
            return parseTokenRecord(rate);
        }

        return parseShortRecord(rate);
    }

    /**
     * Same lookup as getAdjustment, but the caller supplies the full property key.
     */
    private static double lookupRate(String key) {
        lastRecordDate = null;
        if (updating) {
            return 1.0;
        }

        if (!settingsLoaded) {
            init();
        }

        String rate = settings.getProperty(key);
        if (rate == null || rate.length() < 10) {
            return 1.0;
        }

        if (rate.startsWith("")) {
            return parseTokenRecord(rate);
        }

        return parseShortRecord(rate);
    }

    /**
     * Reads a two-digit length L, then L digits of epoch milliseconds, then a two-digit rate code,
     * then a checksum over everything before it. Non-numeric fields throw NumberFormatException to
     * the caller.
     */
    private static double parseShortRecord(String s) {
        if (s != null) {
            int len = s.length();
            if (len > 2) {
                // Get length of date.
                len = Integer.parseInt(s.substring(0, 2));

                // Get date.
                long dl = Long.parseLong(s.substring(2, 2 + len));
                lastRecordDate = new Date(dl);

                // Get rate.
                String rateStr = s.substring(2 + len, 4 + len);
                // Integer division: code 15 gives 15/3 - 3 = 2, so a matching checksum returns 0.9
                // + 2*0.01 = 0.92.
                int lastRate = Integer.parseInt(rateStr) / 3 - 3;

                // Get checksum.
                int ck = Integer.parseInt(s.substring(4 + len));

                // Compute checksum and compare.
                s = s.substring(0, 4 + len);
                // On a mismatch, lastRecordDate set above is cleared below and 1.0 is returned.
                int ccs = checksum(s);
                if (ccs == ck) {
                    return 0.9 + lastRate * 0.01;
                }
            }
        }
        lastRecordDate = null;
        return 1.0;
    }

    /**
     * Reads three tokens in order: epoch milliseconds, the raw bits of a double, and a checksum.
     * The checksum is recomputed over the text before the last '*' and must match, otherwise the
     * result is 1.0.
     */
    private static double parseTokenRecord(String rate) {
        if (rate != null && rate.length() > 2) {
            try {
                // Parse string and get date, rate, and check it.
                StringTokenizer strTok = new StringTokenizer(rate, "");
                long dl = Long.parseLong(strTok.nextToken());
                lastRecordDate = new Date(dl);
                // Raw long bits keep the double exact, with no decimal rounding.
                double rt = Double.longBitsToDouble(Long.parseLong(strTok.nextToken()));
                int cs = Integer.parseInt(strTok.nextToken());
                rate = rate.substring(0, rate.lastIndexOf('*'));
                int ccs = checksum(rate);
                if (ccs == cs) {
                    return rt;
                }
            } catch (Exception ex) {
                // Any missing token or parse error ends here and falls through to the 1.0 default
                // with lastRecordDate null.
                ex.printStackTrace();
            }
        }
        lastRecordDate = null;
        return 1.0;
    }

    /**
     * Produces the format parseTokenRecord reads: current time in milliseconds, '*', the double's
     * raw bits, '*', then a checksum over the first two parts.
     */
    private static String encodeRate(double rate) {
        StringBuilder sb = new StringBuilder("");
        sb.append(new Date().getTime());
        sb.append('*');
        sb.append(Double.doubleToLongBits(rate));
        // The checksum covers the text up to and including the first '*', which is exactly what
        // the parser keeps when it cuts at the last '*'.
        int ccs = checksum(sb.toString());
        sb.append('*');
        sb.append(ccs);
        return sb.toString();
    }

    /**
     * Sums the character codes, takes the bitwise complement and keeps the low 15 bits, so the
     * result is between 0 and 32767. For "AB": 65+66 = 131, ~131 & 0x7FFF = 32636.
     */
    private static int checksum(String s) {
        int cs = 0;
        for (int n = 0; n < s.length(); n++) {
            cs += s.charAt(n);
        }
        cs = ~cs & 0x7FFF;
        return cs;
    }

    /**
     * Round-trip check: encodes 1.21, then prints the decoded rate and its timestamp.
     */
    public static void main(String[] args) {
        String rate = encodeRate(1.21);
        System.out.println(parseTokenRecord(rate));
        System.out.println(lastRecordDate);
    }

    /**
     * Assigned once in the static block; the instance field rateFormat reads it, which works
     * because class initialisation finishes before any instance is built.
     */
    private static final String[] stringTable2;

    static {
        // Entries are decoded in place with a repeating five-value XOR key.
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] table = new String[32];
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            int m = 0;
            while (m < c.length) {
                // The key value is picked by the character's position modulo 5, so position 7 uses
                // the same value as position 2.
                c[m] ^= m % 5 == 0 ? 38 : m % 5 == 1 ? 106 :
                        m % 5 == 2 ? 3 : m % 5 == 3 ? 80 : 48;
                m++;
            }
            // Interned so keys and comparisons share one instance per distinct string.
            table[n] = new String(c).intern();
        }
        stringTable2 = table;
        // Both formats are created here because they depend on the table; the date format uses the
        // default locale's medium style.
        amountFormat = new DecimalFormat(stringTable2[31]);
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

}
