package com.miroria.api.print.framework.preview;

import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFHtmlParser;
import com.miroria.api.print.framework.PFPage;
import com.miroria.api.print.framework.PFParagraph;
import com.miroria.api.print.framework.PFPoint;
import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFSize;
import com.miroria.api.print.framework.PFUnit;
import com.miroria.api.print.framework.Report;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A modal dialog with an HTML editor. When it is closed, the edited HTML is
 * parsed into paragraphs that are inserted into the editable preview at the
 * position of the selected object.
 */
class HtmlPreviewDialog extends JDialog
{

	/**
	 * Instantiates the dialog for the given preview canvas.
	 * 
	 * @param previewPane the canvas of an editable preview.
	 */
	public HtmlPreviewDialog(EditCanvas previewPane)
	{
		super(AGlobal.getFrame(), texts[0], true); // Modal.
		this.previewPane = previewPane;
		editorPane.setEditorKit(new HTMLEditorKit());
		add(new JScrollPane(editorPane), texts[1]);
		JPanel buttonBox = new JPanel();
		buttonBox.setLayout(new BorderLayout());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new SessionWindowCloseListener(this));
	}

	public JEditorPane getEditorPane()
	{
		return editorPane;
	}

	/**
	 * Parses the edited HTML into paragraphs and inserts them into the preview
	 * at the position of the selected object.
	 */
	public void doClose()
	{
		int flag = PFAbstractPreview.stateFlag;
		Report report = new Report();

		String fontName = AProperties.get(texts[3], texts[2]);
		int size = AProperties.getInt(texts[4], report.getBaseFont().getSize());
		report.setBaseFont(new FontItem(fontName, 0, size));
		String htmlText = "";
		try
		{
			StringWriter writer = new StringWriter();
			editorPane.write(writer);
			writer.close();
			htmlText = writer.getBuffer().toString();
		}
		catch (IOException ioError)
		{
			ErrorReport.process(ioError);
		}
		htmlText = extractBody(htmlText);
		PFHtmlParser parser = new PFHtmlParser(htmlText, report, report.getFont());
		parser.print();
		report.addNewLine();
		PFPrintObject selected = previewPane.getSelectedObject();
		PFSize selectedSize = selected.getSize();
		PFPoint position = selected.getPosition();
		PFUnit initialPosition = null;
		double oldHeight = 0;
		if (flag == 0)
		{
			if (selected instanceof PFParagraph)
			{
				initialPosition = ((PFParagraph) selected).getInitialPosition();
				oldHeight = ((PFParagraph) selected).getTextHeight().getPoints();
			}
			else
				oldHeight = selectedSize.getHeight().getPoints();
		}
		else
		{
			initialPosition = ((PFParagraph) selected).getInitialPosition();
			oldHeight = ((PFParagraph) selected).getTextHeight().getPoints();
		}
		PFPrintObject parent = selected.getParent();
		PFPage page = selected.getPage();
		previewPane.flowObjects(false);
		for (int i = 0; i < report.getDocument().getPageCount(); i++)
		{
			if (flag != 0)
				return;
			for (PFPrintObject element : report.getDocument().getPage(i).getObjects())
			{
				if (flag != 0 || (flag == 0 && element instanceof PFParagraph))
				{
					PFParagraph paragraph = (PFParagraph) element;
					paragraph.setSize(fitParagraphWidth(selected, paragraph));
					paragraph.setParent(parent);
					paragraph.setPage(page);
					PFUnit heightUnit = initialPosition;
					if (flag == 0)
					{
						if (initialPosition != null)
							paragraph.setInitialPosition(initialPosition);
						heightUnit = paragraph.getTextHeight();
					}
					double vstepValue = heightUnit.getPoints() - oldHeight;
					previewPane.insertObject(paragraph, position, i, true, false, vstepValue);
					parent = paragraph;
					double newYPosition = position.getY().getPoints() + paragraph.getRectangle().height;
					PFUnit unit = (PFUnit) position.getY().clone();
					unit.setPoints(newYPosition);
					position = new PFPoint(position.getX(), unit);
				}
				if (flag != 0)
					break;
			}
			if (flag != 0)
				break;
		}
		previewPane.repaint();
	}

	/**
	 * Returns the size of the new paragraph, widened to the width of the
	 * replaced paragraph when it is narrower, and limited to the printable
	 * width of the page.
	 * 
	 * @param oldParagraph The selected object that is being replaced.
	 * @param newParagraph The new paragraph created from the HTML.
	 */
	private PFSize fitParagraphWidth(PFPrintObject oldParagraph, PFParagraph newParagraph)
	{
		int flag = PFAbstractPreview.stateFlag;
		PFSize size = newParagraph.getSize();
		PFPrintObject bufferedObject = oldParagraph;
		PFParagraph originalParagraph = null;
		if (flag != 0 || bufferedObject instanceof PFParagraph)
		{
			originalParagraph = (PFParagraph) bufferedObject;
			double oldWidth = size.getWidth().getPoints();
			double newWidth = originalParagraph.getSize().getWidth().getPoints();
			String oldText = newParagraph.getPlainText();
			String newText = newParagraph.getPlainText();
			int widthOrder = oldWidth < newWidth ? -1 : oldWidth == newWidth ? 0 : 1;
			if (flag != 0 || widthOrder < 0)
			{
				if (flag == 0)
					widthOrder = oldText.length();
				if (widthOrder >= newText.length())
					size.setWidth(Double.valueOf(newWidth));
			}

			// Keep the paragraph within the printable width of the page.
			PFPage page = oldParagraph.getPage();
			PFSize pageSize = page.getPrintableAreaSize();
			double pageWidth = pageSize.getWidth().getPoints();
			if (oldWidth > pageWidth)
				size.setWidth(Double.valueOf(pageWidth));
		}
		return size;
	}

	private String extractBody(String fullHtml)
	{
		int start = fullHtml.indexOf(texts[5]) + texts[5].length();
		int end = fullHtml.indexOf(texts[6]);
		String result = fullHtml.substring(start, end);
		return result;
	}

	private final JEditorPane editorPane = new JTextPane();
	private final EditCanvas previewPane;
	private static final String[] texts;

	static
	{
		// Decodes the obfuscated string table.
		String[] encoded = { "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int j = 0; j < encoded.length; j++)
		{
			char[] chars = encoded[j].toCharArray();
			for (int m = 0; m < chars.length; m++)
			{
				int key;
				switch (m % 5)
				{
				case 0:
					key = 120;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 8;
					break;
				default:
					key = 115;
					break;
				}
				chars[m] = (char) (chars[m] ^ key);
			}
			decoded[j] = new String(chars).intern();
		}
		texts = decoded;
	}
}
