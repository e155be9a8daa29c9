package com.miroria.app.datascreen;

import com.miroria.api.chart.Graph;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.datascreen.GraphDataSource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DocumentReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One screen of the record frame. The screen definition is an XML document named after the screen in the
 * configuration directory; its root names the record group the screen edits, and a {@link ScreenPanel} builds the
 * fields from it.
 */
public class DataScreenPanel extends JPanel implements DScreen {

	static Color editableBackground = new Color(255, 255, 224);
	static Color tableBackground = Color.white;
	/** The widest a screen is laid out. */
	static int screenWidth = 760;

	/** The attribute of the screen root that names the record group. */
	static final String RECORD_ATTRIBUTE = "record";

	final DataFrame frame;
	final Navigator.NavigatorNode node;
	/** The tabs of the records, when the screen has them. */
	PageTabbedPane recordBar;
	/** The y position where a drag of the screen started. */
	int column;
	boolean hasChanges;
	private ScreenPanel fields;

	DataScreenPanel(DataFrame frame, Navigator.NavigatorNode node) {
		super(new BorderLayout());
		this.frame = frame;
		this.node = node;
		setBackground(backgroundColor);
		addMouseListener(new DragMouseAdapter(this));
		addMouseMotionListener(new DragScrollListener(this));
		build();
	}

	private void build() {
		bindKeys();
		File file = new File(AGlobal.getConfigDir(), node.screenName + ".xml");
		if (!file.exists())
			return;
		Document document = new DocumentReader("", false).readDocument(file);
		if (document == null)
			return;
		Element root = document.getDocumentElement();
		if (root.hasAttribute(RECORD_ATTRIBUTE)) {
			fields = new ScreenPanel(frame, node.screenId, root.getAttribute(RECORD_ATTRIBUTE));
			fields.sequence = node.recordId;
			if (fields.Build(document))
				add(fields, BorderLayout.CENTER);
			else
				fields = null;
		}
		JPanel others = new JPanel(new FlowLayout(FlowLayout.LEADING));
		others.setOpaque(false);
		NodeList list = root.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			JComponent field = createField((Element) list.item(i));
			if (field != null)
				others.add(field);
		}
		if (others.getComponentCount() > 0)
			add(others, fields == null ? BorderLayout.CENTER : BorderLayout.SOUTH);
	}

	/**
	 * Creates the field an element of the screen definition names: button (text, action), consent (name,
	 * unselected, text), summary (text, columns), text (name), drawing (name), mamma (name), follicle, or duedate
	 * (text).
	 */
	JComponent createField(Element e) {
		String kind = e.getTagName();
		String name = e.getAttribute("name");
		JComponent field = null;
		if (kind.equals("button"))
			field = new ActionButton(this, e.getAttribute("text"), e.getAttribute("action"));
		else if (kind.equals("consent"))
			field = new AConsent(this, name, toInt(e.getAttribute("unselected")), toInt(e.getAttribute("text")));
		else if (kind.equals("summary"))
			field = new ASummaryTable(this, toInt(e.getAttribute("text")), e.getAttribute("columns"));
		else if (kind.equals("text"))
			field = new ScreenTextPane(this, name);
		else if (kind.equals("drawing"))
			field = new ADrawing2(this, name);
		else if (kind.equals("mamma"))
			field = new ADrawing3(name);
		else if (kind.equals("follicle"))
			field = new AFollicle(this);
		else if (kind.equals("duedate")) {
			IconButton button = new IconButton(this, e.getAttribute("text"));
			button.addActionListener(new OpenRecordTreeListener(this));
			field = button;
		}
		if (field instanceof AField) {
			if (name.length() > 0)
				field.setName(name);
			((AField) field).setChangeable(!frame.readOnly);
		}
		return field;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The keys of the screen: value history, all charts, summary, overview, the frame's action and the report. */
	private void bindKeys() {
		bind(KeyEvent.VK_F5, 0, new ValueHistoryAction(this, "history"));
		bind(KeyEvent.VK_F6, 0, new ShowAllGraphsAction(this, "graphs"));
		bind(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK, new SetSummaryAction(this, "summary"));
		bind(KeyEvent.VK_F4, KeyEvent.SHIFT_DOWN_MASK, new ShowOverviewAction(this, "overview"));
		bind(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK, new ForwardingAction(this, "forward"));
		bind(KeyEvent.VK_F9, 0, new ExecuteAction(this, "report"));
	}

	private void bind(int key, int modifiers, javax.swing.Action action) {
		Object name = action.getValue(javax.swing.Action.NAME);
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key, modifiers), name);
		getActionMap().put(name, action);
	}

	/** The window that owns the given component, for dialogs. */
	static Frame getFrame(Component c) {
		Component w = SwingUtilities.getWindowAncestor(c);
		return w instanceof Frame ? (Frame) w : AGlobal.getFrame();
	}

	@Override
	public DataFrame getFrame() {
		return frame;
	}

	@Override
	public int getBlock() {
		return node.screenId;
	}

	@Override
	public int getSequence() {
		return node.recordId;
	}

	/** The text number of the screen's title, which the consent forms of the screen take as theirs. */
	int getDNATitle() {
		return node.dna;
	}

	@Override
	public void CheckAll(Component c) {
		CheckScreen(false);
	}

	@Override
	public boolean CheckScreen(boolean validAll) {
		boolean valid = true;
		for (DScreen screen : screens(this))
			valid &= screen.CheckScreen(validAll);
		hasChanges = false;
		return valid;
	}

	/** Updates the screen from the record. */
	void refresh() {
		CheckScreen(true);
		revalidate();
		repaint();
	}

	@Override
	public boolean validateAll() {
		boolean valid = true;
		for (DScreen screen : screens(this))
			valid &= screen.validateAll();
		return valid;
	}

	@Override
	public void removeDataUsers() {
		for (DScreen screen : screens(this))
			screen.removeDataUsers();
	}

	private static java.util.List<DScreen> screens(Container c) {
		java.util.List<DScreen> list = new java.util.ArrayList<DScreen>();
		for (Component child : c.getComponents()) {
			if (child instanceof DScreen)
				list.add((DScreen) child);
			else if (child instanceof Container)
				list.addAll(screens((Container) child));
		}
		return list;
	}

	@Override
	public void setRectVisible(Component comp) {
		frame.ensureVisible(comp);
	}

	/** Shows the chart of a field in a window beside the frame. */
	@Override
	public void showGraph(GraphDataSource source) {
		if (source.getChart() == null)
			return;
		Graph graph = new Graph();
		graph.setChart(source.getChart(), frame.getRecordTree().getCalculator());
		JDialog dialog = new JDialog(getFrame(this), source.getChartName());
		dialog.getContentPane().add(graph);
		graph.setFocusable(true);
		graph.addKeyListener(new GraphEscapeKeyListener(this, dialog));
		dialog.setSize(480, 360);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/** Shows the charts of all chart buttons of the screen. */
	void showAllGraphs() {
		showAllGraphs(this);
	}

	private void showAllGraphs(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof ActionButton && ((ActionButton) child).chart != null)
				showGraph(new GraphSourceAdapter((ActionButton) child));
			else if (child instanceof Container)
				showAllGraphs((Container) child);
		}
	}

	/** Shows the report texts of the record in the report editor. */
	void showTextReport() {
		JDialog dialog = new JDialog(getFrame(this), node.getLabel());
		Reporter reporter = new Reporter(this);
		reporter.textPane.addKeyListener(new ReportEscapeKeyListener(this, dialog));
		dialog.getContentPane().add(reporter);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
}
