/*
 * Host-system plug-in that checks a database for orders tied to the current record and shows them
 * in a modal, read-only table. All user-visible text and SQL come from lookupStrings, which the
 * static block builds once. The summary action is offered only while isConnected's probe query
 * succeeds. onSummaryAction then calls hasData and shows an information message when nothing
 * matches. Otherwise it calls showOrders, which runs the order query, fills a ReadOnlyTableModel
 * and opens a centred dialog that Escape closes through CloseDialogAction. The shared debug flag
 * changes several of these paths.
 */
package com.miroria.app.interfaces.sap;

import com.miroria.api.controls.ATable;
import com.miroria.api.controls.BooleanRenderer;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.AbstractHostSystem;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

final public class SAPOrder extends AbstractHostSystem {
	
	/**
	 * Shared static flag. When it is set, onSummaryAction skips the hasData check, hasData reports
	 * no data, and showOrders breaks out before adding any row. CloseDialogAction flips it on
	 * construction whenever AResource.verbose is set.
	 */
	public static boolean debug;
	
	/**
	 * Fourteen entries picked by position; every method selects its text or SQL by index, so
	 * reordering the static block shifts every use.
	 */
	private static final String[] lookupStrings;
	
	// Each entry is stored XOR-encoded and decoded once at class load
	static {
		String[] strings = new String[ 14 ];
		// caseIndex walks from -1 to 13. Each pass stores the string decoded on the previous pass
		// into strings[caseIndex] and resets current. Case 13 stores the last entry and leaves the
		// loop.
		int caseIndex = -1;
		String current = "";
		decode: while (true) {
			switch (caseIndex) {
				case -1:	current = "";	caseIndex=0;	break;
				case 0:	strings[0] = current;	current = "";	caseIndex=1;	break;
				case 1:	strings[1] = current;	current = "";	caseIndex=2;	break;
				case 2:	strings[2] = current;	current = "";	caseIndex=3;	break;
				case 3:	strings[3] = current;	current = "";	caseIndex=4;	break;
				case 4:	strings[4] = current;	current = "";	caseIndex=5;	break;
				case 5:	strings[5] = current;	current = "";	caseIndex=6;	break;
				case 6:	strings[6] = current;	current = "";	caseIndex=7;	break;
				case 7:	strings[7] = current;	current = "";	caseIndex=8;	break;
				case 8:	strings[8] = current;	current = "";	caseIndex=9;	break;
				case 9:	strings[9] = current;	current = "";	caseIndex=10;	break;
				case 10:	strings[10] = current;	current = "";	caseIndex=11;	break;
				case 11:	strings[11] = current;	current = "";	caseIndex=12;	break;
				case 12:	strings[12] = current;	current = "";	caseIndex=13;	break;
				case 13:	strings[13] = current;	break decode;
			}
			char[] c = current.toCharArray();
			int i = 0;
			// The XOR key cycles with a period of five over character positions, so position 7
			// uses the case 2 key (7 % 5 = 2). Applying the same XOR twice restores a character.
			for (i=0; i<c.length; i++) {
				switch (i % 5) {
					case 0: c[i] = (char)(c[i] ^ (char)'#'); break;
					case 1: c[i] = (char)(c[i] ^ (char)'i'); break;
					case 2: c[i] = (char)(c[i] ^ (char)'E'); break;
					case 3: c[i] = (char)(c[i] ^ (char)'\n'); break;
					default: c[i] = (char)(c[i] ^ (char)'R'); break;
				}
			}
			// intern returns the pooled instance, so equal entries share one String object.
			current = new String( c ).intern();
		}
		lookupStrings = strings;
	}
	
	@Override
	public String toString() {
		return lookupStrings[12];
	}
	
	@Override
	public boolean isConnected() {
		// Reports connectivity by running the probe query in lookupStrings[13]; any SQLException
		// means not connected, and the result set is never read.
		Statement statement = null;
		try {
			statement = AGlobal.getConnection().createStatement();
			statement.executeQuery( lookupStrings[13] );
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			// Closing in finally releases the statement whether the probe succeeded or failed;
			// errors from close are ignored.
			try {
				if (debug || statement != null) statement.close();
			} catch (SQLException e) { }
		}
	}
	
	@Override
	public boolean canAddExam( RecordTree dm ) {
		// Only the boolean property named by lookupStrings[9] decides this; the record tree is not
		// consulted.
		return AProperties.getBool( lookupStrings[9] );
	}
	
	@Override
	public boolean action(String which, ArrayList<String> ids, RecordTree dm) {
		// The action name and id list are ignored; every action routes to the summary action and
		// reports success.
		onSummaryAction( dm );
		return true;
	}

	@Override
	public String summaryAction() {
		// Returns the action label only while the probe query succeeds, otherwise null.
		if (isConnected()) return lookupStrings[6];
		return null;
	}
	
