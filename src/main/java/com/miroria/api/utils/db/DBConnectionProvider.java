/*
 * Declares the operations a database connection source offers: handing out PDBConnection objects,
 * taking back or reactivating them, committing, checking liveness and disconnecting.
 */
package com.miroria.api.utils.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBConnectionProvider {
    PDBConnection getConnection() throws SQLException;

    boolean relinquishConnection(Connection connection);

    void reactivateConnection(PDBConnection connection) throws SQLException;

    void commit() throws SQLException;

    boolean isEstablished() throws SQLException;

    void disconnect() throws SQLException;

    boolean isActive(Connection connection);
}
