package com.miroria.api.utils.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement of a pooled connection: it answers with that connection.
 */
public class PDBPreparedStatement extends APreparedStatement {

  protected final PDBConnection connection;

  public PDBPreparedStatement(PDBConnection connection, PreparedStatement statement) {
    super(statement);
    this.connection = connection;
  }

  public Connection getConnection() throws SQLException {
    return connection;
  }
}
