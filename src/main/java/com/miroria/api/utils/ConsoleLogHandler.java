/*
 * Console log handler that writes to standard output rather than ConsoleHandler's default stream,
 * standard error.
 */
package com.miroria.api.utils;

import java.util.logging.ConsoleHandler;

class ConsoleLogHandler extends ConsoleHandler {

	final ServiceLog outer;

	ConsoleLogHandler(ServiceLog log) {
		outer = log;
		setOutputStream(System.out);
	}
}
