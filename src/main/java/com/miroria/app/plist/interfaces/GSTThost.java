/*
 * Connects the application to an external host over TCP sockets, using a host and port that
 * initHostSystemInterface reads from properties and that must be set before anything is sent. When
 * a writable exam is created, onNewExam sends the current record's fields and parses the reply.
 * Validating an exam goes through submitReport, which sends the same fields plus the generated
 * text report line by line and succeeds only if the reply's root name and text match fixed table
 * entries. Tags, keys and messages come from the strings table built at class load, and both
 * requests are assembled by the shared field-append helpers.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.AbstractHostSystem;
import com.miroria.api.report.ReporterUtil;
import com.miroria.api.report.TextReport;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.xml.XMLUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Calendar;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Host-system plugin whose callbacks the framework drives; it reports itself as connected and
 * accepts every exam for adding and validation, so a validation can fail only through
 * submitReport's result.
 */
public final class GSTThost extends AbstractHostSystem {

    /**
     * Target of every socket opened here; set in initHostSystemInterface, with 2021 as the
     * fallback port.
     */
    String host;
    int port;
    /**
     * Turns each host reply into a DOM document; a null result is treated as no usable reply.
     */
    DocumentReader reader;
    /**
     * Zero-padding patterns for date fields: yearFormat formats the calendar year, dayMonthFormat
     * formats both month and day.
     */
    DecimalFormat dayMonthFormat;
    DecimalFormat yearFormat;
    /**
     * Table of tags, keys, defaults and messages read by fixed index, so entries must keep their
     * positions.
     */
    private static final String[] strings;
    
    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // each character is XORed with a repeating five-value key
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key depends only on the character's position: for i = 7, 7 % 5 = 2 selects
                // the third key, so the pattern restarts every five characters in each entry.
                switch (i % 5) {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 106;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    @Override
    public boolean initHostSystemInterface() {
        // Host and port come from AProperties with defaults; the reader and both date formats are
        // created here too, and every socket method relies on these fields.
        this.host = AProperties.get(GSTThost.strings[2], GSTThost.strings[6]);
        this.port = AProperties.getInt(GSTThost.strings[7], 2021);
        this.reader = new DocumentReader(GSTThost.strings[4], false);
        this.dayMonthFormat = new DecimalFormat(GSTThost.strings[5]);
        this.yearFormat = new DecimalFormat(GSTThost.strings[3]);
        return true;
    }

    @Override
    public String toString() {
        return GSTThost.strings[37];
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean validateExam(final RecordTree tree) {
        return this.submitReport(tree);
    }

    @Override
    public boolean canValidateExam(final RecordTree tree) {
        return true;
    }

    @Override
    public boolean canAddExam(final RecordTree tree) {
        return true;
    }

    @Override
    public void onNewExam(final RecordTree tree) {
        if (tree.isReadOnly()) {
            return;
        }
        // The request is the record's fields between a fixed opening and closing fragment;
        // read-only exams have already returned, so nothing is sent for them.
        final StringBuffer request = new StringBuffer(GSTThost.strings[38]);
        this.appendRecordFields(tree, request);
        request.append(GSTThost.strings[39]);
        try {
            final Socket socket = new Socket(this.host, this.port);
            final BufferedOutputStream stream = new BufferedOutputStream(socket.getOutputStream());
            stream.write(request.toString().getBytes());
            stream.flush();
            // A single read takes whatever the host has sent so far, up to 8000 bytes, and only
            // that much is parsed.
            final byte[] buffer = new byte[8000];
            final int len = socket.getInputStream().read(buffer);
            final Document document = this.reader.readDocument(new ByteArrayInputStream(buffer, 0, len));
            if (document == null) {
                return;
            }
            final Element root = document.getDocumentElement();
            root.normalize();
            if (root.getNodeName().equals(GSTThost.strings[41])) {}
            if (root.getNodeName().equals(GSTThost.strings[40])) {}
        }
        catch (IOException e) {
            // I/O errors go to ErrorReport with a context string instead of a dialog, so exam
            // creation carries on.
            ErrorReport.process(e, GSTThost.strings[42]);
        }
    }

    /**
     * Writes fields in a fixed order: two current record ids as integers, four variables (skipped
     * when absent or of type 0), then one flag field.
     */
    void appendRecordFields(final RecordTree tree, final StringBuffer buffer) {
        this.appendIntField(GSTThost.strings[10], tree.getCurrentRecordId(GSTThost.strings[13]), buffer);
        this.appendVariableField(GSTThost.strings[8], GSTThost.strings[12], tree, buffer);
        this.appendVariableField(GSTThost.strings[18], GSTThost.strings[14], tree, buffer);
        this.appendVariableField(GSTThost.strings[11], GSTThost.strings[16], tree, buffer);
        this.appendVariableField(GSTThost.strings[20], GSTThost.strings[21], tree, buffer);
        this.appendIntField(GSTThost.strings[19], tree.getCurrentRecordId(GSTThost.strings[22]), buffer);
        final Variable variable = tree.get(GSTThost.strings[15], null);
        if (variable == null) {
            this.appendField(GSTThost.strings[9], GSTThost.strings[23], buffer);
            return;
        }
        // The flag uses one entry only when the variable's integer value is exactly 1; a missing
        // variable or any other value, such as 0 or 2, gets the other entry.
        if (variable.toInt() == 1) {
            this.appendField(GSTThost.strings[9], GSTThost.strings[17], buffer);
            return;
        }
        this.appendField(GSTThost.strings[9], GSTThost.strings[23], buffer);
    }

    private void appendIntField(final String s, final int n, final StringBuffer buffer) {
        this.appendField(s, Integer.toString(n), buffer);
    }

    /**
     * Emits the field name, the value, then a closing fragment that repeats the name, so every
     * field is a named value bracketed at both ends.
     */
    private void appendField(final String s, final String s2, final StringBuffer buffer) {
        buffer.append("");
        buffer.append(s);
        buffer.append("");
        buffer.append(s2);
        buffer.append(GSTThost.strings[0]);
        buffer.append(s);
        buffer.append(GSTThost.strings[1]);
    }

    private void appendVariableField(final String s, final String s2, final RecordTree tree, final StringBuffer buffer) {
        final Variable variable = tree.get(s2, null);
        if (variable == null) {
            return;
        }
        // Type 0 is treated like a missing variable: nothing at all is added to the request.
        final int type = variable.getType();
        if (type == 0) {
            return;
        }
        buffer.append("");
        buffer.append(s);
        buffer.append("");
        switch (type) {
            case 1:
            case 2: {
                buffer.append(variable.toString());
                break;
            }
            // Dates are written as year, month and day with no separators; Calendar months count
            // from 0, so January (get(2) = 0) is written as 1 through the day-month format.
            case 3: {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(variable.toDate());
                buffer.append(this.yearFormat.format(calendar.get(1)));
                buffer.append(this.dayMonthFormat.format(calendar.get(2) + 1));
                buffer.append(this.dayMonthFormat.format(calendar.get(5)));
                break;
            }
            // Any other type still emits the field, with an empty value between the name and the
            // closing fragment.
            default: {
                buffer.append(GSTThost.strings[0]);
                buffer.append(s);
                buffer.append(GSTThost.strings[1]);
                return;
            }
        }
        buffer.append(GSTThost.strings[0]);
        buffer.append(s);
        buffer.append(GSTThost.strings[1]);
    }

    /**
     * Returns true only when the host confirms the report; every failing path ends in an error
     * dialog on the application frame.
     */
    boolean submitReport(final RecordTree tree) {
        Socket socket = null;
        boolean success = false;
        String message = null;
        try {
            socket = new Socket(this.host, this.port);
            // Reads give up after 5000 ms, which surfaces as an exception caught below and handled
            // like any other failure.
            socket.setSoTimeout(5000);
            final BufferedOutputStream stream = new BufferedOutputStream(socket.getOutputStream());
            String report = new TextReport(new UserAction(), tree, false).generate();
            // When this variable exists, its text, converted by ReporterUtil, is added to the
            // report after a separator entry.
            final Variable variable = tree.get(GSTThost.strings[32], null);
            if (variable != null) {
                report = report + GSTThost.strings[36];
                report += ReporterUtil.convertToText(variable.toString());
            }
            final StringBuffer request = new StringBuffer(GSTThost.strings[26]);
            request.append(GSTThost.strings[31]);
            this.appendRecordFields(tree, request);
            // Each report line is escaped with XMLUtils.format and wrapped in its own line
            // fragments, so every line travels as a separate wrapped entry.
            final BufferedReader lines = new BufferedReader(new StringReader(report));
            request.append(GSTThost.strings[29]);
            String line = null;
            while ((line = lines.readLine()) != null) {
                request.append(GSTThost.strings[25]);
                request.append(XMLUtils.format(line));
                request.append(GSTThost.strings[27]);
            }
            request.append(GSTThost.strings[30]);
            request.append(GSTThost.strings[34]);
            stream.write(request.toString().getBytes());
            stream.flush();
            final byte[] buffer = new byte[8000];
            final int len = socket.getInputStream().read(buffer);
            final Document document = this.reader.readDocument(new ByteArrayInputStream(buffer, 0, len));
            if (document != null) {
                final Element root = document.getDocumentElement();
                root.normalize();
                final String nodeName = root.getNodeName();
                // Success needs a matching root name and a first text child equal, ignoring case,
                // to the confirmation entry; other text becomes the message, while a different
                // root name leaves message null and shows the generic text.
                if (nodeName.equals(GSTThost.strings[35])) {
                    final String text = firstTextValue(root);
                    if (text != null && text.equalsIgnoreCase(GSTThost.strings[33])) {
                        success = true;
                    }
                    else {
                        message = text;
                    }
                }
            }
        }
        catch (Exception e) {
            ErrorReport.process(e);
            // The exception message becomes the dialog text; when it is null the generic message
            // is shown instead.
            message = e.getMessage();
        }
        finally {
            // The socket is closed on every path, and a failure while closing is ignored so it
            // cannot change the result.
            if (socket != null) {
                try {
                    socket.close();
                }
                catch (IOException ex) {}
            }
        }
        if (!success) {
            if (message != null) {
                JOptionPane.showMessageDialog(AGlobal.getFrame(), message, GSTThost.strings[24], JOptionPane.ERROR_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(AGlobal.getFrame(), GSTThost.strings[28], GSTThost.strings[24], JOptionPane.ERROR_MESSAGE);
            }
        }
        return success;
    }

    /**
     * Returns the value of the first child with DOM node type 3, a text node, or null when there
     * is none; callers normalize first so that text sits in one merged node.
     */
    private static String firstTextValue(final Node node) {
        final NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            final Node child = list.item(i);
            if (child.getNodeType() == 3) {
                return child.getNodeValue();
            }
        }
        return null;
    }
}
