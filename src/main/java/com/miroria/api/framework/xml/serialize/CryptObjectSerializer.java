/*
 * Writes objects as XML that is GZIP-compressed, then AES-encrypted, then Base64-encoded, which
 * matches the read order of CryptObjectDeserializer. Only the OutputStream path is supported; the
 * Writer overload always throws.
 */
package com.miroria.api.framework.xml.serialize;

import com.miroria.api.utils.crypt.AESEncrypter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import org.freehep.util.io.Base64OutputStream;

public class CryptObjectSerializer extends DefaultObjectSerializer {

    private static final String unsupportedWriteMessage;
    AESEncrypter encrypter = null;

    static {
	// the message is stored XOR-encoded and decoded once at class load
	char[] chars = "".toCharArray();
	int index = 0;
	while (index < chars.length) {
	    int key;
	    switch (index % 5) {
	    case 0:
		key = 41;
		break;
	    case 1:
		key = 9;
		break;
	    case 2:
		key = 27;
		break;
	    case 3:
		key = 80;
		break;
	    default:
		key = 21;
		break;
	    }
	    chars[index] = (char) (chars[index] ^ key);
	    index++;
	}
	unsupportedWriteMessage = new String(chars).intern();
    }

    public CryptObjectSerializer(AESEncrypter encrypter, String encoding) {
	super(encoding);
	this.encrypter = encrypter;
    }

    public CryptObjectSerializer(AESEncrypter encrypter, DomDriver driver) {
	super(driver);
	this.encrypter = encrypter;
    }

    public void write(Object obj, OutputStream out) throws IOException {
	// Data flows from the XStream writer into GZIP (2048-byte buffer), then the cipher stream,
	// then Base64, then the caller's stream. The parent closes the GZIP wrapper after marshalling,
	// which writes the GZIP trailer and closes the stream beneath it.
	super.write(obj, new GZIPOutputStream(encrypter.getEncipherStream(new Base64OutputStream(out)),2048));
    }

    public void write(Object obj, Writer writer) throws IOException {
	// Callers must use the OutputStream overload. This one throws an unchecked RuntimeException
	// rather than an IOException, so a catch for IOException will not intercept it.
	throw new RuntimeException(unsupportedWriteMessage);
    }

}
