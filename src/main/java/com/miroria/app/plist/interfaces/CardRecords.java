package com.miroria.app.plist.interfaces;

/** The data read from a health insurance chip card: its fields by tag (0x80 to 0x8C). */
abstract class CardRecords
{
    /** @return whether the data looks like card data */
    abstract boolean verify();

    /** Reads the fields; @return false when the data could not be read in full */
    abstract boolean parse();

    /** @return the number of cards read (0 or 1) */
    abstract int getNEntries();

    /** @return the text of the field with the given tag, or null */
    abstract Object getObject(Integer tag);

    /** Drops the data read. */
    abstract void clean();
}
