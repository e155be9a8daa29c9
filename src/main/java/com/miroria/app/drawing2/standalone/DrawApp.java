/*
 * Runs a standalone editor window whose three tabs show one Drawing in three ways: the editable
 * DrawPane, a scrolled DrawingView painting it at its own size, and the XML text of the drawing
 * and its configuration. The current drawing lives in the DrawPane's canvas, and getDrawing reads
 * it from there for every view. applyDrawing sets a drawing and refreshes all views; the menu
 * items and the tab listener call into these methods. The editor starts with a 400 by 300 drawing
 * in the default configuration.
 */
package com.miroria.app.drawing2.standalone;

import com.miroria.api.drawing2.DrawConfig;
import com.miroria.api.drawing2.DrawPane;
import com.miroria.api.drawing2.Drawing;
import com.miroria.api.drawing2.util.ValueParser;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The standalone drawing editor: a window with the draw pane, a scrolled view of the drawing
 * and an XML editor of the drawing and its configuration.
 */
public class DrawApp
{
	final JFrame frame = new JFrame("DrawApp");
	final DrawPane drawPane = new DrawPane();
	final JTabbedPane tabs = new JTabbedPane();
	final JPanel bottomPanel = new JPanel(new GridLayout(2, 1));
	final JTextArea xmlEditor = new JTextArea();
	final JTextArea configEditor = new JTextArea();
	final DrawingView drawingView = new DrawingView();
	final JScrollPane canvasScroll = new JScrollPane(drawingView);
	final JTextField configNameField = new JTextField(20);
	Component content;

	public DrawApp() {
		bottomPanel.add(new JScrollPane(xmlEditor));
		// The configuration text is shown but cannot be edited; only the drawing XML is read back.
		configEditor.setEditable(false);
		bottomPanel.add(new JScrollPane(configEditor));
		tabs.addTab("Drawing", drawPane);
		tabs.addTab("View", canvasScroll);
		tabs.addTab("XML", bottomPanel);
		// Starts as the draw pane, the first tab shown.
		content = drawPane;
		tabs.addChangeListener(new TabChangeListener(this));

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(item("New", new NewDrawingListener(this)));
		file.add(item("Open", new OpenFileListener(this)));
		file.add(item("Save", new SaveFileListener(this)));
		file.addSeparator();
		file.add(item("Exit", new ExitListener(this)));
		bar.add(file);
		JMenu view = new JMenu("View");
		view.add(item("Zoom", new SetZoomListener(this)));
		view.add(item("Grid", new SetGridListener(this)));
		view.addSeparator();
		view.add(item("Drawing", new ShowCanvasTabListener(this)));
		view.add(item("View", new ShowCanvasScrollTabListener(this)));
		view.add(item("XML", new ShowBottomPanelTabListener(this)));
		bar.add(view);
		frame.setJMenuBar(bar);

		JPanel top = new JPanel();
		top.add(new JLabel("Config"));
		top.add(configNameField);
		frame.getContentPane().add(top, BorderLayout.NORTH);
		frame.getContentPane().add(tabs, BorderLayout.CENTER);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(800, 600);

		// An empty name makes loadConfig return the default configuration.
		applyDrawing(createDrawing(new Dimension(400, 300), loadConfig("")));
	}

