/*
 * Reads patient records from a line-based data file whose path, layout, character set and field
 * definitions come from an XML setup file in the user directory, and serves them to the patient
 * list through HISInterface. initHISInterface must run first: it sets filePath, recordType and
 * charsetName and fills sectionLines with per-section field definitions. search then parses the
 * file into records, one map per record. next, getObject and lookupPatient walk those records
 * through the shared cursor, while getData copies one record into a RecordTree after finding or
 * inserting a matching patient row in the database. Every fixed text comes from the string table
 * decoded in the static initializer.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.IdGen;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.SqlString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads patient records from a BDT file.
 */
public class BdtReader implements HISInterface
{
    /**
     * Maps a four-character section code to its ordered field definitions, so the nth consecutive
     * line of that section in the data file uses the nth definition. readSections fills it and
     * search reads it.
     */
    HashMap<String,ArrayList<String>> sectionLines = new HashMap();
    /**
     * Parsed records, each mapping a key to raw text; clear empties the list at the start of every
     * search.
     */
    ArrayList<HashMap<String,String>> records = new ArrayList();
    /**
     * Index into records. -1 means before the first record, so the first call to next moves it to
     * 0.
     */
    int cursor = -1;
    String filePath;
    /**
     * search compares this with a table entry to choose the fixed-column layout; any other value,
     * including null, selects the length-prefixed layout.
     */
    String recordType = "";
    String charsetName;
    /**
     * Set by the loop in initHISInterface and read by readSections, so readSections only sees the
     * right element when it is called from inside that loop.
     */
    private Node currentNode;
    private NodeList childNodes;

    public BdtReader()
    {
        // Default charset, used until the setup file names another one.
        this.charsetName = strings[33];
    }

    @Override
    public String toString()
    {
        return strings[42];
    }

    @Override
    public boolean configure()
    {
        return false;
    }

    @Override
    public boolean initHISInterface()
    {
        // Ends up true only if the setup file exists, parses, and its root element has the
        // expected tag name; otherwise false is returned and whatever was read so far stays in the
        // fields.
        boolean isValid = false;

        File xmlFile = new File(AGlobal.getUserDir(), strings[37]);

        if (xmlFile.exists())
        {
            DocumentReader docReader = new DocumentReader(strings[39], false);
            Document xmlDoc = docReader.readDocument(xmlFile);

            isValid = xmlDoc != null;

            if (isValid)
            {
                Element rootElement = xmlDoc.getDocumentElement();
                rootElement.normalize();

                isValid = rootElement.getTagName().equals(strings[24]);

                if (isValid)
                {
                    childNodes = rootElement.getChildNodes();

                    // Optional section name taken from the settings element. It is only known once
                    // that element has been visited, so a section element that comes before it in
                    // the document cannot match it.
                    String SECTION = null;
					
					for (int i=0; i < childNodes.getLength(); i++)
					{
						currentNode = childNodes.item(i);
						
						String nodeName = currentNode.getNodeName();

						if (nodeName.equals(strings[35]))
						{
							AttributeMap attributes = new AttributeMap(currentNode.getAttributes());

							filePath = attributes.getString(strings[41]);
							SECTION = attributes.getString(strings[38]);
							recordType = attributes.getString(strings[40]);
							charsetName = attributes.getString(strings[36]);

							// A missing charset attribute falls back to the default, so the reader
							// in search always gets a charset name.
							if (charsetName == null)
							{
								charsetName = strings[33];
							}
						}
                        
                        else
                            if (nodeName.equals(strings[38]))
                            {
                                AttributeMap attributes = new AttributeMap(currentNode.getAttributes());

                                String NAME = attributes.getString(strings[34]);

                                // A section element is read when its name equals the same table
                                // entry as the settings tag, or when it matches the configured
                                // SECTION ignoring case.
                                if (NAME.equals(strings[35]))
                                {
                                    readSections();
                                }

                                else
                                    if (SECTION != null && NAME.equalsIgnoreCase(SECTION))
                                    {
                                        readSections();
                                    }
                            }
					}
                }
            }
        }

        return isValid;
    }

    @Override
    public boolean isHISInitialised()
    {
        return true;
    }

    @Override
    public boolean cleanupHISInterface()
    {
        return true;
    }

    @Override
    public PatientListButton getButton()
    {
        PatientListButton result = new PatientListButton();
        result.setText(strings[23]);
        result.setMnemonic('B');

        return result;
    }

    @Override
    public boolean canSearch(String surname, String forename, Date dob, String district, String hospitalNo)
    {
        return true;
    }

