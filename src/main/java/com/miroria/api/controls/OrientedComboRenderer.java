/*
 * Combo box list renderer that lets the basic renderer fill in each item's text, colors and
 * selection state. It then passes itself to Lang.setOrientation before returning, so orientation
 * is applied again for every row painted.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Автоматически устанавливает ориентацию слева-направо или справа-налево
 */
class OrientedComboRenderer extends BasicComboBoxRenderer
	{
	final AComboBox comboBox;

	OrientedComboRenderer(AComboBox comboBox)
		{
		super();
		this.comboBox = comboBox;
		}

	/**
	 * @see javax.swing.plaf.basic.BasicComboBoxRenderer#getListCellRendererComponent(javax.swing.JList,
	 *      java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(
			JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Must come after the super call, which reconfigures this same reused label for each row.
		Lang.setOrientation(this);
		return this;
		}
	}
