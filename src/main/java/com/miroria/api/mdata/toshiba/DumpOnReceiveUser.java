/*
 * Provides a MeasurementUser that, whenever data arrives, prints a fixed message and calls dump on
 * the ToshibaMeasurement it wraps; it always returns true. ToshibaMeasurement.main uses it as the
 * owner when requesting data from the command line.
 */
package com.miroria.api.mdata.toshiba;

import com.miroria.api.mdata.MeasurementUser;

class DumpOnReceiveUser implements MeasurementUser {
	ToshibaMeasurement measurement;
    DumpOnReceiveUser(ToshibaMeasurement m) {
        measurement = m;
    }

    @Override
    public boolean dataReceived() {
        System.out.println(TEXT);
        measurement.dump();
        return true;
    }

    private static final String TEXT = decode("");

    //The string is stored XOR-ed with a repeating five value key
    private static String decode(String s) {
        // Uses the same position-cycled XOR scheme as the other classes, with its own five key
        // values, and runs once when TEXT is initialised.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 77;
                break;
            case 1:
                key = 31;
                break;
            case 2:
                key = 33;
                break;
            case 3:
                key = 113;
                break;
            default:
                key = 15;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
