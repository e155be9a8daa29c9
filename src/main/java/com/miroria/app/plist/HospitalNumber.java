/*
 * Builds the hospital-number input controls of the patient list and keeps them in step with one
 * configured number type. That type is read from and written to AProperties under the key
 * strings[5]. It decides which text field, mask and InputVerifier are created, which combo-box
 * entry is selected, and how a typed number becomes a date of birth. getComboBox and
 * setHospitaNumberType map the type to and from indexes 0 to 6, so the two must change together.
 * getFormattedTextField stores the verifier it installs in a shared static field, which
 * getInputVerifier returns later. processHospNo extracts digits, builds a date and passes it to
 * setDateIfChanged.
 */
package com.miroria.app.plist;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.DateField;
import com.miroria.api.controls.LimitedTextField;
import com.miroria.api.data.Dictionary;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.plist.verifiers.CPRVerifier;
import com.miroria.app.plist.verifiers.CZVerifier;
import com.miroria.app.plist.verifiers.PESELVerifier;
import com.miroria.app.plist.verifiers.SEVerifier;
import com.miroria.app.plist.verifiers.UHLVerifier;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

public class HospitalNumber {
    /**
     * Holds the verifier installed by the latest getFormattedTextField call. It is cleared when
     * controlFlag is 0 and no type is set. It is left unchanged when the type matches none of the
     * branches.
     */
    private static InputVerifier currentVerifier;
    /**
     * Indexed throughout the class: index 5 is the property key, and other indexes hold type
     * values, masks, combo labels and century markers.
     */
    private static final String[] strings;
    
    static {
        // Decodes the string table: every character is XOR-ed with a repeating five-value key.
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
        };
        // Sized to match encoded; indexes 0 to 22 are all used below.
        final String[] decoded = new String[23];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key repeats every five characters, so position 7 uses the same key as
                // position 2.
                switch (position % 5) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 6;
                        break;
                    default:
                        key = 12;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // intern returns the pooled instance, so equal decoded strings share one object.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
    
    /**
     * May return null, which the callers below treat as "no type". An empty string, as stored by
     * setHospitaNumberType(0), is handled separately.
     */
    public static String getHospnoType() {
        return AProperties.get(HospitalNumber.strings[5]);
    }
    
    public static JTextField getFormattedTextField(final PatientListFrame patientListFrame) {
        final int controlFlag = AbstractPatientList.controlFlag;
        // Default result, kept when no branch below replaces it; its length limit comes from
        // Dictionary for strings[19].
        JTextField textField = new LimitedTextField(10, Dictionary.getLength(HospitalNumber.strings[19]));
        final String hospnoType = getHospnoType();
        // With no type set, the shared verifier is cleared so getInputVerifier stops returning one
        // from an earlier field.
        if (controlFlag == 0) {
            if (hospnoType == null) {
                HospitalNumber.currentVerifier = null;
            } else if (hospnoType.equals("")) {
                HospitalNumber.currentVerifier = null;
            }
        }
        // The types strings[2] and strings[11] both get CPRVerifier, but each uses its own mask.
        if (controlFlag == 0 && hospnoType != null && hospnoType.equals(HospitalNumber.strings[2])) {
            try {
                // If the mask fails to parse, the error is reported and the plain LimitedTextField
                // is kept, but the verifier is still attached. Focus-lost behaviour 0 is
                // JFormattedTextField.COMMIT: a valid edit is committed, and invalid text stays in
                // place rather than being reverted.
                textField = new TrimmingFormattedTextField(new MaskFormatter(HospitalNumber.strings[15]));
                ((JFormattedTextField)textField).setFocusLostBehavior(0);
            }
            catch (ParseException ex) {
                ErrorReport.process(ex);
            }
            textField.setInputVerifier(HospitalNumber.currentVerifier = new CPRVerifier());
            return textField;
        }
        if (controlFlag == 0 && hospnoType != null && hospnoType.equals(HospitalNumber.strings[11])) {
            try {
                textField = new TrimmingFormattedTextField(new MaskFormatter(HospitalNumber.strings[17]));
                ((JFormattedTextField)textField).setFocusLostBehavior(0);
            }
            catch (ParseException ex2) {
                ErrorReport.process(ex2);
            }
            textField.setInputVerifier(HospitalNumber.currentVerifier = new CPRVerifier());
            return textField;
        }
        if (controlFlag == 0 && hospnoType != null && hospnoType.equals(HospitalNumber.strings[1])) {
            try {
                textField = new TrimmingFormattedTextField(new MaskFormatter(HospitalNumber.strings[16]));
                ((JFormattedTextField)textField).setFocusLostBehavior(0);
            }
            catch (ParseException ex3) {
                ErrorReport.process(ex3);
            }
            textField.setInputVerifier(HospitalNumber.currentVerifier = new CZVerifier(patientListFrame));
            return textField;
        }
        // This type gets an unmasked formatted field, so no ParseException can occur and only the
        // verifier checks the input.
        if (controlFlag == 0 && hospnoType != null && hospnoType.equals(HospitalNumber.strings[9])) {
            textField = new JFormattedTextField();
            ((JFormattedTextField)textField).setFocusLostBehavior(0);
            textField.setInputVerifier(HospitalNumber.currentVerifier = new SEVerifier(patientListFrame));
            return textField;
        }
        if (controlFlag == 0 && hospnoType != null && hospnoType.equals(HospitalNumber.strings[12])) {
            try {
                textField = new TrimmingFormattedTextField(new MaskFormatter(HospitalNumber.strings[18]));
                ((JFormattedTextField)textField).setFocusLostBehavior(0);
            }
            catch (ParseException ex4) {
                ErrorReport.process(ex4);
            }
            textField.setInputVerifier(HospitalNumber.currentVerifier = new UHLVerifier(patientListFrame));
            return textField;
        }
        // An unset type returns the plain field; an empty type matches nothing below and returns
        // it as well.
        if (controlFlag == 0 && hospnoType == null) {
            return textField;
        }
        // strings[8] is the last recognised type; unlike the earlier branches it falls through to
        // the shared return.
        if (hospnoType.equals(HospitalNumber.strings[8])) {
            try {
                textField = new TrimmingFormattedTextField(new MaskFormatter(HospitalNumber.strings[14]));
                ((JFormattedTextField)textField).setFocusLostBehavior(0);
            }
            catch (ParseException ex5) {
                ErrorReport.process(ex5);
            }
            textField.setInputVerifier(HospitalNumber.currentVerifier = new PESELVerifier(patientListFrame));
        }
        return textField;
    }
    

