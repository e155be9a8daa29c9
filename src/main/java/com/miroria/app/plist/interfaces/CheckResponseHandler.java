package com.miroria.app.plist.interfaces;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the reply to the log-in request: its first text is the session value sent with each request. */
class CheckResponseHandler extends DefaultHandler
{
    final ScandihealthInterface owner;
    private final StringBuilder text = new StringBuilder();

    CheckResponseHandler(ScandihealthInterface owner)
    {
        this.owner = owner;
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
        text.setLength(0);
        if (owner.resultValue == null && value.length() > 0)
        {
            owner.resultValue = value;
        }
    }
}
