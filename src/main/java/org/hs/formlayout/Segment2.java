/*
 * Lays out one slot of a form row: a main component sitting in a column whose width is shared
 * through Measurements (maxWidth, totalWidth), followed by optional further components. Segments
 * form a doubly linked list through previous and next; getSegment finds or inserts a segment in
 * that list, and remove unlinks a segment once it is empty. The boundary and location methods let
 * a segment ask its neighbours for minimum, preferred and left x positions. doLayout uses those to
 * set each component's size and location, mirroring x for right-to-left layouts. Components must
 * be added before doLayout runs, because layout reads the kind, weight and maxWidth that adding
 * sets.
 */
package org.hs.formlayout;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

class Segment2 {
	/**
	 * Main component of the column; null means the segment is empty, and doLayout then does
	 * nothing.
	 */
	private Component component = null;
	/**
	 * Components placed after the column, in the order they were added.
	 */
	private hVector<Component> components = null;
	private int index = 0;
	// layout kind of the main component: 0, 1 (excess width shifts it) or 2 (fills the segment)
	private int kind = 0;
	private Segment2 previous = null;
	private Segment2 next = null;
	/**
	 * A ghost segment is skipped by doLayout, and its further components add no internal gaps to
	 * its right boundaries.
	 */
	private boolean ghost = false;
	/**
	 * Set during right-to-left layout once a JLabel is sized; nothing in this class clears it, so
	 * every later previous component keeps its preferred width.
	 */
	private boolean hasLabel = false;
	/**
	 * Growth allowance past the preferred width, as a fraction of (preferred - minimum); setWeight
	 * keeps it in [0, 1], and 1 lets a component fill all free space.
	 */
	private double weight = 0.0;
	/**
	 * Highest segment index whose boundary may narrow this segment during layout;
	 * Integer.MAX_VALUE turns that scan off.
	 */
	private int lastGhost = Integer.MAX_VALUE;

	final Measurements measurements;

	public Segment2(Measurements measurements, int index) {
		this.measurements = measurements;
		components = new hVector<Component>();
		this.index = index;
	}

	/**
	 * Adds the component to the calling Segment2. If it's already occupied, the component is appended to the further components
	 */
	public void add(Component c, double weight) {		
		// Reuses the current kind, so on a fresh segment this overload gives kind 0.
		add(c, this.kind, weight);
	}
	/**
	 * Adds the component to the calling Segment2. If it's already occupied, the component is appended to the further components
	 */
	public void add(Component c, int kind, double weight) {
		setWeight(weight);
		if (component == null) {
			component = c;
			this.kind = kind;
			// Only a kind 0 main component can widen the shared column.
			if (kind == 0 && c.getPreferredSize().width > measurements.maxWidth) {
				measurements.maxWidth = c.getPreferredSize().width;
			}
		} else {
			components.add(c);
			// A ghost segment takes the kind of each component added after its first.
			if (ghost) {
				this.kind = kind;
			}
		}
	}

	public void addGhost(Component c) {
		ghost = true;
		add(c, 0.0);
	}

	public void setLastGhost(int lastGhost) {
		this.lastGhost = lastGhost;
	}

	/**
	 * Removes c from this segment or a later one. Removing the sole main component unlinks the
	 * segment, while a main component with followers is replaced by the first follower.
	 */
	protected void remove(Component c) {
		if (component == c) {
			if (components.size() == 0) {
				unlink();
				component = null;
				// The shared column width drops to 0 rather than being recomputed from other
				// segments.
				measurements.maxWidth = 0;
				return;
			} else {
				component = components.remove(0);
			}
			// The promoted component resets to kind 0 and can only raise maxWidth, never lower it.
			kind = 0;
			int w = component.getPreferredSize().width;
			if (w > measurements.maxWidth) {
				measurements.maxWidth = w;
			}
			return;
		}
		if (components.remove(c)) return;
		if (next == null) return;
		// Not found here, so the search continues down the list.
		next.remove(c);
	}

