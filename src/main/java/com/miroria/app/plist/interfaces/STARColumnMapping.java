package com.miroria.app.plist.interfaces;

/** A column of the STAR patient view and the key its value is stored under. */
class STARColumnMapping
{
    final STARInterface owner;
    final String columnName;
    final String mapKey;

    STARColumnMapping(STARInterface owner, String columnName, String mapKey)
    {
        this.owner = owner;
        this.columnName = columnName;
        this.mapKey = mapKey;
    }
}
