/*
 * Shows a modal dialog that previews the pages of a PFDocument stacked down a grey workspace, with
 * a toolbar for printing, zoom, full screen, closing and an optional exam-validation check box.
 * The constructor builds the page panel, scroll pane and toolbar through overridable factory
 * methods, and buildLayout wires them together; loadDocument then attaches a document, fits its
 * width, restores the stored window position and shows the dialog. Zoom is shared state: setZoom
 * computes zoomFactor and pushes it to GeneralPagePanel, which uses it for sizing, painting and
 * mapping scroll offsets to pages, while the toolbar's zoom buttons select combo entries whose
 * listener calls setZoom back. print only sets a flag and hides the dialog; doPrint reports that
 * flag and stores the window bounds.
 */
package com.miroria.api.print.framework.preview;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.DataAccessController;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.ValidationState;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.print.framework.PFPage;
import com.miroria.api.print.framework.resource.Resource;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.io.PrintStream;
import java.util.ResourceBundle;

import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.plaf.ScrollBarUI;

/**
*
* Preview window controller 
*
*/
public abstract class PFAbstractPreview extends JDialog implements AdjustmentListener
{
	// workspace for visible controls
	protected transient GeneralPagePanel pagePanel = null;
	/**
	 * Its horizontal bar is a StatusScrollBar whose start and end buttons adjustmentValueChanged
	 * relabels with the page shown at the top of the vertical scroll position.
	 */
	protected transient StatusScrollPane scrollPane = null;
	/**
	 * One BorderLayout instance is kept so buildLayout can install it on the content pane; the
	 * toolbar and scroll pane are placed with constraint strings from resourceKeys.
	 */
	private final transient BorderLayout layout = new BorderLayout();
	/**
	 * Created by the toolbar's buildControls and added to it only when a record tree exists;
	 * loadDocument assumes it is already built whenever recordTree is non-null.
	 */
	transient JCheckBox validationCheckBox;
	// Dialog toolbar
	transient PFPrintPreviewToolBar toolBar = null;
	
	/**
	 * Must be set before setZoom runs or the page panel paints, since both iterate its pages.
	 */
	protected PFDocument document = null;
	/* zoom level (choice index) */
	int zoomLevel = 7;
	/**
	 * True while toggleScreen has stretched the window over the screen; doPrint then stores
	 * savedBounds instead of the current full-screen bounds.
	 */
	private boolean fullScreen = false;
	/**
	 * Cleared on every loadDocument and set only by print, so closing any other way makes doPrint
	 * report false.
	 */
	private boolean printRequested = false;
	/**
	 * Bounds from before full screen was entered; toggleScreen restores them and doPrint persists
	 * them while fullScreen is true.
	 */
	private Rectangle savedBounds;
	/**
	 * Scale applied to page coordinates; 1.0 draws one PageFormat unit per pixel, and the toolbar
	 * zoom buttons compare it against zoomSteps.
	 */
	private double zoomFactor = 1.0;
	/**
	 * A null tree means no exam context: the validation check box is not added and the validation
	 * checks in loadDocument are skipped.
	 */
	private RecordTree recordTree = null;
	/**
	 * Indices 0 to 6 match the first seven combo entries and setZoom levels; levels 7 and 8 are
	 * computed fit modes. The descending order is what the toolbar's zoom-button scans depend on.
	 */
	private double[] zoomSteps = {5.0, 2.0, 1.0, 0.75, 0.5, 0.25, 0.1};
	// prefix for the window title
	protected String titlePrefix = "";
	// predefined phrases - localized
	private static AResource resource;
	
	// ----------------------------- encoded string table -------------------------------
	
	// control flag, zero in normal operation
	public static int stateFlag = 0;
	
	/**
	 * Filled by the static block below; entries serve as property keys, BorderLayout constraints
	 * and the close-action key.
	 */
	private static final String[] resourceKeys;
	
	/**
	 * Builds the string table with a small state machine: each outer pass turns the current
	 * encoded string into chars, XORs one char per inner pass with a mask chosen by its position
	 * modulo 5, checks whether all chars are done, then interns the result into the next slot.
	 * Slot 0 is filled by the default branch, slots 1 to 7 by steps 0 to 6, and the last step
	 * publishes the array.
	 */
	static 
	{
		String[] keys = new String[8];
		String[] target = keys;
		int slot = 0;
		String encoded = "";
		int step = -1;
		
		// Each continue decode starts a new string with step and slot already advanced; break
		// decode ends the initializer after the final slot.
		decode: while ( true )
		{
			int currentStep = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int phase;
			
			// A one-char string starts straight in the decoding phase; any other length starts
			// with the completion check, which switches to decoding while chars remain.
			if ( length == 1 )
			{
				phase = 0;
			}
			else
			{
				phase = 1;
			}
			
			while ( true )
			{
				if ( phase == 0 )
				{
					char[] work = buffer;
					int at = pos;
					
					while ( true )
					{
						char c = work[at];
						int mask;
						
						// The mask cycles with the char index, so position 5 reuses the mask of
						// position 0.
						switch ( pos % 5 )
						{
							case 0:
								mask = 90;
								break;
								
							case 1:
								mask = 99;
								break;
								
							case 2:
								mask = 63;
								break;
								
							case 3:
								mask = 18;
								break;
								
							default:
								mask = 2;
								break;
						}
						
						work[at] = (char) (c ^ mask);
						pos += 1;
						
						// With a non-empty buffer this breaks after a single char, so the outer
						// loop alternates decoding one char with checking end <= pos.
						if ( end != 0 )
						{
							break;
						}
						
						work = buffer;
						at = end;
					}
					
					phase = 1;
					continue;
				}
				
				if ( end <= pos )
				{
					// Once pos reaches end every char has been transformed in place, so the buffer
					// holds the finished string.
					String value = new String(buffer).intern();
					
					switch ( currentStep )
					{
						case 0:
							target[slot] = value;
							target = keys;
							slot = 2;
							encoded = "";
							step = 1;
							continue decode;
							
						case 1:
							target[slot] = value;
							target = keys;
							slot = 3;
							encoded = "";
							step = 2;
							continue decode;
							
						case 2:
							target[slot] = value;
							target = keys;
							slot = 4;
							encoded = "";
							step = 3;
							continue decode;
							
						case 3:
							target[slot] = value;
							target = keys;
							slot = 5;
							encoded = "";
							step = 4;
							continue decode;
							
						case 4:
							target[slot] = value;
							target = keys;
							slot = 6;
							encoded = "";
							step = 5;
							continue decode;
							
						case 5:
							target[slot] = value;
							target = keys;
							slot = 7;
							encoded = "";
							step = 6;
							continue decode;
							
						case 6:
							target[slot] = value;
							resourceKeys = keys;
							// buttonMouseListener is declared after this block without an
							// initializer, so the value assigned here stands and createToolButton
							// can rely on it.
							buttonMouseListener = new ToggleBorderHoverAdapter();
							break decode;
							
						default:
							target[slot] = value;
							target = keys;
							slot = 1;
							encoded = "";
							step = 0;
							continue decode;
					}
				}
				
				phase = 0;
			}
		}
	}

