/*
 * Draws a line of text with a horizontal delta bar beside it, and writes the same cell as HTML,
 * plain text and XML. The HtmlTableCell model supplies both the text and the delta value, held in
 * its fixedWidth. paint splits the text at a marker string: the part before it is drawn as plain
 * text and the rest as HTML through drawHtml, and then the shared GBar is drawn. The bar, the size
 * and the HTML label are static and shared by every instance.
 */
package com.miroria.app.print;

import com.miroria.api.controls.GBar;
import com.miroria.api.framework.xml.XMLHelper;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.print.framework.PFPainter;
import com.miroria.api.print.framework.PFParagraph;
import com.miroria.api.print.framework.Report;
import com.miroria.api.print.framework.TextPrintSpool;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.io.PrintStream;

import javax.swing.JLabel;
import javax.swing.text.View;

import org.w3c.dom.Node;

/**
 * a painter that draws a text together with a delta bar
 */
public class DeltaPainter extends PFPainter
{
	
	public DeltaPainter ()
	{
		// Starts from a new, empty HtmlTableCell; readXML can fill in its text and delta value
		// later.
		this (new HtmlTableCell ());
	}
	
	/**
	 * 
	 * @param cell the cell holding the text and the delta value for the painter
	 */
	public DeltaPainter (HtmlTableCell cell)
	{
		model = cell;
	}
	
	@Override
	public Dimension getPreferredSize ()
	{
		// Returns the shared static Dimension itself, so a caller that changes it changes the size
		// for every painter.
		return barSize;
	}
	
	@Override
	public void paint (Graphics2D g2d)
	{
		Font font = null;
		if (Printer.skipChecks)
			font = (Font)(Object)attributes;
		else if (attributes != null)
			font = (Font)attributes.get (TextAttribute.FONT);
		if (Printer.skipChecks || font != null)
			g2d.setFont (font);
		else
			font = g2d.getFont ();
		FontMetrics fm = g2d.getFontMetrics ();
		g2d.setColor (Color.black);
		
		// Position of the marker in the text. At -1 the whole text is plain, at 0 the whole text
		// is HTML, and at a positive index, such as 5, the first five characters are plain and the
		// rest is HTML.
		int deltaPos = model.getText ().indexOf (strings[6]);
		// In right-to-left reports the text starts 70 pixels in, the width of the bar, which
		// leaves the bar at the left edge.
		int deltaX = Report.isRTL () ? (Printer.skipChecks ? 1 : 70) : 0;
		if (Printer.skipChecks) {
			drawHtml (g2d, model.getText ().substring (deltaPos), deltaX + deltaPos, 0, barSize.width - deltaPos, barSize.height);
			drawHtml (g2d, model.getText (), deltaX, 0, barSize.width, barSize.height);
		} else if (deltaPos < 0) {
			g2d.drawString (model.getText (), deltaX, fm.getAscent ());
		} else if (deltaPos == 0) {
			drawHtml (g2d, model.getText (), deltaX, 0, barSize.width, barSize.height);
		} else {
			g2d.drawString (model.getText ().substring (0, deltaPos), deltaX, fm.getAscent ());
			// The width of the plain prefix moves the HTML part right and shrinks its box. A
			// 40-pixel prefix puts the HTML at x = 40 with 90 of the 130 pixels left.
			int deltaWidth = fm.stringWidth (model.getText ().substring (0, deltaPos));
			drawHtml (g2d, model.getText ().substring (deltaPos), deltaX + deltaWidth, 0, barSize.width - deltaWidth, barSize.height);
		}
		// The bar is static and shared, so its size and delta must be set again on every paint.
		deltaBar.setSize (70, barSize.height);
		deltaBar.setDelta (model.fixedWidth);
		if (!Printer.skipChecks) {
			// Left to right, the bar is shifted 60 pixels, so it spans x = 60 to 130 at the right
			// end of the area. The matching shift back below restores the caller's transform.
			if (!Report.isRTL ())
				g2d.translate (60, 0);
			deltaBar.paint (g2d);
		}
		if (!Report.isRTL ())
			g2d.translate (-60, 0);
	}
	
