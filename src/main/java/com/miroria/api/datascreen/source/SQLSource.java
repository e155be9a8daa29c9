package com.miroria.api.datascreen.source;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.PreparedStatementHelper;

/**
 * The data screens' source in the program's database: the modules whose screens the database
 * holds are listed in DATASCREEN_MODULE, created on first use.
 */
public class SQLSource extends PreparedStatementHelper implements DataScreenSource {

    private static final String TABLE = "DATASCREEN_MODULE";

    private static boolean schemaChecked = false;

    private static Connection connection() throws SQLException {
        Connection con = AGlobal.getConnection();
        synchronized (SQLSource.class) {
            if (!schemaChecked) {
                boolean exists;
                try (ResultSet rs = con.getMetaData().getTables(null, null, TABLE, null)) {
                    exists = rs.next();
                }
                if (!exists) {
                    try (ResultSet rs = con.getMetaData().getTables(null, null, TABLE.toLowerCase(Locale.ENGLISH), null)) {
                        exists = rs.next();
                    }
                }
                if (!exists) {
                    try (Statement st = con.createStatement()) {
                        st.executeUpdate("CREATE TABLE " + TABLE + " (MODULE_NAME VARCHAR(100) NOT NULL PRIMARY KEY)");
                    }
                    if (!con.getAutoCommit()) con.commit();
                }
                schemaChecked = true;
            }
        }
        return con;
    }

    public boolean isModuleEmbedded(String module) {
        try (PreparedStatement ps = connection().prepareStatement(
                "SELECT MODULE_NAME FROM " + TABLE + " WHERE UPPER(MODULE_NAME) = ?")) {
            ps.setString(1, module.toUpperCase(Locale.ENGLISH));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            ErrorReport.process(e);
            return false;
        }
    }
}
