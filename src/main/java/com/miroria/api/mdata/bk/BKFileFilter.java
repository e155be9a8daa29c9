/*
 * Filters directory listings to names whose lower-cased form ends with one suffix computed once at
 * class load; the stored measurement is never consulted while filtering.
 */
package com.miroria.api.mdata.bk;

import java.io.File;
import java.io.FilenameFilter;

/* Accepts only file names ending with a fixed suffix */
class BKFileFilter implements FilenameFilter{
    final BKMeasurement measurement;
    private static final String strings;
    // decodes the obfuscated string constant
    static {
        // Each character is XORed with a key picked by its position modulo 5, so the same five
        // keys repeat along the string.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
            case 0: chars[i] ^= 115; break;
            case 1: chars[i] ^= 40; break;
            case 2: chars[i] ^= 59; break;
            case 3: chars[i] ^= 31; break;
            default: chars[i] ^= 60; break;
            }
        }
        strings = new String(chars).intern();
    }
	BKFileFilter(BKMeasurement measurement) {
        this.measurement = measurement;
    }	
    @Override
    public boolean accept(File dir,String name) {
    	return name.toLowerCase().endsWith(strings);
    }
}
