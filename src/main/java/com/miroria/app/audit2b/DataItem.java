/*
 * A plain mutable record for one audit entry, with public fields that other classes fill and read.
 * It also has a package-visible table of Measurement values keyed by text.
 */
package com.miroria.app.audit2b;

import java.util.Date;
import java.util.Hashtable;

public class DataItem {
	public int itemKey;
	public int parentKey;
	public String label = "";
	public Date date;
	public int group;
	public double score;
	public int kind;
	public int rank;
	/**
	 * position starts at -1 and scale at 1, while the other numbers start at zero.
	 */
	public int position = -1;
	public Date endDate, startDate;
	public int index;
	public float margin;
	public int level;
	public double weight;
	public int quantity;
	public int limit;
	public int state;
	public int scale = 1;
	public boolean enabled;
	public boolean visible;
	public float ratio;
	public int referenceDays;
	public int subCode;
	public int levelValue;
	public float age;
	Hashtable<String, Measurement> attributes = new Hashtable<String, Measurement>();
}
