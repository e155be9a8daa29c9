/*
 * Loads report phrases from a report_text table in an in-memory H2 database into the Reporter tree
 * and checks that they keep their stored positions, then checks the text IconPickerDialog keeps
 * when OK is pressed.
 */
package com.miroria.app.datascreen;

import static org.junit.Assert.assertEquals;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;

import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class ReporterTest {

	@Test
	public void phrasesKeepTheirStoredOrder() throws Exception {
		AProperties.setBatchMode(true);
		AProperties.set("database.driver", "org.h2.Driver");
		AProperties.set("database.url", "jdbc:h2:mem:reporter;DB_CLOSE_DELAY=-1");
		AGlobal.setupConnection(0);
		Statement statement = AGlobal.getConnection().createStatement();
		statement.executeUpdate("CREATE TABLE report_text (id INTEGER, parent INTEGER, position INTEGER, "
				+ "text VARCHAR(80), description VARCHAR(200), report VARCHAR(20), category VARCHAR(20), language VARCHAR(8))");
		String language = Lang.getCurrentLocale().getLanguage();
		// One top row with parent 0, and eight rows with parent 1 and positions 1 to 8, all in the
		// language of the current locale.
		statement.executeUpdate("INSERT INTO report_text VALUES (1, 0, 1, 'Findings', '', '', '', '" + language + "')");
		// The child ids run from 11 to 18.
		for (int i = 1; i <= 8; i++)
			statement.executeUpdate("INSERT INTO report_text VALUES (" + (10 + i) + ", 1, " + i + ", 'Phrase', 'Normal.', '', '', '"
					+ language + "')");
		statement.close();
		// Reporter builds its tree when constructed; the top row becomes the root's first child
		// and its eight phrases sit beneath it in position order.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) new Reporter(null).tree.getModel().getRoot();
		DefaultMutableTreeNode findings = (DefaultMutableTreeNode) root.getChildAt(0);
		assertEquals(8, findings.getChildCount());
		for (int i = 0; i < 8; i++)
			assertEquals(i + 1, ((ReporterEntry) ((DefaultMutableTreeNode) findings.getChildAt(i)).getUserObject()).position);
	}

	@Test
	public void confirmedEntryGainsNoTrailingNewline() {
		IconPickerDialog dialog = new IconPickerDialog();
		dialog.textPane.setText("Head size {x} normal");
		// The buttons are looked up in the third component of the content pane, and the one
		// labelled OK is clicked; the cast expects every component there to be a JButton.
		for (java.awt.Component c : ((JPanel) dialog.getContentPane().getComponent(2)).getComponents())
			if ("OK".equals(((JButton) c).getText()))
				((JButton) c).doClick();
		// The confirmed content equals the typed text, with no newline appended.
		assertEquals("Head size {x} normal", dialog.content);
	}
}
