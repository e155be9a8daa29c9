/*
 * Prints the content of one XML report-description node into a Report by walking its child
 * elements in order and choosing an action from each element's name. Element names are compared
 * against entries of a string table that is built once when the class loads. Text and field
 * elements are written directly. Layout elements such as tab stops, separators, images, drawings,
 * bar codes, charts, bars and indents adjust or add to the report, and tables, frames and records
 * go to the ReportPrinter. Conditional, record-loop and list elements call print again on the
 * child, and list attributes are passed down so item and closing text can be added. The three
 * record fields keep the outer record position across those recursive calls.
 */
package com.miroria.app.print;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.chart.Graph;
import com.miroria.api.datascreen.Fetus;
import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFCmUnit;
import com.miroria.api.print.framework.PFHtmlParser;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFSize;
import com.miroria.api.print.framework.PFTab;
import com.miroria.api.print.framework.PFUnit;
import com.miroria.api.print.framework.PFVisualComponent;
import com.miroria.api.print.framework.Report;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.ADrawing2;
import com.miroria.app.datascreen.AFollicle;
import com.peltanor.rbarcode.BarCode;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for recursively evaluating the nodes in the XML data sources describing
 * the content of the report to be printed.
 */
class DataSource
{
	/**
	 * Owning printer; supplies field formatting, the record tree, the selectors and the table,
	 * frame, image and chart printing used by the dispatch below.
	 */
	private ReportPrinter printer;
	/**
	 * Number of record loops currently open across recursive print calls; a loop is refused once
	 * two are already open, so at most two levels nest.
	 */
	private int recordDepth;
	/**
	 * Field name of the outermost open record loop, kept so an inner loop can restore its
	 * position; null when no loop is open.
	 */
	private String recordName;
	/**
	 * Record index the outermost loop is currently on, reapplied by inner loops whose field has
	 * the outer field as ancestor.
	 */
	private int recordIndex;

	/**
	 * Shared lookup table of element and attribute names, filled by the static initializer and
	 * read by index throughout print.
	 */
	private static final String[] strings;

	static
	{
		// Encoded string table, decoded with a five-value XOR key.
		String[] encoded = {
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", ""
		};

		String[] string_array = new String[63];

		// Each entry is decoded character by character, and the XOR key cycles with the
		// character's position modulo five, so every fifth character uses the same key.
		for (int i = 0; i < string_array.length; i++)
		{
			char[] chars = encoded[i].toCharArray();
			int offset = 0;

			while (offset < chars.length)
			{
				int key;
				switch (offset % 5)
				{
					case 0:
						key = 121;
						break;
					case 1:
						key = 71;
						break;
					case 2:
						key = 12;
						break;
					case 3:
						key = 6;
						break;
					default:
						key = 25;
						break;
				}

				chars[offset] = (char) (chars[offset] ^ key);
				offset++;
			}

			// Interned so the entries can be shared with equal literals elsewhere; the table has
			// 63 entries, matching the encoded array.
			string_array[i] = new String(chars).intern();
		}

		strings = string_array;
	}


	/**
	 * Keeps only the printer; all other state lives in the record fields and in the Report passed
	 * to each call.
	 */
	DataSource(ReportPrinter printer)
	{
		this.printer = printer;
	}

	/**
	 * Top-level entry with no list context, so no bullet or closing list text is added for this
	 * node.
	 */
	public void print(Report report, Node source, Calculator ev)
	{
		print(report, source, ev, null);
	}


