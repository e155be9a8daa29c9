package com.miroria.app.dicomview.dicom;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.app.dicomview.resource.Resource;

import java.io.FileNotFoundException;
import java.util.ResourceBundle;

/**
 * An exception that reports that an image cannot be found.
 *
 */
public class ImageNotFoundException extends FileNotFoundException {

	public static boolean skipChecks;
	private static AResource resource;
	private String path;

	private static final String messageKey;

	static {
		// decodes the XOR-encoded resource key
		String str = "";
		char[] charArray = str.toCharArray();
		int i = 0;
		int size = charArray.length;
		if (size > i) {
			do {
				int ch = charArray[i];
				int key;
				switch (i % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 18;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 76;
					break;
				}
				charArray[i] = ((char) (ch ^ key));
				i++;
			} while (size > i);
		}
		messageKey = (new String(charArray)).intern();
	}

	/**
	 * Constructor
	 *
	 * @param path
	 *            the path
	 */
	public ImageNotFoundException(String path) {
		this.path = path;
	}

	/**
	 * Gets the message of this exception.
	 *
	 * @return a string
	 */
	@Override
	public String getMessage() {
		StringBuffer message = new StringBuffer();
		message.append(getResource().getString(messageKey)).append("\n").append(path);
		return message.toString();
	}

	/**
	 * A to string operation.
	 *
	 * @return the message
	 */
	@Override
	public String toString() {
		return getMessage();
	}

	/**
	 * Fetches the resource bundle.
	 *
	 * @return the bundle
	 */
	protected static AResource getResource() {
		if (Lang.resourceRequiresLoading(resource))
			resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(),
					Lang.getCurrentLocale());
		return resource;
	}
}
