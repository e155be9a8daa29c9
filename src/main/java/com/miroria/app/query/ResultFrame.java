/*
 * Shows an SQL query's result rows in a table backed by a QueryUtil model, with four buttons below
 * that are wired to the record-open, relay, print and close listeners. The constructor builds the
 * layout, configures the table and registers every listener. Later, runQuery stores the SQL and,
 * when a main frame exists, shows a centered progress window over it. It then hands a new
 * Statement and that window to a ResultLoadTask thread. The print listener reads the sql field
 * that runQuery sets.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATableHeader;
import com.miroria.api.controls.SortButtonRenderer;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.sql.Statement;
import java.text.DecimalFormatSymbols;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

/** The ResultFrame contains the table showing the SQL query result records
 *  @see QueryFrame
 */
class ResultFrame extends JInternalFrame {

	ATable table = new ATable(); // Table showing the query results
	AButton firstButton = new AButton();
	SortButtonRenderer sortRenderer = new SortButtonRenderer();
	ATableHeader tableHeader;
	QueryFrame owner;
	int index=0;
        /**
         * The model is built with this frame, so it is tied to this frame and must not be shared
         * between result frames.
         */
        QueryUtil model = new QueryUtil(this);
	char decimalSeparator; // Decimal separator of the default locale
    String sql; //query associated with this result panel

private static final String[] strings;
// The strings are stored XOR-encoded and decoded once when the class is loaded
static {
	String[] w={"", "", "", "", "", "", "", "", "", "", "", ""};
	for(int m=0;m<w.length;m++){
		char[] zz=w[m].toCharArray();
		for(int p=0;p<zz.length;p++) zz[p]=(char)(zz[p]^"!n^\"s"
			.charAt(p%5));
		w[m]=new String(zz).intern();
	}
	strings=w;
    }
/** Create a new ResultFrame
 * 
 * @param owner the SQL panel that this frame is associated with
 */
	ResultFrame(QueryFrame owner, int index) {
	
	this.owner = owner;
	this.index = index;

		AHelp.setHelpId(this, strings[9]);
		
		
	decimalSeparator = (new DecimalFormatSymbols()).getDecimalSeparator();

		setMaximizable(true);
		setResizable(true);
		setIconifiable(true);
		setClosable(true);
		// Closing disposes the frame rather than hiding it, so a closed result frame is not
		// reused.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), strings[4]);
			
		JPanel buttonPanel = new JPanel();		
		getContentPane().add(buttonPanel, strings[1]);
				
		buttonPanel.add(firstButton);
		
		AButton relayButton = new AButton();
		buttonPanel.add(relayButton);
		
		//Print button
		AButton printButton = new AButton();
		buttonPanel.add(printButton);

		// Close button
		AButton closeButton = new AButton();
		buttonPanel.add(closeButton);
			
		// Setup buttons
		firstButton.setText(QueryFrame.bundle.getString(strings[7]));
		relayButton.setText(QueryFrame.bundle.getString(strings[8]));
		printButton.setText(QueryFrame.bundle.getString(strings[11]));
		closeButton.setText(QueryFrame.bundle.getString(strings[10]));

		// Assign mnemonics from resources
		firstButton.setMnemonic(QueryFrame.bundle.getMnemonic(strings[7]));
		relayButton.setMnemonic(QueryFrame.bundle.getMnemonic(strings[8]));
		printButton.setMnemonic(QueryFrame.bundle.getMnemonic(strings[11]));
		closeButton.setMnemonic(QueryFrame.bundle.getMnemonic(strings[10]));
		
		
		// Starts disabled, and nothing in this constructor enables it again.
		firstButton.setEnabled(false);
		
		// Now configure the table
		table.setModel(model);
		// With auto-resize off, columns keep their own widths, and a wide result scrolls sideways
		// inside the JScrollPane instead of being squeezed.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setShowVerticalLines(false);
		table.setIntercellSpacing(new Dimension(2,3)); 
		
		// Columns are not rebuilt when the model's structure changes, so columns must be added to
		// the column model explicitly.
		table.setAutoCreateColumnsFromModel(false);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		
		
		table.getSelectionModel().addListSelectionListener(new SelectionListener(this));
		firstButton.addActionListener(new RecordOpenAction(this)); 
		relayButton.addActionListener(new ActionRelay(this));
		printButton.addActionListener(new PrintActionListener(this));
		closeButton.addActionListener(new CloseActionListener(this));
		addInternalFrameListener(new ResultFrameListener(this));
		
		// Set orientation of components
		Lang.setOrientation(this);
	}

/** Run query
 * 
 * @param sql the SQL query to run
 */
    void runQuery(String sql) { // Run the query in a separate thread
		// Stored before anything can fail, so the print button still sees the last query even if
		// starting it throws.
		this.sql = sql;
		try {		
			// The statement comes from the shared connection and is handed to the task. If
			// creating it throws, no progress window appears and the catch below reports the
			// error.
			Statement sh = AGlobal.getConnection().createStatement();
			JWindow w=null;
			
			// With no main frame, w stays null and the task gets null in place of a window.
			if (AGlobal.getFrame() != null) {
				w = new JWindow(AGlobal.getFrame());
				java.awt.Rectangle bounds = AGlobal.getFrame() .getBounds();
				w.getRootPane().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
				JLabel l = new JLabel(QueryFrame.getResource().getString(strings[2]), JLabel.CENTER);
				l.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
				w.getContentPane().add(l, strings[6]);
				URL u=this.getClass().getResource(strings[5]);
				
				l.setIcon(new ImageIcon(u));
				JProgressBar pr=new JProgressBar();
				pr.setIndeterminate(true);
				w.getContentPane().add(pr,strings[4]);	
				// The stop button is added only when AProperties.DBType() returns 1; for any other
				// type the window has just the label and the progress bar.
				if(AProperties.DBType()==1){		
				
				AButton stopButton = new AButton(QueryFrame.bundle.getString(strings[3]));
				stopButton.setMnemonic(QueryFrame.bundle.getMnemonic(strings[3]));
				stopButton.addActionListener(new RunActionListener(this));
				JPanel panStop = new JPanel();
				panStop.add(stopButton);
				
				
				w.getContentPane().add(panStop,strings[1]);
				
				}
				w.pack();		
				// Centers the window on the main frame. For example, with bounds x=100 and
				// width=800 and a packed window 200 wide, x = 100 + (800-200)/2 = 400; y is worked
				// out the same way.
				w.setLocation(bounds.x + (bounds.width - w.getWidth()) /2, bounds.y + (bounds.height - w.getHeight()) /2);
				w.setVisible(true);
				w.toFront();				
			}

			// Now start the separate thread that runs the query
			new ResultLoadTask(this, sh, sql, w).start();
				
        } catch (Exception e) {
				// This catches only failures raised while setting up and starting the thread;
				// errors inside the running task are not seen here.
				ErrorReport.process(e, QueryFrame.bundle.getString(strings[0]));
        }
		
    }	
    
}
