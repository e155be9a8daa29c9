package com.miroria.api.data;

import com.miroria.api.calculator.Variable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Individual in the record tree.
 * <p/>
 */
class DataSet implements ChangeOwner, Cloneable
{
	protected int level;	// The level in the hierarchy.
	protected int count;	// Index of the record in the tree relative to it's siblings at the same level.
	/**
	 * Status if the record is enabled or disabled.
	 */
	boolean enabled;
	/**
	 * Status if the record is hidden.
	 */
	boolean hidden;

	/**
	 * Collection of raw data items in the DataSet.
	 */
	DataMap<DataItem> items = new DataMap();

	/**
	 * Collection of keys values in the DataSet.
	 */
	HashSet<String> keys;
	
	/**
	 * Collection of group names for the DataSet.
	 */
	HashSet<String> groups;

	//////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 * <p/>
	 *
	 * @param level level in the hierachy for the dataset.
	 * @param count index in the hierachy for the dataset.
	 * @param enabled status of the dataset.
	 */
	DataSet(int level, int count, boolean enabled)
	{
		this.level = level;
		this.count = count;
		this.enabled = enabled;

	}

	/**
	 * Copies the dataset, including its keys and cloned items.
	 * <p/>
	 *
	 * @return return a copy of the dataset.
	 */
	DataSet copy()
	{
        // Initialize.
		DataSet dsSet = new DataSet(level, count, enabled);

		dsSet.hidden = hidden;

		if (null != keys)
		{
			dsSet.keys = new HashSet();

			for (String key : keys)
			{
				if (null != key)
				{
					dsSet.keys.add(key);
				}
			}
		}
        // Loop through items and clone the items.
		if (null != items)
		{
			for (Map.Entry<String, DataItem> entry : items.entrySet())
			{
				String key = entry.getKey();
				DataItem di = entry.getValue();
				dsSet.items.put(key, di.clone());
			}
		}

		return dsSet;
	}

	/**
	 * Clone function; the clone is enabled and holds copies of the items only.
	 * <p/>
	 *
	 * @return return a copy of the dataset.
	 */
	@Override
	protected Object clone()
	{
		String key;
		DataItem di;
		DataItem diNew;
		DataSet dsNew;
		{
			dsNew = new DataSet(level, count, true);

			Iterator it = items.keySet().iterator();

			while (it.hasNext())
			{
				key = (String) it.next();
				di = items.get(key);
				diNew = new DataItem(di);
				dsNew.items.put(key, diNew);
			}
			return dsNew;
		}
	}

	/**
	 * Test to see if dataset is enabled.
	 * <p/>
	 *
	 * @return true if enabled, false otherwise.
	 */
	boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Set the enabled status of the dataset.
	 * <p/>
	 *
	 * @param enabled status to set
	 */
	void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Getter for the dataset level.
	 * <p/>
	 *
	 * @return the level.
	 */
	int getLevel()
	{
		return level;
	}

	/**
	 * Setter for dataset level.
	 * <p/>
	 *
	 * @param level the level to set
	 */
	void setLevel(int level)
	{
		this.level = level;
	}

	// Marks the dataset hidden and resets its count.
	void reset()
	{
		hidden = true;
		count = 0;
	}

	/**
	 * Getter for the dataset count.
	 *
	 * @return the count.
	 */
	int getCount()
	{
		return count;
	}

	/**
	 * Test to see if the dataset is hidden.
	 * <p/>
	 *
	 * @return true if hidden, false otherwise.
	 */
	boolean isHidden()
	{
		return hidden;
	}

	// Adds the comma separated keys, lower cased, skipping empty ones.
	void addKeys(String s)
	{
		StringTokenizer st = new StringTokenizer(s, ",");

		while (st.hasMoreTokens())
		{
			String key = st.nextToken();

			if (0 == key.length())
			{
				continue;
			}
			if (null == keys)
			{
				keys = new HashSet();
			}
			keys.add(key.toLowerCase());
		}
	}

