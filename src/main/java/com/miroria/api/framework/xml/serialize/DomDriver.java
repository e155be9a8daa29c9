/*
 * Extends XStream's DOM driver so that every writer it creates is a pretty-printing writer with
 * the same marker-based text handling as CustomCompactWriter, governed by switchEnabled. The
 * constructors only forward the encoding and name replacer to the parent, and reading is inherited
 * unchanged. AbstractObjectSerializerBase builds its XStream over this driver.
 * DefaultObjectSerializer's writes pass their own CustomCompactWriter, however, and so bypass
 * createWriter.
 */
package com.miroria.api.framework.xml.serialize;

import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.XmlFriendlyReplacer;

import java.io.Writer;

public class DomDriver extends com.thoughtworks.xstream.io.xml.DomDriver
{

	public DomDriver() {
		super();
	}

	public DomDriver(String encoding) {
		super(encoding);
	}

	public DomDriver(String encoding, XmlFriendlyReplacer replacer) {
		super(encoding, replacer);
	}

	/**
	 * Each call wraps out in a fresh PrettyPrintWriter whose writeText is overridden; everything
	 * else follows PrettyPrintWriter's indented layout.
	 */
	public HierarchicalStreamWriter createWriter(Writer out) {
		return (new PrettyPrintWriter(out) {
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
							key = 126;
							break;
						case 1:
							key = 90;
							break;
						case 2:
							key = 97;
							break;
						case 3:
							key = 28;
							break;
						default:
							key = 122;
							break;
						}
						chars[index] = (char) (chars[index] ^ key);
						index++;
					}
					decoded[n] = new String(chars).intern();
				}
				wrapMarkers = decoded;
			}

			@Override
		    protected void writeText(QuickWriter writer, String text) {
                // This uses the same exclusive double check as CustomCompactWriter: the false case
                // writes and returns, and the true case falls through to default escaping.
                if (!AbstractObjectSerializerBase.switchEnabled){
                if (text.contains(wrapMarkers[1])) {
                    writer.write(wrapMarkers[2]);
                    writer.write(text);
                    writer.write(wrapMarkers[0]);
                } else {
                    super.writeText(writer, text);
                }
            }
				
				if (!AbstractObjectSerializerBase.switchEnabled) return;
				
				super.writeText(writer, text);
			}
		});
	}
}
