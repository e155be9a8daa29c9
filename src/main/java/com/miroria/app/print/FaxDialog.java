/*
 * Non-modal dialog for sending items by fax, with one row per recipient record: a name label, an
 * editable number field and a status label, plus a progress bar. The constructor loads each record
 * through the RecordTree to fill its row. onOK clears the status labels, disables both buttons and
 * starts a FaxPrintTask, which receives the dialog itself. faxProgress, the fax status callback,
 * moves the bar one step per call.
 */
package com.miroria.app.print;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.peltanor.rfax.FaxStatusListener;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * displays a dialog to assist with sending out fax communications.
 */
@SuppressWarnings("serial")
public class FaxDialog extends BasicDialog implements FaxStatusListener
{
	
	/**
	 * constructor
	 * @param items the items to be sent by fax, one row for each
	 * @param recordIds the ids of the records whose recipients are listed
	 * @param dataTree the tree used to load the records
	 */
	public FaxDialog (List items, List recordIds, RecordTree dataTree)
	{
		super (AGlobal.getFrame (), strings[9], true);
		// Overrides the modal flag passed to super, so setVisible returns at once.
		setModal (false);
		this.items = items;
		pendingIcon = new ImageIcon (getClass ().getResource (strings[10]));
		doneIcon = new ImageIcon (getClass ().getResource (strings[6]));
		// The arrays are sized by items, so recordIds must not hold more entries than items. At
		// least one item is needed because textFields[0] is read below.
		labels = new JLabel[items.size ()];
		statusLabels = new DialogLabel[items.size ()];
		textFields = new ATextField[items.size ()];
		int count = 0;
		rows: {
			for (Iterator i = recordIds.iterator (); i.hasNext (); ) {
				Integer id = (Integer)i.next ();
				dataTree.loadRecord (strings[7], id.intValue ());
				// The name joins up to three record fields with single spaces and skips missing
				// ones without an extra space. For example, "A" and "B" with the middle field
				// missing give "A B".
				String name = "";
				Variable data = dataTree.get (strings[11], null);
				if (Printer.skipChecks)
					break rows;
				if (data != null)
					name += data.toString ();
				data = dataTree.get (strings[4], null);
				if (data != null) {
					if (name.length () > 0)
						name += ' ';
					name += data.toString ();
				}
				data = dataTree.get (strings[0], null);
				if (data != null) {
					if (name.length () > 0)
						name += ' ';
					name += data.toString ();
				}
				labels[count] = new JLabel (name);
				statusLabels[count] = new DialogLabel (this);
				textFields[count] = new ATextField (20);
				// The number field is prefilled from the record when that field exists and is
				// otherwise left empty.
				data = dataTree.get (strings[3], null);
				if (data != null)
					textFields[count].setText (data.toString ());
				// Rows are placed by (row, column): name in column 1, number in column 2, status
				// in column 3.
				getMainPanel ().add (labels[count], count, 1);
				getMainPanel ().add (textFields[count], count, 2);
				getMainPanel ().add (statusLabels[count], count, 3);
				count++;
			}
			// When there are more items than records, one extra row with a fixed label and an
			// empty field goes at index count. count is not advanced, so the progress row at count
			// + 1 follows it directly.
			if (items.size () > recordIds.size ()) {
				labels[count] = new JLabel (strings[5]);
				statusLabels[count] = new DialogLabel (this);
				textFields[count] = new ATextField (20);
				getMainPanel ().add (labels[count], count, 1);
				getMainPanel ().add (textFields[count], count, 2);
				getMainPanel ().add (statusLabels[count], count, 3);
			}
			getMainPanel ().add (new JLabel (strings[1]), count + 1, 1);
			getMainPanel ().add (progressBar, count + 1, 2);
			// Six steps in all; each faxProgress callback adds one.
			progressBar.setMaximum (6);
		}
		
		Dimension size = progressBar.getPreferredSize ();
		// The bar keeps its preferred height but takes the width of the first text field, so the
		// column lines up.
		size.width = textFields[0].getPreferredSize ().width;	// make the same width as text field
		progressBar.setPreferredSize (size);
		((AButton)getControlPanel ().getComponent (0)).setText (strings[8]);
		((AButton)getControlPanel ().getComponent (1)).setText (strings[2]);
		pack ();
	}
	
	@Override
	public void onOK ()
	{
		started = true;
		clearing: {
			for (int i = 0; i < statusLabels.length; i++) {
				statusLabels[i].setIcon (null);
				statusLabels[i].setText ("");
				if (Printer.skipChecks)
					break clearing;
			}
			((AButton)getControlPanel ().getComponent (0)).setEnabled (false);
			((AButton)getControlPanel ().getComponent (1)).setEnabled (false);
		}
		new FaxPrintTask (this).execute ();
		// started is true at this point, so the flag read by showDialog becomes true.
		sent = started;
	}
	
	@Override
	public void faxProgress (int pointsReceived, int totalPage)
	{
		// The arguments are ignored, and progressCount counts every callback since construction.
		// The bar's model holds values above 6 at its maximum.
		progressBar.setValue (++progressCount);
	}
	
	/**
	 * shows the dialog
	 * @return the sent flag as set by {@link #onOK}
	 */
	boolean showDialog ()
	{
		setVisible (true);
		// The dialog is non-modal, so this returns right after showing, with the flag as onOK has
		// set it so far.
		return sent;
	}
	
	JLabel[] labels;
	DialogLabel statusLabels[];
	ATextField[] textFields;
	JProgressBar progressBar = new JProgressBar ();
	int progressCount = 0;
	List items;
	boolean started = true;
	boolean sent = false;
	ImageIcon pendingIcon;
	ImageIcon doneIcon;
	private static final String[] strings;
	static {
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			strings[i] = decode (encoded[i]);
	}
	
	/**
	 * undoes the character masking of a string constant
	 */
	private static String decode (String text)
	{
		// Same XOR unmasking as the other print classes, with this class's own five-value key.
		char[] chars = text.toCharArray ();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 37;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 5;
				break;
			case 3:
				mask = 111;
				break;
			default:
				mask = 75;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String (chars).intern ();
	}
	
}