    /**
     * Items are added in a fixed order, and their indexes 0 to 6 are the n values that
     * setHospitaNumberType accepts. Index 0 stays selected when the type is unset or unrecognised.
     */
    public static AComboBox getComboBox() {
        final int controlFlag = AbstractPatientList.controlFlag;
        final AComboBox comboBox = new AComboBox();
        comboBox.addItem(HospitalNumber.strings[6]);
        comboBox.addItem(HospitalNumber.strings[3]);
        comboBox.addItem(HospitalNumber.strings[4]);
        comboBox.addItem(HospitalNumber.strings[7]);
        comboBox.addItem(HospitalNumber.strings[13]);
        comboBox.addItem(HospitalNumber.strings[10]);
        comboBox.addItem(HospitalNumber.strings[8]);
        // Reads the same key that getHospnoType reads.
        final String value = AProperties.get(HospitalNumber.strings[5]);
        if (controlFlag == 0 && value != null && value.equals(HospitalNumber.strings[2])) {
            comboBox.setSelectedIndex(1);
            if (controlFlag != 0) {
                AResource.verbose = !AResource.verbose;
            }
            return comboBox;
        }
        // A stored strings[0] also shows as index 2, but saving index 2 writes strings[11], so the
        // stored value changes.
        if (controlFlag == 0 && value != null
                && (value.equals(HospitalNumber.strings[11]) || value.equals(HospitalNumber.strings[0]))) {
            comboBox.setSelectedIndex(2);
            return comboBox;
        }
        if (controlFlag == 0 && value != null && value.equals(HospitalNumber.strings[1])) {
            comboBox.setSelectedIndex(3);
            return comboBox;
        }
        if (controlFlag == 0 && value != null && value.equals(HospitalNumber.strings[12])) {
            comboBox.setSelectedIndex(4);
            return comboBox;
        }
        if (controlFlag == 0 && value != null && value.equals(HospitalNumber.strings[9])) {
            comboBox.setSelectedIndex(5);
            return comboBox;
        }
        // A null value keeps the default selection; an empty value matches nothing below and keeps
        // it too.
        if (controlFlag == 0 && value == null) {
            return comboBox;
        }
        if (value.equals(HospitalNumber.strings[8])) {
            comboBox.setSelectedIndex(6);
        }
        return comboBox;
    }
    
