/*
 * Wraps a JDBC connection so that commit and close hand it back to the DBConnectionProvider it
 * came from, and so that each statement it creates is wrapped in a PDB statement type holding this
 * wrapper. Commits go through _commit, which reports failures to ErrorReport instead of throwing.
 * Returning the connection to the provider also clears the inherited con field. Before use, _check
 * asks the provider to revive an inactive or invalid connection.
 */
package com.miroria.api.utils.db;

import com.miroria.api.utils.ErrorReport;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class PDBConnection extends AConnection {
   private DBConnectionProvider connectionProvider = null;
   /**
    * Cleared through setActive; _check treats false as needing reactivation and sets it back to
    * true.
    */
   private boolean active = true;

   /**
    * Static and public, so one flag governs every instance: when true, each commit also returns
    * the connection to its provider.
    */
   public static boolean relinquishOnCommit = true;

   public static void setRelinquishOnCommit(boolean aflag) {
      relinquishOnCommit = aflag;
   }

   public PDBConnection(DBConnectionProvider drivermanagerdb, Connection connection) throws SQLException {
      super(connection);
      connectionProvider = drivermanagerdb;
   }

   public PDBConnection(DBConnectionProvider drivermanagerdb, String driver, String url, String user, String pass) throws SQLException {
      super(driver, url, user, pass);
      connectionProvider = drivermanagerdb;
   }

   public void setActive(boolean flag) {
      active = flag;
   }

   public boolean isActive() {
      return active;
   }

   /**
    * The finally block returns the connection to its provider even when super.close fails, and
    * _commit never throws, so a failed commit does not stop the close.
    */
   public void close() throws SQLException {
      try {
         _commit();
         super.close();
      } catch (SQLException sqlexception) {
         throw sqlexception;
      } finally {
         relinquishConnection();
      }
   }

   private void _commit() {
      try {
         super.commit();
      } catch (SQLException sqlexception) {
         ErrorReport.process(sqlexception);
      }
   }

   /**
    * Without a provider nothing is returned and con is kept; with one, con is set to null so this
    * wrapper stops pointing at the connection it handed back.
    */
   private void relinquishConnection() {
      if (connectionProvider != null) {
         connectionProvider.relinquishConnection(this);
         con = null;
      }
   }

   /**
    * A failed commit is reported through ErrorReport rather than thrown, so callers cannot detect
    * it from this method.
    */
   public void commit() throws SQLException {
      _commit();
      if (relinquishOnCommit) relinquishConnection();
   }

   // Inactive or invalid pooled connections are reactivated through the provider;
   // if that fails, the default check of the base connection is used instead.
   protected void _check() throws SQLException {
      // When the bypass flag is set, no check runs and the connection is just marked active.
      if (!PreparedStatementHelper.bypass) {
         if (connectionProvider != null) {
            if (active && isOk()) {
               return;
            }
            try {
               connectionProvider.reactivateConnection(this);
               active = true;

               return;

            } catch (SQLException sqlexception) {
               ErrorReport.process(sqlexception);
            }

            super._check();
            active = true;

            return;
         }

         super._check();
      }

      active = true;
   }

   /**
    * Each factory gets the driver statement from the matching underscore method and wraps it
    * together with this connection.
    */
   public Statement createStatement() throws SQLException {
      return new PDBStatement(this, _createStatement());
   }

   public Statement createStatement(int i, int j) throws SQLException {
      return new PDBStatement(this, _createStatement(i, j));
   }

   public PreparedStatement prepareStatement(String s) throws SQLException {
      return new PDBPreparedStatement(this, _prepareStatement(s));
   }

   public PreparedStatement prepareStatement(String s, int i, int j) throws SQLException {
      return new PDBPreparedStatement(this, _prepareStatement(s, i, j));
   }

   public Statement createStatement(int i, int j, int i1) throws SQLException {
      return new PDBStatement(this, _createStatement(i, j, i1));
   }

   public PreparedStatement prepareStatement(String s, int i, int j, int i1) throws SQLException {
      return new PDBPreparedStatement(this, _prepareStatement(s, i, j, i1));
   }

   public PreparedStatement prepareStatement(String s, int i) throws SQLException {
      return new PDBPreparedStatement(this, _prepareStatement(s, i));
   }

   public PreparedStatement prepareStatement(String s, int[] ai) throws SQLException {
      return new PDBPreparedStatement(this, _prepareStatement(s, ai));
   }

   public PreparedStatement prepareStatement(String s, String[] as) throws SQLException {
      return new PDBPreparedStatement(this, _prepareStatement(s, as));
   }

   public CallableStatement prepareCall(String s) throws SQLException {
      return new PDBCallableStatement(this, _prepareCall(s));
   }

   public CallableStatement prepareCall(String s, int i, int j) throws SQLException {
      return new PDBCallableStatement(this, _prepareCall(s, i, j));
   }

   public CallableStatement prepareCall(String s, int i, int j, int k) throws SQLException {
      return new PDBCallableStatement(this, _prepareCall(s, i, j, k));
   }

}
