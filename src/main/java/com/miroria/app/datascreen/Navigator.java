package com.miroria.app.datascreen;

import com.miroria.api.data.Text;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DocumentReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The list of the screens of a case set at the side of the record frame. Blocks hold screens; a click, Enter or
 * the arrow keys show a screen. The set is an XML document named after the set in the configuration directory:
 * nested elements with the attributes label, screen, id and record.
 */
public class Navigator extends JComponent {

	static final int ROW_HEIGHT = 18;
	static final int INDENT = 12;

	final DataFrame frame;
	final String set;
	NavigatorNode root;
	/** The selected node. */
	NavigatorNode currentNode;
	/** The node that tracks the pointer, reset by the timer. */
	NavigatorNode currentScreen;
	NavigatorNode hoverItem;
	Timer timer;
	/** Set while the branch icon of the last child of a block is painted. */
	boolean isLast;
	private boolean active;
	/** The screens in the order shown; index 1 is the first. */
	private final List<NavigatorNode> screens = new ArrayList<NavigatorNode>();
	private final Set<String> filled = new HashSet<String>();
	private final BranchIcon branchIcon = new BranchIcon(this);

	/** One entry of the navigator: a block with children, or a screen. */
	class NavigatorNode {
		final NavigatorNode parent;
		final List<NavigatorNode> children = new ArrayList<NavigatorNode>();
		String label = "";
		String screenName;
		int screenId;
		int recordId;
		/** The text number of the label. */
		int dna;
		/** The index of a screen in the navigator, 0 for a block. */
		int index;
		final Rectangle bounds = new Rectangle();

		NavigatorNode(NavigatorNode parent) {
			this.parent = parent;
			if (parent != null)
				parent.children.add(this);
		}

		String getLabel() {
			return label;
		}

		NavigatorNode last() {
			return children.isEmpty() ? this : children.get(children.size() - 1).last();
		}

		/** The node under the point, searched from the root. */
		NavigatorNode mousePressed(Point p) {
			return find(root, p);
		}

		private NavigatorNode find(NavigatorNode node, Point p) {
			if (node != root && node.bounds.contains(p))
				return node;
			for (NavigatorNode child : node.children) {
				NavigatorNode found = find(child, p);
				if (found != null)
					return found;
			}
			return null;
		}

		void setSelectedNode(NavigatorNode node) {
			setSelection(node);
		}

		/** Marks the node under the point; a point outside clears the mark. */
		void findFocus(Point p) {
			hoverItem = find(root, p);
			repaint();
		}
	}

	Navigator(DataFrame frame, String set) {
		this.frame = frame;
		this.set = set;
		root = new NavigatorNode(null);
		load();
		currentNode = screens.isEmpty() ? root : screens.get(0);
		setFocusable(true);
		setBackground(Color.white);
		addMouseListener(new NavigatorMouseListener(this));
		NavigatorMouseMotionListener motion = new NavigatorMouseMotionListener(this);
		addMouseMotionListener(motion);
		addKeyListener(new NavigatorKeyAdapter(this));
		addFocusListener(new NavigatorFocusListener(this));
		timer = new Timer(800, new NavigatorResetListener(motion));
		timer.setRepeats(false);
	}

	private void load() {
		if (set == null)
			return;
		File file = new File(AGlobal.getConfigDir(), set + ".xml");
		if (!file.exists())
			return;
		Document document = new DocumentReader("", false).readDocument(file);
		if (document != null)
			load(document.getDocumentElement(), root);
	}