    @Override
    public boolean isHospNoKey()
    {
        return false;
    }

    @Override
    public void clear()
    {
        records.clear();
        cursor = -1;
    }

    /**
     * Turns each field child of currentNode into a definition line and files it under the field's
     * section name. Consecutive fields with the same name go into one list. If a name comes back
     * after a different name, or in a later call, its list is replaced, so only that name's last
     * run survives.
     */
    private void readSections()
    {
        String SECTION_NAME = "";
        NodeList sectionNodes = currentNode.getChildNodes();

		for (int i=0; i < sectionNodes.getLength(); i++)
		{
			Node sectionNode = sectionNodes.item(i);
            if (sectionNode.getNodeName().equals(strings[29]))
            {
                AttributeMap sectionAttrs = new AttributeMap(sectionNode.getAttributes());

                String currentName = sectionAttrs.getString(strings[24]);
                String currentLine = sectionAttrs.getString(strings[30]);

                String LEN = sectionAttrs.getString(strings[32]);

                // With a length attribute, the line becomes prefix + base text + "," + length,
                // plus "," + decimals if present. For example, base "x" with length "10" and
                // decimals "2" gives the chosen prefix followed by "x,10,2".
                if (LEN != null)
                {
                    currentLine += ",";
                    currentLine += LEN;

                    String DEC = sectionAttrs.getString(strings[28]);

                    if (DEC != null)
                    {
                        currentLine += ",";
                        currentLine += DEC;
                    }

                    String TYP = sectionAttrs.getString(strings[27]);

                    // The type attribute selects one of two prefixes: one table entry maps to the
                    // first, and every other value maps to the second.
                    if (TYP.equals(strings[31]))
                    {
                        TYP = new String(strings[25]);
                    }

                    else
                    {
                        TYP = new String(strings[26]);
                    }

                    currentLine = TYP + currentLine;
                }

                ArrayList<String> textLines = sectionLines.get(currentName);

                if (textLines != null)
                {
                    // SECTION_NAME holds the previous field's name, so a run of equal names keeps
                    // appending to the same list.
                    if (SECTION_NAME.equals(currentName))
                    {
                        textLines.add(currentLine);
                    }

                    else
                    {
                        textLines = new ArrayList();
                        textLines.add(currentLine);
                        sectionLines.put(currentName, textLines);
                    }
                }

                else
                {
                    textLines = new ArrayList();
                    textLines.add(currentLine);
                    sectionLines.put(currentName, textLines);
                }

                SECTION_NAME = currentName;
            }
        }
    }

