package org.telralin.resource;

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
    };

    private final static String[] entries = new String[] {
        "", "",
    };
}
