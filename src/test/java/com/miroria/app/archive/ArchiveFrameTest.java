/*
 * Feeds two parsed versions of an XML record to ArchiveFrame.doDiff and walks the result with
 * DiffDocReader, turning each entry into its flag bits and trimmed text. The expected lines show
 * which bit combinations doDiff gives headings, unchanged values, changed values and content held
 * only by the older version.
 */
package com.miroria.app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class ArchiveFrameTest
{
	/**
	 * Parses the text as UTF-8 bytes into a DOM Document with a default builder factory.
	 */
	private static Document parse(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** Changed values show on both sides, what only one version holds on its side; headings align both. */
	@Test
	public void diffMarksChangedAddedAndRemoved() throws Exception
	{
		// newer goes first to doDiff: its values carry LEFT, while what only the older version
		// holds carries RIGHT.
		Document newer = parse("<record a=\"1\" b=\"2\"><visit>x</visit></record>");
		Document older = parse("<record a=\"1\" b=\"3\"><visit>x</visit><note>n</note></record>");
		final ArrayList<String> lines = new ArrayList<String>();
		new DiffDocReader().read(ArchiveFrame.doDiff(newer, older), new DiffDocPrinter()
		{
			public void print(DiffDocReader.DiffFeatureEntry entry)
			{
				// Each entry becomes its flag integer, a space and its trimmed text; the unchanged
				// attribute a, for example, gives same + " a: 1".
				lines.add(entry.getFlags() + " " + entry.getPositionedText().trim());
			}
		});
		// Element names are headings on both sides and flagged ALWAYS; unchanged values are NORMAL
		// on both sides.
		int heading = ArchiveFrame.HEADING | ArchiveFrame.BOLD | ArchiveFrame.LEFT | ArchiveFrame.RIGHT | ArchiveFrame.ALWAYS;
		int same = ArchiveFrame.NORMAL | ArchiveFrame.LEFT | ArchiveFrame.RIGHT;
		int changed = ArchiveFrame.CHANGED | ArchiveFrame.EMPHASIS;
		int removed = ArchiveFrame.REMOVED | ArchiveFrame.RIGHT;
		assertEquals(heading + " record", lines.get(0));
		assertEquals(same + " a: 1", lines.get(1));
		// The changed attribute b gives two lines, the newer value 2 on the left and the older
		// value 3 on the right, both CHANGED and EMPHASIS.
		assertEquals((changed | ArchiveFrame.LEFT) + " b: 2", lines.get(2));
		assertEquals((changed | ArchiveFrame.RIGHT) + " b: 3", lines.get(3));
		assertEquals(heading + " visit", lines.get(4));
		assertEquals(same + " x", lines.get(5));
		// note exists only in the older version, so its name (BOLD) and its text (NORMAL) appear
		// on the right alone, flagged REMOVED and without a heading line.
		assertEquals((removed | ArchiveFrame.BOLD) + " note", lines.get(6));
		assertEquals((removed | ArchiveFrame.NORMAL) + " n", lines.get(7));
		assertEquals(8, lines.size());
	}

	/** Equal versions, or a missing one, give no difference document. */
	@Test
	public void noDiffForEqualOrMissingVersions() throws Exception
	{
		assertNull(ArchiveFrame.doDiff(parse("<r a=\"1\"><v>x</v></r>"), parse("<r a=\"1\"><v>x</v></r>")));
		assertNull(ArchiveFrame.doDiff(parse("<r/>"), null));
	}
}
