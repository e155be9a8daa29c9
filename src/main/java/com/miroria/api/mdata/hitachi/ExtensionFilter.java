/*
 * Filename filter that accepts a file when its name ends with a fixed suffix decoded at class
 * load. Only the name takes part in the test; the directory argument and the stored measurement
 * are not consulted.
 */
package com.miroria.api.mdata.hitachi;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter
    implements FilenameFilter
{

    ExtensionFilter(EUB6500Measurement measurement)
    {
        this.measurement = measurement;
    }

    @Override
    public boolean accept(File file, String s)
    {
        // Only the name is lowercased, so a suffix containing uppercase letters can never match a
        // name made of letters.
        return s.toLowerCase().endsWith(extension);
    }

    final EUB6500Measurement measurement;
    private static final String extension;

    static 
    {
        // XOR-encoded constant
        char chars[] = "".toCharArray();
        // Each character is XORed with one of five keys picked by its position modulo 5, cycling
        // through the keys.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 103;
                break;

            case 1:
                key = 56;
                break;

            case 2:
                key = 122;
                break;

            case 3:
                key = 12;
                break;

            default:
                key = 114;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interned so the suffix shares the JVM's pooled string instance.
        extension = new String(chars).intern();
    }
}
