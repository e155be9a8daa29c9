/*
 * Connects the application to a remote patient-records exchange over a TCP socket, and holds the
 * matching patients in memory. Settings come from licensed application properties, through
 * initHISInterface or the configure dialog. search then builds an XML query package, sends it over
 * a fresh socket, and unpacks the reply. Each returned patient becomes a DataMap of converted
 * values in records. Callers step through the rows with next, then read the current row through
 * getObject, lookupPatient or getData, which copies a row into a RecordTree. clear resets the
 * rows, the cursor and the search key, and search calls it first so that results never mix across
 * searches.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.DataMap;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.framework.xml.XMLHelper;
import com.miroria.api.framework.xml.comms.PayloadManager;
import com.miroria.api.framework.xml.transaction.AttributeSet;
import com.miroria.api.framework.xml.transaction.DataQueryInfo;
import com.miroria.api.framework.xml.transaction.DataQueryResponse;
import com.miroria.api.framework.xml.transaction.NamedValue;
import com.miroria.api.framework.xml.transaction.TransactionSerializationParameterSetter;
import com.miroria.api.framework.xml.transaction.TransactionStatus;
import com.miroria.api.framework.xml.transaction.TransactionStatusReport;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.SDate;
import com.miroria.api.utils.StringHlpr;
import com.miroria.app.plist.resource.Resource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;

public class HL7Interface implements HISInterface
{
  /**
   * Text constants indexed by position throughout the class. The static block below fills them
   * once when the class loads, so every use sees the decoded values.
   */
  static final String[] strings;

  static
  {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", ""
    };
    // The output array matches the input length (70 entries), so any index from 0 to 69 used below
    // is in range.
    strings = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++)
    {
      strings[index] = decode(encoded[index]);
    }
  }

  // Reverses the XOR masking of the text constants
  private static String decode(String text)
  {
    // Each character is XORed with one of five masks, chosen by its position modulo 5; positions
    // 0, 5, 10… use the first mask. Interning the result makes equal constants share one instance.
    char[] chars = text.toCharArray();
    for (int pos = 0; pos < chars.length; pos++)
    {
      int mask;
      switch (pos % 5)
      {
        case 0:
          mask = 23;
          break;
        case 1:
          mask = 25;
          break;
        case 2:
          mask = 34;
          break;
        case 3:
          mask = 8;
          break;
        default:
          mask = 52;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ mask);
    }
    return new String(chars).intern();
  }

  @Override
  public String toString()
  {
    // The display name is also used as the dialog title and as the prefix of error-report
    // messages.
    return strings[40];
  }

  @Override
  public boolean configure()
  {
    // Builds one control for each setting and places them on rows 1 to 10 of the dialog's first
    // column. The controls are pre-filled only when the settings load, which requires the feature
    // licence. The return value is true unless the user cancels the dialog.
    ATextField hostname = new ATextField(20);
    ATextField facilityCode = new ATextField(6);

    NumericTextField maxRecords = new NumericTextField("",4);
    DecimalFormat df = new DecimalFormat(strings[20]);
    // Grouping is turned off so a port such as 2021 is shown as plain digits, not with a
    // separator.
    df.setGroupingUsed(false);

    NumericTextField portNumber = new NumericTextField(6, df);
    ACheckBox firstNameCheckBox = new ACheckBox(strings[13]);
    ACheckBox surnameCheckBox = new ACheckBox(strings[10]);
    ACheckBox overWriteCheckBox = new ACheckBox(strings[11]);
    ACheckBox calendarCheckBox = new ACheckBox(strings[15]);
    ACheckBox hospNoCheckBox = new ACheckBox(strings[16]);
    JLabel payloadLayerLabel = new JLabel();
    JComboBox payloadLayerCombo = new AComboBox();
    payloadLayerLabel.setText(strings[19]);
    payloadLayerCombo.addItem(PayloadManager.PayloadLayerType.PLAIN);
    payloadLayerCombo.addItem(PayloadManager.PayloadLayerType.COMPRESSION);
    payloadLayerCombo.addItem(PayloadManager.PayloadLayerType.ENCRYPTION);

    BasicDialog dlg = new HL7ConfigDialog(this, AGlobal.getFrame(), this.toString(), facilityCode, maxRecords, hostname, portNumber,
      firstNameCheckBox, surnameCheckBox, overWriteCheckBox,hospNoCheckBox, calendarCheckBox, payloadLayerCombo);
    dlg.getMainPanel().add(new JLabel(strings[12]), hostname, 1, 1);
    dlg.getMainPanel().add(new JLabel(strings[18]), portNumber, 2, 1);
    dlg.getMainPanel().add(new JLabel(strings[17]), facilityCode, 3, 1);
    dlg.getMainPanel().add(new JLabel(strings[14]), maxRecords, 4, 1);
    dlg.getMainPanel().add(firstNameCheckBox, 5, 1);
    dlg.getMainPanel().add(surnameCheckBox, 6, 1);
    dlg.getMainPanel().add(overWriteCheckBox, 7, 1);
    dlg.getMainPanel().add(calendarCheckBox, 8, 1);
    dlg.getMainPanel().add(hospNoCheckBox, 9, 1);

    dlg.getMainPanel().add(payloadLayerLabel, payloadLayerCombo, 10, 1);

    hospNoCheckBox.addActionListener(new ConfigToggleListener(this, hospNoCheckBox, calendarCheckBox));
    // When the feature is unlicensed, loadSettings leaves the fields untouched, and the controls
    // keep their blank defaults.
    boolean success = loadSettings();
    if (success)
    {
      facilityCode.setText(this.facilityCode);
      maxRecords.setText(quantity);
      hostname.setText(host);
      portNumber.setValue(port);
      firstNameCheckBox.setSelected(searchByFirstName);
      surnameCheckBox.setSelected(searchBySurname);
      overWriteCheckBox.setSelected(readOnly);
      calendarCheckBox.setSelected(searchByDate);
      hospNoCheckBox.setSelected(useHospNo);
      payloadLayerCombo.setSelectedItem(payloadLayer);
    }
    dlg.pack();
    dlg.setVisible(true);
    return !dlg.isCancelled();
  }

  /**
   * Starts at the class default and is replaced by the configured value in loadSettings.
   */
  PayloadManager.PayloadLayerType payloadLayer = defaultPayloadLayer;

  @Override
  public boolean initHISInterface()
  {
    // The interface counts as initialised only when the licence check passes, a host is configured
    // and the port is positive. Short-circuiting means host.length() is reached only after
    // loadSettings returned true, which guarantees a non-null host.
    boolean on = loadSettings();
    on = on && host.length() > 0;
    on = on && port > 0;
    initialised = on;
    return on;
  }

  /**
   * Set only by initHISInterface; configure does not change it.
   */
  private boolean initialised = false;

  @Override
  public boolean isHISInitialised()
  {
    return initialised;
  }

  /**
   * Reads every setting from application properties, but only when the feature is licensed;
   * otherwise it returns false and changes nothing. Defaults: port 2021, quantity 50, timeout 8,
   * and the payload layer falls back to PLAIN when the stored name does not match an enum
   * constant.
   */
  private boolean loadSettings()
  {
    boolean license = MiroriaLicense.isFeatureLicensed(strings[56]);
    if (license)
    {
      host = AProperties.get(strings[63]);
      port = AProperties.getInt(strings[61], 2021);
      facilityCode = AProperties.get(strings[59], strings[53]);
      quantity = AProperties.getInt(strings[57], 50) + "";
      searchByFirstName = AProperties.getBool(strings[58]);
      searchBySurname = AProperties.getBool(strings[55]);
      readOnly = AProperties.getBool(strings[65]);
      searchByDate = AProperties.getBool(strings[64]);
      useHospNo = AProperties.getBool(strings[54]);
      payloadLayer = StringHlpr.getEnumFromString(PayloadManager.PayloadLayerType.class,
          AProperties.get(strings[60], defaultPayloadLayer.toString()).toUpperCase(), PayloadManager.PayloadLayerType.PLAIN);
      // Worked example: a timeout of 8 gives 8000 + 8 × 1000 = 16000 ms, and 0 gives 8000 ms. A
      // negative value also gives 8000, so the read timeout is never below 8 seconds.
      int timeout = AProperties.getInt(strings[62], 8);
      // socketTimeout is static, so loading settings on any instance changes the timeout for every
      // instance.
      socketTimeout = timeout >= 0 ? 8000 + timeout * 1000 : 8000;
      loadSearchFlags();
      return host != null;
    }
    return false;
  }

  private void loadSearchFlags()
  {
    // The comma-style property is split into parts, and each part ORs a bit into searchFlags. Bit
    // 1, 2 or 4 is set per part, and 7 sets all three at once. isValueAllowed and isTextAllowed
    // later test these bits.
    String flags = AProperties.get(strings[44], "");
    String[] parts = flags.split(strings[43]);
    // Reset before OR-ing, so settings from an earlier load never carry over.
    searchFlags = 0;
    for (String part : parts)
    {
      part = part.trim();

      if (part.toLowerCase().startsWith(""))
      {
        searchFlags |= 1;
      }
      else if (part.toLowerCase().startsWith(""))
      {
        searchFlags |= 2;
      }
      else if (part.toLowerCase().startsWith(""))
      {
        searchFlags |= 7;
      }
      else
      {
        searchFlags |= 4;
      }
    }
  }

  @Override
  public PatientListButton getButton()
  {
    // The same resource key supplies both the label and the mnemonic, so both follow the current
    // locale.
    PatientListButton button = new PatientListButton();
    AResource rb = (AResource) ResourceBundle.getBundle(Resource.class.getName(),
            Lang.getCurrentLocale());
    button.setText(rb.getString(strings[67]));
    button.setMnemonic(rb.getMnemonic(strings[67]));
    return button;
  }

  @Override
  public boolean canSearch(String forenames, String surname, Date dob, String hospNo, String physicianID)
  {
    // A hospital number of at least 4 characters is always enough to search. Forenames of at least
    // 2 characters count only when first-name search is enabled.
    boolean on = hospNo.length() > 3;
    on = on || searchByFirstName && forenames.length() > 1;
    on = on || searchBySurname && physicianID.length() > 3;
    return on;
  }

  protected String facilityCode;
  protected String quantity;
  protected String host;
  protected int port;
  protected boolean searchByFirstName;
  protected boolean searchBySurname;
  protected boolean readOnly;
  protected boolean useHospNo;
  protected boolean searchByDate;

  @Override
  public boolean isHospNoKey()
  {
    // True only when both name-search options are off, meaning results are matched purely by
    // hospital number.
    return !(searchByFirstName || searchBySurname);
  }

  /**
   * One map per returned patient, keyed by dictionary field name, in the order the exchange
   * returned them.
   */
  protected ArrayList<DataMap<Comparable<?>>> records
      = new ArrayList<DataMap<Comparable<?>>>();
  /**
   * Row cursor; clear sets it to -1, so the first next() moves to row 0.
   */
  int currentRow = 0;

  @Override
  public void clear()
  {
    records.clear();
    currentRow = -1;
    searchKey = null;
  }

  @Override
  public boolean next()
  {
    // With 3 records the cursor moves -1→0→1→2, and the fourth call returns false without moving.
    if (currentRow < records.size() - 1)
    {
      currentRow++;
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public Object getObject(String name)
  {
    // Out-of-range cursors return null instead of throwing, for example before the first next()
    // after clear.
    if (currentRow < 0)
    {
      return null;
    }
    if (currentRow >= records.size())
    {
      return null;
    }
    DataMap map = records.get(currentRow);
    return map.get(name);
  }

  /**
   * The hospital number passed to the last search; lookupPatient uses it as a second key.
   */
  protected String searchKey;

  @Override
  public int lookupPatient()
  {
    // Finds the local patient id for the current row, so the cursor must point at a valid row. The
    // row's hospital number is bound to the query first. If that yields no id, the parameter is
    // rebound to the search key, and the statement is then executed again. Any database error is
    // reported, and 0 is returned.
    String sql = strings[68];
    DataMap map = records.get(currentRow);
    String hospNo = (String) map.get(strings[69]);
    if (hospNo == null)
    {
      // A row without a hospital number cannot be matched, so 0 means no local patient.
      return 0;
    }
    int patientId = 0;

    try
    {
      PreparedStatement stmt = AGlobal.getConnection().prepareStatement(sql);
      stmt.setString(1, hospNo);
      ResultSet rs = stmt.executeQuery();
      boolean hasResult = rs.next();
      if (hasResult)
      {
        patientId = rs.getInt(1);
      }
      rs.close();

      if (patientId == 0)
      {
        stmt.setString(1, searchKey);
      }
      rs = stmt.executeQuery();
      hasResult = rs.next();
      if (hasResult)
      {
        patientId = rs.getInt(1);
      }
      rs.close();

      stmt.close();
    }
    catch (Exception e)
    {
      ErrorReport.process(e);
      patientId = 0;
    }
    return patientId;
  }

  @Override
  public boolean hasData()
  {
    boolean hasData = records.size() > 0;
    return hasData;
  }

  /**
   * Copies one row into the record tree; the row index is passed explicitly and does not use the
   * cursor. Names are lower-cased before the dictionary check and lookup. Unknown names, null
   * values and names without a namespace prefix are skipped, and the first and last of these are
   * reported.
   */
  @Override
  public boolean getData(RecordTree recordTree, int row, boolean readOnly)
  {
    DataMap map = records.get(row);
    if (map.size() == 0)
    {
      return false;
    }
    for (String name : (Set<String>) map.keySet())
    {
      name = name.toLowerCase();
      if (!Dictionary.exists(name))
      {
        ErrorReport.write(this + strings[3] + name + strings[5]);
        continue;
      }

      Object value = map.get(name);
      if (value == null)
      {
        continue;
      }
      int pos = name.indexOf('.');
      // A position of -1 (no dot) or 0 (leading dot) leaves no namespace, so the name cannot be
      // routed.
      if (pos < 1)
      {
        ErrorReport.write(this + strings[1] + name);
        continue;
      }

      String nameSpace = name.substring(0, pos);
      // The namespace checks are ordered: the first ancestor match is skipped outright, the second
      // becomes episode data, and the third is stored directly.
      if (recordTree.isAncestor(nameSpace, strings[0]))
      {
        continue;
      }
      if (recordTree.isAncestor(nameSpace, strings[4]))
      {
        // Episode data is wrapped in a calculator Variable, which is marked read-only when the
        // configured read-only option is on.
        Variable var = new Variable(recordTree.getCalculator());
        var.Assign((String) value);
        var.setReadonly(this.readOnly);
        recordTree.pushEpisodeData(name, var);
      }
      else if (recordTree.isAncestor(nameSpace, strings[2]))
      {
        // Only String, java.sql.Date and Integer values are stored here; a Double or Timestamp
        // value matches none of these branches and is not stored.
        if (value instanceof String)
        {
          recordTree.store(name, (String) value, this.readOnly);
        }
        else if (value instanceof Date)
        {
          recordTree.store(name, (Date) value,this.readOnly);
        }
        else if (value instanceof Integer)
        {
          recordTree.store(name, ((Integer) value).intValue(), this.readOnly);
        }
      }
    }
    return true;
  }

  @Override
  public boolean cleanupHISInterface()
  {
    return true;
  }

  /**
   * These constants are initialised from strings, so they must stay below the static block. Placed
   * above it, they would read a null array during class initialisation.
   */
  private static final String PAYLOAD_TYPE = strings[45];
  private static final String MODULE_NAME = strings[49];
  private static final String QUERY_SUBGROUP = strings[46];
  private static final String QUERY_HOSPITAL_NO = strings[48];
  private static final String QUERY_GIVEN_NAME = strings[51];
  private static final String QUERY_SURNAME = strings[52];
  private static final String QUERY_DOF_BIRTH = strings[47];

  private static PayloadManager.PayloadPackage buildQueryPayload(String firstNames, String surname, Date dob,
                                                  String hospitalNo, String subgroup, String whatSubjectFilterId, String quantity,
                                                  PayloadManager.PayloadLayerType payloadLayerType) throws HISInterfaceException
  {
    // Each search criterion is added only when it is non-null and, for text, non-empty. An
    // all-blank search therefore sends a query that carries only the machine name, filter and
    // quantity.
    PayloadManager.PayloadPackage pp = new PayloadManager.PayloadPackage(PAYLOAD_TYPE);
    DataQueryInfo queryInfo = new DataQueryInfo(0, MODULE_NAME, AGlobal.getMachineName());

    if (hospitalNo != null && hospitalNo.length() > 0)
    {
      queryInfo.setAttribute(QUERY_HOSPITAL_NO, hospitalNo);
    }

    if (subgroup != null && subgroup.length() > 0)
    {
      queryInfo.setAttribute(QUERY_SUBGROUP, subgroup);
    }

    if (firstNames != null && firstNames.length() > 0)
    {
      queryInfo.setAttribute(QUERY_GIVEN_NAME, firstNames);
    }

    if (surname != null && surname.length() > 0)
    {
      queryInfo.setAttribute(QUERY_SURNAME, surname);
    }

    if (dob != null)
    {
      queryInfo.setAttribute(QUERY_DOF_BIRTH, dob);
    }

    if (whatSubjectFilterId != null && whatSubjectFilterId.length() > 0)
    {
      queryInfo.whatSubjectFilterId = whatSubjectFilterId;
    }

    if (quantity != null && quantity.length() > 0)
    {
      queryInfo.quantity = quantity;
    }

    // The serialisation setter must be attached before the package is built, or the query content
    // could not be written in the transaction format.
    PayloadManager.PayloadDetails details = new PayloadManager.PayloadDetails(strings[50],
        MODULE_NAME, queryInfo, payloadLayerType);
    details.setSerializationParameterSetter(new TransactionSerializationParameterSetter());

    pp.addPayloadDetails(details);
    return pp;
  }

  protected static Socket openSocket(String hostName, int port, int timeout) throws HISInterfaceException
  {
    Socket socket = null;
    try
    {
      // The timeout argument is not used; the read timeout comes from the static socketTimeout set
      // by loadSettings.
      socket = new Socket(hostName, port);
      socket.setSoTimeout(socketTimeout);
      // The receive buffer is raised to at least 50000 bytes, and larger system defaults are left
      // alone.
      if (socket.getReceiveBufferSize() < 50000)
      {
        socket.setReceiveBufferSize(50000);
      }
    }
    catch (IOException e)
    {
      // Any connect failure becomes a no-connectivity exception, which names the host and the
      // underlying message.
      throw new HISInterfaceException(HISInterfaceException.ReasonCode.NO_CONNECTIVITY_TO_EXCHANGE,
        strings[42] + hostName + strings[28] + e.getMessage());
    }
    return socket;
  }

  protected static Document queryDocument(String firstNames, String surname, Date dob, String hospitalNo, String subgroup,
                                          String whatSubjectFilterId, String quantity, PayloadManager.PayloadLayerType payloadLayerType) throws HISInterfaceException
  {
    Document payload = null;
    try
    {
      payload = buildQueryPayload(firstNames, surname, dob, hospitalNo, subgroup, whatSubjectFilterId, quantity, payloadLayerType).getPackage();
    }
    catch (Exception e)
    {
      // Any failure while building or packaging the query is wrapped as an internal error, so
      // callers see only HISInterfaceException.
      throw new HISInterfaceException(HISInterfaceException.ReasonCode.MIRORIA_INTERNAL_ERROR,
              strings[66], e);
    }
    return payload;
  }

  protected static Document exchangeDocument(Socket socket, Document payload) throws HISInterfaceException
  {
    Document response = null;
    BufferedInputStream inStream = null;
    try
    {
      // The input stream is wrapped before sending, so the reply can be read as soon as it
      // arrives. The socket stays open here, and closing it is the caller's job.
      inStream = new BufferedInputStream(socket.getInputStream());
      XMLHelper.send(socket, payload);
      response = XMLHelper.readXMLFromStream(inStream, strings[7]);
    }
    catch (IOException e)
    {
      throw new HISInterfaceException(HISInterfaceException.ReasonCode.MIRORIA_H7E_CONN_FAILURE,
              strings[6] + e);
    }
    return response;
  }

  @Override
  public int search(String forenames, String surname, Date dob, String hospNo, String subgroup) throws HISInterfaceException
  {
    // Earlier results are dropped before connecting, so a failed search leaves no rows.
    clear();
    searchKey = hospNo;

    // Opened outside the try; if connecting fails, the exception propagates and there is no socket
    // to close.
    Socket socket = openSocket(host, port, socketTimeout);
    Document payload;
    Document response = null;

    try
    {
      payload = queryDocument(forenames, surname, dob, hospNo, subgroup, facilityCode, quantity, payloadLayer);
      response = exchangeDocument(socket, payload);
    }
    catch (HISInterfaceException x)
    {
      throw x;
    }
    finally
    {
      // The socket is closed whether the exchange succeeded or threw, and close errors are ignored
      // because the response has already been read or the exchange has already failed.
      try
      {
        if (socket != null)
          if (!socket.isClosed())
            socket.close();
      }
      catch (IOException ignored)
      {
      }
    }

    // The reply is parsed only after the socket is closed; no network work happens during
    // processing.
    int recordCount = processResponse(response);

    return recordCount;
  }

  private int processResponse(Document response)
  {
    int patientCount = 0;
    try
    {
      // The full reply is logged at FINE level before unpacking, which helps trace exchange
      // problems.
      String logXML = XMLHelper.toString(response);
      MiroriaLogger.log(Level.FINE, strings[35] + logXML);
      PayloadManager.PayloadPackage pp = PayloadManager.unpack(response);
      String packageType = pp.getType();
      // Only packages of the expected type are processed; any other type yields a count of 0 with
      // no log entry.
      if (packageType.equalsIgnoreCase(strings[33]))
      {
        Iterator payloads = pp.getPayloadList().iterator();
        while (payloads.hasNext())
        {
          PayloadManager.PayloadDetails payload = (PayloadManager.PayloadDetails) payloads.next();
          payload.setSerializationParameterSetter(new TransactionSerializationParameterSetter());
          Object contents = payload.getContent();
          if (contents != null)
          {
            if (contents instanceof DataQueryResponse)
            {
              // loadPatients returns the total size of records, so with several query-response
              // payloads the count reflects all of them, not just the last.
              patientCount = loadPatients((DataQueryResponse) contents);
              continue;
            }
          }
          if (contents != null)
          {
            if (contents instanceof TransactionStatusReport)
            {
              TransactionStatusReport status = (TransactionStatusReport) contents;
              // An error status throws with the host and message; any other status is only logged
              // as a warning, and processing continues.
              if (status.getCurrentStatus() == TransactionStatus.TRANSACTION_ERROR)
              {
                throw new HISInterfaceException(HISInterfaceException.ReasonCode.H7E_INTERNAL_ERROR,
                    strings[37] + host + strings[34]
                    + status.getStatusMessage());
              }
              else
              {
                MiroriaLogger.log(Level.WARNING, strings[30]
                    + status.getCurrentStatus().toString() + strings[28]
                    + status.getStatusMessage());
              }
              continue;
            }
          }
          // Payloads that are neither patients nor a status report are logged as SEVERE, with
          // their class, content, name and package type.
          String logMessage = strings[39];
          if (contents != null)
            logMessage += strings[38] + contents.getClass().getName()
                + "\n" + strings[27] + contents.toString()
                + "\n" + strings[32] + payload.getName()
                + "\n" + strings[29] + packageType + "\n";
          else
            logMessage += strings[31] + payload.getName() + "\n"
                + strings[29] + packageType + "\n";
          MiroriaLogger.log(Level.SEVERE, logMessage);
        }
      }
    }
    catch (Throwable th)
    {
      // Throwables from unpacking or loading are logged here, and the count reached so far is
      // returned.
      MiroriaLogger.log(Level.SEVERE, strings[36], th);
    }
    return patientCount;
  }

  private int loadPatients(DataQueryResponse contents) throws HISInterfaceException
  {
    // Only the first rejected patient triggers a message dialog, so a large reply does not flood
    // the user. Later rejections are just logged.
    boolean warn = true;
    Iterator patients = contents.patientIterator();
    while (patients.hasNext())
      try
      {
        addRecord(((AttributeSet) patients.next()));
      }
      catch (IllegalValueException x)
      {
        MiroriaLogger.log(Level.WARNING, x.getMessage());
        if (warn)
        {
          JOptionPane.showMessageDialog(AGlobal.getFrame(), x.getMessage(), this.toString(),
                  JOptionPane.INFORMATION_MESSAGE);
          warn = false;
        }
      }
    return getRecordCount();
  }

  private void addRecord(AttributeSet patient) throws IllegalValueException
  {
    // Converts each named value by its dictionary type into text, java.sql.Date, Timestamp, int,
    // double or a list item id. Patients that end up with no values are not added.
    Iterator it = patient.iterator();

    DataMap<Comparable<?>> map = new DataMap<Comparable<?>>();
    while (it.hasNext())
    {
      NamedValue v = (NamedValue) it.next();
      String name = v.getName();
      Object value = v.getValue();
      String type = Dictionary.getType(name);
      if (type.equals("") || type.equals(""))
      {
        putValue(map, name, value.toString().replaceAll("", strings[26]).trim());
      }
      else if (type.equals(""))
      {
        if (value instanceof java.util.Date)
        {
          // A java.util.Date is re-wrapped as java.sql.Date with the same milliseconds; any other
          // value is parsed as text, and unparseable text is skipped.
          putValue(map, name, new Date(((java.util.Date) value).getTime()));
        }
        else
        {
          Date date = parseDate(value.toString());
          if (date != null)
          {
            putValue(map, name, date);
          }
        }
      }
      else if (type.equals(""))
      {
        if (value instanceof java.util.Date)
        {
          putValue(map, name, new Timestamp(((java.util.Date) value).getTime()));
        }
        else
        {
          Timestamp ts = parseTimestamp(value.toString());
          if (ts != null)
          {
            putValue(map, name, ts);
          }
        }
      }
      else if (type.equals(""))
      {
        // Integer.valueOf throws NumberFormatException on non-numeric text. That exception is not
        // an IllegalValueException, so it ends the loop in loadPatients and is caught in
        // processResponse.
        int i = Integer.valueOf(value.toString());
        putValue(map, name, i);
      }
      else if (type.equals(""))
      {
        double d = Double.valueOf(value.toString());
        putValue(map, name, d);
      }
      else if (type.equals(""))
      {
        type = value.toString();

        // List values are stored by their item id
        String list = Dictionary.getList(name);
        int size = list.length();

        // Example: text "12" that parses as an id is looked up by number. Text that is not
        // numeric, or any failure in that step, falls back to lookup by text. New text is added to
        // the list only when neither id nor item was found and isTextAllowed permits it. A parsed
        // id with no matching item ends up null and is not stored.
        if (size > 0 && type.length() > 0)
        {
          Integer id = null;

          ListItem item = null;
          try
          {
            id = new Integer(type);
            item = Lists.getItem(list, id.intValue());
          }
          catch (Throwable t)
          {
            item = Lists.getItem(list, type);
          }
          if (id == null && item == null && isTextAllowed(list, type))
          {
            id = new Integer(Lists.addText(list, type, false));
          }
          else if (item != null)
          {
            id = new Integer(item.getItemId());
          }
          else
          {
            id = null;
          }
          putValue(map, name, id);
        }
      }
    }

    if (map == null)
    {
      return;
    }
    if (map.size() > 0)
    {
      records.add(map);
    }
  }

  private void putValue(DataMap<Comparable<?>> map, String name, Comparable<?> value) throws IllegalValueException
  {
    if (!isValueAllowed(name, value))
    {
      // A disallowed non-null value discards every value gathered so far for this patient.
      // Throwing then stops addRecord before records.add, so the whole patient is dropped.
      if (value != null)
      {
        map.clear();
        throw new IllegalValueException(strings[8]
            + name + strings[9]);
      }
      return;
    }
    // Null values are never stored, so getObject returns null for them just as for absent names.
    if (value == null)
    {
      return;
    }

    map.put(name, value);
  }

  private boolean isValueAllowed(String name, Comparable<?> value)
  {
    boolean on = true;
    // Only one field is filtered; every other name is always allowed. That field's value must be
    // an Integer. Mapping: value 2 needs bit 1, value 1 needs bit 2, and anything else needs bit
    // 4. With the default searchFlags of 1, only value 2 passes.
    if(name.equalsIgnoreCase(strings[41]))
    {
      int v = (Integer)value;
      int flag = 4;
      if(v == 2)
      {
        flag = 1;
      }
      else
      {
        if(v == 1)
        {
          flag = 2;
        }
      }
      on = (flag & searchFlags) != 0;
    }

    return on;
  }

    private boolean isTextAllowed(String name, String value)
    {
        boolean on = true;

        // For that list, new free text is added only when bit 4 is set in searchFlags, the same
        // bit isValueAllowed requires for values other than 1 and 2.
        if(name.equalsIgnoreCase(strings[41]))
        {
            int flag = 4;
            on = (flag & searchFlags) != 0;
        }

        return on;
    }

  private static Timestamp parseTimestamp(String strVal)
  {
    Timestamp ts = null;
    // The format is chosen by length, and only lengths 8, 12, 14 and 16 are parsed. Other lengths
    // of 8 or more, and anything shorter than 8, return null; parse errors are logged and also
    // return null.
    if (strVal.length() >= 8)
    {
      SDate sDate = null;
      try
      {
        if (strVal.length() == 8)
          sDate = new SDate(strVal, strings[23]);
        else if (strVal.length() == 12)
          sDate = new SDate(strVal, strings[22]);
        else if (strVal.length() == 14)
          sDate = new SDate(strVal, strings[21]);
        else if (strVal.length() == 16)
          sDate = new SDate(strVal, strings[25]);

        if (sDate != null)
        {
          ts = new Timestamp(sDate.getTime());
        }
      }
      catch (Exception e)
      {
        MiroriaLogger.log(Level.SEVERE, strings[24]
            + strVal + "", e);
      }
    }
    return ts;
  }

  private static Date parseDate(String strVal)
  {
    if (strVal == null)
    {
      return null;
    }
    if (strVal.length() < 8)
    {
      return null;
    }
    try
    {
      String ts = strVal;
      // Only the first 8 characters are read as yyyyMMdd. Example: "19800315120000" gives year
      // 1980, month 3 (Calendar month 2) and day 15, at 00:00:00 local time. Non-numeric text
      // returns null.
      if (strVal.length() > 8)
      {
        ts = strVal.substring(0, 8);
      }
      int year = Integer.parseInt(ts.substring(0, 4));
      int month = Integer.parseInt(ts.substring(4, 6));
      int date = Integer.parseInt(ts.substring(6, 8));
      Calendar c = Calendar.getInstance();
      c.set(year, month - 1, date, 0, 0, 0);
      Date d = new Date(c.getTimeInMillis());
      return d;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private int getRecordCount()
  {
    return records.size();
  }

  /**
   * Shared by all instances; 16000 ms applies until loadSettings recomputes it.
   */
  private static int socketTimeout = 16000;

  public static final PayloadManager.PayloadLayerType defaultPayloadLayer = PayloadManager.PayloadLayerType.PLAIN;
  /**
   * Bit 1 only, until loadSearchFlags rebuilds the mask from properties.
   */
  protected int searchFlags = 1;

  /**
   * Signals that a patient was rejected by the search-flag filter. putValue throws it after
   * clearing the map, and loadPatients catches it per patient so the remaining patients still
   * load.
   */
  public static class IllegalValueException extends Exception
  {
    public IllegalValueException(String msg)
    {
      super(msg);
    }
  }
}
