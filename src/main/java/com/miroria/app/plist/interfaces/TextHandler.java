package com.miroria.app.plist.interfaces;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads a reply of the Scandihealth service, gathering the text of the elements as they are read. */
class TextHandler extends DefaultHandler
{
    final ScandihealthInterface owner;
    final StringBuilder text = new StringBuilder();

    TextHandler(ScandihealthInterface owner)
    {
        this.owner = owner;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        text.append(ch, start, length);
    }

    /** @return the text gathered, trimmed; the gathering starts again */
    String takeText()
    {
        String value = text.toString().trim();
        text.setLength(0);
        return value;
    }
}
