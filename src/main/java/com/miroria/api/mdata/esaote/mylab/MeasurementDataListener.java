/*
 * Console MeasurementUser used by MylabMeasurement.main. When told that data has arrived, it
 * prints the decoded prefix followed by the parser's patient ID, then has the measurement dump its
 * results.
 */
package com.miroria.api.mdata.esaote.mylab;

import com.miroria.api.mdata.MeasurementUser;

class MeasurementDataListener
        implements MeasurementUser {

    private static final String prefix;

    MylabMeasurement measurement;

    MeasurementDataListener(MylabMeasurement m) {
        measurement = m;
    }

    @Override
    public boolean dataReceived() {
        System.out.println(prefix + measurement.getParser().getPatientID());
        measurement.dump();
        // Returns true on every call.
        return true;
    }

    // the string is stored XOR-masked and decoded once at class load
    static {
        String s;
        char[] chars;
        char ch;
        int len, t;
        byte masks[] = new byte[]{
                15, 66, 64, 93, 13
        };

        s = "";
        chars = s.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            ch = chars[i];
            t = masks[i % masks.length];
            ch ^= t;
            chars[i] = ch;
        }
        prefix = new String(chars).intern();
    }
}
