/*
 * Holds the connection settings for an analyzer database and opens a JDBC connection from them on
 * demand. The settings come from the static read method: it looks up each value in a Properties
 * object under keys taken from a string table, which the static initializer builds before any
 * instance exists. getConnection connects lazily through connect, and disconnect closes the
 * connection. The static disabled flag changes several branches, and setShowRequests sets a flag
 * that every instance shares.
 */
package com.miroria.app.interfaces.delfia;

import com.miroria.api.utils.ErrorReport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class Analyzer {

    private String     analyzerUrl;
    private static String     defaultUrl;
    private String     user;
    private String     password;
    /**
     * Instance initializers run after the static block, so the strings table is already filled
     * when this driver class name is read from it.
     */
    private String     driverClass = strings[0];
    private Connection connection;
    private static boolean    showRequests;
    private int        site        = 1;
    private int        median      = 1;
    private int        type        =  2;
    private int        importType = 0;
    public static boolean disabled = false;
    /**
     * Built by the static block below: each entry passes through prepare and then decode, and the
     * result is assigned to this field once all eight are done.
     */
    static final String[] strings;
    static{
        // the string table is stored masked and decoded once when the class is loaded
        String[] decryptedStrings = new String[8];
        decryptedStrings[0] = decode(prepare(""));
        decryptedStrings[1] = decode(prepare(""));
        decryptedStrings[2] = decode(prepare(""));
        decryptedStrings[3] = decode(prepare(""));
        decryptedStrings[4] = decode(prepare(""));
        decryptedStrings[5] = decode(prepare(""));
        decryptedStrings[6] = decode(prepare(""));
        decryptedStrings[7] = decode(prepare(""));
        strings = decryptedStrings;
        defaultUrl = decode(prepare(""));
        showRequests = false;
    }

    @Override
    public String toString() {
        if (showRequests) {
            return analyzerUrl;
        } else {
            return analyzerUrl;
        }
    }

    public String getAnalyzerUrl() {
        return analyzerUrl;
    }

    public void setAnalyzerUrl(String newUrl) {
        analyzerUrl = newUrl;
    }

    /**
     * Builds a new Analyzer from props; a missing or unparsable value never aborts the read and
     * only falls back or gets reported.
     */
    public static Analyzer read(Properties props) {

        boolean show = disabled;
        String url;

        Analyzer analyzer = new Analyzer();

        url = props.getProperty(strings[5]);
        // When not disabled, a null or empty URL falls back to defaultUrl; when disabled, the raw
        // property value is stored, even if it is null.
        if (!show) {
            if ((url == null) || (url.length() == 0)) {
                analyzer.setAnalyzerUrl(defaultUrl);
            } else {
                analyzer.setAnalyzerUrl(url);
            }
        }

        if (show) {
            analyzer.setAnalyzerUrl(url);
        }

        analyzer.setUser(props.getProperty(strings[7]));
        analyzer.setPassword(props.getProperty(strings[1]));

        // Integer.parseInt throws NumberFormatException for a null argument too, so a missing key
        // lands in the catch; for example "7" gives site 7, while "abc" or no entry gives 1.
        try {
            analyzer.site = Integer.parseInt(props.getProperty(strings[4]));
        } catch (NumberFormatException nfe) {
            analyzer.site = 1;
        }

        try {
            analyzer.median = Integer.parseInt(props.getProperty(strings[6]));
        } catch (NumberFormatException nfe) {
            // The fallback for median is 0, not the field's initial value of 1.
            analyzer.median = 0;
        }

        try {
            // The "" default makes a missing key fail to parse; the error goes to ErrorReport and
            // type keeps its initial value of 2 (importType below keeps 0).
            analyzer.setType(Integer.parseInt(props.getProperty(strings[2], "")));
        } catch (NumberFormatException nfe) {
            ErrorReport.process(nfe);
        }

        try {
            analyzer.setImportType(
                Integer.parseInt(props.getProperty(strings[3], ""))
            );
        } catch (NumberFormatException nfe) {
            ErrorReport.process(nfe);
        }

        return analyzer;

    }

    public static void setShowRequests(boolean results) {
        showRequests = results;
    }

    /**
     * Loads and instantiates the driver class by reflection, then asks DriverManager for a
     * connection with the stored URL, user and password. Any Throwable is reported, clears
     * connection and returns false.
     */
    private boolean connect() {
        try {
            Class.forName(driverClass).newInstance();
            connection = DriverManager.getConnection(analyzerUrl, user, password);
            Queries queries = new Queries(false);
        } catch (Throwable t) {
            ErrorReport.process(t);
            connection = null;
            return false;
        }
        return (connection != null);
    }

    /**
     * Connects only while not disabled and only when no connection exists yet; if connect fails,
     * null is returned. While disabled, the current field is returned without connecting.
     */
    public Connection getConnection() {
        Connection localConnection = connection;
        if (!disabled) {
            if (localConnection == null) {
                connect();
            }
            localConnection = connection;
        }
        return localConnection;
    }

    /**
     * With no connection and not disabled there is nothing to close, so the result is true. When
     * disabled and the connection is null, close throws, and the catch returns false.
     */
    public boolean disconnect() {
        try {
            Connection localConnection = connection;
            if (disabled || (localConnection != null)) {
                localConnection = connection;
            } else {
                return true;
            }
            localConnection.close();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public int getSite() {
        return (site);
    }

    public int getMedian() {
        return (median);
    }

    public int getImportType() {
        return (importType);
    }

    public void setSite(int site) {
        this.site = site;
    }

    public void setImportType(int importType) {
        this.importType = importType;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // single-character entries get an extra mask on their only character
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    /**
     * XORs each character with a key picked by its position modulo 5; for example index 7 gives 7
     * % 5 = 2, so key 112. Interning makes equal results share one String instance.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