	// shared mouse listener for the tool buttons
	public static MouseListener buttonMouseListener;
	
	/**
	 * Without a record tree buildControls never adds the validation check box.
	 */
	protected PFAbstractPreview() 
	{
		this(null);
	}
	
	/**
	* Dynamic preview construction
	* 
	*/
	protected PFAbstractPreview( RecordTree tree ) 
	{
		// A modal dialog owned by the application frame, so setVisible(true) blocks its caller
		// until the dialog is hidden.
		super(AGlobal.getFrame(), true);
		// The field initializers have already run, so the tree is set here before createToolBar,
		// whose buildControls reads recordTree.
		setRecordTree(tree);
		
		// Components are created in the order page panel, scroll pane, toolbar; buildLayout below
		// needs all three to exist.
		if( stateFlag == 0 )
		{
			if( pagePanel == null ) 
				createPagePanel();
			
			if( stateFlag == 0 )
			{
				if( scrollPane == null ) 
					scrollPane = new StatusScrollPane();
				
				if( stateFlag == 0 )
				{
					if( toolBar == null ) 
						createToolBar();
				}
			}
		}
		
		// Adds the toolbar and scroll pane to the content pane and installs the window, scroll and
		// Escape-key listeners.
		buildLayout();
	}

	private void setRecordTree(RecordTree tree)
	{
		recordTree = tree;
	}

	/**
	* Load preview document
	* 
	*/
	protected void loadDocument( PFDocument document, RecordTree recordTree ) 
	{
		// The flag is read once so every later check in the method sees the same value.
		int current = stateFlag;
		
		setRecordTree(recordTree);
		
		this.document = document;
		// The document must be non-null; the title is the prefix followed by its name.
		setTitle(titlePrefix + this.document.getDocumentName());
		
		// Each load starts at level 7, fitting the widest page to the viewport width.
		zoomLevel = 7;
		setZoom(zoomLevel);
		
		// Scrolls back to the top-left so the first page shows after switching documents.
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
		printRequested = false;
		pack();
		
		// A stored x at or beyond the screen width is dropped; for example x = 2000 on a 1920-wide
		// screen becomes 0.
		int x = AProperties.getInt(resourceKeys[1]);
		
		// ignore a stored position beyond the screen width
		if( (double) x >= Toolkit.getDefaultToolkit().getScreenSize().getWidth() )
			x = 0;
		
		int y = AProperties.getInt(resourceKeys[0]);
		
		// The stored position is applied only when at least one coordinate is positive; otherwise
		// the location left by pack is kept.
		if( x > 0 || y > 0 ) 
			setLocation(x, y);
		
		if( recordTree != null ) 
		{
			HostSystem hostSystem = AGlobal.getHostSystem();
			
			if( current == 0 )
			{
				// The box starts checked only when the current record's state is VALIDATED.
				if( isExamValidated() )
				{
					validationCheckBox.setSelected(true);
					
					if( current != 0 )
						validationCheckBox.setSelected(false);
				}
				else
					validationCheckBox.setSelected(false);
			}
			else
				validationCheckBox.setSelected(false);
			
			if( current == 0 )
			{
				// The box is disabled only when a host system exists and refuses validation for
				// this tree; with no host system it is enabled.
				if( hostSystem != null && !hostSystem.canValidateExam(recordTree) )
				{
					validationCheckBox.setEnabled(false);
				}
				else
					validationCheckBox.setEnabled(true);
				
				if( current != 0 )
					validationCheckBox.setEnabled(false);
			}
			
			if( current == 0 )
			{
				// When validation applies to the current record the box is shown and enabled,
				// overriding the host-system result above; otherwise it is hidden and disabled.
				if( DataAccessController.getDataController().validationEnabledForExam(recordTree, recordTree.getCurrentRecord(resourceKeys[2])) ) 
				{
					validationCheckBox.setVisible(true);
					validationCheckBox.setEnabled(true);
					
					if( current != 0 )
					{
						validationCheckBox.setVisible(false);
						validationCheckBox.setEnabled(false);
					}
				}
				else
				{
					validationCheckBox.setVisible(false);
					validationCheckBox.setEnabled(false);
				}
			}

		}
		
		Lang.setOrientation(this);
		
		if( current != 0 )
			return;
		
		// Because the dialog is modal, setVisible blocks here, so the bounds saved on the next
		// line are taken after the dialog has been hidden.
		if( AGlobal.getFrame() != null ) 
			setVisible(true);
		
		savedBounds = getBounds();
	} 
	
	/**
	* create the actual page panel
	* 
	*/
	protected void createPagePanel() 
	{ 
		// Subclasses may override this to supply their own workspace panel; the constructor calls
		// it before the scroll pane exists.
		pagePanel = new GeneralPagePanel(); 
	}
	
	/**
	* create the tool bar for this
	* 
	*/
	protected void createToolBar() 
	{ 
		// Subclasses may override this to supply another toolbar; it runs after the record tree is
		// set but before any document is loaded.
		toolBar = new PFPrintPreviewToolBar(); 
	}
	
	/**
	* Check to see if the exam has been verified
	* 
	*/
	protected boolean isExamValidated() 
	{
		// Returns false when no record tree is set; otherwise it asks the data controller for the
		// state of the tree's current record.
		boolean result = false;
		
		if( recordTree != null )
			result = DataAccessController.getDataController().getValidateState(recordTree, recordTree.getCurrentRecord(resourceKeys[2])) == ValidationState.VALIDATED;
	
		return( result ); 
	} 
	
	/**
	* Return the phrase resources
	* 
	*/
	protected static AResource getResource2() 
	{
		// Loads the bundle for the current locale lazily, only when Lang reports that the cached
		// one needs loading; the cast requires the bundle class to be an AResource.
		int current = stateFlag;
		
		AResource result = resource;
		
		if( current == 0 )
		{
			if( Lang.resourceRequiresLoading(result) ) 
				resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
	
			result = resource;
		}
		
		return( result ); 
	} 
	
	
	/**
	* Set the active print document
	* 
	*/
	public void setDocument( PFDocument document ) 
	{ 
		// Replaces the reference only; unlike loadDocument it leaves the title, zoom and scroll
		// position unchanged.
		this.document = document; 
	}
	
	/**
	* Set the print zoom level
	* 
	*/
	public void setZoom( int level ) 
	{
		// Levels 0 to 6 index zoomSteps, 7 fits the width and 8 fits the whole page; any other
		// level throws from the array lookup. Example: a 600x700 viewport with 595x842 pages gives
		// a max width of 615 and a max height of 862, so level 7 yields 600/615 ≈ 0.976 and level
		// 8 takes the smaller value 700/862 ≈ 0.812.
		int current = stateFlag;
		
		double max_height = pagePanel.getMaxHeight();
		
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		
		switch ( level )
		{
			case 7:
				// fit the page width
				zoomFactor = (double) scrollPane.getViewport().getWidth() / pagePanel.getMaxWidth(); 
				break;
			
			case 8:
				// fit the whole page
				zoomFactor = Math.min((double) scrollPane.getViewport().getWidth() / pagePanel.getMaxWidth(), (double) scrollPane.getViewport().getHeight() / max_height); 
				break;
				
			default:
				zoomFactor = zoomSteps[level];
				break;
		}
		
		pagePanel.setZoom(zoomFactor);
		
		// One block scroll moves one scaled page height, one unit scroll an eighth of it; at zoom
		// 0.812 and height 862 that is 699 and 87 pixels.
		int yInc = (int) ( max_height * zoomFactor );
		scrollBar.setBlockIncrement(yInc);
		scrollBar.setUnitIncrement(yInc / 8);
		
		if( current == 0 ) 
		{
			zoomLevel = level;
			// Focus goes back to the page panel so keyboard scrolling works after the combo or a
			// button is used.
			pagePanel.requestFocus();
		}

	}
	
