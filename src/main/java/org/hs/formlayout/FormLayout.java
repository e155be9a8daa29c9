package org.hs.formlayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;

/**
 * Form layout: components are placed in numbered rows and columns. A column holds, in each row,
 * a main component (usually a label, whose width is shared by the whole column) followed by
 * further components (the fields), which may grow to the next column by their weight. Rows take
 * the height of their highest component; a component may span several rows.
 * <p>
 * The vertical placing is done by the chain of {@link Row}s ending in the {@link ScalableRow},
 * the horizontal one by the {@link Segment2}s of each column ({@link Measurements}).
 */
public class FormLayout implements LayoutManager2 {

	/** kind of a main component whose width is shared by its column */
	public static final int LABEL = 0;

	/** kind of a main component that fills its segment */
	public static final int FILL = 2;

	private int internalHGap;
	private int internalVGap;
	private int externalHGap;
	private int externalVGap;

	/** default weight of the further components (the share of spare width they take) */
	private double defaultWeight = 0.0;

	int bottomInset = 0;

	boolean minimumSizeEnabled = true;

	boolean leftToRight = true;

	ScalableRow rootRow;

	private Measurements end;

	/** the column measurements by column number */
	private TreeMap<Integer, Measurements> columns;

	/** the segments by row, then by column; column Integer.MAX_VALUE holds the row's end segment */
	private TreeMap<Integer, TreeMap<Integer, Segment2>> grid;

	/** every placement, kept to rebuild the layout when a component is removed */
	private final ArrayList<Object[]> placements = new ArrayList<Object[]>();

	private Insets insets = new Insets(0, 0, 0, 0);

	private int width = 0;

	public FormLayout(int internalHGap, int internalVGap, int externalHGap, int externalVGap) {
		this.internalHGap = internalHGap;
		this.internalVGap = internalVGap;
		this.externalHGap = externalHGap;
		this.externalVGap = externalVGap;
		reset();
	}

	private void reset() {
		rootRow = new ScalableRow(this, this);
		end = new Measurements(this, Integer.MAX_VALUE);
		columns = new TreeMap<Integer, Measurements>();
		grid = new TreeMap<Integer, TreeMap<Integer, Segment2>>();
	}

	public void add(Component comp, int row, int col) {
		add(comp, row, col, comp instanceof JLabel ? LABEL : FILL);
	}

	public void add(Component comp, int row, int col, int kind) {
		place(null, comp, row, row, col, kind, defaultWeight);
	}

	public void add(Component comp, int row, int col, double weight) {
		place(null, comp, row, row, col, comp instanceof JLabel ? LABEL : FILL, weight);
	}

	public void add(Component label, Component comp, int row, int col) {
		place(label, comp, row, row, col, LABEL, defaultWeight);
	}

	public void add(Component label, Component comp, int row, int col, int kind) {
		place(label, comp, row, row, col, kind, defaultWeight);
	}

	public void add(Component label, Component comp, int row, int col, double weight) {
		place(label, comp, row, row, col, LABEL, weight);
	}

	public void addMultiRow(Component comp, int row1, int row2, int col) {
		place(null, comp, row1, row2, col, comp instanceof JLabel ? LABEL : FILL, defaultWeight);
	}

	public void addMultiRow(Component label, Component comp, int row1, int row2, int col, int kind) {
		place(label, comp, row1, row2, col, kind, defaultWeight);
	}

	private void place(Component label, Component comp, int row1, int row2, int col, int kind, double weight) {
		placements.add(new Object[] { label, comp, row1, row2, col, kind, weight });
		if (row2 < row1) {
			row2 = row1;
		}
		// vertical
		if (row1 == row2) {
			if (label != null) {
				rootRow.add(label, comp, row1);
			} else {
				rootRow.add(comp, row1);
			}
		} else if (label != null) {
			rootRow.addMultiRow(label, comp, row1, row2);
		} else {
			rootRow.addMultiRow(comp, row1, row2);
		}
		// horizontal
		Segment2 s = segment(row1, col);
		if (label != null) {
			s.add(label, kind, weight);
		}
		s.add(comp, kind, weight);
		if (row2 > row1) {
			s.setLastGhost(row2);
			for (int r = row1 + 1; r <= row2; r++) {
				Segment2 g = segment(r, col);
				g.addGhost(label != null ? label : comp);
				if (label != null) {
					g.add(comp, kind, weight);
				}
			}
		}
	}

