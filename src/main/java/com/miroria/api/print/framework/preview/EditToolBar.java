package com.miroria.api.print.framework.preview;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.utils.AResource;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A version of the PFPrintPreviewToolBar that adds controls to undo or redo
 * modifications in an {@linkplain PFEditablePreview editable preview}.
 */
class EditToolBar extends PFAbstractPreview.PFPrintPreviewToolBar implements ChangeListener
{

	/**
	 * Stores the given preview and its canvas; the canvas must not be null.
	 * 
	 * @param preview A PFEditablePreview component.
	 * @param canvas The EditCanvas of the preview.
	 */
	public EditToolBar(PFEditablePreview preview, EditCanvas canvas)
	{
		preview.super();
		this.owner = preview;

		int flag = PFAbstractPreview.stateFlag;
		if (flag == 0)
		{
			if (canvas == null)
				throw new IllegalArgumentException(texts[2]);
			previewPane = canvas;
		}
	}

	@Override
	protected void buildControls()
	{
		int flag = PFAbstractPreview.stateFlag;
		super.buildControls();
		addSeparator(buttonBox);

		undoButton = PFAbstractPreview.createToolButton(new ImageIcon(getClass().getResource(texts[3])));
		undoButton.setActionCommand(texts[1]);
		undoButton.setToolTipText(PFAbstractPreview.getResource2().getString(texts[1]));
		undoButton.addActionListener(this);
		undoButton.setEnabled(false);
		buttonBox.add(undoButton);

		redoButton = PFAbstractPreview.createToolButton(new ImageIcon(getClass().getResource(texts[5])));
		redoButton.setActionCommand(texts[0]);
		redoButton.setToolTipText(PFAbstractPreview.getResource2().getString(texts[0]));
		redoButton.addActionListener(this);
		redoButton.setEnabled(false);
		buttonBox.add(redoButton);

		addSeparator(buttonBox);
		toggleCheckBox = new ACheckBox(PFAbstractPreview.getResource2().getString(texts[4]));
		toggleCheckBox.addActionListener(new LinesToggleListener(this));
		buttonBox.add(toggleCheckBox);
		zoomSlider = createSlider(20);
		zoomSlider.addChangeListener(new HorizontalLinesListener(this));
		buttonBox.add(zoomSlider);
		scaleSlider = createSlider(10);
		scaleSlider.addChangeListener(new VerticalLinesListener(this));
		buttonBox.add(scaleSlider);

		if (AResource.verbose)
			PFAbstractPreview.stateFlag = ++flag;
	}

	/**
	 * Creates a preformatted, initially hidden slider for this toolbar.
	 * 
	 * @param defaultValue The initial value of the slider.
	 * @return The new slider component.
	 */
	private JSlider createSlider(int defaultValue)
	{
		Dimension sliderSize = new Dimension(80, 16);
		JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 127, defaultValue);
		slider.setFocusable(false);
		slider.setMajorTickSpacing(128);
		slider.setPaintLabels(false);
		slider.setPaintTicks(false);
		slider.setPreferredSize(sliderSize);
		slider.setMaximumSize(sliderSize);
		slider.setVisible(false);
		return slider;
	}

	/**
	 * Passes the event to the superclass, then performs undo or redo on the
	 * preview canvas for the matching commands.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		int flag = PFAbstractPreview.stateFlag;
		super.actionPerformed(actionEvent); // PFPrintPreviewToolBar.
		String command = actionEvent.getActionCommand();
		boolean isUndoAction = command.equals(texts[1]);
		if (flag == 0)
		{
			if (isUndoAction)
			{
				previewPane.undo(); // Removes the last action.
				if (flag == 0)
					return;
			}
			isUndoAction = command.equals(texts[0]);
		}
		if (isUndoAction)
			previewPane.redo(); // Adds the previously removed action.
	}

	/**
	 * Enables the undo and redo buttons according to the state of the undo
	 * manager that sent the event.
	 * 
	 * @param event a ChangeEvent object.
	 */
	@Override
	public void stateChanged(ChangeEvent event)
	{
		Object eventObject = event.getSource();
		Object source = eventObject;
		if (PFAbstractPreview.stateFlag == 0)
		{
			if (!(source instanceof ChangeUndoManager))
				return;
			source = eventObject;
		}
		ChangeUndoManager undoHandler = (ChangeUndoManager) source;
		undoButton.setEnabled(undoHandler.canUndo());
		redoButton.setEnabled(undoHandler.canRedo());
	}

	JButton undoButton, redoButton;
	JCheckBox toggleCheckBox;
	JSlider zoomSlider;
	JSlider scaleSlider;
	final PFEditablePreview owner;
	EditCanvas previewPane;
	private static final String[] texts;

	static
	{
		// Decodes the obfuscated string table.
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int j = 0; j < encoded.length; j++)
		{
			char[] chars = encoded[j].toCharArray();
			for (int m = 0; m < chars.length; m++)
			{
				int key;
				switch (m % 5)
				{
				case 0:
					key = 24;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 5;
					break;
				}
				chars[m] = (char) (chars[m] ^ key);
			}
			decoded[j] = new String(chars).intern();
		}
		texts = decoded;
	}
}
