/*
 * Rebuilds HTML markup from parser events by appending to a StringBuffer that the caller supplies
 * and reads afterwards. The parser drives the callbacks in document order: start and simple tags
 * write '<', the tag name and their attributes; text is written one character at a time with
 * spaces, no-break spaces, '<' and '&' replaced; end tags write literals[1], the name and '>'. The
 * static block fills the three literals before any instance exists. Each handler reads
 * AbstractReport.toggled once on entry, and that flag changes how much each handler writes.
 */
package com.miroria.api.report;

import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A callback which creates HTML tags for the HTML editor kit.
 * 
 */
final class HtmlSerializerCallback extends HTMLEditorKit.ParserCallback {
	/**
	 * Output buffer shared with the caller; every handler appends to it and none clears it, so one
	 * instance's output grows across a whole parse.
	 */
	final StringBuffer sb;
	/**
	 * Slot 0 goes between an attribute name and its value, slot 1 opens every end tag, and slot 2
	 * replaces spaces in text.
	 */
	private static final String[] literals;
	static {
		String[] decoded = new String[3];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		// Mode picks the next slot: -1 fills slot 0, 0 fills slot 1, and 1 fills slot 2 and
		// publishes the array, so the outer loop runs exactly three times.
		int mode = -1;
	l1:	while (true) {
			final int previousMode = mode;
			final char[] chars = encoded.toCharArray();
			final int len = chars.length;
			int pos = 0;
			// a string of one character is decoded before the length check
			boolean needsLoop = len == 1;
			while (true) {
				if (needsLoop) {
					final int decodeKey;
					// The XOR key repeats every five characters, so position 5 uses the same key
					// as position 0.
					switch (pos % 5) {
					case 0: decodeKey = 59; break;
					case 1: decodeKey = 55; break;
					case 2: decodeKey = 61; break;
					case 3: decodeKey = 76; break;
					default: decodeKey = 22;
					}
					chars[pos] = (char) (chars[pos] ^ decodeKey);
					++pos;
					needsLoop = false;
				} else if (len <= pos) {
					final String result = new String(chars).intern();
					switch (previousMode) {
					case 0: target[index] = result; target = decoded; index = 2; encoded = ""; mode = 1; continue l1;
					case 1: target[index] = result; literals = decoded; break l1;
					default: target[index] = result; target = decoded; index = 1; encoded = ""; mode = 0; continue l1;
					}
				} else {
					needsLoop = true;
				}
			}
		}
	}

	HtmlSerializerCallback(final StringBuffer sb) {
        this.sb = sb;
    }

    @Override
    public void handleStartTag(final HTML.Tag tag, final MutableAttributeSet set, final int position) {
    	// While the flag is false, attributes are written and the tag is closed with '>'; while it
    	// is true, only '<' and the tag name are appended.
    	boolean toggled = AbstractReport.toggled;
        sb.append('<');
        sb.append(tag);
        if (!toggled) {
	        if (set instanceof SimpleAttributeSet) {
	        	final SimpleAttributeSet attributeSet = (SimpleAttributeSet) set;
	        	final Enumeration attributeNames = attributeSet.getAttributeNames();
	        	// Each attribute adds a space, its name, literals[0] and its value; an attribute
	        	// set that is not a SimpleAttributeSet adds none, but the tag is still closed.
	        	do {
	        		if (!attributeNames.hasMoreElements()) {
	        			break;
	        		}
	        		final Object attributeName = attributeNames.nextElement();
	        		final Object attribute = attributeSet.getAttribute(attributeName);
	        		sb.append(' ');
	        		sb.append(attributeName);
	        		sb.append(literals[0]);
	        		sb.append(attribute).append("");
	        			if (toggled) {
	        			return;
	        		}
	        	} while (!toggled);
	         }
	        sb.append('>');
        }

    }

    @Override
    public void handleSimpleTag(final HTML.Tag tag, final MutableAttributeSet set, final int position) {
    	// Same steps as handleStartTag, so a simple tag such as BR is written like a start tag
    	// with no matching end tag.
    	boolean toggled = AbstractReport.toggled;
        sb.append('<');
        sb.append(tag);
        if (!toggled) {
        	if (set instanceof SimpleAttributeSet) {
        		final SimpleAttributeSet attributeSet = (SimpleAttributeSet) set;
        		final Enumeration attributeNames = attributeSet.getAttributeNames();
        		do {
        			if (!attributeNames.hasMoreElements()) {
        				break;
        			}
        			final Object attributeName = attributeNames.nextElement();
        			final Object attribute = attributeSet.getAttribute(attributeName);
        			sb.append(' ');
        			sb.append(attributeName);
        			sb.append(literals[0]);
        			sb.append(attribute).append("");
        			if (toggled) {
        				return;
        			}
        		} while (!toggled);
        	}
        	sb.append('>');
        }
    }

    @Override
    public void handleText(final char[] chars, final int position) {
    	boolean toggled = AbstractReport.toggled;
        // Each character is mapped on its own, so "a<b" becomes "a&lt;b" and an empty array
        // appends nothing.
        final String tmpString = new String(chars);
       	int index = 0;
        boolean needsLoop = index < tmpString.length();
        while (true) {
        	if (!needsLoop) {
        		return;
        	}
        	final char ch = tmpString.charAt(index);
        	char expected = ' ';
        	// With the flag set, only the first character is handled: it is followed by
        	// literals[2], and the method returns after one pass.
        	if (toggled) {
        		if (ch == expected) {
        			sb.append(literals[2]);
        		} else {
        			sb.append(ch);
        			sb.append(literals[2]);
        		}
        	} else if (ch == expected) {
        		sb.append(literals[2]);
        	} else {
        		// A no-break space (char 160) is treated like an ordinary space and becomes
        		// literals[2] as well.
        		expected = (char) 160;
        		if (ch == expected) {
        			sb.append(literals[2]);
        		} else {
        			sb.append(ch == '<' ? "&lt;" : ch == '&' ? "&amp;" : String.valueOf(ch));
        			if (toggled) {
        				sb.append(literals[2]);
        			}
        		}
        	}
        	++index;
        	if (toggled) {
        		return;
        	}
        	needsLoop = index < tmpString.length();
        }
    }

    @Override
    public void handleEndTag(final HTML.Tag tag, final int position) {
        // End tags do not read the flag, so they are written the same way in both modes.
        sb.append(literals[1]);
        sb.append(tag);
        sb.append('>');
    }
}
