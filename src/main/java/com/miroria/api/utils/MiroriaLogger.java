/*
 * Forwards every logging call to the logger held by ErrorReport and prefixes each message with
 * _strings[1]. Warnings, severe messages and anything with a throwable are first copied to the
 * host system, when there is one and it can record errors. Every public method uses the same
 * order: recordToHost builds the host message, then the matching java.util.logging call runs. For
 * logp and logrb, the host message joins the source class, the method and the message with
 * _strings[0]. setLogger swaps the target through ErrorReport, so calls made afterwards go to the
 * new logger.
 */
package com.miroria.api.utils;

import com.miroria.api.framework.HostSystem;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logging wrapper with the same methods as java.util.logging.Logger;
 * warnings, errors and thrown exceptions are also passed to the host system.
 */
public class MiroriaLogger {

public static void setLogger(Logger theLogger) {
	ErrorReport.setLogger(theLogger) ;
}

/**
 * Looked up on each call rather than cached, so a logger installed later through setLogger takes
 * effect at once.
 */
private static Logger currentLogger() {
	return ErrorReport.getLogger() ;
}

public static void log(Level level, String msg) {
	recordToHost(level, msg, null) ;
	currentLogger().log(level, _strings[1] + msg);
}

public static void log(Level level, String msg, Object param1) {
	recordToHost(level, msg, null) ;
	currentLogger().log(level, _strings[1] + msg, param1);
}

public static void log(Level level, String msg, Object[] params) {
	// The host gets the message already filled in by String.format, while the logger receives the
	// raw pattern and the parameters. A pattern that String.format rejects throws before either
	// one records anything.
	recordToHost(level, String.format(msg, params), null) ;
	currentLogger().log(level, _strings[1] + msg, params);
}

public static void log(Level level, String msg, Throwable thrown) {
	recordToHost(level, msg, thrown) ;
	currentLogger().log(level, _strings[1] + msg, thrown);
}

public static void log(LogRecord record) {
	// The caller's record is changed in place, so both the host and the logger see the prefixed
	// message.
	String newMsg = _strings[1] + record.getMessage();
	record.setMessage(newMsg);
	recordToHost(record.getLevel(), record.getMessage(), null) ;
	currentLogger().log(record);
}

public static void logp(Level level, String sourceClass, String sourceMethod, String msg) {
	recordToHost(level, sourceClass + _strings[0] + sourceMethod + _strings[0] + msg, null) ;
	currentLogger().logp(level, sourceClass, sourceMethod, _strings[1] + msg);
}

public static void logp(Level level, String sourceClass, String sourceMethod, String msg, Object param1) {
	recordToHost(level, sourceClass + _strings[0] + sourceMethod + _strings[0] + String.format(msg, param1), null) ;
	currentLogger().logp(level, sourceClass, sourceMethod, _strings[1] + msg, param1);
}

public static void logp(Level level, String sourceClass, String sourceMethod, String msg, Object[] params) {
	recordToHost(level, sourceClass + _strings[0] + sourceMethod + _strings[0] + String.format(msg, params), null) ;
	currentLogger().logp(level, sourceClass, sourceMethod, _strings[1] + msg, params);
}

public static void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
	recordToHost(level, sourceClass + _strings[0] + sourceMethod + _strings[0] + msg, thrown) ;
	currentLogger().logp(level, sourceClass, sourceMethod, _strings[1] + msg, thrown);
}

public static void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String msg) {
	recordToHost(level, sourceClass + _strings[0] + sourceMethod + _strings[0] + msg, null) ;
	currentLogger().logrb(level, sourceClass, sourceMethod, bundleName, _strings[1] + msg);
}

public static void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String msg, Object param1) {
	recordToHost(level, sourceClass + _strings[0] + sourceMethod + _strings[0] + String.format(msg, param1), null) ;
	currentLogger().logrb(level, sourceClass, sourceMethod, bundleName, _strings[1] + msg, param1);
}

public static void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String msg, Object[] params) {
	recordToHost(level, sourceClass + _strings[0] + sourceMethod + _strings[0] + String.format(msg, params), null) ;
	currentLogger().logrb(level, sourceClass, sourceMethod, bundleName, _strings[1] + msg, params);
}

public static void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String msg, Throwable thrown) {
	recordToHost(level, sourceClass + _strings[0] + sourceMethod + _strings[0] + msg, thrown) ;
	currentLogger().logrb(level, sourceClass, sourceMethod, bundleName, _strings[1] + msg, thrown);
}

private static void recordToHost(Level level, String msg, Throwable thrown) {
	HostSystem host = AGlobal.getHostSystem() ;
	// Nothing reaches the host unless the level is SEVERE or WARNING or a throwable is given. A
	// WARNING without a throwable is recorded, an INFO with one is recorded, and an INFO without
	// one is not.
	if (host != null && host.canRecordErrors())
		if (level == Level.SEVERE || level == Level.WARNING || thrown != null)
			host.recordError(_strings[2] + level + _strings[0] + msg, thrown);
}

/**
 * Index 0 joins class, method, level and message; index 1 prefixes every message sent to the
 * logger; index 2 starts each host message.
 */
private static final String[] _strings ;
static {
	// each literal is XOR-decoded with a rolling five-value key
	final String[] encoded = { "", "", "" };
	final char[] key = { 41, 90, 6, 25, 121 };
	final String[] decoded = new String[encoded.length];
	for (int ax = 0; ax < encoded.length; ax++) {
		final char[] c = encoded[ax].toCharArray();
		for (int ca = 0; ca < c.length; ca++) {
			c[ca] ^= key[ca % 5];
		}
		decoded[ax] = new String(c).intern();
	}
	_strings = decoded;
	// Calling ErrorReport here forces that class to initialize along with this one.
	ErrorReport.getLogger() ;
}

}
