/*
 * Loads audit records on a SwingWorker thread. It assembles one query from the strings table, the
 * frame's analyte names and the owner's database mode name, then turns each row into a DataItem
 * with per-analyte Measurement entries in the shared DataArray. Two follow-up queries raise the
 * level of items already in the array, matched by rank, so they must run after the main loop. The
 * statement and progress window are released in a finally block, and the frame then builds the
 * audit from whatever was loaded.
 */
package com.miroria.app.audit2b;

import com.miroria.api.biochemistry.Biochemistry;
import com.miroria.api.data.Lists;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.ErrorReport;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import javax.swing.JWindow;
import javax.swing.SwingWorker;

/**
 * SwingWorker subclass that executes the audit SQL queries on a background thread,
 * populates the shared DataArray, closes the statement and the progress window,
 * and then asks the frame to build the audit.
 */
class AuditDataLoader extends SwingWorker
{
	final AuditFrame   frame;
	final Statement    statement;
	final DataArray    array;
	final JWindow      window;
	final AuditDataLoader2 owner;

	// Encoded string constants, decoded once when the class is initialised.
	private static final String strings[] = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode("")
	};

	/**
	 * XORs each character with a key picked by its position modulo 5, so the same input always
	 * yields the same interned result.
	 */
	private static String decode(String s1)
	{
		char ac[] = s1.toCharArray();
		for(int k = 0; k < ac.length; k++)
		{
			int i;
			switch(k%5)
			{
			case 0: // '\0'
				i = 17;
				break;

			case 1: // '\001'
				i = 11;
				break;

			case 2: // '\002'
				i = 14;
				break;

			case 3: // '\003'
				i = 6;
				break;

			default:
				i = 90;
				break;
			}
			ac[k] = (char)(ac[k] ^ i);
		}
		return (new String(ac)).intern();
	}


