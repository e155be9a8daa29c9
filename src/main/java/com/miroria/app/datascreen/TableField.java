/*
 * Table field on a data screen that lists record rows through a DataTableModel, with a fixed
 * narrow button column that holds each row's record id. The constructor builds the model from the
 * table format and takes the record name from the field name. openEditor and openFrame then open
 * an editor for the selected row, and updateRow refreshes that row and rechecks the screen after
 * editing. selectedRow is shared by all of these. The busy and dialogOpen flags keep a second
 * editor from opening while one is up. setValue refills the rows from the record tree, and
 * Validate defers to the shared data item validation.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATable;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.datascreen.DatascreenMethods;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.FocusGrabber;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class TableField extends ATable implements AField {
/*	This field object implements a datafield.
 *
 *
 */
protected boolean dialogOpen,busy;
/**
 * The same model is passed to setModel in the constructor; isFilled and setRow read it directly,
 * while other methods fetch it back through getModel.
 */
protected DataTableModel model;
protected DScreen screen;
/**
 * Row whose record id the editors and updateRow use; setValue resets it to 0, and openEditor shows
 * a chooser only when it is not negative.
 */
protected int selectedRow;
/**
 * Compared case-insensitively with the second texts entry to choose the record tree frame over the
 * button panel.
 */
protected String kind;
protected boolean restricted = true;
protected boolean changeable = true;
/**
 * -1 until setRow connects the field to a row.
 */
int rowIndex = -1;

/**
 * Two strings built once in the static block: the first is printed when no row is selected, and
 * the second picks the editor kind.
 */
private static final String[] texts;

static {
	final String[] text;

	text = new String[] {"", ""};
	for (int n = 0; n<text.length; n++) {
		final char[] chars = text[n].toCharArray();
		for (int i = 0; i<chars.length; i++) {
			final char c;

			switch (i%5) {
			case 0 : 	c = (char)27;
				break;
			case 1 : 	c = (char)110;
				break;
			case 2 : 	c = (char)95;
				break;
			case 3 : 	c = (char)58;
				break;
			default : 	c = (char)5;
			}
			chars[i] = (char)(chars[i] ^ c);
		}
		text[n] = new String(chars).intern();
	}
	texts = text;
}

public TableField(final DScreen aScreen,final String aName,final String tFormat,final String aKind,
  boolean restr) throws Exception {
 setName(aName);

 screen = aScreen;
 kind = aKind;
 restricted = restr;
 // Passing access check 29 lifts the restriction regardless of what the caller passed.
 if (AGlobal.checkCurrentUserAccess(29)) {
  restricted = false;
 }
 /* no table header */
 this.setTableHeader(null);
 this.setDoubleBuffered(false);
 this.setBackground(DataScreenPanel.backgroundColor);
 model = new DataTableModel(this,aScreen,tFormat);
 this.setModel(model);
 String mname = getName();
 if (mname != null) {
	int point = mname.indexOf('.');
	// point > 0 leaves recordName null for names with no dot or a leading dot; for example
	// "orders.lines" gives the record name "orders".
	if (point > 0) {
	 model.recordName = mname.substring(0,point);
	}
 }

 /* modify default look
  * restrict to fixed first column
  */
 this.getColumnModel().getColumn(0).setMinWidth(20);
 this.getColumnModel().getColumn(0).setMaxWidth(20);

 TableCellRenderer buttonRenderer = new ButtonCellRenderer(this);
 TableCellEditor buttonEditor = new ButtonCellEditor(this,new JTextField());
 this.getColumnModel().getColumn(0).setCellRenderer(buttonRenderer);
 this.getColumnModel().getColumn(0).setCellEditor(buttonEditor);

 this.setRowSelectionAllowed(true);
 this.setColumnSelectionAllowed(false);
 this.setCellSelectionEnabled(false);
 this.setShowGrid(false);
 this.setIntercellSpacing(new Dimension(2,3));
 this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
 // Only the data columns from index 1 onward are fitted; the button column keeps its fixed width.
 for (int i=1;i<this.getColumnCount();i++) {
 this.getColumnModel().getColumn(i).sizeWidthToFit();
 }
 addKeyListener(new TableKeyListener(this));
 this.addFocusListener(new TableFocusHandler(this));
 setOrientation();
	}