	/**
	 * Joins the keys in the DataSet seperated by commas.
	 * <p/>
	 *
	 * @return a string containing keys seperated by keys..
	 */
	String joinKeys()
	{
		if (null == keys)
		{
			return null;
		}
		StringBuilder keyStr = new StringBuilder();

		for (String key : keys)
		{
			if (keyStr.length() > 0)
			{
				keyStr.append(',');
			}
			keyStr.append(key);
		}
		return keyStr.toString();
	}

	/**
	 * Set the keys for the dataset.
	 * <p/>
	 *
	 * @param key     The name of the key to add to the key set
	 * @param hasKKey If true add to key set, else remove from key set
	 */
	void setKey(String key, boolean hasKKey)
	{
		if (key.indexOf('.') >= 0)
		{
			throw new IllegalArgumentException(key);
		}
		if (hasKKey)
		{
			if (null == keys)
			{
				keys = new HashSet();
			}
			keys.add(key.toLowerCase());
		}
		else if (null == keys)
		{
			return;
		}
		else
		{
			keys.remove(key.toLowerCase());
		}
	}

	/**
	 * test to determine if the dataset has a key.
	 * <p/>
	 *
	 * @param key the name of the key to query
	 * @return true if the key in the dataset, false otherwise.
	 */
	boolean hasKey(String key)
	{
        // Initialize.
		boolean has_key = false;
        // Reject dotted names.
		if (key.indexOf('.') >= 0)
		{
			throw new IllegalArgumentException(key);
		}
        // Test key.
		has_key = (null == keys) ? false : keys.contains(key.toLowerCase());
		return has_key;
	}

	// Adds a group name, lower cased.
	void addGroup(String group)
	{
		if (group.indexOf('.') >= 0)
		{
			throw new IllegalArgumentException(group);
		}
		if (null == groups)
		{
			groups = new HashSet();
		}
		groups.add(group.toLowerCase());
	}

	// Tests whether the dataset belongs to the group.
	boolean hasGroup(String group)
	{
		boolean has_group = false;
		if (group.indexOf('.') >= 0)
		{
			throw new IllegalArgumentException(group);
		}
		has_group = (null == groups) ? false : groups.contains(group.toLowerCase());
		return has_group;
	}

	/**
	 * Get a variable from the DataSet.
	 * The special level name yields a new variable holding the level.
	 * <p/>
	 *
	 * @param Sn name of the variable.
	 * @param u user to register with the item, may be null.
	 * @return a variable item.
	 */
	Variable getVariable(String Sn, DataUser u)
	{
		Variable v;
		DataItem di;
		if (null == Sn)
		{
			return null;
		}
		if (Sn.indexOf('.') >= 0)
		{
			throw new IllegalArgumentException(Sn);
		}
		if (Sn.equalsIgnoreCase(STRINGS))
		{
			v = new Variable(null);
			v.Assign(level);
		}
		else
		{
			di = items.get(Sn);
			if (null != di)
			{
				boolean rc = false;

				if (null != u)
				{
					rc = di.users.contains(u);
					if (!rc)
					{
						di.users.add(u);
					}
					rc = this.hasKey(Sn);
				}
				else
				{
					rc = this.hasKey(Sn);
				}
				if (rc)
				{
					di.variable.setReadonly(true);
				}
				return di.variable;
			}
			else
			{
				if (null != u)
				{
					update(Sn, null, u);
				}
				return null;
			}
		}
		return v;
	}

