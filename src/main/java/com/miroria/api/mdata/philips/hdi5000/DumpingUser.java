/*
 * Acts as a MeasurementUser that, when told data arrived, prints a fixed message to standard
 * output and then has its measurement dump its contents. HDI5000Measurement.main installs it, so
 * results parsed during a command-line run are printed.
 */
package com.miroria.api.mdata.philips.hdi5000;

import com.miroria.api.mdata.MeasurementUser;

class DumpingUser
    implements MeasurementUser {

    HDI5000Measurement measurement;
    private static final String message;
    static  {
        // The string is stored XOR-encoded with a five-character key.
        char chars[] = "".toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        message = new String(chars).intern();
    }

    DumpingUser(HDI5000Measurement measurement) {
        this.measurement = measurement;
    }

    @Override
    public boolean dataReceived() {
        System.out.println(message);
        // Always returns true once the dump is done; SerialConnection.flush, which triggers this
        // call, ignores the result.
        measurement.dump();
        return true;
    }

}
