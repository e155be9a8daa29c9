package com.miroria.api.setup.authentication;

import com.miroria.api.framework.accesscontrol.AuthenticatedSessionFailure;
import com.miroria.api.framework.accesscontrol.AuthenticationCancelledException;
import com.miroria.api.framework.accesscontrol.AuthenticationExitStatus;
import com.miroria.api.framework.accesscontrol.AuthenticationInteractionObject;
import com.miroria.api.framework.accesscontrol.AuthenticationSession;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.StringHlpr;

import java.awt.event.ActionListener;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current user, checks access with a fresh sign-in where the current user lacks it,
 * and holds the password strength rules.
 */
public class AuthenticationMngr {

  /** The setting holding the required password strength (a PasswordStrength name). */
  static final String STRENGTH_KEY = "password.strength";
  /** The number of permissions a group can be given. */
  static final int PERMISSION_COUNT = 32;

  private static AuthenticationMngr instance;
  private static ActionListener applicationEventHandler;

  private UserAccountInfo currentUser;

  private AuthenticationMngr() {
  }

  public static synchronized AuthenticationMngr getAuthMngr() {
    if (instance == null) instance = new AuthenticationMngr();
    return instance;
  }

  /** The handler of the application's menu actions. */
  public static void setApplicationEventHandler(ActionListener handler) {
    applicationEventHandler = handler;
  }

  public UserAccountInfo getCurrentUser() {
    return currentUser;
  }

  public void setCurrentUser(UserAccountInfo user) {
    currentUser = user;
  }

  /**
   * Runs the session when the user has the permission; otherwise asks for a user who has it.
   */
  public void checkAccessAuthenticate(UserAccountInfo user, int permission, AuthenticationSession session,
      AuthenticationInteractionObject authentication) {
    if (user != null && AGlobal.getAuthorizationProvider().checkAccess(user, permission)) {
      session.authenticatedSession();
      return;
    }
    checkAccessAuthenticateUser(permission, session, authentication);
  }

  /** Asks for a sign-in, then runs the session when that user has the permission. */
  public void checkAccessAuthenticateUser(int permission, AuthenticationSession session,
      AuthenticationInteractionObject authentication) {
    UserAccountInfo user;
    try {
      user = AGlobal.getAuthenticationProvider().authenticate(authentication);
    } catch (AuthenticationCancelledException e) {
      session.authenticationFailed(AuthenticatedSessionFailure.CANCELLED);
      return;
    }
    if (user == null) {
      session.authenticationFailed(authentication.getExitStatus() == AuthenticationExitStatus.EXIT_CANCEL
          ? AuthenticatedSessionFailure.CANCELLED : AuthenticatedSessionFailure.INCORRECT_CREDENTIALS);
    } else if (!AGlobal.getAuthorizationProvider().checkAccess(user, permission)) {
      session.authenticationFailed(AuthenticatedSessionFailure.NOT_AUTHORIZED);
    } else {
      session.authenticatedSession();
    }
  }

  /** The permissions (facilities) a group can be given: id and id as text. */
  public List<Map.Entry<String, String>> getFacilities() {
    List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
    for (int i = 1; i <= PERMISSION_COUNT; i++) {
      list.add(new AbstractMap.SimpleEntry<String, String>(String.valueOf(i), String.valueOf(i)));
    }
    return list;
  }

  /** The text shown for a permission. */
  public String getPermissionLocalizedText(String permissionId) {
    return permissionId;
  }

  // ---- password strength

  public static boolean existsPasswordStrengthRequirements() {
    return getPasswordStrengthRequirements() != null;
  }

  /** The required strength, or null when none is set. */
  public static PasswordStrength getPasswordStrengthRequirements() {
    String v = AProperties.get(STRENGTH_KEY);
    return v == null ? null : StringHlpr.getEnumFromString(PasswordStrength.class, v, null);
  }

  public static boolean passwordStrengthOk(String password) {
    PasswordStrength required = getPasswordStrengthRequirements();
    return required == null || calculateStrength(password).compareTo(required) >= 0;
  }

  /** Strength from the length and the kinds of character used (lower, upper, digits, others). */
  public static PasswordStrength calculateStrength(String password) {
    boolean lower = false, upper = false, digit = false, other = false;
    for (char c : password.toCharArray()) {
      if (Character.isLowerCase(c)) lower = true;
      else if (Character.isUpperCase(c)) upper = true;
      else if (Character.isDigit(c)) digit = true;
      else other = true;
    }
    int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
    int len = password.length();
    if (len < 6) return PasswordStrength.VERY_WEAK;
    int score = kinds + (len >= 8 ? 1 : 0) + (len >= 12 ? 1 : 0);
    if (score <= 2) return PasswordStrength.WEAK;
    if (score == 3) return PasswordStrength.OK;
    if (score <= 5) return PasswordStrength.STRONG;
    return PasswordStrength.VERY_STRONG;
  }
}
