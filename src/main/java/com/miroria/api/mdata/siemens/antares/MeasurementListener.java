/*
 * Console user for AntaresMeasurement.main: each received data set prints a fixed message and then
 * dumps the device's current values.
 */
package com.miroria.api.mdata.siemens.antares;

import com.miroria.api.mdata.MeasurementUser;

class MeasurementListener implements MeasurementUser
{
    /**
     * Set once by the static block below and printed on every dataReceived call.
     */
    private static final String message;

    AntaresMeasurement measurement;

    MeasurementListener(AntaresMeasurement aDevice)
    {
        measurement = aDevice;
    }

    @Override
    public boolean dataReceived()
    {
        System.out.println(message);
        measurement.dump();
        return true;
    }

    static
    {
        // the message is stored XOR-encoded with a five-value key
        char chars[] = "".toCharArray();
        // The key depends on the position modulo five: position 7 gives 7 % 5 = 2, so that char is
        // XOR-ed with 61.
        int pos = 0;
        while (pos < chars.length)
        {
            char c = chars[pos];
            int key;
            switch(pos % 5)
            {
            case 0:
                key = 91;
                break;

            case 1:
                key = 55;
                break;

            case 2:
                key = 61;
                break;

            case 3:
                key = 119;
                break;

            default:
                key = 85;
                break;
            }
            chars[pos] = (char)(c ^ key);
            pos++;
        }
        message = new String(chars).intern();
    }
}
