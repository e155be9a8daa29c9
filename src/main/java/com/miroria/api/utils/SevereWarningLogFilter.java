/*
 * Accepts records whose message starts with messagePrefix. While AGlobal.flowSwitch is false, it
 * also requires either a throwable or a SEVERE or WARNING level.
 */
package com.miroria.api.utils;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

final class SevereWarningLogFilter implements Filter{

    private static final String messagePrefix;

    static{
        char[]  charArray = "".toCharArray();
        for(int i=0,l = charArray.length; i<l ; i++)
            charArray[i] ^=
            (
                i%5 == 0 ? 0x60 : i%5 == 1 ? 0x2e :
                i%5 == 2 ? 0x53 : i%5 == 3 ? 0x7f :
                0x7c
            );
        messagePrefix = new String(charArray).intern();
    }

    @Override
    public boolean isLoggable(LogRecord record){
		// Records carrying a throwable skip the level check
		if(AGlobal.flowSwitch ? false : record.getThrown() == null)
			if(record.getLevel() != Level.SEVERE) if(record.getLevel() != Level.WARNING) return false;
		// The record's message must not be null. It is matched unformatted, before any parameters
		// are filled in.
		boolean output = record.getMessage().startsWith(messagePrefix);
		return AGlobal.flowSwitch ? output : output;
    }
}
