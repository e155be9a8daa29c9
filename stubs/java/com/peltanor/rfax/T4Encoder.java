// Stand-in for the fax library's com.peltanor.rfax.T4Encoder: holds the page-coding options the caller sets on a FaxModem's encoder.
package com.peltanor.rfax;

/**
 * The options of the T.4 page coding of a FaxModem, under the library's (obfuscated) field
 * names. The stand-in modem sends nothing, so they are only kept.
 */
public class T4Encoder {

    /** The library's obfuscation guard; 0 in normal runs. */
    public static int flowState;

    public boolean h;
    public int i;
    public boolean j;
}
