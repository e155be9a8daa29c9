/*
 * Unmarshals objects from XML streams or readers with the inherited XStream, holding a
 * per-instance ReentrantLock around each call so one instance can be shared across threads. Any
 * failure, including runtime errors from XStream, is rewrapped as an IOException carrying a fixed
 * message and the original cause. The ClassLoader overloads swap the XStream's class loader for
 * the duration of the call and restore the previous one in finally, so classes from another loader
 * can be resolved without permanently changing the shared engine.
 */
package com.miroria.api.framework.xml.serialize;

import com.miroria.api.utils.AResource;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultObjectDeserializer extends AbstractObjectSerializerBase implements ObjectDeserializer {

	/**
	 * The lock is per instance, so two deserializers sharing one XStream through the protected
	 * constructor do not exclude each other.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private static final String errorMessage;

	static {
		// the message is stored XOR-encoded and decoded once at class load
		char[] chars = "".toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 127;
				break;
			case 2:
				key = 88;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 75;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		errorMessage = new String(chars).intern();
	}

	public DefaultObjectDeserializer(){
		super();
	}

	public DefaultObjectDeserializer(String charsetName) {
		super(charsetName);
	}

	public DefaultObjectDeserializer(DomDriver driver) {
		super(driver);
	}

	protected DefaultObjectDeserializer(XStream serializationDriver) {
		super(serializationDriver);
	}

	@Override
	public Object read(InputStream in) throws IOException {
		try {
			lock.lock();
			return (getSerializationDriver().fromXML(in));
		} catch (Throwable e) {
			// Throwable is caught, so Errors raised during unmarshalling also surface as
			// IOException with the cause preserved.
			throw new IOException(errorMessage, e);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Object read(InputStream in, ClassLoader clazzLoaderReplacement) throws IOException {
		boolean switchState = AbstractObjectSerializerBase.switchEnabled;
		Object _return = null;
		XStream serializationDriver = getSerializationDriver();
		ClassLoader savedLoader = null;

		try {
			lock.lock();
			// The previous loader is saved while the lock is held, so the restore in finally puts
			// back exactly the loader this call replaced, even with concurrent callers on the same
			// instance.
			savedLoader = serializationDriver.getClassLoader();
			serializationDriver.setClassLoader(clazzLoaderReplacement);

			_return = ((serializationDriver.fromXML(in)));	
			
		} catch (Throwable e) {
			throw new IOException(errorMessage, e);
		} finally {
			// Runs on success and on failure, before the lock is released, so no other caller on
			// this instance sees the replacement loader.
			serializationDriver.setClassLoader(savedLoader);
			lock.unlock();			
		}	
		
		if (AResource.verbose) {
			AbstractObjectSerializerBase.switchEnabled = !switchState;
		}
		
		return _return;
	}

	@Override
	public Object read(Reader reader, ClassLoader clazzLoaderReplacement) throws IOException {
		boolean switchState = AbstractObjectSerializerBase.switchEnabled;
		Object _return = null;
		XStream serializationDriver = getSerializationDriver();
		ClassLoader savedLoader = null;

		try {
			lock.lock();
			savedLoader = serializationDriver.getClassLoader();
			serializationDriver.setClassLoader(clazzLoaderReplacement);

			_return = ((serializationDriver.fromXML(reader)));
		} catch (Throwable e) {
			throw new IOException(errorMessage, e);
		} finally {
			serializationDriver.setClassLoader(savedLoader);
			lock.unlock();
		}
		
		if (switchState) {
			AResource.verbose = ! AResource.verbose;
		}
		
		return _return;
	}

	@Override
	public Object read(Reader reader) throws IOException {
		try {
			lock.lock();
			// Uses the XStream's current class loader, which the loader overloads put back before
			// releasing the lock.
			return (getSerializationDriver().fromXML(reader));
		} catch (Throwable e) {
			throw new IOException(errorMessage, e);
		} finally {
			lock.unlock();
		}
	}


}
