/*
 * Wraps a JPanel whose layout manager is a FormLayout. Each add method first makes the components
 * children of the panel, then registers them with the layout at a row and column, so one call does
 * both steps. The gap and weight setters pass straight through to the layout.
 */
package org.hs.formlayout;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * A panel laid out by a {@link FormLayout}: each add puts the components into the panel and
 * places them at the given row and column.
 */
public class FormPanel extends JPanel {

	public FormPanel() {
		// Uses internal gaps of 6 and external gaps of 8 in both directions.
		this(6, 6, 8, 8);
	}

	public FormPanel(int internalHGap, int internalVGap, int externalHGap, int externalVGap) {
		super(new FormLayout(internalHGap, internalVGap, externalHGap, externalVGap));
	}

	private FormLayout form() {
		// The cast holds because every constructor installs a FormLayout. A later setLayout with
		// another manager would make every add and setter here throw ClassCastException.
		return (FormLayout) getLayout();
	}

	public void add(Component comp, int row, int col) {
		// The component becomes a child of the panel here. The layout call below only records
		// where it goes.
		super.add(comp);
		form().add(comp, row, col);
	}

	public void add(Component comp, int row, int col, int kind) {
		super.add(comp);
		form().add(comp, row, col, kind);
	}

	public void add(Component comp, int row, int col, double weight) {
		super.add(comp);
		form().add(comp, row, col, weight);
	}

	public void add(Component label, Component comp, int row, int col) {
		super.add(label);
		super.add(comp);
		form().add(label, comp, row, col);
	}

	public void add(Component label, Component comp, int row, int col, int kind) {
		super.add(label);
		super.add(comp);
		form().add(label, comp, row, col, kind);
	}

	public void add(Component label, Component comp, int row, int col, double weight) {
		super.add(label);
		super.add(comp);
		form().add(label, comp, row, col, weight);
	}

	public void addMultiRow(Component comp, int row1, int row2, int col) {
		super.add(comp);
		form().addMultiRow(comp, row1, row2, col);
	}

	public void addMultiRow(Component label, Component comp, int row1, int row2, int col, int kind) {
		super.add(label);
		super.add(comp);
		form().addMultiRow(label, comp, row1, row2, col, kind);
	}

	/** the share of spare width that the fields added after this take */
	public void setDefaultFillRightPct(double pct) {
		// The value reaches the layout unchanged as its default weight. It is not converted from a
		// percentage.
		form().setDefaultWeight(pct);
	}

	public void setInternalHGap(int gap) {
		form().setInternalHGap(gap);
	}

	public void setExternalHGap(int gap) {
		form().setExternalHGap(gap);
	}

	public void setExternalVGap(int gap) {
		form().setExternalVGap(gap);
	}
}
