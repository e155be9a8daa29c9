package com.miroria.app.plist.interfaces;

/** The referring practitioner read from a SOAP patient reply. */
class ContactInfo
{
    final XmlPlistHandler owner;
    String creator;
    String name;
    String publisher;
    String language;
    Address address;

    ContactInfo(XmlPlistHandler owner)
    {
        this.owner = owner;
    }
}
