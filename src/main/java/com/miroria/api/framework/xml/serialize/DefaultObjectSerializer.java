/*
 * Marshals objects to compact XML through CustomCompactWriter, one write at a time per instance
 * under a ReentrantLock. Both write methods close the destination they were given after
 * marshalling, so callers cannot append to it afterwards. Failures are logged at SEVERE with one
 * message and rethrown as IOException with another, keeping the cause.
 */
package com.miroria.api.framework.xml.serialize;

import com.miroria.api.utils.MiroriaLogger;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

public class DefaultObjectSerializer extends AbstractObjectSerializerBase implements ObjectSerializer
{
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Set only by the charset-name constructor; it selects the charset of the writer used by the
	 * OutputStream overload.
	 */
	String encoding = null;

	private static final String[] messages;

	static {
		// the messages are stored XOR-encoded and decoded once at class load
		String[] encoded = { "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int index = 0;
			while (index < chars.length) {
				int key;
				switch (index % 5) {
				case 0:
					key = 102;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 116;
					break;
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			}
			decoded[n] = new String(chars).intern();
		}
		messages = decoded;
	}

	public DefaultObjectSerializer(){
		super();
	}

	public DefaultObjectSerializer(String charsetName){
		super(charsetName);
		encoding = charsetName;
	}

	public DefaultObjectSerializer(DomDriver driver){
		super(driver);
	}

	protected DefaultObjectSerializer(XStream serializationDriver){
		super(serializationDriver);
	}

	@Override
	public void write(Object obj, Writer writer) throws IOException {
		try {
			lock.lock();
			getSerializationDriver().marshal(obj, new CustomCompactWriter(new BufferedWriter(writer))) ;
			writer.close();
		} catch (Throwable e) {
			MiroriaLogger.log (Level.SEVERE, messages[1], e);
			throw new IOException(messages[0], e);
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public void write(Object obj, OutputStream out) throws IOException {
		try {
			lock.lock();
			// With switchEnabled false and no stored encoding, the platform default charset is
			// used; otherwise the stored encoding is named explicitly.
			if (!AbstractObjectSerializerBase.switchEnabled && encoding == null)
				getSerializationDriver().marshal(obj, new CustomCompactWriter(new OutputStreamWriter(out))) ;
			else
				getSerializationDriver().marshal(obj, new CustomCompactWriter(new OutputStreamWriter(out, encoding))) ;

			// Closing out matters for subclasses that pass their own GZIP wrapper here: the close
			// makes that wrapper write its trailer.
			out.close();
		} catch (Throwable e) {

			MiroriaLogger.log (Level.SEVERE, messages[1], e);

			throw new IOException(messages[0], e);
		} finally {
			lock.unlock();
		}
	}
}
