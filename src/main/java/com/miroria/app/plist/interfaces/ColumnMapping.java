package com.miroria.app.plist.interfaces;

/** A column of the PAS patient table and the key its value is stored under. */
class ColumnMapping
{
    final PASInterface owner;
    final String column;
    final String key;

    ColumnMapping(PASInterface owner, String column, String key)
    {
        this.owner = owner;
        this.column = column;
        this.key = key;
    }
}