	// --------------------------------- Print utilities --------------------------------

	/**
	* Set the print flag
	* 
	*/
	public void print() 
	{
		// Hiding the modal dialog returns control to whoever showed it; the flag is what doPrint
		// reports.
		printRequested = true;
		setVisible(false);
	}

	/**
	* Check to see if the print has been requested
	* 
	*/
	public boolean doPrint() 
	{
		// Persists x, y, width and height under the same keys loadDocument and getPreferredSize
		// read, substituting the pre-full-screen bounds so the next opening does not start full
		// size; then returns printRequested.
		int current = stateFlag;
		
		Rectangle bounds = getBounds();
		
		boolean res = fullScreen;
		
		if( current == 0 )
		{
			if( res ) 
				res = fullScreen;
			
			if( current == 0 )
			{
				if( res ) 
					bounds = savedBounds;
				
				AProperties.set(resourceKeys[1], "" + bounds.x);
				AProperties.set(resourceKeys[0], "" + bounds.y);
				AProperties.set(resourceKeys[7], "" + bounds.width);
				AProperties.set(resourceKeys[6], "" + bounds.height);
			}
			
			res = printRequested;
		}
		
		return( res );
	}
	
	/**
	* Return the preferred size for this window
	* 
	*/
	@Override
	public Dimension getPreferredSize()
	{
		// Uses the stored size only when both sides are positive and strictly smaller than the
		// screen. Otherwise the height becomes the screen height minus 40 and the width two thirds
		// of that; for a 1920x1080 screen this gives 693x1040.
		int current = stateFlag;
		
		Dimension dim = getToolkit().getScreenSize();
		int width = AProperties.getInt(resourceKeys[7]); 
		int height = AProperties.getInt(resourceKeys[6]); 
		
		if( current == 0 )
		{
			// use the stored size only when it fits on the screen
			if( width > 0 && width < dim.width && height > 0 && height < dim.height ) 
			{
				dim.width = width;
				dim.height = height;
				
				return( dim );
			}
			
			dim.height -= 40;
		}
		
		int h = dim.height * 2 / 3;
		
		dim.width = h;

		return( dim );
	}
	
	/**
	* Layout all interface components
	* 
	*/
	private void buildLayout() 
	{
		// The toolbar and scroll pane are placed with BorderLayout constraint strings from the
		// table, and the page panel becomes the scroll pane's view.
		getContentPane().setLayout(layout);
		
		getContentPane().add(toolBar, resourceKeys[4]);
		getContentPane().add(scrollPane, resourceKeys[3]);
		
		scrollPane.setViewportView(pagePanel);
		
		// The window's close button does nothing by default; the registered window listeners
		// handle closing instead.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		addComponentListener(new PreviewResizeAdapter(this));
		addWindowListener(new WindowCloseFocusListener(this));
		scrollPane.getVerticalScrollBar().addAdjustmentListener(this);
		CloseAction closeAction = new CloseAction(this, resourceKeys[5]);
		getRootPane().getActionMap().put(resourceKeys[5], closeAction); 
		
		// Escape is bound to the same action key under which closeAction was stored, so the key
		// works anywhere in the focused window.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), resourceKeys[5]);
		addWindowListener(new PreviewWindowCloseListener(this));
	}

	/**
	* Close this window
	* 
	*/	
	final void closePreview() 
	{
		// Hiding leaves printRequested untouched, so doPrint reports false unless print was called
		// first.
		setVisible(false);
	}
	
	//---------------------------------------------------------------
	// implements AdjustmentListener
	//
	
	@Override
	public void adjustmentValueChanged( AdjustmentEvent e ) 
	{
		// The vertical scroll value is in scaled pixels and is mapped to the page at that offset;
		// a value past the last page yields null and the labels keep their previous text.
		PFPage page = pagePanel.getPageAt(e.getValue());
		
		if( stateFlag == 0 )
		{
			if( page == null ) 
				return;
			
			scrollPane.scrollBar.startButton.setText(page.getPageNumberText());
		}
		
		scrollPane.scrollBar.endButton.setText(page.getPageSizeText());
	}
	
	//------------------------------------------------------------------
	// switch the main view to full screen
	
	public void toggleScreen() 
	{
		// When already in full screen this restores savedBounds and returns; otherwise it records
		// the current bounds, moves the dialog to 0,0 and sizes it to the whole screen.
		int current = stateFlag;
		boolean res = fullScreen;
		
		if( current == 0 )
		{
			if( res ) 
			{
				res = fullScreen;
				
				if( res ) 
				{
					fullScreen = false;
					setBounds(savedBounds);
					
					if( res )
						return;
				}
			}
			
			savedBounds = getBounds();
		}

		Dimension dim = getToolkit().getScreenSize();
		
		setLocation(0, 0);
		setSize(dim);
		
		fullScreen = true;
	}
	
	/**
	* Create a small flat tool bar button with the given icon
	* 
	*/
	public static JButton createToolButton( ImageIcon icon )
	{
		// Produces a borderless 25x25 button that never takes focus, sharing the hover listener
		// built by the static initializer.
		JButton button = new JButton(icon);
		
		button.setAlignmentY(0.5F);
		button.setPreferredSize(new Dimension(25, 25));
		button.setMinimumSize(new Dimension(25, 25));
		button.setMaximumSize(new Dimension(25, 25));
		button.setBorderPainted(false);
		button.setRequestFocusEnabled(false);
		button.setMargin(new Insets(1, 1, 1, 1));
		button.addMouseListener(buttonMouseListener);
		
		return( button );
	}
	
	//---------------------------------------------------------------------
	/**
	* This class appends a scroll bar with additional paging functionality
	* 
	*/
	protected class StatusScrollPane extends JScrollPane 
	{
		/**
		 * Assigned when the JScrollPane constructor calls createHorizontalScrollBar; having no
		 * initializer, the field keeps that value afterwards.
		 */
		StatusScrollBar scrollBar;
		
		/**
		* Dynamic construction
		* 
		*/
		public StatusScrollPane() 
		{
			// The horizontal bar is always shown so the page status buttons stay visible even when
			// the page fits the width.
			setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		} 
		
		/**
		* Create and return a new status scroll bar
		* 
		*/
		@Override
		public JScrollBar createHorizontalScrollBar() 
		{
			scrollBar = new StatusScrollBar(); 
			return( scrollBar );
		} 
		
