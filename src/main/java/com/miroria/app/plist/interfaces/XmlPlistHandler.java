/*
 * Parses XML text with SAX and collects its values into plain fields, a primary ContactInfo and an
 * ExtendedInfo, each with its own Address. parse() runs the parser with this object as the
 * handler. startElement picks a section state from the tag name, characters() sends each text
 * chunk to the field that matches both the state and the current tag, and endElement clears the
 * flag that lets text be captured. Tag names come from the strings table built in the static
 * block, which class initialization runs before any instance exists.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DateParser;

import java.io.ByteArrayInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XmlPlistHandler extends DefaultHandler {
	/**
	 * Section codes are assigned in the static block, so the initializer of state below already
	 * sees stateNone as -1.
	 */
	static private int stateNone, stateDict, stateArray,
			stateString, stateRoot, stateAuthor, stateTitle, stateError;

	private int state = stateNone;
	private boolean inElement = false;
	private String currentElement;
	static DateParser dateParser;

	String title;
	String creator;
	String sortName;
	String givenName;
	String publisher;
	String isbn;
	String language;
	String description;
	Address nameParts = new Address(this);

	ContactInfo primaryContact = new ContactInfo(this);
	ExtendedInfo secondaryContact;

	public boolean parse(String xml) {
		try {
			// getBytes() encodes with the platform default charset, so the parser reads the text
			// in that encoding.
			ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Keep the parser from resolving external entities and DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, this);
		} catch (Exception ex) {
			// Any parse failure, including the SAXException raised from error-state text, is shown
			// in a dialog, and the method reports failure.
			JOptionPane.showMessageDialog(AGlobal.getFrame(), ex.getMessage(), strings[1], JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Success also requires creator, which only the section chosen by strings[0] fills.
		return creator != null;
	}

	@Override public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		inElement = true;
		currentElement = qName;
		// Tag names are compared without regard to case. A tag that matches none of the four
		// leaves state unchanged, so its text is read under the enclosing section's state.
		if (currentElement.equalsIgnoreCase(strings[0]))
			state = stateDict;
		else if (currentElement.equalsIgnoreCase(strings[21]))
			state = stateString;
		else if (currentElement.equalsIgnoreCase(strings[20]))
			state = stateArray;
		else if (currentElement.equalsIgnoreCase(strings[22]))
			state = stateError;
	}

	@Override public void endElement(String uri, String localName, String qName) throws SAXException {
		inElement = false;
		// This compares currentElement, the most recently started tag, rather than qName. Only
		// that tag resets the state; the other sections stay active until another start tag
		// changes them.
		if (currentElement.equalsIgnoreCase(strings[0]))
			state = stateNone;
	}

	@Override public void characters(char[] ch, int start, int length) throws SAXException {
		if ((ch != null) && (currentElement != null)) {
			// inElement is cleared by every end tag, so text that follows a closing tag is ignored
			// until the next start tag.
			if (inElement) {
				String s = new String(ch, start, length);
				if (state == stateDict) {
					if (currentElement.equalsIgnoreCase(strings[15]))
						title = s;
					if (currentElement.equalsIgnoreCase(strings[6]))
						creator = s;
					if (currentElement.equalsIgnoreCase(strings[18])) {
						sortName = s;
						int commaPos = sortName.indexOf(',');
						// Example: "Smith, John" has a comma at 5 and becomes "Smith". A comma at
						// position 0 is not cut.
						if (commaPos > 0) sortName = sortName.substring(0, commaPos);
					}
					if (currentElement.equalsIgnoreCase(strings[3]) || currentElement.equalsIgnoreCase(strings[7])) {
						// Each text chunk is prepended, so chunks "B" and then "A" give "A B".
						if (givenName == null)
							givenName = s;
						else
							givenName = s + " " + givenName;
					}
					if (currentElement.equalsIgnoreCase(strings[13])) {
						if (creator == null)
							creator = s;
						else
							creator = s + " " + creator;
					}
					if (currentElement.equalsIgnoreCase(strings[8]))
						publisher = s;
					if (currentElement.equalsIgnoreCase(strings[2]))
						isbn = s;
					if (currentElement.equalsIgnoreCase(strings[5]))
						language = s;
					if (currentElement.equalsIgnoreCase(strings[17])) {
						// Description text from strings[17] is appended after a space, while text
						// from strings[14] below is put in front.
						if (description == null)
							description = s;
						else {
							description += " ";
							description += s;
						}
					}
					if (currentElement.equalsIgnoreCase(strings[14])) {
						if (description == null)
							description = s;
						else
							description = s + " " + description;
					}
					if (currentElement.equalsIgnoreCase(strings[4]))
						nameParts.street = s;
					if (currentElement.equalsIgnoreCase(strings[10]))
						nameParts.city = s;
					if (currentElement.equalsIgnoreCase(strings[19]))
						nameParts.zip = s;
					if (currentElement.equalsIgnoreCase(strings[12]))
						primaryContact.address.country = (nameParts.country = s);
				}
				if (state == stateString) {
					if (currentElement.equalsIgnoreCase(strings[6]))
						primaryContact.creator = s;
					if (currentElement.equalsIgnoreCase(strings[13])) {
						if (primaryContact.name == null)
							primaryContact.name = s;
						else
							primaryContact.name = primaryContact.name + " " + s;
					}
					if (currentElement.equalsIgnoreCase(strings[7])) {
						if (primaryContact.name == null)
							primaryContact.name = s;
						else
							primaryContact.name = s + " " + primaryContact.name;
					}
					if (currentElement.equalsIgnoreCase(strings[8]))
						primaryContact.publisher = s;
					if (currentElement.equalsIgnoreCase(strings[5]))
						primaryContact.language = s;
					if (currentElement.equalsIgnoreCase(strings[4]))
						primaryContact.address.street = s;
					if (currentElement.equalsIgnoreCase(strings[10]))
						primaryContact.address.city = s;
					if (currentElement.equalsIgnoreCase(strings[19]))
						primaryContact.address.zip = s;
				}
				if (state == stateArray) {
					if (currentElement.equalsIgnoreCase(strings[11]))
						secondaryContact.label = s;
					if (currentElement.equalsIgnoreCase(strings[6]))
						secondaryContact.creator = s;
					if (currentElement.equalsIgnoreCase(strings[16]))
						secondaryContact.code = s;
					if (currentElement.equalsIgnoreCase(strings[9])) {
						if (s.equalsIgnoreCase(""))
							secondaryContact.type = 1;
						else if (s.equalsIgnoreCase(""))
							secondaryContact.type = 2;
						else
							secondaryContact.type = 0;
					}
					if (currentElement.equalsIgnoreCase(strings[5]))
						secondaryContact.language = s;
					if (currentElement.equalsIgnoreCase(strings[4]))
						secondaryContact.address.street = s;
					if (currentElement.equalsIgnoreCase(strings[10]))
						secondaryContact.address.city = s;
					if (currentElement.equalsIgnoreCase(strings[19]))
						secondaryContact.address.zip = s;
				}
				// Text inside the error element becomes the exception message, which parse()
				// catches and displays.
				if (state == stateError)
					throw new SAXException(s);
			}
		}
	}

	public XmlPlistHandler() {
		// Create unique references for fields
		primaryContact.address = new Address(this);
		secondaryContact = new ExtendedInfo(this);
		secondaryContact.address = new Address(this);
	}

  private final static String[] strings;
  static {
    char[] chars;
    int next;
    int pos, len;
    boolean checkEnd;
    // The 23 slots match indices 0 to 22 used by the callbacks above.
    String[] s = new String[23];
    String ss = "";
    // Starting at -1 sends the first decoded value to the default case, which fills s[0]. Each
    // later case fills the next slot and sets next, until case 21 fills s[22] and leaves the loop.
    next = -1;
    decode:
    while(true) {
      chars = ss.toCharArray();
      pos = 0;
      len = chars.length;
      // The inner loop alternates an end check with one XOR step. A one-character string is
      // processed before any check, and an empty one exits at once.
      checkEnd = len != 1;
      // XOR each character with a repeating five-byte key
      while(true) {
        if(!checkEnd) {
          chars[pos] = (char)(chars[pos] ^ (pos % 5 == 0 ? 0x5B : pos % 5 == 1 ? 0x67 : pos % 5 == 2 ? 0x6C : pos % 5 == 3 ? 0x71 : pos % 5 == 4 ? 0x36 : 0x0));
          ++pos;
          checkEnd = true;
        } else if(len <= pos) {
          break;
        } else {
          checkEnd = false;
        }
      }
      // Interning lets equal decoded values share one String instance.
      String value = new String(chars).intern();
      switch(next) {
        case 0:
          s[1] = value;
          ss = "";
          next = 1;
          break;
        case 1:
          s[2] = value;
          ss = "";
          next = 2;
          break;
        case 2:
          s[3] = value;
          ss = "";
          next = 3;
          break;
        case 3:
          s[4] = value;
          ss = "";
          next = 4;
          break;
        case 4:
          s[5] = value;
          ss = "";
          next = 5;
          break;
        case 5:
          s[6] = value;
          ss = "";
          next = 6;
          break;
        case 6:
          s[7] = value;
          ss = "";
          next = 7;
          break;
        case 7:
          s[8] = value;
          ss = "";
          next = 8;
          break;
        case 8:
          s[9] = value;
          ss = "";
          next = 9;
          break;
        case 9:
          s[10] = value;
          ss = "";
          next = 10;
          break;
        case 10:
          s[11] = value;
          ss = "";
          next = 11;
          break;
        case 11:
          s[12] = value;
          ss = "";
          next = 12;
          break;
        case 12:
          s[13] = value;
          ss = "";
          next = 13;
          break;
        case 13:
          s[14] = value;
          ss = "";
          next = 14;
          break;
        case 14:
          s[15] = value;
          ss = "";
          next = 15;
          break;
        case 15:
          s[16] = value;
          ss = "";
          next = 16;
          break;
        case 16:
          s[17] = value;
          ss = "";
          next = 17;
          break;
        case 17:
          s[18] = value;
          ss = "";
          next = 18;
          break;
        case 18:
          s[19] = value;
          ss = "";
          next = 19;
          break;
        case 19:
          s[20] = value;
          ss = "";
          next = 20;
          break;
        case 20:
          s[21] = value;
          ss = "";
          next = 21;
          break;
        case 21:
          s[22] = value;
          break decode;
        default:
          s[0] = value;
          ss = "";
          next = 0;
          break;
      }
    }
    strings = s;
    // The section codes are set after the table is built, since the static fields are only
    // assigned here.
    dateParser = new DateParser();
    stateTitle = 1;
    stateAuthor = 2;
    stateRoot = 3;
    stateNone = -1;
    stateDict = 0;
    stateString = 1;
    stateArray = 2;
    stateError = 3;
  }

}
