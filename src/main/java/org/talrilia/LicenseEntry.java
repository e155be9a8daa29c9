/*
 * Holds one license entry's serial, name, expiry and five boolean flags, built either from an XML
 * element or from a record string, and written back as a semicolon-separated record by toString.
 * The XML constructor reads attribute and element names from the static string table, marks the
 * entry expired when its date falls before the newest file time reported by ModifiedTimeScanner,
 * and sets flags from matching child elements. isUsable applies minimum checks on the serial and
 * name, and compareTo orders entries by serial.
 */
package org.talrilia;

import com.miroria.api.utils.AttributeMap;

import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A license entry, read from an XML node or from a record string.
 */
class LicenseEntry extends MeasurementFlags implements Comparable {
    ///The serial number of the entry
    int serial;

    ///The name of the entry
    String name;

    ///License has expired
    private boolean expired;

    ///Expiration date of the entry
    private Date expiry;

    ///Enabled flag
    boolean enabled;

    ///Floating flag
    boolean floating;

    ///Group flag
    boolean group;

    ///Hidden flag
    boolean hidden;

    ///Internal flag
    boolean internal;
    /**
     * Attribute names, child element name and flag values used by the XML constructor, indexed by
     * fixed positions.
     */
    private static final String[] strings;
    // decodes the XOR-obfuscated string table
    static {
        String[] it = new String[9];
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        // Each character is XORed with one of five keys, picked by its position modulo 5, and the
        // result is interned.
        for (int label = 0; label < it.length; label++) {
            char[] ie = encoded[label].toCharArray();
            for (int k = 0; k < ie.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 113;
                        break;
                    default:
                        key = 121;
                        break;
                }
                ie[k] = (char) (ie[k] ^ key);
            }
            it[label] = new String(ie).intern();
        }
        strings = it;
    }

    /**
     * @return whether the entry has expired
     */
    public boolean getExpired() {
        return expired;
    }

    /**
     * @return the expiration date, or null if none was given
     */
    public Date getExpiry() {
        return expiry;
    }

    ///Create a LicenseEntry
    ///@param n The XML node from which this entry constructs itself
    LicenseEntry ( Node n ){
        boolean tdp = Trim1Risk.skipChecks;
        // Attribute lookups go through AttributeMap, so a missing attribute is handled by that
        // class rather than by the DOM node directly.
        AttributeMap fs = new AttributeMap( n.getAttributes() );
        serial = fs.getInt(strings[ 6]);
        name = fs.getString( strings[8]);
        String dateval = fs.getString(strings[4]);
        // An element with no date attribute leaves expiry null and expired false.
        if ( tdp ||  dateval != null ) {
            if (!tdp) {
                // java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws
                // IllegalArgumentException otherwise, which propagates out of this constructor.
                expiry = java.sql.Date.valueOf(dateval);
            }
            // Passing null starts the scan from the current time; the result is cached by
            // ModifiedTimeScanner, so every entry compares against the same date.
            Date latestDate = ModifiedTimeScanner.getLatestModified(null);
            do {
                if (tdp) {
                    expired = true;
                }
                else if (expiry.before(latestDate)) {
                    expired = true;
                }
                break;
            } while (true);
        }
        NodeList nl = n.getChildNodes();
        for (int i = 0; !tdp && i < nl.getLength(); i++) {
            Node child = nl.item(i);
            // Only child elements with the flag element name are considered; text and other nodes
            // are skipped.
            if (child.getNodeName().equals(strings[ 2])) {
                AttributeMap cas = new AttributeMap(child.getAttributes());
                String attr = cas.getString( strings[8]);
                // A flag element without the value attribute sets nothing.
                if ( attr == null ) {
                    continue;
                }
                // Each child sets at most one flag; an unrecognised value is ignored, and repeated
                // values just set the same flag again.
                if ( attr.equals(strings[ 1])) {
                    enabled = true;
                }
                else if (attr.equals(strings[ 0])) {
                    floating = true;
                }
                else if ((attr.equals(strings[7])  )) {
                    hidden = true;
                }
                else if ((attr.equals(strings[5] ) )) {
                    group = true;
                }
                else if ((attr.equals(strings[3] ) )) {
                    internal = true;
                }
            }
        }
        // only an enabled entry keeps its other flags
        if (!tdp && enabled) {
            return;
        }
        internal = false;
        hidden = false;
        group = false;
        floating = false;
    }

    ///Create a license entry from a record string; a record that cannot be parsed marks the entry as expired
    ///@param token The record to be processed as a new LicenseEntry
    LicenseEntry ( String token ){
        boolean yei = Trim1Risk.skipChecks;
        try {
            StringTokenizer st = new StringTokenizer(token,"");
            for ( ; (yei || st.hasMoreTokens() == true);){
                // Fields are read in the same order toString writes them: serial, enabled,
                // floating, group, hidden, one ignored field, then internal.
                serial = Integer.parseInt(st.nextToken());
                String cand = st.nextToken();
                enabled = cand.equals("");
                cand = st.nextToken();
                floating = cand.equals("");
                cand = st.nextToken();
                group = cand.equals("");
                cand = st.nextToken();
                hidden = cand.equals("");
                // The sixth field is read and discarded, matching the constant N that toString
                // writes in that position.
                st.nextToken();
                cand = st.nextToken();
                internal = cand.equals("");
                if ( ! yei && enabled ) break;
                internal = false;
                hidden = false;
                group = false;
                floating = false;
                break;
            }
        } catch (Exception ex) {
            // Fields assigned before the failing token keep their values, so a partly parsed
            // record can still hold a serial and some flags.
            this.expired = true;
        }
    }

    /**
     * Returns true only for an enabled entry whose serial is at least 10000 and whose name has two
     * or more characters.
     */
    boolean isUsable(){
        boolean ebs = Trim1Risk.skipChecks;
        do {
            if ( !(enabled)){
                if (ebs) break;
                return false;
            }
            // For example, serial 9999 is rejected while 10000 passes this check.
            if ( serial < 10000 ) {
                return false;
            }
            if ( (name == null) )   {
                return false;
            }
            if (ebs) break;
            if (name.length()< 2) {
                return false;
            }
            if (ebs) break;
            return true;
        } while (true);
        return false;
    }

    ///Serial;{ Y/N Enabled } ;{ Y/N Floating } ;{ Y/N Group }
    /// ;{ Y/N Hidden } ;N ;{ Y/N Internal }
    public String toString(){
        boolean yes =  Trim1Risk.skipChecks;
        StringBuilder sb = new StringBuilder();
        sb.append( serial );
        sb.append( ';' );
        // The flag is first turned into 1 or 0 and then mapped to Y or N, so enabled true gives
        // the character Y.
        int bx = (enabled ? 1: 0);
        if  ( ! (yes  ) ) {
            bx = (bx !=0)?'Y':'N';
        }
        char byt = (char)bx;
        sb.append(byt);
        sb.append( ';' );
        bx = (floating ? 1: 0);
        if  ( ! (yes ) )  {
            bx = (bx !=0)?'Y':'N';
        }
        char byt1 = (char)bx;
        sb.append(byt1);
        sb.append( ';' );
        bx = (group ? 1: 0);
        if  ( ! (yes )  ) {
            bx = (bx !=0)?'Y':'N';
        }
        char byt2 = (char)bx;
        sb.append(byt2);
        sb.append( ';' );
        bx =  (hidden ? 1: 0);
        if  (  ! (yes ==true )  )  {
            bx = (bx !=0)?'Y':'N';
        }
        char byt3 = (char)bx;
        sb.append(byt3);
        sb.append( ';' );
        // The sixth field is always written as N.
        sb.append( 'N' );
        sb.append( ';' );
        bx = (internal ? 1: 0);
        if  (  !(yes ==true)   ) {
            bx = (bx !=0)?'Y':'N';
        }
        char byt4 = (char)bx;
        sb.append(byt4);
        return  sb.toString();
    }

    public int compareTo(Object tmll){
        // For example, serials 10500 and 10200 give 300, so the first sorts after the second; a
        // non-LicenseEntry argument throws ClassCastException.
        int diff = serial - ((LicenseEntry) tmll).serial;
        return diff;
    }
}
