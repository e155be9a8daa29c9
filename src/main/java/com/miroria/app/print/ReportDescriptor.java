/*
 * Describes one report file: its name, description and printer, and whether its XML content calls
 * for correspondents, images or charts. The constructor tries each location in turn. When
 * Printer.skipChecks is false, it uses the first location where the file exists: it may first
 * rewrite the file through insertMarkers, then parses it with ReportPrinter.readFile and walks the
 * element tree to set the feature flags. The getters report those results, and toString returns
 * the description so a list or table can show the descriptor directly.
 */
package com.miroria.app.print;

import com.miroria.api.utils.ErrorReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to store report information.
 */
class ReportDescriptor {

    /** Report file name. */
    protected String filename = null;

    /** Report description. */
    protected String description = null;

    /** Report printer. */
    protected String printer = null;

    /** Report definition is loaded. */
    protected boolean loaded = false;

    /** Report requires correspondents. */
    protected boolean correspondents = false;

    /** Report requires image. */
    protected boolean images = false;

    /** Report requires charts. */
    protected boolean charts = false;

    /**
     * Element names and marker texts used by the scanning and rewriting methods, looked up by
     * index and filled once by the static block.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }

    /**
     * Reverses the XOR obfuscation of a string constant.
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed keys chosen by position modulo five;
        // index 6 gives 6 % 5 = 1 and key 71.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Constructs a report descriptor. It looks for the report file in the given locations,
     * reads it and determines whether this report uses correspondents, images or charts.
     * @param filename report file name.
     * @param description report description.
     * @param printer report printer.
     * @param locations resource report locations.
     */
    public ReportDescriptor(String filename, String description, String printer, String[] locations) {

        boolean cf = Printer.skipChecks;

        this.filename = filename;
        this.description = description;
        this.printer = printer;

        // Locations are tried in array order. When skipChecks is false, a missing file moves on to
        // the next location, and the first file found ends the loop, so copies in later locations
        // are ignored.
        for (int i = 0; i < locations.length; i++ ) {

            File file = new File(locations[i], filename);

            if (!cf) {

                if (!file.exists()) {
                    continue;
                }

                // The file is rewritten before it is parsed, so the parse below sees any lines
                // insertMarkers added.
                insertMarkers(file);
            }

            Element root = ReportPrinter.readFile(file);

            if (!cf) {

                // A file that fails to parse stops the search entirely, leaving loaded false, so
                // exists() reports false and no later location is tried.
                if (root == null) {
                    return;
                }

                loaded = true;
            }

            NodeList pageList = root.getChildNodes();

            // Both scans walk the same list of root children; correspondents is assigned here,
            // while scanFeatures only ever sets images and charts to true.
            correspondents = findCorrespondents(pageList);
            scanFeatures(pageList);

            if (!cf) {
                return;
            }

            if (cf) {
                break;
            }
        }
    }

    /**
     * True only after a file was found and parsed into a non-null root.
     */
    public boolean exists() {
        return loaded;
    }

    public String getFilename() {
        return filename;
    }

    public String getDescription() {
        return description;
    }

    public String getPrinter() {
        return printer;
    }

    public boolean hasCorrespondents() {
        return correspondents;
    }

    public boolean hasCharts() {
        return charts;
    }

    public boolean hasImages() {
        return images;
    }

    @Override
    public String toString() {
        // Returns the description as passed to the constructor, which may be null.
        return description;
    }

    /**
     * Depth-first search that returns true as soon as a node at any depth has the name in
     * strings[9]. With skipChecks false, siblings are searched in order, and a child subtree that
     * finds a match ends the search.
     */
    boolean findCorrespondents(NodeList pageList) {

        boolean cf = Printer.skipChecks;

        for (int i = 0; i < pageList.getLength(); i++ ) {

            Node record = pageList.item(i);
            boolean f1 = record.getNodeName().equals(strings[9]);

            if (cf || f1) {
                return f1;
            }

            NodeList childList = record.getChildNodes();

            if (cf || childList != null) {

                boolean f2 = findCorrespondents(childList);

                if (cf || f2) {
                    return f2;
                }
            }

            if (cf) {
                break;
            }
        }

        return false;
    }

    /**
     * Walks the whole tree without stopping early, setting images when a node name equals
     * strings[1] and charts when it equals strings[0]; neither flag is ever cleared.
     */
    void scanFeatures(NodeList pageList) {

        boolean cf = Printer.skipChecks;

        for (int i = 0; i < pageList.getLength(); i++ ) {

            Node node = pageList.item(i);
            String nodeName = node.getNodeName();

            boolean f1 = nodeName.equals(strings[1]);

            if (!cf) {

                if (f1) {
                    images = true;
                }

                // f1 is reused, so from here on it tests the chart name rather than the image
                // name.
                f1 = nodeName.equals(strings[0]);
            }

            if (f1) {
                charts = true;
            }

            NodeList childList = node.getChildNodes();

            if (!cf) {

                if (childList != null) {
                    scanFeatures(childList);
                }
            }

            if (cf) {
                break;
            }
        }
    }

    /**
     * Rewrites the report file with two extra lines before the last marker line,
     * unless the file lacks the first marker or already has the other two.
     */
    void insertMarkers(File file) {

        boolean cf = Printer.skipChecks;

        try {
        
            boolean f2 = false;
            boolean f3 = false;

            boolean f4 = false;
            // Index in lines of the most recent line containing strings[7]. It stays -1 if no such
            // line is read, and that prevents any rewrite.
            int firstIFCount = -1;

            BufferedReader reader = new BufferedReader(new FileReader(file));
            ArrayList<String> lines = new ArrayList<String>();

            while (true) {

                String line = reader.readLine();

                if (line == null) {

                    if (!cf) {
                        break;
                    }

                } else {

                    lines.add(line);
                }

                // Every test uses i > 0, so a marker that starts at column 0 of a line is not
                // counted.
                int i = line.indexOf(strings[3]);

                if (!cf) {

                    if (i > 0) {
                        f2 = true;
                    }

                    i = line.indexOf(strings[2]);

                    if (i > 0) {
                        f3 = true;
                    }

                    i = line.indexOf(strings[8]);

                    if (i > 0) {
                        f4 = true;
                    }

                    i = line.indexOf(strings[7]);

                    if (i <= 0) {
                        continue;
                    }

                    i = lines.size() - 1;
                }

                firstIFCount = i;

                if (cf) {
                    break;
                }
            }

            // The reader is closed before the same file is reopened for writing below.
            reader.close();

            if (!cf) {

                if (!f2) {
                    return;
                }

                // The rewrite is skipped only when both strings[2] and strings[8] were found;
                // either one alone still leads to the insert.
                if (f3 && f4) {
                    return;
                }
            }
            
            if (cf || firstIFCount >= 0) {

                System.out.println(strings[6] + file.getPath());

                // Inserting at firstIFCount and then at firstIFCount + 1 keeps strings[4] before
                // strings[5], with both ahead of the marker line.
                lines.add(firstIFCount, strings[4]);
                lines.add(firstIFCount + 1, strings[5]);

                // FileOutputStream truncates the file, so the whole list, including the added
                // lines, is written back.
                PrintStream printer = new PrintStream(new FileOutputStream(file));

                for(String line : lines) {

                    printer.println(line);

                    if (cf) {
                        return;
                    }
                }

                printer.close();
            }
            
        } catch (Exception e) {
            // Errors are handled here instead of being thrown, so the constructor goes on to parse
            // the file either way.
            ErrorReport.process(e);
        }
    }

}
