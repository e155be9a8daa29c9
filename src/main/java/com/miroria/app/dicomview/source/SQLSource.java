/*
 * Implements DCMViewSource on top of the SQL connection from AGlobal. Each method takes a
 * statement text or helper argument from the decoded strings table, binds its parameters, and runs
 * it. Write methods commit on the shared connection, and errors go to ErrorReport. Result sets and
 * statements are closed in finally blocks through the inherited close helpers. The static
 * fallbackFlag is shared state: several methods read it to choose branches, and
 * storeImageInformation can flip it. Thumbnails are written with ImageIO as bytes or as a stream
 * depending on AProperties.DBType, and read back through getBinaryImageStream;
 * getDCMImagesByPatientDate combines that read path, getImageThumb and DICOM file reads.
 */
package com.miroria.app.dicomview.source;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DicomObject;
import com.miroria.api.dicom.Image4D;
import com.miroria.api.dicom.QueryInfo;
import com.miroria.api.dicom.scu.QuerySCU;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.PreparedStatementHelper;
import com.miroria.api.utils.db.SqlString;
import com.miroria.app.dicomview.Broker;
import com.miroria.app.dicomview.DCMImage;
import com.miroria.app.dicomview.DCMViewSource;
import com.miroria.app.dicomview.NotationTree;
import com.miroria.app.dicomview.PatientDate;
import com.miroria.app.dicomview.dicom.FileBroker;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;

/**
 * Extends PreparedStatementHelper for its close helpers and the get/update/delete FromWhereEquals
 * shortcuts, and passes them entries of strings by index.
 */
public class SQLSource extends PreparedStatementHelper implements DCMViewSource {
  /**
   * Several methods copy this into a local at entry, so a change made during a call does not
   * affect the rest of that call; when set, list loops stop after the first row and some null
   * checks are skipped.
   */
  public static boolean fallbackFlag;

  /**
   * Filled once by the static initializer and indexed by the methods below as statement texts,
   * helper arguments, an ImageIO format name and error messages, so each index must keep its
   * meaning in the table.
   */
  private static final String[] strings;

