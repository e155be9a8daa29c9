package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.Messages;
import com.miroria.api.data.FlagSet;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.framework.events.MiroriaEventListener;
import com.miroria.api.framework.events.MiroriaEventListenerManager;
import com.miroria.api.framework.events.MiroriaEventListenerManagerException;
import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.MiroriaEventRegistrationValidator;
import com.miroria.api.framework.events.MiroriaEventType;
import com.miroria.api.framework.events.patient.MiroriaPatientEvent;
import com.miroria.api.framework.events.patient.MiroriaPatientEventNotifier;
import com.miroria.api.framework.events.system.PatientFrameEvent;
import com.miroria.api.framework.events.system.PatientFrameEventNotifier;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.app.datascreen.resource.Resource;
import com.miroria.app.dicomview.DCMImage;
import com.miroria.app.dicomview.ImageBrowser;
import com.miroria.app.print.ImageContainer;
import com.miroria.app.print.ReportPrinter;
import com.miroria.app.stimulation.CycleTracker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.JTextComponent;

/**
 * The record frame of a patient: the navigator over the screens of the patient's case set, the screen being
 * edited, the summary of the examinations and a status bar. It holds the patient's {@link RecordTree}.
 */
public class DataFrame extends JInternalFrame
		implements DFrame, ImageContainer, PatientFrameEventNotifier, MiroriaPatientEventNotifier {

	/* Control-flow flags; always false. */
	static boolean flowFlag, bypass, skipChecks, controlFlag, bypassFlag, skipFlag, inactive, DISABLED, F;

	/** Record groups of the cases and of the examinations. */
	static final String CASE_GROUP = "case";
	static final String EXAM_GROUP = "exam";
	/** Variable holding the case type of a case record. */
	static final String CASE_TYPE = CASE_GROUP + ".type";
	/** The licensed module and the machine setting that show the image browser. */
	static final String IMAGE_MODULE = "dicomview";
	static final String IMAGE_PROPERTY = "imageBrowser";

	private static AResource resource;
	/** Keys of the information messages shown once in a session. */
	static final Set<String> shownInfoMessages = new HashSet<String>();

	RecordTree recordTree;
	int recordNo;
	String lockTable;
	/** The lock state of the record; 0 when this frame holds the lock. */
	int lockState = -1;
	boolean readOnly;
	private boolean readOnlyForced;
	int startScreen = 1;
	boolean hideStatusMessage = true;
	boolean closeWithoutSaving;
	String caseSet;
	private String titleDefinition;
	private UserAction userAction;

	StatusBar statusBar;
	final ScrollablePanel screenPanel;
	final Container screenContainer;
	final JScrollPane screenScrollPane;
	JSplitPane splitPane;
	Navigator navigator;
	JScrollPane navigatorScrollPane;
	Overview summary;
	RiskHandler riskHandler;
	ImageBrowser imageBrowser;
	/** The screen shown, or null while the summary is shown. */
	DataScreenPanel currentScreen;
	private boolean summaryActive;
	/** A component to scroll into view once the screen is laid out. */
	Object pendingComponent;
	Component focusComponent;

	private final MiroriaEventListenerManager listeners = new MiroriaEventListenerManager(
			new MiroriaEventRegistrationValidator() {
				@Override
				public boolean validateEventListenerRegistration(MiroriaEventType et, MiroriaEventListener el) {
					return et != null && el != null;
				}
			});

	public DataFrame() {
		super("", true, true, true, true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		screenPanel = new ScrollablePanel(this);
		screenPanel.setLayout(new BorderLayout());
		screenContainer = screenPanel;
		screenScrollPane = new JScrollPane(screenPanel);
		screenScrollPane.getViewport().addChangeListener(new ViewportChangeListener(this));
		getContentPane().setLayout(new BorderLayout());
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				exit();
			}

			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				fireEvent(PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_ACTIVATE);
			}

			@Override
			public void internalFrameDeactivated(InternalFrameEvent e) {
				fireEvent(PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_DEACTIVATE);
			}

			@Override
			public void internalFrameIconified(InternalFrameEvent e) {
				fireEvent(PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_MINIMIZE);
			}

			@Override
			public void internalFrameDeiconified(InternalFrameEvent e) {
				fireEvent(PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_MAXIMIZE);
			}
		});
		JComponent root = getRootPane();
		root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "overview");
		root.getActionMap().put("overview", new OverviewAction(this, "overview"));
		root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "action");
		root.getActionMap().put("action", new DataFrameAction(this, "action"));
		root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "flags");
		root.getActionMap().put("flags", new javax.swing.AbstractAction("flags") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				showFlags();
			}
		});
	}

	/** Shows the flags the record raises. */
	public void showFlags() {
		if (recordTree != null)
			new FlagDialog(this, new FlagSet(recordTree)).setVisible(true);
	}

	/** The bundle of the record screens. */
	public static AResource getResource() {
		if (Lang.resourceRequiresLoading(resource))
			resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
		return resource;
	}

	public static void clearShownInfoMessages() {
		shownInfoMessages.clear();
	}

	/**
	 * Loads the patient record into the frame.
	 *
	 * @param tree      the record data; built from the database when it holds no record yet
	 * @param lockTable the record table, also used for the record lock
	 * @param recordNo  the record number
	 * @param caseType  the case type used when the case records name none
	 * @param newCase   true to start a new case
	 * @param readOnly  true to open the record read-only
	 * @return false when the record can not be opened
	 */
	public boolean load(RecordTree tree, String lockTable, int recordNo, int caseType, boolean newCase,
			boolean readOnly) {
		recordTree = tree;
		this.lockTable = lockTable;
		this.recordNo = recordNo;
		readOnlyForced = readOnly;
		this.readOnly = readOnly;
		if (recordNo > 0) {
			if (tree.getRecordCount(lockTable) == 0)
				tree.BuildTree(lockTable, recordNo);
			if (!readOnly) {
				lockState = AGlobal.getRecordLock().getLock(lockTable, recordNo);
				// states 3 and 2 refuse the record, state 1 opens it read-only
				if (lockState == 3 || lockState == 2)
					return false;
				if (lockState == 1)
					this.readOnly = true;
			}
		}
		if (this.readOnly)
			tree.setReadOnly(true);
		if (newCase || tree.getRecordCount(CASE_GROUP) == 0) {
			CaseSelector selector = new CaseSelector(this, tree);
			selector.setVisible(true);
			if (!selector.isAnyCaseSelected()) {
				releaseLock();
				return false;
			}
			caseType = selector.getCaseType();
			tree.setCurrentRecord(CASE_GROUP, tree.addRecord(CASE_GROUP));
			tree.store(CASE_TYPE, caseType, null);
		} else {
			Variable type = tree.get(CASE_TYPE, null);
			if (type != null)
				caseType = type.toInt();
		}
		caseSet = CaseTypes.getSet(caseType);
		startScreen = Math.max(1, CaseTypes.getStart(caseType));
		build();
		fireEvent(PatientFrameEvent.PatientFrameEventType.PATIENT_LOAD);
		return true;
	}

	/** Loads the record with the given number of the table, for editing. */
	public boolean load(RecordTree tree, String table, int recordNo) {
		return load(tree, table, recordNo, 1, false, false);
	}

	/** Opens a form over the current record of the record group, in the record data of another frame. */
	public boolean load(RecordTree tree, String recordName) {
		recordTree = tree;
		lockTable = recordName;
		caseSet = recordName;
		readOnly = tree.isReadOnly();
		build();
		return true;
	}

	/** Reads a record from an XML export file into a new record frame. */
	public boolean importXml(RecordTree tree, File file) {
		if (tree.importXml(file) <= 0)
			return false;
		return load(tree, "", 0, 1, false, false);
	}

	/** Lays out the status bar, the navigator, the risk handler, the summary and the first screen. */
	private void build() {
		statusBar = new StatusBar();
		statusBar.setMessage("");
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		navigator = new Navigator(this, caseSet);
		navigatorScrollPane = new JScrollPane(navigator, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(navigatorScrollPane, BorderLayout.WEST);
		if (org.talrilia.Trim1Risk.isInitialised())
			riskHandler = new RiskHandler(this, navigator, recordTree);
		summary = SummaryFactory.createSummary(this, navigator);
		if (MiroriaLicense.isModuleLicensed(IMAGE_MODULE)
				&& "true".equals(AProperties.getMachineProperty(IMAGE_PROPERTY, "false"))) {
			imageBrowser = new ImageBrowser(this);
			addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_SAVE);
			addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_LOAD);
			addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_ACTIVATE);
			addEventListener(imageBrowser, PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_DEACTIVATE);
			addEventListener(imageBrowser, MiroriaPatientEvent.MiroriaPatientEventType.EXAMINATION_DELETION);
			getContentPane().add(imageBrowser, BorderLayout.EAST);
			imageBrowser.initialise(recordTree);
		}
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, screenScrollPane, new ActionPanel(this));
		splitPane.setResizeWeight(1.0);
		splitPane.addPropertyChangeListener(new DividerPositionListener(this));
		getContentPane().add(splitPane, BorderLayout.CENTER);
		setTitleDefinition(titleDefinition);
		if (recordTree.getRecordCount(EXAM_GROUP) > 0)
			setSummary();
		else
			showScreen(startScreen, false);
		CheckScreens(true, true);
	}

	private void releaseLock() {
		if (lockState == 0 && recordNo > 0)
			AGlobal.getRecordLock().releaseLock(lockTable, recordNo);
		lockState = -1;
	}

	@Override
	public RecordTree getRecordTree() {
		return recordTree;
	}

	@Override
	public int getUserWidth() {
		return screenScrollPane.getViewport().getWidth();
	}

	@Override
	public UserAction getUserAction() {
		return userAction;
	}

	@Override
	public boolean hideSequences() {
		return navigator != null && navigator.hideSequences();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// a frame forced read-only, or not holding the record lock, stays so
		if (!readOnly && (readOnlyForced || (recordNo > 0 && lockState != 0)))
			return;
		this.readOnly = readOnly;
		recordTree.setReadOnly(readOnly);
		CheckScreens(false, false);
	}

	public boolean isReadOnlyForced() {
		return readOnlyForced;
	}

	/** Checks all screens; with showError the first invalid field is reported and focused. */
	@Override
	public boolean CheckScreens(boolean validAll, boolean showError) {
		boolean valid = true;
		if (currentScreen != null)
			valid = currentScreen.CheckScreen(validAll);
		if (!valid && showError && currentScreen != null)
			currentScreen.validateAll();
		if (summary != null && summaryActive)
			summary.buildSummary();
		if (navigator != null)
			navigator.repaint();
		return valid;
	}

	/** Lets the focused field take its input; false when the input is not valid. */
	public boolean checkCurrentControl() {
		Component c = getFocusOwner();
		if (c instanceof JComponent && ((JComponent) c).getInputVerifier() != null)
			return ((JComponent) c).getInputVerifier().shouldYieldFocus((JComponent) c);
		return true;
	}

	@Override
	public boolean setSequence(int block, int sequence, boolean data, String screen) {
		if (navigator == null)
			return false;
		int index = navigator.findScreen(block, sequence, screen);
		return index > 0 && showScreen(index, data);
	}

	/** Shows the screen with the given navigator index. */
	public boolean showScreen(int index, boolean focus) {
		if (navigator == null)
			return false;
		Navigator.NavigatorNode node = navigator.getScreen(index);
		if (node == null)
			return false;
		DataScreenPanel screen = new DataScreenPanel(this, node);
		if (currentScreen != null)
			currentScreen.removeDataUsers();
		screenPanel.removeAll();
		screenPanel.add(screen, BorderLayout.CENTER);
		currentScreen = screen;
		summaryActive = false;
		navigator.setSelection(index, false);
		screen.CheckScreen(true);
		screenPanel.revalidate();
		screenPanel.repaint();
		if (focus)
			screen.requestFocusInWindow();
		return true;
	}

	@Override
	public boolean setSummary() {
		if (summary == null)
			return false;
		if (currentScreen != null)
			currentScreen.removeDataUsers();
		currentScreen = null;
		screenPanel.removeAll();
		screenPanel.add((Component) summary, BorderLayout.CENTER);
		summaryActive = true;
		summary.buildSummary();
		screenPanel.revalidate();
		screenPanel.repaint();
		return true;
	}

	/** Leaves the summary to the screen with the given index. */
	public void select(int index) {
		showScreen(index, true);
	}

	public boolean isSummaryActive() {
		return summaryActive;
	}

	/** Switches between the summary and the last screen. */
	public void showOverview() {
		if (summaryActive)
			showScreen(navigator.getSelectedIndex() > 0 ? navigator.getSelectedIndex() : startScreen, true);
		else
			setSummary();
	}

	public void rebuildSummary() {
		if (summary != null)
			summary.buildSummary();
	}

	/** Runs the action of the focused screen: the check of all its fields. */
	public void runAction() {
		if (currentScreen != null)
			currentScreen.CheckScreen(true);
	}

	public void setNavigatorFocus() {
		if (navigator != null)
			navigator.requestFocusInWindow();
	}

	/** Marks the screen as filled in the navigator. */
	public void setFilled(DScreen screen, boolean filled) {
		if (navigator != null)
			navigator.setFilled(screen.getBlock(), screen.getSequence(), filled);
	}

	public void setTitleDefinition(String definition) {
		titleDefinition = definition;
		String title = definition == null ? "" : definition;
		if (recordTree != null && definition != null && definition.length() > 0) {
			try {
				Variable v = recordTree.getCalculator().eval(definition);
				if (v != null)
					title = v.toString();
			} catch (Exception e) {
				title = definition;
			}
		}
		setTitle(title);
	}

	public void languageChanged() {
		resource = null;
		setTitleDefinition(titleDefinition);
		if (summaryActive)
			setSummary();
		else if (navigator != null)
			showScreen(navigator.getSelectedIndex(), false);
	}

	/** Sizes the frame to fill its desktop. */
	public void sizeWindow() {
		Container parent = getParent();
		if (parent != null && parent.getWidth() > 0)
			setBounds(0, 0, parent.getWidth(), parent.getHeight());
		else
			pack();
	}

	/** Scrolls the screen by the given number of pixels. */
	public void scrollBy(int dy) {
		javax.swing.JViewport v = screenScrollPane.getViewport();
		java.awt.Point p = v.getViewPosition();
		p.y = Math.max(0, Math.min(p.y - dy, screenPanel.getHeight() - v.getHeight()));
		v.setViewPosition(p);
	}

	/** Scrolls the given field into view, or does so once the screen is laid out. */
	public void ensureVisible(Component c) {
		if (screenPanel.isValid())
			showComponent(c);
		else
			pendingComponent = c;
	}

	public void showComponent(Component c) {
		if (!(c instanceof JComponent))
			return;
		JComponent jc = (JComponent) c;
		jc.scrollRectToVisible(new java.awt.Rectangle(0, 0, jc.getWidth(), jc.getHeight()));
	}

	/** Saves the record; returns 1 when saved, 0 when the input is not valid. */
	public int save() {
		return save(true);
	}

	public int save(boolean check) {
		if (readOnly)
			return 1;
		if (check && (!checkCurrentControl() || !CheckScreens(true, true)))
			return 0;
		recordTree.writeData();
		fireEvent(PatientFrameEvent.PatientFrameEventType.PATIENT_SAVE);
		return 1;
	}

	public boolean isSaved() {
		return recordTree == null || !recordTree.isModified();
	}

	/** Asks whether the changes are saved first; false when the user stays. */
	boolean confirmClose(boolean force) {
		if (readOnly || recordTree == null)
			return true;
		if (!checkCurrentControl())
			return false;
		if (!force && navigator != null && !navigator.confirmLeave())
			return false;
		if (recordTree.isModified()
				&& Messages.yesNoDialog(getResource().getString(""), getResource().getString(""), this) == 0)
			return save() > 0;
		return true;
	}

	public boolean confirmExit(boolean force) {
		return confirmClose(force);
	}

	/** Closes the frame after the changes are saved or dropped; false when the user stays. */
	public boolean exit() {
		if (!closeWithoutSaving && !confirmClose(false))
			return false;
		if (!readOnly && recordTree != null) {
			HashSet<Integer> exams = QuickValidateDialog.getValidateActiveExams(recordTree, AGlobal.getHostSystem());
			if (!exams.isEmpty())
				new QuickValidateDialog(this, exams).setVisible(true);
		}
		if (riskHandler != null)
			riskHandler.cleanup();
		if (currentScreen != null)
			currentScreen.removeDataUsers();
		releaseLock();
		listeners.unregisterListener(imageBrowser);
		dispose();
		return true;
	}

	public void deleteCurrentExam() {
		if (readOnly || recordTree.getRecordCount(EXAM_GROUP) == 0)
			return;
		recordTree.deleteCurrentRecord(EXAM_GROUP);
		fireEvent(MiroriaPatientEvent.MiroriaPatientEventType.EXAMINATION_DELETION);
		rebuildSummary();
		CheckScreens(false, false);
	}

	/** Opens the diary at the week of the due date. */
	public void appointment() {
		new DiaryDateDialog(this).setVisible(true);
	}

	public void print() {
		print(0);
	}

	/** Prints the record; mode 0 lets the user choose the report. */
	public void print(int mode) {
		ReportPrinter printer = new ReportPrinter(this, recordTree, recordTree.getCalculator());
		printer.addReportPrinterListener(new SummaryPrinterListener(this));
		printer.showPrintSelectionDialog(mode);
	}

	@Override
	public DCMImage[] getImages() {
		Object browser = imageBrowser;
		if (browser instanceof ImageContainer)
			return ((ImageContainer) browser).getImages();
		return new DCMImage[0];
	}

	/** Pastes the clipboard into the focused text field. */
	public void paste() {
		Component c = getFocusOwner();
		if (c instanceof JTextComponent)
			((JTextComponent) c).paste();
	}

	/** Runs a command of the main menu on the focused screen. */
	public void handleCommand(String command) {
		SwingUtilities.invokeLater(new ShowGraphsTask(this, command));
	}

	/** Reads the measurements of the connected ultrasound machine into the cycle charts of the screen. */
	public void useMeasurements() {
		Measurement measurement = AGlobal.getMeasurement();
		if (measurement == null || currentScreen == null)
			return;
		List<CycleTracker> trackers = new ArrayList<CycleTracker>();
		collectTrackers(currentScreen, trackers);
		for (CycleTracker tracker : trackers)
			tracker.readMeasurmentData(measurement);
		CheckScreens(false, false);
	}

	private static void collectTrackers(Container c, List<CycleTracker> trackers) {
		for (Component child : c.getComponents()) {
			if (child instanceof CycleTracker)
				trackers.add((CycleTracker) child);
			else if (child instanceof Container)
				collectTrackers((Container) child, trackers);
		}
	}

	void fireEvent(final MiroriaEventType type) {
		listeners.dispatchEvent(new MiroriaEventObject(this) {
			private static final long serialVersionUID = 1L;

			@Override
			public MiroriaEventType getType() {
				return type;
			}
		});
	}

	private void register(MiroriaEventListener l, MiroriaEventType et) {
		try {
			listeners.registerListener(et, l);
		} catch (MiroriaEventListenerManagerException e) {
			ErrorReport.process(e);
		}
	}

	@Override
	public void addEventListener(MiroriaEventListener l, PatientFrameEvent.PatientFrameEventType et) {
		register(l, et);
	}

	@Override
	public boolean removeEventListener(MiroriaEventListener l, PatientFrameEvent.PatientFrameEventType et) {
		return listeners.unregisterListener(et, l);
	}

	@Override
	public void addEventListener(MiroriaEventListener l, MiroriaPatientEvent.MiroriaPatientEventType et) {
		register(l, et);
	}

	@Override
	public boolean removeEventListener(MiroriaEventListener l, MiroriaPatientEvent.MiroriaPatientEventType et) {
		return listeners.unregisterListener(et, l);
	}

	@Override
	public void removeEventListener(MiroriaEventListener l) {
		listeners.unregisterListener(l);
	}
}