		/**
		* Return the status bar embedded with this component
		* 
		*/	
		public StatusScrollBar getScrollBar() 
		{ 
			return( scrollBar ); 
		}
	}

	// ------------------------------STATUS SCROLL BAR ------------------------------------
	// this is a specialized sub class of JScrollBar - that adds status display
	/**
	* This class provides additional data fields available with the scroll bar
	* 
	*/
	protected class StatusScrollBar extends JScrollBar
	{
		/**
		* default serial id
		* 
		*/
		private static final long serialVersionUID = 1L;

		/**
		 * The real scroll bar that does the scrolling; the outer bar acts as a container, and
		 * every model, increment, value and listener method forwards here. Methods the JScrollBar
		 * constructor calls, such as updateUI, run before this initializer resets the field, so
		 * the constructor body calls createDelegate again.
		 */
		JScrollBar delegate = null;
		
		// ---------------------------------- encoded string table ---------------------------------
		
		private final static String[] resourceKeys;

		static 
		{
			String[] keys = new String[2];
			String[] target = keys;
			int slot = 0;
			String encoded = "";
			int step = -1;
			
			decode: while ( true )
			{
				int currentStep = step;
				char[] chars = encoded.toCharArray();
				int length = chars.length;
				int pos = 0;
				int end = length;
				char[] buffer = chars;
				int phase;
				
				if ( length == 1 )
				{
					phase = 0;
				}
				else
				{
					phase = 1;
				}
				
				while ( true )
				{
					if ( phase == 0 )
					{
						char[] work = buffer;
						int at = pos;
						
						while ( true )
						{
							char c = work[at];
							int mask;
							
							switch ( pos % 5 )
							{
								case 0:
									mask = 117;
									break;
									
								case 1:
									mask = 2;
									break;
									
								case 2:
									mask = 21;
									break;
									
								case 3:
									mask = 20;
									break;
									
								default:
									mask = 59;
									break;
							}
							
							work[at] = (char) (c ^ mask);
							pos += 1;
							
							if ( end != 0 )
							{
								break;
							}
							
							work = buffer;
							at = end;
						}
						
						phase = 1;
						continue;
					}
					
					if ( end <= pos )
					{
						String value = new String(buffer).intern();
						
						switch ( currentStep )
						{
							case 0:
								target[slot] = value;
								resourceKeys = keys;
								break decode;
								
							default:
								target[slot] = value;
								target = keys;
								slot = 1;
								encoded = "";
								step = 0;
								continue decode;
						}
					}
					
					phase = 0;
				}
			}
		}
		
		/**
		 * Both labels are replaced by adjustmentValueChanged with the page number text and page
		 * size text of the page in view.
		 */
		private JButton startButton = new StatusScrollButton(this, resourceKeys[0]);
		JButton endButton = new StatusScrollButton(this, resourceKeys[1]);
		JPanel statusPanel = new JPanel();
		/**
		 * A wide button given the preview itself; it sits first in the status panel.
		 */
		JButton statusItem;

		/**
		* Append a new status panel component for this scroll bar
		* 
		*/
		public void addStatus( Component c ) 
		{ 
			statusPanel.add( c ); 
		}

		/**
		* Construction
		* 
		*/
		public StatusScrollBar()
		{
			// A horizontal BoxLayout places, left to right, the start and end buttons, the status
			// panel and the delegate bar.
			super(JScrollBar.HORIZONTAL);
			statusItem = new StatusScrollWideButton(this, PFAbstractPreview.this);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			createDelegate();
			
			add(startButton);
			add(endButton);
			endButton.setMargin(new Insets(0, 15, 0, 15));
			statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
			statusPanel.add(statusItem);
			add(statusPanel);
			add(delegate);
			// These fixed increments apply to the horizontal bar; setZoom adjusts only the
			// vertical one.
			delegate.setBlockIncrement(100);
			delegate.setUnitIncrement(50);
		}
		
		// ------------------------ SCROLL BAR DELEGATE METHODS --------------------------------
		// delegate methods for scroll bar component controller

		@Override
		public ScrollBarUI getUI()
		{
			return(delegate.getUI());
		}
		
		@Override
		public void updateUI()
		{
			// The delegate is created only when absent, then refreshed to the current look and
			// feel.
			createDelegate();
			delegate.updateUI();
		}
		
		@Override
		public String getUIClassID()
		{
			return(delegate.getUIClassID());
		}
		
		@Override
		public int getOrientation()
		{
			return(delegate.getOrientation());
		}
		
		@Override
		public void setOrientation( int orientation )
		{
			delegate.setOrientation(orientation);
		}
		
		@Override
		public BoundedRangeModel getModel()
		{
			return(delegate.getModel());
		}
		
		@Override
		public void setModel(BoundedRangeModel newModel)
		{
			delegate.setModel(newModel);
		}
		
		@Override
		public int getUnitIncrement(int direction)
		{
			return(delegate.getUnitIncrement(direction));
		}
		
		@Override
		public void setUnitIncrement(int unitIncrement)
		{
			delegate.setUnitIncrement(unitIncrement);
		}
		
		@Override
		public int getBlockIncrement(int direction)
		{
			return(delegate.getBlockIncrement(direction));
		}
		
		@Override
		public void setBlockIncrement(int blockIncrement)
		{
			delegate.setBlockIncrement(blockIncrement);
		}
		
		@Override
		public int getUnitIncrement()
		{
			return(delegate.getUnitIncrement());
		}
		
		@Override
		public int getBlockIncrement()
		{
			return(delegate.getBlockIncrement());
		}

		@Override
		public int getValue()
		{
			return(delegate.getValue());
		}
		
		@Override
		public void setValue(int value)
		{
			delegate.setValue(value);
		}
		
		@Override
		public int getVisibleAmount()
		{
			return(delegate.getVisibleAmount());
		}
		
		@Override
		public void setVisibleAmount(int extent)
		{
			delegate.setVisibleAmount(extent);
		}
		
		@Override
		public int getMinimum()
		{
			return(delegate.getMinimum());
		}
		
		@Override
		public void setMinimum(int minimum)
		{
			delegate.setMinimum(minimum);
		}
		
		@Override
		public int getMaximum()
		{
			return(delegate.getMaximum());
		}
		
		@Override
		public void setMaximum(int maximum)
		{
			delegate.setMaximum(maximum);
		}

		@Override
		public boolean getValueIsAdjusting()
		{
			return(delegate.getValueIsAdjusting());
		}
		
		@Override
		public void setValueIsAdjusting(boolean b)
		{
			delegate.setValueIsAdjusting(b);
		}
		
		@Override
		public void setValues(int newValue, int newExtent, int newMin, int newMax)
		{
			delegate.setValues(newValue, newExtent, newMin, newMax);
		}
		
		@Override
		public void addAdjustmentListener(AdjustmentListener l)
		{
			delegate.addAdjustmentListener(l);
		}
		
		@Override
		public void removeAdjustmentListener(AdjustmentListener l)
		{
			delegate.removeAdjustmentListener(l);
		}
		
		@Override
		public void setEnabled(boolean x)
		{
			delegate.setEnabled(x);
		}

