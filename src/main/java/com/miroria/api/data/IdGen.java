/*
 * Hands out integer ids per named counter key by reading, incrementing and committing a counter
 * row on the shared connection from AGlobal. getNextId picks one of two paths by
 * AProperties.DBType() and a property. The default path updates the row in place through an
 * updatable result set. reserveNextId issues a plain update statement instead. If no counter row
 * exists yet, both paths seed it from the highest existing id plus one, check that the new id is
 * not already in use, retry up to three times and return 0 on failure. peekNextId only reads the
 * next value and stores nothing.
 */
package com.miroria.api.data;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

public class IdGen {

    /**
     * Built once when the class loads; every later query is assembled from these fragments, with
     * baseFoot and the key spliced between them.
     */
    private static final String defaultBaseFoot = decode("");
    private static final String MainId = decode("");
    private static final String UserId = decode("");
    private static final String updateSql1 = decode("");
    private static final String updateSql2 = decode("");
    private static final String maxSql = decode("");
    private static final String maxCheckedId = decode("");
    private static final String unionSql = decode("");
    private static final String whereKeySql = decode("");
    private static final String insertSql = decode("");
    private static final String whereResultSql = decode("");
    private static final String maxSql2 = decode("");
    private static final String selectSql = decode("");
    private static final String unionWhereKeySql = decode("");
    private static final String selectSql1 = decode("");
    private static final String selectSql2 = decode("");
    private static final String selectSql3 = decode("");
    private static final String ReserveIdsKey = decode("");
    private static final String forUpdate = decode("");
    private static final String trueStr = decode("");
    private static final String ReserveIdsDef = decode("");

    /**
     * Restores an obfuscated string constant (XOR with a repeating five-value key).
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters by position, so index 7 uses the same key as
            // index 2 (7 % 5 = 2); XOR with the same key again restores the character.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * Uses defaultBaseFoot as the text spliced into the max and in-use queries.
     */
    public static int getNextId(String key) {
        return getNextId(key, defaultBaseFoot);
    }

    /**
     * The MainId key skips both the max-based seeding and the in-use check in both paths.
     */
    public static int getNextId() {
        return getNextId(MainId);
    }

