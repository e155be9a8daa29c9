/*
 * Declares how a raw JDBC Connection is opened and reports an integer mode.
 */
package com.miroria.api.utils.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBConnectionStarter {
    Connection establishDBConnectivity() throws SQLException;

    int getMode();
}
