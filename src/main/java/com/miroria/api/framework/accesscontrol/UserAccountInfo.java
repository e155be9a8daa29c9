package com.miroria.api.framework.accesscontrol;

import com.miroria.api.utils.AttributeMap;

import java.util.Date;

/**
 * <p> encapsulates all data to be returned by an  authentication object. A user that is correctly authorized in the system returns this object.
 */
public interface UserAccountInfo
{
  public AttributeMap getUserPermissions();

  public void setPermissions( AttributeMap map );

  /**
   * This returns raw bytes rather than a String, so a caller can overwrite them when done. Whether
   * this is the held array or a copy depends on the implementation.
   */
  public byte[] getUserPwd();

  /**
   * Retrieve the date that the password was last changed.
   *
   * @return the date
   */
  public Date getPasswordLastChangedDate();

  /**
   * Set the date that the password was lst changed.
   *
   * @param date the date
   */
  public void setPasswordLastChangedDate( Date date );

  public void setUserPwd( byte[] ii_pwd );

  /**
   * Retrieves the comments.
   *
   * @return the comments
   */
  public String getComments();

  /**
   * Sets the comments field.
   *
   * @param comments the comments
   */
  public void setComments( String comments );

  /**
   * Determines if the user account is suspended or not.
   *
   * @return true if it is, false if not.
   */
  public boolean isSuspended();

  /**
   * Marks the user as suspended.
   *
   * @param suspended the status flag.
   */
  public void setSuspended( boolean suspended );

  /**
   * There is no setter for the user name or for the last login date, so both stay as set by
   * whoever built the object.
   */
  public String getUserName();

  /**
   * Retrieve the user Id.
   *
   * @return the user Id.
   */
  public int getUserId();

  /**
   * Set the user Id.
   *
   * @param id the user Id.
   */
  public void setUserId( int id );

  /**
   * Retrieve the user group.
   *
   * @return the user group.
   */
  public int getUserGroup();

  /**
   * Set the user group Id.
   *
   * @param id the group id.
   */
  public void setUserGroup( int id );

  /**
   * Retrieve the email address.
   *
   * @return the email address.
   */
  public String getEmailAddress();

  /**
   * Set the email address.
   *
   * @param address the email address.
   */
  public void setEmailAddress( String address );

  /**
   * Retrieve the departments.
   *
   * @return the departments.
   */
  public String getDepartments();

  /**
   * Set the departments field.
   *
   * @param dept the department
   */
  public void setDepartments( String dept );

  /**
   * Retrieve the last login date.
   *
   * @return the last login date.
   */
  public Date getLastLogin();
}
