/*
 * Numeric text field of a data screen, right-aligned and tied to the record through the inherited
 * binding. Values are shown and parsed with one DecimalFormat, which setPrecision sets. Validate
 * parses the text, checks it against the minimum, the maximum and the digit capacity, then
 * reformats it and stores the number in the record tree. Enter is bound to a deferred "next"
 * action, and handleCommand opens the field's chart when one is found and the value history
 * otherwise.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Unit;
import com.miroria.api.datascreen.GraphDataSource;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The numeric field of a screen: the value is checked against the dictionary limits and stored in the record
 * when the field loses the focus.
 */
class CellEditor extends RecordTextField implements DataCellEditor {

	/**
	 * Until setPrecision is called, up to two decimals are shown and trailing zeros are dropped.
	 */
	private DecimalFormat format = new DecimalFormat("0.##");
	private String chart;
	private double minimum = Double.NEGATIVE_INFINITY;
	private double maximum = Double.POSITIVE_INFINITY;
	private boolean zeroAllowed;

	CellEditor(ScreenPanel screen, String key) {
		super(screen, key);
		setHorizontalAlignment(RIGHT);
		addFocusListener(new FieldFocusListener(this));
		addKeyListener(new DigitKeyFilter(this));
		setInputVerifier(new ValidatingInputVerifier(this));
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
		getActionMap().put("next", new DeferredAction(this, "next"));
	}

	/** Sets the number of digits and of decimals shown. */
	void setPrecision(int precision, int decimals) {
		// Example: decimals 2 gives "0.00" and decimals 0 gives "0"; precision 3 then caps the
		// integer part at three digits.
		StringBuilder pattern = new StringBuilder("0");
		if (decimals > 0) {
			pattern.append('.');
			for (int i = 0; i < decimals; i++)
				pattern.append('0');
		}
		format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance());
		if (precision > 0)
			format.setMaximumIntegerDigits(precision);
	}

	void setChart(String chart) {
		this.chart = chart;
	}

	void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	void setZeroAllowed(boolean zeroAllowed) {
		this.zeroAllowed = zeroAllowed;
	}

	/** Shows the values of the field in the earlier examinations. */
	void showValueHistory() {
		Component panel = SwingUtilities.getAncestorOfClass(DataScreenPanel.class, this);
		if (panel != null)
			new ValueHistory((DataScreenPanel) panel, this).setVisible(true);
	}

	/** Shows the chart of the field, or else the values of the earlier examinations. */
	@Override
	public void handleCommand() {
		Component panel = SwingUtilities.getAncestorOfClass(DataScreenPanel.class, this);
		RecordTree tree = binding.tree();
		// A chart needs both a chart name and a record tree to evaluate against; lacking either,
		// or a DataScreenPanel ancestor, the value history is shown instead.
		Chart c = chart == null || tree == null ? null : Chart.getChart(chart, tree.getCalculator());
		if (c == null || panel == null) {
			showValueHistory();
			return;
		}
		final Chart shown = c;
		((DataScreenPanel) panel).showGraph(new GraphDataSource() {
			@Override
			public String getSourceName() {
				return getName();
			}

			@Override
			public Object getSourceValue() {
				return getText();
			}

			@Override
			public String getSourceId() {
				return getName();
			}

			@Override
			public Unit getSourceUnits() {
				return null;
			}

			@Override
			public Chart getChart() {
				return shown;
			}

			@Override
			public String getChartName() {
				return chart;
			}
		});
	}

	/** Stores the value; false when it is no number or out of the limits. */
	@Override
	public boolean Validate(boolean force) {
		RecordTree tree = binding.target(changeable, row);
		if (tree == null)
			return true;
		String text = getText().trim();
		// An emptied field removes the value from the record instead of failing.
		if (text.length() == 0)
			return binding.removed(tree);
		double value;
		try {
			value = format.parse(text).doubleValue();
		} catch (java.text.ParseException e) {
			return false;
		}
		// Zero escapes the limits only when it is allowed and the minimum is above zero: with
		// minimum 30, maximum 250 and zeroAllowed, 0 passes and 10 fails.
		if (!(value == 0 && zeroAllowed && minimum > 0) && (value < minimum || value > maximum))
			return false;
		// Rejects values that would round past the integer digits: with 3 integer and 1 fraction
		// digits the bound is 1000 - 0.05 = 999.95, so 999.95 fails because it would round to
		// 1000. With no precision set the power is infinite and nothing is rejected here.
		if (Math.abs(value) >= Math.pow(10, format.getMaximumIntegerDigits()) - 0.5 / Math.pow(10, format.getMaximumFractionDigits()))
			return false;
		// The text is reformatted to the display pattern, while the parsed value is stored
		// unrounded.
		setText(format.format(value));
		tree.store(getName(), value, this);
		return binding.checked(true);
	}

	@Override
	public boolean setValue(RecordTree root, String cond, Calculator calc, boolean grand) {
		Variable v = binding.initial(root, cond, calc, grand);
		// The field is editable only when it is changeable and the initial value, if there is one,
		// is not read-only.
		setEditable(changeable && (v == null || !v.isReadonly()));
		if (v == null) {
			setText("");
			binding.filled = false;
			return false;
		}
		setText(format.format(v.toDouble()));
		binding.filled = true;
		return true;
	}

	@Override
	public void setValue(RecordTree root, Variable v) {
		setText(format.format(v.toDouble()));
		root.store(getName(), v.toDouble(), this);
		binding.filled = true;
	}

	@Override
	public void setValue(RecordTree root, String s) {
		setText(s);
		// Passing through Validate applies the same parsing and limits as typed input.
		Validate(true);
	}

	@Override
	public void dataChanged(String key, Variable value) {
		setText(value == null ? "" : format.format(value.toDouble()));
		binding.filled = value != null;
	}
}
