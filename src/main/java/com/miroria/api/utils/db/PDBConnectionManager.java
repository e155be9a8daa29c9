/*
 * Builds PDBConnection objects tied to the provider given to its constructor, so each connection
 * it creates can be handed back to that provider on commit or close.
 */
package com.miroria.api.utils.db;

import java.sql.SQLException;

public class PDBConnectionManager extends DatabaseConnectionManager {

   public PDBConnectionManager(DBConnectionProvider drivermanagerdb) {
      connectionProvider = drivermanagerdb;
   }

   protected PDBConnection instantiateConnection(String driver, String url, String user, String pass) throws SQLException {
      return new PDBConnection(connectionProvider, driver, url, user, pass);
   }

   private DBConnectionProvider connectionProvider = null;
}