		/**
		 * In normal operation an existing delegate is kept, so repeated look-and-feel updates do
		 * not replace the bar the scroll pane is using.
		 */
		private void createDelegate()
		{
			if( stateFlag == 0 )
			{
				if( delegate != null ) 
					return; 
			}
			
			delegate = new JScrollBar(JScrollBar.HORIZONTAL);
		}
	}
	
	// --------------------------------------------------------------------------------------
	/**
	* Preview toolbar
	* 
	*/
	public class PFPrintPreviewToolBar extends JToolBar implements ActionListener, ItemListener 
	{
		/**
		* default serial id
		* 
		*/
		private static final long serialVersionUID = 1L;
		
		/**
		 * The buttons are built in buildControls; the zoom handlers enable and disable the two
		 * zoom buttons at the ends of zoomSteps.
		 */
		public JButton printButton, zoomOutButton, zoomInButton, fullScreenButton, closeButton;
		final PFAbstractPreview preview = PFAbstractPreview.this;
		/**
		 * Index order matches setZoom levels: 0 to 6 are zoomSteps entries, 7 fits the width and 8
		 * fits the page.
		 */
		public JComboBox zoomCombo = new AComboBox();
		private JPanel mainPanel = new JPanel();
		/**
		 * Holds the buttons, separators and zoom combo in one row inside mainPanel.
		 */
		protected Box buttonBox = new Box(0); // BoxLayout.X_AXIS
		
		// --------------------------------- encoded string table ---------------------------------

		private static final String[] rkeys;

		static 
		{
			// Same state machine as the outer table with its own masks, filling 35 slots in order:
			// slot 0 from the default branch, slots 1 to 34 from steps 0 to 33.
			String[] keys = new String[35];
			String[] target = keys;
			int slot = 0;
			String encoded = "";
			int step = -1;
			
			decode: while ( true )
			{
				int currentStep = step;
				char[] chars = encoded.toCharArray();
				int length = chars.length;
				int pos = 0;
				int end = length;
				char[] buffer = chars;
				int phase;
				
				if ( length == 1 )
				{
					phase = 0;
				}
				else
				{
					phase = 1;
				}
				
				while ( true )
				{
					if ( phase == 0 )
					{
						char[] work = buffer;
						int at = pos;
						
						while ( true )
						{
							char c = work[at];
							int mask;
							
							switch ( pos % 5 )
							{
								case 0:
									mask = 112;
									break;
									
								case 1:
									mask = 109;
									break;
									
								case 2:
									mask = 31;
									break;
									
								case 3:
									mask = 9;
									break;
									
								default:
									mask = 34;
									break;
							}
							
							work[at] = (char) (c ^ mask);
							pos += 1;
							
							if ( end != 0 )
							{
								break;
							}
							
							work = buffer;
							at = end;
						}
						
						phase = 1;
						continue;
					}
					
					if ( end <= pos )
					{
						String value = new String(buffer).intern();
						
						switch ( currentStep )
						{
							case 0:
								target[slot] = value;
								target = keys;
								slot = 2;
								encoded = "";
								step = 1;
								continue decode;
								
							case 1:
								target[slot] = value;
								target = keys;
								slot = 3;
								encoded = "";
								step = 2;
								continue decode;
								
							case 2:
								target[slot] = value;
								target = keys;
								slot = 4;
								encoded = "";
								step = 3;
								continue decode;
								
							case 3:
								target[slot] = value;
								target = keys;
								slot = 5;
								encoded = "";
								step = 4;
								continue decode;
								
							case 4:
								target[slot] = value;
								target = keys;
								slot = 6;
								encoded = "";
								step = 5;
								continue decode;
								
							case 5:
								target[slot] = value;
								target = keys;
								slot = 7;
								encoded = "";
								step = 6;
								continue decode;
								
							case 6:
								target[slot] = value;
								target = keys;
								slot = 8;
								encoded = "";
								step = 7;
								continue decode;
								
							case 7:
								target[slot] = value;
								target = keys;
								slot = 9;
								encoded = "";
								step = 8;
								continue decode;
								
							case 8:
								target[slot] = value;
								target = keys;
								slot = 10;
								encoded = "";
								step = 9;
								continue decode;
								
							case 9:
								target[slot] = value;
								target = keys;
								slot = 11;
								encoded = "";
								step = 10;
								continue decode;
								
							case 10:
								target[slot] = value;
								target = keys;
								slot = 12;
								encoded = "";
								step = 11;
								continue decode;
								
							case 11:
								target[slot] = value;
								target = keys;
								slot = 13;
								encoded = "";
								step = 12;
								continue decode;
								
							case 12:
								target[slot] = value;
								target = keys;
								slot = 14;
								encoded = "";
								step = 13;
								continue decode;
								
							case 13:
								target[slot] = value;
								target = keys;
								slot = 15;
								encoded = "";
								step = 14;
								continue decode;
								
							case 14:
								target[slot] = value;
								target = keys;
								slot = 16;
								encoded = "";
								step = 15;
								continue decode;
								
							case 15:
								target[slot] = value;
								target = keys;
								slot = 17;
								encoded = "";
								step = 16;
								continue decode;
								
							case 16:
								target[slot] = value;
								target = keys;
								slot = 18;
								encoded = "";
								step = 17;
								continue decode;
								
							case 17:
								target[slot] = value;
								target = keys;
								slot = 19;
								encoded = "";
								step = 18;
								continue decode;
								
							case 18:
								target[slot] = value;
								target = keys;
								slot = 20;
								encoded = "";
								step = 19;
								continue decode;
								
							case 19:
								target[slot] = value;
								target = keys;
								slot = 21;
								encoded = "";
								step = 20;
								continue decode;
								
							case 20:
								target[slot] = value;
								target = keys;
								slot = 22;
								encoded = "";
								step = 21;
								continue decode;
								
							case 21:
								target[slot] = value;
								target = keys;
								slot = 23;
								encoded = "";
								step = 22;
								continue decode;
								
							case 22:
								target[slot] = value;
								target = keys;
								slot = 24;
								encoded = "";
								step = 23;
								continue decode;
								
							case 23:
								target[slot] = value;
								target = keys;
								slot = 25;
								encoded = "";
								step = 24;
								continue decode;
								
							case 24:
								target[slot] = value;
								target = keys;
								slot = 26;
								encoded = "";
								step = 25;
								continue decode;
								
							case 25:
								target[slot] = value;
								target = keys;
								slot = 27;
								encoded = "";
								step = 26;
								continue decode;
								
							case 26:
								target[slot] = value;
								target = keys;
								slot = 28;
								encoded = "";
								step = 27;
								continue decode;
								
							case 27:
								target[slot] = value;
								target = keys;
								slot = 29;
								encoded = "";
								step = 28;
								continue decode;
								
							case 28:
								target[slot] = value;
								target = keys;
								slot = 30;
								encoded = "";
								step = 29;
								continue decode;
								
							case 29:
								target[slot] = value;
								target = keys;
								slot = 31;
								encoded = "";
								step = 30;
								continue decode;
								
							case 30:
								target[slot] = value;
								target = keys;
								slot = 32;
								encoded = "";
								step = 31;
								continue decode;
								
							case 31:
								target[slot] = value;
								target = keys;
								slot = 33;
								encoded = "";
								step = 32;
								continue decode;
								
							case 32:
								target[slot] = value;
								target = keys;
								slot = 34;
								encoded = "";
								step = 33;
								continue decode;
								
							case 33:
								target[slot] = value;
								rkeys = keys;
								break decode;
								
							default:
								target[slot] = value;
								target = keys;
								slot = 1;
								encoded = "";
								step = 0;
								continue decode;
						}
					}
					
					phase = 0;
				}
			}
		}
		
