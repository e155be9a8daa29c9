package com.miroria.api.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import sun.security.action.GetPropertyAction;

/**
 * Provides formatting of output for ErrorReports: a line with the date and machine name, then the level and message, then any stack trace.
 */
public class ErrorFormatter extends Formatter {

	public ErrorFormatter() {
		// default constructor
	}

	/**
	 * Formats a log record.
	 * 
	 * @param record
	 *            the record to format
	 * @return the formatted text
	 */
	@Override
	public synchronized String format(LogRecord record) {
		StringBuffer output = new StringBuffer();
		date.setTime(record.getMillis());
		formatArgs[0] = date;
		StringBuffer text = new StringBuffer();
		if (dateFormat == null) {
			dateFormat = new MessageFormat(messages[3]);
		}
		dateFormat.format(formatArgs, text, null);
		output.append(text);
		output.append(" ");
		output.append(AGlobal.getMachineName());
		output.append(lineSeparator);
		String message = formatMessage(record);
		String leader = messages[2];
		if (message.length() > leader.length()) {
			if (message.startsWith(leader)) {
				message = message.substring(leader.length());
			}
		}

		/* Level and our message */
		output.append(record.getLevel().getLocalizedName());
		output.append(messages[1]);
		output.append(message);
		output.append(lineSeparator);
		if (record.getThrown() != null) {
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				pw.close();
				output.append(sw.toString());
			} catch (Exception ex) {
				// nothing to do but ignore at this point
			}
		}

		return output.toString();
	}

	private String lineSeparator = AccessController.doPrivileged(new GetPropertyAction(messages[0]));
	Date date = new Date();
	private MessageFormat dateFormat;

	private Object[] formatArgs = new Object[1];

	private static final String[] messages;

	// decodes the string constants
	static {
		String[] encoded = { "", "", "", "" };
		messages = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int i = 0;
			while (i < chars.length) {
				int key;
				switch (i % 5) {
				case 0:
					key = 80;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 62;
					break;
				default:
					key = 46;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
				i++;
			}
			messages[n] = new String(chars).intern();
		}
	}
}
