package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.talrilia.Trim1Risk;

/**
 * The licence tab of the setup: the users of the risk calculation licences,
 * of which a user with licence rights may delete the ones ticked.
 */
class LicensePanel extends JPanel
{
	static final String[] COLUMNS = { "", "Name", "Serial", "Expiry" };

	final boolean licenseRights;
	final ATable table = new ATable();
	final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0)
	{
		public Class<?> getColumnClass(int column)
		{
			return column == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			return column == 0 && licenseRights;
		}
	};

	LicensePanel(boolean licenseRights)
	{
		super(new BorderLayout(4, 4));
		this.licenseRights = licenseRights;
		setName("Licence");
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		table.setModel(model);
		add(new JScrollPane(table), BorderLayout.CENTER);
		AButton deleteButton = new AButton("Delete");
		deleteButton.setEnabled(licenseRights);
		deleteButton.addActionListener(new DeleteUsersListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(deleteButton);
		add(buttons, BorderLayout.SOUTH);
		refresh();
	}

	/** Lists the licence users again. */
	void refresh()
	{
		model.setRowCount(0);
		Trim1Risk risk = Trim1Risk.getRisk();
		if(risk == null)
		{
			return;
		}
		for(ArrayList<String> user: risk.getUsers())
		{
			Vector<Object> row = new Vector<Object>();
			row.add(Boolean.FALSE);
			row.add(user.get(0));
			row.add(user.get(1));
			row.add(user.get(2));
			model.addRow(row);
		}
	}

	/** The deletions are made at once; nothing is left to store. */
	void save()
	{
	}
}