    /**
     * Clears earlier results, then reads the configured file line by line in the configured
     * charset and returns the number of records. It returns 0 if the file is missing or any
     * exception occurs. On an exception the error is reported, and records added before it stay in
     * the list.
     */
    @Override
    public int search(String surname, String forename, Date dob, String district, String hospitalNo) throws HISInterfaceException
    {
        int result = 0;
        clear();
        
        File bdtFile = new File(filePath);
        
        if (bdtFile.exists())
        {
            BufferedReader in = null;

            try
            {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charsetName));

                HashMap<String,String> currentRecord = null;

                String LOOKUP = "";
                String SECT_NAME = "";
                String currentLine = "";

                int line = 0;
                int LINE = 0;

                while(true)
                {
                    currentLine = in.readLine();
                    line++;

                    // end of file: keep the record still being filled
                    if (currentLine == null)
                    {
                        if (currentRecord != null && currentRecord.size() > 0)
                        {
                            records.add(currentRecord);
                        }

                        break;
                    }

                    // Fixed-column layout: the section code is the first four characters, and the
                    // value is everything from index 23 on, trimmed. Lines shorter than 24
                    // characters are skipped. A 30-character line gives code chars 0–3 and value
                    // chars 23–29.
                    if (recordType != null && recordType.equals(strings[45]))
                    {
                        if (currentLine.length() < 24)
                        {
                            continue;
                        }

                        SECT_NAME = currentLine.substring(0, 4);
                        currentLine = currentLine.substring(23).trim();
                    }

                    else
                    {
                        // Length-prefixed layout: three digits, a four-character code, then the
                        // value. For example, "014ABCDSmith" has 12 characters, the prefix 14
                        // equals 12 + 2, the code is "ABCD" and the value is "Smith". A
                        // non-numeric prefix throws NumberFormatException, which is reported
                        // through the catch below.
                        int TOTAL_LEN = currentLine.length();

                        if (TOTAL_LEN < 7)
                        {
                            continue;
                        }

                        String LEN = currentLine.substring(0, 3);

                        int recordLen = Integer.valueOf(LEN);

                        // the length prefix counts two characters more than the line read
                        if (recordLen != TOTAL_LEN + 2)
                        {
                            String eText = strings[44] + line;
                            throw new Exception(eText);
                        }

                        SECT_NAME = currentLine.substring(3, 7);
                        currentLine = currentLine.substring(7);
                    }

                    // A marker line closes the current record. A new record starts only when the
                    // marker's value begins with '6'. After a marker with any other value,
                    // currentRecord stays null, so data lines are ignored until the next marker
                    // that starts with '6'.
                    if (SECT_NAME.equals(strings[43]))
                    {
                        if (currentRecord != null && currentRecord.size() > 0)
                        {
                            records.add(currentRecord);
                            currentRecord = null;
                        }

                        if (currentLine.length() > 0 && currentLine.charAt(0) == '6')
                        {
                            currentRecord = new HashMap();
                        }
                    }

                    else
                    {
                        if (currentRecord != null)
                        {
                            // Lines whose code has no definitions, or that arrive before any
                            // record has started, are dropped.
                            ArrayList<String> section = sectionLines.get(SECT_NAME);

                            if (section != null)
                            {
                                // LINE counts consecutive lines that share a code and resets to 0
                                // when the code changes. For example, three "ABCD" lines in a row
                                // use definitions 0, 1 and 2.
                                if (LOOKUP.equals(SECT_NAME))
                                {
                                    LINE++;
                                }

                                else
                                {
                                    LINE = 0;
                                }

                                LOOKUP = SECT_NAME;

                                // More consecutive lines than definitions writes an error report
                                // and keeps parsing.
                                if (LINE < section.size())
                                {
                                    String propDef = section.get(LINE);

                                    // A definition without a colon is itself the key and takes the
                                    // whole value. With a colon, the text before it is the type
                                    // and the text after it holds the keys.
                                    int COLON = propDef.indexOf(':');

                                    if (COLON < 0)
                                    {
                                        currentRecord.put(propDef, currentLine);
                                    }

                                    else
                                    {
                                        String BDT_TYPE = propDef.substring(0, COLON);
                                        String KEYS = propDef.substring(COLON + 1);
                                        StringTokenizer keyTokens = new StringTokenizer(KEYS, "");

                                        // Pairs tokens of the key text with space-separated tokens
                                        // of the value, in order, and stops when either side runs
                                        // out.
                                        if (BDT_TYPE.equals(strings[31]))
                                        {
                                            StringTokenizer dataTokens = new StringTokenizer(currentLine, " ");

                                            while ((keyTokens.hasMoreTokens()) && (dataTokens.hasMoreTokens()))
                                            {
                                                currentRecord.put(keyTokens.nextToken(), dataTokens.nextToken());
                                            }
                                        }

                                        else
                                            if (BDT_TYPE.equals(strings[47]))
                                            {
                                                // Leading digits go to the first key and the trimmed
                                                // remainder to the next one. For example, "12b Main"
                                                // stores "12" and "b Main". A value with no leading
                                                // digits consumes the first key without storing
                                                // anything under it, so the whole value goes to the
                                                // second key.
                                                int valueLen = 0;

                                                // leading digits go to the first key, the rest to the next one
                                                for (int loop=0; loop < currentLine.length() && Character.isDigit(currentLine.charAt(loop)); loop++)
                                                {
                                                    valueLen++;
                                                }

                                                String key = keyTokens.nextToken();

                                                if (valueLen > 0)
                                                {
                                                    currentRecord.put(key, currentLine.substring(0, valueLen));
                                                    currentLine = currentLine.substring(valueLen);
                                                }

                                                if (keyTokens.hasMoreTokens())
                                                {
                                                    currentRecord.put(keyTokens.nextToken(), currentLine.trim());
                                                }
                                            }
                                    }
                                }

                                else
                                {
                                    String eText = strings[46];
                                    ErrorReport.write(eText);
                                }
                            }
                        }
                    }
                }

                // Reached only after a normal end of file, so result stays 0 whenever an exception
                // cuts the read short.
                result = records.size();
            }

            catch(Exception e)
            {
                ErrorReport.process(e);
            }

            finally
            {
                // Closes the reader on both the normal and the error path, ignoring any failure to
                // close.
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                }

