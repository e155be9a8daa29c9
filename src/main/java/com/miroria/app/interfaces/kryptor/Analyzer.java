/*
 * Holds one analyzer's configuration and builds a list of them from a Properties object. read()
 * walks numbered keys built from strings[2], an index and a suffix, and fills one Analyzer per
 * index. getRequestDir() and getResultDir() join the strings[5] prefix, the analyzer's name and
 * its folder into a File. toString() gives the label, which may carry a count of request files.
 * That count depends on the static showRequests flag, shared by every instance.
 */
package com.miroria.app.interfaces.kryptor;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

public class Analyzer {

    /**
     * Static, so setShowRequests changes the label of every Analyzer at once; toString is the only
     * reader.
     */
    private static boolean showRequests;
    /**
     * Filled once by the static block below. By use, slot 2 is the key prefix and slots 0, 1, 3
     * and 4 are key suffixes. Slot 5 is the path prefix, slot 6 the label separator and slot 7 the
     * file-name prefix that is counted.
     */
    static final String[] strings;
    private String analyzerName;
    private String name;
    private String requestFolder;
    private String resultFolder;

    // Decodes the obfuscated string constants.
    static {
        // Eight slots, one written per pass of the outer loop.
        String[] decoded = new String[8];
        int index = 0;
        String encoded = "";
        // Starting at -1 sends the first value through the default branch into slot 0. Each case
        // then sets the next slot and state, so values land in slots 0 to 7 in order, and case 6
        // writes slot 7 and exits.
        int state = -1;
        outer:
        while (true) {
            int step = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int phase;
            // Phase 0 transforms one char and phase 1 checks whether all chars are done. A
            // one-char input starts by transforming; any other length starts with the check.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // The key repeats every five positions, so chars 0 and 5 use the same key.
                        switch (pos % 5) {
                            case 0:
                                key = 47;
                                break;
                            case 1:
                                key = 64;
                                break;
                            case 2:
                                key = 16;
                                break;
                            case 3:
                                key = 82;
                                break;
                            default:
                                key = 123;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        // With a non-empty input this leaves after one char and returns to the end
                        // check.
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                // Once pos reaches end every char has been transformed, and the buffer becomes the
                // interned value.
                if (end <= pos) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            decoded[index] = value;
                            break outer;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
        strings = decoded;
    }

    @Override
    public String toString() {
        boolean l = Setup.l;
        // The count is added only when showRequests is on and Setup.l is false; otherwise the
        // plain analyzerName is returned.
        if (showRequests && !l) {
            File rd = getRequestDir();
            // If the request directory does not exist, the label stays the bare name.
            if (rd.exists()) {
                int num = 0;
                for (String s : rd.list()) {
                    if (l) {
                        return s;
                    }
                    // Counts entries whose name starts with strings[7]. For example, three
                    // matching files give analyzerName + strings[6] + "3".
                    if (s.startsWith(strings[7])) {
                        num++;
                    }
                    if (l) {
                        break;
                    }
                }
                return analyzerName + strings[6] + num + "";
            }
        }
        return analyzerName;
    }

    public String getAnalyzerName() {
        return analyzerName;
    }

    public void setAnalyzerName(String analyzerName) {
        this.analyzerName = analyzerName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequestFolder() {
        return requestFolder;
    }

    public void setRequestFolder(String requestFolder) {
        this.requestFolder = requestFolder;
    }

    public String getResultFolder() {
        return resultFolder;
    }

    public void setResultFolder(String resultFolder) {
        this.resultFolder = resultFolder;
    }

    public File getRequestDir() {
        // The path is strings[5] + name + requestFolder; the empty append adds nothing.
        return new File(new StringBuilder(strings[5]).append(name).append("").append(requestFolder).toString());
    }

    public File getResultDir() {
        return new File(new StringBuilder(strings[5]).append(name).append("").append(resultFolder).toString());
    }

    /**
     * Indices are scanned upward from 0 and stop at the first one whose name key is missing or
     * empty. For example, if indices 0 and 1 are set and 2 is absent, two analyzers are returned
     * and any index after the gap is ignored.
     */
    public static Vector<Analyzer> read(Properties p) {
        boolean l = Setup.l;
        Vector<Analyzer> v = new Vector<Analyzer>();
        int i = 0;
        while (true) {
            Analyzer analyzer = new Analyzer();
            String name = p.getProperty(strings[2] + i + strings[4]);
            if (name == null) {
                break;
            }
            if (!l) {
                if (name.length() == 0 && !l) {
                    break;
                }
                analyzer.setAnalyzerName(name);
                // These three lookups are not checked, so a missing key leaves that field null.
                analyzer.setName(p.getProperty(strings[2] + i + strings[0]));
                analyzer.setRequestFolder(p.getProperty(strings[2] + i + strings[3]));
                analyzer.setResultFolder(p.getProperty(strings[2] + i + strings[1]));
                v.add(analyzer);
            }
            i++;
            if (l) {
                break;
            }
        }
        return v;
    }

    public static void setShowRequests(boolean x) {
        showRequests = x;
    }
}
