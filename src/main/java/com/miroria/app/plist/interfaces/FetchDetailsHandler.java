package com.miroria.app.plist.interfaces;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Reads the reply to the details request: each element holding text adds a field of the patient. */
class FetchDetailsHandler extends TextHandler
{
    FetchDetailsHandler(ScandihealthInterface owner)
    {
        super(owner);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        text.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        String value = takeText();
        if (value.length() > 0)
        {
            owner.data.put(qName.toLowerCase(), value);
        }
    }
}
