package org.hs.formlayout;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Rang d'une mise en page de formulaire, chaine a ses rangs voisins
 * */
class Row {

	// liste des elements composants
	// (a chaque rang est associe un element composant)
	private hVector<Cell2> cells = null;

	// lien pour definir l'ordre des rangs
	private Row previousRow = null;

	private Row nextRow = null;

	FormLayout lc = null;

	/** location minimum */
	protected int minLocation = 0;

	/** location preferee */
	protected int prefLocation = 0;

	/** location */
	protected int location = 0;

	/** taille minimum maximum de tous les items */
	private int minSize = 0;

	/** taille maximum preferee de tous les items */
	private int prefSize = 0;

	/** index du noeud */
	private int index = 0;

	public Row(int index, FormLayout lc) {
		this.index = index;
		cells = new hVector<>();
		this.lc = lc;
	}

	public int getIndex() {
		return index;
	}

	public void add(Component comp) {

		cells.add(new Cell2(this, comp));
	}

	/**
	 * Ajoute un composant a une ligne. Ce composant s'etend potentiellement sur
	 * plusieurs lignes. La ligne en argument donne le rang auquel le composant
	 * est ancre.
	 * 
	 * @param comp
	 *            le composant a inserer
	 * @param row
	 *            le rang auquel le composant est ancre
	 * 
	 * */
	public void addFloater(Component comp, int row) {

		// ajout d'une cellule vers la ligne pour laquelle le composant
		// appartient
		if (row == index){
			try {
				((JComponent) comp).setAlignmentY(0);
				add(comp);
				return;
			} catch (ClassCastException ex) {
			}
		}
		Cell2 c = new Cell2(this, comp);
		cells.add(c);
		// ajout d'une cellule vers le premier rang pour qui le
		// composant appartient

		Row aRow = getRow(row);
		aRow.attachCell(c);
	}

	private void attachCell(Cell2 c) {
		c.setAnchor(this);
		cells.add(c);
	}

	public Row getRow(int anIndex) {
		if (anIndex == index)
			return this;
		else if (anIndex < index) {
			if (previousRow == null) {
				Row nRow = new Row(anIndex, lc);
				nRow.previousRow = null;
				nRow.nextRow = this;
				previousRow = nRow;
				return nRow;
			} else
				return previousRow.getRow(anIndex);
		} else {

			Row nRow = new Row(anIndex, lc);
			nextRow.previousRow = nRow;
			nRow.nextRow = nextRow;
			nextRow = nRow;
			nRow.previousRow = this;

			return nRow;
		}
	}

	public void removeLayoutComponent(Component comp) {

		if (previousRow != null)
			previousRow.removeLayoutComponent(comp);

		Enumeration<Cell2> e = cells.elements();
		while (e.hasMoreElements()) {
			Cell2 cell = e.nextElement();
			if (cell.hasComponent(comp)) {
				cells.remove(cell);
			}
		}

		unlink();
	}

	protected void unlink() {
		Row row = this;
		if (cells.size() == 0) {
			if (row.previousRow == null) {
				row.nextRow.previousRow = null;
				return;
			}
			row.nextRow.previousRow = row.previousRow;
			row = row.previousRow;

			row.nextRow = row.nextRow.nextRow;
		}
	}

	protected void computePreferred() {

		if (previousRow != null) {
			previousRow.computePreferred();
			int prefLoc = previousRow.getPreferredEnd()
					+ (nextRow == null ? 0 : lc.getInternalVGap());
			setPrefLocation(prefLoc);
		} else {
			prefLocation = lc.getTopInset();
		}

		Enumeration<Cell2> e = cells.elements();
		prefSize = 0;
		while (e.hasMoreElements()) {
			Cell2 c = e.nextElement();
			if (c.getPreferredSize(this) > prefSize)
				prefSize = c.getPreferredSize(this);

		}

	}

	protected void computeMinimum() {
		// si la ligne est vide, elle n'a pas de taille, mais elle
		// a une location qui depend precedentes

		if (previousRow != null) {
			previousRow.computeMinimum();
			setMinLocation(previousRow.getMinimumEnd()
					+ (nextRow == null ? 0 : lc.getInternalVGap()));
		} else {
			minLocation = lc.getTopInset();
		}

		Enumeration<Cell2> e = cells.elements();
		minSize = 0;
		while (e.hasMoreElements()) {
			Cell2 c = e.nextElement();
			if (c.getMinimumSize(this) > minSize)
				minSize = c.getMinimumSize(this);
		}
	}

	protected void setPrefLocation(int aPrefLocation) {
		this.prefLocation = aPrefLocation;
	}

	protected void setMinLocation(int aMinLocation) {
		this.minLocation = aMinLocation;
	}

	protected void interpolate(double aFactor) {
		if (previousRow != null)
			previousRow.interpolate(aFactor);

		location = (int) (minLocation + (prefLocation - minLocation) * aFactor);
	}

	protected int getPreferredEnd() {
		return prefLocation + prefSize;
	}

	protected int getMinimumEnd() {
		return minSize == 0 ? minLocation : minLocation + minSize;
	}

	protected int getLocation() {
		return location;
	}

	public void doLayout() {
		if (previousRow != null)
			previousRow.doLayout();
		Row newRow = nextRow;
		if (newRow == null)
			return;

		// hauteur disponible jusqu'au rang suivant (le dernier rang n'a pas d'espace apres lui)
		int h = newRow.getLocation() - (newRow.nextRow == null ? 0 : lc.getInternalVGap()) - location;

		Enumeration<Cell2> e = cells.elements();
		while (e.hasMoreElements()) {
			e.nextElement().doLayout(h, this);
		}
	}

	void dump() {
		if (previousRow != null)
			previousRow.dump();

		System.out.print(strings[0]);
		Enumeration<Cell2> e = cells.elements();
		while (e.hasMoreElements()) {
			Cell2 c = e.nextElement();
			if (c.component == null)
				System.out.print(strings[2]);
			else if (c.component instanceof JLabel) {
				System.out.print(strings[4]
						+ ((JLabel) c.component).getText() + strings[3]);
			} else
				System.out.print(strings[1] + c.component.getName()
						+ strings[3]);
		}
		System.out.println();
	}

	private static final String[] strings;
	// decodage des chaines utilisees par dump()
	static {
		String[] strings1 = new String[5];
		String string = "";
		int step = -1;
	decode: 
		while (true) {
			char[] cs = string.toCharArray();
			for (int pos = 0; pos < cs.length; pos++) {
				char c = cs[pos];
				switch (pos % 5) {
				case 0:
					c = (char) (c ^ 0x23);
					break;
				case 1:
					c = (char) (c ^ 0x34);
					break;
				case 2:
					c = (char) (c ^ 0x2c);
					break;
				case 3:
					c = (char) (c ^ 0x24);
					break;
				default:
					c = (char) (c ^ 0x36);
					break;
				}
				cs[pos] = c;
			}
			String decoded = new String(cs).intern();
			switch (step) {
			default:
				strings1[0] = decoded;
				string = "";
				step = 0;
				continue decode;
			case 0:
				strings1[1] = decoded;
				string = "";
				step = 1;
				continue decode;
			case 1:
				strings1[2] = decoded;
				string = "";
				step = 2;
				continue decode;
			case 2:
				strings1[3] = decoded;
				string = "";
				step = 3;
				continue decode;
			case 3:
				strings1[4] = decoded;
				break;
			}
			break;
		}
		strings = strings1;
	}
}
