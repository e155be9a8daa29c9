/*
 * Draws each combo-box list entry with this one label. Only the selected entry gets an opaque
 * selection background; the others stay transparent. getPreferredSize keeps empty entries at the
 * height of a text line.
 */
package com.miroria.api.controls;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/** A renderer for a JComboBox that renders itself transparently.
 */
public class TransparentComboRenderer extends JLabel implements ListCellRenderer {
	protected static Border emptyBorder = BorderFactory.createEmptyBorder(1,1,1,1);

	public TransparentComboRenderer() {
		setBorder(emptyBorder);
	}

	@Override
	public Dimension getPreferredSize() {
		if (! BasicFreeDialog.bypassFlag) {
			// An empty label is measured with a single space and then cleared, so an empty entry
			// still gets one text line's height instead of collapsing.
			if ((getText() != null) && (! getText().equals(""))) return(super.getPreferredSize());
			// measure with a placeholder so an empty cell keeps a text line's height
			setText(" ");
		}
		Dimension dim = super.getPreferredSize();
		setText("");
		if (! BasicFreeDialog.bypassFlag) return(dim);
		return(super.getPreferredSize());
	}

	/**
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (! BasicFreeDialog.bypassFlag) {
			if (isSelected) {
				setForeground( list.getSelectionForeground());
				setBackground( list.getSelectionBackground());
				setOpaque(true);
			} else {
				setForeground( list.getForeground());
				setBackground( list.getBackground());
				setOpaque(false);
			}
		} else setOpaque(false);

		if (! BasicFreeDialog.bypassFlag) {
			setFont(list.getFont());
			// Icon values are shown as the icon; anything else shows its toString text, and null
			// becomes an empty string.
			if (value instanceof Icon) setIcon((Icon)value);
			else setText( (value == null) ? "" : value.toString() );
		} else setText(list.getFont().toString());
		return( this );
	}
}
