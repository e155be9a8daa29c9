package com.miroria.api.controls;

import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.Lang;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Subclass of DefaultTableCellRenderer that formats dates and aligns the cells
 * to the right for right-to-left languages.
 * 
 */

public class ACellRenderer extends DefaultTableCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

		boolean isDate = value instanceof Date;

		if (BasicFreeDialog.bypassFlag ? false : isDate)
			setText( dateParser.format( (Date) value, false ) );
		if (BasicFreeDialog.bypassFlag ? isDate : Lang.isRTL())
			setHorizontalAlignment( SwingConstants.RIGHT );
		return (this);
	}

	/**
	 * The dateParser is used to convert Dates to a format understandable by the
	 * user
	 */
	static private DateParser dateParser = new DateParser();

}
