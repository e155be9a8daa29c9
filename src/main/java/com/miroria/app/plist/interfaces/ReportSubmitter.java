/*
 * Sends a record, and a text report generated from it, to a remote server over a plain socket, one
 * request and reply at a time. submit opens the connection and runs a fixed sequence: a header
 * message, the record fields, the wrapped report text, then a quit message. readResponse checks
 * each reply before the next step. Every message starts with the per-user header built in submit
 * and ends with character 4. The reader, writer, header and error message are instance fields
 * shared by all steps, so the send methods only work after submit has set them up.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.report.TextReport;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.ErrorReport;

import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Each submit call replaces the reader and writer with new ones bound to a new socket, so an
 * instance handles one submission at a time.
 */
class ReportSubmitter {
    RequestWriter writer;
    ResponseReader reader;
    String userHeader, errorMessage;
    DecimalFormat yearFormat, twoDigitFormat;

    final SEVInterface sevInterface;

    /**
     * Filled once at class load. Message fragments, lookup keys, format patterns and dialog texts
     * are all taken from fixed indexes in this array.
     */
    private static final String[] strings = new String[32];

    static {
        for (int i = 0; i < strings.length; i++)
            strings[i] = decode("");
    }

    // Reverses the XOR encoding of the string constants
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats in a cycle of five positions, so characters 0, 5, 10 and so on share
            // the same key.
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one instance.
        return new String(chars).intern();
    }

    ReportSubmitter(SEVInterface sevInterface) {
        this.sevInterface = sevInterface;
        yearFormat = new DecimalFormat(strings[21]);
        twoDigitFormat = new DecimalFormat(strings[20]);
    }

    boolean submit(RecordTree rec) {
        errorMessage = null;
        // dbMode only changes which suffix closes the header; the user name sits between the fixed
        // prefix and that suffix.
        if (!sevInterface.dbMode)
            userHeader = strings[26] + AGlobal.getCurrentUser().getUserName() + strings[22];
        else userHeader = strings[26] + AGlobal.getCurrentUser().getUserName() + strings[24];
        Socket socket = null;
        boolean success = false;
        try {
            socket = new Socket(sevInterface.machineProperty, sevInterface.port);
            // Reads that wait longer than five seconds throw, which the surrounding catch reports
            // as a failed submission.
            socket.setSoTimeout(5000);
            reader = new ResponseReader(sevInterface, socket.getInputStream());
            writer = new RequestWriter(sevInterface, socket.getOutputStream());
            // The steps are chained: the tree is sent only after the header is accepted, and the
            // text only after the tree is accepted. The quit message is sent whenever the header
            // was accepted, even if a later step failed.
            if (sendHeader()) {
                if (sendTree(rec))
                    success = sendText(new TextReport(new UserAction(), rec, false).generate());
                // A rejected quit turns an otherwise successful submission into a failure.
                if (!sendQuit())
                    success = false;
            }
        } catch (Exception e) {
            ErrorReport.process(e, strings[1]);
        } finally {
            // The socket is closed on every path, and an error while closing is ignored so that it
            // cannot hide the outcome.
            if (socket != null)
                try {
                    socket.close();
                } catch (IOException e) {
                }
        }
        // sendQuit clears errorMessage before its own reply is read, so the dialog shows a
        // specific message only if one was set during the quit exchange; otherwise it shows the
        // generic text.
        if (!success)
            if (errorMessage != null)
                JOptionPane.showMessageDialog(AGlobal.getFrame(), errorMessage, strings[25], JOptionPane.ERROR_MESSAGE);
            else
                JOptionPane.showMessageDialog(AGlobal.getFrame(), strings[23], strings[25], JOptionPane.ERROR_MESSAGE);
        return success;
    }

    boolean sendHeader() {
        try {
            String header = userHeader +
                    strings[0] +
                    (char) 4;
            writer.print(header);
            return readResponse();
        } catch (Exception e) {
            ErrorReport.process(e, strings[1]);
        }
        return false;
    }

    boolean sendTree(RecordTree rec) throws Exception {
        // Builds a single delimited message from the record: a required field with a fallback
        // value when it is absent, optional fields appended only when present, and then the
        // submitting user and the current date and time.
        StringBuffer recordText = new StringBuffer(userHeader);
        recordText.append(strings[9]);
        recordText.append(strings[6]);
        Variable v = rec.get(strings[11], null);
        if (v != null)
            recordText.append(v.toString());
        else recordText.append(strings[17]);
        v = rec.get(strings[19], null);
        if (v != null) {
            recordText.append(strings[13]);
            recordText.append(v.toString());
        }
        recordText.append(strings[18]);
        recordText.append(strings[15]);
        v = rec.get(strings[12], null);
        if (v != null) {
            recordText.append(strings[10]);
            Calendar cal = Calendar.getInstance();
            // toDate converts the stored value so that appendDate can read its day, month and year
            // fields.
            cal.setTime(v.toDate());
            appendDate(cal, recordText);
        }
        v = rec.get(strings[4], null);
        if (v != null) {
            ATime atime = ATime.valueOf(v.toString().trim());
            // setLong(false) selects ATime's short form for toString.
            atime.setLong(false);
            recordText.append(strings[7]);
            recordText.append(atime.toString());
        }
        recordText.append(strings[5]);
        recordText.append(AGlobal.getCurrentUser().getUserName());
        Calendar now = Calendar.getInstance();
        recordText.append(strings[8]);
        appendDate(now, recordText);
        recordText.append(strings[16]);
        appendTime(now, recordText);
        recordText.append(strings[14]);
        recordText.append('|');
        recordText.append((char) 4);
        String recordTextString = recordText.toString();
        writer.print(recordTextString);
        return readResponse();
    }

    boolean sendText(String text) throws Exception {
        StringBuffer textString = new StringBuffer(userHeader);
        textString.append(strings[9]);
        // Every token between delimiter characters becomes one numbered line, trimmed first. Its
        // number is written twice into the line's prefix.
        StringTokenizer st = new StringTokenizer(text, strings[28]);
        for (int count = 1; st.hasMoreTokens(); ++count) {
            String line = st.nextToken().trim();
            textString.append(strings[30]);
            textString.append(count);
            textString.append(strings[27]);
            textString.append(count);
            textString.append(strings[29]);
            int border;
            // Wraps long lines. It scans back from index 79 for a character found in
            // sevInterface.systemName and cuts just after it. Example: a 100-character line with
            // such a character at index 60 gives a 61-character chunk, then a 39-character
            // remainder written as the last line.
            while (line.length() > 80) {
                for (border = 79; border > 0; border--) {
                    if (sevInterface.systemName.indexOf(line.charAt(border)) >= 0)
                        break;
                }
                textString.append(line.substring(0, border + 1));
                textString.append("\n");
                line = line.substring(border + 1);
            }
            // Lines that were empty after trimming, or that divided evenly, add no final text
            // line.
            if ((border = line.length()) > 0) {
                textString.append(line);
                textString.append("\n");
            }
        }
        textString.append('|');
        textString.append((char) 4);
        String text_String = textString.toString();
        System.out.println(text_String);
        writer.print(text_String);
        return readResponse();
    }

    boolean sendQuit() {
        errorMessage = null;
        try {
            String quitCommand = userHeader +
                    strings[31] +
                    (char) 4;
            writer.print(quitCommand);
            return readResponse();
        } catch (Exception e) {
            ErrorReport.process(e, strings[1]);
        }
        return false;
    }

    boolean readResponse() throws Exception {
        StringBuffer responseBuffer = new StringBuffer();
        // Reads in chunks of up to 4000 bytes. It stops when a read returns nothing or no further
        // bytes are ready right away, so a reply that arrives in delayed pieces may be cut short.
        byte[] buffer = new byte[4000];
        try {
            for (boolean finished = false; !finished; ) {
                int len = reader.read(buffer);
                if (len > 0)
                    responseBuffer.append(new String(buffer, 0, len));
                else finished = true;
                if (!finished)
                    finished = (reader.available() <= 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = responseBuffer.toString();
        // A reply counts as accepted only if it begins with the expected prefix. Any other reply
        // is logged and yields false.
        boolean success = response.startsWith(strings[3]);
        int index = -1;
        if (success) {
            int resFileIndex = response.length();
            // Accepted replies must be at least 19 characters long, because the first 18 are
            // skipped before the rest is examined.
            if (resFileIndex < 19) {
                success = false;
                ErrorReport.write(strings[2] + response);
            } else {
                response = response.substring(18);
                if (response.startsWith(""))
                    return true;
                errorMessage = response.substring(2);
                index = response.indexOf('|');
                if (index >= 0)
                    errorMessage = errorMessage.substring(0, index);
                ErrorReport.write(strings[2] + response);
                success = false;
            }
        } else {
            ErrorReport.write(strings[2] + response);
            success = false;
        }
        return success;
    }

    void appendDate(Calendar date, StringBuffer buf) {
        buf.append(twoDigitFormat.format(date.get(Calendar.DAY_OF_MONTH)));
        buf.append("");
        // Calendar months start at zero, so January (0) is written as 1.
        buf.append(twoDigitFormat.format(date.get(Calendar.MONTH) + 1));
        buf.append("");
        buf.append(yearFormat.format(date.get(Calendar.YEAR)));
    }

    void appendTime(Calendar date, StringBuffer buf) {
        // HOUR_OF_DAY gives a 24-hour value, so 3 PM is formatted as 15 rather than 3.
        buf.append(twoDigitFormat.format(date.get(Calendar.HOUR_OF_DAY)));
        buf.append("");
        buf.append(twoDigitFormat.format(date.get(Calendar.MINUTE)));
    }

} // ReportSubmitter