	/**
	 * Processes the children of source in document order. Font, justification and line spacing
	 * come from source's own attributes and act as defaults for its children. listAttrs is
	 * non-null only when called for a list element and provides the item-separator and closing
	 * text.
	 */
	public void print(Report report, Node source, Calculator ev, AttributeMap listAttrs)
	{
		try
		{
			AttributeMap defaults = new AttributeMap(source.getAttributes());
			FontItem currentFont = FontItem.getFont(report.getBaseFont(), defaults);
			report.setFont(currentFont);

			PFAlignment currentJust = ReportPrinter.getAlignment(defaults, PFAlignment.LEFT_JUSTIFIED);
			report.setJustification(currentJust);

			float lineSpacing = defaults.getFloat(strings[15]);
			// A line spacing of zero is treated as single spacing.
			if (lineSpacing == 0) lineSpacing = 1;
			report.setLineSpacing(lineSpacing);

			float listCounter = defaults.getFloat(strings[49]);
			// Only a positive value replaces the BlockPrinter scale; zero or negative leaves it as
			// it was.
			if (listCounter > 0)
				BlockPrinter.setScale(listCounter);

			// Counts list items printed in this call; the separator text is skipped for the first
			// item and the closing list text is added only when this is above zero.
			int bulletNum = 0;

			NodeList childNodes = source.getChildNodes();

			for (int i = 0; i < childNodes.getLength(); i++)
			{
				Node child = childNodes.item(i);
				String nodeName = child.getNodeName();

				// This name is compared case-sensitively and the node is skipped outright, unlike
				// the case-insensitive matches below.
				if (nodeName.equals(strings[0]))
					continue;

				if (nodeName.equalsIgnoreCase("") || nodeName.equalsIgnoreCase(strings[58]))
				{
					// Text and field nodes share one path. The optional condition is evaluated
					// first, then the node's own font and justification are applied on top of the
					// inherited ones before the text is read.
					AttributeMap atts = new AttributeMap(child.getAttributes());
					String condition = atts.getString(strings[57]);

					// Skip the node when its condition evaluates to false.
					if (condition != null && !ev.eval(condition).isTrue())
						continue;

					// Get specified formatting attributes.
					FontItem fieldFont = FontItem.getFont(currentFont, atts);
					report.setFont(fieldFont);
					report.setJustification(ReportPrinter.getAlignment(atts, currentJust));

					String textValue = child.getTextContent();

					if (textValue == null)
						textValue = atts.getString(strings[44]);

					if (textValue == null)
						continue;

					// A marker in the text is replaced in place by the licensed customer name
					// before any other substitution.
					int customerNamePos = textValue.indexOf(strings[13]);
					if (customerNamePos >= 0)
					{
						String customerName = MiroriaLicense.getCustomerName();
						textValue = textValue.substring(0, customerNamePos)
							+ customerName + textValue.substring(customerNamePos + 9);
					}

					boolean isAlertText = false;

					// Case-sensitive, so only an exact match is run through the printer's field
					// formatting; a formatted result that is a TextItem marks the text to be
					// printed in bold.
					if (nodeName.equals(strings[58]))
					{
						String unitName = atts.getString(strings[5]);
						Object fieldValue = printer.formatField(textValue);

						if (fieldValue instanceof TextItem)
							isAlertText = true;

						textValue = ReportPrinter.substituteDollar(fieldValue.toString(), unitName);
					}

					// References are expanded after field formatting, so they also apply to the
					// formatted value.
					textValue = ReportPrinter.expandAtReferences(textValue);

					// Text that starts with the marker and is longer than six characters is handed
					// whole to PFHtmlParser with the node's font, bypassing the token, bullet and
					// bold handling below.
					if (textValue.length() > 6 && textValue.startsWith(strings[54]))
					{
						new PFHtmlParser(textValue, report, fieldFont).print();
					}
					else if (textValue.length() > 0)
					{
						if (isAlertText)
						{
							// An AlertText is printed bold. If the text is bold already,
							// it stays bold at the end.
							if (report.getBold())
								isAlertText = false;
							report.setBold(true);
						}

						// end is 1 only before the first token, so every token after the first
						// starts on a new line; for example, two tokens print as the first, a new
						// line, then the second.
						int end = 1;
						StringTokenizer td = new StringTokenizer(textValue, strings[61]);

						while (td.hasMoreTokens())
						{
							if (end == 0)
							{
								report.addNewLine();
								// After the first line break, list handling is turned off for the
								// rest of this call, which also skips the closing list text at the
								// end.
								listAttrs = null;
							}
							else end = 0;

							if (listAttrs != null)
							{
								// Adds the item separator from the list attributes before every
								// item except the first, unless the node's boolean attribute
								// suppresses it; with three items the separator appears twice.
								if (bulletNum > 0 && !atts.getBoolean(strings[11]))
									report.addText(listAttrs.getString(strings[23]));
								bulletNum++;
							}

							// Bold is applied again for each token, using the same rule as above,
							// so a token after a line break is still printed in bold.
							if (isAlertText)
							{
								if (report.getBold())
									isAlertText = false;
								report.setBold(true);
							}
							report.addText(td.nextToken());
						}

						// Bold is cleared only if this node set it; text that was already bold
						// stays bold.
						if (isAlertText)
							report.setBold(false);
					}
				}
				else if (nodeName.equalsIgnoreCase(""))
				{
					report.addNewLine();
				}
				else if (nodeName.equalsIgnoreCase(strings[53]))
				{
					report.addTab();
				}
				else if (nodeName.equalsIgnoreCase(strings[39]))
				{
					try
					{
						// defaults is replaced by the child's attributes here and in the later
						// branches; later text nodes still use the currentFont and currentJust
						// that were captured at the start.
						defaults = new AttributeMap(child.getAttributes());

						String currentUnits = defaults.getString(strings[1]);

						// Tab stops are collected from the first text child only, then applied
						// together; if a value fails to parse, the exception is reported and the
						// current tabs stay unchanged.
						ArrayList PFTabs = new ArrayList();

						NodeList childNodes2 = child.getChildNodes();

						tabNodes:
						for (int j = 0; j < childNodes2.getLength(); j++)
						{
							Node child2 = childNodes2.item(j);

							// Node type 3 is the DOM TEXT_NODE; elements and other node kinds are
							// skipped.
							if (child2.getNodeType() != 3) continue;
							child2 = childNodes2.item(j);

							String tabRun = child2.getNodeValue();
							StringTokenizer tabTokens = new StringTokenizer(tabRun, "");

							while (true)
							{
								// Only the first text node is read.
								if (!tabTokens.hasMoreTokens()) break tabNodes;
								tabRun = tabTokens.nextToken().trim();

								if (tabRun.length() == 0) continue;

								//
								// Extract the tab type from the last character of the
								// tab definition.
								//

								int tabRunLength = tabRun.length();
								char tabType = 'L';

								// A trailing letter or percent sign gives the tab type and is
								// removed before parsing; for example, "2.5C" gives type 'C' and
								// value 2.5, and a bare "3" gives type 'L' and value 3.
								if (Character.isLetter(tabRun.charAt(tabRunLength - 1)))
								{
									tabType = tabRun.charAt(tabRunLength - 1);
									tabRun = tabRun.substring(0, tabRunLength - 1);
								}
								else if (tabRun.charAt(tabRunLength - 1) == '%')
								{
									tabType = tabRun.charAt(tabRunLength - 1);
									tabRun = tabRun.substring(0, tabRunLength - 1);
								}

								double value = Double.parseDouble(tabRun);

								PFUnit tabUnit = null;

								// With no unit attribute, or with either of two unit names, the
								// value becomes a PFInchUnit of that value. A third unit name sets
								// the value as points, and any other unit name adds no tab.
								if (currentUnits == null || currentUnits.equals(strings[55]))
								{
									tabUnit = new PFInchUnit(value);
								}
								else if (currentUnits.equals(strings[42]))
								{
									tabUnit = new PFInchUnit(value);
								}
								else if (currentUnits.equals(strings[41]))
								{
									tabUnit = new PFInchUnit();
									tabUnit.setPoints(value);
								}

								//
								// Add the tab positions to the list.

								if (tabUnit != null)
									PFTabs.add(new PFTab(tabUnit, tabType));
							}
						}

						// The list is cleared right after the iterator is passed, so setTabs must
						// have finished reading it before clear runs.
						report.setTabs(PFTabs.iterator());
						PFTabs.clear();
					}
					catch (Exception e)
					{
						ErrorReport.process(e, strings[3]);
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[43]))
				{
					report.addSeparator();
				}
				else if (nodeName.equalsIgnoreCase(strings[7]))
				{
					NodeList childNodes2 = child.getChildNodes();

					for (int j = 0; j < childNodes2.getLength(); j++)
					{
						Node child2 = childNodes2.item(j);

						if (child2.getNodeType() != 3) continue;
						child2 = childNodes2.item(j);

						// Only the first text child is formatted as a field; HTML-marked text goes
						// to the parser, and other text is split at '\n' into paragraphs.
						String text = printer.formatField(child2.getNodeValue()).toString();

						if (text.length() > 0)
						{
							if (text.startsWith(strings[54]))
							{
								new PFHtmlParser(text, report, currentFont).print();
							}
							else
							{
								//
								// Unformatted text.  Break the text into paragraphs.

								while (text.length() > 0)
								{
									int paragraphEnd = text.indexOf('\n');

									if (paragraphEnd < 0)
									{
										//
										// Just add the rest of the text.

										report.addText(text);
										break;
									}

									String paragraph = text.substring(0, paragraphEnd);
									// A trailing '\r' is stripped, so CRLF text gives the same
									// paragraphs as LF text; empty paragraphs still produce a new
									// line.
									if (paragraph.endsWith("\r"))
										paragraph = paragraph.substring(0, paragraph.length() - 1);

									text = text.substring(paragraphEnd + 1);
									if (paragraph.length() > 0)
										report.addText(paragraph);

									report.addNewLine();
								}
							}
						}

						// Only the first text node is printed.
						break;
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[4]))
				{
					defaults = new AttributeMap(child.getAttributes());
					PFSize pfSize = report.getPrintSize();

					// Get the image attributes.
					String imagePath = defaults.getString(strings[16]);
					int extraBefore = defaults.getInt("");
					// Width and height default to the printable size in points when the attributes
					// are absent.
					int width = defaults.getInt(strings[22], (int)pfSize.getWidth().getPoints());
					int imageHeight = defaults.getInt(strings[56], (int)pfSize.getHeight().getPoints());

					// No usable image size. Print the image at its own size.
					if (width <= 0 || imageHeight <= 0)
						report.addImage(imagePath);
					else
					{
						// See if we are anywhere near the end of the page. If so, create a new page.
						double spaceLeft = report.getPageHeight().subtract(report.getPosition().getY()).getPoints();

						// If the image is taller than the space left on the page, a new page is
						// started and the height is read again, this time defaulting to the new
						// page's print size.
						if (spaceLeft < imageHeight)
						{
							// Start a new page.
							report.addNewPage();
							imageHeight = defaults.getInt(strings[56], (int)report.getPrintSize().getHeight().getPoints());
						}

						// A positive spacing attribute moves the anchor instead of checking
						// whether the image fits on the current line.
						if (extraBefore > 0)
							report.moveAnchor(extraBefore);
						else
						{
							// See if it will fit on this line. If not, start a new line.
							PFUnit spaceAvailable = report.getPageWidth().subtract(report.getPosition().getX());

							if (spaceAvailable.getPoints() < width)
								report.addNewLine(0);
						}

						// The size object returned by getPrintSize is changed in place to the
						// image's width and height and then passed to addImage.
						pfSize.getWidth().setPoints(width);
						pfSize.getHeight().setPoints(imageHeight);
						report.addImage(imagePath, pfSize);
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[46]))
				{
					defaults = new AttributeMap(child.getAttributes());

					// Extract the attributes.
					String drawingName = defaults.getString(strings[19]);
					int extraBefore = defaults.getInt("");
					int drawingWidth = defaults.getInt(strings[22]);
					int drawingHeight = defaults.getInt(strings[56]);
					boolean outline = defaults.getBoolean(strings[29]);

					// See if we are anywhere near the end of the page. If so, create a new page.
					double spaceLeft = report.getPageHeight().subtract(report.getPosition().getY()).getPoints();

					// The page-break check uses the height attribute, but the drawing is later
					// sized from its width and aspect ratio.
					if (spaceLeft < drawingHeight)
					{
						// Start a new page.
						report.addNewPage();
						defaults.getInt(strings[56], (int)report.getPrintSize().getHeight().getPoints());
					}

					if (extraBefore > 0)
						report.moveAnchor(extraBefore);
					else
					{
						// See if it will fit on this line. If not, start a new line.
						double spaceAvailable = report.getPageWidth().subtract(report.getPosition().getX()).getPoints();

						if (spaceAvailable < drawingWidth)
							report.addNewLine(0);
					}

					ADrawing2 drawing = new ADrawing2(printer.recordTree, drawingName);

					// Nothing is added when the drawing is not filled, even though page and line
					// breaks may already have been made.
					if (drawing.isFilled())
					{
						PFVisualComponent component = new PFVisualComponent();

						// Select the size for the image.
						drawing.setSize(drawingWidth, (int)(drawingWidth * drawing.getAspectRatio()));
						component.setComponent(drawing);
						report.addComponent(component, outline);
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[32]))
				{
					defaults = new AttributeMap(child.getAttributes());
					BarCode barCode = BarCode.getBarCode(defaults.getString(strings[45]));

					String barCodeString = defaults.getString(strings[19]);
					int extraBefore = defaults.getInt("");
					float scale = defaults.getFloat(strings[17]);
					// Sixteen points are added to the attribute height to give the component
					// height; for example, 40 gives 56. After a page break the height is instead
					// re-read from another attribute, defaulting to the page height, with nothing
					// added.
					int height = defaults.getInt(strings[37]) + 16;
					boolean outline = defaults.getBoolean(strings[29]);

					// See if we are anywhere near the end of the page. If so, create a new page.
					double spaceLeft = report.getPageHeight().subtract(report.getPosition().getY()).getPoints();

					if (spaceLeft < height)
					{
						// Start a new page.
						report.addNewPage();
						height = defaults.getInt(strings[56], (int)report.getPrintSize().getHeight().getPoints());
					}

					// Bar codes always use a fixed width of 200 points, both for the line-fit
					// check and for the component size.
					int width = 200;

					if (extraBefore > 0)
						report.moveAnchor(extraBefore);
					else
					{
						// See if it will fit on this line. If not, start a new line.
						double spaceAvailable = report.getPageWidth().subtract(report.getPosition().getX()).getPoints();

						if (spaceAvailable < width)
							report.addNewLine(0);
					}

					// The bar code text comes from the record-tree variable named by the
					// attribute; if there is no such variable, nothing is drawn.
					Variable value = printer.recordTree.get(barCodeString, null);

					if (value != null)
					{
						// Locale.ENGLISH keeps the upper-casing independent of the default locale.
						barCode.c = value.toString().toUpperCase(Locale.ENGLISH);
						barCode.setSize(width, height);

						// Divides the height without the added 16 by 72/2.54, the number of points
						// per centimetre; for example, 56 - 16 = 40 gives about 1.41.
						barCode.D = (height - 16) / 28.346456692913385;
						barCode.O = scale;
						barCode.i = 0.0;

						// The bar code's font is the report base font at size 9.
						barCode.E = report.getBaseFont().derive(9.0F);

						PFVisualComponent component = new PFVisualComponent();
						component.setComponent(barCode);
						report.addComponent(component, outline);
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[21]))
				{
					defaults = new AttributeMap(child.getAttributes());
					PFSize pfSize = report.getPrintSize();

					String chartVariable = defaults.getString(strings[19]);
					String xUnits = defaults.getString(strings[50]);
					Chart chart = Chart.getChart(chartVariable, ev);

					// Invalid or missing charts print nothing. An x-format attribute is applied to
					// chart.dup() rather than to the chart returned by getChart.
					if (chart != null && chart.isValid())
					{
						if (xUnits != null)
						{
							chart = chart.dup();
							chart.xFormat = xUnits;
						}

						int extraBefore = defaults.getInt("");
						int chartWidth = defaults.getInt(strings[22], (int)pfSize.getWidth().getPoints());
						int chartHeight = defaults.getInt(strings[56], (int)pfSize.getHeight().getPoints());
						boolean outline = defaults.getBoolean(strings[29]);

						String showRefString = defaults.getString(strings[14]);
						boolean showRef = false;

						// Reference display is enabled only when the attribute equals one
						// particular table value; any other value leaves it off.
						if (showRefString.equals(strings[25]))
							showRef = true;

						// See if we are anywhere near the end of the page. If so, create a new page.
						double spaceLeft = report.getSpaceLeft().getHeight().getPoints();

						if (spaceLeft < chartHeight)
						{
							// Start a new page.
							report.addNewPage();
							chartHeight = defaults.getInt(strings[56], (int)report.getPrintSize().getHeight().getPoints());
						}

						Graph graph = new Graph();
						// The graph is given its data and laid out at the final size before the
						// line-fit check and placement.
						graph.setChart(chart, printer.recordTree.getCalculator());
						printer.recordTree.createGraphData(graph);

						graph.setShowReference(showRef);

						graph.setSize(chartWidth, chartHeight);
						graph.doLayout();

						if (extraBefore > 0)
							report.moveAnchor(extraBefore);
						else
						{
							// See if it will fit on this line. If not, start a new line.
							double spaceAvailable = report.getSpaceLeft().getWidth().getPoints();

							if (spaceAvailable < chartWidth)
								report.addNewLine(0);
						}

						PFVisualComponent component = new PFVisualComponent();
						component.setComponent(graph);
						report.addComponent(component, outline);
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[30]))
				{
					defaults = new AttributeMap(child.getAttributes());
					String varName = defaults.getString(strings[57]);

					// The optional condition is tested first. The low value is an expression from
					// an attribute, falling back to the chart's yUnit, and the high value is the
					// element's text content.
					if (varName != null && !ev.eval(varName).isTrue())
						continue;

					String expression = child.getTextContent();
					Chart chart = Chart.getChart(defaults.getString(strings[21]), ev);

					if (chart != null)
					{
						String xUnits = defaults.getString(strings[60]);

						if (xUnits == null || xUnits.length() == 0)
							xUnits = chart.yUnit;

						Variable var = new Variable(ev);
						var.Evaluate(xUnits);
						double low = var.toDouble();

						Variable var2 = new Variable(ev);
						var2.Evaluate(expression);
						double high = var2.toDouble();

						// Either value being NaN, or a NaN delta from the chart, skips the bar.
						if (!Double.isNaN(low) && !Double.isNaN(high))
						{
							double deltaValue = chart.Delta(low, high, ev);

							if (!Double.isNaN(deltaValue))
							{
								int extraBefore = defaults.getInt("");

								// The anchor is moved by the spacing attribute even when it is
								// zero, then the adjusted delta is drawn by a GBarPainter.
								report.moveAnchor(extraBefore);
								deltaValue = chart.adjustDelta(deltaValue);
								report.addPainter(new GBarPainter(deltaValue));
							}
						}
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[34]))
				{
					defaults = new AttributeMap(child.getAttributes());

					int follicleWidth = defaults.getInt(strings[22]);
					int follicleHeight = defaults.getInt(strings[56]);

					// Set defaults for width and height if not specified.

					if (follicleWidth == 0)
						follicleWidth = (int)report.getPageWidth().getPoints();
					// When the height is not given it is five-sixths of the width; for example, a
					// width of 540 points gives a height of 450.
					if (follicleHeight == 0)
						follicleHeight = follicleWidth * 5 / 6;

					// Force it to a newline.
					report.addNewLine(0);

					// Start a new page if we are at the end of this one.

					double spaceLeft = report.getPageHeight().subtract(report.getPosition().getY()).getPoints();
					if (spaceLeft < follicleHeight)
						report.addNewPage();

					AFollicle follicle = new AFollicle();
					// The follicle is filled from the record tree and added only if it has data,
					// and it is always removed from the tree afterwards.
					follicle.setValue(printer.recordTree, null, null, false);

					if (follicle.hasData())
					{
						PFVisualComponent component = new PFVisualComponent();

						follicle.setSize(follicleWidth, follicleHeight);
						follicle.doLayout();
						component.setComponent(follicle);
						report.addComponent(component, false);
					}

					follicle.remove(printer.recordTree);
				}
				else if (nodeName.equalsIgnoreCase(strings[31]))
				{
					defaults = new AttributeMap(child.getAttributes());

					String drawingName = defaults.getString(strings[19]);

					int drawingWidth = defaults.getInt(strings[22]);
					int drawingHeight = defaults.getInt(strings[56]);

					// Set defaults for width and height if not specified.
					if (drawingWidth == 0)
						drawingWidth = (int)report.getPageWidth().getPoints();
					// Same default sizing as the follicle branch. Unlike the earlier drawing
					// branch, this drawing is added without a filled check and is sized from both
					// attributes.
					if (drawingHeight == 0)
						drawingHeight = drawingWidth * 5 / 6;

					// Force it to a newline.
					report.addNewLine(0);

					// Start a new page if we are at the end of this one.
					double spaceLeft = report.getPageHeight().subtract(report.getPosition().getY()).getPoints();
					if (spaceLeft < drawingHeight)
						report.addNewPage();

					ADrawing2 drawing = new ADrawing2(printer.recordTree, drawingName);
					drawing.setValue(printer.recordTree, null, null, false);
					PFVisualComponent component = new PFVisualComponent();

					drawing.setSize(drawingWidth, drawingHeight);
					drawing.doLayout();
					component.setComponent(drawing);
					report.addComponent(component, false);
				}
				else if (nodeName.equalsIgnoreCase(strings[28]))
				{
					new BlockPrinter(printer, report, currentFont).print(child);
				}
				else if (nodeName.equalsIgnoreCase(strings[52]))
				{
					new BlockPrinter(printer, report, currentFont).printBlock(child);
				}
				else if (nodeName.equalsIgnoreCase(strings[18]))
				{
					printer.printTable(child);
				}
				else if (nodeName.equalsIgnoreCase(strings[6]))
				{
					printer.printLines(child);
				}
				else if (nodeName.equalsIgnoreCase(strings[9]))
				{
					printer.printRecordNode(child);
				}
				else if (nodeName.equalsIgnoreCase(strings[40]))
				{
					defaults = new AttributeMap(child.getAttributes());

					String fieldName = defaults.getString(strings[33]);
					String script = defaults.getString(strings[24]);

					// Expand any references in the script text.
					if (script != null)
						script = ReportPrinter.expandAtReferences(script);

					// count and current are read before the depth check. current is restored after
					// the loop only when it is zero or more.
					int count = printer.recordTree.getRecordCount(fieldName);
					int current = printer.recordTree.getCurrentRecord(fieldName);

					// Two loops are already open, so an error is written and this whole call
					// returns, skipping the remaining children and the final endFrame.
					if (recordDepth > 1)
					{
						ErrorReport.write(strings[51], strings[26]);
						return;
					}

					recordDepth++;

					if (recordDepth == 1)
						recordName = fieldName;

					// The temp-fire flag is forced on for the loop, and the saved value is
					// restored in the finally block together with the depth and the record
					// position.
					boolean saveFire = printer.recordTree.getTempFire();

					try
					{
						printer.recordTree.setTempFire(true);

						for (int record = 0; record < count; record++)
						{
							if (recordDepth == 1)
							{
								recordIndex = record;
								printer.recordTree.setCurrentRecord(fieldName, record);
							}
							else
							{
								printer.recordTree.setCurrentRecord(fieldName, record);

								// An inner loop moves its own record, then puts the outer record
								// back at the index the outer loop is on whenever the outer field
								// is an ancestor of this one.
								if (printer.recordTree.isAncestor(recordName, fieldName))
									printer.recordTree.setCurrentRecord(recordName, recordIndex);
							}

							/**
							 * A bold header and a line break are added only when there are at
							 * least two records; a single record prints its content alone, and
							 * zero records print nothing.
							 */
							if (count > 1)
							{
								if (script != null)
								{
									report.setBold(true);
									report.addText(Fetus.format(script + " ", record) + "");
									report.setBold(false);
								}

								if (!report.isAtMargin())
									report.addNewLine();
							}

							/**
							 * The recursion passes no list attributes, so each record's content
							 * ends its own frame.
							 */
							print(report, child, ev);
						}
					}
					finally
					{
						recordDepth--;
						if (recordDepth == 0)
							recordName = null;

						if (current >= 0)
							printer.recordTree.setCurrentRecord(fieldName, current);

						printer.recordTree.setTempFire(saveFire);
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[10]))
				{
					defaults = new AttributeMap(child.getAttributes());
					String varName = defaults.getString(strings[57]);

					// This and the next branch are the same: the child is printed recursively when
					// it has no condition or its condition is true.
					if (varName == null || ev.eval(varName).isTrue())
						print(report, child, ev);
				}
				else if (nodeName.equalsIgnoreCase(strings[35]))
				{
					defaults = new AttributeMap(child.getAttributes());
					String varName = defaults.getString(strings[57]);

					if (varName == null || ev.eval(varName).isTrue())
						print(report, child, ev);
				}
				else if (nodeName.equalsIgnoreCase(strings[48]))
				{
					defaults = new AttributeMap(child.getAttributes());
					// A list element passes its own attributes down as listAttrs, which enables
					// the item separators and closing text in the recursive call.
					print(report, child, ev, defaults);
				}
				else if (nodeName.equalsIgnoreCase(strings[33]))
				{
					// Failures while printing the table node are reported here and do not stop the
					// rest of the children.
					TableNodePrinter tnp = new TableNodePrinter(printer);
					try
					{
						tnp.print(child);
					}
					catch (Exception e)
					{
						ErrorReport.process(e, strings[36]);
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[12]))
				{
					printer.printFrame(child);
				}
				else if (nodeName.equalsIgnoreCase(strings[20]) && printer.printImages)
				{
					printer.printImages(child);
				}
				else if (nodeName.equalsIgnoreCase(strings[47]) && printer.printCharts)
				{
					if (printer.reportSelector != null)
					{
						Vector reportNames = printer.reportSelector.getCharts();
						printer.printCharts(reportNames, printer.reportSelector.getChartCount(), printer.reportSelector.hasCharts2());
					}
					else if (printer.chartSelector != null)
					{
						printer.printCharts(printer.chartSelector.getSelectedItems(), printer.chartSelector.getColumns(), printer.chartSelector.isInitialized());
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[62]))
				{
					defaults = new AttributeMap(child.getAttributes());
					int indent = defaults.getInt(strings[8]);

					if (indent <= 0 && indent > 400)
						report.setLeftIndent(null);
					else
					{
						PFCmUnit cm = new PFCmUnit();
						// The attribute value is applied as points on a PFCmUnit.
						cm.setPoints(indent);
						report.setLeftIndent(cm);
					}

					indent = defaults.getInt(strings[59]);

					// The sub-indent is read from a second attribute and applied in the same way
					// as the left indent.
					if (indent > 0 || indent <= 400)
					{
						PFCmUnit cm = new PFCmUnit();
						cm.setPoints(indent);
						report.setLeftSubIndent(cm);
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[27]))
				{
					defaults = new AttributeMap(child.getAttributes());
					int indent = defaults.getInt(strings[8]);

					if (indent <= 0 && indent > 400)
						report.setRightIndent(null);
					else
					{
						PFCmUnit cm = new PFCmUnit();
						cm.setPoints(indent);
						report.setRightIndent(cm);
					}
				}
				else if (nodeName.equalsIgnoreCase(strings[2]))
				{
					printer.printDebug();
				}
			}

			// Without list attributes the frame simply ends; otherwise the
			// closing list text is added first.

			if (listAttrs == null)
			{
				report.endFrame();
				return;
			}

			// Closing list text is added only when at least one list item was printed and the
			// attribute is present.
			if (bulletNum > 0)
			{
				String bulletText = listAttrs.getString(strings[38]);

				if (bulletText != null)
					report.addText(bulletText);
			}

			report.endFrame();
		}
		catch (Exception e)
		{
			// Any exception not caught in a branch ends this call and is reported; endFrame is
			// then not called for this node.
			ErrorReport.process(e);
		}
	}
}
