/*
 * Reads print data for the PrintSource interface from the database connection that AGlobal
 * supplies: sequence entries for a level, block definitions, user blocks and a per-level flag.
 * Each method takes its SQL text from the fixed queries array by one of the index constants, runs
 * it, and maps result columns by position into framework objects. Errors go to ErrorReport, and
 * the method then returns whatever it had built so far: a possibly partial list, null or false.
 */
package com.miroria.api.print.source;

import com.miroria.api.print.BlockDef;
import com.miroria.api.print.PrintSource;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;

public class SQLSource implements PrintSource {

	// Position of queries in 'queries' array
	private static final int QUERY_BLOCK = 0;

	private static final int QUERY_GLOBAL_BLOCK = 1;

	private static final int QUERY_ERROR_PHASE = 2;

	private static final int QUERY_SEQUENCES = 3;

	private static final int QUERY_MESSAGE = 4;

	private static final int QUERY_FETAL = 5;

	// The queries
	private static final String[] queries =
			{
					// QUERY_BLOCK
					"",
					// QUERY_GLOBAL_BLOCK
					"",
					// QUERY_ERROR_PHASE
					"",
					// QUERY_SEQUENCES
					"",
					// QUERY_MESSAGE
					"",
					// QUERY_FETAL
					"" };

	@Override
	public Collection<SequenceEntry> getSequences(String level) {
		Collection<SequenceEntry> list = new ArrayList<SequenceEntry>();
		try {
			PreparedStatement ps = AGlobal.getConnection().prepareStatement(
					queries[QUERY_SEQUENCES]);
			// The single parameter of the sequence query is bound to the requested level.
			ps.setString(1, level);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				// Columns are read by position: 1 is the entry index, 2 its level, 3 its parent
				// index.
				int index = rs.getInt(1);
				String entryLevel = rs.getString(2);
				SequenceEntry se = new SequenceEntry(index, entryLevel);
				int parent = rs.getInt(3);
				se.setParent(parent);
				list.add(se);
			}

			rs.close();
			ps.close();
		} catch (Exception e) {
			// The text at QUERY_ERROR_PHASE is passed as context for the report.
			ErrorReport.process(e, queries[QUERY_ERROR_PHASE]);
		}
		return list;
	}

	@Override
	public BlockDef getBlock(int blockId) {
		BlockDef ret = null;
		try {
			Statement stmt = AGlobal.getConnection().createStatement();
			// The block id is appended to the query text rather than bound, so the stored query
			// must end where the id belongs.
			ResultSet rs = stmt.executeQuery(queries[QUERY_BLOCK] + blockId);
			// Only the first row is used; with no row the method returns null.
			if (rs.next()) {
				int id = rs.getInt(1);
				String name = rs.getString(2);
				String text = rs.getString(3);
				int textLen = rs.getInt(4);

				byte[] data = null;

				// Database types 5 and 6 deliver the data as a string
				if (AProperties.DBType() == 5
						|| AProperties.DBType() == 6) {
					String sData = rs.getString(5);
					if (sData != null) {
						// getBytes() here uses the platform default charset.
						data = sData.getBytes();
					}
				} else {
					data = rs.getBytes(5);
				}

				int blockType = rs.getInt(6);
				int redir = rs.getInt(7);

				// A positive redirect replaces only the id: row 12 with redirect 40 yields a
				// BlockDef with id 40 but the name, text and data of row 12.
				if (redir > 0) {
					id = redir;
				}
				// Create the block
				ret = new BlockDef(id, name, text, textLen, blockType, data);
			}
			rs.close();
			stmt.close();
		} catch (SQLException SQLe) {
			ErrorReport.process(SQLe);
		}
		return ret;
	}

	@Override
	public BlockDef getUserBlock(int blockId) {
		BlockDef ret = null;
		try {
			Statement stmt = AGlobal.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery(queries[QUERY_GLOBAL_BLOCK]
					+ blockId);
			if (rs.next()) {
				byte[] blockData = null;
				int block1 = 0;

				// Only read the data when the flag in column 3 is set
				if (rs.getBoolean(3)) {
					block1 = rs.getInt(1);
					String blockData1 = rs.getString(2);
					if (blockData1 != null) {
						blockData = blockData1.getBytes();
					}
				}

				// A null or zero-length column 2 yields null, not an empty BlockDef.
				if (blockData != null && blockData.length > 0) {
					ret = new BlockDef(block1, blockData);
				}
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			ErrorReport.process(e);
		}
		return ret;
	}

	@Override
	public boolean isFetal(String level) {
		boolean ret = false;
		try {
			PreparedStatement ps = AGlobal.getConnection().prepareStatement(
					queries[QUERY_FETAL]);
			ps.setString(1, level);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				// The flag is true when column 1 equals the QUERY_MESSAGE text, ignoring case.
				ret = rs.getString(1).equalsIgnoreCase(queries[QUERY_MESSAGE]);
			}

			rs.close();
			ps.close();

		} catch (SQLException SQLe) {
			ErrorReport.process(SQLe);
		}

		return ret;
	}
}