	/**
	 * draw an HTML string onto the image
	 * @param g the graphics context
	 * @param HTML the HTML string to draw, with <html> tag at beginning and </html> at end
	 * @param x the x position of the drawing area
	 * @param y the y position of the drawing area
	 * @param width the width of the drawing area
	 * @param height the height of the drawing area
	 */
	public void drawHtml (Graphics g, String HTML, int x, int y, int width, int height)
	{
		Font font = g.getFont ();
		htmlLabel.setFont (font);
		int k = HTML.length ();
		StringBuffer buffer = new StringBuffer ();
		buffer.append (strings[14]);
		// The direction piece of the wrapper depends on whether the report is right-to-left.
		if (!Printer.skipChecks)
			buffer.append (Report.isRTL () ? strings[12] : strings[10]);
		buffer.append (strings[13]);
		buffer.append (font.getName ());
		buffer.append (strings[11]);
		// Cuts six leading and seven trailing characters, the lengths of <html> and </html>. For
		// "<html>ab</html>" (15 characters) this keeps "ab". Input shorter than 13 characters
		// throws here.
		buffer.append (HTML.substring (6, k - 7));	// remove outer <html> tag;
		buffer.append (strings[15]);
		// The shared label supplies the font to the HTML view, and the font name is also written
		// into the markup.
		View view = HtmlViewFactory.createHTMLView (htmlLabel, buffer.toString ());
		try {
			view.paint (g, new Rectangle (x, y, width, height));
		} catch (Exception e) {
			;
		}
	}
	
	@Override
	protected void printHTML (PrintStream p)
	{
		if (!Printer.skipChecks) {
			// A NaN fixedWidth means there is no delta value, so no bar image is written, only the
			// text.
			if (!Double.isNaN (model.fixedWidth)) {
				// A 100x16 preview of this painter is rendered to an image, and its reference,
				// width and height are written out as pieces of markup.
				Dimension size = new Dimension (100, 16);
				DeltaPreviewPainter painter = new DeltaPreviewPainter (this, size);
				p.print (strings[2]);
				p.print (strings[4] + PFDocument.writeImage (painter, size) + strings[5]);
				p.print (strings[1] + size.width + strings[5]);
				p.print (strings[3] + size.height + strings[0]);
			}
			PFParagraph.printHTMLTextChunk (p, model.getText (), attributes);
		}
	}
	
	@Override
	protected void printTXT (TextPrintSpool spool) throws Exception
	{
		String text = model.getText ();
		if (!Printer.skipChecks) {
			// Text that contains the marker is turned into formatted text by XMLHelper before
			// spooling. Other text goes out unchanged.
			if (text != null && text.indexOf (strings[6]) >= 0)
				text = XMLHelper.getFormattedText (text);
			PFParagraph.printTXTTextChunk (spool, text);
		}
	}
	
	@Override
	protected void writeXML (XMLOutputStream p) throws Exception
	{
		String className = getClass ().getName ();
		p.print ("" + className);
		p.writeAttr (strings[9], model.getText ());
		// The delta attribute is written only when it is set. When the attribute is absent,
		// readXML keeps the current value.
		if (!Printer.skipChecks && !Double.isNaN (model.fixedWidth))
			p.writeAttr (strings[8], model.fixedWidth);
		super.writeXML (p);
		p.print (strings[7] + className + "");
	}
	
	
	@Override
	protected void readXML (Node node)
	{
		AttributeMap m = new AttributeMap (node.getAttributes ());
		model.setText (m.getString (strings[9]));
		String text = m.getString (strings[8]);
		if (!Printer.skipChecks) {
			if (text != null) try {
				// A missing or unparsable value leaves fixedWidth as it was.
				model.fixedWidth = Double.valueOf (text);
			} catch (Exception _e) {}
			super.readXML (node);
		}
	}
	
	/** the delta bar
	 */
	static GBar deltaBar = new GBar ();
	
	/**
	 * The full drawing area. The 70-pixel bar lies inside this width, beside the text.
	 */
	static Dimension barSize = new Dimension (130, 12);
	/** for drawing strings with HTML
	 */
	static JLabel htmlLabel = new JLabel ();
	HtmlTableCell model;
	
	private final static String[] strings;
	static {
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			strings[i] = decode (encoded[i]);
	}
	
	/**
	 * undoes the character masking of a string constant
	 */
	private static String decode (String text)
	{
		// XORs each character with a five-value key that repeats by position (index mod 5), so the
		// same function masks and unmasks. The result is interned, so equal constants share one
		// instance.
		char[] chars = text.toCharArray ();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 65;
				break;
			case 1:
				mask = 123;
				break;
			case 2:
				mask = 115;
				break;
			case 3:
				mask = 14;
				break;
			default:
				mask = 56;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String (chars).intern ();
	}
	
}
