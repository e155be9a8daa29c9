/*
 * Gives static access to database connections: get obtains one from AGlobal and relinquish hands
 * it back. Every get should be paired with a relinquish. When enabled is false, a null connection
 * is ignored.
 */
package com.miroria.api.framework;

import com.miroria.api.utils.AGlobal;

import java.sql.Connection;

public class DBConnection {

  private DBConnection() {
  }

  public static java.sql.Connection get() throws java.sql.SQLException {
    return AGlobal.getConnectionEx();
  }

  public static void relinquish(java.sql.Connection connection) {
    Connection localConnection = connection;
    if(!AbstractHostSystem.enabled) {
      if(connection == null) {
	return;
      }
      localConnection = connection;
    }
    AGlobal.relinquishConnection(localConnection);
  }
}
