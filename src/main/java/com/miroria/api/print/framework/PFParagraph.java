package com.miroria.api.print.framework;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.xml.XMLOutputStream;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A rich text paragraph. <br>
 * <br>
 * The text of this paragraph is represented as an AttributedString which holds the individual character attributes of
 * the text as java.awt.font.TextAttribute values.<br>
 */

public class PFParagraph
    extends PFPrintObject
    implements PFResizable
{

	/**
	 * The text of the paragraph with encoded attributes.
	 */
	protected transient AttributedString attributedText;

	/**
	 * This paragraph's horizontal alignment.
	 */
	private PFAlignment horizontalAlignment = Report.isRTL() ? PFAlignment.RIGHT_JUSTIFIED : PFAlignment.LEFT_JUSTIFIED;

	/**
	 * Indicates if this paragraph's height is set to its text height whenever its text is set.
	 */
	private boolean autoAdjustHeight = false;

	/**
	 * The spacing of the paragraph's lines. This vertical spacing is a factor applied to the natural font spacing (ascent,
	 * descent and leading).
	 */
	private float lineSpacing = 1.0f;

	/**
	 * An initial position inside the paragraph leaving a gap at the beginning of frame's drawing area.
	 */
	private PFUnit initialPosition;

	/**
	 * The ascent of the last measured line.
	 */
	private float lastAscent = 0;

	/**
	 * A Rectangle which was stored during the last print() operation which bounds the area which was actually drawn.
	 */
	private Rectangle drawingBounds = null;

	/**
	 * Creates a new empty Paragraph (no text).
	 */
	public PFParagraph() {
	}

	/**
	 * Creates a new Paragraph with the supplied text and attributes.
	 * 
	 * @param text the text.
	 * @param attributes the text's character attributes.
	 */
	public PFParagraph(String text, Map<Attribute, Object> attributes) {
		setText(text, attributes);
	}

	/**
	 * Sets the paragraph's text. The attributes apply to the whole text.
	 * 
	 * @param text The text.
	 * @param attributes The attributes of the text.
	 */
	public void setText(String text, Map<Attribute, Object> attributes) {
		attributedText = new AttributedString(text, attributes);
		if (PFPrintObject.flowFlag != 0 || autoAdjustHeight) {
			setHeight(getTextHeight());
		}
	}

	public void setText(AttributedString text) {
		attributedText = text;
		if (PFPrintObject.flowFlag != 0 || autoAdjustHeight) {
			setHeight(getTextHeight());
		}
	}

	public AttributedString getAttributedString() {
		return attributedText;
	}

	public void setText(ArrayList<TextChunk> text) {
		if (PFPrintObject.flowFlag != 0 || text != null) {
			if (text.size() < 1)
				return;

			String all = "";
			for (Iterator<TextChunk> i = text.iterator(); i.hasNext();) {
				TextChunk tc = i.next();
				all += tc.text;
				if (PFPrintObject.flowFlag != 0)
					break;
			}
			attributedText = new AttributedString(all);

			// Fill with attributes
			int ref = 0;
			for (Iterator<TextChunk> i = text.iterator(); i.hasNext();) {

				TextChunk tc = i.next();
				attributedText.addAttributes(tc.attributes, ref, (ref + tc.text.length()));
				ref += tc.text.length();

				if (PFPrintObject.flowFlag != 0)
					return;
			}

			if (PFPrintObject.flowFlag != 0 || autoAdjustHeight) {
				setHeight(getTextHeight());
			}
		}
	}

	/**
	 * Sets an initial position inside the paragraph leaving a gap at the beginning of frame's drawing area.
	 */
	public void setInitialPosition(PFPoint t) {
		initialPosition = (PFUnit) t.getX().clone();
		initialPosition.setPoints(initialPosition.getPoints() - Report.getLeftMargin().getPoints());
		setPosition(new PFPoint(Report.getLeftMargin(), t.getY()));
	}

	public void setInitialPosition(PFUnit t) {
		initialPosition = (PFUnit) t.clone();
	}

	public PFUnit getInitialPosition() {
		if (PFPrintObject.flowFlag == 0 && initialPosition == null) {
			return new PFInchUnit(0.0);
		}
		else
			return initialPosition;
	}

	/**
	 * If set true, the paragraph's height is set to its text height whenever its text is set.
	 * 
	 * @param adaptHeight
	 */
	public void setAutoAdjustHeight(boolean adaptHeight) {
		this.autoAdjustHeight = adaptHeight;
	}

	public boolean isAutoAdjustHeight() {
		return autoAdjustHeight;
	}

	/**
	 * Sets the horizontal alignment for the paragraph. If the RTL mode is turned on the left and right alignments are treated
	 * in a mirrored way.
	 * 
	 * @param alignment
	 *            The alignment to be set.
	 */
	public void setHorizontalAlignment(PFAlignment alignment) {
		if (PFPrintObject.flowFlag == 0 && Report.isRTL() && alignment == PFAlignment.LEFT_JUSTIFIED) {
			horizontalAlignment = PFAlignment.RIGHT_JUSTIFIED;
		}
		else if (PFPrintObject.flowFlag == 0 && Report.isRTL() && alignment == PFAlignment.RIGHT_JUSTIFIED) {
			horizontalAlignment = PFAlignment.LEFT_JUSTIFIED;
		}
		else {
			horizontalAlignment = alignment;
		}
	}

	/**
	 * Returns the horizontal alignment as it was set or the rtl-mirrored one if RTL mode was turned on when setting.
	 * 
	 * @return the horizontal alignment.
	 */
	public PFAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * Sets the spacing of the paragraph's lines relative to the natural font spacing.
	 * 
	 * @param lineSpacing
	 */
	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public float getLineSpacing() {
		return lineSpacing;
	}

	/**
	 * Draws the paragraph using the specified java.awt.Graphics2D using the current clip.
	 * 
	 * @param g
	 *        the Graphics2D to draw to.
	 */
	@Override
	public void print(Graphics2D g) {

		if (PFPrintObject.flowFlag == 0 && attributedText == null) {
			return;
		}

		// Set drawing size and origin for alignment calculations
		computePositionAndSize();

		// Text color
		g.setColor(Color.black);

		if (PFPrintObject.flowFlag != 0) {
			return;
		}

		switch (AlignmentMap.alignmentMap[horizontalAlignment.ordinal()]) {
		case 3: // CENTER
			drawCentered(g);
			break;
		case 5: // DECIMAL
			drawDecimalAligned(g);
			break;
		case 2: // RIGHT
			drawRightAligned(g);
			break;
		case 1: // LEFT
			drawLeftAligned(g);
			break;
		case 4: // JUSTIFIED
			drawJustified(g);
			break;
		default:
			break;
		}
		printChildren(g);

	}

	/**
	 * Returns the height of this paragraph's text.
	 * 
	 * @return the text's height in PrintingUnit.
	 */
	public PFUnit getTextHeight() {
		PFUnit result = new PFInchUnit(0.0);
		Point2D.Double current = new Point2D.Double(0, 0);

		// Set drawing size before measuring.
		computePositionAndSize();

		double textWidth = getDrawingSize().getWidth().getPoints();

		// Calculate rightIndent
		final double rightIndent = textWidth - getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));
		try {
			TextLayout textLayout;
			// Set break width to width of Component.
			float breakWidth = (float) rightIndent;
			while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {
				// Compute new y position.
				current.y += lineSpacing * (textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading());
				breakWidth = (float) textWidth;
				if (PFPrintObject.flowFlag != 0)
					return result;
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}

		result.setPoints(current.y);
		return result;
	}

	/**
	 * Returns the largest width in PrintingUnits of this paragraph's lines.
	 * 
	 * @return the largst text line's width.
	 */
	public PFUnit getTextWidth() {
		PFUnit result = new PFInchUnit(0.0);

		// Set drawing size or alignment calculations are impossible. Any size changes of this Paragraph may be overridden.
		computePositionAndSize();

		double textWidth = getDrawingSize().getWidth().getPoints();

		// Calculate rightIndent
		double rightIndent = textWidth - getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));
		TextLayout textLayout;
		// Set break width to width of Component.
		float breakWidth = (float) rightIndent;
		float maxX = 0;
		while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {
			// Check new x value.
			if (textLayout.getVisibleAdvance() > maxX) {
				maxX = textLayout.getVisibleAdvance();
			}
			else
				continue;
			if (PFPrintObject.flowFlag != 0)
				return result;
		}
		// To many conversions (double - float - double)
		result.setPoints(Float.valueOf(maxX).doubleValue());
		return result;
	}

	/**
	 * Returns the required next start position for a next paragraph.
	 * 
	 * @return the position of the next parapgraph in printing units.
	 */
	public PFPoint getNextParagraphPosition() {
		// Calculate width of Rectangle available for text
		// computePositionAndSize needed for getPosition()
		computePositionAndSize();
		Point2D.Double position = getPosition().getPoint2D();
		double textWidth = getDrawingSize().getWidth().getPoints();

		// Calculate rightIndent
		double rightIndent = textWidth - getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));
		TextLayout textLayout;
		// Set break width to width of Component.
		float breakWidth = (float) rightIndent;

		while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {
			// Compute new y position.
			position.y += lineSpacing * (textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading());
			lastAscent = textLayout.getAscent();
			breakWidth = (float) textWidth;
			if (PFPrintObject.flowFlag != 0)
				break;
		}
		PFInchUnit y = new PFInchUnit();
		y.setPoints(position.y);
		return new PFPoint(getPosition().getX(), y);
	}

	/**
	 * Returns the next drawing position behind the end of the paragraph's last line.
	 * 
	 * @return a PFPoint with the next drawing position.
	 */
	public PFPoint getNextPosition() {

		// Set drawing size and origin or alignment calculations are impossible. Any size changes of this Paragraph may be
		// overridden.
		computePositionAndSize();
		Point2D.Double current = getPosition().getPoint2D();
		float maxX = -1;
		double newY = current.y;

		double textWidth = getDrawingSize().getWidth().getPoints();

		// Calculate rightIndent
		double rightIndent = textWidth - getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));
		TextLayout textLayout;
		// Set break width to width of Component.
		float breakWidth = (float) rightIndent;

		while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {

			// Right end of the line; the first line includes the initial position.
			if (PFPrintObject.flowFlag == 0) {
				if (maxX < 0) {
					maxX = (float) (textLayout.getBounds().getBounds2D().getX() + textLayout.getBounds().getBounds2D().getWidth())
							+ (float) getInitialPosition().getPoints();
				}
				else {
					maxX = (float) (textLayout.getBounds().getBounds2D().getX() + textLayout.getBounds().getBounds2D().getWidth());
				}
			}

			// Set new break width to width of Component.
			breakWidth = (float) textWidth;

			newY = current.y;

			// Compute new y position.
			current.y += lineSpacing * (textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading());
			lastAscent = textLayout.getAscent();

			if (PFPrintObject.flowFlag != 0)
				break;
		}

		PFInchUnit x = new PFInchUnit();
		x.setPoints(maxX);
		PFInchUnit y = new PFInchUnit();
		y.setPoints(newY);
		return new PFPoint(x, y);
	}

	private void drawCentered(Graphics2D g) {

		Point2D.Double current = getDrawingOrigin().getPoint2D();
		// Add initial line offset in full point for first line
		current.x += getInitialPosition().getPoints();

		double textWidth = getDrawingSize().getWidth().getPoints();

		// Calculate rightIndent
		double rightIndent = textWidth - getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));
		try {
			TextLayout textLayout;
			// Set break width to width of Component.
			float breakWidth = (float) rightIndent;

			while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {
				// Draw the line centered in the component.
				textLayout.draw(g, (float) (current.x + textWidth / 2) - (textLayout.getAdvance() / 2), (float) current.y
						+ textLayout.getAscent());
				// Compute new y position.
				current.y += lineSpacing * (textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading());
				// Set new break width to width of Component.
				breakWidth = (float) rightIndent;
				// Set left margin to x-position of Component.
				current.x = getDrawingOrigin().getPoint2D().getX();
				if (PFPrintObject.flowFlag != 0 && PFPrintObject.flowFlag != 0)
					break;
			}
		}
		catch (Exception exc) {

		}
	}

	private void drawRightAligned(Graphics2D g) {

		Point2D.Double current = getDrawingOrigin().getPoint2D();
		// In RTL mode the initial position shifts the lines to the left
		if (PFPrintObject.flowFlag == 0 && Report.isRTL()) {
			current.x -= getInitialPosition().getPoints();
		}
		int origY = Double.valueOf(current.y).intValue();

		double textWidth = getDrawingSize().getWidth().getPoints();

		// Calculate rightIndent
		double rightIndent = textWidth - getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));
		double maxWidth = 0;
		TextLayout textLayout;
		// Set break width to width of Component.
		float breakWidth = (float) rightIndent;
		float minX = Double.valueOf(textWidth).floatValue();
		while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {

			float rightEnd = (float) (current.x + textWidth) - textLayout.getAdvance();

			if (PFPrintObject.flowFlag == 0 && rightEnd < minX)
				minX = rightEnd;

			if (PFPrintObject.flowFlag == 0) {
				// Draw aligned textLayout.
				textLayout.draw(g, rightEnd, (float) current.y + textLayout.getAscent());
			}
			double w = textLayout.getBounds().getWidth();
			if (PFPrintObject.flowFlag == 0 && w > maxWidth) {
				maxWidth = w;
			}

			if (PFPrintObject.flowFlag == 0) {
				// Compute new y position
				current.y += lineSpacing * (textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading());
				// Set left margin to x-position of Component.
				current.x = getDrawingOrigin().getPoint2D().getX();
			}
			if (PFPrintObject.flowFlag != 0)
				break;
		}
		int origHeight = Double.valueOf(current.y).intValue() - origY;
		drawingBounds = new Rectangle(Float.valueOf(minX).intValue(), origY, Double.valueOf(maxWidth).intValue(), origHeight);
	}

	private void drawLeftAligned(Graphics2D g) {

		// Set current to origin of Component.
		Point2D.Double current = getDrawingOrigin().getPoint2D();

		// Add initial line offset in full point for first line
		if (!Report.isRTL()) {
			current.x += getInitialPosition().getPoints();
		}

		Point origin = new Point(Double.valueOf(current.x).intValue(), Double.valueOf(current.y).intValue());

		// Get width
		double textWidth = getDrawingSize().getWidth().getPoints();

		// Calculate rightIndent
		double rightIndent = textWidth - getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));
		TextLayout textLayout;
		// Set break width to width of Component.
		float breakWidth = (float) rightIndent;
		double maxWidth = 0;
		while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {

			float ascent = textLayout.getAscent();

			// Draw textLayout with the insets considered.
			textLayout.draw(g, (float) current.x, (float) current.y + ascent);
			// Remember the widest line
			double w = textLayout.getBounds().getWidth();
			if (PFPrintObject.flowFlag == 0 && w > maxWidth)
				maxWidth = w;

			if (PFPrintObject.flowFlag == 0) {
				// Compute new y position
				current.y += lineSpacing * (textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading());

				// Set left margin to x-position of Component.
				current.x = getDrawingOrigin().getPoint2D().getX();
				// Set new break width to width of Component.
				breakWidth = (float) rightIndent;
			}
			if (PFPrintObject.flowFlag != 0)
				break;
		}
		int origHeight = Double.valueOf(current.y).intValue() - origin.y;
		drawingBounds = new Rectangle(origin.x, origin.y, Double.valueOf(maxWidth).intValue(), origHeight);
	}

	private void drawJustified(Graphics2D g) {
		// getJustifiedLayout returns a new layout and leaves textLayout unjustified, so the justified layout is the one drawn.

		// Set current to origin of Component.
		Point2D.Double current = getDrawingOrigin().getPoint2D();
		// Add initial line offset in full point for first line
		current.x += getInitialPosition().getPoints();

		Point origin = new Point(Double.valueOf(current.x).intValue(), Double.valueOf(current.y).intValue());

		// Get width
		double textWidth = getDrawingSize().getWidth().getPoints();

		// Calculate rightIndent
		double rightIndent = textWidth - getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));

		TextLayout textLayout;
		// Collect the lines' layouts for justified alignment.
		Vector<TextLayout> vector = new Vector<TextLayout>();

		// Set break width to width of Component.
		float breakWidth = (float) rightIndent;
		double maxWidth = 0;

		try {
			// Compute lines of TextLayout's.
			while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {
				vector.add(textLayout);
				// Set new break width to width of Component.
				breakWidth = (float) textWidth;
				if (PFPrintObject.flowFlag != 0)
					break;
			}
			breakWidth = (float) rightIndent;

			// Draw TextLayout's with justified alignment.
			for (int i = 0; i < vector.size(); i++) {
				final TextLayout gv = vector.get(i);
				TextLayout jusitfiedTextLayout;
				if (PFPrintObject.flowFlag == 0) {
					jusitfiedTextLayout = gv;
					if (i != vector.size() - 1 || PFPrintObject.flowFlag != 0) {
						jusitfiedTextLayout = jusitfiedTextLayout.getJustifiedLayout(breakWidth);
						if (PFPrintObject.flowFlag != 0)
							jusitfiedTextLayout = gv;
					}
				}
				else
					jusitfiedTextLayout = gv;

				breakWidth = (float) textWidth;

				// Draw aligned textLayout with the indent space
				// considered.
				jusitfiedTextLayout.draw(g, (float) current.x, (float) current.y + gv.getAscent());

				double w = gv.getBounds().getWidth();
				if (PFPrintObject.flowFlag == 0 && w > maxWidth)
					maxWidth = w;

				if (PFPrintObject.flowFlag == 0) {
					// Compute new y position.
					current.y += lineSpacing
							* (gv.getAscent() + jusitfiedTextLayout.getDescent() + jusitfiedTextLayout.getLeading());
					// Set left margin to x-position of Component.
					current.x = getDrawingOrigin().getPoint2D().getX();
				}
				if (PFPrintObject.flowFlag != 0)
					break;
			}
		}
		catch (Exception exc) {

		}

		int origHeight = Double.valueOf(current.y).intValue() - origin.y;
		drawingBounds = new Rectangle(origin.x, origin.y, Double.valueOf(maxWidth).intValue(), origHeight);
	}

	/**
	 * This method reads this paragraphs's text, looks for the first decimal character '.' or ',' and aligns the text at the
	 * position of that decimal character.
	 * 
	 * @param g
	 */
	private void drawDecimalAligned(Graphics2D g) {
		// Convert this to String
		AttributedCharacterIterator iter = attributedText.getIterator();

		int codePoint = -1;
		int count = 0;
		for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
			if (PFPrintObject.flowFlag != 0 || c == '.' || c == ',') {
				codePoint = count;
				break;
			}
			count++;
		}

		if (codePoint < 0) {
			// This paragraph has no '.' or ',' so left align should do it
			drawLeftAligned(g);
			return;
		}

		// Set current to origin of Component.
		Point2D.Double current = getDrawingOrigin().getPoint2D();
		// Add initial line offset in full point for first line
		current.x += getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));

		// Get first Layout
		float breakWidth = 1000.0f; // Use big width
		TextLayout left = lineBreakMeasurer.nextLayout(breakWidth, codePoint, false);

		float indent = left.getAdvance();
		float ascent = left.getAscent();
		left.draw(g, (float) current.x - indent, (float) current.y + ascent);
		TextLayout right = lineBreakMeasurer.nextLayout(breakWidth);
		right.draw(g, (float) current.x, (float) current.y + ascent);
	}

	@Override
	public Rectangle getRectangle() {
		Rectangle rectangle = new Rectangle();
		rectangle.setLocation(getTextOrigin());
		rectangle.setSize(Double.valueOf(getTextWidth().getPoints()).intValue(),
				Double.valueOf(getTextHeight().getPoints()).intValue());
		return rectangle;
	}

	/**
	 * Returns the top left corner of the paragraph's text according to its horizontal alignment.
	 * 
	 * @return the text origin, or null for an unknown alignment.
	 */
	private Point getTextOrigin() {
		computePositionAndSize();
		Point origin = null;
		Point2D.Double current = getDrawingOrigin().getPoint2D();
		double textWidth = getDrawingSize().getWidth().getPoints();

		// Calculate rightIndent
		double rightIndent = textWidth - getInitialPosition().getPoints();

		final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedText.getIterator(), new FontRenderContext(null,
				true, true));
		float minX = Double.valueOf(textWidth).floatValue();
		int origY = Double.valueOf(current.y).intValue();
		int alignmentIndex = AlignmentMap.alignmentMap[horizontalAlignment.ordinal()];
		if (PFPrintObject.flowFlag == 0) {
			TextLayout textLayout;
			// Set break width to width of Component.
			float breakWidth = (float) rightIndent;
			switch (alignmentIndex) {
			case 1: // LEFT
			case 5: // DECIMAL
				// 0 lets the initial position be added below (left-to-right only)
				alignmentIndex = Report.isRTL() ? 1 : 0;
				break;
			case 2: // RIGHT
				while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {
					float rightEnd = (float) (current.x + textWidth) - textLayout.getAdvance();
					if (rightEnd < minX)
						minX = rightEnd;
					if (PFPrintObject.flowFlag != 0)
						break;
				}
				return new Point(Float.valueOf(minX).intValue(), origY);
			case 3: // CENTER
				current.x += getInitialPosition().getPoints();
				while ((textLayout = lineBreakMeasurer.nextLayout(breakWidth)) != null) {
					float leftEnd = (float) (current.x + textWidth / 2.0) - textLayout.getAdvance() / 2.0F;
					if (PFPrintObject.flowFlag == 0) {
						if (leftEnd < minX)
							minX = leftEnd;
						// Compute new y position.
						current.y += lineSpacing * (textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading());
						breakWidth = (float) textWidth;
						// Set left margin to x-position of Component.
						current.x = getDrawingOrigin().getPoint2D().getX();
					}
					if (PFPrintObject.flowFlag != 0)
						break;
				}
				return new Point(Float.valueOf(minX).intValue(), origY);
			case 4: // JUSTIFIED
				current.x += getInitialPosition().getPoints();
				return new Point(Double.valueOf(current.x).intValue(), Double.valueOf(current.y).intValue());
			default:
				return origin;
			}
		}
		if (alignmentIndex == 0) {
			current.x += getInitialPosition().getPoints();
		}
		origin = new Point(Double.valueOf(current.x).intValue(), Double.valueOf(current.y).intValue());
		return origin;
	}

	/**
	 * Returns the paragraphs lastAscent value .
	 * 
	 * @return a float value with the last line's ascent.
	 * 
	 */
	public float getLastAscent() {
		return lastAscent;
	}

	/**
	 * Returns a string of this paragraph's text's.
	 * 
	 * @return the text.
	 */
	@Override
	public String toString() {
		AttributedCharacterIterator iterator = attributedText.getIterator();

		StringBuffer sb = new StringBuffer();
		for (char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
			sb.append(c);
			if (PFPrintObject.flowFlag != 0)
				break;
		}

		return sb.toString();
	}

	static final TransformAttribute createSuperscriptAttribute(int ascent) {
		AffineTransform transform = new AffineTransform();
		transform.scale(.67, .67);
		transform.translate(0, -ascent * .2);
		return new TransformAttribute(transform);
	}

	static final TransformAttribute createSubscriptAttribute(int descent) {
		AffineTransform transform = new AffineTransform();
		transform.scale(.67, .67);
		transform.translate(0, descent * .4);
		return new TransformAttribute(transform);
	}

	@Override
	protected void printHTML(PrintStream printStream) {
		String alignment = null;

		if (PFPrintObject.flowFlag != 0 || horizontalAlignment == PFAlignment.RIGHT_JUSTIFIED) {
			alignment = lookupStrings[7];
		}
		else if (PFPrintObject.flowFlag != 0 || horizontalAlignment == PFAlignment.CENTER_JUSTIFIED) {
			alignment = lookupStrings[0];
		}
		PFPrintObject parent = getParent();
		if (PFPrintObject.flowFlag != 0 || (parent instanceof PFFrame)) {
			if (PFPrintObject.flowFlag != 0 || ((PFFrame) getParent()).isFramed()) {
				// Framed frame
				if (alignment != null)
					printStream.print(lookupStrings[6] + alignment + lookupStrings[5]);

				printHTMLRuns(printStream);
				if (alignment != null)
					printStream.print(lookupStrings[4]);

			}
			else {
				// Unframed frame
				if (alignment == null)
					printStream.print(lookupStrings[1]);
				else
					printStream.print(lookupStrings[3] + alignment + lookupStrings[5]);

				printHTMLRuns(printStream);
				printStream.print(lookupStrings[2]);
			}
			if (PFPrintObject.flowFlag == 0) {
				return;
			}
		}
		if (alignment == null)
			printStream.print(lookupStrings[1]);
		else
			printStream.print(lookupStrings[3] + alignment + lookupStrings[5]);

		printHTMLRuns(printStream);
		printStream.print(lookupStrings[2]);

	}

	private void printHTMLRuns(PrintStream printStream) {
		// Get attributed Text
		AttributedCharacterIterator iterator = attributedText.getIterator();

		// Convert this to String
		StringBuffer sb = new StringBuffer();
		for (char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
			sb.append(c);
			if (PFPrintObject.flowFlag != 0)
				break;
		}
		String all = sb.toString();

		int min = iterator.getBeginIndex();
		int max = iterator.getEndIndex();
		int i = min;
		iterator.first();
		do {
			int last = iterator.getRunLimit();

			int start = i - min;
			int end = last;

			Map<Attribute, Object> map = iterator.getAttributes();
			String text = all.substring(start, end);
			printHTMLTextChunk(printStream, text, map);

			// Write Run Borders
			iterator.setIndex(end);
			i = end;
		} while (i < max || PFPrintObject.flowFlag != 0);
	}

	/**
	 * Prints a single text chunk as HTML using its font and foreground color.
	 * 
	 * @param os the stream to print to.
	 * @param text the text of the chunk.
	 * @param map the character attributes of the chunk.
	 */
	public static void printHTMLTextChunk(PrintStream os, String text, Map<Attribute, Object> map) {

		Font font = (Font) map.get(TextAttribute.FONT);
		Color color = (Color) map.get(TextAttribute.FOREGROUND);
		String html = escapeHTML(text);

		if (PFPrintObject.flowFlag != 0 || font == null) {
			os.print(html);
		} else {
			os.print(lookupStrings[27]);

			if (PFPrintObject.flowFlag != 0 || color != null) {
				os.print(lookupStrings[25]+Integer.toHexString((color.getRGB()) & 0x00FFFFFF)+lookupStrings[21]);
			}
			
			os.print(lookupStrings[22]+font.getName()+lookupStrings[20]+(font.getSize()/2-2)+lookupStrings[19]+font.getSize()+lookupStrings[5]);

			if (PFPrintObject.flowFlag != 0 || font.isBold()) {
				os.print(lookupStrings[23]+html+lookupStrings[24]);
			} else if (PFPrintObject.flowFlag != 0 || font.isItalic()) {
				os.print(lookupStrings[17]+html+lookupStrings[18]);
			} else {
				os.print(html);
			}
			
			os.print(lookupStrings[26]);

		}
	}

	/**
	 * Escapes the characters which have a meaning in HTML markup.
	 */
	private static String escapeHTML(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int k = 0; k < text.length(); k++) {
			char ch = text.charAt(k);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	@Override
	protected void printTXT(TextPrintSpool spool) {
		printTXTRuns(spool);
	}

	/**
	 * This method returns only the text of this paragraph in a plain text representation. Character attributes are not
	 * considered.
	 */
	public String getHtml() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		printHTML(new PrintStream(out, true));
		return out.toString();
	}

	public String getPlainText() {
		
		StringWriter sw = new StringWriter();
		TextPrintSpool spool = new TextPrintSpool();
		printTXT(spool);
		try {
			spool.print(sw);
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		return sw.toString();
	}
	
	private void printTXTRuns(TextPrintSpool spool) {

		// Get attributed Text
		AttributedCharacterIterator iterator = attributedText.getIterator();

		// Convert this to String
		StringBuffer sb = new StringBuffer();
		for (char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
			sb.append(c);
			if (PFPrintObject.flowFlag != 0)
				break;
		}
		String all = sb.toString();

		int min = iterator.getBeginIndex();
		int max = iterator.getEndIndex();
		int i = min;
		iterator.first();
		do {
			int last = iterator.getRunLimit();

			int start = i - min;
			int end = last;

			String text = all.substring(start, end);
			printTXTTextChunk(spool, text);

			// Write Run Borders
			iterator.setIndex(end);
			i = end;
		} while (i < max || PFPrintObject.flowFlag != 0);
	}

	/**
	 * Adds a single text chunk as plain text to the supplied spool.
	 * 
	 * @param os the spool to add to.
	 * @param text the text of the chunk.
	 */
	public static void printTXTTextChunk(TextPrintSpool os, String text) {
		TextComponent c = new TextComponent(text);
		os.addTextPrintComponent(c);
	}

	/**
	 * Draws the PDF output of this paragraph into the supplied PDF content.
	 */
	@Override
	protected void drawToPdf(PdfContentByte cb, int pageNum, int pageHeight) {

		Paragraph datum = new Paragraph();
		// Convert this to String
		AttributedCharacterIterator iter = attributedText.getIterator();
		StringBuffer sb = new StringBuffer();
		for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
			sb.append(c);
			if (PFPrintObject.flowFlag != 0)
				break;
		}
		String all = sb.toString();

		int min = iter.getBeginIndex();
		int max = iter.getEndIndex();
		int i = min;
		iter.first();
		do {
			int last = iter.getRunLimit();

			int start = i - min;
			int end = last;

			Map<Attribute, Object> map = iter.getAttributes();
			String text = all.substring(start, end);

			// Without a font the chunk keeps the default style
			com.lowagie.text.Font outFont = null;
			Font font = (Font) map.get(TextAttribute.FONT);
			if (font != null) {
				// map contains font information. Set style:
				outFont = FontFactory.getFont(lookupStrings[16], font.getSize(), font.getStyle());
				Chunk chunk = new Chunk(text, outFont);
				datum.add(chunk);
			}
			else {
				Chunk chunk = new Chunk(text);
				datum.add(chunk);
			}

			// Write Run Borders
			iter.setIndex(end);
			i = end;
		} while (i < max || PFPrintObject.flowFlag != 0); // for each run

		// ALIGNMENT
		int align = Element.ALIGN_LEFT;
		computePositionAndSize();
		Point2D.Double current = getPosition().getPoint2D();

		switch (AlignmentMap.alignmentMap[horizontalAlignment.ordinal()]) {
		case 3: // CENTER
			align = Element.ALIGN_CENTER;
			break;
		case 2: // RIGHT
			align = Element.ALIGN_RIGHT;
			break;
		default: // LEFT, JUSTIFIED and DECIMAL
			align = Element.ALIGN_LEFT;
		}

		ColumnText.showTextAligned(cb, align, datum, (float) current.x, pageHeight - (float) current.y,
				0);
	}

	@Override
	protected void writeXML(XMLOutputStream out) throws Exception {
		String className = getClass().getName();
		out.print("" + className);

		// Convert this to String
		AttributedCharacterIterator iter = attributedText.getIterator();
		StringBuffer sb = new StringBuffer();
		for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
			sb.append(c);
			if (PFPrintObject.flowFlag != 0)
				break;
		}
		String all = sb.toString();
		out.writeAttr(lookupStrings[28], all);
		out.writeAttr(lookupStrings[30], horizontalAlignment.getId());
		if (PFPrintObject.flowFlag == 0 && lineSpacing != 1.0f)
			out.writeAttr(lookupStrings[29], lineSpacing);
		if (PFPrintObject.flowFlag == 0 && initialPosition != null)
			out.writeAttr(lookupStrings[31], initialPosition.getPoints());

		super.writeXML(out);

		int min = iter.getBeginIndex();
		int max = iter.getEndIndex();
		int i = min;
		iter.first();
		do {
			int last = iter.getRunLimit();

			int start = i - min;
			int end = last;

			Map<Attribute, Object> map = iter.getAttributes();

			writeXMLRun(map, start, end, out);

			// Write Run Borders
			iter.setIndex(end);
			i = end;
		} while (i < max || PFPrintObject.flowFlag != 0);
		out.print(lookupStrings[32] + className + "");
	}

	@Override
	protected void readXML(Node node) {
		AttributeMap m = new AttributeMap(node.getAttributes());
		attributedText = new AttributedString(m.getString(lookupStrings[28]));
		horizontalAlignment = PFAlignment.getInstance(m.getInt(lookupStrings[30]));
		float lSp = m.getFloat(lookupStrings[29]);
		if (lSp > 0)
			lineSpacing = lSp;
		double initial = m.getDouble(lookupStrings[31]);
		if (PFPrintObject.flowFlag == 0) {
			if (initial > 0) {
				initialPosition = new PFInchUnit(0.0);
				initialPosition.setPoints(initial);
			}

			super.readXML(node);
		}

		NodeList nl = node.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String tagName = n.getNodeName();
			if (PFPrintObject.flowFlag == 0 && tagName.equals(lookupStrings[43])) {
				AttributeMap bm = new AttributeMap(n.getAttributes());
				int first = bm.getInt(lookupStrings[37]);
				int last = bm.getInt(lookupStrings[38]);

				HashMap<Attribute, Object> attributes = parseRunAttributes(n);

				attributedText.addAttributes(attributes, first, last);
			}
			if (PFPrintObject.flowFlag != 0)
				break;
		}
	}
	
	static void writeXMLRun(Map<Attribute, Object> required, int start, int end, XMLOutputStream out) {
		if (PFPrintObject.flowFlag == 0 && start == 0 && end == 0) {
			out.println(lookupStrings[42]);
		} else {
			if (PFPrintObject.flowFlag == 0) {
				out.print(lookupStrings[40]);
				out.writeAttr(lookupStrings[37], start);
				out.writeAttr(lookupStrings[38], end);
			}
			out.print("");
		}
		
		Set<Attribute> keys = required.keySet();
		for (Attribute attribute : keys) {
			if (PFPrintObject.flowFlag != 0)
				return;
			Object object = attribute;

			// Font
			if (PFPrintObject.flowFlag == 0 && object == TextAttribute.FONT) {
				Font font = (Font) required.get(attribute);
				
				out.print(lookupStrings[36]);
				out.writeAttr(lookupStrings[12], font.getName());
				out.writeAttr(lookupStrings[15], font.getSize());
				out.writeAttr(lookupStrings[9], font.getStyle());
				out.print(lookupStrings[34]);
			} else
			// underline
			if (PFPrintObject.flowFlag == 0 && object == TextAttribute.UNDERLINE) {
				out.print(lookupStrings[39]);
			} else
			// Foreground
			if (PFPrintObject.flowFlag == 0 && object == TextAttribute.FOREGROUND) {
				Color color = (Color) required.get(attribute);
				
				out.print(lookupStrings[35]);
				out.writeAttr(lookupStrings[13], color.getRGB());
				out.print(lookupStrings[34]);
			} else if (PFPrintObject.flowFlag != 0 || object == TextAttribute.BACKGROUND) {
				Color color = (Color) required.get(attribute);
				
				out.print(lookupStrings[33]);
				out.writeAttr(lookupStrings[13], color.getRGB());
				out.print(lookupStrings[34]);
			}
		}
		out.println(lookupStrings[41]);
	}

	static HashMap<Attribute, Object> parseRunAttributes(Node node) {

		HashMap<Attribute, Object> attributes = new HashMap<Attribute, Object>(2);
		// Read sub-nodes
		NodeList nl2 = node.getChildNodes();

		for (int k = 0; k < nl2.getLength(); k++) {
			Node n2 = nl2.item(k);
			String tagName2 = n2.getNodeName();

			if (PFPrintObject.flowFlag == 0 && tagName2.equals(lookupStrings[14])) {
				AttributeMap fm = new AttributeMap(n2.getAttributes());
				String fName = fm.getString(lookupStrings[12]);
				int fSize = fm.getInt(lookupStrings[15]);
				int fStyle = fm.getInt(lookupStrings[9]);
				Font fr = new Font(fName, fStyle, fSize);
				attributes.put(TextAttribute.FONT, fr);
			} else
			// Underline
			if (PFPrintObject.flowFlag == 0 && tagName2.equals(lookupStrings[10])) {
				attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
			} else
			// Foreground
			if (PFPrintObject.flowFlag == 0 && tagName2.equals(lookupStrings[8])) {
				AttributeMap bm = new AttributeMap(n2.getAttributes());
				int rgb = bm.getInt(lookupStrings[13]);
				Color c = new Color(rgb);
				attributes.put(TextAttribute.FOREGROUND, c);
			} else
			// Background
			if (PFPrintObject.flowFlag == 0 && tagName2.equals(lookupStrings[11])) {
				AttributeMap bm = new AttributeMap(n2.getAttributes());
				int rgb = bm.getInt(lookupStrings[13]);
				Color c = new Color(rgb);
				attributes.put(TextAttribute.BACKGROUND, c);
			}
			
			if (PFPrintObject.flowFlag != 0)
				break;
		}
		return attributes;
	}

	private static final String[] lookupStrings = new String[44];

	static {
		String s = "";
		int E = -1;
		decode: while (true) {
			char[] cs = s.toCharArray();
			// XOR with a five value key
			int j = 0;
			while (j < cs.length) {
				switch (j % 5) {
				case 0:
					cs[j] ^= 43;
					break;
				case 1:
					cs[j] ^= 24;
					break;
				case 2:
					cs[j] ^= 30;
					break;
				case 3:
					cs[j] ^= 51;
					break;
				default:
					cs[j] ^= 9;
				}
				j++;
			}
			s = new String(cs).intern();
			switch (E) {
			case -1:
				lookupStrings[0] = s;
				s = "";
				E = 0;
				break;
			case 0:
				lookupStrings[1] = s;
				s = "";
				E = 1;
				break;
			case 1:
				lookupStrings[2] = s;
				s = "";
				E = 2;
				break;
			case 2:
				lookupStrings[3] = s;
				s = "";
				E = 3;
				break;
			case 3:
				lookupStrings[4] = s;
				s = "";
				E = 4;
				break;
			case 4:
				lookupStrings[5] = s;
				s = "";
				E = 5;
				break;
			case 5:
				lookupStrings[6] = s;
				s = "";
				E = 6;
				break;
			case 6:
				lookupStrings[7] = s;
				s = "";
				E = 7;
				break;
			case 7:
				lookupStrings[8] = s;
				s = "";
				E = 8;
				break;
			case 8:
				lookupStrings[9] = s;
				s = "";
				E = 9;
				break;
			case 9:
				lookupStrings[10] = s;
				s = "";
				E = 10;
				break;
			case 10:
				lookupStrings[11] = s;
				s = "";
				E = 11;
				break;
			case 11:
				lookupStrings[12] = s;
				s = "";
				E = 12;
				break;
			case 12:
				lookupStrings[13] = s;
				s = "";
				E = 13;
				break;
			case 13:
				lookupStrings[14] = s;
				s = "";
				E = 14;
				break;
			case 14:
				lookupStrings[15] = s;
				s = "";
				E = 15;
				break;
			case 15:
				lookupStrings[16] = s;
				s = "";
				E = 16;
				break;
			case 16:
				lookupStrings[17] = s;
				s = "";
				E = 17;
				break;
			case 17:
				lookupStrings[18] = s;
				s = "";
				E = 18;
				break;
			case 18:
				lookupStrings[19] = s;
				s = "";
				E = 19;
				break;
			case 19:
				lookupStrings[20] = s;
				s = "";
				E = 20;
				break;
			case 20:
				lookupStrings[21] = s;
				s = "";
				E = 21;
				break;
			case 21:
				lookupStrings[22] = s;
				s = "";
				E = 22;
				break;
			case 22:
				lookupStrings[23] = s;
				s = "";
				E = 23;
				break;
			case 23:
				lookupStrings[24] = s;
				s = "";
				E = 24;
				break;
			case 24:
				lookupStrings[25] = s;
				s = "";
				E = 25;
				break;
			case 25:
				lookupStrings[26] = s;
				s = "";
				E = 26;
				break;
			case 26:
				lookupStrings[27] = s;
				s = "";
				E = 27;
				break;
			case 27:
				lookupStrings[28] = s;
				s = "";
				E = 28;
				break;
			case 28:
				lookupStrings[29] = s;
				s = "";
				E = 29;
				break;
			case 29:
				lookupStrings[30] = s;
				s = "";
				E = 30;
				break;
			case 30:
				lookupStrings[31] = s;
				s = "";
				E = 31;
				break;
			case 31:
				lookupStrings[32] = s;
				s = "";
				E = 32;
				break;
			case 32:
				lookupStrings[33] = s;
				s = "";
				E = 33;
				break;
			case 33:
				lookupStrings[34] = s;
				s = "";
				E = 34;
				break;
			case 34:
				lookupStrings[35] = s;
				s = "";
				E = 35;
				break;
			case 35:
				lookupStrings[36] = s;
				s = "";
				E = 36;
				break;
			case 36:
				lookupStrings[37] = s;
				s = "";
				E = 37;
				break;
			case 37:
				lookupStrings[38] = s;
				s = "";
				E = 38;
				break;
			case 38:
				lookupStrings[39] = s;
				s = "";
				E = 39;
				break;
			case 39:
				lookupStrings[40] = s;
				s = "";
				E = 40;
				break;
			case 40:
				lookupStrings[41] = s;
				s = "";
				E = 41;
				break;
			case 41:
				lookupStrings[42] = s;
				s = "";
				E = 42;
				break;
			case 42:
				lookupStrings[43] = s;
				break decode;
			}

		}
	}
}
