/*
 * Reads an XML document from a file, a stream or a given DOM root, and loads its records into a
 * RecordTree through the tree's RecordView objects. load() checks the root element's name and
 * treats each element child as the name of a view. Views that are not ancestors of the main table
 * stringTable[15] are loaded first, with a database lookup that can reuse existing rows; ancestor
 * views are loaded afterwards. keyCache maps each record's XML key to its loaded ID, so parent
 * links and reference fields can only resolve to records loaded earlier in document order.
 */
package com.miroria.api.data;

import com.miroria.api.calculator.Variable;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.SDate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XmlRecordLoader loads data from an XML document, file or stream into a RecordTree.
 */

class XmlRecordLoader
{
	/**
	 * Constructs an XmlRecordLoader instance.
	 *
	 * @param tree The RecordTree to load.
	 * @param file The file containing the data to load.
	 */

	XmlRecordLoader(RecordTree tree, File file)
	{
		this.tree = tree;
		this.file = file;
	}

	/**
	 * Constructs an XmlRecordLoader instance.
	 *
	 * @param tree The RecordTree to load.
	 * @param stream The input stream containing the data to load.
	 */

	XmlRecordLoader(RecordTree tree, InputStream stream)
	{
		// Delegates with lenient false, so records are always created with key 0.
		this(tree, stream, false);
	}

	/**
	 * Creates an instance.
	 *
	 * @param tree the RecordTree to populate
	 * @param stream the stream
	 * @param lenient true to create main table records with the key given in the XML
	 */

	XmlRecordLoader(RecordTree tree, InputStream stream, boolean lenient)
	{
		this.tree = tree;
		this.stream = stream;
		this.lenient= lenient;
	}

	/**
	 * Constructs an XmlRecordLoader instance.
	 *
	 * @param tree The RecordTree to load.
	 * @param root The document root containing the data to load
	 */

	XmlRecordLoader(RecordTree tree, Node root)
	{
		this.tree = tree;
		// With root preset, load() skips parsing and uses this node as is, without normalizing it.
		this.root = root;
	}

	/**
	 * Loads the tree.
	 *
	 * @return the current record ID of the main table, or 0 on failure
	 */

	@SuppressWarnings({"FeatureEnvy"})
   int load()
	{
		// Parsing happens only when no root was supplied; a file is tried before a stream.
		if (root == null)
		{
			DocumentReader reader = new DocumentReader(stringTable[17], false);

			Document document= null;

			if (file != null)
				document = reader.readDocument(file);

			else if (stream != null)
				document = reader.readDocument(stream);

			// A null document, including when neither a file nor a stream was given, makes load
			// report 0.
			if (document == null)
				return 0;

			root = document.getDocumentElement();

			// Normalizing merges adjacent text nodes, so the later single-text-node reads see a
			// field's whole value.
			root.normalize();
		}

		// A wrong root element name shows an error dialog and loads nothing.
		if (!root.getNodeName().equals(stringTable[19]))
		{
			JOptionPane.showMessageDialog(AGlobal.getFrame(), stringTable[18], stringTable[17], JOptionPane.ERROR_MESSAGE);

			return 0;
		}

		NodeList childList = root.getChildNodes();

		for (int i = 0; i < childList.getLength(); i++)
		{
			String nodeName = childList.item(i).getNodeName();

			// DOM names starting with '#' belong to text, comment and CDATA nodes, so only
			// elements reach the view lookup.
			char firstChar = nodeName.charAt(0);

			if (firstChar != '#')
			{
				// An element with no matching view is logged and skipped; it does not fail the
				// load.
				RecordView view = tree.getView(nodeName);

				if (view == null)
				{
					System.err.println(stringTable[16] + nodeName + stringTable[6]);

					continue;
				}

		      if (tree.isAncestor(nodeName, stringTable[15]))
		         continue;

				// A failed record ends the whole load with 0; records already created for earlier
				// views stay in the tree.
				if (!loadNode(childList.item(i), view, true))
					return 0;

		      try
		      {
		         // Exceptions from update are reported and loading continues with the next view.
		         view.update(tree);
		      }

		      catch(Exception e)
		      {
							ErrorReport.process(e);
		      }
		   	}
		}

		// ancestors of the main table are loaded in a second pass, without looking up existing records

		for (int i = 0; i < childList.getLength(); i++)
		{
			String nodeName = childList.item(i).getNodeName();

			char firstChar = nodeName.charAt(0);

			if (firstChar != '#')
			{
				RecordView view = tree.getView(nodeName);

				if (view == null)
				{
					System.err.println(stringTable[16] + nodeName + stringTable[6]);

					continue;
				}

				if (tree.isAncestor(nodeName, stringTable[15]))
				{
					// Ancestor views are loaded with main false and are not passed to update().
					if (!loadNode(childList.item(i), view, false))
						return 0;
				}
			}
		}

		tree.refresh(tree.getView(stringTable[15]));

		// The result is whichever main table record is current once loading and refresh are done.
		return tree.getCurrentRecordId(stringTable[15]);
	}

