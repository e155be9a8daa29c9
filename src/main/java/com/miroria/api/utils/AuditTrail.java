/*
 * Records audit-trail rows in a database and, for archive actions, stores a zip-compressed copy of
 * the archived data with the row. To archive, a caller first calls getOutputStream, writes the
 * data into the returned stream, and then calls store on the same instance. store finishes the
 * zip, binds its bytes as an extra statement parameter and commits. The zipStream and byteStream
 * fields carry that state between the two calls. Two static helpers run their own queries: one
 * tells whether a document has archive data and one gets the description of the latest entry.
 */
package com.miroria.api.utils;

import com.miroria.api.data.IdGen;
import com.miroria.api.setup.AProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assert;

public class AuditTrail {
    // Define the various kinds of action that can cause an audit trail entry to be created
    public static final char ARCHIVED   = 'R';
    public static final char VIEWED     = 'V';
    public static final char PRINTED    = 'P';
    public static final char QUERY      = 'Q';
    public static final char LOGIN      = 'L';
    public static final char LOGOUT     = 'G';
    public static final char AUTOLOGOUT = 'A';
    public static final char DELETED    = 'D';
    public static final char RISKOPTIONS= 'O'; // Risk options changes
    public static final char FMFLICENSE = 'F';
    public static final char MERGE      = 'M';

// We use binary zip streams to store the archive data that is given to us when a document is archived

    ZipOutputStream zipStream;
    /**
     * Both stay null until getOutputStream runs. While zipStream is non-null, store adds its extra
     * SQL fragments and binds the buffered bytes as parameter 10.
     */
    ByteArrayOutputStream byteStream;

    // String constants, stored XOR-encoded
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    /**
     * Reverses the XOR encoding by XORing each char with one of five keys chosen by its position
     * modulo 5, so the key pattern repeats every five chars. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Starts a new in-memory zip with one open entry named by STRINGS[8] and returns it for the
     * caller to write archive data into. Each call replaces any earlier buffer. On failure the
     * error is reported and null is returned, so callers must check the result before writing.
     */
    public OutputStream getOutputStream() {
        try {
            byteStream = new ByteArrayOutputStream();
            zipStream = new ZipOutputStream(byteStream);
            zipStream.putNextEntry(new ZipEntry(STRINGS[8]));
            return zipStream;
        } catch (Exception e) {
            ErrorReport.process(e);
            return null;
        }
    }

// You may or may not want to pass username when using this class, which is why an overloaded method is used.
// If it is left off, the username in AGlobal.getCurrentUser() will be used
    public boolean store(int document_id, int image_id, char audit_type) {
        return store(document_id, image_id, audit_type, null, null);
    }

    public boolean store(int document_id, int image_id, char audit_type, String details) {
        return store(document_id, image_id, audit_type, details, null);
    }

    /**
     * Inserts one audit row and commits. The method is synchronized, so on one instance the id
     * fetch, zip finish and insert of one call do not interleave with another call. Any exception
     * is reported and turned into false, so callers learn of failure only through the return
     * value.
     */
    public synchronized boolean store(int document_id, int image_id, char audit_type, String details, String username) {
        try {
            Connection conn = AGlobal.getConnection();

            // The next id comes from IdGen under the key STRINGS[4]. The assert fires only when
            // assertions are enabled, so the if below is what actually stops a non-positive id.
            int id = IdGen.getNextId(STRINGS[4]);
            assert id > 0;

            // Make sure we're ready to go!
            if (id <= 0) return false;

            // Right here, if we're storing an archive, we want to finalize our zip stream
            if (zipStream != null) {
                // finish writes the zip's closing records into byteStream without closing it, so
                // toByteArray below sees a complete archive.
                zipStream.finish();
            }

            // The SQL text is assembled from fragments. The two fragments appended only when
            // zipStream is set must stay in step with parameter 10, which is bound below under the
            // same condition.
            StringBuffer sb = new StringBuffer(STRINGS[7]);
            if (zipStream != null) sb.append(STRINGS[3]);
            sb.append(STRINGS[5]);
            if (zipStream != null) sb.append(STRINGS[2]);
            sb.append("");

            PreparedStatement ps = conn.prepareStatement(sb.toString());

            ps.setInt(1, id);

            // If a username is supplied, use that rather than the one currently logged in
            ps.setString(2, username == null ? AGlobal.getCurrentUser().getUserName() : username);
            ps.setString(3, AGlobal.getMachineName());

            Date currentTime = new Date();
            ps.setTimestamp(4, new Timestamp(currentTime.getTime()));
            ps.setInt(5, document_id);
            ps.setInt(6, image_id);
            // The single-char action code is bound as a one-character string, so DELETED becomes
            // "D".
            ps.setString(7, "" + audit_type);
            ps.setString(8, details);
            // Only ARCHIVED rows get a value for parameter 9: the first column of the first row
            // from the STRINGS[6] query, or 0 if that query returns no row. Every other action
            // binds SQL NULL.
            if (audit_type == ARCHIVED) {
                int archiveSize = 0;
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(STRINGS[6]);
                if (rs.next()) archiveSize = rs.getInt(1);
                rs.close();
                stmt.close();
                ps.setInt(9, archiveSize);
            } else {
                ps.setNull(9, Types.INTEGER);
            }
            if (zipStream != null) {
                byte[] bytes = byteStream.toByteArray();
                // When DBType() is 2 the bytes are passed as a stream with an explicit length.
                // Other database types take them as a plain byte array.
                if (AProperties.DBType() == 2) {
                    InputStream inputStream = new ByteArrayInputStream(bytes, 0, bytes.length);
                    ps.setBinaryStream(10, inputStream, bytes.length);
                } else {
                    ps.setBytes(10, bytes);
                }
            }
            ps.executeUpdate();
            ps.close();
            conn.commit();

            if (zipStream != null) zipStream.close();
            return true;
        } catch (Exception e) {
            ErrorReport.process(e, STRINGS[4]);
            return false;
        }
    }

    /**
     * Reports whether the STRINGS[1] query finds a row for the document. For DBType() 2 any
     * returned row counts; otherwise the first column must be non-null. Errors are reported and
     * leave the result false, and the result set and statement are closed in finally on every
     * path.
     */
    public static boolean hasFullArchive(int document_id) {
        Connection conn = AGlobal.getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean hasArchive = false;
        try {
            ps = conn.prepareStatement(STRINGS[1]);
            ps.setInt(1, document_id);

            rs = ps.executeQuery();
            if (rs.next()) {
                if (AProperties.DBType() != 2) {
                    hasArchive = rs.getBytes(1) != null;
                } else {
                    hasArchive = true;
                }
            }
        } catch (Exception e) {
            ErrorReport.process(e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
            } catch (SQLException e) {
                ErrorReport.process(e);
            }
        }
        return hasArchive;
    }

    // Returns the description of the latest entry on the audit trail
    public static String getDescriptionOfLatestAuditTrailEntry() {
        Connection conn = AGlobal.getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;
        String description = null;
        try {
            // Yields the first column of the first row from the STRINGS[0] query, or null if no
            // row comes back.
            ps = conn.prepareStatement(STRINGS[0]);

            rs = ps.executeQuery();
            if (rs.next()) {
                description = rs.getString(1);
            }
        } catch (Exception e) {
            // Errors here go through JUnit's Assert.fail, which throws AssertionError, so the
            // caller sees a thrown error instead of a null result. The finally block still closes
            // the resources first.
            Assert.fail(e.getMessage());
        } finally {
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
            } catch (SQLException e) {
                Assert.fail(e.getMessage());
            }
        }
        return description;
    }
}