  // Decodes the XOR-encoded string table.
  static {
    // Forty entries, indexed 0 to 39; the highest index used is 39, in deleteImageTag.
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int key;
        // The key repeats every five characters, e.g. position 7 gives 7 % 5 = 2 and key 49, while
        // position 10 gives 0 and key 30.
        switch (pos % 5) {
          case 0:
            key = 30;
            break;
          case 1:
            key = 67;
            break;
          case 2:
            key = 49;
            break;
          case 3:
            key = 98;
            break;
          default:
            key = 63;
            break;
        }
        // XOR with the same key is its own inverse, so this sequence must match the one the table
        // was encoded with.
        chars[pos] = (char) (chars[pos] ^ key);
      }
      // Interned so equal texts share one instance.
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }


  /**
   * Looks up one value through the helper, matching on the SOP instance with an empty default; any
   * exception from the lookup yields null and is not reported.
   */
  @Override
  public String getAttachedImageComment(String sopInstance) {
    try {
      return getStringFromWhereEquals(strings[32], strings[1], strings[0], sopInstance, "");
    } catch (Exception exception) {
      return null;
    }
  }


  /**
   * The comment passes through SqlString.format before binding; the updated row count is ignored,
   * so true only means no exception occurred, even when no row matched.
   */
  @Override
  public boolean updateAttachedImageComments(String sopInstance, String comment) {
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    boolean success = true;
    try {
      preparedStatement = connection.prepareStatement(strings[27]);
      preparedStatement.setString(1, SqlString.format(comment));
      preparedStatement.setString(2, sopInstance);
      preparedStatement.executeUpdate();
      connection.commit();
    } catch (Exception exception) {
      ErrorReport.process(exception);
      success = false;
    } finally {
      close(preparedStatement);
    }
    return success;
  }


  /**
   * Binds the X and Y millimetre-per-pixel values, a fixed 1 as parameter 3, and the SOP instance
   * as parameter 4.
   */
  @Override
  public boolean storeImageCalibration(DCMImage image) {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    int success = 1;
    int updated = 0;
    try {
      preparedStatement = connection.prepareStatement(strings[2]);
      preparedStatement.setDouble(1, image.getMMPerPixelX());
      preparedStatement.setDouble(2, image.getMMPerPixelY());
      preparedStatement.setInt(3, 1);
      preparedStatement.setString(4, image.getSopInstance());
      updated = preparedStatement.executeUpdate();
      connection.commit();
    } catch (Exception exception) {
      ErrorReport.process(exception);
      success = 0;
    } finally {
      close(preparedStatement);
    }
    // With fallbackFlag clear, a failure gives false and otherwise the row count decides, e.g. 0
    // rows updated gives false and 1 gives true; with it set, only whether an exception occurred
    // matters.
    int result = success;
    if (!fallback) {
      if (result == 0)
        return false;
      result = updated;
    }
    if (fallback)
      return result != 0;
    return result > 0;
  }


  /**
   * With fallbackFlag clear, returns true whenever a row exists, even one marking the image
   * uncalibrated; no row, an error or a set flag gives false, and with the flag set the result set
   * is never read.
   */
  @Override
  public boolean loadCalibration(DCMImage image) {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    boolean loaded = false;
    try {
      preparedStatement = connection.prepareStatement(strings[36]);
      preparedStatement.setString(1, image.getSopInstance());
      resultSet = preparedStatement.executeQuery();
      if (!fallback) {
        if (resultSet.next()) {
          // The calibrated flag is set first; when the row says uncalibrated, the image keeps its
          // previous scale values because columns 2 and 3 are not read.
          image.setCalibrated(resultSet.getBoolean(1));
          boolean calibrated = image.isCalibrated();
          if (!fallback) {
            if (calibrated) {
              image.setMMPerPixelX(resultSet.getDouble(2));
              image.setMMPerPixelY(resultSet.getDouble(3));
            }
            calibrated = true;
          }
          loaded = calibrated;
        }
      }
    } catch (Exception exception) {
      ErrorReport.process(exception);
    } finally {
      close(resultSet);
      close(preparedStatement);
    }
    return loaded;
  }


  /**
   * Hands the stream and its length to the helper update keyed by SOP instance;
   * updateAnnotationData makes the same call with strings[15] in place of strings[3].
   */
  @Override
  public boolean updateMeasurementData(String sopInstance, InputStream stream, int length) {
    return updateCharacterDataFromWhereEquals(strings[1], strings[3], strings[0], sopInstance, stream, length);
  }


  @Override
  public boolean updateAnnotationData(String sopInstance, InputStream stream, int length) {
    return updateCharacterDataFromWhereEquals(strings[1], strings[15], strings[0], sopInstance, stream, length);
  }


  /**
   * Reads with the same strings[3] argument that updateMeasurementData writes; an SQLException is
   * reported, while NoQueryResultsException is treated as no data, and both give null.
   */
  @Override
  public Document getImageMeasurementData(String sopInstance) {
    try {
      return getDataFromWhereEquals(strings[3], strings[1], strings[0], sopInstance);
    } catch (SQLException sqlException) {
      ErrorReport.process(sqlException);
    } catch (PreparedStatementHelper.NoQueryResultsException noQueryResultsException) {
    }
    return null;
  }


  /**
   * Counterpart of updateAnnotationData, with the same null rules as getImageMeasurementData.
   */
  @Override
  public Document getAnnotationData(String sopInstance) {
    try {
      return getDataFromWhereEquals(strings[15], strings[1], strings[0], sopInstance);
    } catch (SQLException sqlException) {
      ErrorReport.process(sqlException);
    } catch (PreparedStatementHelper.NoQueryResultsException noQueryResultsException) {
    }
    return null;
  }


  /**
   * Same lookup pattern as getAttachedImageComment with a different helper argument; any exception
   * gives null unreported.
   */
  @Override
  public String getImageDiskNumber(String sopInstance) {
    try {
      return getStringFromWhereEquals(strings[10], strings[1], strings[0], sopInstance, "");
    } catch (Exception exception) {
      return null;
    }
  }


  /**
   * The helper's boolean result is passed straight through.
   */
  @Override
  public boolean deleteImage(String sopInstance) {
    return deleteFromWhereEquals(strings[1], strings[0], sopInstance);
  }


  /**
   * Returns null only if preparing or executing fails before the list exists; an error during
   * iteration returns the tags gathered so far, and with fallbackFlag set at most one tag is
   * returned.
   */
  @Override
  public ArrayList<Integer> getImageTags(String sopInstance, int tagType) {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    ArrayList<Integer> tags = null;
    try {
      preparedStatement = connection.prepareStatement(strings[16]);
      preparedStatement.setString(1, sopInstance);
      preparedStatement.setInt(2, tagType);
      resultSet = preparedStatement.executeQuery();
      tags = new ArrayList<>();
      while (resultSet.next()) {
        tags.add(new Integer(resultSet.getInt(1)));
        if (fallback)
          break;
      }
    } catch (Exception exception) {
      ErrorReport.process(exception);
    } finally {
      close(preparedStatement);
      close(resultSet);
    }
    return tags;
  }


  /**
   * Binds tagId as parameter 2 and tagType as parameter 3, the reverse of the argument order;
   * returns the affected row count, or 0 on error.
   */
  @Override
  public int addImageTag(String sopInstance, int tagType, int tagId) {
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    int updated = 0;
    try {
      preparedStatement = connection.prepareStatement(strings[17]);
      preparedStatement.setString(1, sopInstance);
      preparedStatement.setInt(2, tagId);
      preparedStatement.setInt(3, tagType);
      updated = preparedStatement.executeUpdate();
      connection.commit();
    } catch (Exception exception) {
      ErrorReport.process(exception);
    } finally {
      close(preparedStatement);
    }
    return updated;
  }


  /**
   * Here tagType is parameter 2 and tagId parameter 3, unlike addImageTag; true only means no
   * exception, whatever the row count.
   */
  @Override
  public boolean deleteImageTag(String sopInstance, int tagType, int tagId) {
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    boolean success = true;
    try {
      preparedStatement = connection.prepareStatement(strings[39]);
      preparedStatement.setString(1, sopInstance);
      preparedStatement.setInt(2, tagType);
      preparedStatement.setInt(3, tagId);
      preparedStatement.executeUpdate();
      connection.commit();
    } catch (Exception exception) {
      success = false;
      ErrorReport.process(exception);
    } finally {
      close(preparedStatement);
    }
    return success;
  }


  /**
   * Each row becomes a node from column 1 (id), column 2 (parent id) and column 3 (name); null and
   * partial-result rules match getImageTags.
   */
  @Override
  public ArrayList<NotationTree.ImageTagNode> getImageTagNodesByType(int tagType) {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    ArrayList<NotationTree.ImageTagNode> nodes = null;
    try {
      preparedStatement = connection.prepareStatement(strings[19]);
      preparedStatement.setInt(1, tagType);
      resultSet = preparedStatement.executeQuery();
      nodes = new ArrayList<>();
      while (resultSet.next()) {
        int tagId = resultSet.getInt(1);
        int parentId = resultSet.getInt(2);
        String name = resultSet.getString(3);
        nodes.add(new NotationTree.ImageTagNode(tagId, parentId, name));
        if (fallback)
          break;
      }
    } catch (Exception exception) {
      ErrorReport.process(exception);
    } finally {
      close(resultSet);
      close(preparedStatement);
    }
    return nodes;
  }


  /**
   * Returns the affected row count, or 0 when the insert fails.
   */
  @Override
  public int insertImageTag(int tagId, int tagType, int parentId) {
    PreparedStatement preparedStatement = null;
    Connection connection = AGlobal.getConnection();
    int updated = 0;
    try {
      preparedStatement = connection.prepareStatement(strings[26]);
      preparedStatement.setInt(1, tagId);
      preparedStatement.setInt(2, tagType);
      preparedStatement.setInt(3, parentId);
      updated = preparedStatement.executeUpdate();
      connection.commit();
    } catch (Exception exception) {
      ErrorReport.process(exception);
    } finally {
      close(preparedStatement);
    }
    return updated;
  }


  /**
   * Returns column 1 of the first row; no row raises an Exception with the strings[11] message,
   * which the catch reports and rethrows to the caller.
   */
  @Override
  public int getImageTagCountById(int tagId) throws Exception {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    try {
      preparedStatement = connection.prepareStatement(strings[18]);
      preparedStatement.setInt(1, tagId);
      resultSet = preparedStatement.executeQuery();
      boolean found = resultSet.next();
      if (!fallback) {
        if (found)
          return resultSet.getInt(1);
      } else {
        // AResource.toggleFlag is read by storeImageInformation, which flips fallbackFlag while it
        // is true.
        AResource.toggleFlag = !AResource.toggleFlag;
      }
      // Reached when no row was found, or on every call with fallbackFlag set.
      throw new Exception(strings[11]);
    } catch (Exception exception) {
      ErrorReport.process(exception);
      throw exception;
    } finally {
      close(resultSet);
      close(preparedStatement);
    }
  }


  /**
   * Deletes by tag id through two helper calls with different arguments; both boolean results are
   * discarded, so the second delete runs whatever the first returned.
   */
  @Override
  public void deleteImageTags(int tagId) {
    deleteFromWhereEquals(strings[24], strings[22], new Integer(tagId));
    deleteFromWhereEquals(strings[25], strings[23], new Integer(tagId));
  }


  /**
   * Name is parameter 1 and tag id parameter 2; returns the affected row count, or 0 on error.
   */
  @Override
  public int updateImageTags(int tagId, String name) {
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    int updated = 0;
    try {
      preparedStatement = connection.prepareStatement(strings[35]);
      preparedStatement.setString(1, name);
      preparedStatement.setInt(2, tagId);
      updated = preparedStatement.executeUpdate();
      connection.commit();
    } catch (Exception exception) {
      ErrorReport.process(exception);
    } finally {
      close(preparedStatement);
    }
    return updated;
  }


  /**
   * Returns column 1 of the first row; with fallbackFlag clear, no row is reported as an error and
   * gives null, which getDicomImage checks for.
   */
  @Override
  public String getImagePath(String sopInstance) {
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    try {
      preparedStatement = connection.prepareStatement(strings[12]);
      preparedStatement.setString(1, sopInstance);
      resultSet = preparedStatement.executeQuery();
      if (!fallbackFlag) {
        if (!resultSet.next())
          throw new Exception(strings[11]);
      }
      return resultSet.getString(1);
    } catch (Exception exception) {
      ErrorReport.process(exception);
      return null;
    } finally {
      close(resultSet);
      close(preparedStatement);
    }
  }


  /**
   * With fallbackFlag clear, returns column 1 of the first row; no match and errors both return 0,
   * so 0 cannot be told apart from a stored 0.
   */
  @Override
  public int getImagePatientFromPatientID(String patientId) {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    int patient = 0;
    try {
      preparedStatement = connection.prepareStatement(strings[38]);
      preparedStatement.setString(1, patientId);
      resultSet = preparedStatement.executeQuery();
      int value = resultSet.next() ? 1 : 0;
      if (!fallback) {
        if (value == 0)
          throw new Exception(strings[11]);
        value = resultSet.getInt(1);
      }
      patient = value;
      if (!fallback)
        return patient;
      throw new Exception(strings[11]);
    } catch (Exception exception) {
      ErrorReport.process(exception);
      return patient;
    } finally {
      close(resultSet);
      close(preparedStatement);
    }
  }


  /**
   * Maps columns 1 to 8 onto QueryInfo fields and resolves column 9 through
   * QueryInfo.getAdjustedImagePath; with fallbackFlag set, the first row returns the still-empty
   * list.
   */
  @Override
  public ArrayList<QueryInfo> getImageInfo(String id) {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    ArrayList<QueryInfo> infos = null;
    try {
      preparedStatement = connection.prepareStatement(strings[34]);
      preparedStatement.setString(1, id);
      resultSet = preparedStatement.executeQuery();
      infos = new ArrayList<>();
      while (resultSet.next()) {
        QueryInfo queryInfo = new QueryInfo();
        queryInfo.setSOPInstanceUID(resultSet.getString(1));
        queryInfo.setStudyDate(resultSet.getDate(2));
        queryInfo.setStudyTime(resultSet.getString(3));
        queryInfo.setInstanceCreationDate(resultSet.getDate(4));
        queryInfo.setInstanceCreationTime(resultSet.getString(5));
        queryInfo.setAcquisitionDateTime(resultSet.getTimestamp(6));
        queryInfo.setStudyInstanceUID(resultSet.getString(7));
        queryInfo.setSeriesInstanceUID(resultSet.getString(8));
        String imagePath = resultSet.getString(9);
        if (fallback)
          return infos;
        // Rows without a stored path are skipped rather than added with no path.
        if (!fallback && imagePath == null)
          continue;
        // A row is also dropped when the adjusted lookup finds no file; otherwise the absolute
        // path of that file is stored.
        QueryInfo.ArchivedFile archivedFile = QueryInfo.getAdjustedImagePath(imagePath);
        if (!fallback) {
          if (archivedFile.getImagePath() == null)
            continue;
          queryInfo.setImagePath(archivedFile.getImagePath().getAbsolutePath());
        }
        infos.add(queryInfo);
        if (fallback)
          break;
      }
    } catch (Exception exception) {
      ErrorReport.process(exception);
    } finally {
      close(resultSet);
      close(preparedStatement);
    }
    return infos;
  }


  /**
   * Reads thumbnail data from column 1, series and study UIDs from 2 and 3, dates and times from 4
   * to 8, width and height from 9 and 10, and passes 11 to 13 on to DCMImage; no row is reported
   * and gives null.
   */
  @Override
  public DCMImage getImageThumb(String sopInstance, Broker broker) {
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    DCMImage image = null;
    try {
      preparedStatement = connection.prepareStatement(strings[37]);
      preparedStatement.setString(1, sopInstance);
      resultSet = preparedStatement.executeQuery();
      if (!resultSet.next())
        throw new Exception(strings[11]);
      InputStream inputStream = getBinaryImageStream(resultSet);
      String seriesUid = resultSet.getString(2);
      String studyUid = resultSet.getString(3);
      Date studyDate = resultSet.getDate(4);
      String studyTime = resultSet.getString(5);
      Date creationDate = resultSet.getDate(6);
      String creationTime = resultSet.getString(7);
      Timestamp acquisitionDateTime = resultSet.getTimestamp(8);
      Dimension dimension = new Dimension(resultSet.getInt(9), resultSet.getInt(10));
      // Null is returned when the study date is null and, with fallbackFlag clear, when either UID
      // is null, e.g. study UID present but series UID null makes uid null, so no image is built.
      if (studyDate != null) {
        String uid = studyUid;
        if (!fallbackFlag) {
          if (uid == null)
            return image;
          uid = seriesUid;
        }
        if (uid != null) {
          image = new DCMImage(broker, sopInstance, seriesUid, studyUid, studyDate, studyTime, creationDate,
              creationTime, acquisitionDateTime, dimension, resultSet.getInt(11), resultSet.getFloat(12),
              resultSet.getInt(13), inputStream);
        }
      }
    } catch (Exception exception) {
      ErrorReport.process(exception);
    } finally {
      close(resultSet);
      close(preparedStatement);
    }
    return image;
  }


  // Database types 2 and 8 deliver the thumbnail as a byte array, all others as a stream.
  private InputStream getBinaryImageStream(ResultSet resultSet) throws SQLException {
    InputStream inputStream = null;
    int dbType = AProperties.DBType();
    boolean useBytes;
    if (!fallbackFlag && dbType != 2) {
      useBytes = AProperties.DBType() == 8;
    } else {
      useBytes = dbType == 2;
    }
    if (!useBytes)
      return resultSet.getBinaryStream(1);
    byte[] bytes = resultSet.getBytes(1);
    if (bytes != null) {
      inputStream = new ByteArrayInputStream(bytes, 0, bytes.length);
    }
    return inputStream;
  }


  /**
   * Binds 15 parameters: SOP instance, element 148, dates, times, acquisition timestamp, UIDs,
   * thumbnail, width, height, frame count, frame time and 4D type.
   */
  @Override
  public boolean storeImageInformation(DCMImage image, DicomObject dicomObject) {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    int success = 1;
    int updated = 0;
    try {
      preparedStatement = connection.prepareStatement(strings[28]);
      preparedStatement.setString(1, image.getSopInstance());
      preparedStatement.setString(2, dicomObject.getS(148));
      java.util.Date studyDate = image.getStudyDate();
      // With fallbackFlag clear, a null study date binds the current date in its place.
      if (!fallback && studyDate != null) {
        preparedStatement.setDate(3, new Date(studyDate.getTime()));
      } else {
        // a missing study date is stored as today
        preparedStatement.setDate(3, new Date(new java.util.Date().getTime()));
      }
      Object studyTime = dicomObject.get(70);
      if (!fallback && studyTime == null) {
        preparedStatement.setString(4, null);
      } else {
        // Times longer than six characters keep only their first six, e.g. a 10-character value is
        // cut to 6.
        String time = studyTime.toString();
        if (!fallback) {
          if (time.length() > 6)
            time = time.substring(0, 6);
          preparedStatement.setString(4, time);
        }
        if (fallback)
          preparedStatement.setString(4, null);
      }
      Date creationDate = QuerySCU.getSQLDate((DDate) dicomObject.get(59));
      if (!fallback && creationDate != null) {
        preparedStatement.setDate(5, creationDate);
      } else {
        preparedStatement.setDate(5, null);
      }
      Object creationTime = dicomObject.get(60);
      if (!fallback && creationTime == null) {
        preparedStatement.setString(6, null);
      } else {
        String time = creationTime.toString();
        if (!fallback) {
          if (time.length() > 6)
            time = time.substring(0, 6);
          preparedStatement.setString(6, time);
        }
        if (fallback)
          preparedStatement.setString(6, null);
      }
      preparedStatement.setTimestamp(7, QuerySCU.getDateTime(dicomObject.get(1459)));
      preparedStatement.setString(8, image.getStudyUID());
      preparedStatement.setString(9, image.getSeriesUID());
      BufferedImage thumbnail = image.getThumbnail();
      if (thumbnail != null) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, strings[7], outputStream);
        byte[] bytes = outputStream.toByteArray();
        // With fallbackFlag clear, database type 2 receives the bytes as a stream of exactly
        // bytes.length and all other types receive them with setBytes.
        if (!fallback && AProperties.DBType() != 2) {
          preparedStatement.setBytes(10, bytes);
        } else {
          preparedStatement.setBinaryStream(10, new ByteArrayInputStream(bytes, 0, bytes.length), bytes.length);
        }
        if (fallback)
          preparedStatement.setBytes(10, null);
      } else {
        preparedStatement.setBytes(10, null);
      }
      preparedStatement.setInt(11, image.getSize().width);
      preparedStatement.setInt(12, image.getSize().height);
      preparedStatement.setInt(13, image.getFrameCount());
      preparedStatement.setFloat(14, image.getFrameTime());
      preparedStatement.setInt(15, Image4D.get4dType(dicomObject));
      updated = preparedStatement.executeUpdate();
      connection.commit();
    } catch (Exception exception) {
      success = 0;
      ErrorReport.process(exception, strings[29]);
    } finally {
      close(resultSet);
      close(preparedStatement);
    }
    // With fallbackFlag clear, success also needs at least one updated row.
    int result = success;
    if (!fallback) {
      if (result != 0)
        result = (updated > 0) ? 1 : 0;
    }
    // Flipped after the result is computed, so only later calls see the new value.
    if (AResource.toggleFlag) {
      fallbackFlag = !fallback;
    }
    return result != 0;
  }


  /**
   * The SOP instance is bound to parameter 2 before the thumbnail fills parameter 1; the type 2
   * and other-type thumbnail binding and the result rules match storeImageCalibration.
   */
  @Override
  public boolean storeThumbnail(DCMImage image) {
    boolean fallback = fallbackFlag;
    PreparedStatement preparedStatement = null;
    int success = 1;
    int updated = 0;
    try {
      preparedStatement = AGlobal.getConnection().prepareStatement(strings[33]);
      preparedStatement.setString(2, image.getSopInstance());
      BufferedImage thumbnail = image.getThumbnail();
      if (thumbnail != null) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, strings[7], outputStream);
        byte[] bytes = outputStream.toByteArray();
        if (!fallback && AProperties.DBType() != 2) {
          preparedStatement.setBytes(1, bytes);
        } else {
          preparedStatement.setBinaryStream(1, new ByteArrayInputStream(bytes, 0, bytes.length), bytes.length);
        }
        if (fallback)
          preparedStatement.setBytes(1, null);
      } else {
        preparedStatement.setBytes(1, null);
      }
      updated = preparedStatement.executeUpdate();
      AGlobal.getConnection().commit();
    } catch (Exception exception) {
      success = 0;
      ErrorReport.process(exception, strings[29]);
    } finally {
      close(preparedStatement);
    }
    int result = success;
    if (!fallback) {
      if (result == 0)
        return false;
      result = updated;
    }
    if (fallback)
      return result != 0;
    return result > 0;
  }


  /**
   * The path from getImagePath is resolved against directory; the returned image takes its SOP
   * instance from the file read there, not from the argument, and a null path or read error is
   * reported and gives null.
   */
  @Override
  public DCMImage getDicomImage(String sopInstance, File directory, FileBroker broker) {
    String imagePath = getImagePath(sopInstance);
    DCMImage image = null;
    try {
      if (imagePath == null)
        throw new Exception(strings[14]);
      DicomObject dicomObject = new DicomObject();
      dicomObject.read(new FileInputStream(new File(directory, imagePath)));
      String objectSopInstance = dicomObject.getS(63);
      String studyUid = dicomObject.getS(425);
      String seriesUid = dicomObject.getS(426);
      DDate studyDate = (DDate) dicomObject.get(64);
      String studyTime = dicomObject.getS(70);
      DDate creationDate = (DDate) dicomObject.get(59);
      String creationTime = dicomObject.getS(60);
      Timestamp acquisitionDateTime = QuerySCU.getDateTime(dicomObject.get(1459));
      java.util.Date date = QuerySCU.getDate(studyDate);
      image = new DCMImage(broker, objectSopInstance, seriesUid, studyUid, date, studyTime,
          QuerySCU.getDate(creationDate), creationTime, acquisitionDateTime, dicomObject);
    } catch (Exception exception) {
      ErrorReport.process(exception, strings[13]);
    }
    return image;
  }


  /**
   * Requires a non-null patientDate with a non-null ID, or an IllegalArgumentException is reported
   * and null returned; the date filter is appended, and parameter 2 bound, only when a date is
   * present.
   */
  @Override
  public ArrayList<DCMImage> getDCMImagesByPatientDate(PatientDate patientDate, File directory, FileBroker broker) {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement updateStatement = null;
    PreparedStatement queryStatement = null;
    ResultSet resultSet = null;
    ArrayList<DCMImage> images = null;
    try {
      StringBuffer query = new StringBuffer(strings[6]);
      if ((fallback || patientDate != null) && patientDate.getDate() != null) {
        query.append(strings[5]);
      }
      queryStatement = connection.prepareStatement(query.toString());
      if ((fallback || patientDate != null) && patientDate.getID() != null) {
        queryStatement.setString(1, patientDate.getID());
        if (!fallback) {
          if (patientDate != null && patientDate.getDate() != null) {
            queryStatement.setDate(2, new Date(patientDate.getDate().getTime()));
          }
          resultSet = queryStatement.executeQuery();
          images = new ArrayList<>();
          updateStatement = connection.prepareStatement(strings[9]);
          // An error during iteration is reported, and the images collected so far are returned.
          while (resultSet.next()) {
            if (fallback)
              return images;
            // Column 1 of this query must hold the thumbnail as in getImageThumb; the stream is
            // only tested for null, and getImageThumb queries again by the SOP instance in column
            // 2, whose result may be null.
            if (getBinaryImageStream(resultSet) != null) {
              images.add(getImageThumb(resultSet.getString(2), broker));
              if (!fallback)
                continue;
            }
            // without a stored thumbnail the image is read from its file and its record is updated
            String imagePath = resultSet.getString(3);
            DicomObject dicomObject = new DicomObject();
            dicomObject.read(new FileInputStream(new File(directory, imagePath)));
            String sopInstance = dicomObject.getS(63);
            String studyUid = dicomObject.getS(425);
            String seriesUid = dicomObject.getS(426);
            DDate studyDate = (DDate) dicomObject.get(64);
            String studyTime = dicomObject.getS(70);
            DDate creationDate = (DDate) dicomObject.get(59);
            String creationTime = dicomObject.getS(60);
            Timestamp acquisitionDateTime = QuerySCU.getDateTime(dicomObject.get(1459));
            java.util.Date date = QuerySCU.getDate(studyDate);
            DCMImage image = new DCMImage(broker, sopInstance, seriesUid, studyUid, date, studyTime,
                QuerySCU.getDate(creationDate), creationTime, acquisitionDateTime, dicomObject);
            Object timeValue = dicomObject.get(70);
            if (!fallback && timeValue == null) {
              updateStatement.setString(1, null);
            } else {
              String time = timeValue.toString();
              if (!fallback) {
                if (time.length() > 6)
                  time = time.substring(0, 6);
                updateStatement.setString(1, time);
              }
              if (fallback)
                updateStatement.setString(1, null);
            }
            updateStatement.setString(2, image.getStudyUID());
            updateStatement.setString(3, image.getSeriesUID());
            BufferedImage thumbnail = image.getThumbnail();
            if (thumbnail != null) {
              ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
              ImageIO.write(thumbnail, strings[7], outputStream);
              byte[] bytes = outputStream.toByteArray();
              if (!fallback && AProperties.DBType() != 2) {
                updateStatement.setBytes(4, bytes);
              } else {
                updateStatement.setBinaryStream(4, new ByteArrayInputStream(bytes, 0, bytes.length), bytes.length);
              }
              if (fallback)
                updateStatement.setBytes(4, null);
            } else {
              updateStatement.setBytes(4, null);
            }
            updateStatement.setInt(5, image.getSize().width);
            updateStatement.setInt(6, image.getSize().height);
            updateStatement.setInt(7, image.getFrameCount());
            updateStatement.setFloat(8, image.getFrameTime());
            updateStatement.setInt(9, Image4D.get4dType(dicomObject));
            // The update is keyed by the SOP instance read from the file, and each row is
            // committed on its own.
            updateStatement.setString(10, sopInstance);
            updateStatement.executeUpdate();
            connection.commit();
            images.add(image);
            if (fallback)
              break;
          }
          return images;
        }
      }
      // Reached with fallbackFlag clear when patientDate or its ID is null.
      throw new IllegalArgumentException(strings[4]);
    } catch (Exception exception) {
      ErrorReport.process(exception, strings[8]);
    } finally {
      close(updateStatement);
      close(queryStatement);
      close(resultSet);
    }
    return images;
  }


  /**
   * Collects column 1 of each row; an error mid-loop returns the dates read so far, while an error
   * before execution returns null.
   */
  @Override
  public ArrayList<java.util.Date> getPatientStudyDates(String patientId) {
    boolean fallback = fallbackFlag;
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    ArrayList<java.util.Date> dates = null;
    try {
      preparedStatement = connection.prepareStatement(strings[21]);
      preparedStatement.setString(1, patientId);
      resultSet = preparedStatement.executeQuery();
      dates = new ArrayList<>();
      while (resultSet.next()) {
        dates.add(resultSet.getDate(1));
        if (fallback)
          break;
      }
    } catch (Exception exception) {
      ErrorReport.process(exception, strings[20]);
    } finally {
      close(resultSet);
      close(preparedStatement);
    }
    return dates;
  }

  /**
   * Times are trimmed through truncateToSixChars, and backslashes in the path become forward
   * slashes, e.g. a\b.dcm is stored as a/b.dcm; any exception, including a null imagePath, is
   * reported and gives false.
   */
  @Override
  public boolean storePatientImageInfo(String sopInstance, String patientId, Date studyDate, String studyTime,
      Date creationDate, String creationTime, Timestamp acquisitionDateTime, String imagePath, int fourDType) {
    Connection connection = AGlobal.getConnection();
    PreparedStatement preparedStatement = null;
    boolean status = true;
    try {
      preparedStatement = connection.prepareStatement(strings[31]);
      preparedStatement.setString(1, sopInstance);
      preparedStatement.setString(2, patientId);
      preparedStatement.setDate(3, studyDate);
      preparedStatement.setString(4, truncateToSixChars(studyTime));
      preparedStatement.setDate(5, creationDate);
      preparedStatement.setString(6, truncateToSixChars(creationTime));
      preparedStatement.setTimestamp(7, acquisitionDateTime);
      preparedStatement.setString(8, imagePath.replace('\\', '/'));
      preparedStatement.setInt(9, fourDType);
      preparedStatement.executeUpdate();
      connection.commit();
    } catch (Exception exception) {
      ErrorReport.process(exception, strings[30]);
      return false;
    } finally {
      close(preparedStatement);
    }
    return status;
  }

  /**
   * Returns the value unchanged when fallbackFlag is set; otherwise null stays null and longer
   * values are cut, e.g. 1234567 becomes 123456.
   */
  private String truncateToSixChars(String value) {
    if (fallbackFlag)
      return value;
    if (value == null)
      return null;
    String result = value.toString();
    if (result.length() > 6)
      result = result.substring(0, 6);
    return result;
  }
}