                catch(Exception e) {}
            }
        }
        
        return result;
    }

    /**
     * The cursor is advanced before the test. With two records, the calls return true, true, then
     * false, and the cursor keeps growing past the end until clear resets it.
     */
    @Override
    public boolean next()
    {
        boolean result = false;

        if (++cursor < records.size())
        {
            result = true;
        }

        return result;
    }

    /**
     * Returns null when the cursor is out of range or the key is absent. One table key is turned
     * into a date by DateParser, and every other value is returned as its string.
     */
    @Override
    public Object getObject(String fieldName)
    {
        Object result = null;

        if (cursor >= 0 && cursor < records.size())
        {
            HashMap<String, String> currentRecord = records.get(cursor);

            String value = currentRecord.get(fieldName);

            if (value != null)
            {
                if (fieldName.equals(strings[5]))
                {
                    DateParser parser = new DateParser();
                    result = parser.parse(value);
                }

                else
                {
                    result = value;
                }
            }
        }

        return result;
    }

    /**
     * Looks up the database id of the current record's patient. A non-empty surname gives a query
     * on that alone. Otherwise the query uses two other fields plus the date of birth, and needs
     * all three to be present. It returns the first column of the first row, or 0 when no query
     * can be built, nothing matches, or an error is reported.
     */
    @Override
    public int lookupPatient()
    {
        int result = 0;

        if (cursor >= 0 && cursor < records.size())
        {
            HashMap<String, String> currentRecord = records.get(cursor);

            String SURNAME = currentRecord.get(strings[7]);
            String RESTREC = currentRecord.get(strings[3]);
            String PATIENT = currentRecord.get(strings[8]);
            String BIRTHDAY = currentRecord.get(strings[5]);

            DateParser parser = new DateParser();
            java.util.Date dob = parser.parse(BIRTHDAY);

            String queryText = null;

            if (SURNAME != null && SURNAME.isEmpty() == false)
            {

                queryText = strings[2] + SqlString.format(SURNAME.trim()) + "";
            }

            else
                if (RESTREC != null && PATIENT != null && dob != null)
                {
                    Date sql_dob = new Date(dob.getTime());

                    // When AProperties.DBType() is 7, the date literal is enclosed by a different
                    // pair of table texts than for every other database type.
                    if (AProperties.DBType() == 7)
                    {
                        queryText = strings[6] + SqlString.format(RESTREC) + strings[9] + SqlString.format(PATIENT) + strings[4] + sql_dob + strings[1];
                    }

                    else
                    {
                        queryText = strings[6] + SqlString.format(RESTREC) + strings[9] + SqlString.format(PATIENT) + strings[0] + sql_dob + "";
                    }
                }

            if (queryText != null)
            {
                Statement stmt = null;

                try
                {
                    stmt = AGlobal.getConnection().createStatement();

                    ResultSet rs = stmt.executeQuery(queryText);

                    if (rs.next())
                    {
                        result = rs.getInt(+1);
                    }

                    rs.close();
                    stmt.close();
                }

                catch(Exception e)
                {
                    ErrorReport.process(e);
                }
            }
        }

        return result;
    }

    @Override
    public boolean hasData()
    {
        boolean result = records.size() > 0;

        return result;
    }

    /**
     * Works on the record at indexNo, not the one at the cursor. It returns false only when no
     * records exist. Database errors are reported and leave patientId at 0, but the method still
     * returns true and fills the tree.
     */
    @Override
    public boolean getData(RecordTree XTree, int indexNo, boolean isUpdate)
    {
        int patientId = 0;

        HashMap<String, String> currentRecord = null;

        if (records.size() == 0)
        {
            return false;
        }

        else
        {
            currentRecord = records.get(indexNo);
        }

        // Drops every key that contains a certain table text after its first character; a match at
        // position 0 is kept. The removal changes the stored record itself, so later calls no
        // longer see those keys.
        Iterator<String> iterator = currentRecord.keySet().iterator();

        while(iterator.hasNext())
        {
            String fieldName = iterator.next();

            if (fieldName.indexOf(strings[19]) > 0)
            {
                iterator.remove();
            }
        }

        iterator = currentRecord.keySet().iterator();
        StringBuffer sqlErr = new StringBuffer();

        while(iterator.hasNext())
        {
            String FIELD_NAME = iterator.next();

            // Only keys that start with a table prefix take part in the match. Empty values are
            // left out, so if all of them are empty no query runs and no id is stored.
            if (FIELD_NAME.startsWith(strings[20]))
            {
                String FIELD_VALUE = currentRecord.get(FIELD_NAME);

                if (FIELD_VALUE.length() > 0)
                {
                    // A separator from the table goes between conditions, but not before the first
                    // one.
                    if (sqlErr.length() > 0)
                    {
                        sqlErr.append(strings[14]);
                    }

                    sqlErr.append(FIELD_NAME);
                    sqlErr.append(strings[18]);
                    String patientValue = SqlString.format(FIELD_VALUE);
                    sqlErr.append(patientValue);
                    sqlErr.append("");
                }
            }
        }

        if (sqlErr.length() > 0)
        {
            Statement stmt = null;

            try
            {
                stmt = AGlobal.getConnection().createStatement();

                String queryText = strings[21];
                queryText += sqlErr.toString();

                ResultSet rs = stmt.executeQuery(queryText);
                boolean isPatient = rs.next();

                if (isPatient)
                {
                    patientId = rs.getInt(+1);
                }

                else
                {
                    // unknown patient: insert a new one under a fresh id
                    patientId = IdGen.getNextId(strings[12]);
                    assert patientId > 0;

                    StringBuffer COL_NAME = new StringBuffer();
                    StringBuffer COL_VAL = new StringBuffer();
                    iterator = currentRecord.keySet().iterator();

                    while(iterator.hasNext())
                    {
                        String FIELD_NAME = iterator.next();

                        if (FIELD_NAME.startsWith(strings[20]))
                        {
                            String FIELD_VALUE = currentRecord.get(FIELD_NAME);
                            COL_NAME.append("");
                            COL_NAME.append(FIELD_NAME);
                            COL_VAL.append(strings[16]);
                            String formattedValue = SqlString.format(FIELD_VALUE);
                            COL_VAL.append(formattedValue);
                            COL_VAL.append("");
                        }
                    }

                    queryText = strings[13] + COL_NAME.toString() + strings[22] + patientId + "" + MiroriaLicense.getSerialNumber() + COL_VAL.toString() + "";
                    stmt.executeUpdate(queryText);
                }

                rs.close();
                stmt.close();
            }

            catch(Exception e)
            {
                ErrorReport.process(e);
                // Any failure resets the id so that no partial id is stored in the tree.
                patientId = 0;
            }
        }

        iterator = currentRecord.keySet().iterator();

        while(iterator.hasNext())
        {
            String FIELD_NAME = iterator.next();
            String fieldValue = currentRecord.get(FIELD_NAME);

            // A key containing this table text at any position has its value parsed into a date
            // before storing; every other key is stored as text.
            int LEN_PTR = FIELD_NAME.indexOf(strings[15]);

            if (LEN_PTR < 0)
            {
                XTree.store(FIELD_NAME, fieldValue, null);
            }

            else
            {
                DateParser dateParser = new DateParser();
                java.util.Date dob = dateParser.parse(fieldValue);
                XTree.store(FIELD_NAME, dob, null);
            }
        }

        // The id is added to the tree only when a patient was found or inserted.
        if (patientId > 0)
        {
            XTree.store(strings[17], patientId, null);
        }

        return true;
    }

    /**
     * Prints the name of every charset the JVM offers, one per line, then opens a buffered reader
     * on a file named in the table using a charset named in the table.
     */
    public static void main(String[] args) throws Exception
    {
        java.util.SortedMap<String, Charset> encMap = Charset.availableCharsets();
        java.util.Set<String> charsets = encMap.keySet();
        Iterator<String> iterator = charsets.iterator();

        while(iterator.hasNext())
        {
            System.out.println(iterator.next());
        }

        FileInputStream inputStream = new FileInputStream(strings[11]);
        InputStreamReader reader = new InputStreamReader(inputStream, strings[10]);
        BufferedReader reader0 = new BufferedReader(reader);
    }

    /** Encoded string table, decoded once when the class is loaded */
    private static final String[] strings;

    /**
     * Decodes each entry once when the class loads. Every strings[n] in the class depends on an
     * entry's position, so reordering the array changes which text each use gets.
     */
    static
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        };

        strings = new String[encoded.length];

        for (int i=0; i < encoded.length; i++)
        {
            strings[i] = decode(encoded[i]);
        }
    }

    /** Reverses the character-wise XOR applied to the string table */
    private static String decode(String text)
    {
        // The key cycles through five values by position modulo 5. For example, index 7 gives 7 %
        // 5 = 2 and so key 51. Since XOR with the same key undoes itself, applying decode twice
        // returns the input, and intern hands back the canonical String instance.
        char[] chars = text.toCharArray();

        for (int i=0; i < chars.length; i++)
        {
            int key;

            switch (i % 5)
            {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 20;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
