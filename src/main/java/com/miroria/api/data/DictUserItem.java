package com.miroria.api.data;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;

/**
 * <b>DictUserItem</b> keeps the user's settings for the fields of a dictionary model.
 */
public class DictUserItem
{
    public boolean required, suppressed, hidden, listFixed;
    public int flagId, dna, postDna, printDna;
    public String text;
    
    /**
     * @param refModelId
     * @param fieldId
     * @return true if the fieldId fieldId is required for the given dictionary model.
     */
    public static boolean	isRequired (String refModelId, int fieldId)
    {
	DictUserItem	item = items.get (refModelId);
	
	if (item != null)
	    return (item.required);
	
	item = items.get (refModelId + "" + fieldId);
	
	if (item == null)
	    return (false);
	
	return (item.required);
    }

    /**
     * @param refModelId
     * @param fieldId
     * @return true if the fieldId fieldId is suppressed for the given dictionary model.
     */
    public static boolean	isSuppressed (String refModelId, int fieldId)
    {
	DictUserItem	item = items.get (refModelId);
	
	if (item != null)
	    return (item.suppressed);
	
	item = items.get (refModelId + "" + fieldId);
	
	if (item == null)
	    return (false);
	
	return (item.suppressed);
    }

    /**
     * @param refModelId
     * @param fieldId
     * @return true if the fieldId fieldId is hidden for the given dictionary model.
     */
    public static boolean	isHidden (String refModelId, int fieldId)
    {
	DictUserItem	item = items.get (refModelId);
	
	if (item != null)
	    return (item.hidden);
	
	item = items.get (refModelId + "" + fieldId);
	
	if (item == null)
	    return (false);
	
	return (item.hidden);
    }

    /**
     * @param refModelId
     * @param fieldId
     * @return true if the fieldId fieldId is list fixed for the given dictionary model.
     */
    public static boolean	isListFixed (String refModelId, int fieldId)
    {
	DictUserItem	item = items.get (refModelId);
	
	if (item != null)
	    return (item.listFixed);
	
	item = items.get (refModelId + "" + fieldId);
	
	if (item == null)
	    return (false);
	
	return (item.listFixed);
    }

    /**
     * @param refModelId
     * @param fieldId
     * @return the DNA of the override for the field label, or 0;
     */
    public static int		getDna (String refModelId, int fieldId)
    {
	DictUserItem	item = items.get (refModelId + "" + fieldId);
	
	if (item == null)
	    return (0);
	
	return (item.dna);
    }

    /**
     * @param refModelId
     * @param fieldId
     * @return the DNA of the override for form text, or 0;
     */
    public static int		getPostDna (String refModelId, int fieldId)
    {
	DictUserItem	item = items.get (refModelId + "" + fieldId);
	
	if (item == null)
	    return (0);
	
	return (item.postDna);
    }

    /**
     * @param refModelId
     * @param fieldId
     * @return the DNA of the override for print text, or 0;
     */
    public static int		getPrintDna (String refModelId, int fieldId)
    {
	DictUserItem	item = items.get (refModelId + "" + fieldId);
	
	if (item == null)
	    return (0);
	
	return (item.printDna);
    }

    /**
     * Updates the flags for an individual field within a model.
     * @param flagId - flagged when greater than 0
     * @param required - true if required
     * @param suppressed - true if suppressed
     * @param hidden - true if hidden
     */
    public static void		update (String refModelId, int fieldId,
	boolean required, boolean suppressed, boolean hidden,
	boolean listFixed, int flagId)
    {
	DictUserItem		item = items.get (refModelId + "" + fieldId);

	if (item == null)
	    item = new DictUserItem();

	item.required = required;
	item.suppressed = suppressed;
	item.hidden = hidden;
	item.listFixed = listFixed;
	item.flagId = flagId;
	
	if (item.flagId > 0)
	    Flag.update (refModelId, item.flagId, 0, null);
	
	items.put (refModelId + "" + fieldId, item);
    }

    /**
     * Sets a text and returns the DNA.
     * @param refModelId
     * @param fieldId
     * @param dna - original dna
     * @param text
     * @return the returned DNA or 0
     */
    public static int		update (String refModelId, int fieldId, int dna, String text)
    {
	DictUserItem		item = items.get (refModelId + "" + fieldId);

	if (text == null || text.length() == 0)
	{
	    if (item != null)
	    {
		item.dna = 0;
		return (0);
	    }
	}

	if (item == null)
	{
	    item = new DictUserItem();
	    dna = Text.setUserText (-1, text);
	}
	else
	{
	    String		curText = Text.get (dna);

	    if (curText == null || curText.equals (text) == false)
		dna = Text.setUserText (-1, text);
	}
	
	item.dna = dna;
	items.put (refModelId + "" + fieldId, item);
	
	return (dna);
    }

    /**
     * Sets a text and returns the DNA.
     * @param refModelId
     * @param fieldId
     * @param postDna - original dna
     * @param text
     * @return the returned DNA or 0
     */
    public static int		updatePost (String refModelId, int fieldId, int postDna, String text)
    {
	DictUserItem		item = items.get (refModelId + "" + fieldId);

	if (text == null || text.length() == 0)
	{
	    if (item != null)
	    {
		item.postDna = 0;
		return (0);
	    }
	}

	if (item == null)
	{
	    item = new DictUserItem();
	    postDna = Text.setUserText (-1, text);
	}
	else
	{
	    String		curText = Text.get (postDna);

	    if (curText == null || curText.equals (text) == false)
		postDna = Text.setUserText (-1, text);
	}
	
	item.postDna = postDna;
	items.put (refModelId + "" + fieldId, item);
	
	return (postDna);
    }

