/*
 * Starts the desktop application from the command line. main reads flags into local settings, may
 * bind a local server socket so that only one instance runs, redirects the standard streams to
 * logs, and then hands off to either startApplication or startHeadless. startApplication runs a
 * fixed sequence: Java version check, database connection and setup, property loading, access
 * controller choice, user logon with a license check, and password expiry. It then starts record
 * locking, functionality providers, the host system and daemon plugins before showing the frame.
 * startHeadless only connects, sets up the database and runs the update check before exiting,
 * while all texts and property keys come from the strings table built in the static initialiser.
 */
package com.miroria.mainframe;

import com.miroria.api.framework.DataAccessController;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.Preparable;
import com.miroria.api.framework.PrepareException;
import com.miroria.api.framework.accesscontrol.IncorrectCredentialsException;
import com.miroria.api.framework.accesscontrol.NoSuchUserExistsException;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.framework.plugin.MiroriaPlugin;
import com.miroria.api.framework.plugin.PluginContainer;
import com.miroria.api.framework.plugin.PluginManager;
import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayAccessModule;
import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayFunctionalityProvider;
import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayHostSystemModule;
import com.miroria.api.framework.provider.FunctionalityProviderMngr;
import com.miroria.api.framework.provider.IFunctionalityType;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.Password;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.setup.authentication.ChangePassword;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.AuditTrail;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.Log;
import com.miroria.api.utils.PropertiesEx;
import com.miroria.api.utils.Version;
import com.miroria.app.mainframe.LicenseClient;
import com.miroria.app.mainframe.resource.Resource;
import com.miroria.app.print.GeneralReportProvider;
import com.miroria.app.setup.HostSystemFunctionality;
import com.vladium.utils.ClassLoaderResolver;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class MiroriaFrame {
  /**
   * Localised resource bundle for the current locale, used to look up dialog texts by key; it is
   * loaded in the static initialiser and loaded again in startApplication.
   */
  public static AResource resources;
  /**
   * Table of texts read by fixed index throughout the class; it is built once in the static
   * initialiser, so each index used below must be under 92.
   */
  private static final String[] strings;

  static {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", ""
    };
    // The output size is fixed at 92, so the loop reads exactly that many entries from the encoded
    // array; a shorter array would throw during class initialisation.
    String[] decoded = new String[92];
    // every character is XOR-ed with a key depending on its position
    for (int index = 0; index < decoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        // The key cycles with period five over the character position: positions 0, 5, 10 use
        // 0x01, positions 1, 6 use 0x68, then 0x05, 0x6f and 0x53; applying the same XOR twice
        // gives back the input.
        chars[pos] ^= ((pos % 5) == 0 ? 0x0001 : ((pos % 5) == 1 ? 0x0068 :
          ((pos % 5) == 2 ? 0x0005 : ((pos % 5) == 3 ? 0x006f : 0x0053))));
      }
      // Interning lets equal entries share one instance.
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
    // Loaded here so the bundle exists before main runs; startApplication reloads it later.
    resources = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
  }

  /**
   * Parses the command line arguments, sets up logging and the single instance lock and
   * starts the application, or only prepares the database when no user interface is wanted.
   * @param args the command line arguments
   */
  public static void main (String [] args) {
    System.out.println(strings[61] );
    boolean logOutput = false, logError = true,
      auto_login = false, no_ui = false, testMode = false;
    // Default log size in bytes, kept when the size option is absent or parses to zero.
    int logSize = 32000;
    // Default lock port; a port of zero or less skips the single-instance lock entirely.
    int port = 9599;
    String dbMode = null, dbUser = null, dbPassword = null;

    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      // Options are matched case-insensitively, mostly by prefix, and the first matching branch in
      // this else-if chain wins.
      if (arg.equalsIgnoreCase(strings[56] )) {
        logOutput = false;
        logError = false;
      } else if (arg.equalsIgnoreCase(strings[69] )) {
        logOutput = false;
      } else if ((arg.length() > 7) && (arg.substring(0, 8).equalsIgnoreCase(strings[80] ))) {
        logOutput = true;
        int eq_indx = arg.indexOf('=');
        if (eq_indx > 0) {
          arg = arg.substring(eq_indx+1);
          int size = 0;
          // digits, optionally followed by a k/K or m/M multiplier
          for (int j = 0; j < arg.length(); j++) {
            char ch = arg.charAt(j);
            if (Character.isDigit(ch)) {
              // Characters other than digits and the multipliers are skipped. Example: '=64k'
              // gives 64 << 10 = 65536 bytes, and '=2M' gives 2 << 20 = 2097152.
              size = size * 10 + (ch - '0');
            } else if ((ch == 'k') || (ch == 'K')) {
              size = size << 10;
              break;
            } else if ((ch == 'm') || (ch == 'M')) {
              size = size << 20;
              break;
            }
          }
          // A result of zero, for example when no digits are given, keeps the default of 32000.
          if (size > 0) {
            logSize = size;
          }
        }
      } else if ((arg.length() > 4) && (arg.substring(0, 4).equalsIgnoreCase(strings[83] ))) {
        // The value is whatever follows the four-character prefix; it is resolved later by
        // resolveDbMode.
        dbMode = arg.substring(4);
      } else if ((arg.length() > 6) && (arg.substring(0, 6).equalsIgnoreCase(strings[64] ))) {
        dbUser = arg.substring(6);
      } else if ((arg.length() > 5) && (arg.substring(0, 5).equalsIgnoreCase(strings[65] ))) {
        dbPassword = arg.substring(5);
      } else if (arg.toLowerCase().startsWith(strings[66] )) {
        // Auto login alone keeps the user interface; with '=value' it switches to the headless
        // path and takes the trimmed value as the database mode, where an empty value resolves to
        // mode 0.
        auto_login = true;
        int equalsIndex = arg.indexOf('=');
        if (equalsIndex > 0) {
          no_ui = true;
          dbMode = arg.substring (equalsIndex+1).trim();
        }
      } else if (arg.equalsIgnoreCase(strings[63] )) {
        testMode = true;
      } else if ((arg.length() > 7) && (arg.substring(0, 7).equalsIgnoreCase(strings[86] ))) {
        try{
          // A non-numeric port becomes 0, which disables the lock check below.
          port = Integer.parseInt(arg.substring(7));
        }catch (Exception ex) {
          port = 0;
        }
      } else if ((arg.equalsIgnoreCase(strings[76] ))||(arg.equals(strings[59] ))) {
        // Prints the usage text and exits with status 0 without starting anything.
        System.out.println(strings[67] );
        System.out.println(strings[91] );
        System.out.println(strings[81] );
        System.out.println(strings[70] );
        System.out.println(strings[90] );
        System.out.println(strings[84] );
        System.out.println(strings[71] );
        System.out.println(strings[72] );
        System.out.println(strings[60] );
        System.out.println(strings[88] );
        System.out.println(strings[77] );
        System.out.println(strings[85] );
        System.out.println(strings[89] );
        System.exit(0);
      }
    }

    boolean Macintosh = AGlobal.isMac();
    if (Macintosh) {
      // Mac-specific system properties are set before any properties are loaded or windows are
      // created.
      applyMacSettings();
      System.setProperty(strings[75], strings[50]);
      System.setProperty(strings[78], strings[58]);
      System.setProperty(strings[62], strings[58]);
      System.setProperty(strings[87], strings[58]);
    }

    // Properties are loaded before the lock and log setup; both start paths load them again after
    // the database connection.
    AProperties.load();

    if (port > 0) {
      try {
        System.out.println(strings[82] );
        // ensure only one instance is running
        com.miroria.app.mainframe.MiroriaFrame.lockSocket = new ServerSocket(port);
        // A timeout of 0 makes accept calls wait indefinitely; Measurements is started only when
        // this instance got the port.
        com.miroria.app.mainframe.MiroriaFrame.lockSocket.setSoTimeout(0);
        new Measurements().start();
      }catch (SocketException ex_c) {
        // another instance holds the port: connect to it, then exit
        try {
          // The connection to the running instance is made only for its side effect and the socket
          // is not used further; a failure is reported before the exit.
          Socket sock_c = new Socket(strings[68], port);
          sock_c.getPort();
        }catch (Exception ex2_c) {
          ErrorReport.process (ex2_c, resources.getString(strings[57]));
        }
        System.exit(3); //only one instance allowed
      }catch (Throwable th_c) {
        ErrorReport.process (th_c, resources.getString(strings[57]));
      }
      System.out.println(strings[73] );
    }
    // Standard error is redirected by default, because logError starts true and only the first
    // option turns it off.
    if (logError) {
      System.setErr(new Log(strings[74] ).getStream());
    }
    if (logOutput) {
      System.setOut(new Log(AGlobal.getMachineName()+strings[79] , logSize).getStream());
    }
    if (no_ui) {
      // The headless path resolves the mode with exitOnError_c set, so an unknown mode ends the
      // process instead of asking.
      int dbType = resolveDbMode(dbMode, true);
      startHeadless(dbType);
      return;
    }else {
      startApplication(dbUser, dbPassword, auto_login, testMode, dbMode);
    }
  }

  private static void applyMacSettings() {
    String prop_c = System.getProperty(strings[9] ).toLowerCase();
    String val_c = strings[7] ;
    if (prop_c.indexOf(val_c) >= 0) {
      System.out.println(strings[6] );
      prop_c = strings[8] ;
      val_c = strings[10] ;
      System.setProperty(prop_c, val_c);
    }
  }

  static PluginManager getPluginManager() {
    PluginManager plugMngr_c = PluginManager.getRegisteredInstance();
    if (plugMngr_c == null) {
      //fall back to the AList plugin manager and register it
      plugMngr_c = com.miroria.app.alist.PluginManager.getPluginManager();
      plugMngr_c.registerInstance();
    }
    return plugMngr_c;
  }

  private static void startApplication(String dbUser, String dbPassword, boolean auto_login, boolean testMode, String dbAsString) {
    System.out.println(strings[25] );
    //Java version check
    Version version = new Version();
    version.read();
    // A Java version below 1.6.0 stops start-up with exit status 3 after an error dialog.
    if (version.compare(1,6,0) < 0) {
      String msg_c = strings[45] +version.getVersionString()+ strings[34] ;
      AGlobal.showMessageDialog(AGlobal.getFrame(), msg_c, strings[13] , JOptionPane.ERROR_MESSAGE, true);
      System.exit(3);
    }
    System.out.println(strings[36] );
    System.out.println(strings[38] +AGlobal.getMachineName()+strings[24] +DateFormat.getDateTimeInstance(2, 2, Locale.ENGLISH).format(new Date()));
    com.miroria.app.mainframe.MiroriaFrame alist = null;
    try {
      //Set up authentication manager
      AuthenticationMngr.getAuthMngr();
      alist = new com.miroria.app.mainframe.MiroriaFrame(auto_login, testMode);
      System.out.println(strings[32] );
      // Without exiting on error, a missing or unknown mode makes AGlobal.selectDbMode ask the
      // user.
      int dbMode = resolveDbMode(dbAsString, false);
      AProperties.setupConnection(dbMode);
      System.out.println(strings[27] +AGlobal.getDbMode()+ strings[51] );
      // Database initialisation and the update check run after the connection is set up with the
      // resolved mode, and before AProperties.load(dbMode).
      alist.initialiseDatabase();
      System.out.println(strings[39] );
      // A failed update check removes the splash and calls doExit.
      if (!alist.checkUpdate()) {
        alist.removeSplash();
        alist.doExit();
      }
      AProperties.load(dbMode);
      alist.initialiseSystemTables();
      // Reloaded so the bundle follows the locale in effect after the mode-specific properties are
      // loaded.
      resources = (AResource)ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
      PluginManager manager_c = getPluginManager();
      //Set up the access controller
      String userController_c = AProperties.get(strings[46] , null);
      // A missing setting, or one equal to the default name, passes null for the default
      // controller; otherwise the named plugin must exist and be an access module, or start-up
      // logs a severe message and exits.
      if ((userController_c == null)||(userController_c.equalsIgnoreCase(strings[50] ))) {
        AGlobal.setAccessController(null); //use the default access controller
      }else{
        MiroriaPlugin plugCont_c = manager_c.getLatestModuleTypeX(strings[47] , userController_c);
        if ((plugCont_c != null)&&(plugCont_c instanceof PlugAndPlayAccessModule)) {
          PlugAndPlayAccessModule accessController_c = (PlugAndPlayAccessModule)plugCont_c;
          AGlobal.setAccessController(accessController_c);
          String startUpMsg_c = strings[42] +accessController_c.getPluginName()+ strings[43] + strings[12] +accessController_c.getPluginShortDescription();
          MiroriaLogger.log(Level.INFO, startUpMsg_c);
        }else {
          MiroriaLogger.log(Level.SEVERE, strings[23] );
          alist.removeSplash();
          alist.doExit();
        }
      }
      // The frame itself is registered as the validation controller, together with a general
      // report provider.
      DataAccessController.getDataController().setApplicationValidationController(alist);
      DataAccessController.getDataController()._setupMiroriaApplicationExtras(new GeneralReportProvider());
      //Start authentication process
      AGlobal.getAccessController().getAuthenticationProvider().initialise();
      AGlobal.getAccessController().getAuthorizationProvider().initialise();
      try{
        System.out.println(strings[37] );
        while (true) {
          // The command line user and password are tried first; after a license refusal both are
          // cleared, so the next round starts without them.
          UserAccountInfo userInfo_c = AGlobal.getAuthenticationProvider().startUserSession(dbUser, dbPassword);
          if (userInfo_c != null) {
            //get license for user
            String licType_c = LicenseClient.getLogin(userInfo_c.getUserName());
            // A non-null result from the license client means logon is refused: its text fills the
            // warning message and the loop repeats.
            if (licType_c != null) {
              JOptionPane.showMessageDialog(AGlobal.getFrame(), MessageFormat.format(resources.getString(strings[35] ), licType_c), strings[13] , JOptionPane.WARNING_MESSAGE);
              dbPassword = dbUser = null;//ask again
              continue;
            }
            licType_c = strings[41] ;
            // The audit entry is stored only when this property is true; it defaults to true when
            // absent.
            if (AProperties.getBool(licType_c, true)) {
              //record the successful log on in the audit trail
              new AuditTrail().store(0, 0, 'L', strings[26] );
            }
            break;
          }
          //Log on Failed
          MiroriaLogger.log(Level.INFO, strings[40] );
          // A null session ends start-up through the frame's exit path.
          alist.removeSplash();
          alist.doExit();
          break;
        }
      }catch (NoSuchUserExistsException nonSuchUserEx_c) {
        try {
          //only a new database without users gets its first user account, with the given password
          if (!AGlobal.getAuthenticationProvider().getUsers(false).isEmpty()) throw nonSuchUserEx_c;
          // The rethrow above is caught by the Throwable handler just below, so a database that
          // already has users logs a severe message and exits; the first account is built from the
          // command line user name and the encrypted command line password.
          UserAccountInfo userInfo_c = AGlobal.getAuthenticationProvider().createNewAccountInfoObject(dbUser, new Password().encrypt(new String(dbPassword)));
          AGlobal.getAuthenticationProvider().addNewAuthSystemUser(userInfo_c);
          AuthenticationMngr.getAuthMngr().setCurrentUser(userInfo_c);
          //notify the user about the new account
          String msg_c = strings[29] + userInfo_c.getUserName()+ strings[48] + strings[53] ;
          AGlobal.showMessageDialog(AGlobal.getFrame(), msg_c, strings[13] , JOptionPane.INFORMATION_MESSAGE, true);
        }catch (Throwable th_c) {
          MiroriaLogger.log(Level.SEVERE, strings[52] );
          alist.removeSplash();
          alist.doExit();
        }
      }catch (IncorrectCredentialsException ex) {
        // Wrong credentials are logged together with a fixed text, and start-up ends.
        MiroriaLogger.log(Level.SEVERE, ex.getMessage()+ strings[33] );
        alist.removeSplash();
        alist.doExit();
      }
      // Reached after every logon path that did not exit; a null current user is shown on the
      // console with a placeholder text.
      UserAccountInfo userAccl_c = AGlobal.getCurrentUser();
      System.out.println(strings[30] +((userAccl_c == null) ? strings[31] : userAccl_c.getUserName())+ strings[44] +AGlobal.getMachineName());
      AProperties.load();
      // A cancelled password change shows an error and exits; completing it lets start-up
      // continue.
      if (AGlobal.getAuthenticationProvider().hasPasswordExpired(userAccl_c)) {
        ChangePassword chpass_c = new ChangePassword();
        chpass_c.setVisible(true);
        if (chpass_c.isCancelled()) {
          AGlobal.showMessageDialog(alist, resources.getString(strings[49] ), resources.getString(strings[13] ), JOptionPane.ERROR_MESSAGE, true);
          alist.removeSplash();
          alist.doExit();
        }
      }
      // The remaining steps run in this order and end with the logon event and showing the frame,
      // so the frame appears only after providers, the host system and daemon plugins are started.
      alist.initialise(false);
      //Start record locking process
      AGlobal.getRecordLock();
      //Start any Miroria functionality providers
      registerFunctionalityProviders();
      //Start Host System Service (standard or provided)
      initHostSystem(alist);
      //Start daemon plugins
      alist.startDaemonPlugins();
      //Set visible at the end
      alist.dispatchLogonEvent();
      alist.showFrame();
      return;
    } catch (Throwable th) {
      th.printStackTrace();
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      th.printStackTrace(pw);
      pw.close();
      // The trace is split on carriage returns and at most nine pieces are kept for the dialog,
      // since cnt_c takes the values 1 to 9 before the test fails at 10; text without carriage
      // returns stays one piece.
      StringTokenizer tempStrParser = new StringTokenizer(sw.toString(), "\r");
      String out = "";
      int cnt_c = 1;
      while ((cnt_c++ < 10)&&(tempStrParser.hasMoreTokens())) {
        out = out+ tempStrParser.nextToken().trim()+"\n";
      }
      AGlobal.showMessageDialog(AGlobal.getFrame(), out, strings[28] , JOptionPane.ERROR_MESSAGE, true);
      // When the frame exists, its own exit path is used; otherwise the process ends with status
      // 3.
      if (alist != null) {
        alist.removeSplash();
        alist.doExit();
        return;
      }
      System.exit(3);
      return;
    }
  }

  private static void startHeadless(int dbMode) {
    System.out.println(strings[25] );
    //Check Java version
    Version version = new Version();
    version.read();
    if (version.compare(1,6,0) < 0) {
      String msg_c = strings[45] +version.getVersionString()+ strings[34] ;
      AGlobal.showMessageDialog(AGlobal.getFrame(), msg_c, strings[13] , JOptionPane.ERROR_MESSAGE, true);
      System.exit(3);
    }
    System.out.println(strings[36] );
    System.out.println(strings[55] +AGlobal.getMachineName()+strings[24] +DateFormat.getDateTimeInstance(2, 2, Locale.ENGLISH).format(new Date()));
    //Set up authentication manager
    try {
      // Properties and the authentication manager must load; a failure here, as in the later
      // steps, prints the trace to standard output and exits with status 1.
      AProperties.load();
      AuthenticationMngr.getAuthMngr();
    }catch (Throwable th_c) {
      th_c.printStackTrace(System.out);
      System.exit(1);
      return;
    }
    try{
      // The frame is created with the no-argument constructor, and only the connection, database
      // setup and update check run before exit; no logon or plugins start.
      com.miroria.app.mainframe.MiroriaFrame alist = new com.miroria.app.mainframe.MiroriaFrame();
      System.out.println(strings[32] );
      AProperties.setupConnection(dbMode);
      System.out.println(strings[27] +AGlobal.getDbMode()+ strings[54] );
      com.miroria.app.mainframe.MiroriaFrame.setupDatabase();
      System.out.println(strings[39] );
      alist.checkUpdate(true);
      alist.doExit();
      return;
    }catch (Throwable ex) {
      ex.printStackTrace(System.out);
      System.exit(1);
      return;
    }
  }

  private static int resolveDbMode(String sdb_mode, boolean exitOnError_c) {
    int status = 0;
    //an empty mode selects type 0; a missing or unknown mode asks the user unless exiting on error
    if ((sdb_mode != null)&&((sdb_mode.equals(""))||(sdb_mode.equalsIgnoreCase(strings[3] )))) {
      return 0;
    }
    // Modes are matched case-insensitively against fixed names, giving 1 or 2.
    if ((sdb_mode != null)&&(sdb_mode.equalsIgnoreCase(strings[0] ))) {
      return 1;
    }
    if ((sdb_mode != null)&&(sdb_mode.equalsIgnoreCase(strings[1] ))) {
      return 2;
    }
    // Example: a null mode with exitOnError_c false goes to the user's selection; with true it
    // prints a message and exits with status 3.
    if (!exitOnError_c) {
      return AGlobal.selectDbMode();
    }
    System.err.println(strings[2] );
    System.exit(3);
    return status;
  }

  private static void registerFunctionalityProviders() {
    //get list of functionality providers
    HashMap funcmods_c = getPluginManager().findLatestModules(strings[5] );
    // A null or empty map means no providers are registered.
    if (funcmods_c == null) {
      return;
    }
    if (funcmods_c.size() > 0) {
      MiroriaPlugin plugMod_c = null;
      Iterator iter_c = funcmods_c.keySet().iterator();
      PlugAndPlayFunctionalityProvider functionalityModule = null;
      while (true) {
        if (iter_c.hasNext() == false) {break;}
        String key_c = (String)iter_c.next();
        if (key_c == null) {
          continue;
        }
        if (key_c.length() > 0) {
          // Each key is looked up on its own and errors are caught per key, so a failing provider
          // is logged with its key while the rest are still registered.
          try {
            plugMod_c = getPluginManager().getLatestModuleTypeX(strings[5] , key_c);
            if (plugMod_c == null) {
              continue;
            }
            if (!(plugMod_c instanceof PlugAndPlayFunctionalityProvider)) {
              continue;
            }
            functionalityModule = (PlugAndPlayFunctionalityProvider)plugMod_c;
            IFunctionalityType type_c = functionalityModule.getFunctionalityType();
            // Each provider is registered under the functionality type its module reports.
            FunctionalityProviderMngr.getFunctionalityProviderMngr().registerProvider(type_c, functionalityModule);
          }catch(Throwable thr_c) {
            MiroriaLogger.log (Level.SEVERE, strings[4] +key_c, thr_c);
          }
        }
      }
    }
  }

  private static void initHostSystem(com.miroria.app.mainframe.MiroriaFrame alist) {
    //Start Host System Service
    HostSystemFunctionality.init();
    String hostModuleStr_c = AProperties.getMachineProperty(strings[21] );
    String globalModuleStr_c = AProperties.get(strings[21] );
    boolean useGlobWL_c = true;
    //the global setting takes precedence over the machine setting
    if (globalModuleStr_c == null) {
      // useGlobWL_c records which source supplied the name and is passed on to configuration
      // loading.
      useGlobWL_c = false;
    }else {
      hostModuleStr_c = globalModuleStr_c;
    }
    // A missing or empty setting leaves no host system and returns early.
    if (hostModuleStr_c == null) {
      return;
    }else if (hostModuleStr_c.length() <= 0) {
      return;
    }
    hostModuleStr_c = hostModuleStr_c.trim();
    // A name that matches a plugin of the host-system type is used as a plugin; any other name is
    // treated as a class name, loaded through ClassLoaderResolver and created with its no-argument
    // constructor.
    if ((getPluginManager().findLatestModuleTypeX(strings[20] , hostModuleStr_c) != null)) {
      MiroriaPlugin plugMod_c = getPluginManager().getLatestModuleTypeX(strings[20] , hostModuleStr_c);
      if (plugMod_c == null) {
        // A plugin that cannot be fetched, or has the wrong type, is handled as a host system
        // failure.
        handleHostSystemFailure(alist, null);
      }else if (!(plugMod_c instanceof PlugAndPlayHostSystemModule)) {
        handleHostSystemFailure(alist, null);
      }else {
        PlugAndPlayHostSystemModule hostModule_c = (PlugAndPlayHostSystemModule)plugMod_c;
        hostModule_c.setModule(alist);
        AGlobal.setHostSystem (hostModule_c);
      }
    }else {
      try {
        Class host_c = ClassLoaderResolver.getClassLoader().loadClass(hostModuleStr_c);
        Object temp_c = host_c.newInstance();
        if ((temp_c != null) && (temp_c instanceof HostSystem)) {
          AGlobal.setHostSystem ((HostSystem)temp_c);
        }else {
          // An object of the wrong type only logs a warning and leaves the host system as it was.
          MiroriaLogger.log(Level.WARNING, strings[16] +hostModuleStr_c+ strings[18] );
        }
      }catch (Exception ex_c) {
        // Loading or instantiation errors are reported against the parent component, and the
        // method continues with whatever host system AGlobal holds.
        ErrorReport.process (ex_c, strings[17] , com.miroria.app.mainframe.MiroriaFrame.getParentComponent());
      }
    }
    // The host system held now goes through preparation, optional configuration and interface
    // start-up; if handleHostSystemFailure cleared it above, the method returns here.
    HostSystem hostSys_c = AGlobal.getHostSystem();
    if(hostSys_c == null) {
      return;
    }
    try {
      if ((hostSys_c instanceof Preparable)) {
        ((Preparable)hostSys_c).prepare();
      }
      if (hostSys_c.canConfigure()){
        //Load any stored configurations for the host system
        String enName_c = null;
        // The configuration name comes from the plugin container when there is one, otherwise from
        // HostSystemFunctionality for the class name; a null name skips loading configurations.
        PluginContainer plugCont_c = getPluginManager().findLatestModuleTypeX(strings[20] , hostModuleStr_c);
        if (plugCont_c == null) {
          enName_c = HostSystemFunctionality.getHostSystemName(hostModuleStr_c);
        }else {
          enName_c = plugCont_c.toString();
        }
        if (enName_c != null) {
          PropertiesEx props_c = new PropertiesEx();
          HostSystemFunctionality.loadHostSystemConfigurations(enName_c, hostSys_c, props_c, useGlobWL_c);
          hostSys_c.useConfigurations(props_c);
        }
      }
      // A false result here, or a PrepareException from prepare, counts as a failure.
      if (!hostSys_c.initHostSystemInterface()) {
        handleHostSystemFailure(alist, null);
      }else {
        MiroriaLogger.log(Level.INFO, strings[19] +hostSys_c.toString() + strings[22] );
      }
    }catch (PrepareException pe) {
      handleHostSystemFailure(alist, pe);
    }
  }

  private static void handleHostSystemFailure(com.miroria.app.mainframe.MiroriaFrame alist, PrepareException readSetupProblem) {
    // The host system is cleared first, so the application runs without one when start-up
    // continues.
    AGlobal.setHostSystem(null);
    String errMsg_c = strings[14] ;
    if (readSetupProblem != null) {
      // The message of a prepare error is appended after a separator text.
      errMsg_c = errMsg_c + strings[12] + readSetupProblem.getMessage();
    }
    // A false property value only shows a warning and returns; true appends an extra text, shows
    // the message and exits with status 3.
    boolean exit_c = AProperties.getBool(strings[11] );
    if (!exit_c) {
      AGlobal.showMessageDialog(alist, errMsg_c, strings[13] , JOptionPane.WARNING_MESSAGE, true);
    }else {
      errMsg_c = errMsg_c + strings[15] ;
      int status_c = 3;
      AGlobal.showMessageDialog(alist, errMsg_c, strings[13] , JOptionPane.INFORMATION_MESSAGE, true);
      System.exit(status_c);
    }
  }
}