    /**
     * Inverse of getComboBox: stores the type value for index n under the shared key. Index 0
     * stores an empty string. Index 6 reaches the final check and stores strings[8], and values
     * outside 0 to 6 store nothing. Example: n = 3 stores strings[1], which getComboBox shows
     * again as index 3.
     */
    public static void setHospitaNumberType(final int n) {
        final int controlFlag = AbstractPatientList.controlFlag;
        int expected = 1;
        if (controlFlag == 0) {
            if (n == 0) {
                AProperties.set(HospitalNumber.strings[5], "");
                return;
            }
            if (n == 1) {
                AProperties.set(HospitalNumber.strings[5], HospitalNumber.strings[2]);
                return;
            }
            if (n == 2) {
                AProperties.set(HospitalNumber.strings[5], HospitalNumber.strings[11]);
                return;
            }
            if (n == 3) {
                AProperties.set(HospitalNumber.strings[5], HospitalNumber.strings[1]);
                return;
            }
            if (n == 4) {
                AProperties.set(HospitalNumber.strings[5], HospitalNumber.strings[12]);
                return;
            }
            if (n == 5) {
                AProperties.set(HospitalNumber.strings[5], HospitalNumber.strings[9]);
                return;
            }
            // After indexes 0 to 5 have returned, only n == 6 is left to match.
            expected = 6;
        }
        if (n == expected) {
            AProperties.set(HospitalNumber.strings[5], HospitalNumber.strings[8]);
        }
    }
    
    /**
     * Fills the frame's date-of-birth field from the typed number for two type families. For types
     * starting with strings[0], the first four characters, a century marker and characters 4 to 5
     * are joined and parsed by DateParser. For strings[1], matched ignoring case, digits 0-1, 2-3
     * and 4-5 are taken as year, month and day. Unparseable input leaves the field unchanged.
     */
    public static void processHospNo(final String value, final PatientListFrame frame) {
        final int controlFlag = AbstractPatientList.controlFlag;
        String hospnoType = getHospnoType();
        if (controlFlag == 0) {
            if (hospnoType == null) {
                return;
            }
            hospnoType = getHospnoType();
        }
        // Uses a prefix test rather than an exact match, so any type that begins with strings[0]
        // takes this path.
        int matches = hospnoType.startsWith(HospitalNumber.strings[0]) ? 1 : 0;
        if (controlFlag == 0) {
            if (matches != 0) {
                try {
                    final String hospitalNumberSuffix = getHospitalNumberSuffix(value);
                    String substring;
                    if (hospitalNumberSuffix != null && !"".equals(hospitalNumberSuffix)) {
                        try {
                            // Example: "010203-4567" gives suffix "4" and year digits "03";
                            // getCenturyMarker(4, 3) returns strings[20], so the text parsed is
                            // "0102" + strings[20] + "03".
                            final String centuryMarker = getCenturyMarker(Integer.parseInt(hospitalNumberSuffix), Integer.parseInt(value.substring(4, 6)));
                            substring = new StringBuilder().append(value.substring(0, 4)).append(centuryMarker).append(value.substring(4, 6)).toString();
                        }
                        catch (NumberFormatException ex) {
                            // A non-digit suffix or non-numeric year digits fall back to the first
                            // six characters with no marker.
                            substring = value.substring(0, 6);
                        }
                    }
                    else {
                        substring = value.substring(0, 6);
                    }
                    final Date date = new DateParser().parse(substring);
                    // Text that DateParser cannot parse leaves the field as it is.
                    if (date == null) {
                        return;
                    }
                    // Stops when CPRVerifier.isDayCorrect rejects the pairing of the text with the
                    // parsed date.
                    if (!CPRVerifier.isDayCorrect(substring, date)) {
                        return;
                    }
                    final Calendar instance = Calendar.getInstance();
                    instance.setTime(date);
                    setDateIfChanged(frame.getDOBDateField(), instance);
                }
                catch (Exception ex2) {
                    // Other failures, such as a value shorter than six characters, are reported
                    // instead of thrown.
                    ErrorReport.process(ex2);
                }
            }
            // Re-reads the configured type to decide on the second family.
            matches = getHospnoType().equalsIgnoreCase(HospitalNumber.strings[1]) ? 1 : 0;
        }
        int year = matches;
        if (controlFlag == 0) {
            if (matches == 0) {
                return;
            }
            try {
                // If the first two characters are not an integer, the method stops without
                // touching the field.
                year = Integer.parseInt(value.substring(0, 2));
            }
            catch (Exception ex3) {
                return;
            }
        }
        try {
            int month = Integer.parseInt(value.substring(2, 4));
            int day = month;
            if (controlFlag == 0) {
                // months of 50 and above carry an offset of 50
                if (day >= 50) {
                    month -= 50;
                }
                day = Integer.parseInt(value.substring(4, 6));
            }
            final Calendar instance = Calendar.getInstance();
            // The year comes from DateParser.convertPartialYear, with the current Calendar.YEAR
            // minus 100 as its second argument; the month is made zero-based. Example: "855312"
            // gives year 85, month 53 - 50 = 3, day 12, which is 12 March. The default lenient
            // Calendar rolls out-of-range days over instead of failing.
            instance.set(DateParser.convertPartialYear(year, instance.get(1) - 100), month - 1, day);
            setDateIfChanged(frame.getDOBDateField(), instance);
        }
        catch (Exception ex4) {}
    }
    
