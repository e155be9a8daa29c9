package org.telralin;

import java.util.Date;

/**
 * The licence of one user of the risk analyser: its code, the user name, the enabled features and the expiry date.
 * An entry made from a licence record counts as expired with no feature enabled, as no record can be verified
 * here; the licence check stays in force.
 */
class LicenseEntry {

    int code = -1;
    String name;
    boolean plrEnabled;
    boolean extraFeature;
    boolean otherFeature;
    boolean scoreEnabled;
    boolean angleEnabled;
    boolean petEnabled;
    private Date expiry;

    LicenseEntry(String record) {
        name = record;
    }

    Date getExpiry() {
        return expiry;
    }

    /** True unless the entry has been verified and has not run out. */
    boolean getExpired() {
        return expiry == null || expiry.before(new Date());
    }

    @Override
    public String toString() {
        return name + " (" + code + ")";
    }
}
