package com.miroria.api.mdata.util;

/**
 * The connection over which a machine sends its data.
 */
public interface MServer {

    boolean startServer();

    boolean stopServer();

    void enableLogging(boolean enable);
}
