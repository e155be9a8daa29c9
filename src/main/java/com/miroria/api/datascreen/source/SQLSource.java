package com.miroria.api.datascreen.source;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.PreparedStatementHelper;
import com.miroria.api.utils.db.TableSchema;

/**
 * The data screens' source in the program's database: the modules whose screens the database
 * holds are listed in DATASCREEN_MODULE, created on first use.
 */
public class SQLSource extends PreparedStatementHelper implements DataScreenSource {

    private static final String TABLE = "DATASCREEN_MODULE";

    private static final TableSchema SCHEMA = new TableSchema("CREATE TABLE " + TABLE
            + " (MODULE_NAME VARCHAR(100) NOT NULL PRIMARY KEY)");

    public boolean isModuleEmbedded(String module) {
        try (PreparedStatement ps = SCHEMA.connection().prepareStatement(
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
