package com.miroria.api.utils;

import com.miroria.api.setup.AProperties;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Service log tracing/debugging.
 *
 */
public class ServiceLog extends Logger {

    /**
     * Flag indicating whether any severe errors have been logged by this logger. No attempt is made to clear or
     * reset this flag.
     */
    private volatile boolean severeLogged = false;

    /** Log file handler. */
    private FileHandler fileHandler;

    /** Console handler. */
    private ConsoleHandler consoleHandler = new ConsoleLogHandler(this);

    public ServiceLog(String name, String logName, String logLevelKey) {
        super(name, null);
        setUseParentHandlers(false);

        Level logLevel = Level.WARNING;

        // Read the log level from the configuration manager
        if (logLevelKey != null) {
            String str = AProperties.get(logLevelKey, "" + Level.INFO.intValue());
            if (str != null && str.length() > 0) {
                try {
                    logLevel = Level.parse(str);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        }
        super.setLevel(logLevel);

        consoleHandler.setLevel(logLevel);
        addHandler(consoleHandler);

        try {
            // Create the folder for log files
            File dir = new File(strings[1]);
            if (!dir.exists())
                dir.mkdir();

            // Set up the log file handler.
            String logFileName = strings[0] + logName + strings[1];

            fileHandler = new FileHandler(logFileName, 128000, 8, true);
            fileHandler.setFormatter(new SimpleFormatter());
            addHandler(fileHandler);
            fileHandler.setLevel(logLevel);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Redirect standard error into this log
        System.setErr(new SevereLogStream(this));
    }

    @Override
    public void setLevel(Level newLevel) {
        // update logging options immediately
        fileHandler.setLevel(newLevel);
        if (newLevel.intValue() < super.getLevel().intValue()) {
            super.setLevel(newLevel);
        }
    }

    public boolean isAnySevereLog() {
        return severeLogged;
    }

    /**
     * Overridden so we can capture if any severe errors have been logged
     */
    @Override
    public void log(Level record, String message) {
        super.log(record, message);

        if (record == Level.SEVERE) {
            severeLogged = true;
        }
    }

    /**
     * Set the console logging level.
     */
    public void setConsoleLevel(Level newLevel) {
        // update logging options immediately
        consoleHandler.setLevel(newLevel);
        if (newLevel.intValue() < super.getLevel().intValue()) {
            super.setLevel(newLevel);
        }
    }

    // Logging constants
    private static final String[] strings = new java.lang.String[] {
            "",
            ""
    };
}
