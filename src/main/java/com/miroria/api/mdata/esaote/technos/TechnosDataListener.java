/*
 * Acts as a MeasurementUser for a TechnosMeasurement: when told that data arrived, it prints a
 * fixed banner line to standard output and has its owner dump the measurement. It holds no state
 * besides that owner.
 */
package com.miroria.api.mdata.esaote.technos;

import com.miroria.api.mdata.MeasurementUser;

class TechnosDataListener implements MeasurementUser {
    TechnosMeasurement owner;
    private static final String banner = decode("");

    TechnosDataListener(TechnosMeasurement owner) {
        this.owner = owner;
    }

    @Override
    public boolean dataReceived() {
        System.out.println(banner);
        owner.dump();
        return true;
    }

    /** Restores a string stored XOR-masked with a five-step key. */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