	private Segment2 segment(int row, int col) {
		TreeMap<Integer, Segment2> line = grid.get(row);
		if (line == null) {
			line = new TreeMap<Integer, Segment2>();
			line.put(Integer.MAX_VALUE, end.createSegment(row));
			grid.put(row, line);
		}
		Segment2 s = line.get(col);
		if (s == null) {
			Measurements m = columns.get(col);
			if (m == null) {
				m = new Measurements(this, col);
				columns.put(col, m);
			}
			s = line.get(Integer.MAX_VALUE).getSegment(m);
			line.put(col, s);
		}
		return s;
	}

	/** the x positions of the columns and the end, minimum or preferred */
	private Map<Measurements, Integer> locations(boolean preferred) {
		Map<Measurements, Integer> loc = new java.util.HashMap<Measurements, Integer>();
		ArrayList<Measurements> all = new ArrayList<Measurements>(columns.values());
		all.add(end);
		for (Measurements m : all) {
			int x = getStart();
			for (TreeMap<Integer, Segment2> line : grid.values()) {
				Segment2 s = line.get(m.count);
				if (s == null) {
					continue;
				}
				Integer before = line.lowerKey(m.count);
				int v = before == null ? getStart()
						: loc.get(columns.get(before))
								+ (preferred ? s.getPreferredLocation() : s.getMinimumLocation());
				if (v > x) {
					x = v;
				}
			}
			loc.put(m, x);
		}
		return loc;
	}

	private void update(Container parent) {
		insets = parent.getInsets();
		width = parent.getWidth();
		leftToRight = parent.getComponentOrientation().isLeftToRight();
		bottomInset = insets.bottom + externalVGap;
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			update(parent);
			int w = locations(true).get(end) + externalHGap + insets.right;
			return new Dimension(w, rootRow.getPreferredLocation());
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			update(parent);
			int w = locations(false).get(end) + externalHGap + insets.right;
			return new Dimension(w, rootRow.getMinimumLocation());
		}
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			update(parent);
			Map<Measurements, Integer> min = locations(false);
			Map<Measurements, Integer> pref = locations(true);
			int available = width - insets.right - externalHGap;
			int minEnd = min.get(end);
			int prefEnd = pref.get(end);
			double f = 1.0;
			if (available < prefEnd) {
				f = prefEnd > minEnd ? Math.max(0.0, (double) (available - minEnd) / (prefEnd - minEnd)) : 1.0;
			}
			for (Measurements m : columns.values()) {
				m.totalWidth = (int) (min.get(m) + (pref.get(m) - min.get(m)) * f);
			}
			end.totalWidth = Math.max(available, (int) (minEnd + (prefEnd - minEnd) * f));

			rootRow.layoutRows(parent.getHeight());
			for (TreeMap<Integer, Segment2> line : grid.values()) {
				for (Segment2 s : line.values()) {
					s.doLayout();
				}
			}
		}
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
	}

	/** Drops the placements of the component and rebuilds the layout from the others. */
	@Override
	public void removeLayoutComponent(Component comp) {
		boolean found = false;
		for (Iterator<Object[]> it = placements.iterator(); it.hasNext();) {
			Object[] p = it.next();
			if (p[0] == comp || p[1] == comp) {
				it.remove();
				found = true;
			}
		}
		if (!found) {
			return;
		}
		ArrayList<Object[]> kept = new ArrayList<Object[]>(placements);
		placements.clear();
		reset();
		for (Object[] p : kept) {
			place((Component) p[0], (Component) p[1], (Integer) p[2], (Integer) p[3], (Integer) p[4], (Integer) p[5],
					(Double) p[6]);
		}
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target) {
	}

	public int getInternalHGap() {
		return internalHGap;
	}

	public int getInternalVGap() {
		return internalVGap;
	}

	public void setInternalHGap(int gap) {
		internalHGap = gap;
	}

	public void setExternalHGap(int gap) {
		externalHGap = gap;
	}

	public void setExternalVGap(int gap) {
		externalVGap = gap;
	}

	public void setDefaultWeight(double weight) {
		defaultWeight = weight;
	}

	public int getTopInset() {
		return insets.top + externalVGap;
	}

	public int getMinimumBottomInset() {
		return bottomInset;
	}

	/** the x position of the first column */
	public int getStart() {
		return insets.left + externalHGap;
	}

	public int getWidth() {
		return width;
	}
}