/**
	 * Constructs the worker.
	 *
	 * @param auditdataloader2 the owning object
	 * @param auditframe       the parent audit frame
	 * @param statement1       open JDBC statement
	 * @param dataarray        shared data array
	 * @param jwindow          progress window to dispose on completion
	 */
	AuditDataLoader(AuditDataLoader2 auditdataloader2, AuditFrame auditframe, Statement statement1, DataArray dataarray, JWindow jwindow)
	{
		owner = auditdataloader2;
		frame = auditframe;
		statement = statement1;
		array = dataarray;
		window = jwindow;
	}

	/**
	 * Runs the audit queries and populates the DataArray on the background thread.
	 *
	 * @return always {@code null}
	 */
	@Override
	public Object doInBackground()
	{
		StringBuilder stringbuffer = new StringBuilder(strings[4]);
		stringbuffer.append(strings[5]);
		stringbuffer.append(strings[7]);
		stringbuffer.append(strings[3]);
		stringbuffer.append(strings[12]);
		stringbuffer.append(strings[11]);
		// Appends three entries per analyte, in the frame's iteration order; the reading loop
		// further down relies on that same order to find each analyte's columns.
		Iterator iterator = frame.analytes.iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			String s = (String)iterator.next();
			String s1 = Biochemistry.getAnalyteValue(s);
			stringbuffer.append(',').append(s1);
			stringbuffer.append(',').append(s1).append(strings[0]);
			stringbuffer.append(',').append(s1).append(strings[1]);
		} while(true);
		stringbuffer.append(owner.getDbModeName());
		stringbuffer.append(strings[10]);
		try
		{
			ResultSet resultset = statement.executeQuery(stringbuffer.toString());
			while (resultset.next())
			{
				DataItem dataitem = new DataItem();
				dataitem.itemKey = resultset.getInt(1);
				dataitem.kind = resultset.getInt(2);
				Date date = resultset.getDate(3);
				dataitem.score = resultset.getDouble(4);
				dataitem.referenceDays = resultset.getInt(5);
				dataitem.weight = resultset.getDouble(6);
				dataitem.limit = resultset.getInt(7);
				dataitem.margin = resultset.getFloat(8);
				dataitem.group = resultset.getInt(9);
				dataitem.subCode = resultset.getInt(10);
				dataitem.endDate = resultset.getDate(11);
				dataitem.startDate = resultset.getDate(12);
				// The value read from column 7 is replaced when both dates exist: with
				// referenceDays 30 and a DateDiff of 12, limit becomes 18.
				if(dataitem.endDate != null && dataitem.startDate != null)
				{
					int i = DateDiff.getDiff(5, dataitem.startDate, dataitem.endDate);
					dataitem.limit = dataitem.referenceDays - i;
				}
				dataitem.date = resultset.getDate(13);
				int j = resultset.getInt(14);
				// A zero or negative list index leaves the label null and adds nothing to names or
				// counter.
				if(j > 0)
				{
					dataitem.label = Lists.getListText(strings[9], j);
					array.names.add(dataitem.label);
					array.counter.add(dataitem.label);
				}
				int k = resultset.getInt(15);
				// Only values above 1 make the item visible; 1 gives false, 2 gives true.
				dataitem.visible = k > 1;
				// Quantity is at least 1, so a stored 0 reads as 1, and the position column is
				// read only for items whose quantity is above 1.
				dataitem.quantity = Math.max(resultset.getInt(16), 1);
				if(dataitem.quantity > 1)
					dataitem.position = resultset.getInt(17);
				dataitem.rank = resultset.getInt(18);
				dataitem.index = resultset.getInt(19);
				dataitem.enabled = resultset.getBoolean(22);
				// Each analyte occupies three columns: two values and a list index
				int col = 23;
				for(Iterator iterator1 = frame.analytes.iterator(); iterator1.hasNext();)
				{
					String s2 = (String)iterator1.next();
					Measurement measurement = new Measurement();
					measurement.rawValue = resultset.getDouble(col++);
					measurement.concentration = resultset.getDouble(col++);
					int basic = resultset.getInt(col++);
					if(basic > 0)
					{
						measurement.label = Lists.getListText(strings[8], basic);
						array.namesByKey.get(s2).add(measurement.label);
					}
					// The label is recorded in namesByKey even when the measurement itself is
					// dropped because neither value is positive.
					if(measurement.rawValue > 0.0D || measurement.concentration > 0.0D)
						dataitem.attributes.put(s2, measurement);
				}

				if(dataitem.endDate != null)
				{
					// A zero time marks firstDate as unset, so it takes the first dated row's
					// endDate, while lastDate keeps being overwritten and ends at the last dated
					// row in result order.
					if(array.firstDate.getTime() == 0L)
					{
						array.firstDate = dataitem.endDate;
					}
					array.lastDate = dataitem.endDate;
					// The DateDiff result is divided by 365.25; a result of 730.5 gives an age of
					// 2.0.
					dataitem.age = (float)(DateDiff.getDiff(5, date, dataitem.endDate) / 365.25D);
					// Only items with a primary date are added to the array
					array.addElement(dataitem);
					Thread.sleep(1);
				} else
				if(dataitem.startDate != null)
				{
					dataitem.age = (float)(DateDiff.getDiff(5, date, dataitem.startDate) / 365.25D);
				}
			}
			resultset.close();
			resultset = statement.executeQuery(strings[13]);
			for(; resultset.next(); Thread.sleep(1))
			{
				int l = resultset.getInt(1);
				resultset.getInt(2);
				Iterator iterator2 = array.iterator();
				while(iterator2.hasNext()) 
				{
					DataItem dataitem1 = (DataItem)iterator2.next();
					// Every item with this rank is updated. A type of 1 only lifts level 0 to 1,
					// and a type of 2 sets level 2 with its value once, after which later rows
					// cannot change levelValue.
					if(dataitem1.rank == l)
					{
						int j1 = resultset.getInt(3);
						int k1 = resultset.getInt(4);
						if(j1 == 1)
							if(dataitem1.level == 0)
								dataitem1.level = 1;
						if(j1 == 2 && dataitem1.level < 2)
						{
							dataitem1.level = 2;
							dataitem1.levelValue = k1;
						}
					}
				}
			}

			resultset.close();
			resultset = statement.executeQuery(strings[2]);
			for(; resultset.next(); Thread.sleep(1))
			{
				int l = resultset.getInt(1);
				resultset.getInt(2);
				Iterator iterator3 = array.iterator();
				// Only the first item with a matching group id is updated
				while(iterator3.hasNext())
				{
					DataItem dataitem2 = (DataItem)iterator3.next();
					if(dataitem2.rank == l)
					{
						int i2 = resultset.getInt(3);
						if(i2 > 0)
						{
							int j2 = resultset.getInt(4);
							if(i2 == 1)
								if(dataitem2.level == 0)
									dataitem2.level = 1;
							if(i2 == 2 && dataitem2.level < 2)
							{
								dataitem2.level = 2;
								dataitem2.levelValue = j2;
							}
						}
						// Unlike the previous loop, the search stops at the first item with the
						// matching rank, even when the type column is zero or negative.
						break;
					}
				}
			}

			resultset.close();
		}
		catch(Exception exception)
		{
			// Any SQLException, or an InterruptedException from Thread.sleep, ends loading here
			// and keeps the items already added.
			ErrorReport.process(exception, strings[6]);
		}
		finally
		{
			try
			{
				statement.close();
			}
			catch (SQLException sqlexception)
			{
			}
			// Runs on every path, so the progress window closes even after a failure.
			window.dispose();
		}
		// Called on the worker thread after cleanup, so the audit is built even when a query
		// failed.
		frame.buildAudit();
		return null;
	}

}
