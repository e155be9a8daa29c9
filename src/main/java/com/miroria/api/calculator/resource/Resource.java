package com.miroria.api.calculator.resource;

import com.miroria.api.utils.AResource;

/**
 * Base resource bundle of this package, loaded by this class's name. Its keys and values are
 * hidden like every other string table of the program, so each row holds empty strings.
 */
public class Resource extends AResource
{
    @Override
    public Object[][] getContents() { return contents; }
    private Object[][] contents = {
        { entries[0], entries[1] },
        { entries[2], entries[3] },
        { entries[4], entries[5] },
        { entries[6], entries[7] },
        { entries[8], entries[9] },
        { entries[10], entries[11] },
        { entries[12], entries[13] },
        { entries[14], entries[15] },
        { entries[16], entries[17] },
        { entries[18], entries[19] },
        { entries[20], entries[21] },
        { entries[22], entries[23] },
        { entries[24], entries[25] },
        { entries[26], entries[27] },
        { entries[28], entries[29] },
    };

    private final static String[] entries = new String[] {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
    };
}
