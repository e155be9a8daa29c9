/*
 * Looks up patients in a database through the FrameworkDataSource contract, taking table names,
 * column names and SQL fragments from a static array that is built once when the class loads.
 * getPatientIdByHospitalNumber and patientExists each run a single-value lookup through the
 * inherited getIntFromWhereEquals helper. lookupPatient asks getPatientLookupQueryString for a
 * query built from whichever criteria are non-empty, runs it, and builds one RecordTree for each
 * returned ID. The public static disabled flag is shared by every instance and lets a running
 * lookup stop early.
 */
package com.miroria.api.framework.source;

import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.SDate;
import com.miroria.api.utils.db.DBClass;
import com.miroria.api.utils.db.PreparedStatementHelper;
import com.miroria.api.utils.db.SqlString;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class FrameworkSQLSource extends PreparedStatementHelper implements FrameworkDataSource {
    /**
     * Checked after each row's tree is built; when it is set, lookupPatient returns the count so
     * far without adding or counting that row.
     */
    public static boolean disabled;

    /**
     * Holds 27 entries that callers address by index, and every table, column and SQL fragment
     * below comes from here, so reordering the entries changes what each query says.
     */
    private static final String[] encodedStrings;

    static {
        String[] keys = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        String[] strs = new String[27];
        // Each character is XORed with a key chosen by its position modulo 5, so position 7 uses 7
        // % 5 = 2, key 20; running the same pass twice gives back the input.
        for (int index = 0; index < keys.length; index++) {
            char[] chars = keys[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // 按字符位置循环使用的异或密钥
                int key;
                switch (i % 5) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 34;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 38;
                        break;
                    default:
                        key = 82;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // intern makes equal entries share a single String instance.
            strs[index] = (new String(chars)).intern();
        }
        encodedStrings = strs;
    }

    @Override
    public int getPatientIdByHospitalNumber(String hospitalNumber) {
        // The catch below discards any exception, so a failed lookup returns 0, just as a lookup
        // that finds nothing does.
        int ptId = 0;
        try {
            ptId = getIntFromWhereEquals(encodedStrings[25], encodedStrings[24], encodedStrings[23], hospitalNumber, "");
        } catch (Exception e) {}
        return ptId;
    }

    /**
     * 判断患者是否存在
     */
    @Override
    public boolean patientExists(long hdl) {
        // Existence is judged only by whether the lookup throws; the value it returns is ignored.
        boolean result = true;
        try {
            getIntFromWhereEquals(encodedStrings[25], encodedStrings[24], encodedStrings[26], new Long(hdl), "");
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 患者查询，返回匹配的患者数
     */
    @Override
    public int lookupPatient(ArrayList<RecordTree> trees, String familyName, String givenName, SDate dob, String regNo, String SSN, SDate adat) {
        int iresult;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        iresult = 0;
        Connection con = AGlobal.getConnection();
        // A null query means no criterion was usable, so 0 is returned without preparing a
        // statement.
        String query = getPatientLookupQueryString(familyName, givenName, dob, regNo, SSN, adat);
        if (query == null) return iresult;
        try {
            stmt = con.prepareStatement(query);
            // The first column of each row is read as a patient ID, and a RecordTree is built from
            // entry 24 and that ID.
            for (resultSet = stmt.executeQuery(); resultSet.next(); ) {
                int ptid = resultSet.getInt(1);
                RecordTree rt = new RecordTree();
                // Quiet mode is switched on only while BuildTree loads that ID, then switched off
                // again.
                rt.setQuiet(true);
                rt.BuildTree(encodedStrings[24], ptid);
                rt.setQuiet(false);
                if (disabled) return iresult;

                // When trees is null, the method only counts matches.
                if (trees != null)
                    trees.add(rt);
                iresult++;
            }
        } catch (Exception ex) {
            // After a failure the error is reported, and the count reached before it is still
            // returned.
            ErrorReport.process(ex);
        } finally {
            // Runs on every exit, including the early return for disabled, and closes the result
            // set before the statement.
            close(resultSet);
            close(stmt);
        }
        return iresult;
    }

    /**
     * Build query string
     * Building patient lookup query text
     * Which contains different combinition
     *
     * @param familyName : 姓
     * @param givenName  : 名
     * @param dob        : 生日
     * @param regNo      : 登记号
     * @param SSN        : 身份证号
     * @param adat       : 近次住院
     * @return personalised query string to querying patient, or null if no criteria given
     */
    private String getPatientLookupQueryString(String familyName, String givenName, SDate dob, String regNo, String SSN, SDate adat) {
        StringBuffer query = new StringBuffer();
        // The country of the current locale picks which pair of name fragments is used and whether
        // the name is upper-cased first.
        String country = Lang.getCurrentLocale().getCountry();

        // 姓：条件格式按国家不同
        String name = familyName != null ? familyName.trim() : "";
        if (name.length() > 0) {
            if (country.equalsIgnoreCase(encodedStrings[17])) {
                // This branch adds two fragments for the family name, and each one carries the
                // upper-cased name.
                query.append(encodedStrings[6]);
                query.append(SqlString.format(name.toUpperCase())).append(encodedStrings[22]);
                query.append(encodedStrings[13]);
                query.append(SqlString.format(name.toUpperCase())).append(encodedStrings[5]);
            } else if (country.equalsIgnoreCase(encodedStrings[19]) || country.equalsIgnoreCase(encodedStrings[7])) {
                query.append(encodedStrings[11]);
                query.append(SqlString.format(name));
                query.append(encodedStrings[22]);
            } else if (country.equalsIgnoreCase(encodedStrings[20])) {
                query.append(encodedStrings[8]).append(SqlString.format(name)).append(encodedStrings[22]);
                query.append(encodedStrings[14]).append(SqlString.format(name)).append(encodedStrings[5]);
            } else if (country.equalsIgnoreCase(encodedStrings[15])) {
                query.append(encodedStrings[18]);
                query.append(SqlString.format(name.toUpperCase()));
                query.append(encodedStrings[22]);
            } else {
                query.append(encodedStrings[1]);
                query.append(SqlString.format(name.toUpperCase()));
                query.append(encodedStrings[22]);
            }
        }

        // 名
        String firstName = givenName != null ? givenName.trim() : "";
        if (firstName.length() > 0) {
            // The separator entry goes only between criteria, so the first criterion has none in
            // front of it.
            if (query.length() > 0)
                query.append(encodedStrings[10]);
            if (country.equalsIgnoreCase(encodedStrings[20])
                    || country.equalsIgnoreCase(encodedStrings[19])
                    || country.equalsIgnoreCase(encodedStrings[7])) {
                query.append(encodedStrings[2]);
                query.append(SqlString.format(firstName));
                query.append(encodedStrings[22]);
            } else {
                query.append(encodedStrings[9]);
                query.append(SqlString.format(firstName.toUpperCase()));
                query.append(encodedStrings[22]);
            }
        }

        if (dob != null) {
            if (query.length() > 0)
                query.append(encodedStrings[10]);
            query.append(encodedStrings[3]);
            // java.sql.Date.toString gives yyyy-mm-dd, and DBClass.dateLiteral then wraps that
            // text for the configured database type.
            query.append(DBClass.dateLiteral(AProperties.DBType(), (new Date(dob.getTime())).toString()));
        }

        String registration = regNo != null ? regNo.trim().toUpperCase() : "";
        // A value whose first character is not a letter or digit, such as "-12", is skipped.
        if (registration.length() > 0 && Character.isLetterOrDigit(registration.charAt(0))) {
            if (query.length() > 0)
                query.append(encodedStrings[10]);
            query.append(encodedStrings[12]);
            query.append(SqlString.format(registration));
            query.append(encodedStrings[22]);
        }

        // Inner spaces are removed as well, so " ab 12 " becomes "AB12".
        String ssn = SSN != null ? SSN.trim().toUpperCase().replace(" ", "") : "";
        if (ssn.length() > 0 && Character.isLetterOrDigit(ssn.charAt(0))) {
            if (query.length() > 0)
                query.append(encodedStrings[10]);
            query.append(encodedStrings[0]);
            query.append(SqlString.format(ssn));
            query.append(encodedStrings[22]);
        }

        if (adat != null) {
            if (query.length() > 0)
                query.append(encodedStrings[10]);
            query.append(encodedStrings[21]);
            query.append(DBClass.dateLiteral(AProperties.DBType(), (new Date(adat.getTime())).toString()));
        }

        // If every criterion was empty or skipped, null is returned, and the caller then runs no
        // query.
        if (query.length() <= 0)
            return null;
        // Example: with only dob given, the result is entry 4, then entry 3 and the date literal,
        // then entry 16.
        StringBuffer result = new StringBuffer(encodedStrings[4]);
        result.append(query);
        result.append(encodedStrings[16]);
        return result.toString();
    }
}
