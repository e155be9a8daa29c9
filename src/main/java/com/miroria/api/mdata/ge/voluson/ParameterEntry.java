/*
 * One configuration parameter owned by a Parser: key, value, label, an enabled flag and a kind
 * code derived from a type string, all set once by the constructor.
 */
package com.miroria.api.mdata.ge.voluson;

class ParameterEntry
{
    /**
     * With bypass false, the constructor sets 1 for a null type, 3 or 2 for the first two type
     * names, 1 for the third, and leaves 0 for any other type.
     */
    int kind;
    String key;
    String value;
    String label;
    /**
     * Stored as 0 or 1; with bypass false it is the inverse of the isenabled argument, so true
     * stores 0 and false stores 1.
     */
    int enabled;
    final Parser parser;

    ParameterEntry (Parser parser, String key, String value, String label, String s, boolean isenabled)
    {
        super ();
        this.parser = parser;
        this.key = key;
        this.value = value;
        this.label = label;

        boolean b = VolusonMeasurement.bypass;
        {
            int i;
            if (isenabled) i = 1;
            else i = 0;
            if (b == false) {
                if (i == 0)
                    i = 1;
                else
                    i = 0;
            }
            enabled = i;
        }
        String s_0_ = s;
        if (b == false) {
            if (s_0_ == null) {
                kind = 1;
                return;
            }
            s_0_ = s;
        }
        // isenabled is reused to hold the match result; its original value was already used for
        // enabled.
        isenabled = s_0_.equals (strings [1]);
        if (b == false) {
            if (isenabled) {
                kind = 3;
                if (b == false)
                    return;
            }
            isenabled = s.equals (strings [0]);
        }
        if (b == false) {
            if (isenabled) {
                kind = 2;
                if (b == false)
                    return;
            }
            isenabled = s.equals (strings [2]);
        }
        // An unmatched type returns here, leaving kind at its default 0.
        if (!isenabled)
            return;
        kind = 1;
        if (b == false)
            return;
        kind = 1;
    }

    /**
     * The three type names compared by the constructor.
     */
    private static final String[] strings;

    static
    {
        final String s_0$[] = new String [3];
        s_0$[0] = decode ("");
        s_0$[1] = decode ("");
        s_0$[2] = decode ("");
        strings = s_0$;
    }

    /** Restores a string that is stored scrambled in the class file. */
    private static String decode (String string)
    {
        // Each character is XORed with one of five keys picked by its position modulo 5, and the
        // result is interned.
        char[] cs = string.toCharArray ();
        int i = 0;
        while (i < cs.length) {
            int key;
            switch (i % 5) {
            case 0:
                key = 30;
                break;
            case 1:
                key = 101;
                break;
            case 2:
                key = 2;
                break;
            case 3:
                key = 6;
                break;
            default:
                key = 108;
                break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        }
        return new String (cs).intern ();
    }
}
