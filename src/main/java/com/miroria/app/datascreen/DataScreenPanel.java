package com.miroria.app.datascreen;

import com.miroria.api.chart.Graph;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.datascreen.GraphDataSource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DocumentReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
		File file = new File(AGlobal.getConfigDir(), node.screenName + ".xml");
		if (!file.exists())
			return;
		Document document = new DocumentReader("", false).readDocument(file);
		if (document == null)
			return;
		Element root = document.getDocumentElement();
		fields = new ScreenPanel(frame, node.screenId, root.getAttribute(RECORD_ATTRIBUTE));
		fields.sequence = node.recordId;
		if (fields.Build(document))
			add(fields, BorderLayout.CENTER);
		else
			fields = null;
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

	/** The title of the consent forms of this screen: the title of the record frame. */
	String getDNATitle() {
		return frame.getTitle();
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
		JDialog dialog = new JDialog(getFrame(this), getDNATitle());
		dialog.getContentPane().add(new Reporter(this));
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
}