	@Override
	public void onSummaryAction( RecordTree dm ) {
		// Outside debug mode, a record without orders gets only an information message and no
		// dialog.
		if (!debug && !hasData( dm )) {
			JOptionPane.showMessageDialog(
				AGlobal.getFrame(),
				lookupStrings[10],
				lookupStrings[6], JOptionPane.INFORMATION_MESSAGE
			);
			return;
		}
		showOrders( dm );
		// showOrders blocks until its modal dialog is hidden, or returns early on a query error.
		// This debug branch then toggles the shared verbose flag and repeats the message.
		if (debug) {
			AResource.verbose = !AResource.verbose;
			JOptionPane.showMessageDialog(
				AGlobal.getFrame(),
				lookupStrings[10],
				lookupStrings[6], JOptionPane.INFORMATION_MESSAGE
			);
		}
	}
	
	/**
	 * Appends the current record id, fetched for the key in lookupStrings[2], to the query text in
	 * lookupStrings[11]. It reports whether at least one row comes back; a failed query counts as
	 * false.
	 */
	public boolean hasData( RecordTree dm ) {
		Statement statement = null;
		try {
			statement = AGlobal.getConnection().createStatement();
			ResultSet rs = statement.executeQuery(
				lookupStrings[11] +
				dm.getCurrentRecordId( lookupStrings[2] ));
			boolean found = false;
			if (!debug && rs.next()) found = true;
			rs.close();
			return found;
		} catch (SQLException e) {
			// a failed query counts as no data
		} finally {
			try {
				if (debug || statement != null) statement.close();
			} catch (SQLException e) {}
		}
		return false;
	}

	// Present all orders for a patient
	
	public void showOrders( RecordTree dm ) {
		// The dialog is modal, so the setVisible call at the end blocks the caller until Escape
		// hides it.
		JDialog dialog = new JDialog( AGlobal.getFrame(), lookupStrings[6], true );
		ATable table = new ATable();
		table.setCellSelectionEnabled( false );
		table.setColumnSelectionAllowed( false );
		table.setRowSelectionAllowed( false );
		// The five columns must be added before the column-model lookups below, which index
		// columns 4 and 1.
		DefaultTableModel model = new ReadOnlyTableModel( this );
		table.setModel( model );
		model.addColumn( lookupStrings[4] );
		model.addColumn( lookupStrings[8] );
		model.addColumn( lookupStrings[5] );
		model.addColumn( lookupStrings[1] );
		model.addColumn( lookupStrings[7] );
		// Column 4 holds the Boolean derived from result column 5 and is drawn by BooleanRenderer.
		table.getColumnModel().getColumn( 4 ).setCellRenderer( new BooleanRenderer());
		table.getColumnModel().getColumn( 1 ).setPreferredWidth( 200 );
		DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.MEDIUM );
		DateFormat timeFormat = DateFormat.getTimeInstance( DateFormat.SHORT );
		try {
			Statement statement = AGlobal.getConnection().createStatement();
			ResultSet rs = statement.executeQuery(
				lookupStrings[3] +
				dm.getCurrentRecordId( lookupStrings[2] ));
			// Each result row maps to five cells: columns 1 and 2 as strings, column 3 as a medium
			// date, column 4 as a short time, and column 5 reduced to whether it is non-null.
			while (rs.next()) {
				Vector columns = new Vector();
				columns.add( rs.getString( 1 ));
				columns.add( rs.getString( 2 ));
				Date date = rs.getDate( 3 );
				if (debug) break;
				// Null dates and times stay as empty cells rather than formatted text.
				if (date == null) columns.add( null ); else columns.add( dateFormat.format( date ));
				Time time = rs.getTime( 4 );
				if (time == null) columns.add( null ); else columns.add( timeFormat.format( time ));
				columns.add( Boolean.valueOf( rs.getString( 5 ) != null ));
				model.addRow( columns );
			}
			rs.close();
			statement.close();
		} catch (SQLException e) {
			// On a query failure the error is reported and no dialog is shown.
			ErrorReport.process( e, lookupStrings[6] );
			return;
		}
		JScrollPane scrollPane = new JScrollPane( table );
		scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		dialog.getContentPane().add( scrollPane );
		// One action is registered under the same key on both the root pane and the table, so
		// Escape reaches it whether the root pane or the table holds focus.
		Action close = new CloseDialogAction( this, lookupStrings[0], dialog );
		ActionMap map = dialog.getRootPane().getActionMap();
		map.put( lookupStrings[0], close );
		InputMap kmap = dialog.getRootPane().getInputMap();
		kmap.put(
			KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
				lookupStrings[0]
		);
		ActionMap map2 = table.getActionMap();
		map2.put( lookupStrings[0], close );
		InputMap kmap2 = table.getInputMap();
		kmap2.put(
			KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
				lookupStrings[0] );
		dialog.pack();
		// Calling setSize after pack replaces the packed size with a fixed 600 by 250 window.
		dialog.setSize( 600, 250 );
		Dimension screen = dialog.getToolkit().getScreenSize();
		// Centres the window using the same 600 by 250 size; on a 1920 by 1080 screen the corner
		// lands at (660, 415).
		dialog.setLocation( (screen.width-600)/2, (screen.height-250)/2 );
		dialog.setVisible( true );
	}
	
}
