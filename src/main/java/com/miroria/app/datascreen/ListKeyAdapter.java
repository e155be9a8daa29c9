/*
 * Handles keys on a choice field. Alt+Enter opens a list editor on the field's items, unless the
 * field is restricted or the user fails the access check. Delete clears a single-choice field. A
 * typed character selects the first visible item whose text starts with it, ignoring case.
 */
package com.miroria.app.datascreen;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Flag;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Text;
import com.miroria.api.utils.AGlobal;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * A key adapter for list.
 */
class ListKeyAdapter extends KeyAdapter {
    final ChoiceField field;
/**
 * Creates the adapter.
 * @param f The field.
 */
ListKeyAdapter(ChoiceField f)
{
	super();
	this.field = f;
}
/**
 * {@inheritDoc}
 */
@Override
public void keyPressed(KeyEvent event)
{
	// The nested ifs mean only Enter with Alt enters this block. Plain Enter falls through and is
	// then ignored by the Delete check below.
	if (event.getKeyCode() == KeyEvent.VK_ENTER)
	if (event.isAltDown())
	{
		if (field.restricted) /* DO NOTHING */;
		else if (!AGlobal.checkCurrentUserAccess(5))
		{
			String[] msg = AGlobal.getLastAuthenticationMessage();

			JOptionPane.showMessageDialog(AGlobal.getFrame(),msg[0],msg[1],JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			new ListEditor(DataScreenPanel.getFrame(field),field.items,null,true,false,
				    Dictionary.getSpecial(field.getName()) == 3,field.showHidden).setVisible(true);

			// Runs after the editor's setVisible call returns. It reloads the field's items, then
			// passes the list to Flag.addList under the field name.
			field.refreshItems();
			Flag.addList(field.getName(),field.items);
		}

		return;
	}

	if (event.getKeyCode() != KeyEvent.VK_DELETE)
		return;

	if (!field.changeable)
		return;
	// Delete selects item id 0 only on single-choice fields; multiple-choice fields ignore it.
	if (!field.multiple)
		field.select(0,null,false);
}
/**
 * {@inheritDoc}
 */
@Override
public void keyTyped(KeyEvent event)
{
	if (!field.changeable)
		return;
	if (field.multiple)
		return;

	int key = Character.toLowerCase(event.getKeyChar());

	// The first match in list order wins. For example, typing 'b' with items "apple", "Banana",
	// "blue" selects Banana. Deleted items and empty texts are skipped.
	for (int i = 0 ; i < field.listItems.size() ; i++)
	{
		ListItem li = field.listItems.elementAt(i);

		if (li.getDeleted()) continue;

		String txt	= Text.get(li.getDna());

		if (txt.length() > 0)
			if (key == Character.toLowerCase(txt.charAt(0)))
			{
				field.select(li.getItemId(),null,false);

				event.consume();

				return;
			}
	}
}
}
