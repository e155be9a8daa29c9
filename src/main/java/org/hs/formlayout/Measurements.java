package org.hs.formlayout;

/**
 * One column of a form layout: the segments that the rows hold in it, the width of its main
 * (label) components and its current x position.
 */
class Measurements {

	/** the column number (the end column, right of all others, has Integer.MAX_VALUE) */
	final int count;

	final FormLayout layout;

	/** widest main component of kind 0 in the column */
	int maxWidth = 0;

	int minMargin = 0;

	int prefMargin = 0;

	/** the segments of this column, one for each row that uses it */
	final hVector<Segment2> segments = new hVector<Segment2>();

	/** x position of the column */
	int totalWidth = 0;

	Measurements(FormLayout layout, int count) {
		this.layout = layout;
		this.count = count;
	}

	public int getIndex() {
		return count;
	}

	public Segment2 createSegment(int row) {
		Segment2 s = new Segment2(this, row);
		segments.add(s);
		return s;
	}
}
