package com.miroria.app.archive;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a difference document made by ArchiveFrame.doDiff and hands its
 * entries, in order, to a DiffDocPrinter; printOut hands them again, as when
 * the printer's view is switched between all lines and the changes only.
 */
public class DiffDocReader
{
	/** Element and attribute names of a difference document. */
	static final String ENTRY = "entry";
	static final String FLAGS = "flags";

	/** One line group of a difference document: its text, where and how it is shown. */
	public static class DiffFeatureEntry
	{
		private final String text;
		private final int flags;

		DiffFeatureEntry(String text, int flags)
		{
			this.text = text;
			this.flags = flags;
		}

		/** The text, indented to its depth in the record, ending with a line break. */
		public String getPositionedText()
		{
			return text;
		}

		/**
		 * The flags: 1 added, 2 removed, 4 changed, 8 a heading both sides align
		 * on; 0x10 normal, 0x20 emphasised, 0x40 bold; 0x80 left side, 0x100
		 * right side; 0x200 shown also when only the changes are.
		 */
		public int getFlags()
		{
			return flags;
		}

		public int getTextLines()
		{
			int lines = 0;
			for(int index = 0; index < text.length(); index++)
			{
				if(text.charAt(index) == '\n')
				{
					lines++;
				}
			}
			return lines;
		}
	}

	private final ArrayList<DiffFeatureEntry> entries = new ArrayList<DiffFeatureEntry>();
	private DiffDocPrinter printer;

	public DiffDocReader()
	{
	}

	/** Reads the entries of the document and prints them. */
	public void read(Document document, DiffDocPrinter printer)
	{
		this.printer = printer;
		entries.clear();
		NodeList nodes = document.getDocumentElement().getChildNodes();
		for(int index = 0; index < nodes.getLength(); index++)
		{
			Node node = nodes.item(index);
			if(node.getNodeType() == Node.ELEMENT_NODE && ENTRY.equals(node.getNodeName()))
			{
				Element element = (Element)node;
				entries.add(new DiffFeatureEntry(element.getTextContent(),
						Integer.parseInt(element.getAttribute(FLAGS))));
			}
		}
		printOut();
	}

	/** Hands every entry read to the printer. */
	public void printOut()
	{
		if(printer == null)
		{
			return;
		}
		for(DiffFeatureEntry entry: entries)
		{
			printer.print(entry);
		}
	}

	/** The entries read, in order. */
	ArrayList<DiffFeatureEntry> getEntries()
	{
		return entries;
	}
}
