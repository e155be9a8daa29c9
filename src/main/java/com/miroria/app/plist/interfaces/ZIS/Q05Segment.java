/*
 * Parses a Q05 segment by matching the whole line against a table pattern and splitting the first
 * group into fields. With the shared guard at zero, field 1 names a row that is looked up by a
 * query; if none is found, a new id from IdGen is inserted and committed, and the id is stored as
 * a result. Field 2 then gives another result, and field 0 is mapped to a type code from 1 to 3.
 * Failures are kept in lastError, which getLastError reads and clears.
 */
package com.miroria.app.plist.interfaces.ZIS;

import com.miroria.api.data.IdGen;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Q05Segment extends ZISParserManager.ZISSegment {
	/**
	 * Holds the message from the last failed parse; getLastError hands it back once and resets it
	 * to empty.
	 */
	String lastError = "";
	/**
	 * Defaults to true; while set, parseSegment copies five columns from a second query into the
	 * row keyed by the resolved id.
	 */
	boolean updateCustomTable = true;
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];

		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int pos = 0;

			while (pos < chars.length) {
				int mask;
				switch (pos % 5) {
					case 0: mask = 114; break;
					case 1: mask = 35; break;
					case 2: mask = 64; break;
					case 3: mask = 4; break;
					default: mask = 33; break; }

				chars[pos] = (char)(chars[pos] ^ mask);
				pos++;
			}

			decoded[n] = new String(chars).intern(); }

		strings = decoded;
	}

	private void setLastError(String lastError) { this.lastError = lastError; }

	@Override
	public String getLastError() {
		String tmp = lastError;
		lastError = "";
		return tmp; }

	public void setUpdateCustomTable(boolean updateCustomTable) { this.updateCustomTable = updateCustomTable; }

	@Override
	public boolean parseSegment(String segmentData) {
		// The guard is read once, so every branch in this call sees the same value.
		int guard = ZISParserManager.ZISSegment.guard;
		Matcher match = Pattern.compile(strings[10]).matcher(segmentData);

		try {
			if (match.matches()) {
				ArrayList fieldList = splitFields(match.group(1));
				String cname = (String)fieldAt(fieldList, 1);
				// When the guard is non-zero, this field-1 value and its length are what the type
				// check further down uses.
				int len = cname.length();

				if (guard == 0) {
					if (len > 0) {
						int id = 0;
						PreparedStatement st = AGlobal.getConnection().prepareStatement(strings[12]);
						st.setString(1, cname);
						ResultSet res = st.executeQuery();
						{
							if (res.next()) {
								id = res.getInt(1);
								putResult(strings[8], new Integer(id), ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE); }

							res.close();
							st.close(); }

						// A zero id means the lookup found no row, so an id is allocated and the
						// name is bound to both insert parameters.
						if (id == 0) {
							id = IdGen.getNextId(strings[11]);
							assert id > 0;

							st = AGlobal.getConnection().prepareStatement(strings[3]);
							st.setInt(1, id);
							st.setString(2, cname);
							st.setString(3, cname);
							st.executeUpdate();
							st.close();
							AGlobal.getConnection().commit(); }

						putResult(strings[0], new Integer(id), ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE);

						// An SQLException from this step is only reported, so the id results
						// already stored stay in place and parsing continues.
						if (updateCustomTable) {
							try {
								st = AGlobal.getConnection().prepareStatement(strings[7]);
								st.setString(1, cname);
								ResultSet rs = st.executeQuery();

								// Only the first row is copied, and only its first five columns.
								if (rs.next()) {
									PreparedStatement update = AGlobal.getConnection().prepareStatement(strings[9]);
									update.setString(1, rs.getString(1));
									update.setString(2, rs.getString(2));
									update.setString(3, rs.getString(3));
									update.setString(4, rs.getString(4));
									update.setString(5, rs.getString(5));
									update.setInt(6, id);
									update.executeUpdate();
									update.close(); }

								rs.close();
								st.close();
								AGlobal.getConnection().commit(); }
							catch (SQLException ex) {
								ErrorReport.process(ex); } } }

					cname = (String)fieldAt(fieldList, 2);
					len = cname.length(); }

				if (guard == 0) {
					if (len > 0) {
						putResult(strings[13], cname, ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE); }

					cname = (String)fieldAt(fieldList, 0);
					len = cname.length(); }

				// With the guard at zero, cname is field 0 here. Equal to entry 4 gives type 1,
				// entry 2 gives 2, entry 1 gives 3, and any other value adds no result.
				if (len > 0) {
					int type = 0;
					boolean known;

					if (guard == 0) {
						if (cname.equals(strings[4])) { type = 1; }
						else if (cname.equals(strings[2])) { type = 2; }
						else if (cname.equals(strings[1])) { type = 3; }

						known = type > 0; }
					else {
						// With a non-zero guard, only entry 4 counts, and the type stored stays 0.
						known = cname.equals(strings[4]); }

					if (known) {
						putResult(strings[6], new Integer(type), ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE); } }

				setAsSet(); }

		} catch (Exception ex) {
			// Any exception, including SQL errors and a failed cast, is stored with a prefix;
			// setAsSet is then skipped.
			setLastError(strings[5] + ex.getMessage());
			ex.printStackTrace(); }

		return isSet();
	}

	@Override
	public boolean matchesType(String segmentData) {
		int guard = ZISParserManager.ZISSegment.guard;
		boolean matches = true;

		if (guard == 0) {
			if (segmentData.charAt(0) != 'Q') {
				matches = false;
				return matches; }

			if (segmentData.charAt(1) != '0') {
				matches = false;
				return matches; }

			if (segmentData.charAt(2) != '5') {
				matches = false;
				return matches; }

			if (segmentData.charAt(3) == '~') {
				return matches; } }
		else if (segmentData.charAt(0) == 'Q') {
			return matches; }

		matches = false;
		return matches;
	}

	@Override
	public boolean manditory() { return true; }
}