	private static JMenuItem item(String text, java.awt.event.ActionListener l) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(l);
		return item;
	}

	/** Shows the given drawing in the draw pane and the other views. */
	void applyDrawing(Drawing d) {
		drawPane.setDrawing(d);
		updateDrawingView();
		updateXmlEditor();
		updateConfigEditor();
	}

	Drawing getDrawing() {
		// Null while the pane has no canvas; each updater below checks for this.
		return drawPane.getCanvas() == null ? null : drawPane.getCanvas().getDrawing();
	}

	Drawing createDrawing(Dimension size, DrawConfig config) {
		// A null configuration gives a drawing built without one.
		return null == config ? new Drawing(size) : new Drawing(size, config);
	}

	/** Loads the named configuration; an empty name gives the default configuration. */
	DrawConfig loadConfig(String name) {
		// Blank or whitespace-only names skip loading. A name that fails to load shows its error
		// and falls through to the default configuration.
		if (null != name && name.trim().length() > 0) {
			try {
				return DrawConfig.createFromName(name.trim());
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, e.getMessage());
			}
		}
		DrawConfig config = new DrawConfig();
		config.loadDefaultConfig();
		return config;
	}

	/** Asks for the width and height of a new drawing; null when cancelled or invalid. */
	Dimension promptDrawingSize() {
		String s = JOptionPane.showInputDialog(frame, "Width Height", "400 300");
		if (null == s) return null;
		try {
			int[] dims = ValueParser.parseIntArray(s);
			// An empty parse result gives null, the same as cancelling.
			if (dims.length == 0) return null;
			// A single value gives a square drawing, its width used for both sides.
			return new Dimension(dims[0], dims.length > 1 ? dims[1] : dims[0]);
		} catch (ValueParser.Exception e) {
			JOptionPane.showMessageDialog(frame, e.getMessage());
			return null;
		}
	}

	void refreshFields() {
		Drawing d = getDrawing();
		// Shows empty text when there is no drawing or it has no configuration.
		configNameField.setText(null == d || null == d.getConfig() ? "" : d.getConfig().getConfigName());
	}

	void updateDrawingView() {
		Drawing d = getDrawing();
		// The preferred size follows the drawing, so the scroll pane can scroll over all of it.
		if (null != d) drawingView.setPreferredSize(d.getSize());
		drawingView.revalidate();
		drawingView.repaint();
		if (null != drawPane.getCanvas()) drawPane.getCanvas().redraw();
	}

	/** Writes the drawing as XML text. */
	static String toXml(Drawing d) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLOutputStream out = new XMLOutputStream(bytes);
		d.saveXML(out);
		// Flushing first ensures all buffered output is in the byte array before it is decoded as
		// UTF-8.
		out.flush();
		return bytes.toString("UTF-8");
	}

	void updateXmlEditor() {
		Drawing d = getDrawing();
		try {
			xmlEditor.setText(null == d ? "" : toXml(d));
		} catch (IOException e) {
			// A write failure shows its message in the editor in place of the XML.
			xmlEditor.setText(e.getMessage());
		}
	}

	/** Replaces the drawing with the one the XML editor holds. */
	void applyXmlEditorText() {
		try {
			Drawing d = Drawing.createFromXMLString(xmlEditor.getText());
			// Besides the pane, only the config name field is refreshed here; the scrolled view
			// and both text areas are not.
			drawPane.setDrawing(d);
			refreshFields();
		} catch (Exception e) {
			// A parse failure leaves the current drawing in place and shows the message.
			JOptionPane.showMessageDialog(frame, e.getMessage());
		}
	}

	void updateConfigEditor() {
		Drawing d = getDrawing();
		if (null == d || null == d.getConfig()) {
			// With no drawing or configuration, the text area is cleared.
			configEditor.setText("");
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			XMLOutputStream out = new XMLOutputStream(bytes);
			d.getConfig().saveXML(out);
			out.flush();
			configEditor.setText(bytes.toString("UTF-8"));
		} catch (IOException e) {
			configEditor.setText(e.getMessage());
		}
	}

	/** Paints the drawing at its own size, for the scrolled view. */
	class DrawingView extends JComponent
	{
		@Override
		protected void paintComponent(Graphics g) {
			Drawing d = getDrawing();
			// Nothing is painted while no drawing is set.
			if (null != d) d.paint((Graphics2D) g);
		}
	}

	public static void main(String[] args) {
		// The window is built and shown on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new DrawApp().frame.setVisible(true);
			}
		});
	}
}
