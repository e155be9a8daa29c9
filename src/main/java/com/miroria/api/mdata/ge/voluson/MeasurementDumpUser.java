/*
 * A MeasurementUser that prints a fixed notice and dumps the measurement whenever data arrives;
 * VolusonMeasurement.main uses it.
 */
package com.miroria.api.mdata.ge.voluson;

import com.miroria.api.mdata.MeasurementUser;

/**
 * An implementation of the MeasurementUser interface that prints a
 * notice and simply dumps the results of a parsed measurement.
 *
 */

class MeasurementDumpUser implements MeasurementUser
{
    VolusonMeasurement measurement;

    MeasurementDumpUser (VolusonMeasurement newm)
    {
        measurement = newm;
    }

    public boolean dataReceived ()
    {
        System.out.println (strings);
        measurement.dump ();
        // Always reports success once the dump is printed.
        return (true);
    }

    /**
     * The notice text, built at class load by XORing its characters with a cycle of five keys.
     */
    private static final String strings;

    static
    {
        char[] cs = "".toCharArray ();
        int i = 0;
        while (i < cs.length) {
            int key;
            switch (i % 5) {
            case 0:
                key = 82;
                break;
            case 1:
                key = 35;
                break;
            case 2:
                key = 88;
                break;
            case 3:
                key = 125;
                break;
            default:
                key = 15;
                break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        }
        strings = new String (cs).intern ();
    }
}
