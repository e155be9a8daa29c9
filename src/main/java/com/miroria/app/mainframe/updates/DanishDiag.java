/*
 * Rewrites database text from query results and from a line-based resource bundled with the class.
 * mergeDescriptions walks two queries whose rows are grouped by the id in column 1, builds one
 * text per group and folds it into that group's current description before writing it back.
 * matchRecords and matchRecordsAlt load entries from a resource, match each queried row's title
 * against entry descriptions ignoring case, mark the row as matched or unmatched, then run one
 * statement and insert every loaded entry. All SQL and message text comes from the strings table
 * built in the static initializer, and all three methods use the connection taken in the
 * constructor and commit when they finish.
 */
package com.miroria.app.mainframe.updates;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DanishDiag {
	
	/**
	 * Shared by all instances and incremented only by matchRecords, and only when
	 * AResource.verbose is set.
	 */
	public static int revision;
	
    /**
     * Taken once from AGlobal in the constructor and used by every method; the methods never close
     * it, only the statements they open on it.
     */
    Connection connection;

    public DanishDiag() {
        connection = AGlobal.getConnection();
        try {
            // Ends any transaction already open on the shared connection before this object's work
            // begins. A failure is passed to ErrorReport and not rethrown, so the object is still
            // constructed.
            connection.commit();
        } catch (Exception exc) {
            ErrorReport.process(exc, strings[17], strings[16] + exc.getMessage());
        }
    }

    void mergeDescriptions() throws Exception {
        Statement statement = connection.createStatement();
        PreparedStatement update = connection.prepareStatement(strings[2]);
        // Rows must arrive with equal values in column 1 next to each other, because only
        // consecutive rows with the same id are merged; the query's ordering decides the grouping.
        ResultSet resultSet = statement.executeQuery(strings[14]);
        StringBuffer merged = new StringBuffer();
        // Starts at -1 so that the first row always counts as an id change without flushing
        // anything.
        int albumId = -1;
        int major = 0;
        String targetDesc = null;
        // A group is written out either when a row with a new id appears or, after the last row,
        // by the block below the if. So every group is flushed exactly once.
        do {
            if (resultSet.next()) {
                int newId = resultSet.getInt(1);
                if (newId != albumId) {
                    // Skips the flush for the initial -1, for any id of zero or below, and for a
                    // group whose merged text is empty.
                    if (albumId > 0 && merged.length() > 0) {
                        merged.insert(0, strings[15]);
                        // With no existing description, the merged text alone is wrapped between
                        // strings[5] and strings[1].
                        if (targetDesc == null) {
                            targetDesc = strings[5] + merged.toString() + strings[1];
                        } else {
                            // If strings[0] occurs in the existing description, the merged block
                            // is spliced in at ind + 6. Otherwise it is put in front of the whole
                            // old text, separated by strings[4].
                            int ind = targetDesc.indexOf(strings[0]);
                            if (ind < 0) {
                                targetDesc = merged.toString() + strings[4] + targetDesc;
                            } else {
                                targetDesc = targetDesc.substring(0, ind + 6) + strings[8] + merged.toString() +
                                        strings[9] + targetDesc.substring(ind + 6);
                            }
                        }
                        // Parameter 1 of the update is the new text and parameter 2 is the id of
                        // the group just finished.
                        update.setString(1, targetDesc);
                        update.setInt(2, albumId);
                        update.executeUpdate();
                    }
                    albumId = newId;
                    merged = new StringBuffer();
                }
                // Overwritten on every row, so the description that gets combined is the one from
                // the last row of the group.
                targetDesc = resultSet.getString(2);
                String desc = resultSet.getString(4);
                // Example: rows for id 7 with column 4 "x" and null, then "y" and "z", give "x" +
                // strings[11] + "y" + strings[6] + "z". That text is flushed when the next id
                // appears.
                if (merged.length() > 0) {
                    merged.append(strings[11]);
                }
                merged.append(desc);
                desc = resultSet.getString(5);
                if (desc != null) {
                    merged.append(strings[6]);
                    merged.append(desc);
                    merged.append("");
                }
                continue;
            }
            // Flushes the final group, which the id-change check above never reaches once the
            // result set runs out.
            if (albumId > 0 && merged.length() > 0) {
                merged.insert(0, strings[3]);
                if (targetDesc == null) {
                    targetDesc = strings[5] + merged.toString() + strings[1];
                } else {
                    int ind = targetDesc.indexOf(strings[0]);
                    if (ind < 0) {
                        targetDesc = merged.toString() + strings[4] + targetDesc;
                    } else {
                        targetDesc = targetDesc.substring(0, ind + 6) + strings[8] + merged.toString() +
                                strings[9] + targetDesc.substring(ind + 6);
                    }
                }
                update.setString(1, targetDesc);
                update.setInt(2, albumId);
                update.executeUpdate();
            }
            break;
        } while (true);
        // The second pass reuses the same update statement but reads a different query. Here
        // column 4 is an integer and the texts are in columns 5 and 6.
        resultSet = statement.executeQuery(strings[13]);
        albumId = -1;
        targetDesc = null;
        merged = new StringBuffer();
        do {
            if (resultSet.next()) {
                int newId = resultSet.getInt(1);
                if (newId != albumId) {
                    if (albumId > 0 && merged.length() > 0) {
                        merged.insert(0, strings[10]);
                        if (targetDesc == null) {
                            targetDesc = strings[5] + merged.toString() + strings[1];
                        } else {
                            int ind = targetDesc.indexOf(strings[0]);
                            if (ind < 0) {
                                targetDesc = merged.toString() + strings[4] + targetDesc;
                            } else {
                                targetDesc = targetDesc.substring(0, ind + 6) + strings[8] + merged.toString() +
                                        strings[9] + targetDesc.substring(ind + 6);
                            }
                        }
                        update.setString(1, targetDesc);
                        update.setInt(2, albumId);
                        update.executeUpdate();
                    }
                    albumId = newId;
                    merged = new StringBuffer();
                }
                targetDesc = resultSet.getString(2);
                major = resultSet.getInt(4);
                String desc = resultSet.getString(5);
                if (merged.length() > 0) {
                    merged.append(strings[11]);
                }
                merged.append(desc);
                desc = resultSet.getString(6);
                if (desc != null) {
                    merged.append(strings[6]);
                    merged.append(desc);
                    merged.append("");
                }
                // A value of 0 or 1 adds nothing; larger values are appended after strings[7].
                if (major > 1) {
                    merged.append(strings[7]);
                    merged.append(major);
                    merged.append("");
                }
                continue;
            }
            if (albumId > 0 && merged.length() > 0) {
                merged.insert(0, strings[12]);
                if (targetDesc == null) {
                    targetDesc = strings[5] + merged.toString() + strings[1];
                } else {
                    int ind = targetDesc.indexOf(strings[0]);
                    if (ind < 0) {
                        targetDesc = merged.toString() + strings[4] + targetDesc;
                    } else {
                        targetDesc = targetDesc.substring(0, ind + 6) + strings[8] + merged.toString() +
                                strings[9] + targetDesc.substring(ind + 6);
                    }
                }
                update.setString(1, targetDesc);
                update.setInt(2, albumId);
                update.executeUpdate();
            }
            break;
        } while (true);

        update.close();
        statement.close();
        // Both passes become durable together here, unless the connection commits each update on
        // its own.
        connection.commit();
    }

    void matchRecords() throws Exception {
        /* read the bundled entry list first */
        Statement statement = connection.createStatement();
        // Class.getResource resolves the name relative to this class's package unless the name
        // starts with a slash. The reader decodes with the platform default charset.
        InputStream stream = getClass().getResource(strings[29]).openStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(stream));
        List<UpdateEntry> entryList = new ArrayList<UpdateEntry>();
        String input;
        do {
            input = in.readLine();
            if (input == null) {
                break;
            }
            // Each line of the resource becomes one entry in file order, including blank lines.
            // That order later decides which entry wins a match.
            entryList.add(new UpdateEntry(this, input));
        } while (true);
        in.close();

        ErrorReport.write(strings[21] + entryList.size() + strings[28]);

        /* compare each row against the loaded entries */
        PreparedStatement statementMatched = connection.prepareStatement(strings[19]);
        PreparedStatement statementUnmatched = connection.prepareStatement(strings[25]);
        ResultSet resultSet = statement.executeQuery(strings[23]);
        int matched = 0;
        int unmatched = 0;
        while (resultSet.next()) {
            int id = resultSet.getInt(1);
            String artist = resultSet.getString(3);
            String title = resultSet.getString(4);
            // A null title is turned into an empty string so that equalsIgnoreCase can compare it.
            // A row with no title can then only match an entry whose description is empty.
            if (title == null) {
                title = "";
            }
            int major = 0;
            // Only the first entry whose description equals the title, ignoring case, is used;
            // entries with a null description are never matched.
            for (UpdateEntry entry : entryList) {
                if (entry.description != null) {
                    if (entry.description.equalsIgnoreCase(title)) {
                        major = entry.major;
                        System.out.println(strings[22] + artist + strings[24] + entry.path);
                        break;
                    }
                }
            }
            // An entry that matches but has a major of 0 or less is counted and stored as
            // unmatched, the same as no match at all.
            if (major > 0) {
                statementMatched.setInt(1, major);
                statementMatched.setInt(2, id);
                statementMatched.executeUpdate();
                ++matched;
            } else {
                statementUnmatched.setInt(1, id);
                statementUnmatched.executeUpdate();
                ++unmatched;
            }

        }
        resultSet.close();
        statementMatched.close();
        statementUnmatched.close();

        ErrorReport.write(strings[27] + matched + strings[20] + unmatched);

        // Runs before any entry is inserted, so whatever this statement does to the target table
        // happens first.
        statement.executeUpdate(strings[18]);
        PreparedStatement update = connection.prepareStatement(strings[26]);
        // Inserts every loaded entry, matched or not, with major, minor, build, path and
        // description bound in that order.
        for (UpdateEntry entry : entryList) {
            update.setInt(1, entry.major);
            update.setInt(2, entry.minor);
            update.setInt(3, entry.build);
            update.setString(4, entry.path);
            update.setString(5, entry.description);
            update.executeUpdate();
        }
        update.close();
        statement.close();
        connection.commit();

        // This counter is the only state matchRecords leaves behind apart from the database.
        if (AResource.verbose)
            revision++;

    }

    /**
     * Follows the same steps as matchRecords with its own resource, queries and messages. Its
     * insert binds no build value, so path and description move to parameters 3 and 4, and it
     * leaves revision unchanged.
     */
    void matchRecordsAlt() throws Exception {
        /* read the bundled entry list first */
        Statement statement = connection.createStatement();
        InputStream stream = getClass().getResource(strings[32]).openStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(stream));
        List<UpdateEntry> entryList = new ArrayList<UpdateEntry>();
        String input;
        do {
            input = in.readLine();
            if (input == null) {
            	break;
            }
            entryList.add(new UpdateEntry(this, input));
        } while (true);
        in.close();

        ErrorReport.write(strings[21] + entryList.size() + strings[36]);

        /* compare each row against the loaded entries */
        PreparedStatement statementMatched = connection.prepareStatement(strings[31]);
        PreparedStatement statementUnmatched = connection.prepareStatement(strings[38]);
        ResultSet resultSet = statement.executeQuery(strings[35]);
        int matched = 0;
        int unmatched = 0;
        while (resultSet.next()) {
            int id = resultSet.getInt(1);
            String artist = resultSet.getString(3);
            String title = resultSet.getString(4);
            if (title == null) {
                title = "";
            }
            int major = 0;
            for (UpdateEntry entry : entryList) {
                if (entry.description != null)
                    if (entry.description.equalsIgnoreCase(title)) {
                        major = entry.major;
                        // Unlike matchRecords, this console line also shows the matched title
                        // after strings[6].
                        System.out.println(strings[34] + artist + strings[24] + entry.path + strings[6] + title + "");
                        break;
                    }
            }
            if (major > 0) {
                statementMatched.setInt(1, major);
                statementMatched.setInt(2, id);
                statementMatched.executeUpdate();
                ++matched;
            } else {
                statementUnmatched.setInt(1, id);
                statementUnmatched.executeUpdate();
                ++unmatched;
            }
        }
        resultSet.close();
        statementMatched.close();
        statementUnmatched.close();

        ErrorReport.write(strings[27] + matched + strings[30] + unmatched);

        // Runs after matching and before the inserts, as in matchRecords.
        statement.executeUpdate(strings[33]);
        PreparedStatement update = connection.prepareStatement(strings[37]);
        for (UpdateEntry entry : entryList) {
            update.setInt(1, entry.major);
            update.setInt(2, entry.minor);
            update.setString(3, entry.path);
            update.setString(4, entry.description);
            update.executeUpdate();
        }
        update.close();
        statement.close();
        connection.commit();
    }

    /**
     * Filled once, when the class is loaded. Every query, update, resource name and message in
     * this class is read from it by index.
     */
    private final static String[] strings;

    static {
        String strs[] = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Each string is transformed on its own, and the key position restarts at 0 for every
        // string.
        for (int mCnt = 0; mCnt < strs.length; mCnt++) {
            char[] mChars = strs[mCnt].toCharArray();
            int mStepSize = 0;
            /* XOR each character with a five-step rolling key */
            while (mStepSize < mChars.length) {
                int mRetVal;
                // The key depends only on the character's position modulo 5. For example, position
                // 7 gives 7 % 5 = 2 and uses 60, and position 10 starts the cycle again with 93.
                switch (mStepSize % 5) {
                    case 0:
                        mRetVal = 93;
                        break;
                    case 1:
                        mRetVal = 126;
                        break;
                    case 2:
                        mRetVal = 60;
                        break;
                    case 3:
                        mRetVal = 27;
                        break;
                    default:
                        mRetVal = 112;
                        break;
                }
                mChars[mStepSize] = (char) ((int) mChars[mStepSize] ^ mRetVal);
                ++mStepSize;
            }
            // Interning makes equal results share one String instance from the JVM string pool.
            strs[mCnt] = new String(mChars).intern();
        }
        // The array is assigned only after every entry has been transformed, so the methods never
        // see untransformed values.
        strings = strs;
    }
}
