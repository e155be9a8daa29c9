/*
 * Connection starter bound to one mode number: establishDBConnectivity loads the properties for
 * that mode, then restarts AGlobal's connection and returns it, so the restart always happens
 * after that mode's properties are loaded.
 */
package com.miroria.api.utils.db;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.sql.Connection;
import java.sql.SQLException;

public class GeneralDBConnectionStarter implements DBConnectionStarter
{
	/**
	 * Set only by the constructor and passed to AProperties.load each time connectivity is
	 * established.
	 */
	int mode = 0;

  public GeneralDBConnectionStarter(int mode) {
    this.mode = mode;
  }

  public Connection establishDBConnectivity() throws SQLException {
    AProperties.load(mode);
    AGlobal.restartConnection();
    return AGlobal.getConnectionEx();
  }

  public int getMode() {
    return mode;
  }
}
