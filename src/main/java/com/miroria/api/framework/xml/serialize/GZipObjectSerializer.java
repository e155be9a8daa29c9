/*
 * Writes objects as XML that is GZIP-compressed and then Base64-encoded onto an OutputStream; the
 * Writer overload always throws.
 */
package com.miroria.api.framework.xml.serialize;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import org.freehep.util.io.Base64OutputStream;

public class GZipObjectSerializer extends DefaultObjectSerializer
{
	private static final String unsupportedWriteMessage;

	static {
		// the message is stored XOR-encoded and decoded once at class load
		char[] chars = "".toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 99;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 44;
				break;
			case 3:
				key = 48;
				break;
			default:
				key = 90;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		unsupportedWriteMessage = new String(chars).intern();
	}

	public GZipObjectSerializer() {
		super();
	}

	public GZipObjectSerializer(XStream serializationDriver) {
		super(serializationDriver);
	}

	/**
	 * The encoding is also stored by DefaultObjectSerializer and names the charset of the XML text
	 * before it is compressed.
	 */
	public GZipObjectSerializer(String encoding) {
		super(encoding);
	}

	public GZipObjectSerializer(DomDriver driver) {
		super(driver);
	}

	public void write(Object obj, OutputStream out) throws IOException {
		// GZIP gets a 2048-byte buffer. The parent closes this wrapper after marshalling, which
		// finishes the GZIP trailer and closes the Base64 stream beneath it.
		super.write(obj, new GZIPOutputStream(new Base64OutputStream(out),2048));
	}

	/**
	 * Use the OutputStream overload instead. This one throws an unchecked RuntimeException, not an
	 * IOException, so callers catching IOException will not intercept it.
	 */
	public void write(Object obj, Writer writer) throws IOException {
		throw new RuntimeException(unsupportedWriteMessage);
	}

}