/*	Reduce table width to the viewport and enclosing containers.
 *
 */
public void setSize(int width,int height) {
 // Walks up the parent chain, clamping the width to each ancestor, and stops once the enclosing
 // data screen panel is reached, so the table is never wider than what shows it. For example, 800
 // requested inside a 500-wide extent and a 600-wide panel becomes 500.
 Component comp = getParent();

 while (comp != null) {
  if (comp instanceof JViewport) {
	  width = Math.min(width,((JViewport)getParent()).getExtentSize().width);
  }
	else width = Math.min(width,comp.getWidth());
	if (comp instanceof DataScreenPanel) {
		break;
  }
  comp = comp.getParent();
 }
 super.setSize(width,height);
  }
	
protected void openEditor() {
  DataTableModel tModel = (DataTableModel) this.getModel();
  if (tModel.recordName == null) {
   this.openFrame();
	} else {
  // busy is set before the chooser is built and is not cleared here, so later calls return at once
  // until something clears it.
  if (busy) {
  return;
  }
  busy = true;
  // A null kind, or any other kind, uses a button panel built from the record mode; the matching
  // kind uses a record tree frame on the desktop, built from the default record name.
  if (kind == null || !kind.equalsIgnoreCase(texts[1])) {
	  ButtonPanel table = new ButtonPanel(TableField.this);
	  table.build(tModel.recordMode,tModel.getColumns());
	  // A negative selection only prints the first texts entry to standard error; no frame is
	  // shown.
	  if (selectedRow >= 0) {
	  Integer recId = (Integer)tModel.getValueAt(selectedRow,0);
	  if (recId != null) {
	  table.setSelectedId(recId);
	  }
	  table.setVisible(true);
	  table.addInternalFrameListener(new FrameCloseAdapter(TableField.this));
	  } else System.err.println(texts[0]);
  } else {
	  RecordTreeFrame table = new RecordTreeFrame(TableField.this,JOptionPane.getDesktopPaneForComponent(this));
	  table.build(tModel.defaultRecordName,tModel.getColumns());
	  if (selectedRow >= 0) {
	  Integer recId = (Integer)tModel.getValueAt(selectedRow,0);
	  if (recId != null) {
	  table.setSelectedId(recId);
	  }
	  table.setVisible(true);
	  table.addInternalFrameListener(new InternalFrameCloseAdapter(TableField.this));
	  } else System.err.println(texts[0]);
  }
	}
 }
/*	Open form window to edit row.
 *
 */
protected void openFrame() {
 /* collect rows to local frame table */
 JDesktopPane desktop = JOptionPane.getDesktopPaneForComponent(this);
 // Only one form at a time: dialogOpen is set once the form is shown, and no form opens outside a
 // desktop pane.
 if (dialogOpen) return;
 if (desktop == null) return;
 // Requires an enclosing DataFrame above the table; it is handed to the close listener.
 Component frame = this.getParent();
 while (!(frame instanceof DataFrame)) frame = frame.getParent();
 frame = (DataFrame)frame;

 DataTableModel tModel = (DataTableModel) this.getModel();
 DataFrame formFrame = new DataFrame();

 int id = 0;
 // An empty id moves the record cursor to -1 and keeps id at 0. Otherwise the cursor moves to the
 // selected row, and id carries the record id for the close listener.
 Integer recId = (Integer)tModel.getValueAt(selectedRow,0);
 if (recId == null) screen.getFrame().getRecordTree().setCurrentRecord(tModel.recordName,-1);
 else {
  id = recId;
  screen.getFrame().getRecordTree().setCurrentRecord(tModel.recordName,selectedRow);
 }

 // If loading fails, no listener or frame is added and dialogOpen stays false.
 if (!formFrame.load(screen.getFrame().getRecordTree(),tModel.recordName)) return;
 formFrame.addInternalFrameListener(new EditorClosedListener(this,desktop,formFrame,tModel,id,(DataFrame)frame));
 // The form goes on the popup layer at a fixed offset of 80,40 and is then selected and raised; a
 // vetoed selection is ignored.
 desktop.add(formFrame,JLayeredPane.POPUP_LAYER);
 formFrame.sizeWindow();
 formFrame.setLocation(80,40);
 formFrame.setVisible(true);
 try {
  formFrame.setSelected(true);
  desktop.moveToFront(formFrame);
 } catch (PropertyVetoException pe) {
 }
 dialogOpen = true;
}
/*	Update the selected row after editing.
 *
 */
