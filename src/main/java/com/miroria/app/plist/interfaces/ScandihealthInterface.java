/*
 * Connects the application to an external server over HTTP, using connection settings read from
 * application properties. A search posts a series of requests on one connection and parses each
 * reply with a SAX handler, and the fields it collects go into the shared data map. The steps must
 * run in order: checkResponse sends the credentials and needs resultValue filled in by its reply,
 * sendSearch embeds that value with the searched number, loadRecords parses the records reply, and
 * fetchDetails sends the value that reply produced. The handlers receive this instance and work
 * through its package-visible fields, which carry state between steps. Callers then read results
 * through getObject, lookupPatient and getData.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.DataMap;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.plist.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ScandihealthInterface implements HISInterface {
    /**
     * Connection settings, assigned only in initHISInterface and shown for editing in configure.
     */
    String serverUrl, user, password, siteCode;

    /**
     * Opened once per search and shared by every request and parse step of that search, then
     * closed in its finally block.
     */
    InputStream responseStream;
    PrintStream requestWriter;
    /**
     * optionOne is passed as the read-only flag for every value getData stores; optionTwo is only
     * loaded and shown here.
     */
    boolean optionOne;
    boolean optionTwo;
    SAXParserFactory parserFactory;

    int recordCount = 0;
    String buffer;
    boolean hasNext = false;
    /**
     * Field values gathered by the parse handlers, keyed by name; emptied by clear at the start of
     * each search.
     */
    DataMap<Comparable<? extends Object>> data = new DataMap<Comparable<? extends Object>>();
    /**
     * The number passed to search, kept as the second key lookupPatient tries.
     */
    String searchId;
    /**
     * Carries a value from one reply into the next request; steps reset it to null before parsing
     * so stale values cannot leak through.
     */
    String resultValue;

    static final String[] strings;

    static {
        // String literals are stored XOR-encoded and decoded once at class load
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask cycles through five values by character position, so for pos 7, 7 % 5 =
                // 2 and the mask is 60.
                switch (pos % 5) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            // Interning makes equal decoded strings share one instance.
            strings[index] = new String(chars).intern();
        }
    }

    @Override
    public String toString() {
        // Used as the dialog title, as the error dialog caption and as the context for parse
        // errors.
        return strings[16];
    }

    @Override
    public boolean configure() {
        ATextField userName = new ATextField(20);
        ATextField serverName = new ATextField(20);
        APasswordField password = new APasswordField(20);
        ATextField siteCodeField = new ATextField(20);
        ACheckBox first = new ACheckBox(strings[21]);
        ACheckBox second = new ACheckBox(strings[22]);

        BasicDialog dlg = new ScandihealthConfigDialog(this, AGlobal.getFrame(), toString(), serverName, 
                userName, password, siteCodeField, first, second);

        // The grid rows jump from 4 to 13 for the two check boxes.
        dlg.getMainPanel().add(new JLabel(this + strings[20]), serverName, 1, 1);
        dlg.getMainPanel().add(new JLabel(strings[19]), userName, 2, 1);
        dlg.getMainPanel().add(new JLabel(strings[17]), password, 3, 1);
        dlg.getMainPanel().add(new JLabel(strings[18]), siteCodeField, 4, 1);
        dlg.getMainPanel().add(first, 13, 1);
        dlg.getMainPanel().add(second, 14, 1);

        // Existing settings fill the fields only when a server URL is configured; otherwise the
        // dialog opens empty.
        boolean result = initHISInterface();

        if (result) {
            serverName.setText(serverUrl);
            userName.setText(user);
            password.setText(this.password);
            siteCodeField.setText(siteCode);
            first.setSelected(optionOne);
            second.setSelected(optionTwo);
        }

        dlg.pack();
        dlg.setVisible(true);

        // Returns true unless the user cancelled the dialog.
        return !dlg.isCancelled();
    }

    @Override
    public boolean initHISInterface() {
        // parserFactory is assigned only here, so this must run before search or the parse steps
        // would fail on a null factory.
        parserFactory = SAXParserFactory.newInstance();
        disableExternalEntities(parserFactory);
        serverUrl = AProperties.get(strings[37]);
        user = AProperties.get(strings[38]);
        password = AProperties.get(strings[36]);
        siteCode = AProperties.get(strings[39]);
        optionOne = AProperties.getBool(strings[34]);
        optionTwo = AProperties.getBool(strings[35]);

        // Only the server URL decides success; a missing user, password or site code still returns
        // true.
        return serverUrl != null;
    }

    private static void disableExternalEntities(SAXParserFactory factory) {
        // Turns off loading of external general entities, parameter entities and external DTDs for
        // every parser the factory creates.
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            // Each feature is set on its own so an unsupported one does not stop the rest from
            // being applied.
            try {
                factory.setFeature(feature, false);
            } catch (Exception e) {
                // feature not supported by this parser implementation
            }
        }
        factory.setXIncludeAware(false);
    }

    @Override
    public boolean isHISInitialised() {
        return true;
    }

    @Override
    public PatientListButton getButton() {
        PatientListButton btn = new PatientListButton();
        AResource res = (AResource)ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());

        btn.setText(res.getString(strings[11]));
        btn.setMnemonic(res.getMnemonic(strings[11]));

        return btn;
    }

    @Override
    public boolean canSearch(String surname, String forenames, Date dateOfBirth, String farDh, String hospNumber) {
        // Only the third argument matters; a search is allowed whenever it is non-empty.
        return (farDh.length() > 0);
    }

    @Override
    public boolean isHospNoKey() {
        return true;
    }

    @Override
    public void clear() {
        data.clear();
        searchId = null;
        hasNext = false;
    }

    @Override
    public int search(String surname, String forenames, Date dateOfBirth, String farnDh, String hospNumber) throws HISInterfaceException {
        clear();
        // Stored after clear, which would otherwise null it again.
        searchId = farnDh;
        HttpURLConnection conn = null;

        try
        {
            try
            {
                conn = (HttpURLConnection)new URL(serverUrl).openConnection();
            }
            catch (IOException e)
            {
                // A URL that cannot be opened is shown to the user and reported as zero matches.
                JOptionPane.showMessageDialog(AGlobal.getFrame(), e.getMessage(), toString(), JOptionPane.ERROR_MESSAGE);
                return 0;
            }

            conn.setRequestProperty(strings[9], strings[7]);
            conn.setRequestMethod(strings[10]);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            responseStream = conn.getInputStream();
            requestWriter = new PrintStream(conn.getOutputStream());

            // Search, record load and detail fetch run only after the credential reply yields a
            // non-empty resultValue; otherwise the method falls through and returns 0.
            if (checkResponse())
            {
                sendSearch(farnDh);
                loadRecords();
                fetchDetails();

                // Returns 1 when any field was collected and 0 otherwise; the map's size is not
                // passed on as a count.
                return (data.size() > 0) ? 1 : 0;
            }
        }
        catch (Exception e)
        {
            // Any failure in the exchange is reported and ends as 0 through the return below.
            ErrorReport.process(e, strings[8]);
        }
        finally
        {
            try
            {
                // The streams and connection are released on every path, including the early
                // return above.
                if (responseStream != null)
                    responseStream.close();
                if (requestWriter != null)
                    requestWriter.close();
                if (conn != null)
                    conn.disconnect();
            }
            catch (IOException e)
            {

            }
        }
        return 0;
    }

    private boolean checkResponse()
    {
        requestWriter.println(strings[4]);
        requestWriter.println(strings[1]);
        requestWriter.println(strings[33]);
        requestWriter.print(strings[31]);
        requestWriter.print(user);
        requestWriter.println(strings[29]);
        requestWriter.print(strings[26]);
        requestWriter.print(password);
        requestWriter.println(strings[32]);
        requestWriter.print(strings[28]);
        requestWriter.print(siteCode);
        requestWriter.println(strings[30]);
        requestWriter.println(strings[27]);
        requestWriter.println(strings[6]);
        requestWriter.flush();

        try
        {
            recordCount = 0;
            resultValue = null;
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(responseStream, new CheckResponseHandler(this));

            // Because resultValue was reset to null before parsing, true means this reply set it
            // to a non-empty value.
            return resultValue != null && resultValue.length() > 0;
        }
        catch (Exception e)
        {
            ErrorReport.process(e, toString());
            return false;
        }
    }

    private void fetchDetails()
    {
        // Uses the resultValue left by loadRecords, so this must follow it.
        requestWriter.println(strings[4]);
        requestWriter.println(strings[1]);
        requestWriter.println(strings[5]);
        requestWriter.print(strings[2]);
        requestWriter.print(resultValue);
        requestWriter.println(strings[0]);
        requestWriter.println(strings[3]);
        requestWriter.println(strings[6]);
        requestWriter.flush();

        // Cleared after sending so this reply's handler starts from null.
        resultValue = null;

        try
        {
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(responseStream, new FetchDetailsHandler(this));
        }
        catch (Exception e)
        {
            ErrorReport.process(e, toString());
        }
    }

    /**
     * Embeds resultValue from checkResponse, so this must run after it and before loadRecords
     * resets it.
     */
    private void sendSearch(String accessionNo)
    {
        requestWriter.println(strings[4]);
        requestWriter.println(strings[1]);
        requestWriter.println(strings[13]);
        requestWriter.print(strings[14]);
        requestWriter.print(accessionNo);
        requestWriter.println(strings[12]);
        requestWriter.print(strings[2]);
        requestWriter.print(resultValue);
        requestWriter.println(strings[0]);
        requestWriter.println(strings[15]);
        requestWriter.println(strings[6]);
        requestWriter.flush();
    }

    void loadRecords()
    {
        recordCount = 0;
        resultValue = null;

        try
        {
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(responseStream, new RecordHandler(this));
        }
        catch (Exception e)
        {
            ErrorReport.process(e, toString());
        }
    }

    @Override
    public boolean next() {
        // Returns true at most once until hasNext is set again; clear sets it to false.
        if (hasNext) {
            hasNext = false;
            return true;
        }
        return false;
    }

    @Override
    public Object getObject(String name) {
        return data.get(name);
    }

    @Override
    public int lookupPatient() {
        // Without an id under this key there is nothing to look up and the result is 0.
        String id = (String)data.get(strings[40]);

        if (id == null)
            return 0;

        try {
            PreparedStatement stmt = AGlobal.getConnection().prepareStatement(strings[41]);
            stmt.setString(1, id);
            ResultSet rs = stmt.executeQuery();
            int result = 0;

            if (rs.next()) {
                result = rs.getInt(1);
            }

            rs.close();

            // Fall back to the searched number when the first lookup found nothing
            if (result == 0)
                stmt.setString(1, searchId);

            rs = stmt.executeQuery();

            if (rs.next()) {
                result = rs.getInt(1);
            }

            rs.close();
            stmt.close();

            return result;
        } catch (Exception e) {
            // Database errors are reported and give 0, the same as no match.
            ErrorReport.process(e);
            return 0;
        }
    }

    @Override
    public boolean hasData() {
        return data.size() > 0;
    }

    @Override
    public boolean getData(RecordTree tree, int episodeId, boolean isLatest) {
        if (data.size() == 0)
            return false;

        for (Object key : data.keySet()) {
            // Keys are lower-cased before the dictionary check and the value lookup.
            String item = ((String) key).toLowerCase();

            // Names unknown to the dictionary are logged and skipped rather than failing the whole
            // copy.
            if (!Dictionary.exists(item)) {
                ErrorReport.write(strings[25] + item + strings[23]);

                continue;
            }

            Object value = data.get(item);
            if (value == null)
                continue;

            // Keys with this prefix go in as calculator variables pushed as episode data; all
            // other values are stored by type.
            if (item.startsWith(strings[24])) {
                Variable var = new Variable(tree.getCalculator());
                var.Assign((String)value);
                var.setReadonly(optionOne);
                tree.pushEpisodeData(item, var);
            } else if (value instanceof String)
                tree.store(item, (String)value, optionOne);
            else if (value instanceof Date)
                tree.store(item, (java.util.Date)value, optionOne);
            else if (value instanceof Integer)
                tree.store(item, ((Integer)value).intValue(), optionOne);
        }

        return true;
    }

    @Override
    public boolean cleanupHISInterface() {
        return true;
    }
}
