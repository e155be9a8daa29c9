package com.miroria.app.configuration.models;

/**
 * Holds a table name and a column name.
 */
public class DataBaseItem {

    /**
     * The table name.
     */
    protected String tname;

    /**
     * The column name.
     */
    protected String cname;

    /**
     * Constructor.
     * @param tname The table name.
     * @param cname The column name.
     */
    public DataBaseItem(String tname, String cname) {
       this.tname=tname;
       this.cname=cname;
    }

    public String getTname() {
        return tname;
    }

    public String getCname() {
        return cname;
    }

}