	/**
	 * Update the DataSet with a new data item.
	 * <p/>
	 *
	 * @param Sn name of the variable.
	 * @param v value to set in the dataset.
	 * @param u user to notify of the change, may be null.
	 * @return the change record, or null if nothing changed.
	 */
	ChangeRecord update(String Sn, Variable v, DataUser u)
	{
		if (null == Sn)
		{
			return null;
		}
		if (Sn.indexOf('.') >= 0)
		{
			throw new IllegalArgumentException(Sn);
		}

		DataItem di = items.get(Sn);
		DataItem diOld = null;

		if (null != di)
		{
			diOld = new DataItem(di);
		}
		ChangeRecord cr = null;
		boolean needsUpdate = true;

        /*
          * If Variable is null, the requested Data item is null also and no user
          * waits for it, return null immediately
		 */
		if (null == v)
		{
			if (null == di)
			{
				if (null == u)
				{
					return cr;
				}
				// A user waits for this item, so create an empty one it can be registered with.
				di = new DataItem(new Variable(null), false);
				items.put(Sn, di);
			}
			else
			{
	            /*
				 * If variable exists but Blank, remove the item
				 */
				di.delete();
			}
		}
		else if (null == di)
		{
			items.put(Sn, di = new DataItem(v, true));
		}
		else
		{
			needsUpdate = di.update(v);
		}
		if (needsUpdate)
		{
			if (null != di)
			{
				di.updateUsers(u, Sn);
			}
			cr = new ChangeRecord(this, Sn);
			cr.addAction(null, diOld, new DataItem(di));
		}
		return cr;
	}

	void markUnchanged(String Sn)
	{
		DataItem di;

		if (Sn.indexOf('.') >= 0)
		{
			throw new IllegalArgumentException(Sn);
		}
		di = items.get(Sn);
		if (null == di)
		{
			return;
		}
		di.setChanged(false);
	}

	/**
	 * Remove DataUser from DataItems.
	 * <p/>
	 *
	 * @param Sn name of the item.
	 * @param dataUser the user to remove.
	 * @return always true.
	 */
	boolean removeUser(String Sn, DataUser dataUser)
	{
		if (Sn.indexOf('.') >= 0)
		{
			throw new IllegalArgumentException(Sn);
		}
		DataItem di = items.get(Sn);

		if (null == di)
		{
			return true;
		}
		di.removeUser(dataUser);
		return true;
	}

	/**
	 * Actual process of the Undo calls
	 * <p/>
	 *
	 * @param cr a #ChangeRecord describing the requested undo.
	 */
	@Override
	public void undo(ChangeRecord cr)
	{
		DataItem di = items.get(cr.getKey());
		DataItem diBefore = (DataItem) cr.before;

		if (null == diBefore)
		{
			di.variable.Assign();
			di.updateUsers(null, cr.getKey());
			return;
		}
		di.variable = diBefore.variable;
		di.changed = diBefore.changed;
		di.deleted = diBefore.deleted;
		di.updateUsers(null, cr.getKey());
	}

	/**
	 * Actual process of the Redo calls
	 * <p/>
	 *
	 * @param cr a #ChangeRecord describing the requested redo.
	 */
	@Override
	public void redo(ChangeRecord cr)
	{
		DataItem di = items.get(cr.getKey());
		DataItem diAfter = (DataItem) cr.after;

		di.variable = diAfter.variable;
		di.changed = diAfter.changed;
		di.deleted = diAfter.deleted;
		di.updateUsers(null, cr.getKey());
	}

	// Declare strings used by the class and initialize them.
	private static final String STRINGS;
	
	static  // Obfuscated string initialization.
	{
		// Declare an array of charaters.
		final char[] s = "".toCharArray();
		final int n = s.length;
		// Loop through each character.
		for (int i = 0; n > i; ++i)
		{
			// Swith based on modulo 5.
			switch (i % 5)
			{
				case  0: s[i] ^= ' ';
					break;
				case  1: s[i] ^= '#';
					break;
				case  2: s[i] ^= '-';
					break;
				case  3: s[i] ^= '/';
					break;
				default: s[i] ^= 'M';
					break;
			}
		}
        // Intern the resulting string.
		STRINGS = new String(s).intern();
	}
}