    /**
     * Returns the one character after the first six, skipping a dash at index 6. Examples:
     * "010203-4567" gives "4", "0102034567" gives "4", and "010203-" and "010203" give "". When
     * controlFlag is not 0, the input is returned whole.
     */
    private static String getHospitalNumberSuffix(final String s) {
        final int controlFlag = AbstractPatientList.controlFlag;
        String substring = "";
        String result = s;
        if (controlFlag == 0) {
            if (s.length() > 6) {
                if (s.charAt(6) == '-') {
                    if (s.length() > 7) {
                        substring = s.substring(7, 8);
                    }
                }
                else {
                    substring = s.substring(6, 7);
                }
            }
            result = substring;
        }
        return result;
    }
    
    // Picks the text placed before the two-digit year from the given digit and that year.
    private static String getCenturyMarker(final int n, final int n2) {
        final int controlFlag = AbstractPatientList.controlFlag;
        // When controlFlag is not 0, only the digit counts: 4 or below gets strings[21].
        if (controlFlag != 0) {
            if (n <= 4) {
                return HospitalNumber.strings[21];
            }
            return "";
        }
        // Digits 0 to 3 get strings[21] for any year. Digits 4 and 9 split at 36/37 between
        // strings[20] and strings[21].
        if (n >= 0 && n <= 3 && n2 >= 0 && n2 <= 99) {
            return HospitalNumber.strings[21];
        }
        if (n == 4 && n2 >= 0 && n2 <= 36) {
            return HospitalNumber.strings[20];
        }
        if (n == 4 && n2 >= 37 && n2 <= 99) {
            return HospitalNumber.strings[21];
        }
        // Digits 5 to 8 split at 57/58. Example: n = 5 and n2 = 60 gives strings[22], while n2 =
        // 40 gives strings[20].
        if (n >= 5 && n <= 8 && n2 >= 0 && n2 <= 57) {
            return HospitalNumber.strings[20];
        }
        if (n >= 5 && n <= 8 && n2 >= 58 && n2 <= 99) {
            return HospitalNumber.strings[22];
        }
        if (n == 9 && n2 >= 0 && n2 <= 36) {
            return HospitalNumber.strings[20];
        }
        if (n == 9 && n2 >= 37 && n2 <= 99) {
            return HospitalNumber.strings[21];
        }
        // Digits outside 0 to 9, or years outside 0 to 99 (for example, negative values from
        // parseInt), get no marker.
        return "";
    }
    
    /**
     * When controlFlag is 0, writes the date only if the field is empty or the year, month or day
     * differ. A date that differs only in time of day leaves the field untouched.
     */
    private static void setDateIfChanged(final DateField dateField, final Calendar calendar) {
        final int controlFlag = AbstractPatientList.controlFlag;
        final Calendar instance = Calendar.getInstance();
        final java.sql.Date date = dateField.getDate();
        if (controlFlag == 0) {
            if (date == null) {
                dateField.setDate(calendar.getTime());
                return;
            }
            instance.setTime(date);
            // Field numbers 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH.
            if (instance.get(1) != calendar.get(1)) {
                dateField.setDate(calendar.getTime());
                return;
            }
            if (instance.get(2) != calendar.get(2)) {
                dateField.setDate(calendar.getTime());
                return;
            }
            if (instance.get(5) != calendar.get(5)) {
                dateField.setDate(calendar.getTime());
            }
            return;
        }
        if (instance.get(1) != calendar.get(1)) {
            dateField.setDate(calendar.getTime());
        }
        dateField.setDate(calendar.getTime());
    }
    
    /**
     * Returns the verifier from the most recent getFormattedTextField call, or null if it was
     * cleared or never set; every field created shares it.
     */
    public static InputVerifier getInputVerifier() {
        return HospitalNumber.currentVerifier;
    }
}