	/**
	 * Loads a database node.
	 */

	private boolean loadNode(Node node, RecordView view, boolean main)
	{
		// Only children named stringTable[24] are records, and the first failing record stops this
		// view.
		NodeList childList = node.getChildNodes();

		for (int i = 0; i < childList.getLength(); i++)
		{
			if (childList.item(i).getNodeName().equals(stringTable[24]))
			{
				if (!loadRecord(childList.item(i), view, main))
					return false;
			}
		}

		return true;
	}

	/**
	 * Loads a record node.
	 */

	private boolean loadRecord(Node node, RecordView view, boolean main)
	{
		AttributeMap attributeMap = new AttributeMap(node.getAttributes());

		// key identifies this record within the XML and becomes its keyCache entry; for a child
		// view, id holds the parent record's XML key.
		int key = attributeMap.getInt(stringTable[11]);

		int id = attributeMap.getInt(stringTable[4]);

		// the ID of a child record refers to the key of its parent record; map it to the parent's loaded ID

		if (view.parentTable != null)
		{
		   Integer parentId = keyCache.get(new RecordKey(this, view.parentTable, id));

			if (parentId == null)
			{
				// An unmatched ID of 0 means no parent, so the record is skipped and loading goes
				// on; any other unmatched ID fails the load. Example: parent key 5 loaded as
				// record 812 caches 5→812, so a child with id 5 continues with id 812.
				if (id == 0)
					return true;
				else
				   System.err.println(stringTable[7] + id + stringTable[6]);

				return false;
			}

			id = parentId;
		}

		if (main)
		{
			// A matching database row is reused: its ID is cached for this key and none of the XML
			// fields are written.
			int found = lookupId(node, view);

			if (found > 0)
			{
	         keyCache.put(new RecordKey(this, view.name, key), found);

	        return true;
			}
		}

		if (view.parentTable != null)
		{
			RecordTree table = view.treeRef.get();

			// Makes the parent record with this ID current so createRecord attaches to it; if none
			// matches, the last parent record is left current.
			for (int j = 0; j < table.getRecordCount(view.parentTable); j++)
			{
				table.setCurrentRecord(view.parentTable, j);

				if (table.getCurrentRecordId(view.parentTable) == id)
					break;
			}
		}

		int record;

		// The XML key is used as the record key only when lenient is set and this view's table is
		// the main table, compared case-insensitively.
		if (lenient && stringTable[15].equalsIgnoreCase(view.getTableName()))
			record = view.createRecord(key, id, false);

		else
			record = view.createRecord(0, id, false);

		if (record <= 0)
		{
			System.err.println(stringTable[1] + view.name);

			return false;
		}

		// The cache keeps createRecord's result, while field values below are written with the
		// view's current record ID.
		keyCache.put(new RecordKey(this, view.name, key), record);

		record = view.getRecordId();

		NodeList childList = node.getChildNodes();

		for (int j = 0; j < childList.getLength(); j++)
		{
			Node fieldNode = childList.item(j);

			String nodeName = fieldNode.getNodeName();

			if (!nodeName.equals(stringTable[14]))
				continue;

			attributeMap = new AttributeMap(fieldNode.getAttributes());

			nodeName = attributeMap.getString(stringTable[10]);

			if ((nodeName == null) || (nodeName.length() == 0))
			{
				System.err.println(stringTable[13] + view.name);

				continue;
			}

			// Skips the stringTable[0] field and the field named after the parent table, since the
			// parent link was already passed to createRecord.
			if (nodeName.equalsIgnoreCase(stringTable[0]))
				continue;

			if ((view.parentTable != null) && nodeName.equalsIgnoreCase(view.parentTable))
				continue;

			String tableName = view.name + '.' + nodeName;

			// The first character of the dictionary type for "view.field" chooses how the text is
			// converted.
			String fieldTypes = Dictionary.getType(tableName);

			if (fieldTypes.length() == 0)
				fieldTypes = "";

			// The value comes from an attribute or else from the first stringTable[9] child; null
			// or empty values are skipped, so XML cannot clear a field.
			String value = attributeMap.getString(stringTable[12]);

			if (value == null)
			{
				NodeList valueList = fieldNode.getChildNodes();

				for (int k = 0; k < valueList.getLength(); k++)
				{
					if (!valueList.item(k).getNodeName().equals(stringTable[9]))
						continue;

					value = valueList.item(k).getNodeValue();

					break;
				}
			}

			if (value == null)
				continue;

			if (value.length() == 0)
				continue;

			Variable src = new Variable(tree.context);

			try
			{
				char type = fieldTypes.charAt(0);

				if (type == 'N')
				{
					try
					{
						// An unparsable number is only printed, and the unassigned Variable is
						// still passed to setValue.
						src.Assign(Double.valueOf(value).doubleValue());
					}

					catch (NumberFormatException e)
					{
						System.out.println(stringTable[8] + value);
					}
				}

				else if (type == 'K')
				{
					// Any nonzero integer is true, so "2" gives true and "0" false; non-integer
					// text throws and the catch below reports it and skips the field.
					int n = Integer.valueOf(value).intValue();

					src.Assign((n != 0));
				}

				else if (type == 'B')
					src.Assign(value.equals(""));

				else if (type == 'Z')
				{
					// The value is a key in the table named by the stringTable[5] attribute,
					// translated to its loaded ID via keyCache; an unknown key leaves src
					// unassigned.
					int k = Integer.valueOf(value).intValue();

					String ref = attributeMap.getString(stringTable[5]);

					if (ref != null)
					{
						if (ref.length() > 0)
						{
							Integer n = keyCache.get(new RecordKey(this, ref, k));

							if (n != null)
								src.Assign(n.intValue());
						}
					}
				}

				else if (type == 'T')
				{
					SDate date = null;

					// Variable.dateFormat is tried first, then SDate's own parsing; if both fail
					// the error is logged and the field gets an unassigned Variable.
					try
					{
						date = new SDate(value, Variable.dateFormat);
					}

					catch (Throwable e)
					{
						try
						{
							date = new SDate(value);
						}

						catch (Throwable e1)
						{
							MiroriaLogger.log(Level.SEVERE, stringTable[3] + value + stringTable[2] + e1.getMessage());
						}
					}

					if (date != null)
						src.Assign(new java.sql.Timestamp(date.getTime()));
				}

				else if (type == 'D')
					src.Assign(value, true);

				else if (type == 'L')
				{
					int key2 = 0;

					try
					{
						key2 = Integer.valueOf(value).intValue();
					}

					catch (Exception e)
					{
					}

					// Text that is not a nonzero integer is added to the field's list, and the key
					// returned by Lists.addText is stored instead.
					if (key2 == 0)
					{
						String listName = Dictionary.getList(tableName);

						key2 = Lists.addText(listName, value, true);
					}

					src.Assign(key2);
				}

				else if (type == 'W')
					src.Assign(new ByteArrayInputStream(value.getBytes()));

				else
					src.Assign(value);

				// Exceptions are reported per field, so one bad field does not stop the others or
				// fail the record.
				view.setValue(nodeName, src, id, null, record, false);
			}

			catch (Exception e)
			{
				ErrorReport.process(e);
			}
		}

		return true;
	}

