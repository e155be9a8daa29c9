/*
 * Reads a risk XML document through SAX callbacks and, depending on the store flag given at
 * construction, either writes the values it finds into the enclosing handler's records or compares
 * them with the records already there, raising that handler's versionChanged and dataChanged
 * flags. startElement sets the state field from each section element's name. Parameter elements
 * then combine their name attribute with that state to pick a variable name and a typed value.
 * characters uses the same state to treat element text as an error, a message, a notice that can
 * be muted per build, or methodology text appended to the shared buffer. All element and attribute
 * names come from a string table built once in the static initializer.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.DataFrame;

import java.awt.Frame;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 handler that reads the elements of a risk xml-File and either stores
 * the read values into the records of the enclosing handler or compares them
 * with the values already stored there.
 */

class RiskXmlSaxHandler extends DefaultHandler {

    /* current state of the parser is used to keep track of the section of the file
     * is which a characters(...) occurs */
    int state;

    /* if this parameter is false no data will be stored - this is useful to check
     * the consistency of the read data */
    final boolean store;

    /* collects the methodology text read from the file */
    final StringBuffer methodology;

    /**
     * Enclosing handler that holds the records and the change flags.
     */
    final Risk1Handler risk1Handler;

    /**
     * The caller supplies the record holder, the mode and the methodology buffer, and keeps
     * ownership of the buffer, so text gathered in state 6 is visible to it once parsing ends.
     */
    RiskXmlSaxHandler(Risk1Handler r1h, boolean s, StringBuffer m) {
        super();
        risk1Handler = r1h;
        store = s;
        methodology = m;
    }

