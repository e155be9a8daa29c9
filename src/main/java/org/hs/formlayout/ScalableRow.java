package org.hs.formlayout;

import java.awt.Component;

/**
 * Dernier rang de la chaine, qui place l'ensemble des rangs
 * */
class ScalableRow extends Row {

	final FormLayout layout;

	public ScalableRow(FormLayout layout, FormLayout lc) {
		super(Integer.MAX_VALUE, lc);
		this.layout = layout;
	}

	public void add(Component c1, Component c2, int row) {
		Row aRow = layout.rootRow.getRow(row);
		aRow.add(c1);
		aRow.add(c2);
	}

	public void add(Component c, int row) {
		Row aRow = layout.rootRow.getRow(row);
		aRow.add(c);
	}

	public void addMultiRow(Component comp, int row1, int row2) {
		getRow(row2).addFloater(comp, row1);
	}

	public void addMultiRow(Component c1, Component c2, int row1, int row2) {
		Row aRow = getRow(row1);
		aRow.add(c1);
		aRow = getRow(row2);
		aRow.addFloater(c2, row1);
	}

	/**
	 * Le dernier rang n'est jamais retire de la chaine
	 */
	@Override
	protected void unlink() {
	}

	/**
	 * Place les rangs entre leur location minimum et preferee selon la
	 * hauteur donnee.
	 */
	public void layoutRows(int height) {
		if (height < this.minLocation)
			height = this.minLocation;

		computePreferred();
		computeMinimum();
		double factor =
				prefLocation > minLocation ? (double) (height - minLocation)
						/ (prefLocation - minLocation) : 1;

		interpolate(factor > 1 ? 1 : factor);
		doLayout();
	}

	/**
	 * Recuperation de la location preferee
	 */
	public int getPreferredLocation() {
		computePreferred();
		return prefLocation;
	}

	/**
	 * Recuperation de la location minimum
	 */
	public int getMinimumLocation() {
		if (layout.minimumSizeEnabled)
			computeMinimum();
		return minLocation;
	}

	@Override
	/**
	 * Definition de la location minimum de l'element. Elle ajoute la marge
	 * minimum du bas de la mise en page.
	 */
	protected void setMinLocation(int aMinLocation) {
		this.minLocation = aMinLocation + layout.getMinimumBottomInset();
	}

	@Override
	/**
	 * Definition de la location preferee de l'element. Elle ajoute la marge
	 * du bas de la mise en page.
	 */
	protected void setPrefLocation(int aPrefLocation) {
		this.prefLocation = aPrefLocation + layout.bottomInset;
	}

	@Override
	/**
	 * Recuperation de la location de l'element. Elle retire la marge du bas
	 * de la mise en page.
	 */
	protected int getLocation() {
		return location - layout.bottomInset;
	}
}
