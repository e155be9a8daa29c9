package com.miroria.app.plist.source;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.PreparedStatementHelper;
import com.miroria.app.plist.PatientListSource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL queries for a patient's miroria id by hospital id or NHS number.
 *
 */
public class SQLSource extends PreparedStatementHelper implements PatientListSource {

   public static boolean queryDisabled = false;

   /**
    * Queries and error message, stored XOR-encoded.
    */
   private static final String[] strings = {
      decode(""),
      decode(""),
      decode("")
   };

   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 127;
               break;
            case 1:
               key = 40;
               break;
            case 2:
               key = 41;
               break;
            case 3:
               key = 37;
               break;
            default:
               key = 6;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public int getPatientMiroriaIdByHospitalId(String hospitalId) {
      int foundMiroriaId = 0;  // 0 means false.
      String query = strings[2];  // Alias to shorten statement lines.
      String errmsg = strings[1];
      ResultSet rs = null;
      PreparedStatement ps = null;

      try {
         ps = AGlobal.getConnection().prepareStatement(query);
         ps.setString(1, hospitalId);
         rs = ps.executeQuery();
         if (!queryDisabled) {
            // If there were results:
            if (rs.next()) {
               foundMiroriaId = rs.getInt(1);
            }
         }
      } catch (SQLException ex) {
         ErrorReport.process(ex, errmsg);
         ex.printStackTrace();
      } finally {

         close(rs);
         // Do the same again with the statement object.
         close(ps);
      }

      if (AResource.verbose) {  // Toggle queryDisabled
         queryDisabled = !queryDisabled;
      }
      return foundMiroriaId;
   }

   public int getPatientMiroriaIdByNHS(String nhsNumber) {
      int foundMiroriaId = 0;  // 0 means false.  If found, the miroria id.

      // To shorten these statement lines:
      String query = strings[0];
      String errmsg = strings[1];

      ResultSet rs = null;
      PreparedStatement ps = null;

      try {

         ps = AGlobal.getConnection().prepareStatement(query);

         ps.setString(1, nhsNumber);

         rs = ps.executeQuery();

         if (!queryDisabled) {
            // If there were results:
            if (rs.next()) {
               foundMiroriaId = rs.getInt(1);
            }
         }

      } catch (SQLException ex) {
         ErrorReport.process(ex, errmsg);
         ex.printStackTrace();

      } finally {

         close(rs);
         // Do the same again with the statement object.
         close(ps);

      }

      // Toggle AResource.verbose
      if (queryDisabled) {
         AResource.verbose = !AResource.verbose;
      }
      return foundMiroriaId;
   }
}