	private void load(Element element, NavigatorNode parent) {
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element e = (Element) n;
			NavigatorNode node = new NavigatorNode(parent);
			node.dna = toInt(e.getAttribute("text"));
			node.label = node.dna > 0 ? Text.get(node.dna) : e.getAttribute("label");
			node.screenId = toInt(e.getAttribute("id"));
			node.recordId = toInt(e.getAttribute("record"));
			if (e.hasAttribute("screen")) {
				node.screenName = e.getAttribute("screen");
				screens.add(node);
				node.index = screens.size();
			}
			load(e, node);
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The screen with the given index, or null. */
	NavigatorNode getScreen(int index) {
		return index >= 1 && index <= screens.size() ? screens.get(index - 1) : null;
	}

	int getSelectedIndex() {
		return currentNode == null ? 0 : currentNode.index;
	}

	/** The index of the screen of the block and sequence, or of the named screen; 0 when there is none. */
	int findScreen(int block, int sequence, String name) {
		for (NavigatorNode node : screens) {
			if (name != null && name.equals(node.screenName))
				return node.index;
			if (node.screenId == block && node.recordId == sequence)
				return node.index;
		}
		return 0;
	}

	boolean hideSequences() {
		return false;
	}

	void setFilled(int block, int sequence, boolean isFilled) {
		String key = block + "." + sequence;
		if (isFilled ? filled.add(key) : filled.remove(key))
			repaint();
	}

	/** Selects a screen; with show the frame shows it. */
	void setSelection(int index, boolean show) {
		NavigatorNode node = getScreen(index);
		if (node == null)
			return;
		currentNode = node;
		repaint();
		if (show)
			frame.showScreen(index, true);
	}

	void setSelection(NavigatorNode node) {
		while (node != null && node.screenName == null && !node.children.isEmpty())
			node = node.children.get(0);
		if (node != null && node.index > 0 && confirmLeave())
			setSelection(node.index, true);
	}

	/** Lets the screen shown take the focused input before another is chosen. */
	boolean confirmLeave() {
		return frame.checkCurrentControl();
	}

	void moveDown() {
		setSelection(getSelectedIndex() + 1, false);
	}

	void moveUp() {
		setSelection(getSelectedIndex() - 1, false);
	}

	/** Goes to the first screen of the next block. */
	void moveRight() {
		NavigatorNode block = currentNode == null ? null : currentNode.parent;
		for (int i = getSelectedIndex() + 1; i <= screens.size(); i++)
			if (screens.get(i - 1).parent != block) {
				setSelection(i, false);
				return;
			}
	}

	/** Goes to the first screen of the block. */
	void moveLeft() {
		if (currentNode != null && currentNode.parent != null && currentNode.parent != root)
			setSelection(currentNode.parent);
		else
			setSelection(1, false);
	}

	void selectBlock() {
		setSelection(getSelectedIndex(), true);
	}

	void setActive(boolean active) {
		this.active = active;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int[] size = { 0, 0 };
		measure(root, 0, fm, size);
		return new Dimension(size[0] + 2 * INDENT, size[1] * ROW_HEIGHT + 4);
	}

	private void measure(NavigatorNode node, int depth, FontMetrics fm, int[] size) {
		for (NavigatorNode child : node.children) {
			size[0] = Math.max(size[0], depth * INDENT + fm.stringWidth(child.getLabel()) + INDENT);
			size[1]++;
			measure(child, depth + 1, fm, size);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		paint(g, root, 0, new int[] { 2 });
	}

	private void paint(Graphics g, NavigatorNode node, int depth, int[] y) {
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i < node.children.size(); i++) {
			NavigatorNode child = node.children.get(i);
			int x = 2 + depth * INDENT;
			child.bounds.setBounds(0, y[0], getWidth(), ROW_HEIGHT);
			if (child == currentNode) {
				g.setColor(active ? new Color(184, 207, 229) : Color.lightGray);
				g.fillRect(0, y[0], getWidth(), ROW_HEIGHT);
			}
			if (!child.children.isEmpty()) {
				isLast = i == node.children.size() - 1;
				branchIcon.paintIcon(this, g, x, y[0] + (ROW_HEIGHT - branchIcon.getIconHeight()) / 2);
			}
			boolean isFilled = filled.contains(child.screenId + "." + child.recordId);
			g.setColor(child == hoverItem ? Color.blue : isFilled ? new Color(0, 128, 0) : Color.black);
			g.drawString(child.getLabel(), x + INDENT, y[0] + fm.getAscent() + 2);
			y[0] += ROW_HEIGHT;
			paint(g, child, depth + 1, y);
		}
	}
}
