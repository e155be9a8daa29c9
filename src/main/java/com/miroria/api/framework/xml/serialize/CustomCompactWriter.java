/*
 * Compact, unindented XStream writer whose text output depends on the global switchEnabled flag.
 * While the flag is false, text containing the second marker is written raw between the third and
 * first markers instead of being escaped, and other text is escaped as usual. While the flag is
 * true, all text goes through the default escaping.
 */
package com.miroria.api.framework.xml.serialize;

import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.Writer;

public class CustomCompactWriter extends CompactWriter {

    private static final String[] wrapMarkers;

	static {
		// the markers are stored XOR-encoded and decoded once at class load
		String[] encoded = { "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int index = 0;
			while (index < chars.length) {
				int key;
				switch (index % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 33;
					break;
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			}
			decoded[n] = new String(chars).intern();
		}
		wrapMarkers = decoded;
	}

	public CustomCompactWriter(Writer writer) {
		super(writer);
	}	
	
	@Override
    protected void writeText(QuickWriter writer, String text) {
		// The two checks of the same flag keep the branches exclusive. When the flag is false, the
		// first block runs and then the method returns. Only the true case reaches the final super
		// call, so text is never written twice.
		if (!AbstractObjectSerializerBase.switchEnabled){
        String s = text;
        if (s.contains(wrapMarkers[1])) {
            writer.write(wrapMarkers[2]);
            writer.write(s);
            writer.write(wrapMarkers[0]);
        } else {
            super.writeText(writer, text);
        }
    }
		
		if (!AbstractObjectSerializerBase.switchEnabled) return;
		
		super.writeText(writer, text);
	}	
}
