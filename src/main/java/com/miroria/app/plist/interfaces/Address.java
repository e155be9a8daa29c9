package com.miroria.app.plist.interfaces;

/** An address read from a SOAP patient reply. */
class Address
{
    final XmlPlistHandler owner;
    String street;
    String city;
    String zip;
    String country;

    Address(XmlPlistHandler owner)
    {
        this.owner = owner;
    }
}