    /**
     * Sets a text and returns the DNA.
     * @param refModelId
     * @param fieldId
     * @param printDna - original dna
     * @param text
     * @return the returned DNA or 0
     */
    public static int		updatePrint (String refModelId, int fieldId, int printDna, String text)
    {
	DictUserItem		item = items.get (refModelId + "" + fieldId);

	if (text == null || text.length() == 0)
	{
	    if (item != null)
	    {
		item.printDna = 0;
		return (0);
	    }
	}

	if (item == null)
	{
	    item = new DictUserItem();
	    printDna = Text.setUserText (-1, text);
	}
	else
	    printDna = Text.setUserText (printDna, text);
	
	item.printDna = printDna;
	items.put (refModelId + "" + fieldId, item);
	
	return (printDna);
    }

    public static boolean	save ()
    {
	try
	{
	    DictUserItem		curItem;
	    String			refModelId;
	    Statement			stmt = AGlobal.getConnection().
		createStatement();
	    PreparedStatement		updtStmt;

	    stmt.executeUpdate (deleteQuery);
	    stmt.close();
	    updtStmt = AGlobal.getConnection().prepareStatement (insertQuery);

	    for (Iterator<String> keyIt = items.keySet().iterator(); keyIt.hasNext();)
	    {
		int		curOfs;
		int		dotPos;
		String		id;
		curItem = items.get (refModelId = keyIt.next());

		// only items with at least one setting are stored
		if (curItem.required == false && curItem.suppressed == false &&
		    curItem.hidden == false && curItem.dna <= 0 &&
		    curItem.postDna <= 0 && curItem.printDna <= 0 &&
		    curItem.listFixed == false && curItem.flagId <= 0)
		    continue;

		id = refModelId.substring ((dotPos = refModelId.indexOf ('.')) + 1);
		refModelId = refModelId.substring (0, dotPos);
		curOfs = 0;
		if ((dotPos = id.indexOf ('.')) > 0)
		{
		    try { curOfs = Integer.parseInt (id.substring (dotPos + 1)); }
		    catch (Exception err) {}
		    
		    id = id.substring (0, dotPos);
		}

		updtStmt.setString (1, refModelId);
		updtStmt.setString (2, id);
		updtStmt.setInt (3, curOfs);
		updtStmt.setBoolean (4, curItem.required);
		updtStmt.setBoolean (5, curItem.suppressed);
		updtStmt.setBoolean (6, curItem.hidden);
		updtStmt.setInt (7, curItem.dna);
		updtStmt.setInt (8, curItem.postDna);
		updtStmt.setInt (9, curItem.printDna);
		updtStmt.setBoolean (10, curItem.listFixed);
		updtStmt.setInt (11, curItem.flagId);
		updtStmt.executeUpdate();
	    }

	    updtStmt.close();
	    AGlobal.getConnection().commit();
	}
	catch (Exception err)
	{
	    ErrorReport.process (err);
	    return (false);
	}

	return (true);
    }

    public static boolean	load ()
    {
	try
	{
	    String		curDict;
	    Statement		stmt = AGlobal.getConnection().createStatement();
	    ResultSet		result = stmt.executeQuery (selectQuery);

	    for (; true == result.next();)
	    {
		curDict = result.getString (1);

		if (curDict == null)
		    continue;

		String			fieldKey = curDict + "" + result.getString (2);
		String			id = fieldKey;

		int offset = result.getInt (3);

		if (offset > 0)
		    id += "" + offset;

		DictUserItem		item = new DictUserItem();

		item.required = result.getBoolean (4);
		item.suppressed = result.getBoolean (5);
		item.hidden = result.getBoolean (6);
		item.text = result.getString (7);
		item.dna = result.getInt (8);
		item.postDna = result.getInt (9);
		item.printDna = result.getInt (10);
		item.listFixed = result.getBoolean (11);

		items.put (id, item);
		
		item.flagId = result.getInt (12);
		if (item.flagId > 0)
		{
		    Flag.update (fieldKey, item.flagId, result.getInt (13),
			result.getString (14));
		}
	    }

	    result.close();
	    stmt.close();
	}
	catch (Exception err)
	{
	    ErrorReport.process (err, errorMessage);
	    return (false);
	}

	return (true);
    }

    /**
     * Restores a string stored XOR-encoded with a five-character key.
     */
    private static String	decode (String encoded)
    {
	char[]		chars = encoded.toCharArray();

	for (int pos = 0; pos < chars.length; pos++)
	{
	    int		key;

	    switch (pos % 5)
	    {
		case 0: key = 52; break;
		case 1: key = 23; break;
		case 2: key = 35; break;
		case 3: key = 52; break;
		default: key = 79; break;
	    }
	    chars[pos] = (char) (chars[pos] ^ key);
	}

	return (new String (chars).intern());
    }

    private static final String			errorMessage = decode ("");
    private static final String			selectQuery = decode ("");
    private static final String			deleteQuery = decode ("");
    private static final String			insertQuery = decode ("");

    /**
     * The hash.
     */
    private static DataMap<DictUserItem>	items = new DataMap<DictUserItem>();
}