		/**
		* Dynamic construction
		* 
		*/
		public PFPrintPreviewToolBar() 
		{
			// All controls must exist in mainPanel before it is added to the toolbar.
			buildControls();
			add(mainPanel);
		}
		
		// --------------------------------- toolbar panel builder -------------------------------
		
		protected void addSeparator( Box b ) 
		{ 
			// A 5-pixel gap on each side of a vertical separator between button groups.
			b.add(Box.createHorizontalStrut(5));
			b.add(new JSeparator(SwingConstants.VERTICAL));
			b.add(Box.createHorizontalStrut(5));
		}

		
		/**
		* Build the button box for this
		* 
		*/
		protected void buildControls() 
		{
			// Called from the toolbar constructor during the preview constructor, so recordTree is
			// set but no document is loaded yet.
			int current = stateFlag;
			ImageIcon icon;
			
			mainPanel.setLayout(new BorderLayout());
			// Also caches the bundle in the shared static field used by getResource2.
			resource = getResource2();
			
			icon = new ImageIcon(getClass().getResource(rkeys[21]));
			printButton = createToolButton(icon);
			printButton.setActionCommand(rkeys[9]);
			printButton.addActionListener(this);
			
			buttonBox.add(printButton);
			addSeparator(buttonBox);
			
			icon = new ImageIcon(getClass().getResource(rkeys[0]));
			zoomInButton = createToolButton(icon);
			zoomInButton.setActionCommand(rkeys[17]);
			zoomInButton.setToolTipText(resource.getString(rkeys[16]));
			zoomInButton.addActionListener(this);
			
			buttonBox.add(zoomInButton);
			// Seven fixed labels first, then two localized labels for the fit modes; this order
			// must stay aligned with zoomSteps and setZoom levels.
			zoomCombo.addItem(rkeys[25]);
			zoomCombo.addItem(rkeys[6]);
			zoomCombo.addItem(rkeys[1]);
			zoomCombo.addItem(rkeys[2]);
			zoomCombo.addItem(rkeys[11]);
			zoomCombo.addItem(rkeys[20]);
			zoomCombo.addItem(rkeys[15]);
			zoomCombo.addItem(resource.getString(rkeys[24]));
			zoomCombo.addItem(resource.getString(rkeys[13]));
			// Index 7 is selected before the item listener is added, so no setZoom runs while the
			// document is still null.
			zoomCombo.setSelectedIndex(7);
			zoomCombo.addItemListener(this);
			// The list shows every entry without scrolling.
			zoomCombo.setMaximumRowCount(zoomCombo.getItemCount());
			
			buttonBox.add(zoomCombo, rkeys[12]);
			
			Dimension d = zoomCombo.getPreferredSize();
			
			// Capping the maximum size keeps the box layout from stretching the combo across the
			// toolbar.
			zoomCombo.setMaximumSize(d);
			
			icon = new ImageIcon(getClass().getResource(rkeys[18]));
			zoomOutButton = createToolButton(icon);
			zoomOutButton.setActionCommand(rkeys[19]);
			zoomOutButton.setToolTipText(resource.getString(rkeys[4]));
			zoomOutButton.addActionListener(this);
			
			buttonBox.add(zoomOutButton);
			addSeparator(buttonBox);
			
			icon = new ImageIcon(getClass().getResource(rkeys[7]));
			fullScreenButton = createToolButton(icon);
			fullScreenButton.setActionCommand(rkeys[10]);
			fullScreenButton.addActionListener(this);
			fullScreenButton.setToolTipText(resource.getString(rkeys[22]));
			
			buttonBox.add(fullScreenButton);
			addSeparator(buttonBox);
			
			closeButton = new JButton(resource.getString(rkeys[5]));
			closeButton.setActionCommand(rkeys[3]);
			closeButton.addActionListener(this);
			
			buttonBox.add(closeButton, rkeys[14]);
			
			mainPanel.add(buttonBox, rkeys[12]);
			
			// Created unconditionally and disabled, but added to the toolbar only when a record
			// tree exists.
			validationCheckBox = new ACheckBox(resource.getString(rkeys[8]));
			validationCheckBox.setEnabled(false);
			
			if( recordTree != null )
			{
				RecordTree savedRec = recordTree;
				// Shows and enables the box only when validation is enabled for the tree's current
				// record.
				boolean res = DataAccessController.getDataController().validationEnabledForExam(savedRec, recordTree.getCurrentRecord(rkeys[23]));
				
				if( current == 0 )
				{
					if( res ) 
					{
						validationCheckBox.setVisible(true);
						validationCheckBox.setEnabled(true);
						
						if( current != 0 )
						{
							AResource.verbose = !AResource.verbose;
				
							validationCheckBox.setVisible(false);
							validationCheckBox.setEnabled(false);
						}
					}
					else
					{
						validationCheckBox.setVisible(false);
						validationCheckBox.setEnabled(false);
					}
				}

				// Check-box clicks go through this listener, which holds the toolbar and so can
				// reach requestValidation.
				ToolBarActionListener listener = new ToolBarActionListener(this);
				validationCheckBox.addActionListener(listener);
				
				mainPanel.add(validationCheckBox, rkeys[14]);
				// The initial checked state mirrors whether the current record is already
				// VALIDATED.
				validationCheckBox.setSelected( isExamValidated() );
			}
	
		} 
		
		// ------------------------------ real time validation ---------------------------------

		/**
		* Ask for authentication before the validation state is changed
		* 
		*/
		protected void requestValidation()
		{
			// Chooses among three routes: an unvalidated or modified exam asks the current user to
			// authenticate; an exam validated by the current user goes straight to
			// updateValidation; an exam validated by someone else asks that validating user to
			// authenticate. The bundle is loaded afresh on each call for the prompt texts.
			int current = stateFlag;
		
			ResourceBundle bundle = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
			int id = recordTree.getCurrentRecord(rkeys[23]);
			ValidationState vstate = DataAccessController.getDataController().getValidateState(recordTree, id);
			String user = DataAccessController.getDataController().examValidatedBy(recordTree, id);
			
			if( current == 0 )
			{
				if( vstate == ValidationState.NOT_VALIDATED || vstate == ValidationState.VALIDATE_MODIFIED ) 
				{
					AuthenticationMngr.getAuthMngr().checkAccessAuthenticate(AGlobal.getCurrentUser(), 22,
						new ToolBarAuthSessionListener(this),
						AGlobal.getAuthenticationProvider().getAuthenticationInteractionObject(
							bundle.getString(rkeys[31]),
							bundle.getString(rkeys[32]), 
							new PrintPreviewUserFilter(this)));
					
					if( current == 0 )
						return;
				}
			}
			
			// the user who validated the exam may change it directly
			if( user != null && user.equals(AGlobal.getCurrentUser().getUserName()) )
			{
				updateValidation();
				
				if( current == 0 )
					return;
			}

			// Account info is built from the validating user's name, so that user is the one asked
			// to authenticate.
			AuthenticationMngr.getAuthMngr().checkAccessAuthenticateUser(22,
				new ToolBarAuthSessionListener2(this),
				AGlobal.getAuthenticationProvider().getUserAuthenticationInteractionObject(
					bundle.getString(rkeys[31]),
					bundle.getString(rkeys[30]),
					AGlobal.getAuthenticationProvider().createNewAccountInfoObject(user, null)));
			
		}
		
