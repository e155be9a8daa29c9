/*
 * Thread subclass carrying a ResultFrame, a JDBC Statement and an SQL string, all set by its
 * constructor.
 */
package com.miroria.app.query;

import java.sql.Statement;

class StatementThread extends Thread {
   final ResultFrame owner;
   Statement statement;
   String sql;

   StatementThread(ResultFrame owner, Statement statement, String sql) {
      this.owner = owner;
      this.statement = statement;
      this.sql = sql;
   }
}
