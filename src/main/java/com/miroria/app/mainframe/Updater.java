package com.miroria.app.mainframe;

import com.miroria.api.controls.Splash;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DateParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Brings the database up to date from an update file of the user directory:
 * the update zip (the one UpdateZipVersion reads) or a named update file.
 * The data is XML: table elements hold row elements, whose column elements
 * carry a value; each row is inserted, or where it exists, updated by its
 * first column. Values are bound to the statements by ColumnValue.
 */
class Updater extends DefaultHandler
{
	static final String TABLE = "table";
	static final String ROW = "row";
	static final String COLUMN = "column";
	static final String NAME = "name";
	static final String TYPE = "type";

	/** The database type of AProperties.DBType(), read by ColumnValue. */
	static int dbType;
	/** Parses the dates of the update files. */
	static DateParser dateParser = new DateParser();

	final Connection connection;
	final Splash splash;
	final int currentVersion;
	final String updateFile;
	String tableName = "";
	private final ArrayList<ColumnValue> row = new ArrayList<ColumnValue>();
	private ColumnValue column;
	private String error;
	private int rows;

	Updater(Connection connection, Splash splash, int currentVersion)
	{
		this(connection, splash, currentVersion, null);
	}

	Updater(Connection connection, Splash splash, int currentVersion, String updateFile)
	{
		this.connection = connection;
		this.splash = splash;
		this.currentVersion = currentVersion;
		this.updateFile = updateFile;
		dbType = AProperties.DBType();
	}

	/** Applies the update; false with getError() set when it fails. */
	boolean doUpdate()
	{
		error = null;
		rows = 0;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			if(updateFile == null)
			{
				File zip = new File(AGlobal.getUserDir(), new UpdateZipVersion().getZipFileName());
				if(!zip.exists())
				{
					return true;
				}
				try(ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
				{
					if(in.getNextEntry() != null)
					{
						parser.parse(in, this);
					}
				}
			}
			else
			{
				try(InputStream in = new FileInputStream(new File(AGlobal.getUserDir(), updateFile)))
				{
					parser.parse(in, this);
				}
			}
			if(!connection.getAutoCommit())
			{
				connection.commit();
			}
			return true;
		}
		catch(Exception ex)
		{
			error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			try
			{
				if(!connection.getAutoCommit())
				{
					connection.rollback();
				}
			}
			catch(SQLException ignore)
			{
			}
			return false;
		}
	}

	String getError()
	{
		return error;
	}

	/** The names of the update files in the user directory, in order. */
	String[] listUpdateFiles()
	{
		String[] names = new File(AGlobal.getUserDir()).list(new UpdateFileFilter(this));
		if(names == null)
		{
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if(TABLE.equals(qName))
		{
			tableName = attributes.getValue(NAME);
		}
		else if(ROW.equals(qName))
		{
			row.clear();
		}
		else if(COLUMN.equals(qName))
		{
			column = new ColumnValue(this, attributes.getValue(NAME), null, attributes.getValue(TYPE));
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		if(column != null)
		{
			column.addValue(new String(ch, start, length));
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(COLUMN.equals(qName) && column != null)
		{
			row.add(column);
			column = null;
		}
		else if(ROW.equals(qName) && !row.isEmpty())
		{
			try
			{
				writeRow();
			}
			catch(SQLException ex)
			{
				throw new SAXException(tableName + ": " + ex.getMessage(), ex);
			}
			if(splash != null && ++rows % 100 == 0)
			{
				splash.setStatusText(tableName + " " + rows);
			}
		}
	}

	/** Updates the row by its first column, and inserts it when no row was updated. */
	private void writeRow() throws SQLException
	{
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
		for(int index = 1; index < row.size(); index++)
		{
			sql.append(index > 1 ? ", " : "").append(row.get(index).getName()).append(" = ?");
		}
		sql.append(" WHERE ").append(row.get(0).getName()).append(" = ?");
		int updated = 0;
		if(row.size() > 1)
		{
			try(PreparedStatement statement = connection.prepareStatement(sql.toString()))
			{
				for(int index = 1; index < row.size(); index++)
				{
					row.get(index).update(index, statement);
				}
				row.get(0).update(row.size(), statement);
				updated = statement.executeUpdate();
			}
		}
		if(updated > 0)
		{
			return;
		}
		sql.setLength(0);
		sql.append("INSERT INTO ").append(tableName).append(" (");
		for(int index = 0; index < row.size(); index++)
		{
			sql.append(index > 0 ? ", " : "").append(row.get(index).getName());
		}
		sql.append(") VALUES (");
		for(int index = 0; index < row.size(); index++)
		{
			sql.append(index > 0 ? ", ?" : "?");
		}
		sql.append(')');
		try(PreparedStatement statement = connection.prepareStatement(sql.toString()))
		{
			for(int index = 0; index < row.size(); index++)
			{
				row.get(index).update(index + 1, statement);
			}
			statement.executeUpdate();
		}
	}
}