protected void updateRow(int id) {
 // A positive id from the editor refreshes the selected row. Otherwise the row's existing id is
 // reused, and a row without an id is not updated. Either way all fields are rechecked and focus
 // returns to the table. For example, id 0 with a row id of 42 updates with 42.
 DataTableModel model = (DataTableModel) this.getModel();
 if (id > 0) {
  model.update(getName(),selectedRow,id);
 } else {
  Integer recId = (Integer)model.getValueAt(selectedRow,0);
  if (recId != null) model.update(getName(),selectedRow,recId);
 }
 screen.CheckAll(this);
 this.requestFocus();
}
/***************************************************************************************************/
/***************************************************************************************************/
/********************************* methods of implemented interface ********************************/
/***************************************************************************************************/
/***************************************************************************************************/
/**
 * Set field value.
 */
public boolean setValue(RecordTree dset,String range,Calculator calc,boolean control) {
	((DataTableModel) this.getModel()).fillTable(getName());
	// Row 0 must exist after the fill, since it is selected unconditionally; the result is true
	// only when two or more rows are present.
	this.setRowSelectionInterval(0,0);
	selectedRow = 0;
	return this.getRowCount() > 1;
}
/**
 * The variable and string setters do nothing for a table; its content comes only from fillTable.
 */
public void setValue(RecordTree dset,Variable variable){
}
public void setValue(RecordTree dset,String value){
}
/**
 * Always reports success without reading anything.
 */
public boolean ReadList(String name,int qualifier){
	
 return true;
}
public void setStyle(String style){
 // nothing
}
/**
 * Answer if item is filled.
 */
public boolean isFilled() {
 DataTableModel tModel;

 tModel = model;
 // Filled means the first row holds a positive record id; no rows, or an empty id, count as empty.
 if (this.getRowCount() == 0) return false;
 Integer id = ((Integer)tModel.getValueAt(0,0));
 if (id == null) return false;
 return (id.intValue() > 0);
}
/**
 * Mark item as changeable or non-changeable.
 */
public void setChangeable(boolean changeable) {
 this.changeable = changeable;
}
/**
 * Answer if item is changeable.
 */
public boolean isChangeable() {
 return changeable;
}
/**
 * Validate.
 */
public boolean Validate(boolean control) {
 // Without control the field always passes. A failed data item validation queues a focus grab to
 // run after pending events and returns false.
 if (!control) return true;
 control = DatascreenMethods.dataItemValidation(this,getName(),Dictionary.getLabel(getName()),screen.getFrame().getRecordTree(),screen.getBlock(),true,AGlobal.getAppInfoProvider().isCurrentlyAutoCloseMode());
 if (!control) {
	 /* grab focus later */
	 SwingUtilities.invokeLater(new FocusGrabber(this));
  return false;
 }
 return true;
}
/**
 * Set row.
 */
public void setRow(int row) {
 rowIndex = row;
 // create row, if not present
 if (this.getRowCount() == 0) {
  Vector vec = new Vector(model.getColumnCount());
  for (int i=0;i<model.getColumnCount();i++) {
   vec.add(null);
  }
  model.addRow(vec);
 }
}
/**
 * Find scroll pane that defines boundaries.
 */
JScrollPane findScrollPane() {
 Component parent = this.getParent();

 // Returns the nearest enclosing scroll pane, or null if there is none.
 while (parent!=null && !(parent instanceof JScrollPane)) {
  parent = parent.getParent();
 }
 return (JScrollPane)parent;
}
/**
 * Clean up.
 */
public void cleanup() {
 // Drops the screen reference; updateRow and Validate dereference screen, so they must not run
 // after this.
 screen = null;
}
}
