/*
 * Opens an activated hyperlink's URL in the system browser through BrowserLauncher.
 */
package com.miroria.app.mainframe;

import com.miroria.api.utils.BrowserLauncher;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkOpenListener implements HyperlinkListener
	{
		final LinkPane owner;
		final ActionPanel panel;
		HyperlinkOpenListener(LinkPane owner, ActionPanel panel)
		{
			this.owner = owner;
			this.panel = panel;
		}
		public void hyperlinkUpdate(HyperlinkEvent event)
		{
			// Hover events (ENTERED, EXITED) return here, so only a click opens a link.
			if (!MiroriaFrame.bypass) if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
			URL address = event.getURL();
			try
			{
				// Any failure is swallowed silently, including the exception thrown when the link
				// has no URL.
				BrowserLauncher.openURL(address.toString());
			}
			catch (Exception e) { }
		}
	}
