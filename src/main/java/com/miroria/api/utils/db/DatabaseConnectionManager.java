/*
 * Opens AConnection objects and applies session options to them. Every createConnection overload
 * reaches instantiateConnection, which a subclass can override to supply its own AConnection, and
 * then sets auto-commit. Overloads that take options then run setDBOption once per option in array
 * or list order, on the already opened connection. DBConnectionTemplate bundles the connection
 * parameters with an option list, and DBOption pairs an option text with a flag that setDBOption
 * turns into an extra prefix. The statement text is assembled from the private strings table that
 * the static initializer fills at class load.
 */
package com.miroria.api.utils.db;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DatabaseConnectionManager
{

  public DatabaseConnectionManager() {
  }

  /**
   * Template fields are read directly; template.options is never null, so a template without
   * options just opens the connection.
   */
  public AConnection createConnection(DBConnectionTemplate template) throws SQLException {
    AConnection conn = createConnection(template.url, template.user, template.password, template.database,
    				template.autoCommit);
    for (DBOption option : template.options) {
      setDBOption(conn, option.getOptionString(), option.tempOption);
    }
    return conn;
  }


  /**
   * Auto-commit is set right after opening, so it is already in force when any option statement
   * runs afterwards.
   */
  public AConnection createConnection(String url, String user,String password, String database,boolean autoCommit) throws SQLException {
    AConnection conn = instantiateConnection(url, user, password,database);
    conn .setAutoCommit(autoCommit);
    return conn;
  }

  /**
   * Override point for subclasses; the default builds AConnection directly from the four
   * arguments.
   */
  protected AConnection instantiateConnection(String url, String user,String password, String database) throws SQLException {
    return new AConnection(url, user, password,database);
  }

  public AConnection createConnection(String url, String user, String password, String database)
  				throws Exception {
    // Auto-commit defaults to true in this overload.
    return createConnection(url, user, password, database, true);
  }

  public AConnection createConnection(String url, String user, String password, String database, DBOption[] options)
  				throws Exception {
    AConnection conn = createConnection(url, user, password, database);
    // A null array throws NullPointerException here, while null entries are skipped; options run
    // in array order.
    for (DBOption option : options) {
      if (option != null) setDBOption(conn, option.getOptionString(), option.isTempOption());
    }
    return conn;
  }

  public AConnection createConnection(String url, String user,String password, String database, DBOption[] options, boolean autoCommit)
    throws Exception
  {
    // Same as the overload above, except that the caller chooses auto-commit, which is set before
    // any option runs.
    AConnection conn = createConnection(url, user, password, database, autoCommit);
    for (DBOption option : options) {
      if (option != null) setDBOption(conn, option.getOptionString(), option.isTempOption());
    }
    return conn;
  }

  public void setDBOption(AConnection conn, String sOption, boolean bTemp) throws SQLException {
    StringBuilder sb = new StringBuilder();
    // The text is strings[1], then strings[2] only when bTemp is true, then strings[0], then
    // sOption as given.
    sb.append(strings[1]).append(bTemp ? strings[2] : "").append(strings[0]).append(sOption);
    Statement stmt = conn.createStatement();
    stmt.executeUpdate(sb.toString());
    stmt.close();
  }

  /**
   * Parameter holder for createConnection(DBConnectionTemplate); its fields are package-private
   * and read directly by the manager.
   */
  public static class DBConnectionTemplate
  {

    String url;
    String user;
    String password;
    String database;
    /**
     * Stays true unless a constructor that takes autoCommit sets it.
     */
    boolean autoCommit = true;

    public DBConnectionTemplate(String url, String user, String password,String database) {
      this.url = url;
      this.user = user;
      this.password = password;
      this.database = database;
    }

    public DBConnectionTemplate(String url, String user, String password, String database, boolean autoCommit) {
      this.url = url;
      this.user = user;
      this.password = password;
      this.database = database;
      this.autoCommit = autoCommit;
    }

    public DBConnectionTemplate(String url, String user, String password, String database, boolean autoCommit, DBOption[] options) {
      this.url = url;
      this.user = user;
      this.password = password;
      this.database = database;
      this.autoCommit = autoCommit;
      // The options field initializer runs before this constructor body, so the list already
      // exists when setOptions adds to it.
      setOptions(options);
    }

    /**
     * Appends rather than replaces, so a second call keeps the earlier options; null entries are
     * dropped and a null array throws NullPointerException.
     */
    public void setOptions(DBOption[] options) {
      for (DBOption option : options) {
        if (option != null) {
        	this.options.add(option);
        }

      }
    }
    ArrayList<DBOption> options = new ArrayList<DBOption>();

  }

  /**
   * Fixed pair of option text and temporary flag, set once by the constructor and only read
   * afterwards.
   */
  public static class DBOption
  {

    public DBOption(String sOption, boolean bTemp)
    {
      optionString = sOption;
      tempOption = bTemp;
    }

    public boolean isTempOption() {
      return tempOption;
    }

    public String getOptionString() {
      return optionString;
    }

    private String optionString;
    private boolean tempOption;
  }
  
  /**
   * Three fragments, read only by setDBOption.
   */
  private static final String strings[];

  // decodes the XOR-encoded string table
  static {
    String[] table = new String[3];
    String[] target = table;
    int index = 0;
    String encoded = "";
    // The first pass (state -1) fills slot 0, state 0 fills slot 1, and state 1 fills slot 2 and
    // then publishes the table.
    int nextState = -1;
    outer: while (true) {
      int state = nextState;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int limit = length;
      char[] buffer = chars;
      int phase;
      if (length == 1) {
        phase = 0;
      } else {
        phase = 1;
      }
      while (true) {
        if (phase == 0) {
          char[] work = buffer;
          int at = pos;
          while (true) {
            char c = work[at];
            int key;
            // The key cycles by character position modulo 5.
            switch (pos % 5) {
              case 0:
                key = 106;
                break;
              case 1:
                key = 109;
                break;
              case 2:
                key = 91;
                break;
              case 3:
                key = 101;
                break;
              default:
                key = 90;
                break;
            }
            work[at] = (char) (c ^ key);
            pos++;
            if (limit != 0) {
              break;
            }
            work = buffer;
            at = limit;
          }
          phase = 1;
          continue;
        }
        if (limit <= pos) {
          String value = new String(buffer).intern();
          switch (state) {
            case 0:
              target[index] = value;
              target = table;
              index = 2;
              encoded = "";
              nextState = 1;
              continue outer;
            case 1:
              target[index] = value;
              strings = table;
              break outer;
            default:
              target[index] = value;
              target = table;
              index = 1;
              encoded = "";
              nextState = 0;
              continue outer;
          }
        }
        phase = 0;
      }
    }
  }

}
