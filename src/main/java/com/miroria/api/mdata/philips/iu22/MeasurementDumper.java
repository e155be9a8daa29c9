/*
 * Measurement user that, when told parsed data has arrived, prints a fixed message to standard
 * output and then dumps the IU22 measurement it wraps.
 */
package com.miroria.api.mdata.philips.iu22;

import com.miroria.api.mdata.MeasurementUser;

class MeasurementDumper implements MeasurementUser {

    public boolean dataReceived()
    {
        System.out.println(message);
        measurement.dump();
        // Always reports success; nothing here can fail.
        return true;
    }

    MeasurementDumper(IU22Measurement m)
    {
        measurement = m;
    }

    IU22Measurement measurement;
    private static final String message = decode("");

    // Strings are stored XOR-obfuscated with a five-value key.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so the character at index 7 uses the key for
            // 7 % 5 = 2.
            switch (i % 5) {
                case 0: key = 5; break;
                case 1: key = 78; break;
                case 2: key = 54; break;
                case 3: key = 95; break;
                default: key = 12; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
