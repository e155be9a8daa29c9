/*
 * Opens activated hyperlinks in the system browser through BrowserLauncher; entered and exited
 * events return at once.
 */
package com.miroria.app.setup;

import com.miroria.api.utils.BrowserLauncher;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkBrowserListener implements HyperlinkListener
{
    final HyperlinkHostPanel panel;

    HyperlinkBrowserListener(final HyperlinkHostPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent hle)
    {
        if (hle.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
            return;
        URL url = hle.getURL();
        // Any failure is swallowed, so a failing click simply does nothing. That includes the null
        // URL Swing reports for a link it cannot turn into a URL, whose toString throws inside the
        // try.
        try
        {
            BrowserLauncher.openURL(url.toString());
        }
        catch (Exception e)
        {
        }
    }
}