    /**
     * Synchronized on the class, so in-process callers of the public getters, and reserveNextId,
     * which is only reached from here, run one at a time. DBType 1 and 3 always take
     * reserveNextId; other types take it only when the property says so.
     */
    public static synchronized int getNextId(String key, String baseFoot) {
        if (AProperties.DBType() == 1) return reserveNextId(key, baseFoot);

        if (AProperties.DBType() != 3) {
            // The property value is compared with trueStr ignoring case; when the property is
            // absent, ReserveIdsDef is used.
            boolean reserve = AProperties.get(ReserveIdsKey, ReserveIdsDef).equalsIgnoreCase(trueStr);
            
            if (reserve) {
                return reserveNextId(key, baseFoot);
            }
            Statement resultStmt = null;
            PreparedStatement selectStmt = null;
            try {
                resultStmt = AGlobal.getConnection().createStatement();
                // This local variable shadows the static selectSql. The forUpdate suffix is
                // appended for every type except 2.
                String selectSql = selectSql2;
                if (AProperties.DBType() != 2)
                    selectSql += forUpdate;
                // CONCUR_UPDATABLE is what lets updateInt and updateRow below write the
                // incremented value back into the same row.
                selectStmt = AGlobal.getConnection().prepareStatement(selectSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                
                int retryCount = 0;
                int result = 0;

                do {
    			    selectStmt.setString(1, key);
	    		    ResultSet rs = selectStmt.executeQuery();
    			    try {
                        if (rs.next()) {
                            result = rs.getInt(1);
                            // A stored value of 41 becomes 42, which is both written back and
                            // returned.
                            result++;
                            rs.updateInt(1, result);
                            rs.updateRow();
                        } else {
                            result = 1;
                            // Seeds the counter from the highest existing id for the key plus one.
                            // With no result row it starts from 0 and is then floored. For the
                            // user key, a max of 250 gives 251, which is raised to 100000. Other
                            // keys get at least 1, and MainId always starts at 1.
                            if (!key.equalsIgnoreCase(MainId)) {
                                ResultSet maxRs = resultStmt.executeQuery(selectSql1 + baseFoot + whereKeySql + key);
                                result = 0;
                                boolean ok = maxRs.next();
                                if (ok) {
                                    result = maxRs.getInt(1) + 1;
                                }
                                maxRs.close();
                                if (key.equalsIgnoreCase(UserId)) {
                                    if (result < 100000)
                                        result = 100000;
                                } else if (result < 1)
                                    result = 1;
                            }
                            // Creates the missing counter row holding the value being returned.
                            PreparedStatement stmt = AGlobal.getConnection().prepareStatement(insertSql);
                            stmt.setInt(1, result);
                            stmt.setString(2, key);
                            stmt.executeUpdate();
                        }
               	        rs.close();
                        // Commits the counter change on the shared connection before the in-use
                        // check reads the data.
                        AGlobal.getConnection().commit();

                        if (!key.equalsIgnoreCase(MainId)) {
                            // the new id must not be in use yet
                            ResultSet existsRs = resultStmt.executeQuery(unionSql + baseFoot + unionWhereKeySql + key + whereResultSql + baseFoot + result);
                            if (existsRs.next())
                                result = 0;
                            existsRs.close();
                        }
                        break;
                    } catch (Exception exc) {
                        ErrorReport.process(exc);
                        result = 0;
                    }

                    // Reached only after an exception, since the success branch breaks. The wait
                    // of 0 to 19 ms spaces out the attempts.
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(20));
                } while (++retryCount < 3);
                
                // Only a positive id is returned; 0 falls through to the final return.
                if (result > 0)
                    return result;

            } catch (Exception exc) {
                ErrorReport.process(exc);

            } finally {
                // Close failures are reported, not thrown, so they cannot hide the id already
                // decided.
                try {
                    if (selectStmt != null) selectStmt.close();
		            if (resultStmt != null) resultStmt.close();
                } catch (Exception exc) {
                    ErrorReport.process(exc);
                }
            }
        } else
            return reserveNextId(key, baseFoot);

        return 0;
    }

    /**
     * Id generator that increments the counter with a plain update statement.
     *
     * @return the new id, or 0 if none could be obtained
     */
    private static int reserveNextId(String key, String baseFoot) {

        Statement resultStmt = null;
        PreparedStatement selectStmt = null;
        try {
            resultStmt = AGlobal.getConnection().createStatement();
            // Uses the static selectSql here, with no row locking and no updatable result set.
            selectStmt = AGlobal.getConnection().prepareStatement(selectSql);

            int retryCount = 0;
            int result = 0;

            do {
                selectStmt.setString(1, key);
                ResultSet rs = selectStmt.executeQuery();
                try {
                    if (rs.next()) {
	            		result = rs.getInt(1);
                        // Pre-increments before building the statement, so a stored 41 writes and
                        // returns 42.
                        resultStmt.executeUpdate(updateSql1 + ++result + updateSql2 + key);
                    } else {
                        result = 1;
                        if (!key.equalsIgnoreCase(MainId)) {
                            ResultSet maxRs = resultStmt.executeQuery(selectSql1 + baseFoot + whereKeySql + key);
                            result = 0;
                            boolean ok = maxRs.next();
                            if (ok) {
                                result = maxRs.getInt(1) + 1;
                            }
                            maxRs.close();
                            if (key.equalsIgnoreCase(UserId)) {
                                if (result < 100000)
                                    result = 100000;
                            } else if (result < 1)
                                result = 1;
                        }
                        PreparedStatement stmt = AGlobal.getConnection().prepareStatement(insertSql);
                        stmt.setInt(1, result);
                        stmt.setString(2, key);
                        stmt.executeUpdate();
                    }
            	    rs.close();
                    AGlobal.getConnection().commit();

                    // For maxCheckedId only, a counter that runs more than 10 ahead of maxSql's
                    // value is treated as bad. With a max of 100, a result of 115 runs maxSql2 for
                    // the key and starts another attempt, while 108 is accepted. The continue
                    // still counts toward the three attempts.
                    if (result > 0 && key.equalsIgnoreCase(maxCheckedId)) {
                        // compare with the biggest id in use
                        rs = resultStmt.executeQuery(maxSql);
                        // The result of next() is not checked, so maxSql is expected to return a
                        // row.
                        rs.next();
                        int maxId = rs.getInt(1);
                        rs.close();
                        if (result > maxId + 10) {
                            PreparedStatement stmt = AGlobal.getConnection().prepareStatement(maxSql2);
                            stmt.setString(1, key);
                            stmt.executeUpdate();
                            continue;
                        }
                    }

                    // MainId ids and failed attempts skip the in-use check.
                    if (result <= 0 || key.equalsIgnoreCase(MainId))
                        break;

                    // the new id must not be in use yet
                    rs = resultStmt.executeQuery(unionSql + baseFoot + unionWhereKeySql + key + whereResultSql + baseFoot + result);
                    // A hit means the id already exists, so the result is dropped.
                    if (rs.next())
                        result = 0;
                    rs.close();
                    if (result != 0)
                        break;

                    // After a clash, maxSql2 runs for the key, the same step taken after the gap
                    // check, and then the loop tries again.
                    PreparedStatement stmt = AGlobal.getConnection().prepareStatement(maxSql2);
                    stmt.setString(1, key);
                    stmt.executeUpdate();
                } catch (Exception exc) {
                    ErrorReport.process(exc);
                    result = 0;
                    // On this path the pause happens only after an exception, not after a clash.
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(20));
                }
            } while (++retryCount < 3);

            // Returns 0 if all three attempts ended without a positive id.
            if (result > 0)
                return result;

        } catch (Exception exc) {
            ErrorReport.process(exc);

        } finally {
            try {
                if (selectStmt != null) selectStmt.close();
                if (resultStmt != null) resultStmt.close();
            } catch (Exception exc) {
                ErrorReport.process(exc);
            }
        }