		/**
		* Process request for validation
		* 
		*/
		protected void updateValidation()
		{
			// Applies the check box to the current record: checking validates only when no one has
			// validated yet or the exam was modified; clearing removes an existing validation. The
			// host system is told first and a refusal stops before any data change; the record
			// tree is written after each change, and any exception goes to ErrorReport.
			int current = stateFlag;
			
			int id = recordTree.getCurrentRecord(rkeys[23]);
			
			ValidationState vstate = DataAccessController.getDataController().getValidateState(recordTree, id);
			String user = DataAccessController.getDataController().examValidatedBy(recordTree, id);
			
			try
			{
				int n = 0;
				
				// validate only when nobody has validated yet or the exam was modified since
				if( user == null || user.length() == 0 || vstate == ValidationState.VALIDATE_MODIFIED ) 
					n = validationCheckBox.isSelected() ? 1 : 0;
				
				HostSystem hostSystem = null;
				
				if( n != 0 ) 
				{
					
					hostSystem = AGlobal.getHostSystem();
					
					if( current == 0 )
					{
						if( hostSystem != null )
						{
							PrintStream ps = System.out;
							
							String outStr = rkeys[27] + hostSystem;
							ps.println(outStr);
							
							if( current == 0 )
							{
								// A host system that refuses validation leaves the stored state
								// untouched and returns before the data controller is called.
								if( !hostSystem.validateExam(recordTree) ) 
							    {
									String errStr = rkeys[26];
									System.out.println(errStr);
									
									if( current == 0 )
										return;
								}
								
								ps = System.out;
								outStr = rkeys[29];
							}
							
							ps.println(outStr);
						}
					}
					
					// Records the current user as validator, then writes the tree so the change is
					// persisted.
					DataAccessController.getDataController().validateExam(recordTree, AGlobal.getCurrentUser().getUserName(), id); 
					user = AGlobal.getCurrentUser().getUserName();
					
					vstate = ValidationState.VALIDATED;
					recordTree.writeData(false);
					
					if( current == 0 )
						return;
				}

				if( current == 0 )
				{
					// remove the validation when the box was cleared
					if( ( user != null && user.length() > 0 || vstate == ValidationState.VALIDATE_MODIFIED ) && !validationCheckBox.isSelected() ) 
					{
						hostSystem = AGlobal.getHostSystem();
						
						if( current == 0 )
						{
							if( hostSystem != null )
							{
								PrintStream ps = System.out;
								String outStr = rkeys[28] + hostSystem;
								ps.println(outStr);
								
								if( current == 0 )
								{
									// As with validating, a host refusal stops before the data
									// controller removes the validation.
									if( !hostSystem.unvalidateExam(recordTree) ) 
								    {
										String outStr2 = rkeys[26];
										System.out.println(outStr2);
										
										if( current == 0 )
											return;
									}
									
									ps = System.out;
									
									outStr = rkeys[29];
								}
								
								ps.println(outStr);
							}
						}
						
						// Clears the validation and writes the tree; the local variables are reset
						// to match the new stored state.
						DataAccessController.getDataController().invalidateExam(recordTree, id);
	
						user = null;
						vstate = ValidationState.NOT_VALIDATED;
						recordTree.writeData(false);
					}
				}
			}
			catch( Exception ex ) 
			{ 
				ErrorReport.process( ex); 
			}
		} 
		
		//------------------------------------------------------------------------------------
		// implements ActionListener
		//
		@Override
		public void actionPerformed( ActionEvent e )
		{
			// Compares the command with table entries in turn: print, full screen, the two zoom
			// commands, close and a PDF command; each match handles the event and returns.
			int current = stateFlag;
			
			String actionCommand = e.getActionCommand();
			
			boolean res = actionCommand.equals( rkeys[9] );
			
			if( current == 0 )
			{
				if( res )
				{
					PFAbstractPreview.this.print();
					
					if( current == 0 )
						return;
				}
				
				res = actionCommand.equals( rkeys[10] );
			}
			
			if( current == 0 )
			{
				if( res )
				{
					toggleScreen();
					
					if( current == 0 )
						return;
				}
				
				res = actionCommand.equals( rkeys[19] );
			}
			
			if( current == 0 )
			{
				if( res )
				{
					// For zoomOutButton's command: scans from the last, smallest step toward index
					// 0 and takes the first step larger than zoomFactor. Example: zoomFactor 0.6
					// skips 0.1, 0.25 and 0.5 and selects index 3 (0.75); if no step is larger the
					// loop ends with no change.
					int i = zoomSteps.length - 1;
					zoomInButton.setEnabled( true );
					
					while ( true )
					{
						int res2 = i;
						
						if( current == 0 )
						{
							if( res2 < 0 ) 
								break;
							
							if( current == 0 )
							{
								double dcurrent = zoomSteps[i];
								res2 = dcurrent > zoomFactor ? 1 : dcurrent == zoomFactor ? 0 : -1;
				
								if( current != 0 )
									break;
							}
							
							if( res2 > 0 )
							{
								zoomFactor = zoomSteps[i];
							}
							else
							{
								i -= 1; 
								
								if( current == 0 )
									continue;
							}
							
							// Selecting the entry fires the combo's item listener, which calls
							// setZoom with the chosen index.
							zoomCombo.setSelectedIndex( i );
						}
						
						// Reaching index 0, the largest step, disables zoomOutButton.
						if( ( res2 = i ) == 0 )
							zoomOutButton.setEnabled(false);
						
						if( current != 0 )
							break;
						
						return;
					}
					
					if( current == 0 )
						return;
				}
				
				res = actionCommand.equals( rkeys[17] );
			}
			
			if( current == 0 )
			{
				if( res )
				{
					// For zoomInButton's command: scans from index 0 and takes the first step
					// smaller than zoomFactor. Example: zoomFactor 0.6 skips 5.0, 2.0, 1.0 and
					// 0.75 and selects index 4 (0.5); reaching index 6 disables zoomInButton.
					zoomOutButton.setEnabled( true );
				
					int i = 0;

					while ( true )
					{
						int res2 = i; 
						
						if( current == 0 )
						{
							if( res2 > zoomSteps.length - 1 ) 
								break;
							
							double dcurrent = zoomSteps[i];
							
							if( current == 0 )
							{
								res2 = dcurrent < zoomFactor ? -1 : dcurrent == zoomFactor ? 0 : 1 ;
				
								if( current != 0 )
									break;
							}
							
							if( res2 < 0 )
							{
								zoomFactor = zoomSteps[i];
							}
							else
							{
								i += 1;
								
								if( current == 0 )
									continue;
							}
							
							zoomCombo.setSelectedIndex(i);
						}
						
						if( ( res2 = i ) == zoomSteps.length - 1 )
							zoomInButton.setEnabled(false);
						
						if( current != 0 )
							break;
						
						return;
					}
					
					if( current == 0 )
						return;
				}
				
				res = actionCommand.equals( rkeys[3] );
			}
			
			if( current == 0 )
			{
				if( res )
				{
					closePreview();
					
					if( current == 0 )
						return;
				}
				
				// The last command prints the document to PDF, passing a name from the table.
				res = actionCommand.equals( rkeys[34] );
			}
			
			if( res )
			{
				document.printPDF(rkeys[33]);
			}

		}

