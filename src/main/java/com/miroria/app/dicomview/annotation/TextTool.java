/*
 * Mouse tool that places a text field on the component where the user clicks and turns its
 * contents into a Text annotation. A left-button click with no editor open calls beginEditing at
 * that anchor. Enter, or another click, calls commit; Escape calls cancel; both end in
 * removeEditor, which clears editor and anchor. A document listener calls updateEditorBounds as
 * the text changes, so the field keeps its baseline on the anchor while it grows or shrinks.
 */
package com.miroria.app.dicomview.annotation;

import com.miroria.api.utils.FontFactory;
import com.miroria.app.dicomview.interaction.Transformable;
import com.miroria.app.dicomview.utils.DashedBorder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class TextTool extends AnnotationTool {

	public TextTool()
	{
		super();

		this.cursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
	}

	/**
	 * Removes an open editor before deactivation, so no text field stays behind on the component.
	 */
	public void deActivate()
	{
		removeEditor();
		super.deActivate();
	}

	void addAnnotation(Annotation annotation)
	{	
		
	}

	@Override
	public Icon getIcon()
	{	return new ImageIcon(getClass().getResource(strings[2])); }
	

	/**
	 * A press while editing commits the text and does not open a new field, even when it is not a
	 * left-button press.
	 */
	public void mousePressed(MouseEvent mouseEvent)
	{	if (editor == null) {
			if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
				if (!mouseEvent.isConsumed()) {
					anchor = mouseEvent.getPoint();
					beginEditing();
				}
			}
		}
		else commit();
	}

	/**
	 * Any earlier editor is removed first, so at most one field is open at a time.
	 */
	protected void beginEditing() {
		removeEditor();
		editor = new JTextField(" ");
		editor.setForeground(Color.white);
		Font font = FontFactory.getFont(false, 14, 0);
		// The font is scaled by the view's horizontal scale, so typed text is shown at the size
		// the annotation will have when drawn in the zoomed view.
		if (comp instanceof Transformable) {
			float scaleX = (float) comp.getTransform().getScaleX();
			font = font.deriveFont(scaleX * font.getSize());
		}
		editor.setFont(font);
		int top = editor.getMargin().top;
		editor.setOpaque(false);
		editor.getDocument().addDocumentListener(new TextToolDocumentListener(this));
		editor.setBorder(new DashedBorder(1));
		// strings[0] links the Enter key in the input map to CommitAction in the action map, and
		// strings[1] does the same for Escape and CancelAction.
		editor.getActionMap().put(strings[0], new CommitAction(this));
		editor.getActionMap().put(strings[1], new CancelAction(this));
		editor.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), strings[0]);
		editor.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), strings[1]);
		comp.add(editor);
		// Bounds are set after the field is added, so a placement and size exist before it is
		// first shown.
		updateEditorBounds();
		editor.setVisible(true);
		editor.requestFocus();
	}

	private void removeEditor() {
		if (editor == null)
			return;
		Container parent = editor.getParent();
		if (parent != null) {
			parent.remove(editor);
			// Repainting the parent clears the pixels the removed field covered.
			parent.repaint();
		}
		editor = null;
		anchor = null;
	}

	// Places the editor so that the text baseline lies on the anchor point.
	final void updateEditorBounds() {
		if (editor == null)
			return;
		int w = editor.getPreferredSize().width;
		int h = editor.getPreferredSize().height;
		int left = anchor.x;
		// Before the field is shown there may be no Graphics, and then the whole height is used as
		// the baseline offset.
		int baseline = h;
		Graphics2D g2d = (Graphics2D) editor.getGraphics();
		if (g2d != null) {
			FontRenderContext frc = g2d.getFontRenderContext();
			baseline = Math.round(baseline - editor.getFont().getLineMetrics(editor.getText(), frc).getDescent() - 0f);
		}
		// Example: height 20 and descent 4 give baseline 16, so an anchor at y=100 puts the
		// field's top at 84.
		int top = anchor.y - baseline;
		editor.setBounds(left, top, w, h);
	}

	/**
	 * Needs an open editor and anchor; mousePressed and the Enter binding call it only while
	 * editing.
	 */
	protected void commit() {
		// The anchor is changed in place and then copied into the Text, just before removeEditor
		// sets it to null.
		anchor = toModelPoint(anchor);
		comp.transformPoint(anchor);
		String text = editor.getText();
		comp.addAnnotation(new Text(targetLayer.getMeasurementTargetID(), new Point(anchor), text));
		removeEditor();
	}
		
	protected void cancel() 
	{	removeEditor();	}


	JTextField editor;
	Point anchor;

	private static final String[] strings = new String[3];
	// Decodes the XOR-obfuscated string table.
	static {
		{
			int strID = 0;
			String[] strArray = strings;
			String str = "";
			{
				int StrNo = -1;
				do {
					StrNo++;
					String string = str;
					char[] chars = string.toCharArray();
					char[] charArray = chars;
					for (int i = 0, len = charArray.length; i < len; i++) {
						int key;
						switch (i % 5) {
						case 0:
							key = 81;
							break;
						case 1:
							key = 35;
							break;
						case 2:
							key = 50;
							break;
						case 3:
							key = 106;
							break;
						default:
							key = 26;
							break;
						}
						chars[i] = (char) (chars[i] ^ key);
						len = charArray.length;
					}
					strArray[strID] = new String(chars).intern();
					strID++;
					strArray = strings;
					switch (StrNo) {
					case 0:
						str = "";
						break;
					case 1:
						str = "";
						break;
					}
				} while (StrNo != 2);	
		}
	}
}


}