	/**
	 * Relies on previous being set; this segment's own previous and next links are left unchanged.
	 */
	private void unlink() {
		if (next == null) {
			previous.next = null;
		} else {
			previous.next = next;
			next.previous = previous;
		}
	}

	private void setWeight(double weight) {
		// For example, a weight of 1.5 is stored as 1.0 and -0.2 as 0.0.
		if (weight > 1.0) {
			weight = 1.0;
		}
		if (weight < 0.0) {
			weight = 0.0;
		}
		this.weight = weight;
	}

	public Segment2 getSegment(Measurements measurements) {
		// Compares the argument's index with this segment's count. Equal returns this segment,
		// smaller walks forward and appends at the tail, and larger inserts a new segment just
		// before this one.
		if (measurements.getIndex() == this.measurements.count) {
			return this;
		} else if (measurements.getIndex() < this.measurements.count) {
			if (next == null) {
				// The new segment is created with this segment's index, not the argument's.
				Segment2 s = measurements.createSegment(index);
				s.next = null;
				s.previous = this;
				next = s;
				return s;
			}
			return next.getSegment(measurements);
		} else {
			Segment2 s = measurements.createSegment(index);
			s.previous = previous;
			previous.next = s;
			s.next = this;
			previous = s;
			return s;
		}
	}

