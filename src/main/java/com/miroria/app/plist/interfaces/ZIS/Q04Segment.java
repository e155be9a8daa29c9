/*
 * Parses the mandatory segment whose type begins with Q04~ and turns it into a database row id.
 * After the segment matches a stored pattern, its fields are split; when field 1 is non-empty,
 * field 0 decides the lookup: if longer than four characters, its leading part is parsed as a
 * number and the row is found by that number, otherwise by fields 1 to 3. A found row is reused
 * (and, in the number case, updated with fields 1 to 6), a missing one is inserted under a fresh
 * id from IdGen, and the id is stored as a completed value. Errors of any kind are printed and
 * kept for getLastError, which clears them.
 */
package com.miroria.app.plist.interfaces.ZIS;

import com.miroria.api.data.IdGen;
import com.miroria.api.utils.AGlobal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Q04Segment extends ZISParserManager.ZISSegment {

    private void setLastError(final String lastError) {
        this.lastError = lastError;
    }

    @Override
    public String getLastError() {
        final String lastError = this.lastError;

        this.lastError = "";

        return lastError;
    }

    @Override
    public boolean parseSegment(final String segment) {
        // The pattern is compiled on each call; only a full match of the segment is processed.
        final Pattern pattern = Pattern.compile(STRINGS[1]);
        final Matcher matcher = pattern.matcher(segment);

        try {
            if (matcher.matches()) {
                final ArrayList fields = splitFields(matcher.group(1));
                final String firstField = (String) getField(fields, 1);
                // With field 1 empty, nothing is looked up or stored, but the segment is still
                // marked set below.
                if (firstField != null && firstField.length() > 0) {
                    final String leadingField = ((String) getField(fields, 0)).trim();

                    if (leadingField.length() > 4) {
                        // the last four characters are not part of the number
                        final long number = Long.parseLong(leadingField.substring(0, leadingField.length() - 4).trim());
                        PreparedStatement preStmt = AGlobal.getConnection().prepareStatement(STRINGS[7]);
                        preStmt.setLong(1, number);

                        final ResultSet set = preStmt.executeQuery();
                        // Zero means no row was found; a row whose first column is 0 is treated
                        // the same way and leads to an insert.
                        int currentID = 0;
                        if (set.next()) {
                            currentID = set.getInt(1);
                            setValue(STRINGS[5], new Integer(currentID), ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE);
                        }
                        set.close();
                        preStmt.close();

                        if (currentID == 0) {
                            // IdGen is asked for the next id under the key STRINGS[0]; the assert
                            // is checked only when the JVM runs with assertions enabled.
                            final int newId = IdGen.getNextId(STRINGS[0]);
                            assert newId > 0;

                            preStmt = AGlobal.getConnection().prepareStatement(STRINGS[8]);
                            preStmt.setInt(1, newId);

                            // Parameter order: the new id, the parsed number, then fields 1 to 6.
                            preStmt.setLong(2, number);
                            preStmt.setString(3, (String) getField(fields, 1));
                            preStmt.setString(4, (String) getField(fields, 2));
                            preStmt.setString(5, (String) getField(fields, 3));
                            preStmt.setString(6, (String) getField(fields, 4));
                            preStmt.setString(7, (String) getField(fields, 5));
                            preStmt.setString(8, (String) getField(fields, 6));

                            preStmt.executeUpdate();
                            preStmt.close();

                            // Each write is followed by an explicit commit on the shared
                            // connection.
                            AGlobal.getConnection().commit();

                            setValue(STRINGS[5], new Integer(newId), ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE);
                        } else {
                            // Existing row: fields 1 to 6 fill parameters 1 to 6 and the found id
                            // is bound as parameter 7; the id stored earlier stays unchanged.
                            preStmt = AGlobal.getConnection().prepareStatement(STRINGS[2]);

                            preStmt.setInt(7, currentID);
                            preStmt.setString(1, (String) getField(fields, 1));
                            preStmt.setString(2, (String) getField(fields, 2));
                            preStmt.setString(3, (String) getField(fields, 3));
                            preStmt.setString(4, (String) getField(fields, 4));
                            preStmt.setString(5, (String) getField(fields, 5));
                            preStmt.setString(6, (String) getField(fields, 6));

                            preStmt.executeUpdate();
                            preStmt.close();

                            AGlobal.getConnection().commit();
                        }
                    } else {
                        // Short or absent number: the row is looked up by fields 1 to 3 instead,
                        // and a match is reused without any update.
                        PreparedStatement preStmt = AGlobal.getConnection().prepareStatement(STRINGS[3]);
                        preStmt.setString(1, (String) getField(fields, 1));
                        preStmt.setString(2, (String) getField(fields, 2));
                        preStmt.setString(3, (String) getField(fields, 3));

                        final ResultSet set = preStmt.executeQuery();
                        boolean found = false;
                        if (set.next()) {
                            setValue(STRINGS[5], new Integer(set.getInt(1)), ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE);
                            found = true;
                        }
                        set.close();
                        preStmt.close();

                        if (!found) {
                            final int newId = IdGen.getNextId(STRINGS[0]);
                            assert newId > 0;

                            // This insert carries no number: the new id, then fields 1 to 6.
                            preStmt = AGlobal.getConnection().prepareStatement(STRINGS[6]);

                            preStmt.setInt(1, newId);
                            preStmt.setString(2, (String) getField(fields, 1));
                            preStmt.setString(3, (String) getField(fields, 2));
                            preStmt.setString(4, (String) getField(fields, 3));
                            preStmt.setString(5, (String) getField(fields, 4));
                            preStmt.setString(6, (String) getField(fields, 5));
                            preStmt.setString(7, (String) getField(fields, 6));

                            preStmt.executeUpdate();
                            preStmt.close();

                            AGlobal.getConnection().commit();

                            setValue(STRINGS[5], new Integer(newId), ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE);
                        }
                    }
                }

                // Reached whenever the pattern matches, even when no id was stored.
                setAsSet();
            }
        } catch (NumberFormatException nfExp) {
            nfExp.printStackTrace();
            setLastError(STRINGS[4] + nfExp.getMessage());
        } catch (SQLException sqlExp) {
            sqlExp.printStackTrace();
            setLastError(STRINGS[4] + sqlExp.getMessage());
        } catch (Exception exp) {
            exp.printStackTrace();
            setLastError(STRINGS[4] + exp.getMessage());
        }
        return isSet();
    }

    @Override
    public boolean matchesType(final String type) {
        // The type needs at least four characters, or charAt throws.
        return type.charAt(0) == 'Q' && type.charAt(1) == '0' && type.charAt(2) == '4' && type.charAt(3) == '~';
    }

    @Override
    public boolean manditory() {
        // Mandatory, unlike the Q03 segment.
        return true;
    }

    String lastError = "";

    private static final String[] STRINGS =
            new String[]
                    {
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

    // XOR with a key that cycles through five values
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 73 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 92 : (i % 5 == 3 ? 45 : 113)))));
            i++;
        }
        return new String(chars).intern();
    }
}