    /**
     * Parse the start of an Element
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        // Section elements only set state and return. state persists across end tags because
        // nothing resets it, so it stays until the next section element replaces it. The index
        // element (strings[1]) moves the current record. Only parameter elements (strings[16])
        // reach the value handling below; any other element is ignored.
        if (qName.equalsIgnoreCase(strings[3])) {
            state = 1;
            return;
        }
        else if (qName.equalsIgnoreCase(strings[5])) {
            state = 2;
            return;
        }
        else if (qName.equalsIgnoreCase(strings[41])) {
            state = 3;
            return;
        }
        else if (qName.equalsIgnoreCase(strings[18])) {
            state = 4;
            return;
        }
        else if (qName.equalsIgnoreCase(strings[37])) {
            state = 8;
            // The parsed count is kept on the enclosing handler and is later appended to variable
            // names built in state 8. A missing or non-numeric attribute makes Integer.valueOf
            // throw, which aborts the parse.
            risk1Handler.count = Integer.valueOf(attrs.getValue(strings[22]));
            return;
        }
        else if (qName.equalsIgnoreCase(strings[19])) {
            state = 9;
            return;
        }
        else if (qName.equalsIgnoreCase(strings[6])) {
            state = 10;
            return;
        }

        else if (qName.equalsIgnoreCase(strings[27])) {
            state = 5;
            // In store mode this element only sets the state for its text. In compare mode, an
            // existing variable named strings[29] marks both version and data as changed.
            if (store) return;
            if (risk1Handler.records.get(strings[29], null) == null) return;
            risk1Handler.versionChanged = true;
            risk1Handler.dataChanged = true;
            return;
        }
        else if (qName.equalsIgnoreCase(strings[23])) {
            state = 7;
            return;
        }
        else if (qName.equalsIgnoreCase(strings[36])) {
            // Two different elements share state 10, so their text is handled by the same notice
            // logic in characters.
            state = 10;
            return;
        }
        else if (qName.equalsIgnoreCase(strings[7])) {
            state = 6;
            return;
        } else if (qName.equalsIgnoreCase(strings[1])) {
            // The attribute value is one-based: for example, 3 selects record index 2 of
            // strings[32]. Values below 1 or above the record count are ignored without error.
            int i = Integer.parseInt(attrs.getValue(""));
            if ((1 <= i) &&
                    (i <= risk1Handler.records.getRecordCount(strings[32])))
                risk1Handler.records.setCurrentRecord(strings[32], i - 1);
            return;
        } else if (!qName.equalsIgnoreCase(strings[16])) return;

        // The name attribute together with the current state decides which record variable, if
        // any, the value belongs to. A name that matches nothing leaves varname null.
        String name = attrs.getValue(strings[28]);

        String varname = null;


        // For states 1 to 4, strings[43] and strings[11] map to a different variable per section,
        // and only state 1 also knows strings[21].
        if (state == 1) {
            if (name.equals(strings[43]))
                varname = strings[35];
            else if (name.equals(strings[11]))
                varname = strings[4];
            else if (name.equals(strings[21]))
                varname = strings[14];
        } else if (state == 2) {
            if (name.equals(strings[43]))
                varname = strings[39];
            else if (name.equals(strings[11]))
                varname = strings[15];
        } else if (state == 3) {
            if (name.equals(strings[43]))
                varname = strings[20];
            else if (name.equals(strings[11]))
                varname = strings[17];
        } else if (state == 4) {
            if (name.equals(strings[43]))
                varname = strings[33];
            else if (name.equals(strings[11]))
                varname = strings[8];
        } else if (state == 8) {
            // With count 3, strings[11] resolves to strings[10] followed by "3", and strings[38]
            // resolves to that name followed by strings[25], so each counted block writes its own
            // pair of variables.
            if (name.equals(strings[11]))
                varname = strings[10] + risk1Handler.count;
            else if (name.equals(strings[38]))
                varname = strings[10] + risk1Handler.count + strings[25];
        } else if (state == 9) {
            if (name.equals(strings[11]))
                varname = strings[44];
            else if (name.equals(strings[38]))
                varname = strings[40];
        } else if (state == 10 && name.equals(strings[11]))
            varname = strings[42];

        // Every parameter element is expected to carry the strings[12] attribute, because equals
        // is called on its value directly. A value of strings[34] selects numeric handling.
        if ((attrs.getValue(strings[12])).equals(strings[34])) {
            if (varname != null) {
                // Double.parseDouble throws on a missing or non-numeric value, and that ends the
                // parse.
                double defaultvalue =
                        Double.parseDouble(attrs.getValue(strings[31]));
                //if we have to store
                if (store) {
                    risk1Handler.records.
                            store(varname, defaultvalue, null);
                }
                //otherwise we read the original value and compare it to the read value
                else {
                    // In compare mode nothing is written. A variable that does not exist counts as
                    // changed data.
                    Variable var =
                            risk1Handler.records.
                                    get(varname, null);
                    if (var == null)
                        risk1Handler.dataChanged = true;
                    else {
                        // Finding the variable always sets versionChanged. dataChanged is set only
                        // when both numbers, formatted with the handler's decimalFormat, give
                        // different text, so differences finer than that format count as equal.
                        risk1Handler.versionChanged = true;
                        boolean equal =
                                risk1Handler.decimalFormat.
                                        format(defaultvalue).equals(risk1Handler.
                                        decimalFormat.format(var.toDouble()));
                        if (!equal)
                            risk1Handler.dataChanged = true;
                    }
                }
            }
            else if (name.equalsIgnoreCase(strings[9])) {
                // This name has no varname. Its integer is split into a quotient and a remainder
                // by 7, for example 23 stores 3 under strings[0] and 2 under strings[2]. Zero or
                // negative values, and compare mode, store nothing.
                String val = attrs.getValue(strings[31]);
                int i = Integer.parseInt(val);
                if (store && (i > 0)) {
                    risk1Handler.records.store(strings[0], i / 7, null);
                    risk1Handler.records.store(strings[2], i % 7, null);
                }
            }
        } else if (name.equalsIgnoreCase(strings[13])) {
            // Text for strings[13] is taken from the value attribute regardless of type and stored
            // only in store mode and only when it is non-empty.
            String methodologyText = attrs.getValue(strings[31]);
            if (store && (methodologyText.length() > 0)) {
                risk1Handler.records.
                        store(strings[30], methodologyText, null);
            }
        } else {
            // Any remaining parameter counts only if its type is strings[26]. It is stored as a
            // boolean that is true exactly when its value equals strings[24]. This branch writes
            // in both store and compare modes, and only when varname was resolved.
            String valtmp = attrs.getValue(strings[12]);
            if (!valtmp.equals(strings[26]))
                return;
            String value0 = attrs.getValue(strings[31]);
            if (varname != null) {
                risk1Handler.records.store(varname, value0.equals(strings[24]), null);
            }
        }
    }

    /**
     * Handles the character section
     */
    @Override
    public void characters(char[] chars, int p1, int p2) {
        // SAX may split one text node into several calls, and each call here is trimmed and
        // handled on its own. Whitespace-only chunks are dropped in every state.
        if (state == 5) {
            if (!store) return;
            //get the string
            String s = new String(chars, p1, p2).trim();
            if (s.length() <= 0) return;
            //on gui write an error message
            if (AGlobal.getFrame() != null) {
                // With a GUI frame the text goes to ErrorReport under the handler's load title;
                // without one it goes to standard error. Compare mode ignores it.
                ErrorReport.write(risk1Handler.loadText() + strings[49] + s, risk1Handler.loadText());
            }
            //otherwise print it
            else System.err.println(risk1Handler.loadText() + strings[49] + s);
        } else if (state == 7) {
            if (!store) return;
            //get the string
            String s = new String(chars, p1, p2).trim();
            if (s.length() <= 0) return;
            //on gui show a message
            if (AGlobal.getFrame() != null) JOptionPane.showMessageDialog(AGlobal.getFrame(), s, risk1Handler.loadText(), JOptionPane.INFORMATION_MESSAGE);
                //otherwise print it
            else System.out.println(risk1Handler.loadText() + strings[49] + s);
        } else if (state == 10) {
            if (!store) return;
            //get the string
            String s = new String(chars, p1, p2).trim();
            if (s.length() <= 0) return;
            // The dismissal time is stored per build in AProperties as epoch milliseconds under
            // strings[48] followed by the build number, so a new build shows the notice again.
            int build = risk1Handler.getInt(strings[47]);
            String val = AProperties.get(strings[48] + build);
            boolean display = true;
            //do not display again if it was dismissed within the last 30 days
            if (val != null) {
                Date check = new Date(Long.valueOf(val));
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -30);
                // display stays true unless the stored time falls after the cutoff of now minus 30
                // days. A dismissal 10 days ago hides the notice, while one 40 days ago shows it
                // again. Without a GUI frame the notice is never shown.
                display = !check.after(calendar.getTime());
            }
            if (display && AGlobal.getFrame() != null) {
                Object[] message = new Object[2];
                message[0] = s;
                ACheckBox checkBox = new ACheckBox(DataFrame.getResource().getString(strings[46]));
                message[1] = checkBox;
                JOptionPane.showMessageDialog(AGlobal.getFrame(), message, risk1Handler.loadText(), JOptionPane.INFORMATION_MESSAGE);
                // Ticking the check box records the current time and saves the properties at once,
                // so the mute survives a restart.
                if (checkBox.isSelected()) {
                    Calendar calendar = Calendar.getInstance();
                    AProperties.set(strings[48] + build, "" + calendar.getTime().getTime());
                    AProperties.save();
                }
            }
        } else if (state == 6) {
            //get the string
            String s = new String(chars, p1, p2).trim();
            // Methodology text is collected in both modes. Each later non-empty chunk is preceded
            // by the separator strings[45], for example chunks A and B give A, separator, B.
            if (s.length() <= 0) return;
            //separate consecutive chunks of the methodology
            if ((methodology.length() > 0)) {
                methodology.append(strings[45]);
            }
            methodology.append(s);
        }
    }

    /**
     * Holds 50 names, set once by the static initializer. Every element name, attribute name and
     * record key used above is an entry here, looked up by index.
     */
    private static final String[] strings;

    static {
        // Fills the 50 slots in order, one per pass of the loop below. caseKey starts at -1, so
        // the default branch fills slot 0, case k fills slot k + 1, and case 48 fills slot 49 and
        // publishes the array.
        String[] decoded = new String[50];
        String[] alias = decoded;
        int slot = 0;
        String chunk = "";
        decodeLoop:
        for (int caseKey = -1; ; ) {
            char[] chars = chunk.toCharArray();

            // Each character is XORed with one of five key values chosen by its position modulo 5.
            // For example, positions 0 and 5 use the first value and position 4 uses the last.
            for (int index = 0, end = chars.length; end > index; ++index)
                chars[index] = (char) (chars[index] ^
                        switch (index % 5) {
                    case 0 -> 65;
                    case 1 -> 110;
                    case 2 -> 13;
                    case 3 -> 126;
                    default -> 46;
                });
            // Interning makes equal entries share one String instance.
            String intern = new String(chars).intern();
            switch (caseKey) {
                default -> {
                    alias[slot] = intern;
                    // alias is always reassigned to the same array, so every branch writes into
                    // decoded.
                    alias = decoded;
                    slot = 1;
                    chunk = "";
                    // Each branch sets the slot and key for the next pass. Changing one branch's
                    // slot or caseKey would skip or overwrite an entry and shift every later index
                    // used by the handler.
                    caseKey = 0;
                }
                case 0 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 2;
                    chunk = "";
                    caseKey = 1;
                }
                case 1 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 3;
                    chunk = "";
                    caseKey = 2;
                }
                case 2 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 4;
                    chunk = "";
                    caseKey = 3;
                }
                case 3 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 5;
                    chunk = "";
                    caseKey = 4;
                }
                case 4 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 6;
                    chunk = "";
                    caseKey = 5;
                }
                case 5 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 7;
                    chunk = "";
                    caseKey = 6;
                }
                case 6 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 8;
                    chunk = "";
                    caseKey = 7;
                }
                case 7 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 9;
                    chunk = "";
                    caseKey = 8;
                }
                case 8 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 10;
                    chunk = "";
                    caseKey = 9;
                }
                case 9 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 11;
                    chunk = "";
                    caseKey = 10;
                }
                case 10 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 12;
                    chunk = "";
                    caseKey = 11;
                }
                case 11 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 13;
                    chunk = "";
                    caseKey = 12;
                }
                case 12 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 14;
                    chunk = "";
                    caseKey = 13;
                }
                case 13 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 15;
                    chunk = "";
                    caseKey = 14;
                }
                case 14 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 16;
                    chunk = "";
                    caseKey = 15;
                }
                case 15 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 17;
                    chunk = "";
                    caseKey = 16;
                }
                case 16 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 18;
                    chunk = "";
                    caseKey = 17;
                }
                case 17 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 19;
                    chunk = "";
                    caseKey = 18;
                }
                case 18 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 20;
                    chunk = "";
                    caseKey = 19;
                }
                case 19 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 21;
                    chunk = "";
                    caseKey = 20;
                }
                case 20 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 22;
                    chunk = "";
                    caseKey = 21;
                }
                case 21 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 23;
                    chunk = "";
                    caseKey = 22;
                }
                case 22 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 24;
                    chunk = "";
                    caseKey = 23;
                }
                case 23 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 25;
                    chunk = "";
                    caseKey = 24;
                }
                case 24 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 26;
                    chunk = "";
                    caseKey = 25;
                }
                case 25 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 27;
                    chunk = "";
                    caseKey = 26;
                }
                case 26 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 28;
                    chunk = "";
                    caseKey = 27;
                }
                case 27 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 29;
                    chunk = "";
                    caseKey = 28;
                }
                case 28 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 30;
                    chunk = "";
                    caseKey = 29;
                }
                case 29 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 31;
                    chunk = "";
                    caseKey = 30;
                }
                case 30 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 32;
                    chunk = "";
                    caseKey = 31;
                }
                case 31 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 33;
                    chunk = "";
                    caseKey = 32;
                }
                case 32 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 34;
                    chunk = "";
                    caseKey = 33;
                }
                case 33 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 35;
                    chunk = "";
                    caseKey = 34;
                }
                case 34 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 36;
                    chunk = "";
                    caseKey = 35;
                }
                case 35 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 37;
                    chunk = "";
                    caseKey = 36;
                }
                case 36 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 38;
                    chunk = "";
                    caseKey = 37;
                }
                case 37 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 39;
                    chunk = "";
                    caseKey = 38;
                }
                case 38 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 40;
                    chunk = "";
                    caseKey = 39;
                }
                case 39 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 41;
                    chunk = "";
                    caseKey = 40;
                }
                case 40 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 42;
                    chunk = "";
                    caseKey = 41;
                }
                case 41 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 43;
                    chunk = "";
                    caseKey = 42;
                }
                case 42 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 44;
                    chunk = "";
                    caseKey = 43;
                }
                case 43 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 45;
                    chunk = "";
                    caseKey = 44;
                }
                case 44 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 46;
                    chunk = "";
                    caseKey = 45;
                }
                case 45 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 47;
                    chunk = "";
                    caseKey = 46;
                }
                case 46 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 48;
                    chunk = "";
                    caseKey = 47;
                }
                case 47 -> {
                    alias[slot] = intern;
                    alias = decoded;
                    slot = 49;
                    chunk = "";
                    caseKey = 48;
                }
                case 48 -> {
                    alias[slot] = intern;
                    // strings is assigned only here, after all 50 slots are filled, and the
                    // labeled break ends the otherwise endless loop.
                    strings = decoded;
                    break decodeLoop;
                }
            }
        }
    }
}
