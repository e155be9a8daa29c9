/*
 * Reads the direct children of an XML DOM node and routes each one, by case-insensitive element
 * name, to one of four handlers that write into a shared RecordTree. Status entries become coded
 * values, and a record element is looked up in the database by numeric id, inserted if absent and
 * set as the tree's reference id. Procedure codes become flags with optional notes. Visits add or
 * load a sub-record and feed running per-category tallies. Those tallies and the lastType marker
 * live in instance fields and are never reset, so they accumulate over every call on one instance.
 * When PatientList.testMode is set, each handler returns a plain true/false test result early, and
 * most of them do so without writing anything.
 */
package com.miroria.app.interfaces.protos;

import com.miroria.api.data.IdGen;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.db.SqlString;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class History {
    /**
     * Keeps the tree that every handler writes into, plus the client reference.
     */
    public History(RecordTree aRecTree, ProtosClient aClient) {
        recordTree = aRecTree;
        client = aClient;
    }

    /**
     * Returns false unconditionally and fetches nothing.
     */
    public boolean getData() {
        return false;
    }

    /**
     * Children are handled in document order, and the handlers' return values are ignored, so a
     * rejected child does not stop the loop.
     */
    protected boolean parseChildren(final Node aNode) {
        boolean val = PatientList.testMode;

        final NodeList nl = aNode.getChildNodes();
        for (int ix = 0; ix < nl.getLength(); ix++) {
            Node nd = nl.item(ix);

            // In test mode only the first child is examined and the final store is skipped. A node
            // with no children still reaches that store and returns true.
            if (val) return nd.getNodeName().equalsIgnoreCase(strings[1]);

            if (nd.getNodeName().equalsIgnoreCase(strings[1])) parseStatus(nd);
            if (nd.getNodeName().equalsIgnoreCase(strings[0])) saveRecord(nd);
            if (nd.getNodeName().equalsIgnoreCase(strings[2])) parseProcedure(nd);
            if (nd.getNodeName().equalsIgnoreCase(strings[4])) parseVisit(nd);
        }

        // This store runs once, after every child has been dispatched.
        recordTree.store(strings[3], true, null);

        return true;
    }

    /**
     * Maps one status entry, chosen by its type attribute strings[7], onto a tree key. The value
     * is read from attribute strings[18] as a double, an int, a date or a string, depending on the
     * type.
     */
    protected boolean parseStatus(final Node aNode) {
        boolean val = PatientList.testMode;

        final AttributeMap amap = new AttributeMap(aNode.getAttributes());

        final String rectype = amap.getString(strings[7]);
        // The test-mode result is whether the type equals strings[8]. Nothing is stored.
        if (val) return rectype.equals(strings[8]);
        if (rectype == null) {
            System.out.println(strings[23]);
            return false;
        }
        System.out.println(strings[28] + rectype);

        if (rectype.equals(strings[8])) {
            recordTree.store(strings[31], amap.getDouble(strings[18]), null);
        } else if (rectype.equals(strings[13])) {
            recordTree.store(strings[6], amap.getDouble(strings[18]), null);
        } else if (rectype.equals(strings[12])) {
            // For example, an amount of 0 or less stores 1 under strings[22] and nothing else,
            // while 15 stores 2 there and 15 under strings[29].
            final int copay = amap.getInt(strings[18]);
            if (copay <= 0) {
                recordTree.store(strings[22], 1, null);
            } else {
                recordTree.store(strings[22], 2, null);
                recordTree.store(strings[29], copay, null);
            }
        } else if (rectype.equals(strings[25])) {
            recordTree.store(strings[24], amap.getInt(strings[18]), null);
        } else if (rectype.equals(strings[26])) {
            recordTree.store(strings[9], amap.getInt(strings[18]), null);
        } else if (rectype.equals(strings[11])) {
            // A missing value and any value other than strings[20] (compared case-insensitively)
            // both store 3; only a match stores 1.
            String insured = amap.getString(strings[18]);
            if (insured == null) {
                recordTree.store(strings[16], 3, null);
            } else {
                if (insured.equalsIgnoreCase(strings[20])) {
                    recordTree.store(strings[16], 1, null);
                } else {
                    recordTree.store(strings[16], 3, null);
                }
            }
        } else if (rectype.equals(strings[27])) {
            // only taken when no earlier entry set the type
            if (lastType == 0) {
                final Date dt = ProtosClient.getKIMDate(amap.getString(strings[18]));
                recordTree.store(strings[19], 1, null);
                recordTree.store(strings[32], dt, null);
                lastType = 1;
            }
        } else if (rectype.equals(strings[15])) {
            // This type always stores 2 and overrides whatever lastType held. For the sequence
            // strings[10] then strings[15], lastType goes 3 then 2, and the date stored is the
            // second one.
            final Date dt = ProtosClient.getKIMDate(amap.getString(strings[18]));
            recordTree.store(strings[19], 2, null);
            recordTree.store(strings[32], dt, null);
            lastType = 2;
        } else if (rectype.equals(strings[10])) {
            // an entry of type 2 takes precedence
            if (lastType != 2) {
                // For the sequence strings[10] then strings[27], lastType becomes 3, so the later
                // strings[27] entry is skipped because lastType is no longer 0.
                final Date dt = ProtosClient.getKIMDate(amap.getString(strings[18]));
                recordTree.store(strings[19], 3, null);
                recordTree.store(strings[32], dt, null);
                lastType = 3;
            }
        } else if (rectype.equals(strings[14])) {
            // A missing value or one that matches none of the comparisons stores nothing, yet the
            // method still returns true.
            String sex = amap.getString(strings[18]);
            if (sex != null) {
                if (sex.equalsIgnoreCase("")) {
                    recordTree.store(strings[17], 1, null);
                } else if (sex.equalsIgnoreCase("")) {
                    recordTree.store(strings[17], 2, null);
                } else if (sex.equalsIgnoreCase("")) {
                    recordTree.store(strings[17], 3, null);
                } else if (sex.equalsIgnoreCase(strings[33])) {
                    recordTree.store(strings[17], 4, null);
                }
            }
        } else if (rectype.equals(strings[21])) {
            final String label = amap.getString(strings[18]);
            if (label != null) {
                if (label.equalsIgnoreCase("")) {
                    recordTree.store(strings[5], 1, null);
                } else if (label.equalsIgnoreCase("")) {
                    recordTree.store(strings[5], 2, null);
                }
            }
        } else {
            // An unrecognised type is only logged. The false return does not affect parseChildren.
            System.out.println(strings[30]);
            return false;
        }

        return true;
    }

    /**
     * Resolves the element's numeric id (attribute strings[53]) to a database row id. It creates
     * the row when none exists, then points the tree at that id.
     */
    protected boolean saveRecord(final Node aNode) {
        boolean val = PatientList.testMode;

        final AttributeMap amap = new AttributeMap(aNode.getAttributes());
        int rec = 0;
        final int KNA = amap.getInt(strings[53]);
        System.out.println(strings[48] + KNA);
        // The test-mode result is whether the id is odd, for example 7 gives true and 8 gives
        // false. The database is not touched.
        if (val) return (KNA & 1) != 0;
        if (KNA <= 0) return false;

        final String eva = amap.getString(strings[7]);
        final String za1 = amap.getString(strings[65]);
        final String stmp = amap.getString(strings[51]);
        final String ptel1 = amap.getString(strings[57]);
        final String ptel2 = amap.getString(strings[50]);
        final String patcelly = amap.getString(strings[64]);
        final String opt = amap.getString(strings[49]);
        final String pemail = amap.getString(strings[56]);
        // A missing or empty strings[7] value rejects the element before any query runs.
        if (eva == null) return false;
        if (eva.length() == 0) return false;
        try {
            final Statement sta = AGlobal.getConnection().createStatement();
            // Only the first column of the first row is read, as the existing row id.
            final ResultSet rs = sta.executeQuery(strings[55] + KNA);
            if (rs.next()) {
                rec = rs.getInt(1);
            } else {
                // unknown record: create it under a new id, then fill in its details
                rec = IdGen.getNextId(strings[0]);

                // The insert gets the fresh id, the license serial number and the element's
                // numeric id.
                String sql1 = strings[47] + rec;
                sql1 = sql1 + "" + MiroriaLicense.getSerialNumber();
                sta.executeUpdate(sql1 + "" + KNA + "");

                // The update always sets the strings[7] value. Each optional field is appended
                // only when its attribute is present, and every value passes through
                // SqlString.format.
                String sql2 = strings[61] + SqlString.format(eva) + "";
                if (za1 != null) sql2 = sql2 + strings[66] + SqlString.format(za1) + "";
                if (stmp != null) sql2 = sql2 + strings[54] + SqlString.format(stmp) + "";
                if (ptel1 != null) sql2 = sql2 + strings[62] + SqlString.format(ptel1) + "";
                if (ptel2 != null) sql2 = sql2 + strings[60] + SqlString.format(ptel2) + "";
                if (patcelly != null) sql2 = sql2 + strings[58] + SqlString.format(patcelly) + "";
                if (opt != null) sql2 = sql2 + strings[59] + SqlString.format(opt) + "";
                if (pemail != null) sql2 = sql2 + strings[63] + SqlString.format(pemail) + "";

                // The fragment that includes the new id is appended last, after all the optional
                // fields.
                sql2 = sql2 + strings[52] + rec;

                sta.executeUpdate(sql2);
            }

            sta.close();
        } catch (Exception ex) {
            // Database errors are only printed. If the id was already obtained, rec keeps it and
            // is still applied below.
            ex.printStackTrace();
        }
        // A rec of 0 means no row was found or created, so the tree's reference id stays as it
        // was. The method returns true either way.
        if (rec > 0)
            recordTree.setRefId(rec);

        return true;
    }

    /**
     * Turns the numeric procedure code in strings[18] into tree flags. Each handled code also
     * stores its note attribute (strings[35]) when the note is non-empty.
     */
    protected boolean parseProcedure(final Node aNode) {
        boolean val = PatientList.testMode;

        final AttributeMap amap = new AttributeMap(aNode.getAttributes());

        int rectype = 0;
        String tstr;

        try {
            tstr = amap.getString(strings[18]);
            rectype = Integer.valueOf(tstr);
        } catch (Exception ex) {
            // a missing or non-numeric code leaves 0
        }
        System.out.println(strings[42] + rectype);
        // The test-mode result is whether the code is odd. Outside test mode, codes of 0 or less
        // are rejected.
        if (val) return (rectype & 1) != 0;
        if (rectype <= 0) return false;

        final String vnote = amap.getString(strings[35]);

        // Codes 9 and 46 both set the group flag strings[44], while 50, 33 and 32 set strings[36].
        // Codes 33 and 32 share the note key strings[46]. Any other positive code stores nothing
        // but returns true.
        if (rectype == 9) {
            recordTree.store(strings[38], true, null);
            if (vnote != null && vnote.length() > 0)
                recordTree.store(strings[37], vnote, null);
            recordTree.store(strings[44], true, null);
        }
        if (rectype == 46) {
            recordTree.store(strings[34], true, null);
            if (vnote != null && vnote.length() > 0)
                recordTree.store(strings[39], vnote, null);
            recordTree.store(strings[44], true, null);
        }
        if (rectype == 50) {
            recordTree.store(strings[40], true, null);
            if (vnote != null && vnote.length() > 0)
                recordTree.store(strings[45], vnote, null);
            recordTree.store(strings[36], true, null);
        }
        if (rectype == 33) {
            recordTree.store(strings[41], true, null);
            if (vnote != null && vnote.length() > 0)
                recordTree.store(strings[46], vnote, null);
            recordTree.store(strings[36], true, null);
        }
        if (rectype == 32) {
            recordTree.store(strings[43], true, null);
            if (vnote != null && vnote.length() > 0)
                recordTree.store(strings[46], vnote, null);
            recordTree.store(strings[36], true, null);
        }

        return true;
    }

    /**
     * Records one visit as a sub-record of the tree. It keeps the visit's year, type, marking and
     * status, then rewrites every running tally. Any exception inside, such as a missing date or
     * type attribute, is printed and the method returns false.
     */
    protected boolean parseVisit(final Node aNode) {
        boolean val = PatientList.testMode;

        final AttributeMap amap = new AttributeMap(aNode.getAttributes());

        int visryr = 0;
        final String refid;
        String txtdta;
        Date visdt;

        try {
            refid = amap.getString(strings[53]);
            txtdta = refid;
            // In test mode no reference is required, and the date is parsed from the strings[53]
            // value itself rather than from strings[86].
            if (!val) {
                if (refid == null) return false;
                if (refid.length() == 0) return false;
                txtdta = amap.getString(strings[86]);
            }
            visdt = ProtosClient.getKIMDate(txtdta);

            // The shared calendar instance is reused here only to extract the year.
            calendar.setTime(visdt);
            visryr = calendar.get(Calendar.YEAR);

            txtdta = amap.getString(strings[103]);
            int vistyp = 1;
            int marked = 0;

            if (val) {
                marked = txtdta.equals(strings[75]) ? 1 : 0;
            } else {
                // The type defaults to 1, and each strings[103] match sets its own code. A
                // strings[98] value of strings[97] or strings[83] then overrides the result with 3
                // or 2.
                if (txtdta.equals(strings[75])) vistyp = 6;
                if (txtdta.equals(strings[85])) vistyp = 5;
                if (txtdta.equals(strings[82])) vistyp = 4;
                if (txtdta.equals(strings[87])) vistyp = 10;

                txtdta = amap.getString(strings[98]);
                if (txtdta.equals(strings[97])) vistyp = 3;
                else if (txtdta.equals(strings[83])) vistyp = 2;

                txtdta = amap.getString(strings[78]);
                if (txtdta != null && txtdta.equalsIgnoreCase(strings[20])) marked = 1;
                // The same variable now holds the strings[102] text, which is stored under
                // strings[99]. In test mode it still holds the strings[103] value.
                txtdta = amap.getString(strings[102]);
            }

            final int vishst = amap.getInt(strings[80]);

            int insno = 0;
            try {
                final Statement sta = AGlobal.getConnection().createStatement();
                // The lookup uses the reference to find an existing sub-record number. In test
                // mode the result is not read, so insno stays 0.
                final ResultSet rs = sta.executeQuery(strings[73] + SqlString.format(refid) + "");
                if (!val) {
                    if (rs.next())
                        insno = rs.getInt(1);

                    sta.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!val) {
                // Outside test mode, a visit with no existing number starts a new strings[88]
                // record that carries the reference. Otherwise the existing one is loaded, so the
                // stores below go to that record.
                if (insno == 0) {
                    recordTree.addRecord(strings[88]);
                    recordTree.store(strings[96], refid, null);
                } else
                    recordTree.loadRecord(strings[88], insno);
            }

            // marked visits count twice
            final int vid = val ? marked : (marked > 0 ? 2 : 1);

            recordTree.store(strings[84], visdt, null);
            recordTree.store(strings[70], visryr, null);
            recordTree.store(strings[99], txtdta, null);
            recordTree.store(strings[67], vid, null);
            recordTree.store(strings[72], vistyp, null);
            recordTree.store(strings[101], vishst, null);

            // Each visit's weight (2 if marked, else 1 outside test mode) is added to one bucket
            // per type, split by the strings[80] status. For example, a marked type-1 visit with
            // status 20 adds 2 to typeOneTotal, while the same visit with status 0 or 40 adds 2 to
            // typeOneLowSum.
            if (val) {
                if (vishst >= 37)
                    typeTwoHighSum += vid;
                typeTwoTotal += vid;
            } else if (vistyp == 1) {
                if (vishst == 0 || vishst >= 37)
                    typeOneLowSum += vid;
                else typeOneTotal = typeOneTotal + vid;
            } else if (vistyp == 2 || vistyp == 3) {
                if (vishst == 0 || vishst >= 37)
                    typeTwoHighSum = typeTwoHighSum + vid;
                else typeTwoTotal = typeTwoTotal + vid;
            } else if (vistyp == 6) {
                // Types 6 and 5 split at 16 instead of 37, and type 4 has no special case for
                // status 0.
                if (vishst >= 16)
                    typeSixHighSum += vid;
                else typeSixTotal += vid;
            } else if (vistyp == 4) {
                if (vishst >= 37)
                    typeFourHighSum += vid;
                else typeFourTotal += vid;
            } else if (vistyp == 5) {
                if (vishst >= 16)
                    typeFiveHighSum += vid;
                else typeFiveTotal += vid;
            } else if (vistyp == 10) {
                // Type 10 counts visits one by one, whatever their weight.
                typeTenCount++;
            }
            if (!val && vistyp == 1) {
                typeOneCount++;
            }

            // The count starts at 1, so after the first visit the stored value is 2.
            recordCount++;

            // All tallies are rewritten after every visit, so the tree always holds the cumulative
            // values up to the current visit.
            recordTree.store(strings[69], typeOneTotal, null);
            recordTree.store(strings[74], typeOneLowSum, null);

            recordTree.store(strings[92], typeTwoTotal, null);
            recordTree.store(strings[100], typeTwoHighSum, null);
            recordTree.store(strings[76], typeSixTotal, null);
            recordTree.store(strings[93], typeSixHighSum, null);

            recordTree.store(strings[95], typeFourTotal, null);
            recordTree.store(strings[91], typeFourHighSum, null);

            recordTree.store(strings[79], typeFiveTotal, null);
            recordTree.store(strings[68], typeFiveHighSum, null);
            recordTree.store(strings[77], typeTenCount, null);
            recordTree.store(strings[81], recordCount, null);

            recordTree.store(strings[89], typeOneCount, null);

            recordTree.store(strings[94], true, null);
            System.out.println(strings[90]);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(strings[71]);
            return false;
        }
    }

    RecordTree recordTree;

    ProtosClient client;

    /**
     * The calendar is held per instance and reset by setTime on each visit.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Holds the last code stored under strings[19]: 0 for none yet, otherwise 1, 2 or 3. It
     * governs which later status entries may replace that code.
     */
    private int lastType = 0;

    /**
     * The running visit tallies are never reset, so they cover every visit handled by this
     * instance.
     */
    private int typeOneTotal;

    private int typeOneLowSum;

    private int typeTwoTotal;

    private int typeTwoHighSum;

    private int typeFourTotal;

    private int typeFourHighSum;

    private int typeFiveTotal;

    private int typeFiveHighSum;

    private int typeSixTotal;

    private int typeSixHighSum;

    private int typeTenCount;

    /**
     * Starts at 1 rather than 0.
     */
    private int recordCount = 1;

    private int typeOneCount;

    private final int kindOne = 1;

    private final int kindTwo = 2;

    private final int kindThree = 3;

    /**
     * This lookup table is shared by all instances and filled once by the static block below.
     */
    private static final String[] strings = new String[104];

    // each entry is stored XOR-encoded and decoded once when the class loads
    static {
        for (int index = 0; index < strings.length; index++) {
            String tmp = "";

            char[] chrs = tmp.toCharArray();
            for (int pos = 0; pos < chrs.length; pos++) {
                int key;
                // The key cycles through five values by position, so characters at positions 0 and
                // 5 use the same key, while those at 0 and 1 differ.
                switch (pos % 5) {
                    case 0:
                        key = 0x16;
                        break;
                    case 1:
                        key = 0x4B;
                        break;
                    case 2:
                        key = 0x10;
                        break;
                    case 3:
                        key = 0x62;
                        break;
                    default:
                        key = 0x48;
                        break;
                }
                chrs[pos] = (char) (chrs[pos] ^ key);
            }
            // Interning makes equal decoded entries share a single instance.
            strings[index] = new String(chrs).intern();
        }
    }
}