        return 0;
    }

    /**
     * Reads the counter row with selectSql2, without forUpdate, and returns the stored value plus
     * one. It returns 0 when no row exists or an error occurs, and writes nothing.
     */
    private static int queryNextId(String key) {
        int result = 0;
        Connection con = AGlobal.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            ps = con.prepareStatement(selectSql2);
    		ps.setString(1, key);
    		rs = ps.executeQuery();
            if (rs.next()) {
    			result = rs.getInt(1);
                result++;
            }
        } catch (Exception exc) {
            ErrorReport.process(exc);
        } finally {
        	try {
        		if (rs != null) rs.close();
        		if (ps != null) ps.close();
        	} catch (SQLException exc) {
        		ErrorReport.process(exc);
        	}
        }
     
        return result;
    }
 	
    /**
     * The key is both appended to selectSql3 and bound as its parameter. The floors apply only
     * when a row comes back, so an empty result still returns 0. A read value of 0 becomes 1, or
     * 100000 for the user key.
     */
    private static int queryNextIdByKey(String key) {
    	int result = 0;
    	Connection con = AGlobal.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
        	ps = con.prepareStatement(selectSql3 + key);
	    	ps.setString(1, key);
	       	rs = ps.executeQuery();
	       	if (rs.next()) {
	        	result = rs.getInt(1);
	            result++;
	        	if (key.equalsIgnoreCase(UserId)) {
	                if (result < 100000) {
	                	result = 100000;
	                }
	            } else if (result < 1) {
	            	result = 1;
	            }
	        }
      	} catch (Exception exc) {
          	ErrorReport.process(exc);
        } finally {
        	try {
        		if (rs != null) rs.close();
        		if (ps != null) ps.close();
        	} catch (SQLException exc) {
        		ErrorReport.process(exc);
        	}
        }
     
        return result;
    }

    /**
     * Falls back to the key-based query only when the counter read gives 0. Nothing is reserved,
     * so a later getNextId call may return a different number.
     */
    public static int peekNextId(String key) {
        int result = queryNextId(key);
        if (result == 0) {
        	result = queryNextIdByKey(key);
        }
     
        return result;
    }
}
