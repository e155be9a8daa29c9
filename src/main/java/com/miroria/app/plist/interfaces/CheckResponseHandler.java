package com.miroria.app.plist.interfaces;

import org.xml.sax.SAXException;

/** Reads the reply to the log-in request: its first text is the session value sent with each request. */
class CheckResponseHandler extends TextHandler
{
    CheckResponseHandler(ScandihealthInterface owner)
    {
        super(owner);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        String value = takeText();
        if (owner.resultValue == null && value.length() > 0)
        {
            owner.resultValue = value;
        }
    }
}
