package org.hs.jfc.test;

/** Switch of the demo: while suppressed, the feature panels offer only their last layout. */
public class TestDatascreen {

    public static boolean suppressed = false;

    private TestDatascreen() {
    }
}
