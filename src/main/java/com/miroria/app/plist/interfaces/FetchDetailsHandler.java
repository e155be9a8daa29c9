package com.miroria.app.plist.interfaces;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the reply to the details request: each element holding text adds a field of the patient. */
class FetchDetailsHandler extends DefaultHandler
{
    final ScandihealthInterface owner;
    private final StringBuilder text = new StringBuilder();

    FetchDetailsHandler(ScandihealthInterface owner)
    {
        this.owner = owner;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        String value = text.toString().trim();
        if (value.length() > 0)
        {
            owner.data.put(qName.toLowerCase(), value);
        }
        text.setLength(0);
    }
}
