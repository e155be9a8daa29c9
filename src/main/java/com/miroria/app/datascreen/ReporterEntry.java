/*
 * Holds one entry of a Reporter's list, identified either by index or by display text; toString
 * returns the text. When assertions are enabled for Reporter, the index constructor rejects a
 * non-positive index by throwing AssertionError.
 */
package com.miroria.app.datascreen;

class ReporterEntry
{
    int index;
    int position;
    int parentIndex;
    String text;
    String description;
    boolean selected;

    public ReporterEntry(Reporter reporter1, int i)
    {
        reporter = reporter1;
        description = "";
        index = i;
        int j = checksOff ? 1 : 0;
        if(!DataFrame.DISABLED)
        {
            if(j != 0)
                return;
            j = i;
        }
        if(j <= 0)
        {
            throw new AssertionError();
        }
    }

    public ReporterEntry(Reporter reporter1, String s)
    {
        reporter = reporter1;
        description = "";
        text = s;
    }

    @Override
    public String toString()
    {
        return text;
    }

    /**
     * Taken from Reporter's assertion status, not this class's own.
     */
    static final boolean checksOff = !Reporter.class.desiredAssertionStatus();
    final Reporter reporter;

}