		// ---------------------------------------------------------------------------------------
		// implements ItemListener
		//
		@Override
		public void itemStateChanged( ItemEvent e ) {
			// A combo change fires both a deselect and a select event, and each one applies the
			// currently selected index through setZoom.
			int item = zoomCombo.getSelectedIndex();
			setZoom( item );
		}
		

	}
	
	// ---------------------------------- W O R K S P A C E ----------------------------------------
	// Workspace panel to accept print items (pages)
	
	public class GeneralPagePanel extends JPanel
	{
		
		public GeneralPagePanel() 
		{
			// Mouse clicks on the workspace go through this adapter, which holds both the panel
			// and the preview.
			addMouseListener(new PageFocusAdapter(this, PFAbstractPreview.this));
		} 				
		
		/** 
		* Set zoom level
		* 
		*/
		public void setZoom( double zoom ) 
		{
			// The preferred size is the widest page plus a 20-unit margin by a 10-unit top margin
			// plus each page with a 10-unit gap, all scaled. Example: two 595x842 pages at zoom
			// 0.5 give (595+20)*0.5 = 307 by (10+852+852)*0.5 = 857 pixels.
			int current = stateFlag;
			
			this.zoom = zoom;
			
			boolean res = false; 
			double dim = 0.0;
			double h = 10.0;
			
			for ( int pageNum = 0; pageNum < document.getPageCount(); pageNum++ )
			{
				PFPage page = document.getPage(pageNum);
				PageFormat pageFormat = page.getPageFormat().getPageFormat();
				
				if( current != 0 )
					break;
				
				res = pageFormat.getWidth() > dim;
				
				if( current == 0 )
				{
					dim = res ? pageFormat.getWidth() : dim;
					h = h + 10.0 + pageFormat.getHeight();
				}
			}
			
			setPreferredSize(new Dimension( (int) ( (dim + 20.0) * this.zoom), (int) (h * this.zoom)));
			// Revalidation lets the scroll pane pick up the new preferred size and recompute its
			// extents.
			revalidate(); 
			repaint();
		} 
		
		/**
		 * Scale used by paint and getPageAt; setZoom updates it before resizing.
		 */
		double zoom = 1.0;
		
		/**
		* Paint the components into the window
		* 
		*/
		@Override
		public void paint( Graphics g )
		{
			// Fills the whole panel grey, scales and shifts by a 10-unit margin, then draws each
			// page as a white sheet with a black outline and lets the page render itself; the
			// original transform and antialiasing hint are restored afterwards.
			int current = stateFlag;
			
			super.paint(g);

			Dimension s = getSize();
			double y = 0.0;
			Graphics2D g2D = (Graphics2D) g;
			AffineTransform at = g2D.getTransform();
			
			Object old = g2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			g2D.setColor(new Color( 150, 150, 150));
			g2D.fillRect(0, 0, s.width, s.height);
			
			g2D.scale(zoom, zoom);
			g2D.translate( 10, 10);
			
			for ( int pageNum = 0; pageNum < document.getPageCount(); pageNum++ )
			{
				PFPage page = document.getPage(pageNum);
				PageFormat pageFormat = page.getPageFormat().getPageFormat();
				
				if( current != 0 )
					return;
				
				// Translations accumulate, so y holds only the offset from the previous page: its
				// height plus the 10-unit gap.
				if( pageNum > 0 )
					y += 10.0;
				
				g2D.translate(0, y);
				
				int w = (int) pageFormat.getWidth();
				int h = (int) pageFormat.getHeight();
				
				g2D.setColor(Color.white);
				// The white fill starts one unit in so the black outline drawn next stays visible
				// along the top and left.
				g2D.fillRect(1, 1, w, h);
				g2D.setColor(Color.black);
				g2D.drawRect(0, 0, w, h);
				
				page.print(g2D, pageFormat, 0);
				
				y = h;
				
				if( current != 0 )
					break;
			}
			
			g2D.setTransform(at);
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);

		} 
		
		/**
		 * Walks the same layout as setZoom, comparing the scaled pixel offset y with each page's
		 * scaled bottom edge. Example: 595x842 pages at zoom 0.5 have bottoms at 431 and 857, so y
		 * = 400 yields page 0 and y = 500 yields page 1; an offset past the last page yields null.
		 */
		public PFPage getPageAt( int y ) 
		{
			int current = stateFlag;
		
			double h = 10.0;
			
			for ( int pageNum = 0; pageNum < document.getPageCount(); pageNum++ )
			{
				PFPage page = document.getPage(pageNum);
				PageFormat pageFormat = page.getPageFormat().getPageFormat();
				
				if( current != 0 )
					break;
				
				h += 10.0 + pageFormat.getHeight();
				
				if( current == 0 )
				{
					if( y < (int) (h * zoom) )
						return(page);
				}
			}
			
			return(null);
		} 
		
		/**
		 * The widest page plus 20 units of margin; an empty document gives 20. setZoom divides the
		 * viewport width by this for the fit modes.
		 */
		public double getMaxWidth() 
		{
			int current = stateFlag;
		
			double dim = 0.0;
			
			for ( int pageNum = 0; pageNum < document.getPageCount(); pageNum++ )
			{
				PFPage page = document.getPage(pageNum);
				PageFormat pageFormat = page.getPageFormat().getPageFormat();
				
				if( current != 0 )
					break;
				
				dim = pageFormat.getWidth() > dim ? pageFormat.getWidth() : dim;
			}
			
			return( dim + 20.0 );
		} 
		
		/**
		 * The tallest page plus 20 units; setZoom uses it for the fit-page level and for the
		 * vertical scroll increments.
		 */
		public double getMaxHeight() 
		{
			int current = stateFlag;
			
			double dim = 0.0;
			
			for ( int pageNum = 0; pageNum < document.getPageCount(); pageNum++ )
			{
				PFPage page = document.getPage(pageNum);
				PageFormat pageFormat = page.getPageFormat().getPageFormat();
				
				if( current != 0 )
					break;
				
				dim = pageFormat.getHeight() > dim ? pageFormat.getHeight() : dim;
			}
			
			return( dim + 20.0 );
		} 
	} 
}
