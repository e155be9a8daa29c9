package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.DataUser;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DScreen;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class DataTableModel extends DefaultTableModel {
	
		public boolean recordMode = false;
    protected String recordName;
    /** The source the rows are read from instead of the record, if any. */
    Object source;
    private int[] columnWidths;
    public String defaultRecordName = "";
    String keyName;
    String keyValue;
    public DScreen screen;
    final TableField owner;

    public DataTableModel(TableField owner, DScreen scr, String format) throws Exception
    {
        this.owner=owner;
        screen = scr;
        int i;
        addColumn((Object) strings[ 1 ]);
    // Determine if we're in record mode
        if((i=format.indexOf(':'))<=0)
            throw new Exception(strings[ 0 ]+format);
        recordMode=(format.charAt(0)=='1');
    // Determine the default record name
        String fields=format.substring(i+1);
        if((i=fields.indexOf(':'))<=0)
            throw new Exception(strings[ 0 ]+format);
        defaultRecordName=fields.substring(0,i);
        fields=fields.substring(i+1);
    // Determine if we have a conditional field definition
        if((i=fields.indexOf(';'))>0)
        {
        // Parse the conditional definition
            String t = fields.substring(i+1);
            int k;
            if((k=t.indexOf('='))<1)
                throw new Exception(strings[ 0 ]+format);
            keyName=t.substring(0,k);
            keyValue=t.substring(k+1);
            fields=fields.substring(0,i);
        }
    // Parse the field names, splitting at commas outside parentheses
        int depth = 0;
        int start = 0;
        for(i=0; i<fields.length(); i++)
        {
            char c = fields.charAt(i);
            if(c=='(')
                depth++;
            else if(c==')')
                depth--;
            else if((c==',')&&(depth==0))
            {
                addColumn(fields.substring(start,i));
                start=i+1;
            }
        }
        addColumn(fields.substring(start));
    }

    public void fillTable(String rowField)
    {
        Vector row;
        RecordTree tree = screen.getFrame().getRecordTree();
        int n=getColumnCount();
        columnWidths = new int[ n ];
        int recordNo;
    // Clear the table
        while(getRowCount() > 0)
            removeRow(0);
        if (recordMode) {
		    // Determine the name of the record sequence for this table
			String recName = this.recordName;
			if (recName == null) recName = defaultRecordName;
		    // Find out how many records there are
			int nRecords = tree.getRecordCount(recName);
		    // Get the current record number of the master
            int curRec = tree.getCurrentRecord(recName);
		    // For each record in the sequence
			for (recordNo = 0; recordNo < nRecords; recordNo++) {
			    tree.setCurrentRecord(recName, recordNo);
			    // If this table is tied to a row field
				if ((rowField != null) && (rowField.length() > 0)) {
					Variable var = tree.get(rowField,null);
					if (var == null) {
						System.err.println(strings[ 2 ]+rowField);
				    }
					else {
				        // Add the row to the end of the table model
                        row = loadRow(var.toInt());
						if (row != null) addRow(row);
				    }
				}
				else {
					// There is no row field, so load the row using the record id
					row = loadRow(tree.getCurrentRecordId(recName));
				    // Add the row to the end of the table model
					if (row != null) addRow(row);
			    }
		    }
			tree.setCurrentRecord(recName,curRec);
	    }
		else {
		    // Determine the name of the sequence we're using
			String recName = this.recordName;
			if (recName == null) recName = defaultRecordName;
            // Set the current record of the master if necessary
            int curRec = owner.rowIndex;
            if(curRec>=0) tree.setCurrentRecord(recName,owner.rowIndex);
		    // Access the required field variable
			Variable var = tree.get(rowField,null);
			if (var != null) {
			    // Load the row into a vector
			    row = loadRow(var.toInt());
				// Add the row to the end of the table model
                if (row != null) addRow(row);
			}
	    }
        if((recordMode)||(getRowCount()==0))
        // There should always be at least one row
        {
            row = new Vector(n);
            for(int i = 0; i < n; i++)
                row.add(null);
            addRow(row);
        }
        // Set column widths
        for(recordNo = 0; recordNo<n; recordNo++)
        {
            if(columnWidths[recordNo]>0)
                owner.getColumnModel().getColumn(recordNo).setPreferredWidth(
                    columnWidths[recordNo]*10);
        }
        columnWidths=null;
    }

    protected Vector<Object> loadRow(int recId) {
		RecordTree tree = screen.getFrame().getRecordTree();
		if(tree.loadRecord(defaultRecordName,recId,owner.model.source!=null))
        {
			Vector<Object> values = new Vector<>();
            values.add(recId);
			for(int i = 1; i < getColumnCount(); i++)
            {
				String colName = getColumnName(i);
				String colVar = colName;
				Variable var; String value = "";
				if(Calculator.isVariable(colVar)) {
					if ((var = tree.get(colVar,null)) != null) {
						String listName;
						if((listName=Dictionary.getType(colVar)).equals("")) {
						    // Look up list value
							value = Lists.getListText(Dictionary.getList(colVar),var.toInt());
						}
						else
                            value = var.toString();
						}
                }
				else
                // Otherwise evaluate the column name as an expression
                    value = tree.getCalculator().eval(colName).toString();
				// Append the string value of the variable to the row
                if(value!=null)
                {
                    values.add(value);
                    if((columnWidths!=null)&&(value.length()>columnWidths[i]))
                    // Remember the widest value for each column
                        columnWidths[i]=value.length();
                }
                else
                    values.add(null);
			}
			return(values);
		}
		else
			return(null);
	}

	public void update(String colName, int rowNum, int recordNo) {
        Vector row;
        RecordTree tree = screen.getFrame().getRecordTree();
		String eCode = null;
		// Remove the old row
		Integer obj = (Integer)getValueAt(rowNum,0);
		removeRow(rowNum);
		// Insert the reloaded row
		if ((row = loadRow(recordNo)) != null)
            insertRow(rowNum,row);
		// If the blank row was replaced, keep a blank row in the table
        if((obj==null) && ((recordMode) || (getRowCount()==0))) {
            row = new Vector(getColumnCount());
            for(int i = 0; i < getColumnCount(); i++)
                row.add(null);
            addRow(row);
        }
	    // If we're in record mode
		if (recordMode) {
			String recName = ((this.recordName==null)?defaultRecordName:
                this.recordName);
			if((keyValue!=null)&&(keyName!=null)) {
				// Load the record with the key field
				tree.loadRecord(defaultRecordName,recordNo);
				Variable var = tree.get(defaultRecordName+'.'+keyValue,null);
				if (var != null) {
                    eCode = Reporter.toCode(var.toString(),tree.getCalculator());
                }
            }
            // Ensure we have the required record
            // If we need to add a record to the sequence
            if(tree.getRecordCount(recName)<=rowNum) {
                // Add a record to the sequence
                if(tree.addRecord(recName)==0) return;
                tree.setCurrentRecord(recName,rowNum);
            }
            else
                // Set the current record
                tree.setCurrentRecord(recName,rowNum);
            // Store the field value
			if ((colName != null) && (colName.length() > 0)) {
				tree.startUpdate();
	        // Store the value, then the key code in the key field
				tree.store(colName,(double)recordNo,(DataUser)null);
				if (eCode != null) storeField(tree,keyName,eCode);
                tree.endUpdate();
			}
		}
		else {
			// Store the result of the change in the field named in the row
            // variable.
			String recName = ((this.recordName==null)?defaultRecordName:
                this.recordName);
			if(owner.rowIndex>=0)
                tree.setCurrentRecord(recName,owner.rowIndex);
            tree.startUpdate();
			tree.store(colName,(double)recordNo,(DataUser)null);
            tree.endUpdate();
        }
	}

    private void storeField(RecordTree tree, String colName, String eCode)
    {
        Variable var = tree.get(colName,null);
        String type = Dictionary.getType(colName);
        if(var==null)
        {
            if(type.charAt(0)=='R')
                tree.store(colName,strings[ 3 ]+eCode+strings[ 6 ],null);
            else
                tree.store(colName,eCode,null);
            return;
        }
        String code = var.toString();
        int i = code.indexOf(strings[ 4 ]);
        if(i<0)
        {
            code=code+strings[ 8 ]+eCode;
            tree.store(colName,code,null);
            return;
        }
        StringBuilder buf = new StringBuilder(code.substring(0,i));
        buf.append(strings[ 5 ]).append(eCode).append(strings[ 7 ]).append(
            code.substring(i));
        code=buf.toString();
        tree.store(colName,code,null);
    }

    public String[] getColumns() {
        String[] cols = new String[getColumnCount()-1];
        for (int i = 0; i < cols.length; i++)
            cols[i] = getColumnName(i+1);
        return(cols);
    }

    @Override public boolean isCellEditable(int x, int y)
    // Only the first column is editable, and only if the table is changeable
    {
        return((owner.changeable)&&(y==0));
    }

    @Override public void setValueAt(Object v, int x, int y)
    // Don't allow blanks
    {
        if((x<getRowCount())&&(y<getColumnCount()))
        {
            if(v != null)
                super.setValueAt(v,x,y);
        }
    }

    @Override public Object getValueAt(int x, int y) {
		return super.getValueAt(x,y);
	}

    public void removeRow(int r, String cols) {
    // Don't delete the blank record
        if(getValueAt(r,0)==null)
            return;
        RecordTree tree = screen.getFrame().getRecordTree();
        String recName = recordName;
    // If this is a record sequence
        if(recordMode) {
            if(recName==null)
                recName=defaultRecordName;
            tree.setCurrentRecord(recName,r);
            tree.deleteCurrentRecord(recName);
        }
        else
            tree.remove(cols,null);
    // Remove the row from the JTable
		super.removeRow(r);
    // If the table is now empty
		if(getRowCount() == 0)
        {
    // Replace the deleted row with a blank one
            int n = getColumnCount();
            Vector row = new Vector(n);
            for(int i = 0; i<n; i++)
               row.add(null);
            addRow(row);
        }
    // Otherwise, set focus on an appropriate row
        else if(r>0)
            tree.setCurrentRecord(recName,r-1);
        else
            tree.setCurrentRecord(recName,0);
    }

    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an obfuscated string literal
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i<chars.length)
        {
            int key;
            switch(i%5)
            {
                case 0: key = 27; break;
                case 1: key = 21; break;
                case 2: key = 42; break;
                case 3: key = 27; break;
                default: key = 106;
            }
            chars[i] = (char)(chars[i]^key);
            i++;
        }
        return new String(chars).intern();
    }
}