	public void doLayout() {
		if (ghost) return;
		int x;
		if (component == null) return;
		if (kind == 1) {
			// This works out to totalWidth - getExcessWidth(): with totalWidth 100, preferred
			// width 80 and maxWidth 60, x is 80.
			x = measurements.totalWidth - (component.getPreferredSize().width - measurements.maxWidth) > measurements.totalWidth ? measurements.totalWidth : measurements.totalWidth - (component.getPreferredSize().width - measurements.maxWidth);
		} else {
			x = measurements.totalWidth;
		}
		int cmw = component.getMinimumSize().width;
		int cMaw = component.getMaximumSize().width;
		int cPrf = component.getPreferredSize().width;
		
		if (kind == 2) {
			if (components.size() == 0) {
				int rTLi = this.previous.getLeftBoundary();
				int lG = 0;
				int lGx = Integer.MAX_VALUE;

				// Narrows the right limit to the smallest left boundary among segments with index
				// in (this.index, lastGhost].
				if (lastGhost < lGx) {
					Enumeration<Segment2> enumSl = measurements.segments.elements();
					while (enumSl.hasMoreElements()) {
						Segment2 s = enumSl.nextElement();
						// take the smallest left boundary of the following segments up to the last ghost
						if (s.index > this.index && s.index <= lastGhost) { 
							lG = s.previous.getLeftBoundary();
							if (lG < rTLi) {
								rTLi = lG;
							}
						}
					}
				}
				// lG is now the free width from this column's start to the right limit.
				lG = rTLi - measurements.totalWidth;
				int w;
				// Example with preferred 100, minimum 60 and weight 0.5: 100 + 40 * 0.5 = 120, so
				// lG 110 gives w = 110, while lG 130 gives w = 100.
				if (weight == 1) {
					if (lG > cMaw && cMaw > cPrf) w = cMaw;
					else w = lG;
				} else if (cPrf >= lG) { 
					w = lG;
				} else  if (cPrf + (cPrf - cmw) * weight >= lG) {
					if (lG > cMaw && cMaw > cPrf) w = cMaw;
					else w = lG;
				} else {
					w = cPrf;
				}
				component.setSize(w, component.getSize().height);
				// A right-aligned component (alignmentX 1) narrower than the column is pushed to
				// the column's right edge.
				if (w < measurements.maxWidth) {
					if (component.getAlignmentX() == 1) {
						x = x + (measurements.maxWidth - w);
					}
				}
				if (measurements.layout.leftToRight) {
					component.setLocation(x, component.getLocation().y);
				} else {
					// Mirrors the left edge so the component's right edge lands at x from the
					// container's right side.
					component.setLocation(measurements.layout.getWidth() - x - w, component.getLocation().y);
				}
				return;
			} else {
				component.setSize(cPrf, component.getSize().height);
			}
		} else {
			component.setSize(cPrf, component.getSize().height);
		}
		if (cPrf < measurements.maxWidth) {
			if (component.getAlignmentX() == 1) {
				x = x + (measurements.maxWidth - cPrf);
			}
		}
		if (measurements.layout.leftToRight) {
			component.setLocation(x, component.getLocation().y);
		} else {
			component.setLocation(measurements.layout.getWidth() - x - cPrf, component.getLocation().y);
		}
		int pW = 0;
		int mW = 0;
		// Everything after this point sizes and places the further components.
		if (components.size() == 0) return; 
		Enumeration<Component> enumCms = components.elements();
		while (enumCms.hasMoreElements()) {
			Component c = enumCms.nextElement();
			mW = mW + c.getMinimumSize().width;
			pW = pW + c.getPreferredSize().width;
		}
		// One internal gap between each pair of further components; mW and pW become their minimum
		// and preferred row widths.
		int iG = (components.size() - 1) * measurements.layout.getInternalHGap();
		mW = mW + iG;
		pW = pW + iG;

		int rTLi = this.previous.getLeftBoundary();
		int lG = 0;
		int lGx = Integer.MAX_VALUE;
		if (lastGhost < lGx) {
			Enumeration<Segment2> enumSl = measurements.segments.elements();
			while (enumSl.hasMoreElements()) {
				Segment2 s = enumSl.nextElement();
				// take the smallest left boundary of the following segments up to the last ghost
				if (s.index > this.index && s.index <= lastGhost && (lG = s.previous.getLeftBoundary()) < rTLi) { 
					rTLi = lG;
				}
			}
		}
		int lG2 = rTLi;
		
		// sW is the width left for further components after the column and its gap; cWidth is
		// where the first one starts.
		int sW = lG2 - measurements.totalWidth;
		int cWidth = measurements.totalWidth;
		if (kind == 2) {
			sW = sW - cPrf;
			cWidth = cWidth + cPrf;
			if (cPrf > 0) {
				sW = sW - measurements.layout.getInternalHGap();
				cWidth = cWidth + measurements.layout.getInternalHGap();
			}
		} else {
			sW = sW - measurements.maxWidth;
			cWidth = cWidth + measurements.maxWidth;
			// Kind 1 always reserves the gap, even when the column width is 0.
			if (measurements.maxWidth > 0 || kind == 1) {
				sW = sW - measurements.layout.getInternalHGap();
				cWidth = cWidth + measurements.layout.getInternalHGap();
			}
		}
		double w = 0.0;
		if (sW > pW) {
			// If the weighted growth cannot reach the free width, components stay at preferred
			// size instead of stretching.
			if (pW + (pW - mW) * weight < sW && weight < 1.0) sW = pW;
		}

		// w interpolates each component between its minimum (0) and preferred (1) width: mW 100,
		// pW 200 and sW 150 give 0.5. It stays 0 when pW equals mW.
		if (pW - mW > 0) w = (double) (sW - mW) / (pW - mW);
		enumCms = components.elements();
		Component c = null;
		if (enumCms.hasMoreElements()) {
			c = enumCms.nextElement();
			// A single further component is placed after the loop instead.
			if (components.size() > 1) {
				int xx = cWidth;
				if (!measurements.layout.leftToRight) {
					xx = measurements.layout.getWidth() - cWidth - getAllocatedWidth(c, w, rTLi, cWidth);
				}
				c.setLocation(xx, c.getLocation().y);
			}
		}
		while (enumCms.hasMoreElements()){
			// place the next component and size the previous one
			Component cPrv = c;
			c = enumCms.nextElement();
			cmw = cPrv.getMinimumSize().width;
			cPrf = cPrv.getPreferredSize().width;
			int cPrrf = c.getPreferredSize().width;
			cMaw = c.getMaximumSize().width;
			// Advances by cPrv's interpolated width, e.g. minimum 40, preferred 80 and w 0.5 add
			// 60.
			if (cmw < cPrf) cWidth = (int)(cWidth + (cmw + (cPrf - cmw) * w));
			else			cWidth = cWidth + cmw;
			if (cmw > 0) {
				cWidth = cWidth + measurements.layout.getInternalHGap();
			}
			int xx = cWidth;
			if (!measurements.layout.leftToRight) {
				xx = measurements.layout.getWidth() - cWidth - getAllocatedWidth(c, w, rTLi, cWidth);
			} 
			c.setLocation(xx, c.getLocation().y);
			xx = cWidth;
			if (!measurements.layout.leftToRight) {
				xx = measurements.layout.getWidth() - x - measurements.maxWidth;
			}
			int cWidth1 = xx - cPrv.getLocation().x - measurements.layout.getInternalHGap();
			// In right-to-left layout the span is not measured, so labels, the components after a
			// label, and components before an empty label use their preferred width.
			if (!measurements.layout.leftToRight) {
				// if label
				if (cPrv instanceof JLabel) {
					cWidth1 = cPrv.getPreferredSize().width;			// width of label
					hasLabel = true;
				} else if (hasLabel) {
					cWidth1 = cPrv.getPreferredSize().width;			// width of label
				}
				if (cPrv instanceof JCheckBox) {
					if (cWidth1 < 0)
						cWidth1 = cPrv.getPreferredSize().width;
				}
				if (c instanceof JLabel) {
					// A null text counts as empty.
					if (((JLabel) c).getText() != null ? ((JLabel) c).getText().equals("") : true) {
						cWidth1 = cPrv.getPreferredSize().width;
					}
				}
			}
			if (cWidth1 > cMaw && cMaw > cPrrf) {
				cPrv.setSize(cMaw, cPrv.getSize().height);
			} else {
				cPrv.setSize(cWidth1, cPrv.getSize().height);
			}
		}
		// last component
		cPrf = c.getPreferredSize().width;
		cMaw = c.getMaximumSize().width;
		int lastW;
		// The last component fills to the right limit unless w is exactly 1.0; a maximum larger
		// than its preferred width caps it.
		if (w == 1.0) {
			lastW = cPrf;
		} else {
			lastW = rTLi - cWidth;
			if (lastW > cMaw && cMaw > cPrf) lastW = cMaw;
		}
		c.setSize(lastW, c.getSize().height);
		if (components.size() == 1) {
			if (lastW + cWidth >= lG2) {
				x = cWidth; 
			} else {
				// A lone right-aligned component shorter than the free width has its right edge
				// moved onto rTLi.
				if (c.getAlignmentX() == 1) {cWidth = cWidth + (rTLi - (lastW + cWidth));}
				x = cWidth;
			}
			if (!measurements.layout.leftToRight) { 
				x = measurements.layout.getWidth() - cWidth - lastW;  
			}
			c.setLocation(x, c.getLocation().y);
		}
	}
	/**
	 * Width used to mirror c's position in right-to-left layout. Right-to-left it is the space
	 * left after the widths counted by getRTLBoundary, capped at the preferred width. A JComboBox
	 * always gets its preferred width.
	 */
	private int getAllocatedWidth(Component c, double w, int rTLi, int cWidth) {
		int pW = c.getPreferredSize().width;
		int mW = c.getMaximumSize().width;
		int x;
		if (w == 1.0) {
			x = pW;
		} else {
			if (measurements.layout.leftToRight) {
				x = rTLi - cWidth;
			} else {
				x = measurements.layout.getWidth() - cWidth - getRTLBoundary(c);
				if (x > pW) {
					x = pW;
				}
			}
			if (x > mW && mW > pW) {
				x = mW;
			}
		}
		if (c instanceof JComboBox) {
			x = pW;
		}
		return x;
	}
	public int getMinimumLocation() {
		if (this.next == null) {
			// The last segment of the list starts at the layout's start position.
			return measurements.layout.getStart();
		} else if (this.previous == null) {
			// This branch omits the internal gap, like the preferred location and left boundary.
			return this.next.getMinRightBoundary() + getExcessWidth();
		} else {
			return this.next.getMinRightBoundary() + getExcessWidth() + measurements.layout.getInternalHGap();
		}
	}


