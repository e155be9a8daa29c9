package com.miroria.api.utils;

import com.miroria.api.framework.HostSystem;
import com.miroria.api.setup.AProperties;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The ErrorReport class provides a default mechanism for reporting errors. The default mechanism will use Logger to report information to the default console.
 * 
 */
public class ErrorReport {

	/**
	 * The name of the property that sets what level of logging will be shown.
	 * 
	 * System.Miroria.Internals.LogLevel=FINE to show a useful amount of information
	 */
	public static final String PROP_MIRORIA_VARIABLE_LEVEL_LOGGING_LEVEL = "System.Miroria.Internals.LogLevel";

	/**
	 * The logger that receives the reports
	 */
	private static Logger logger = null;

	static {
		if (logger == null) {
			logger = AGlobal.getDefaultLogger();
			if (logger == null) {
				configureLogging();
			}
		}
	}

	/**
	 * Replaces the logger used for reports.
	 * 
	 * @param logger
	 */
	public static void setLogger(Logger logger) {
		ErrorReport.logger = logger;
	}

	private static void configureLogging() {
		try {
			logger = Logger.getLogger("com.miroria");
			logger.setUseParentHandlers(false);
			ErrorFormatter formatter = new ErrorFormatter();
			String root = AGlobal.getUserDir() + "/.log";
			File d = new File(root);
			if (!d.exists()) {
				d.mkdir();
			}
			FileHandler fileHandler = new FileHandler(root + "/" + AGlobal.getLogBase() + ".log", 256000, 16, true);
			try {
				fileHandler.setEncoding("UTF-8");
			} catch (Throwable t) {
				t.printStackTrace();
			}

			ConsoleHandler connectionHandler = new ConsoleHandler();
			connectionHandler.setFormatter(formatter);
			connectionHandler.setLevel(Level.FINEST);
			logger.addHandler(connectionHandler);
			connectionHandler.setFilter(new ConsoleFilter());

			String prop = AProperties.get(PROP_MIRORIA_VARIABLE_LEVEL_LOGGING_LEVEL, "" + Level.INFO.intValue());

			Level loggingLevel = Level.FINE;
			try {
				loggingLevel = Level.parse(prop);
			} catch (Throwable t) {
				System.out.println("log level type not understood");
			}

			StandardOutConsoleHandler handlerb = new StandardOutConsoleHandler();
			handlerb.setFormatter(formatter);
			handlerb.setLevel(loggingLevel);
			logger.addHandler(handlerb);
			handlerb.setFilter(new PrefixLogFilter());

			connectionHandler = new ConsoleHandler();
			connectionHandler.setFormatter(formatter);
			connectionHandler.setLevel(loggingLevel);
			logger.addHandler(connectionHandler);
			connectionHandler.setFilter(new SevereWarningLogFilter());

			fileHandler.setLevel(loggingLevel);
			fileHandler.setFormatter(formatter);
			logger.addHandler(fileHandler);
			logger.setLevel(loggingLevel);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the THROWABLE with the host system, or logs it as a warning if the host system does not record it.
	 * 
	 * @param err
	 *            the error being reported
	 */
	public static void process(Throwable err) {

		HostSystem host = AGlobal.getHostSystem();
		if (host != null && host.canRecordErrors()) {
			if (host.recordError("Miroria", err)) {
				return;
			}
		}
		logger.log(Level.WARNING, "", err);

	}

	/**
	 * Writes a simple message to the logger
	 * 
	 * @param message
	 */
	public static void write(String message) {
		HostSystem host = AGlobal.getHostSystem();
		if (host != null && host.canRecordErrors()) {
			host.recordError("Miroria: " + message, null);
		} else {
			logger.info(message);
		}
	}

	/**
	 * Writes a simple message to the logger at specified level
	 * 
	 * @param message
	 */
	public static void write(String message, Level l) {
		HostSystem host = AGlobal.getHostSystem();
		if (host == null) {
			logger.log(l, message);
			return;
		}
		if (host.canRecordErrors() == false) {
			logger.log(l, message);
			return;
		}
		host.recordError("Miroria: " + message, null);
		return;

	}

	public static void process(Throwable err, String title, Component parent) {
		process(err);
		if (title != null) {
			JOptionPane.showMessageDialog(parent, err, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Processes the throwable and shows it in a dialog with the given title when a frame is available.
	 * 
	 * @param err
	 * @param title
	 */
	public static void process(Throwable err, String title) {
		process(err);
		if (title != null && AGlobal.getFrame() != null) {
			JOptionPane.showMessageDialog(AGlobal.getFrame(), err, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes a message to the Logger and display it in a modal dialog
	 * 
	 * @param message
	 *            not <b>null</b>
	 * @param title
	 *            if <b>null</b> message is recorded but not shown in UI
	 */
	public static void write(String message, String title) {
		write(message);
		if (title != null && AGlobal.getFrame() != null) {
			JOptionPane.showMessageDialog(AGlobal.getFrame(), message, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes a message to the Logger and display it in a modal dialog
	 * 
	 * @param message
	 *            not <b>null</b>
	 * @param title
	 *            if <b>null</b> message is recorded but not shown in UI
	 */
	public static void write(String message, String title, Component parent) {
		write(message);
		if (title != null && AGlobal.getFrame() != null) {
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Processes a THROWABLE by recording it and displaying it in a modal dialog
	 * 
	 * @param err
	 *            the error being reported
	 * @param titleMessage
	 *            the title to be placed in the dialog
	 * @param error
	 *            the message to be displayed to the end user
	 */
	public static void process(Throwable err, String titleMessage, String error) {
		process(err);
		if (titleMessage != null && AGlobal.getFrame() != null) {
			JOptionPane.showMessageDialog(AGlobal.getFrame(), error, titleMessage, JOptionPane.ERROR_MESSAGE);
		}
	}

	public static Logger getLogger() {
		return logger;
	}

	public static final String STD_LOG_FILTER = ":++:";

}
