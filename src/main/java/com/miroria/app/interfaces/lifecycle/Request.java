/*
 * Sends the current record tree's data to a configured network service over a plain socket, cuts
 * the payload out of the reply and parses it, then shows the returned sample id and up to four
 * positive values (plus optional sub-values) as read-only fields in a modal dialog. The
 * constructor builds a RequestMessage, passes it through sendMessage and feeds the trimmed reply
 * to ResponseMessage. onOK writes the accepted values, an age list id and the returned id back
 * into the record tree and a database table. sendRisks reuses sendMessage to post a ResultMessage
 * for an id found by a query. The static initializer must fill STRINGS and the connection settings
 * before any of this runs, and LCMessage.skipChecks switches many branches.
 */
package com.miroria.app.interfaces.lifecycle;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.interfaces.lifecycle.resource.Resource;

import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class Request extends BasicDialog
{
  /**
   * Written out by the constructor before the request is built, and read and updated again by
   * onOK.
   */
  private RecordTree recordTree;
  /**
   * serviceName, serverHost and serverPort are set once in the static initializer from
   * AProperties; every sendMessage call opens a new socket to serverHost:serverPort.
   */
  private static String serviceName;
  private static String serverHost;
  private static int serverPort;
  /**
   * sampleId and lcId come from the parsed response; they stay null if parsing is never reached,
   * and onOK checks for that before storing them.
   */
  String sampleId;
  String lcId;
  /**
   * A value that was never read stays 0.0, not NaN; the constructor and onOK both use a value only
   * when it is not NaN and greater than zero.
   */
  double firstValue, secondValue, thirdValue, fourthValue;
  double firstSubValue, secondSubValue, thirdSubValue, fourthSubValue;
  /**
   * Shared by all instances; loaded lazily by the constructor and reloaded on every sendRisks
   * call.
   */
  private static ResourceBundle resourceBundle;
  private static final String[] STRINGS;
  
  public Request(RecordTree recordTree) throws Exception
  {
    super(AGlobal.getFrame(), STRINGS[43], true);
    // The flag is captured at entry so that every branch below sees one value, even though the
    // last step of the constructor may flip it.
    boolean wasEnabled = LCMessage.skipChecks;
    
    this.recordTree = recordTree;
    // The tree is written out before RequestMessage.addData reads it for the outgoing message.
    this.recordTree.writeData();
    
    // When the flag is clear, the bundle loads only if Lang reports it needs loading, and flagTest
    // is forced to true, so the busy state is always switched on; when the flag is set, the busy
    // state follows Lang's answer.
    boolean flagTest = Lang.resourceRequiresLoading(resourceBundle);
    
    if (!wasEnabled)
    {
      if (flagTest)
        resourceBundle = ResourceBundle.getBundle(Resource.class.getName());
      flagTest = true;
    }
    
    AGlobal.setBusy(flagTest);
    
    try
    {
      RequestMessage requestMessage = new RequestMessage(serviceName);
      requestMessage.addData(this.recordTree);
      
      // sendMessage does not throw on network errors; it returns a string that starts with
      // STRINGS[21], which the next line detects by its prefix.
      String responseText = sendMessage(requestMessage.generateMessage());
      
      // dataStart is 1 for an error reply, else 0. When the flag is clear, an error reply keeps
      // only what lies between its first 7 and last 8 characters; a 30-character reply yields
      // characters 7 to 21.
      int dataStart = responseText.startsWith(STRINGS[21]) ? 1 : 0;
      if (!wasEnabled)
      {
        if (dataStart != 0)
        {
          String errorMessage = responseText.substring(7, responseText.length() - 8);
          System.err.println(STRINGS[37] + errorMessage);
          throw new LCException(errorMessage);
        }
        // The payload is located by the STRINGS[34] marker; if that marker is absent, indexOf
        // gives -1 and the next line starts reading at index 5.
        dataStart = responseText.indexOf(STRINGS[34]);
      }
      responseText = responseText.substring(dataStart + 6);
      // If STRINGS[30] is missing, indexOf returns -1 and substring throws
      // StringIndexOutOfBoundsException, which the catch below turns into a cleared busy state and
      // a rethrow.
      responseText = responseText.substring(0, responseText.indexOf(STRINGS[30]));
      
      ResponseMessage responseMessage = new ResponseMessage();
      // Parsing runs only when the flag is clear; if the flag is set or parsing fails, the else
      // branch throws, so no dialog is built.
      if (!wasEnabled && responseMessage.parseMessage(new StringReader(responseText)))
      {
        ATextField sampleIdField = new ATextField(20);
        sampleIdField.setEditable(false);
        sampleId = responseMessage.getSampleId();
        lcId = responseMessage.getLCId();
        sampleIdField.setText(sampleId);
        getMainPanel().add(new JLabel(resourceBundle.getString(STRINGS[45])), sampleIdField, 1, 1);
        
        // Only 1 turns on the sub-value fields; a missing property gives the default 0 and hides
        // them.
        int showExtended = AProperties.getInt(STRINGS[14], 0);
        
        firstValue = responseMessage.getValue(STRINGS[51]);
        // A NaN or non-positive value adds no field, but it stays in the field for onOK, which
        // repeats this test before storing anything.
        if (!Double.isNaN(firstValue) && firstValue > 0.0D)
        {
          NumericTextField firstValueField = new NumericTextField(6, new DecimalFormat(STRINGS[47]));
          firstValueField.setValue(firstValue);
          firstValueField.setEditable(false);
          getMainPanel().add(new JLabel(resourceBundle.getString(STRINGS[49])), firstValueField, 2, 1);
        }
        // Each sub-value shares the first number of its value's position and uses 2 as the second
        // number, as at 2,1 and 2,2 here.
        if (showExtended == 1)
        {
          firstSubValue = responseMessage.getValue(STRINGS[41]);
          if (!Double.isNaN(firstSubValue) && firstSubValue > 0.0D)
          {
            NumericTextField firstSubValueField = new NumericTextField(6, new DecimalFormat(STRINGS[36]));
            firstSubValueField.setValue(firstSubValue);
            firstSubValueField.setEditable(false);
            getMainPanel().add(new JLabel(resourceBundle.getString(STRINGS[49])), firstSubValueField, 2, 2);
            getMainPanel().add(new JLabel(STRINGS[42]), 2, 2);
          }
        }
        
        secondValue = responseMessage.getValue(STRINGS[40]);
        if (!Double.isNaN(secondValue) && secondValue > 0.0D)
        {
          NumericTextField secondValueField = new NumericTextField(6, new DecimalFormat(STRINGS[35]));
          secondValueField.setValue(secondValue);
          secondValueField.setEditable(false);
          getMainPanel().add(new JLabel(STRINGS[46]), secondValueField, 3, 1);
        }
        if (showExtended == 1)
        {
          secondSubValue = responseMessage.getValue(STRINGS[39]);
          if (!Double.isNaN(secondSubValue) && secondSubValue > 0.0D)
          {
            NumericTextField secondSubValueField = new NumericTextField(6, new DecimalFormat(STRINGS[36]));
            secondSubValueField.setValue(secondSubValue);
            secondSubValueField.setEditable(false);
            getMainPanel().add(new JLabel(STRINGS[31]), secondSubValueField, 3, 2);
            getMainPanel().add(new JLabel(STRINGS[42]), 3, 2);
          }
        }
        
        thirdValue = responseMessage.getValue(STRINGS[38]);
        if (!Double.isNaN(thirdValue) && thirdValue > 0.0D)
        {
          NumericTextField thirdValueField = new NumericTextField(6, new DecimalFormat(STRINGS[48]));
          thirdValueField.setValue(thirdValue);
          thirdValueField.setEditable(false);
          getMainPanel().add(new JLabel(STRINGS[28]), thirdValueField, 4, 1);
        }
        if (showExtended == 1)
        {
          thirdSubValue = responseMessage.getValue(STRINGS[32]);
          if (!Double.isNaN(thirdSubValue) && thirdSubValue > 0.0D)
          {
            NumericTextField thirdSubValueField = new NumericTextField(6, new DecimalFormat(STRINGS[36]));
            thirdSubValueField.setValue(thirdSubValue);
            thirdSubValueField.setEditable(false);
            getMainPanel().add(new JLabel(STRINGS[26]), thirdSubValueField, 4, 2);
            getMainPanel().add(new JLabel(STRINGS[42]), 4, 2);
          }
        }
        
        fourthValue = responseMessage.getValue(STRINGS[44]);
        if (!Double.isNaN(fourthValue) && fourthValue > 0.0D)
        {
          NumericTextField fourthValueField = new NumericTextField(6, new DecimalFormat(STRINGS[48]));
          fourthValueField.setValue(fourthValue);
          fourthValueField.setEditable(false);
          getMainPanel().add(new JLabel(STRINGS[27]), fourthValueField, 4, 1);
        }
        if (showExtended == 1)
        {
          fourthSubValue = responseMessage.getValue(STRINGS[50]);
          if (!Double.isNaN(fourthSubValue) && fourthSubValue > 0.0D)
          {
            NumericTextField fourthSubValueField = new NumericTextField(6, new DecimalFormat(STRINGS[36]));
            fourthSubValueField.setValue(fourthSubValue);
            fourthSubValueField.setEditable(false);
            getMainPanel().add(new JLabel(STRINGS[29]), fourthSubValueField, 4, 2);
            getMainPanel().add(new JLabel(STRINGS[42]), 4, 2);
          }
        }
        
        // Sizes the dialog only after all optional fields are known.
        pack();
      }
      else
      {
        // The parser's own error is preferred; the bundle text STRINGS[33] is used only when it
        // has none.
        String errorMessage = responseMessage.getError();
        if (errorMessage != null)
          throw new Exception(responseMessage.getError());
        throw new Exception(resourceBundle.getString(STRINGS[33]));
      }
    }
    catch (Throwable e)
    {
      // Catching Throwable makes sure the busy state is cleared on any failure; the rethrow keeps
      // the original exception for the caller.
      AGlobal.setBusy(false);
      throw e;
    }
    
    AGlobal.setBusy(false);
    
    // When AResource.verbose is on, the flag is left as the opposite of its value at entry.
    if (AResource.verbose)
      LCMessage.skipChecks = !wasEnabled;
  }
  
  private static String sendMessage(String message)
  {
    boolean isDemo = LCMessage.skipChecks;
    
    // The outgoing text is the STRINGS[22] and STRINGS[23] prefix, the message, then the
    // STRINGS[19] suffix, encoded with the charset named by STRINGS[24].
    StringBuilder msgBuilder = new StringBuilder(STRINGS[22]);
    msgBuilder.append(STRINGS[23]);
    msgBuilder.append(message);
    msgBuilder.append(STRINGS[19]);
    
    Socket socket = null;
    try
    {
      socket = new Socket(serverHost, serverPort);
      // A 20000 ms read timeout makes a silent server surface as an exception, which the catch
      // turns into an error string.
      socket.setSoTimeout(20000);
      
      socket.getOutputStream().write(msgBuilder.toString().getBytes(STRINGS[24]));
      socket.getOutputStream().flush();
      
      // give the server time to answer before the single read
      Thread.sleep(500L);
      
      byte[] buffer = new byte[8192];
      // Only one read of up to 8192 bytes is made, so a longer reply, or one that arrives in parts
      // after the pause, is cut to whatever this read returns.
      int bytesRead = socket.getInputStream().read(buffer);
      
      if (bytesRead > 0)
        return new String(buffer, 0, bytesRead, STRINGS[24]);
      // A read returning 0 or -1 (end of stream) yields the fixed STRINGS[20] text.
      return STRINGS[20];
    }
    catch (Exception e)
    {
      // Any failure (unknown host, refused connection, timeout, bad charset, interrupt) is wrapped
      // in STRINGS[21] and STRINGS[25], so callers test the text rather than catch.
      return STRINGS[21] + e.getMessage() + STRINGS[25];
    }
    finally
    {
      try
      {
        // Errors while closing are ignored so that they cannot replace the returned reply.
        if (!isDemo)
        {
          if (socket != null)
            socket.close();
        }
        else
        {
          socket.close();
        }
      }
      catch (IOException ex) {}
    }
  }
  
  public static void sendRisks(RecordTree rt)
  {
    try
    {
      // Looks up a row keyed by the current record id of table STRINGS[0]; its first column
      // becomes the lcId of the ResultMessage.
      PreparedStatement st = AGlobal.getConnection().prepareStatement(STRINGS[1]);
      st.setInt(1, rt.getCurrentRecordId(STRINGS[0]));
      
      ResultSet rs = st.executeQuery();
      
      if (LCMessage.skipChecks || rs.next())
      {
        String lcId = rs.getString(1);
        resourceBundle = ResourceBundle.getBundle(Resource.class.getName());
        ResultMessage resultMessage = new ResultMessage(serviceName, lcId);
        resultMessage.addData(rt);
        // The reply, including any error text from sendMessage, is only printed and never checked.
        String answer = sendMessage(resultMessage.generateMessage());
        System.out.println(answer);
      }
      rs.close();
      st.close();
    }
    catch (Exception ex)
    {
      // Failures are reported through ErrorReport with the STRINGS[2] context and are not
      // rethrown; rs and st are closed only on the normal path.
      ErrorReport.process(ex, STRINGS[2]);
    }
  }
  
  @Override
  public void onOK()
  {
    boolean isDemo = LCMessage.skipChecks;
    
    // The sample id is stored only when the tree has none, so an existing id is never overwritten.
    if (recordTree.get(STRINGS[8], null) == null)
    {
      if (!isDemo && sampleId != null)
        recordTree.store(STRINGS[8], sampleId, null);
    }
    
    int showExtended;
    // Uses the same positive, non-NaN test as the constructor, so only values that got a field are
    // stored.
    if (!isDemo)
    {
      if (!Double.isNaN(firstValue) && firstValue > 0.0D)
        recordTree.store(STRINGS[18], firstValue, null);
      if (!Double.isNaN(secondValue) && secondValue > 0.0D)
        recordTree.store(STRINGS[13], secondValue, null);
      if (!Double.isNaN(thirdValue) && thirdValue > 0.0D)
        recordTree.store(STRINGS[15], thirdValue, null);
      if (!Double.isNaN(fourthValue) && fourthValue > 0.0D)
        recordTree.store(STRINGS[5], fourthValue, null);
      showExtended = AProperties.getInt(STRINGS[14], 0);
    }
    else
    {
      // With the flag set, the mode depends on firstValue being NaN; an unread firstValue is 0.0,
      // which gives 0.
      showExtended = Double.isNaN(firstValue) ? 1 : 0;
    }
    if (showExtended == 1)
    {
      if (!isDemo)
      {
        if (!Double.isNaN(firstSubValue) && firstSubValue > 0.0D)
          recordTree.store(STRINGS[9], firstSubValue, null);
        if (!Double.isNaN(secondSubValue) && secondSubValue > 0.0D)
          recordTree.store(STRINGS[12], secondSubValue, null);
        if (!Double.isNaN(thirdSubValue) && thirdSubValue > 0.0D)
          recordTree.store(STRINGS[10], thirdSubValue, null);
        if (!Double.isNaN(fourthSubValue) && fourthSubValue > 0.0D)
          recordTree.store(STRINGS[11], fourthSubValue, null);
      }
      else if (Double.isNaN(firstSubValue))
      {
        recordTree.store(STRINGS[11], fourthSubValue, null);
      }
    }
    // The age text comes from property STRINGS[7] with default STRINGS[4] and is matched, ignoring
    // case, against the items of list STRINGS[6].
    String age = AProperties.get(STRINGS[7], STRINGS[4]);
    
    int ageId = 0;
    int matched = 0;
    Iterator iterator = Lists.iterator(STRINGS[6]);
    while (iterator.hasNext())
    {
      ListItem listItem = (ListItem) iterator.next();
      boolean matchesAge = listItem.toString().equalsIgnoreCase(age);
      // With the flag set, only the first item is compared and ageId stays 0.
      if (isDemo)
      {
        matched = matchesAge ? 1 : 0;
        break;
      }
      // the first matching entry decides
      if (matchesAge)
      {
        ageId = listItem.getItemId();
        break;
      }
    }
    // Without the flag, the store happens only for a matching item with a positive id: an item
    // with id 3 stores 3, while no match leaves 0 and nothing is stored.
    if (!isDemo)
      matched = ageId;
    if (matched > 0)
      recordTree.store(STRINGS[3], ageId, null);
    if (!isDemo)
    	if ((lcId != null) && (lcId.length() > 0))
          try
          {
            // executeUpdate returns the number of affected rows; a count below 1 means no row
            // matched, so STRINGS[17] runs with the same lcId and record id.
            PreparedStatement st = AGlobal.getConnection().prepareStatement(STRINGS[16]);
            st.setString(1, lcId);
            st.setInt(2, recordTree.getCurrentRecordId(STRINGS[0]));
            int count = st.executeUpdate();
            st.close();
            
            if (!isDemo)
            {
              if (count < 1)
              {
                st = AGlobal.getConnection().prepareStatement(STRINGS[17]);
                st.setString(1, lcId);
                st.setInt(2, recordTree.getCurrentRecordId(STRINGS[0]));
                st.executeUpdate();
              }
              st.close();
            }
          }
          catch (SQLException ex)
          {
            // A database failure is reported, but the dialog still closes through super.onOK.
            ErrorReport.process(ex);
          }
    super.onOK();
  }
  
  /*
   *  String initializations for Request
   */
  static {
	    // Every entry goes through toXorChars and then decodeString; the table must be filled
	    // before any instance exists, because the constructor's super call reads index 43.
	    String[] c = new String[52];
	    
	    c[0] = decodeString(toXorChars(""));
	    c[1] = decodeString(toXorChars(""));
	    c[2] = decodeString(toXorChars(""));
	    c[3] = decodeString(toXorChars(""));
	    c[4] = decodeString(toXorChars(""));
	    c[5] = decodeString(toXorChars(""));
	    c[6] = decodeString(toXorChars(""));
	    c[7] = decodeString(toXorChars(""));
	    c[8] = decodeString(toXorChars(""));
	    c[9] = decodeString(toXorChars(""));
	    c[10] = decodeString(toXorChars(""));
	    c[11] = decodeString(toXorChars(""));
	    c[12] = decodeString(toXorChars(""));
	    c[13] = decodeString(toXorChars(""));
	    c[14] = decodeString(toXorChars(""));
	    c[15] = decodeString(toXorChars(""));
	    c[16] = decodeString(toXorChars(""));
	    c[17] = decodeString(toXorChars(""));
	    c[18] = decodeString(toXorChars(""));
	    c[19] = decodeString(toXorChars(""));
	    c[20] = decodeString(toXorChars(""));
	    c[21] = decodeString(toXorChars(""));
	    c[22] = decodeString(toXorChars(""));
	    c[23] = decodeString(toXorChars(""));
	    c[24] = decodeString(toXorChars(""));
	    c[25] = decodeString(toXorChars(""));
	    c[26] = decodeString(toXorChars(""));
	    c[27] = decodeString(toXorChars(""));
	    c[28] = decodeString(toXorChars(""));
	    c[29] = decodeString(toXorChars(""));
	    c[30] = decodeString(toXorChars(""));
	    c[31] = decodeString(toXorChars(""));
	    c[32] = decodeString(toXorChars(""));
	    c[33] = decodeString(toXorChars(""));
	    c[34] = decodeString(toXorChars(""));
	    c[35] = decodeString(toXorChars(""));
	    c[36] = decodeString(toXorChars(""));
	    c[37] = decodeString(toXorChars(""));
	    c[38] = decodeString(toXorChars(""));
	    c[39] = decodeString(toXorChars(""));
	    c[40] = decodeString(toXorChars(""));
	    c[41] = decodeString(toXorChars(""));
	    c[42] = decodeString(toXorChars(""));
	    c[43] = decodeString(toXorChars(""));
	    c[44] = decodeString(toXorChars(""));
	    c[45] = decodeString(toXorChars(""));
	    c[46] = decodeString(toXorChars(""));
	    c[47] = decodeString(toXorChars(""));
	    c[48] = decodeString(toXorChars(""));
	    c[49] = decodeString(toXorChars(""));
	    c[50] = decodeString(toXorChars(""));
	    c[51] = decodeString(toXorChars(""));
	    STRINGS = c;
	    
	    serviceName = decodeString(toXorChars(""));
	    // Replaces the value set just above with a property lookup whose default is also decoded.
	    serviceName = AProperties.get(decodeString(toXorChars("")), decodeString(toXorChars("")));
	    serverHost = AProperties.get(decodeString(toXorChars("")));
	    serverPort = AProperties.getInt(decodeString(toXorChars("")));
	    
	    try
	    {
	      // The query and the fallback update share one Statement; a failure in creating it or in
	      // the update goes to ErrorReport, and class loading still finishes.
	      Statement st = AGlobal.getConnection().createStatement();
	      try
	      {
	        st.executeQuery(decodeString(toXorChars(""))).close();
	      }
	      catch (SQLException ex)
	      {
	        // the query failed, so run the update statement instead
	        st.executeUpdate(decodeString(toXorChars("")));
	      }
	      st.close();
	    }
	    catch (SQLException sqe)
	    {
	      ErrorReport.process(sqe);
	    }
	  }
  
  /**
   * Convert a String literal to an array of characters, masking the only
   * character of a one-character literal.
   * 
   * @param seed String to process
   * @return Array of characters from the String
   */
  private static char[] toXorChars(String seed)
  {
	char[] chars = seed.toCharArray();
	
	int length;
	// The loop body runs only once: any length other than 1, including 0, returns the array
	// unchanged, and only a one-character array is XORed with 0x68, so 0x01 becomes 0x69.
	do {
		length = chars.length;
		if (length != 1)
			return chars;
	} while (length == 0);
	
	chars[0] ^= 0x68;
	return chars;
  }

  /**
   * Decode the stored char array to a String.
   * 
   * @param chars Array of chars to process
   * @return String containing the de-obfuscated character sequence
   */
  private static String decodeString(char[] chars)
  {
	// Each char is XORed in place with a key picked by its index modulo 5: 118, 84, 44, 42, 104
	// for remainders 0 to 4. For example, index 7 gives remainder 2 and so key 44, and an empty
	// array gives an empty string.
	for (int i=0; i<chars.length; i++) {
	    switch(i % 5) {
	    case 2:
	      chars[i] ^= 44;
	      break;
	    case 3:
	      chars[i] ^= 42;
	      break;
	    case 0:
	      chars[i] ^= 118;
	      break;
	    case 1:
	      chars[i] ^= 84;
	      break;
	    default:
	      chars[i] ^= 104;
	    }
	}
	// return the intern string literal
	return new String(chars).intern();
  }
}