	/**
	 * Sums preferred width plus gap for the components after cx here, then for every further
	 * component of earlier segments. The walk stops at the first earlier segment with no further
	 * components.
	 */
	public int getRTLBoundary(Component cx)
	{
		int internalHGap=measurements.layout.getInternalHGap();
		int width=0;
		boolean b = false;
		for (Enumeration<Component> e = components.elements(); e.hasMoreElements();) {
			Component c = e.nextElement();
			if(b) {
				width = width+c.getPreferredSize().width+internalHGap; 
			}
			else {
				if(c==cx)
					b = true;
			}
		}
		Segment2 s = this.previous;
		while (!s.components.isEmpty()) {
			for (Component c : s.components) {
				width = width+c.getPreferredSize().width+internalHGap;
			}
			s = s.previous;
		}
		return width;
	}

	public int getPreferredLocation() {
		if (this.next == null) {
			return this.measurements.layout.getStart();
		} else if (this.previous == null) {
			return this.next.getPrefRightBoundary() + getExcessWidth();
		} else {
			return this.next.getPrefRightBoundary() + getExcessWidth() + measurements.layout.getInternalHGap();
		}
	}

	public int getLeftBoundary() {
		if (this.previous == null) {
			// The head segment has no gap or excess to subtract.
			return this.measurements.totalWidth;    
		} else {
			return this.measurements.totalWidth - getExcessWidth() - measurements.layout.getInternalHGap();
		}
	}

