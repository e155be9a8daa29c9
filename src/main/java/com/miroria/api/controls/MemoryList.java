package com.miroria.api.controls;

import com.miroria.api.controls.source.SQLSource;

/**
 * A combo-box that remembers what was put into it.
 */

public class MemoryList extends AComboBox {
	private static final long serialVersionUID = -7310881298687791445L;

	private static DataSource dataSource;
	private String listKey;

	/**
	 * Creates a combo box that remembers what was put into it.
	 * @param key identifies the list to be manipulated
	 */
	public MemoryList(String key) {
		this(key, null);
	}

	/**
	 * Creates a combo box that remembers what was put into it.
	 * @param key identifies the list to be manipulated
	 * @param permanent is a set of entries that should always be there
	 */
	public MemoryList(String key, String[] permanent) {
		super();
		listKey = strings + key;
		if(permanent != null) {
			for(int i = 0; i < permanent.length; i ++) {
				addItem(permanent[i]);
			}
		}
		setEditable(true);
		for(String item : dataSource.getMemoryListEntries(listKey)) {
			if(permanent == null) addItem(item);
			else {
				int j = 0;
				for(; j < permanent.length; j ++) {
					if(permanent[j].equals(item)) break;
				}
				if(j == permanent.length) addItem(item);
			}
		}
	}
	
	/**
	 * Saves the currently displayed item to the list. 
	 */

	public void commit() {
		String item = (String) getSelectedItem();
		if(item == null) return;
		item = item.trim();
		if(item.length() == 0) return;
		dataSource.setMemoryListEntry(listKey, item);
		return;
	}

	private final static String strings;
	
	static {
		char[] chars = "".toCharArray();
		for(int k = 0; k < chars.length; k++)
			switch(k % 5) {
			case 0  :  chars[k] ^= 14;  break;
			case 1  :  chars[k] ^= 96;  break;
			case 2  :  chars[k] ^= 24;  break;
			case 3  :  chars[k] ^= 8;  break;
			default  :  chars[k] ^= 94;  break;
			}
		strings = new String(chars).intern();
	}
	
	static {
		dataSource = new SQLSource();
	}
}
