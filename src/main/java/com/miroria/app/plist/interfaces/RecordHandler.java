package com.miroria.app.plist.interfaces;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the reply to a search: each element holding text is a field of the patient, stored under
 * its element name; an element holding other elements is a record.
 */
class RecordHandler extends TextHandler
{
    private int depth;
    private boolean leaf;

    RecordHandler(ScandihealthInterface owner)
    {
        super(owner);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        depth++;
        leaf = true;
        text.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        depth--;
        String value = takeText();
        if (leaf && value.length() > 0)
        {
            owner.data.put(qName.toLowerCase(), value);
        }
        else if (!leaf && depth == 1)
        {
            owner.recordCount++;
            owner.hasNext = true;
        }
        leaf = false;
    }
}