	/**
	 * Example: maxWidth 80, further minimum widths 50 and 0, gap 5, minMargin 10 give 80 + 50 + 5
	 * + 0 + 10 = 145.
	 */
	public int getMinRightBoundary() {
		int pW = measurements.maxWidth;
		if (this.component != null) {
			if (this.kind == 2) {
				pW = component.getMinimumSize().width;
			} else if (this.component.getMinimumSize().width != 0) {
			} else if (!this.ghost) {
				pW = this.component.getMinimumSize().width;
			}
		}
		Enumeration<Component> e = components.elements();
		while (e.hasMoreElements())
		{
			Component c = e.nextElement();
			pW += c.getMinimumSize().width;
			if(c.getMinimumSize().width > 0){
				if (!ghost) pW += measurements.layout.getInternalHGap();
			}          
		}
		return pW + measurements.minMargin;
	}

	/**
	 * Same rule as getMinRightBoundary, using preferred widths and prefMargin.
	 */
	public int getPrefRightBoundary() {
		int pW = measurements.maxWidth;
		if (this.component != null) {
			if (this.kind == 2) {
				pW = component.getPreferredSize().width;
			} else if (this.component.getPreferredSize().width != 0) {
			} else if (!this.ghost) {
				pW = this.component.getPreferredSize().width;
			}
		}
		Enumeration<Component> e = components.elements();
		while (e.hasMoreElements())
		{
			Component c = e.nextElement();
			pW += c.getPreferredSize().width;
			if(c.getPreferredSize().width > 0){
				if (!ghost) pW += measurements.layout.getInternalHGap();
			}          
		}
		return pW + measurements.prefMargin;
	}

	/**
	 * How far a kind 1 main component's preferred width exceeds the column; 0 for any other kind.
	 */
	private int getExcessWidth() {
		int x = 0;
		if (this.kind == 1) {
			if (this.component.getPreferredSize().width > measurements.maxWidth) {
				x = this.component.getPreferredSize().width - measurements.maxWidth;
			}
		}
		return x;
	}
	public int getIndex() {
		return index;
	}
}