	/**
	 * Finds a record ID in the database.
	 */

	private int lookupId(Node node, RecordView view)
	{
		// The query is stringTable[21], the view name and stringTable[22], then each qualifying
		// field name followed by stringTable[23], with stringTable[20] between fields. Example:
		// fields a and b give t21+view+t22+a+t23+t20+b+t23.
		StringBuffer query = new StringBuffer(stringTable[21]);

		query.append(view.name);
		query.append(stringTable[22]);

		int fieldCount = 0;

		NodeList childList = node.getChildNodes();

		for (int i = 0; i < childList.getLength(); i++)
		{
			boolean queryField = childList.item(i).getNodeName().equals(stringTable[14]);

			if (!queryField)
				continue;

			AttributeMap attributeMap = new AttributeMap(childList.item(i).getAttributes());

			String nodeName = attributeMap.getString(stringTable[10]);

			if (nodeName == null)
				continue;

			if (nodeName.length() == 0)
				continue;

			// A stringTable[0] field adds nothing to the query, and the binding loop below skips
			// it too.
			if (nodeName.equalsIgnoreCase(stringTable[0]))
				queryField = true;

			else
			{
				String tableName = view.name + '.' + nodeName;

				String fieldTypes = Dictionary.getType(tableName);

				if (fieldTypes != null)
				{
					queryField = fieldTypes.equals("");

					if (!queryField)
						continue;

					if (fieldCount++ > 0)
						query.append(stringTable[20]);

					query.append(nodeName);
					query.append(stringTable[23]);
				}
			}
		}

		// With no qualifying fields, no query is run and 0 is returned, so the caller creates a
		// new record.
		if (fieldCount != 0)

			try
			{
				PreparedStatement stmt = AGlobal.getConnection().prepareStatement(query.toString());

				// fieldCount becomes the 1-based parameter index; this loop must filter fields
				// exactly as the first one did, or the bindings fall out of step with the
				// placeholders.
				fieldCount = 1;

				for (int i = 0; i < childList.getLength(); i++)
				{
					if (!childList.item(i).getNodeName().equals(stringTable[14]))
						continue;

					AttributeMap attributeMap = new AttributeMap(childList.item(i).getAttributes());

					String nodeName = attributeMap.getString(stringTable[10]);

					if (nodeName == null)
						continue;

					if (nodeName.length() == 0)
						continue;

					if (nodeName.equalsIgnoreCase(stringTable[0]))
						continue;

					else
					{
						String tableName = view.name + '.' + nodeName;

						String fieldTypes = Dictionary.getType(tableName);

						if (fieldTypes == null)
							continue;

						if (!fieldTypes.equals(""))
							continue;
					}

					String value = attributeMap.getString(stringTable[12]);

					if (value == null)
					{
						// Unlike loadRecord, the fallback reads the first child's character data,
						// and a null value is still bound.
						Node dataNode = childList.item(i).getFirstChild();

						if (dataNode instanceof CharacterData)
							value = ((CharacterData)dataNode).getData();
					}

					stmt.setString(fieldCount++, value);
				}

				ResultSet rset = stmt.executeQuery();

				int id = 0;

				// Only column 1 of the first row is used; 0 means not found, because loadRecord
				// requires a result greater than 0.
				if (rset.next())
					id = rset.getInt(1);

				rset.close();

				stmt.close();

				return id;
			}

			catch (SQLException s)
			{
				ErrorReport.process(s);

				return 0;
			}

		return 0;
	}

	/** the XML document root record to load from. */

	private Node root;

	/** the tree to load */

	private RecordTree tree;

	/** a cache for record IDs. */

	private HashMap<RecordKey, Integer> keyCache = new HashMap<RecordKey, Integer>();

	/** the XML file to load from. */

	private File file;

	/** the stream to load from. */

	private InputStream stream;

	/** whether main table records are created with the key given in the XML. */

	private boolean lenient = false;

	/**
	 * Indexed 0 to 24 throughout the class and filled once when the class is initialized.
	 */
	private static final String[] stringTable;

	static
	{
		String[] encoded =
		{
			"", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", ""
		};

		String[] strings = new String[encoded.length];

		for (int index = 0; index < encoded.length; index++)
		{
			char[] stringChars = encoded[index].toCharArray();

			for (int i = 0; i < stringChars.length; i++)
				stringChars[i] = (char)(stringChars[i] ^ "Du.L7".charAt(i % 5));

			strings[index] = new String(stringChars).intern();
		}

		stringTable = strings;
	}
}
