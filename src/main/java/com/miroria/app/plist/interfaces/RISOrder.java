/*
 * Links the application to a host ordering system. Setup reads an optional settings file for a
 * port and a fallback port, then starts a listener thread that is given this object. An incoming
 * order document goes through loadOrderDocument, which checks the order's ids, looks up the
 * patient and exam in the database, may log in or create a user, may pull patient data from a host
 * interface, and opens the record in an embedded frame. validateExam sends a record back as a
 * block-framed text message. onSummaryAction fills a configured command with the record's values
 * and then opens it in a browser or runs it.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.AbstractHostSystem;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.accesscontrol.NoSuchUserExistsException;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.report.HTMLReport;
import com.miroria.api.setup.Password;
import com.miroria.api.setup.UserAction;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.BrowserLauncher;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.EmbeddedFrame;
import com.miroria.app.mainframe.MiroriaFrame;
import com.miroria.app.mainframe.MessageDialog;
import com.miroria.app.plist.HISFactory;

import java.beans.PropertyVetoException;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class RISOrder extends AbstractHostSystem
{
  /**
   * Filled once by initHostSystemInterface and left empty when the file is missing or unreadable;
   * summaryAction and onSummaryAction read it later.
   */
  private Properties settings = new Properties();

  /**
   * Default port, replaced only when the setting parses as an integer.
   */
  int port = 50101;
  /**
   * Zero means no fallback; any positive value makes validateExam send over altSocket instead of
   * socket.
   */
  private int fallbackPort = 0;

  Socket socket;
  DocumentReader documentReader;
  private HISInterface hisInterface;
  private Thread workerThread;
  /**
   * Opened by validateExam on first use and opened again whenever it is null or closed.
   */
  private Socket altSocket;

  public String toString()
  {
    return STRINGS[46];
  }

  /**
   * The port is parsed before the listener thread starts, and the fallback port only after it. A
   * bad number is reported and the previous value is kept. The method returns true in every case.
   */
  public boolean initHostSystemInterface()
  {
    File configFile = new File(AGlobal.getConfigDir(), STRINGS[12]);
    try
    {
      this.settings.load(new FileInputStream(configFile));
    }
    catch (Exception e) {
      // the settings file is optional
    }
    String value = this.settings.getProperty(STRINGS[11]);
    if (value != null) {
      try {
        this.port = Integer.parseInt(value);
      }
      catch (NumberFormatException e)
      {
        ErrorReport.process(e, getDialogTitle());
      }
    }

    this.documentReader = new DocumentReader(STRINGS[14], false);
    this.hisInterface = HISFactory.getInitInterface();
    this.workerThread = new PlistListenerThread(this);
    this.workerThread.start();

    value = this.settings.getProperty(STRINGS[13]);
    if (value != null)
    {
      try {
        this.fallbackPort = Integer.parseInt(value);
      }
      catch (NumberFormatException e)
      {
        ErrorReport.process(e, getDialogTitle());
      }
    }
    return true;
  }

  String getDialogTitle() {
    return toString();
  }

  /**
   * Only a root element with the expected name is handled; any other document is ignored. Each
   * failed check shows an error dialog and returns before any frame opens, and any exception is
   * passed to ErrorReport.
   */
  protected void loadOrderDocument(Document document)
  {
    try
    {
      Element root = document.getDocumentElement();
      root.normalize();

      if (root.getNodeName().equals(STRINGS[23]))
      {
        AttributeMap attributes = new AttributeMap(root.getAttributes());
        String orderId = attributes.getString(STRINGS[21]);
        String accession = attributes.getString(STRINGS[29]);
        String userName = attributes.getString(STRINGS[16]);
        String password = attributes.getString(STRINGS[27]);

        ExamRecord record = new ExamRecord(this, orderId, accession, userName, attributes.getString(STRINGS[17]), attributes.getString(STRINGS[22]));
        // Order id and accession are both required; null and empty count the same.
        if ((orderId == null) || (orderId.length() == 0) || (accession == null) || (accession.length() == 0))
        {
          JOptionPane.showMessageDialog(AGlobal.getFrame(), STRINGS[18], getDialogTitle(), JOptionPane.ERROR_MESSAGE);
          return;
        }
        // a given user name needs a password as well
        if ((userName != null) && (userName.length() > 0) && ((password == null) || (password.length() == 0)))
        {
          JOptionPane.showMessageDialog(AGlobal.getFrame(), STRINGS[28], getDialogTitle(), JOptionPane.ERROR_MESSAGE);
          return;
        }

        PreparedStatement statement = AGlobal.getConnection().prepareStatement(STRINGS[20]);
        statement.setString(1, orderId);
        ResultSet results = statement.executeQuery();
        // patientNumber stays 0 when no row matches, and 0 later means the patient is not yet in
        // the database.
        boolean found = results.next();

        int patientNumber = 0; int examPatientNumber = 0; int examNumber = 0;
        if (found) patientNumber = results.getInt(1);
        results.close();
        statement.close();
        // The exam lookup runs only for a known patient, so examNumber stays 0 for a new one.
        if (patientNumber > 0) {
          statement = AGlobal.getConnection().prepareStatement(STRINGS[19]);
          statement.setString(1, accession);
          results = statement.executeQuery();
          if (results.next()) {
            examPatientNumber = results.getInt(1);
            examNumber = results.getInt(2);
          }
          results.close();
          statement.close();
        }

        // the accession must not belong to another patient
        if ((examPatientNumber > 0) && (examPatientNumber != patientNumber)) {
          JOptionPane.showMessageDialog(AGlobal.getFrame(), STRINGS[24], getDialogTitle(), JOptionPane.ERROR_MESSAGE);
          return;
        }

        if ((userName != null) && (userName.length() > 0) && (password != null) && (password.length() > 0))
        {
          // The password is encrypted before the check, so the provider compares encrypted values.
          UserAccountInfo account = AGlobal.getAuthenticationProvider().createNewAccountInfoObject(userName, new Password().encrypt(new String(password)));
          boolean known = AGlobal.getAuthenticationProvider().check(account);
          if (known) {
            AuthenticationMngr.getAuthMngr().setCurrentUser(account);
          }
          else {
            // A new account gets user group 3 before it is added.
            account.setUserGroup(3);
            try {
              // only a new database without users gets its first user account
              if (!AGlobal.getAuthenticationProvider().getUsers(false).isEmpty()) throw new NoSuchUserExistsException(userName);
              AGlobal.getAuthenticationProvider().addNewAuthSystemUser(account);
              AuthenticationMngr.getAuthMngr().setCurrentUser(account);
            }
            catch (Throwable e)
            {
              JOptionPane.showMessageDialog(AGlobal.getFrame(), STRINGS[26], getDialogTitle(), JOptionPane.ERROR_MESSAGE);
              return;
            }

            try
            {
              JOptionPane.showMessageDialog(AGlobal.getFrame(), STRINGS[32] + account.getUserName() + STRINGS[25], STRINGS[15], JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Throwable e)
            {
              JOptionPane.showMessageDialog(AGlobal.getFrame(), STRINGS[26], getDialogTitle(), JOptionPane.ERROR_MESSAGE);
              return;
            }
          }
        }

        // Without a database patient, the data can only come from the host interface.
        if ((patientNumber == 0) && (this.hisInterface == null)) {
          JOptionPane.showMessageDialog(AGlobal.getFrame(), STRINGS[30], getDialogTitle(), JOptionPane.ERROR_MESSAGE);
          return;
        }

        if ((patientNumber == 0) && (this.hisInterface != null)) {
          // Searches by order id alone; when there is at least one hit, the first one (index 0) is
          // copied into the record.
          int hits = this.hisInterface.search(null, null, null, orderId, null);
          if (hits > 0)
            this.hisInterface.getData(record, 0, true);
          else {
            JOptionPane.showMessageDialog(AGlobal.getFrame(), STRINGS[31], getDialogTitle(), JOptionPane.ERROR_MESSAGE);
            return;
          }
        }

        // The accession is set only when no exam exists, so an existing exam keeps its stored
        // value.
        if (examNumber == 0) {
          record.setAccession(accession);
        }
        showRecordFrame(patientNumber, examNumber, record);
      }
    }
    catch (Exception e)
    {
      ErrorReport.process(e); }
  }

  /**
   * Builds the tree for the patient, restores the main frame, iconifies every open internal frame,
   * then opens the record in a new embedded frame.
   */
  protected void showRecordFrame(int patientNumber, int examNumber, RecordTree tree)
  {
    tree.BuildTree(STRINGS[10], patientNumber);
    MiroriaFrame mainFrame = (MiroriaFrame)AGlobal.getFrame();

    // State 0 is Frame.NORMAL, which takes the window out of maximized or iconified state.
    mainFrame.setExtendedState(0);
    mainFrame.setVisible(true);
    JDesktopPane desktop = mainFrame.getDesktop();

    JInternalFrame[] openFrames = desktop.getAllFrames();
    if (openFrames != null) {
      for (int index = 0; index < openFrames.length; index++)
        try {
          // A vetoed iconify is ignored, and that frame stays as it was.
          openFrames[index].setIcon(true);
        }
        catch (PropertyVetoException e) {
        }
    }
    // without an existing exam the user needs access level 2
    if ((examNumber != 0) || (AGlobal.checkCurrentUserAccess(2)))
    {
      EmbeddedFrame examFrame = new EmbeddedFrame();
      examFrame.setClosable(true);
      examFrame.setMaximizable(true);
      examFrame.setIconifiable(true);
      desktop.add(examFrame);
      // When loading fails, the frame stays on the desktop but is never made visible.
      if (examFrame.load(tree, patientNumber, -1, examNumber)) {
        examFrame.setVisible(true);
        try {
          examFrame.setSelected(true);
          examFrame.sizeWindow();
          examFrame.setNormalBounds(examFrame.getBounds());
        }
        catch (PropertyVetoException e)
        {
        }

        if (MessageDialog.hasMessage(tree))
          new MessageDialog(AGlobal.getFrame(), tree, false).setVisible(true);
      }
      else {
        return;
      }
    } else {
      // Index 0 is used as the dialog text and index 1 as its title.
      String[] message = AGlobal.getLastAuthenticationMessage();
      JOptionPane.showMessageDialog(AGlobal.getFrame(), message[0], message[1], JOptionPane.WARNING_MESSAGE);
    }
  }

  public boolean isConnected()
  {
    return this.socket != null;
  }

  /**
   * Sends only when socket is set and the tree is an ExamRecord, and returns false otherwise. The
   * message is a header, five order fields, an HTML report of the tree and a trailer. The method
   * returns true once the bytes are flushed, or reports an IOException and returns false.
   */
  public boolean validateExam(RecordTree tree)
  {
    if ((this.socket != null) && ((tree instanceof ExamRecord))) {
      ExamRecord record = (ExamRecord)tree;
      StringBuffer message = new StringBuffer(STRINGS[45]);
      message.append(STRINGS[42]).append(record.orderId).append("");
      message.append(STRINGS[37]).append(record.accession).append("");
      message.append(STRINGS[34]).append(record.userName).append("");
      message.append(STRINGS[36]).append(record.orderDetail).append("");
      message.append(STRINGS[44]).append(record.orderRemark).append("");
      message.append(STRINGS[43]);
      HTMLReport report = new HTMLReport(new UserAction(), tree, false, null);
      String html = report.generate();
      message.append(STRINGS[39]).append(html).append(STRINGS[35]);
      message.append(STRINGS[41]);
      try {
        Socket target = this.socket;
        // For example, with fallbackPort 0 the socket field is used; with a positive port,
        // altSocket is used and reused while it stays open.
        if (this.fallbackPort > 0) {
          if ((this.altSocket == null) || (this.altSocket.isClosed())) {
            this.altSocket = new Socket(STRINGS[38], this.fallbackPort);
          }
          target = this.altSocket;
        }

        // Closing this stream also closes the socket under it (java.net.Socket behaviour), which
        // is why altSocket is checked with isClosed before each send.
        BufferedOutputStream output = new BufferedOutputStream(target.getOutputStream());

        // message framed by start block 0x0B and end block 0x1C 0x0D
        output.write(11);
        // getBytes uses the platform's default charset.
        output.write(message.toString().getBytes());
        output.write(28);
        output.write(13);
        output.flush();
        output.close();
        return true;
      }
      catch (IOException e)
      {
        ErrorReport.process(e, STRINGS[40]);
      }
    }

    return false;
  }

  /**
   * Validation is always offered for any tree, while adding exams never is.
   */
  public boolean canValidateExam(RecordTree tree)
  {
    return true;
  }
  public boolean canAddExam(RecordTree tree) {
    return false;
  }

  /**
   * Needs initHostSystemInterface to have run first, since workerThread is set there. It only
   * interrupts the listener and does not wait for it to end.
   */
  public boolean cleanupHostSystemInterface()
  {
    this.workerThread.interrupt();
    return true;
  }

  public String summaryAction()
  {
    return this.settings == null ? null : this.settings.getProperty(STRINGS[33]);
  }

  public void onSummaryAction(RecordTree tree)
  {
    // A missing or empty command makes this a no-op.
    String command = this.settings == null ? null : this.settings.getProperty(STRINGS[4]);
    if ((command == null) || (command.length() <= 0)) return;
    String[] values;
    // The placeholder values are, in order, order id, accession, remark, user name and detail. A
    // tree that is not an ExamRecord supplies only the first two, from its variables, and the rest
    // are empty.
    if ((tree instanceof ExamRecord)) {
      ExamRecord record = (ExamRecord)tree;

      values = new String[] { record.orderId, record.accession, record.orderRemark, record.userName, record.orderDetail };
    }
    else
    {
      String idValue = "";
      String accessionValue = "";
      Variable variable = tree.get(STRINGS[1], null);
      if (variable != null) idValue = variable.toString();
      variable = tree.get(STRINGS[6], null);
      if (variable != null) accessionValue = variable.toString();

      values = new String[] { idValue, accessionValue, "", "", "" };
    }

    String filled = fillIn(command, values);

    try {
      // indexOf > 0 means a marker at position 0 does not count, so such a command is run as a
      // process instead.
      if (filled.indexOf(STRINGS[5]) > 0) BrowserLauncher.openURL(filled);
      else {
        // The raw command is split before filling, so a filled value that contains spaces stays a
        // single argument; for example, a token that is just a placeholder and fills to "a b"
        // becomes one argument "a b". A token that fills to empty is dropped rather than passed as
        // an empty argument.
        StringTokenizer tokens = new StringTokenizer(command);
        List<String> arguments = new ArrayList<String>();
        while (tokens.hasMoreTokens()) {
          String argument = fillIn(tokens.nextToken(), values);
          if (argument.length() > 0) arguments.add(argument);
        }
        Process process = Runtime.getRuntime().exec(arguments.toArray(new String[arguments.size()]));
        // Blocks the calling thread until the process ends.
        process.waitFor(); process.exitValue();
      }
    }
    catch (Exception e)
    {
      ErrorReport.process(e, STRINGS[9]);
    }
  }

  /**
   * Applies five regex replacements in a fixed order, and values must hold at least five entries.
   * quoteReplacement makes $ and \ in the values literal. A value inserted early that matches a
   * later pattern is replaced again by that later step.
   */
  private static String fillIn(String text, String[] values)
  {
    return text.replaceAll(STRINGS[7], Matcher.quoteReplacement(values[0])).replaceAll(STRINGS[2], Matcher.quoteReplacement(values[1])).replaceAll(STRINGS[3], Matcher.quoteReplacement(values[2])).replaceAll(STRINGS[0], Matcher.quoteReplacement(values[3])).replaceAll(STRINGS[8], Matcher.quoteReplacement(values[4]));
  }

  /**
   * Filled once when the class loads and indexed by fixed positions throughout the class.
   */
  static final String[] STRINGS = new String[47];
  static
  {
    for (int index = 0; index < STRINGS.length; index++) {
      STRINGS[index] = decode("");
    }
  }

  // each character is XORed with a repeating five-value key
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    // The key is chosen by position mod 5; for example, position 7 gives 7 % 5 = 2 and uses the
    // third key. Applying the same XOR twice restores the input, and intern makes equal results
    // share one instance.
    for (int position = 0; position < chars.length; position++) {
      int key;
      switch (position % 5) { case 0:
        key = 127; break;
      case 1:
        key = 124; break;
      case 2:
        key = 25; break;
      case 3:
        key = 125; break;
      default:
        key = 22; }
      chars[position] = (char)(chars[position] ^ key);
    }
    return new String(chars).intern();
  }
}
