/*
 * Fetches the stored values for one ID through a single prepared SQL query on the shared
 * connection from AGlobal and returns them as Value objects, one per row. Failures are passed to
 * ErrorReport and never thrown, so callers get whatever rows were read before the error, possibly
 * an empty list.
 */
package com.miroria.api.mdata.miroria.source;

import com.miroria.api.mdata.miroria.MeasurementSource;
import com.miroria.api.mdata.util.Value;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Gets measurement data from SQL
 */
public class SQLSource implements MeasurementSource {
	
	/**
	 * When set, getMeasurements returns after the first row.
	 */
	public static boolean stopEarly = false;
	private static final String[] strings;
	// decodes the obfuscated string constants
	static {
		String[] encoded = {"", ""};
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0: chars[i] ^= 13; break;
				case 1: chars[i] ^= 51; break;
				case 2: chars[i] ^= 57; break;
				case 3: chars[i] ^= 59; break;
				default: chars[i] ^= 83; break;
				}
			}
			strings[n] = new String(chars).intern();
		}
	}
	
	@Override
	public Collection<Value> getMeasurements(String id) {
		List<Value> vs = new ArrayList<Value>();
		try {
			Connection con = AGlobal.getConnection();
			PreparedStatement pr = con.prepareStatement(strings[1]);
			// The ID binds the query's first parameter; each row must give columns 1 to 5 as text,
			// short, double, text and int.
			pr.setString(1, id);
			ResultSet rs = pr.executeQuery();
			while (rs.next()) {
				Value v = new Value(rs.getString(1), rs.getShort(2),
					rs.getDouble(3), rs.getString(4));
				v.setnValues(rs.getInt(5));
				vs.add(v);
				if (stopEarly)
					return vs;
			}
			rs.close();
			pr.close();
		} catch (Exception e) {
			ErrorReport.process(e, strings[0]);
		}
		return vs;
	}
}
