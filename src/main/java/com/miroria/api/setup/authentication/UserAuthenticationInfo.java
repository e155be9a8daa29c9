package com.miroria.api.setup.authentication;

import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.utils.AttributeMap;

import java.util.Arrays;
import java.util.Date;

/**
 * Specifies information for a user.  Sub-classes should define more information.
 * This class enforces the getUserName() API to insure a user name is
 * always available.  When no user name is set, the defaultUserName is returned.
 */
public class UserAuthenticationInfo implements UserAccountInfo
{
    protected boolean trueAuthentication = true;
    protected String userName = "";
    private String emailAddress = "";
    private String departments = "";
    private byte[] userPwd;
    private int userGroup;
    private int userId = 0;
    protected Date passwordChanged = null;
    private boolean suspended = false;
    private AttributeMap userPermissions = null;
    private String comments = "";
    private Date lastLogin = null;

    // -- String obfuscation
    private final static String defaultUserName = unmask("");

    /**
     * Reverses the XOR masking of a string constant.
     */
    private static String unmask(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 5)
            {
                case 0: mask = 9; break;
                case 1: mask = 119; break;
                case 2: mask = 121; break;
                case 3: mask = 60; break;
                default: mask = 124; break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Creates a user that is not from authentication.  This is used to establish a default user.
     */
    protected UserAuthenticationInfo(String userName, byte[] pwd)
    {
        this(0, userName, pwd, 0, false, null, "",
                "", "");
        trueAuthentication = false;
    }

    /**
     * Creates the object with information
     */
    protected UserAuthenticationInfo(int userId,
                                     String userName,
                                     byte[] userPwd,
                                     int userGroup,
                                     boolean isSuspended,
                                     Date passwordChanged,
                                     String emailAddress,
                                     String departments,
                                     String comments)
    {
        this.userId = userId;
        this.userName = userName;
        this.userPwd = userPwd;
        this.userGroup = userGroup;
        this.suspended = isSuspended;
        this.emailAddress = emailAddress;
        this.passwordChanged = passwordChanged;
        trueAuthentication = true;
        this.departments = departments;
        this.comments = comments;
    }

    /**
     * Copies the informatino from another user.
     */
    protected void setInfo(UserAccountInfo accountInfo)
    {
        this.userId = accountInfo.getUserId();
        this.userName = accountInfo.getUserName();
        this.userPwd = accountInfo.getUserPwd();
        this.userGroup = accountInfo.getUserGroup();
        this.suspended = accountInfo.isSuspended();
        this.emailAddress = accountInfo.getEmailAddress();
        this.passwordChanged = accountInfo.getPasswordLastChangedDate();
        trueAuthentication = true;
        this.userPermissions = accountInfo.getUserPermissions();
        this.departments = accountInfo.getDepartments();
    }

    /**
     * @return the userPermissions
     */
    @Override
    public AttributeMap getUserPermissions()
    {
        return userPermissions;
    }

    /**
     * @return the userGroup
     */
    @Override
    public int getUserGroup()
    {
        return userGroup;
    }

    /**
     * @param userGroup the userGroup to set
     */
    @Override
    public void setUserGroup(int userGroup)
    {
        this.userGroup = userGroup;
    }

    /**
     * @return the userPwd
     */
    @Override
    public byte[] getUserPwd()
    {
        return userPwd;
    }

    /**
     * @param userPwd the userPwd to set
     */
    @Override
    public void setUserPwd(byte[] userPwd)
    {
        this.userPwd = userPwd;
    }

    /**
     * Sets the permissions list
     */
    @Override
    public void setPermissions(AttributeMap permissions)
    {
        userPermissions = permissions;
    }

    /**
     * Compares the stored password with the given one.
     */
    public boolean passwordEquals(byte[] buffer)
    {
        return Arrays.equals(userPwd, buffer);
    }

    /**
     * @InheritDoc
     */
    @Override
    public void setComments(String s)
    {
        this.comments = s;
    }

    /**
     * @InheritDoc
     */
    @Override
    public String getComments()
    {
        return comments;
    }

    /**
     * @InheritDoc
     */
    @Override
    public void setDepartments(String s)
    {
        this.departments = s;
    }

    /**
     * @InheritDoc
     */
    @Override
    public String getDepartments()
    {
        return departments;
    }

    /**
     * Gets the email address
     * @return The email address assigned to the user
     */
    @Override
    public String getEmailAddress()
    {
        return emailAddress;
    }

    /**
     * Sets the email address for the user
     * @param address This is the e-mail address
     */
    @Override
    public void setEmailAddress(String address)
    {
        this.emailAddress = address;
    }

    /**
     * Indicates if the account has been suspended
     * @return True if currently suspended, false otherwise
     */
    @Override
    public boolean isSuspended()
    {
        return suspended;
    }

    /**
     * @param suspended the suspended to set
     */
    @Override
    public void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }

    /**
     * The unique identifier for the account
     * @return Identification for the user
     */
    @Override
    public int getUserId()
    {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    @Override
    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    /**
     * The name associated to the account
     * @return The user name, or the default name when none is set
     */
    @Override
    public String getUserName()
    {
        if (userName != null && userName.length() != 0)
            return userName;
        return defaultUserName;
    }

    @Override
    public Date getPasswordLastChangedDate()
    {
        return passwordChanged;
    }
    @Override
    public void setPasswordLastChangedDate(Date date)
    {
        this.passwordChanged = date;
    }

    public void setLastLogin(Date d)
    {
        lastLogin = d;
    }

    @Override
    public Date getLastLogin()
    {
        return lastLogin;
    }

}
