/*
 * Receives the measurement's data-received callback and reports it on standard output by printing
 * a fixed message and then having the owning measurement dump its contents; LogiqMeasurement.main
 * uses it as the console client.
 */
package com.miroria.api.mdata.ge.logiq;

import com.miroria.api.mdata.MeasurementUser;

class ConsoleUser implements MeasurementUser {
    LogiqMeasurement measurement;
    
    private static final String strings = decode("");
    
    /**
     * Reverses the XOR masking applied to the literal string.
     */
    private static String decode(String masked) {
        // Each character is XORed with one of five masks chosen by its position modulo 5, so the
        // sixth character reuses the first mask; applying the same pass twice gives the input
        // back.
        char[] chars = masked.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
            int mask;
            
            switch (i % 5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 8;
                    break;
                default:
                    mask = 4;
                    break;
            }
            
            chars[i] = (char) (chars[i] ^ mask);
        }
        
        return new String(chars).intern();
    }
    
    ConsoleUser(LogiqMeasurement measurement) {
        this.measurement = measurement;
    }
    
    @Override
    public boolean dataReceived() {
        System.out.println(strings);
        measurement.dump();
        // Returning true reports that the data was handled.
        return true;
    }
}
