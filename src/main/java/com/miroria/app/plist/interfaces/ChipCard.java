package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.logging.Level;

import javax.swing.JLabel;

/**
 * An interface that reads patient data provided by a chip card reader
 *
 */
public class ChipCard implements HISInterface
{
  private CardRecords records;
  private String programPath = null;
  private String dataPath = null;
  int position = 0;

  /**
   * @see com.miroria.api.framework.HISInterface#toString()
   */
  public String toString()
   {
     return s(13);
   }

  /**
   * Provides interface configuration
   * @return true if configuration completed successfully
   */
  public boolean configure()
  {
    ATextField tfProgramPath = new ATextField(40);
    ATextField tfDataPath = new ATextField(40);
    BasicDialog dialog =
      new ChipCardConfigDialog(this, AGlobal.getFrame(),
                               toString(), tfProgramPath, tfDataPath);
    dialog.getMainPanel().add(new JLabel(s(16)), tfProgramPath, 1,1);
    dialog.getMainPanel().add(new JLabel(s(17)), tfDataPath, 2,1);
    tfProgramPath.setText(AProperties.getMachineProperty(s(14),""));
    tfDataPath.setText(AProperties.getMachineProperty(s(15),""));
    dialog.pack();
    dialog.setVisible(true);
    return !dialog.isCancelled();
  }
  
  /**
   * Initialise the interface
   * @return true if ready for use
   */
  public boolean initHISInterface()
  {
    programPath = AProperties.getMachineProperty(s(14));
    if (programPath != null && programPath.length() > 0)
    {
      dataPath = AProperties.getMachineProperty(s(15));
    }
    return dataPath != null && dataPath.length() > 0;
  }

  /**
   * Checks if HIS interface is initialised and ready
   * @return true if interface is ready to search for patients
   */
  public boolean isHISInitialised()
  {
    return true;
  }
  
  /**
   * Get a button for the patient list
   * @return the button for reading a chip card
   */
  public PatientListButton getButton()
  {
    PatientListButton button = new PatientListButton();
    button.setText(s(23));
    button.setMnemonic('C');
    return button;
  }

  /**
   * Determines whether the point system can provide search terms required to
   * get info about a particular patient
   * @param pointSystem an identifier to distinguish between multiple instances
   * of the point system
   * @param patientNo patient number
   * @param dob date of birth
   * @param name name of patient
   * @param surname surname of patient
   * @return true if the point system can find the patient given the
   * information supplied
   */
  public boolean canSearch(String pointSystem, String patientNo, Date dob,
                            String name, String surname)
  {
    return true;
  }

  /**
   * Determines whether the hospital number is the key to get new information
   * about a patient
   * @return true if the hospital number is the key
   */
  public boolean isHospNoKey()
  {
    return false;
  }

  /**
   * Clear up at end of iteration and/or prepare for next search
   */
  public void clear()
  {
    if (records != null)
    {
      position = 0;
      records.clean();
      records = null;
    }
  }

  /**
   * Perform a search on the point system to get information about
   * a patient
   * @param pointSystemId an identifier to distinguish between multiple
   * instances of the point system
   * @param patientNo a patient number
   * @param dob date of birth
   * @param name a name from the patient
   * @param surname a surname from the patient
   * @return 1 if the card data contains entries, otherwise 0
   * @throws HISInterfaceException if there is a problem
   */
  public int search(String pointSystemId, String patientNo, Date dob,
                    String name, String surname) throws HISInterfaceException
  {
    if (dataPath == null) return 0;
    clear();
    try
    {
      File file = new File(dataPath);
      File program = new File(programPath);
      if (program.isFile())
      {
        Process process =
          Runtime.getRuntime().exec(programPath,null,file.getParentFile());
        try { process.waitFor(); }
        catch(InterruptedException ie)
        { ie.printStackTrace(System.out); ErrorReport.process(ie); }
      }
      if (file.isFile())
      {
        records = new FileCardRecords(file);
      }
      else if (file.isDirectory())
      {
        File cardFile = new File(dataPath, s(9));
        if (cardFile.isFile())
          records = new FileCardRecords(cardFile);
        else
          records = new PlistParser(file);
      }
      else
      {
        System.out.println(s(12));
        MiroriaLogger.log(Level.INFO,s(7));
        return 0;
      }
      if (!records.verify())
      {
        MiroriaLogger.log(Level.WARNING,s(11));
        records = null;
        return 0;
      }
      if (!records.parse())
      {
        MiroriaLogger.log(Level.SEVERE,s(10));
      }
      return records.getNEntries() > 0 ? 1 : 0;
    }
    catch (Exception e)
    {
      ErrorReport.process(e,s(8));
    }
    return 0;
  }

  /**
   * Do we have data from the point system?
   * @return true if the point system has returned data for a particular patient
   */
  public boolean hasData()
  {
    return records != null && records.getNEntries() > 0;
  }

  /**
   * Gets the next object to iterate over
   * @return true if succeeded
   */
  public boolean next()
  {
    // Only one patient
    return 0 == position++;
  }

  /**
   * Gets a single object
   * @param key - key to identify object
   * @return the object or null if not present
   */
  public Object getObject(String key)
  {
    if (records == null)
    {
      throw new IllegalStateException(s(20));
    }
    if (key.equalsIgnoreCase(s(19)))
    {
      return records.getObject(new Integer(0x87));
    }
    if (key.equalsIgnoreCase(s(22)))
    {
      return records.getObject(new Integer(0x85));
    }
    if (key.equalsIgnoreCase(s(21)))
    {
      String dobString = (String) records.getObject(new Integer(0x88));
      if (dobString != null)
      {
        DateParser dp = new DateParser();
        return dp.parse(dobString);
      }
      return null;
    }
    boolean canBeNull = key.equalsIgnoreCase(s(18));
    if (canBeNull)
    {
      return records.getObject(new Integer(0x8C));
    }
    return null;
  }

