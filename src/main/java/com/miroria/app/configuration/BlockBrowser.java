package com.miroria.app.configuration;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/** The table of the configured fields; the block of the selected row is shown in the block editor. */
@SuppressWarnings("serial")
class BlockBrowser extends JTable implements ListSelectionListener
{
	/** The column of the block in the model. */
	static final int BLOCK_COLUMN = 2;
	private final ConfigScreen screen;

	BlockBrowser(ConfigScreen screen, TableModel model)
	{
		super(model);
		this.screen = screen;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(this);
	}

	public void valueChanged(ListSelectionEvent ev)
	{
		if(!ev.getValueIsAdjusting())
		{
			selectBlock();
		}
	}

	/** Shows the block of the selected row, or none, in the block editor. */
	void selectBlock()
	{
		int row = getSelectedRow();
		screen.blockEditor.loadBlock(row < 0 ? 0 : ((Integer)getModel().getValueAt(row, BLOCK_COLUMN)).intValue());
		screen.blockEditor.revalidate();
	}
}
