package com.miroria.api.utils.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement of a pooled connection: it answers with that connection.
 */
public class PDBStatement extends AStatement {

  protected final PDBConnection connection;

  public PDBStatement(PDBConnection connection, Statement statement) {
    super(statement);
    this.connection = connection;
  }

  public Connection getConnection() throws SQLException {
    return connection;
  }
}
