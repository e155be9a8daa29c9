/*
 * A pie chart that also serves as a data-screen field. Each addField call makes sure the item's
 * record exists in the screen's record tree, reads the item's value (passing itself to get as a
 * DataUser) and adds a segment keyed by the item's title. Later dataChanged calls update the
 * segment with the same key, and remove calls removeUser for every segment key. Most of the field
 * methods do nothing.
 */
package com.miroria.api.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.PieChart;
import com.miroria.api.data.DataUser;
import com.miroria.api.data.RecordTree;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

/**
 * A Pie Chart for the data screen.
 */
public class APieChart extends PieChart implements AField, DataUser {

	DScreen screen;

	public APieChart(DScreen screen, String title, String name) {
		super(title, 0);
		// A name is required: a null or empty one makes the constructor throw a RuntimeException
		// carrying AlertText.
		if (name == null || name.length() == 0)
			throw new RuntimeException(AlertText);
		setName(name);
		this.screen = screen;
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	}

	public void addField(DSDataItem ds) {
		RecordTree recordTree = screen.getFrame().getRecordTree();
		String title = ds.title;
		// The record name is the text before the first period, so "a.b" uses record "a". A title
		// with no period, or with one only at index 0, is used whole.
		int periodIndex = ds.title.indexOf('.');
		if (periodIndex > 0)
			title = title.substring(0, periodIndex);
		// A negative index means no current record exists yet, so one is added before the value is
		// read.
		int currentRecord = recordTree.getCurrentRecord(title);
		if (currentRecord < 0)
			recordTree.addRecord(title);
		Variable variable = recordTree.get(ds.title, this);
		double value = 0;
		// A missing variable gives a segment of zero.
		if (variable != null)
			value = variable.toDouble();
		addSegment(value, ds.captionLabel.getText(), ds.title);
	}

	public void dataChanged(String key, Variable value) {
		double amount = 0;
		if (value != null)
			amount = value.toDouble();
		// A null value sets the segment to zero. The key must match the ds.title that addField
		// used for the segment.
		updateSegment(amount, key);
	}

	public void remove(RecordTree root) {
		for (int n = 0; n < segments.size(); n++) {
			root.removeUser(segments.get(n).key, this);
		}
	}

	@Override
	public boolean setValue(RecordTree root, String list, Calculator ctx,
			boolean flag) {
		return false;
	}

	@Override
	public void setValue(RecordTree root, Variable data) {
	}

	@Override
	public void setValue(RecordTree root, String text) {
	}

	@Override
	public boolean ReadList(String listName, int listItem) {
		return false;
	}

	@Override
	public void setStyle(String style) {
	}

	@Override
	public boolean Validate(boolean flag) {
		return false;
	}

	@Override
	public boolean isFilled() {
		return false;
	}

	@Override
	public void setChangeable(boolean arg0) {
	}

	@Override
	public boolean isChangeable() {
		return true;
	}

	@Override
	public void setRow(int row) {
	}

	@Override
	public void cleanup() {
		// After cleanup, addField would fail on the null screen, so cleanup must be the last call.
		screen = null;
	}

	private static final String AlertText;

	static {
		char ac[] = "".toCharArray();
		int i = ac.length;
		int j = 0;
		int k = i;
		char ac1[] = ac;
		int l;
		if (i == 1)
			l = 0;
		else
			l = 1;
		do {
			if (l == 0) {
				char ac2[] = ac1;
				int i1 = j;
				do {
					char c = ac2[i1];
					char c1;
					switch (j % 5) {
					default:
						c1 = 'h';
						break;

					case 1: // '\001'
						c1 = '\034';
						break;

					case 2: // '\002'
						c1 = 'h';
						break;

					case 3: // '\003'
						c1 = '\r';
						break;

					case 0: // '\0'
						c1 = 'F';
						break;
					}
					ac2[i1] = (char) (c ^ c1);
					j++;
				} while ((i = k) == 0);
				l = 1;
			} else {
				if ((i = k) <= j)
					break;
				l = 0;
			}
		} while (true);
		AlertText = (new String(ac1)).intern();
	}
}
