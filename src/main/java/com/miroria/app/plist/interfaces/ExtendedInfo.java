package com.miroria.app.plist.interfaces;

/** The visit read from a SOAP patient reply; type is 1 or 2 for the two kinds the reply names, else 0. */
class ExtendedInfo
{
    final XmlPlistHandler owner;
    String label;
    String creator;
    String code;
    int type;
    String language;
    Address address;

    ExtendedInfo(XmlPlistHandler owner)
    {
        this.owner = owner;
    }
}
