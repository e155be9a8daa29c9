package com.miroria.api.controls.source;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import com.miroria.api.controls.DataSource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.PreparedStatementHelper;
import com.miroria.api.utils.db.TableSchema;

/**
 * The entries that the memory lists remember, in the program's database: one row for each entry
 * of each list (table MEMORY_LIST, created on first use). Values go into the SQL as parameters.
 */
public class SQLSource extends PreparedStatementHelper implements DataSource {

    private static final String TABLE = "MEMORY_LIST";

    private static final TableSchema SCHEMA = new TableSchema("CREATE TABLE " + TABLE
            + " (LIST_KEY VARCHAR(200) NOT NULL, ENTRY VARCHAR(500) NOT NULL)");

    /** The entries of the list, in the order they were remembered. */
    public Collection<String> getMemoryListEntries(String key) {
        ArrayList<String> entries = new ArrayList<String>();
        try (PreparedStatement ps = SCHEMA.connection().prepareStatement(
                "SELECT ENTRY FROM " + TABLE + " WHERE LIST_KEY = ?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) entries.add(rs.getString(1));
            }
        } catch (SQLException e) {
            ErrorReport.process(e);
        }
        return entries;
    }

    /** Remembers the entry in the list, once. */
    public void setMemoryListEntry(String key, String entry) {
        try {
            Connection con = SCHEMA.connection();
            boolean known;
            try (PreparedStatement ps = con.prepareStatement(
                    "SELECT ENTRY FROM " + TABLE + " WHERE LIST_KEY = ? AND ENTRY = ?")) {
                ps.setString(1, key);
                ps.setString(2, entry);
                try (ResultSet rs = ps.executeQuery()) {
                    known = rs.next();
                }
            }
            if (known) return;
            try (PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO " + TABLE + " (LIST_KEY, ENTRY) VALUES (?, ?)")) {
                ps.setString(1, key);
                ps.setString(2, entry);
                ps.executeUpdate();
            }
            if (!con.getAutoCommit()) con.commit();
        } catch (SQLException e) {
            ErrorReport.process(e);
        }
    }
}
