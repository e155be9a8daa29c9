package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.datascreen.DScreen;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * The list field of a screen: one item of a dictionary list; the item id is stored in the record.
 */
class ChoiceField extends AComboBox implements RecordField {

	final DScreen screen;
	/** The name of the list. */
	String items;
	/** The items of the list, deleted ones included. */
	final Vector<ListItem> listItems = new Vector<ListItem>();
	/** The expression whose value is shown beside the item text. */
	String listText;
	boolean multiple;
	boolean changeable = true;
	/** A fixed list can not be edited by the user. */
	final boolean restricted;
	/** Help text of the list editor. */
	String showHidden;
	int recordIndex = -1;
	private final RecordBinding binding;
	private boolean updating;

	ChoiceField(ScreenPanel screen, String key, boolean fixed) {
		this.screen = screen;
		binding = new RecordBinding(screen, this);
		this.restricted = fixed;
		setName(key);
		setEditable(false);
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focus) {
				Object text = value instanceof ListItem ? Text.get(((ListItem) value).getDna()) : value;
				return super.getListCellRendererComponent(list, text, index, selected, focus);
			}
		});
		addKeyListener(new ListKeyAdapter(this));
		addFocusListener(new RecordFocusListener(this));
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!updating && e.getStateChange() == ItemEvent.SELECTED)
					Validate(true);
			}
		});
	}

	/** Reads the items of the list again, keeping the selection. */
	void refreshItems() {
		Object selected = getSelectedItem();
		int id = selected instanceof ListItem ? ((ListItem) selected).getItemId() : 0;
		ReadList(items, getMaximumRowCount());
		select(id, null, true);
	}

	/** Selects the item with the given id, 0 for none; with silent the record is not changed. */
	void select(int itemId, String text, boolean silent) {
		updating = silent;
		try {
			setSelectedIndex(-1);
			for (int i = 0; i < getItemCount(); i++) {
				Object o = getItemAt(i);
				if (o instanceof ListItem && ((ListItem) o).getItemId() == itemId) {
					setSelectedIndex(i);
					break;
				}
			}
		} finally {
			updating = false;
		}
		if (!silent)
			Validate(true);
	}

	@Override
	public RecordBinding binding() {
		return binding;
	}

	@Override
	public boolean Validate(boolean force) {
		RecordTree tree = binding.target(changeable, recordIndex);
		if (tree == null)
			return true;
		Object selected = getSelectedItem();
		if (!(selected instanceof ListItem))
			return binding.removed(tree);
		tree.store(getName(), ((ListItem) selected).getItemId(), this);
		return binding.checked(true);
	}

	@Override
	public boolean setValue(RecordTree root, String cond, Calculator calc, boolean grand) {
		Variable v = binding.initial(root, cond, calc, grand);
		select(v == null ? 0 : v.toInt(), null, true);
		binding.filled = v != null;
		return binding.filled;
	}

	@Override
	public void setValue(RecordTree root, Variable v) {
		select(v.toInt(), null, false);
	}

	@Override
	public void setValue(RecordTree root, String s) {
		try {
			select(Integer.parseInt(s.trim()), null, false);
		} catch (NumberFormatException e) {
			select(0, null, false);
		}
	}

	@Override
	public void setChangeable(boolean b) {
		changeable = b;
		setEnabled(b);
	}

	@Override
	public boolean isChangeable() {
		return changeable;
	}

	@Override
	public void setRow(int i) {
		recordIndex = i;
	}

	@Override
	public void setStyle(String s) {
		multiple = s != null && s.indexOf('m') >= 0;
	}

	/** Fills the field with the items of the named list that are not deleted. */
	@Override
	public boolean ReadList(String code, int maxVisible) {
		items = code;
		updating = true;
		try {
			listItems.clear();
			removeAllItems();
			Iterator<ListItem> it = Lists.iterator(code);
			while (it != null && it.hasNext()) {
				ListItem item = it.next();
				listItems.add(item);
				if (!item.getDeleted())
					addItem(item);
			}
			setMaximumRowCount(maxVisible);
			setSelectedIndex(-1);
		} finally {
			updating = false;
		}
		return !listItems.isEmpty();
	}

	@Override
	public void dataChanged(String key, Variable value) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				select(value == null ? 0 : value.toInt(), null, true);
			}
		});
		binding.filled = value != null;
	}
}