  /**
   * Gets point system data for display
   * @param recordTree a record tree to contain the data
   * @return true if there was data to be retrieved
   */
  public boolean getData(RecordTree recordTree, int k, boolean showPH)
  {
    if (records == null)
    {
      throw new IllegalStateException(s(27));
    }
    if (records.getNEntries() <= 0) return false;
    String s = (String) records.getObject(new Integer(0x87));
    if (s != null)
      recordTree.store(s(19), s, null);
    s = (String) records.getObject(new Integer(0x85));
    if (s != null)
      recordTree.store(s(22), s, null);
    java.util.Date birthTime = null;
    s = (String) records.getObject(new Integer(0x88));
    if (s != null)
    {
      DateParser dp = new DateParser();
      birthTime = dp.parse(s);
      if (birthTime != null)
      {
        recordTree.store(s(21), new java.sql.Date(birthTime.getTime()), null);
      }
    }
    s = (String) records.getObject(new Integer(0x84));
    if (s != null)
      recordTree.store(s(24), s, null);
    s = (String) records.getObject(new Integer(0x89));
    if (s != null)
      recordTree.store(s(28), s, null);
    s = (String) records.getObject(new Integer(0x8C));
    if (s != null)
      recordTree.store(s(18), s, null);
    s = (String) records.getObject(new Integer(0x8B));
    if (s != null)
      recordTree.store(s(26), s, null);
    s = (String) records.getObject(new Integer(0x80));
    if (s != null)
      recordTree.store(s(25), s, null);
    s = (String) records.getObject(new Integer(0x82));
    if (s != null)
      recordTree.store(s(29), s, null);
    return true;
  }

  /**
   * Cleanup at end of session
   * @return true
   */
  public boolean cleanupHISInterface()
  {
    return true;
  }

  /**
   * Looks up the patient read from the card in the database
   * @return the first column of the first matching row, or zero if none found
   */
  public int lookupPatient()
  {
    if (records == null)
    {
      throw new IllegalStateException(s(1));
    }
    String patid = (String) records.getObject(new Integer(0x87));
    String specid = (String) records.getObject(new Integer(0x85));
    String dobStr = (String) records.getObject(new Integer(0x88));
    DateParser dp = new DateParser();
    java.util.Date fDOB = dp.parse(dobStr);
    String query = null;
    if (patid != null && specid != null && fDOB != null)
    {
      java.sql.Date dob = new java.sql.Date(fDOB.getTime());
      if (AProperties.DBType() != 2)
      {
        query = withPlaceholders(s(2), s(5), s(0) + dob + "");
      }
      else
      {
        SimpleDateFormat sdf = new SimpleDateFormat(s(3));
        query = withPlaceholders(s(2), s(5),
          s(4) + sdf.format(fDOB) + s(6));
      }
    }
    if (query == null)
    {
      return 0;
    }
    int rowId = 0;
    try
    {
      PreparedStatement stmnt = AGlobal.getConnection().prepareStatement(query);
      stmnt.setString(1, patid);
      stmnt.setString(2, specid);
      ResultSet results = stmnt.executeQuery();
      if (results.next())
      {
        rowId = results.getInt(1);
      }
      results.close();
      stmnt.close();
    }
    catch (Exception e)
    {
      ErrorReport.process(e);
    }
    return rowId;
  }
  
  /**
   * Joins query fragments with a parameter marker between each pair,
   * dropping quotes that enclosed the value in the fragments
   */
  private static String withPlaceholders(String head, String mid, String tail)
  {
    boolean q1 = head.endsWith("'") && mid.startsWith("'");
    boolean q2 = tail.startsWith("'") && mid.length() > (q1 ? 1 : 0)
      && mid.endsWith("'");
    String h = q1 ? head.substring(0, head.length() - 1) : head;
    String m = mid.substring(q1 ? 1 : 0, mid.length() - (q2 ? 1 : 0));
    String t = q2 ? tail.substring(1) : tail;
    return h + "?" + m + "?" + t;
  }
  
  private static final String[] strings = new String[30];
  
  static String s(int n)
  {
    return strings[n];
  }
  
  static
  {
    decode("",0);
    decode("",1);
    decode("",2);
    decode("",3);
    decode("",4);
    decode("",5);
    decode("",6);
    decode("",7);
    decode("",8);
    decode("",9);
    decode("",10);
    decode("",11);
    decode("",12);
    decode("",13);
    decode("",14);
    decode("",15);
    decode("",16);
    decode("",17);
    decode("",18);
    decode("",19);
    decode("",20);
    decode("",21);
    decode("",22);
    decode("",23);
    decode("",24);
    decode("",25);
    decode("",26);
    decode("",27);
    decode("",28);
    decode("",29);
  }
  
  // Each character is XORed with a repeating five-value key
  private static void decode(String str, int which)
  {
    char[] ac = str.toCharArray();
    int len = ac.length;
    for (int x = 0; x < len; x++)
    {
      switch (x % 5)
      {
        case 0: ac[x] ^= 0x6d; break;
        case 1: ac[x] ^= 0x35; break;
        case 2: ac[x] ^= 0x2c; break;
        case 3: ac[x] ^= 0x31; break;
        case 4: ac[x] ^= 0x7d; break;
      }
    }
    strings[which] = new String(ac).intern();
  }
}
