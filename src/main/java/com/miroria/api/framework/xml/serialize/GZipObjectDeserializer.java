/*
 * Reads objects from Base64 text carrying GZIP-compressed XML, the format GZipObjectSerializer
 * writes, by layering decoders around the input before the inherited locked unmarshal.
 */
package com.miroria.api.framework.xml.serialize;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.freehep.util.io.Base64InputStream;

public class GZipObjectDeserializer extends DefaultObjectDeserializer{

	public GZipObjectDeserializer() {
		super();
	}

	public GZipObjectDeserializer(XStream serializationDriver) {
		super(serializationDriver);
	}

	public GZipObjectDeserializer(String encoding) {
		super(encoding);
	}

	public GZipObjectDeserializer(DomDriver driver) {
		super(driver);
	}

	public Object read(InputStream in, ClassLoader loader) throws IOException{
		// The BufferedInputStream buffers the decoded Base64 bytes before GZIP reads its header
		// and compressed data from them.
		return super.read(new GZIPInputStream(new BufferedInputStream(new Base64InputStream(in))), loader);
	}

	public Object read(InputStream in) throws IOException {
		return super.read(new GZIPInputStream(new BufferedInputStream(new Base64InputStream(in))));

	}
}
