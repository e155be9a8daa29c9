/*
 * Reads objects from Base64 text that wraps AES-encrypted, GZIP-compressed XML. Each read peels
 * off Base64, then decryption, then GZIP, before the inherited XStream unmarshal runs under the
 * parent's lock. A decrypter must be supplied, since both reads call it.
 */
package com.miroria.api.framework.xml.serialize;

import com.miroria.api.utils.crypt.AESDecrypter;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.freehep.util.io.Base64InputStream;

public class CryptObjectDeserializer extends DefaultObjectDeserializer{

	AESDecrypter decrypter = null;

	public CryptObjectDeserializer(AESDecrypter decrypter) {
		super();
		this.decrypter = decrypter;
	}

	public CryptObjectDeserializer(AESDecrypter decrypter, XStream serializationDriver) {
		super(serializationDriver);
		this.decrypter = decrypter;
	}

	public CryptObjectDeserializer(AESDecrypter decrypter, String encoding) {
		super(encoding);
		this.decrypter = decrypter;
	}

	public CryptObjectDeserializer(AESDecrypter decrypter, DomDriver driver) {
		super(driver);
		this.decrypter = decrypter;
	}

	public Object read(InputStream in, ClassLoader loader) throws IOException {
		// The layers are nested inside-out: the innermost Base64 decoder reads the raw input. The
		// data must therefore have been written in the reverse order, as CryptObjectSerializer
		// does.
		return super.read(new GZIPInputStream(decrypter.getDecipherStream(new Base64InputStream(in))), loader);
	}

	public Object read(InputStream in) throws IOException {
		return super.read(new GZIPInputStream(decrypter.getDecipherStream(new Base64InputStream(in))));

	}
}
