/*
 * Measurement user that, when data arrives, prints a fixed label to standard output, dumps the
 * measurement and reports success. The label is decoded once, when the class loads.
 */
package com.miroria.api.mdata.hitachi;

import com.miroria.api.mdata.MeasurementUser;

class DataDumpUser
    implements MeasurementUser
{

    DataDumpUser(EUB6500Measurement measurement)
    {
        this.measurement = measurement;
    }

    @Override
    public boolean dataReceived()
    {
        System.out.println(label);
        measurement.dump();
        // Returning true tells the caller the data was handled.
        return true;
    }

    EUB6500Measurement measurement;
    private static final String label;

    static 
    {
        // XOR-encoded constant
        char chars[] = "".toCharArray();
        // Each character is XORed with one of five keys, chosen by its position modulo 5, so the
        // keys repeat every five characters.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 38;
                break;

            case 1:
                key = 89;
                break;

            case 2:
                key = 121;
                break;

            case 3:
                key = 89;
                break;

            default:
                key = 107;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes the label share the JVM's pooled instance of any equal string.
        label = new String(chars).intern();
    }
}
