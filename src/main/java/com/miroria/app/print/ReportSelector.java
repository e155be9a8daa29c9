/*
 * Builds a modal dialog where the user picks which reports to produce and which address records
 * (correspondents) they cover. The constructor walks an XML node list of report and group nodes,
 * evaluates their condition expressions with the calculator, and fills a report table whose rows
 * pair a check flag with a ReportDescriptor. It then fills a second table from the record tree,
 * adds three fixed special rows, builds the image and chart checkboxes and the button row, and
 * hands this dialog to separate listener classes. Other code reads the choices through getFiles,
 * getCorrespondents, the option getters and getMode. All text keys come from the static _s table,
 * which is filled when the class is initialized, before any instance exists.
 */
package com.miroria.app.print;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.APanel;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.BooleanEditor;
import com.miroria.api.controls.BooleanRenderer;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.StackLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Modal dialog: the super call passes true, so setVisible(true) blocks its caller until the dialog
 * is hidden.
 */
public class ReportSelector extends JDialog {

       /**
        * Only setMode changes this here; the constructor sets it to 1 again after wiring the
        * buttons.
        */
       protected int mode = 1;

       /**
        * Model rows are [Boolean check, ReportDescriptor]; getFiles, toggleRow and the constructor
        * read these two columns by index 0 and 1.
        */
       ATable fileTable = new ATable();       //table with the reports
       /**
        * Rows are added as check flag, display name and record number; getCorrespondents reads the
        * record number from index 2.
        */
       ATable correspondentsTable = new ATable();  //table with the correspondents
       ACheckBox imagesCheckBox = new ACheckBox();
       ACheckBox chartsCheckBox = new ACheckBox();
       AButton printButton = new AButton();
       AButton previewButton = new AButton();
       AButton saveButton = new AButton();
       AButton optionsButton = new AButton();
       AButton selectAllButton = new AButton();
       AButton exitButton = new AButton();
       AButton cancelButton = new AButton();
       /**
        * May be null; every chart getter below checks for null and falls back to a fixed value
        * instead of calling it.
        */
       ChartSelector chartSelector;



       //constructor - obtains the definition list and the web root folder.
       public ReportSelector(NodeList xmlNodes, String[] roots, RecordTree tree, Calculator calculator, boolean hasImages) {
              // The owner is the application frame, so the dialog stays in front of it.
              super(AGlobal.getFrame(), true);
              chartSelector = ChartSelector.getInstance();
              // The dialog stays hidden while it is built; the setVisible override centres it only
              // when it is later shown.
              this.setVisible(false);
              setTitle(ReportPrinter.getResource().getString(_s[21]));
              AHelp.setHelpId(getRootPane(), _s[16]);

              APanel basePanel = new APanel();
              basePanel.setLayout(new BorderLayout());
              setContentPane(basePanel);
              basePanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

              JScrollPane scrollPane = new JScrollPane(fileTable);
              // The report table goes in one region of the border layout and the stacked lower
              // panel in another; the region names come from the string table.
              basePanel.add(scrollPane, _s[44]);
              //initialize basePanel for the lower part/east
              APanel downPanel = new APanel();
              // The correspondents table, the option checkboxes and the button row are added to
              // this panel in that order, which sets their stacking order.
              downPanel.setLayout(new StackLayout(4));
              basePanel.add(downPanel, _s[40]);

              //insert file names into table
              ReportTableModel tableModel = new ReportTableModel(this);
              // The model gets a reference to this dialog.
              fileTable.setModel(tableModel);

              // Single selection means the row selection listener always deals with exactly one
              // report.
              fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
              fileTable.setCellSelectionEnabled(false);
              fileTable.setRowSelectionAllowed(true);
              fileTable.setShowVerticalLines(false);


              // Column order matters: index 0 holds the Boolean check and index 1 the descriptor,
              // and the renderer and editor set below apply to column 0 only.
              tableModel.addColumn(""); //checked field
              tableModel.addColumn(""); //ReportDescriptor

              TableColumn col = fileTable.getColumnModel().getColumn(0);
              BooleanRenderer bRenderer = new BooleanRenderer();

              col.setCellRenderer(bRenderer);
              col.setCellEditor(new BooleanEditor(new JCheckBox()));
              // The check column is pinned to the renderer's width, so extra space goes to the
              // descriptor column.
              int width = bRenderer.getWidth();
              col.setWidth(width);
              col.setMaxWidth(width);

              //parse the xml nodeList
              for (int i=0; i < xmlNodes.getLength(); i++) {
                     // Only the list's own items are examined here. A node that matches neither
                     // the report name nor the group name is skipped without any error.
                     Node element = xmlNodes.item(i);


                     if (element.getNodeName().equalsIgnoreCase(_s[48])) { //the node is report
                            AttributeMap map = new AttributeMap(element.getAttributes());
                            String name = map.getString(_s[37]);
                            String web = map.getString(_s[47]);
                            String pwd = map.getString(_s[27]);

                            // The location attribute has its @-references expanded before it is
                            // passed to the descriptor.
                            web = ReportPrinter.expandAtReferences(web);
                            // A missing condition attribute means the report is always included. A
                            // condition that evaluates to false drops the report before its
                            // descriptor is built.
                            String cond = map.getString(_s[7]);
                            if (cond != null) {
                                   Variable v = calculator.eval(cond);
                                   if (!v.isTrue())
                                          continue;   //condition not fulfilled, skip the report
                            }

                            boolean selected = false;

                            // A second expression sets the initial check state. If it is missing,
                            // the row starts unchecked.
                            cond = map.getString(_s[30]);
                            if (cond != null) {
                                   Variable v = calculator.eval(cond);
                                   selected = v.isTrue();
                            }

                            Vector v = new Vector(3);
                            Boolean bool = new Boolean(selected);
                            v.add(bool);

                            // The descriptor is given every root folder. A report whose descriptor
                            // reports that it does not exist is dropped without notice, even if
                            // its conditions were true.
                            ReportDescriptor fd = new ReportDescriptor(name, web, pwd, roots);
                            if (fd.exists()) {
                                   v.add(fd);
                                   tableModel.addRow(v);
                            }
                     }
                     else if (element.getNodeName().equalsIgnoreCase(_s[14])) { //node is group
                            // The group's condition gates all of its children at once. With no
                            // condition, the group counts as true.
                            AttributeMap map = new AttributeMap(element.getAttributes());
                            boolean condition = true;

                            String cond = map.getString(_s[7]);
                            if (cond != null) {
                                   Variable v = calculator.eval(cond);
                                   condition = v.isTrue();
                            }


                            if (condition) {
                                   NodeList groupChildNodes = element.getChildNodes();
                                   // Only the group's direct children named as reports are read;
                                   // nested groups are not searched. Each child goes through the
                                   // same condition, selection and existence steps as a top-level
                                   // report.
                                   for (int j=0; j < groupChildNodes.getLength(); j++) {
                                          Node groupNode = groupChildNodes.item(j);
                                          if (groupNode.getNodeName().equalsIgnoreCase(_s[48])) {   //node is report file
                                                 AttributeMap attr = new AttributeMap(groupNode.getAttributes());
                                                 String name = attr.getString(_s[37]);
                                                 String web = attr.getString(_s[47]);
                                                 String pwd = attr.getString(_s[27]);

                                                 web = ReportPrinter.expandAtReferences(web);

                                                 String condn = attr.getString(_s[7]);

                                                 if (condn != null) {
                                                        Variable v = calculator.eval(condn);
                                                        // This continue moves on to the next child of the
                                                        // group, not to the next top-level node.
                                                        if (!v.isTrue())
                                                               continue;   //condition not fulfilled, skip the report
                                                 }

                                                 boolean flag = false;

                                                 condn = attr.getString(_s[30]);
                                                 if (condn != null) {
                                                        Variable v = calculator.eval(condn);
                                                        flag = v.isTrue();
                                                 }

                                                 Vector v = new Vector(3);
                                                 Boolean bool = new Boolean(flag);
                                                 v.add(bool);

                                                 ReportDescriptor fd = new ReportDescriptor(name, web, pwd, roots);
                                                 if (fd.exists()) {
                                                        v.add(fd);
                                                        tableModel.addRow(v);
                                                 }
                                          }  //end if
                                   }    //end for
                            }      //end if(condition)
                     }            //end else if (report group)
              }              //end for xml nodes


              //set the selection in the files table to the first row
              if (tableModel.getRowCount() > 0) {
                     // Row 0 is selected so that the controls tied to the first descriptor
                     // (correspondents table, image and chart options) match the selection shown.
                     fileTable.setRowSelectionInterval(0,0);

                     //if there is a single report we will toggle the first flag
                     if (tableModel.getRowCount() == 1) {
                            // When only one report survives filtering, it is checked
                            // automatically. For example, a single row gets true written at (0,0),
                            // so getFiles returns it without the user ticking it.
                            Boolean value = new Boolean(true);
                            tableModel.setValueAt(value, 0, 0);
                     }
              }


              //setup the viewport preferred size
              fileTable.setOrientation();
              // Each listener receives this dialog so it can call back into toggleRow, getMode and
              // the other accessors.
              fileTable.addKeyListener(new ReportKeyAdapter(this));
              fileTable.addMouseListener(new ReportListClickListener(this));
              ListSelectionModel rowSM = fileTable.getSelectionModel();
              rowSM.addListSelectionListener(new ReportRowSelectionListener(this, tableModel));

              Dimension size = scrollPane.getPreferredSize();
              // The height allows two rows beyond the data. For example, with 5 rows of 16 pixels
              // the height is 112 pixels. It is capped at the screen height minus 200, so on a
              // 1080-pixel screen the cap is 880.
              size.height = fileTable.getRowHeight() * (tableModel.getRowCount() + 2);
              int screenHeight = getToolkit().getScreenSize().height;
              int maxHeight = screenHeight - 200; //a 100 pixel margin top and bottom

              if (size.height > maxHeight)
                     size.height = maxHeight;
              scrollPane.setPreferredSize(size);



              //create the table that will display the 'correspondents' !
              JScrollPane scrollPane2 = new JScrollPane(correspondentsTable);
              // Added to the stacked panel first, so the correspondents table sits above the
              // checkboxes and buttons.
              downPanel.add(scrollPane2);


              //insert correspondents into table
              ReportTableModel tableModel2 = new ReportTableModel(this);
              correspondentsTable.setModel(tableModel2);

              correspondentsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
              correspondentsTable.setCellSelectionEnabled(false);
              correspondentsTable.setRowSelectionAllowed(true);
              correspondentsTable.setShowVerticalLines(false);




              // Same layout as the report table for the first column: a Boolean check that
              // getCorrespondents and toggleRow read at index 0.
              tableModel2.addColumn(""); //checked field
              tableModel2.addColumn(""); //name field

              TableColumn col2 = correspondentsTable.getColumnModel().getColumn(0);
              BooleanRenderer bRenderer2 = new BooleanRenderer();



              col2.setCellRenderer(bRenderer2);
              col2.setCellEditor(new BooleanEditor(new JCheckBox()));
              int width2 = bRenderer2.getWidth();
              col2.setWidth(width2);
              col2.setMaxWidth(width2);


              int count = 0;                     //contains the correspondents count

              // Reads a single record position from the tree. It becomes an extra row after the
              // indexed records unless it is already among them.
              Variable v = tree.get(_s[45], null);
              if(v != null) {
                     count = v.toInt();         //get highest record pos (entered last in the list)
              }

              String useConnections = AProperties.get(_s[20], _s[4]);
              // If the property does not equal, ignoring case, the same string passed as the
              // second argument, count is forced to 0 and no extra correspondent row is added.
              if (!useConnections.equalsIgnoreCase(_s[4])) {
                     count = 0;
              }

              // The number of indexed address entries; the loop below makes one pass per entry
              // plus one final pass.
              int recCount = tree.getRecordCount(_s[38]);


              Vector v3 = null;
              // The loop runs recCount + 1 times. Passes 0 to recCount-1 read the indexed record
              // number, and the final pass reads the extra position only while count is still
              // above 0.
              for(int jj=0; jj<=recCount; jj++) {
                     v3 = new Vector();
                     Boolean bool = new Boolean(true);
                     v3.add(bool);                 //by default select everybody!
                     Variable addressNo = null;
            if(jj < recCount) {                    //if record count not reached
                     addressNo = tree.get(_s[43], jj);
                         } else if(count>0) {                                                   //now get correspondent information
                     addressNo = tree.get(_s[45], null);
                         }
                         if(addressNo != null) {
                                int recpos = addressNo.toInt();
                                // Keeps the extra position from appearing twice. For example, with
                                // records 7 and 9 and count 9, the pass that reads 9 resets count
                                // to 0, so the final pass finds nothing to add. With count 12, the
                                // final pass adds 12 as a third row.
                                if(recpos == count)                        //highest record no. is already listed, don't append it again
                                       count = 0;

                                // A row is added only when the record at recpos loads. If the load
                                // fails, the entry is skipped and no placeholder is shown.
                                boolean flag = tree.loadRecord(_s[25], recpos);

                                if(flag) {
                                       // The display name joins up to three fields with single
                                       // spaces, then adds up to three more, each preceded by the
                                       // _s[0] separator. The space is added only when the name is
                                       // already non-empty, so there is never a leading space. For
                                       // example, the values A and B with the third field absent
                                       // give "A B".
                                       StringBuffer name = new StringBuffer();
                                       Variable v2 = tree.get(_s[5], null);
                                       if(v2 != null) {
                                              name.append(v2.toString());
                                       }
                                       v2 = tree.get(_s[17], null);
                                       if(v2 != null) {
                                              if(name.length() > 0)
                                                     name.append(' ');
                                              name.append(v2.toString());
                                       }
                                       v2 = tree.get(_s[12], null);
                                       if(v2 != null) {
                                              if(name.length() > 0)
                                                     name.append(' ');
                                              name.append(v2.toString());
                                       }
                             v2 = tree.get(_s[22], null);
                             if(v2 != null) {
                                    // Unlike the space logic above, this separator is added even
                                    // when the name is still empty.
                                    name.append(_s[0]);
                                    name.append(v2.toString());
                             }
                             v2 = tree.get(_s[42], null);
                             if(v2 != null) {
                                    name.append(_s[0]);
                                    name.append(v2.toString());
                             }
                             v2 = tree.get(_s[24], null);
                             if(v2 != null) {
                                    // This field holds a numeric code. It is shown as the matching
                                    // entry text from the dictionary list with the same key.
                                    String s = Lists.getListText(Dictionary.getList(_s[24]), v2.toInt());
                                    name.append(_s[0]);
                                    name.append(s);
                             }

                                       v3.add(name.toString());   //correspondent name
                                       // The record number is stored as an Integer;
                                       // getCorrespondents casts it back when collecting checked
                                       // rows.
                                       v3.add(new Integer(recpos));   //record number in database
                                       tableModel2.addRow(v3);
                                }
                         }
              }

       //insert the last entry in the table ('invalid addresses')
              Vector invVec = new Vector();
              // Three fixed rows follow the records, with the record numbers -1, 0 and -2.
              // getCorrespondents returns these numbers alongside the real ones, so callers tell
              // them apart by value. Each row's initial check comes from a property compared
              // case-sensitively with _s[4], unlike the case-insensitive check earlier.
              String str = AProperties.get(_s[29], _s[35]);
              Boolean bool3 = new Boolean(str.equals(_s[4]));
              invVec.add(bool3);                                 //default selection of invalid addresses
              String invalidlabel = ReportPrinter.getResource().getString(_s[39]);
              invVec.add(invalidlabel);                     //name of invalid addresses
              Integer i3 = new Integer(-1);                 //record number in address database
              invVec.add(i3);
              tableModel2.addRow(invVec);

              Vector invVec2 = new Vector();
              // Same pattern as the row above, with record number 0 and its own property key.
              str = AProperties.get(_s[41], _s[35]);
              Boolean bool4 = new Boolean(str.equals(_s[4]));
              invVec2.add(bool4);
              String emptyName = ReportPrinter.getResource().getString(_s[11]);
              invVec2.add(emptyName);
              i3 = new Integer(0);                 //record number in address database
              invVec2.add(i3);
              tableModel2.addRow(invVec2);

              Vector invVec3 = new Vector();
              // Same pattern again, with record number -2.
              str = AProperties.get(_s[8], _s[35]);
              Boolean bool5 = new Boolean(str.equals(_s[4]));
              invVec3.add(bool5);
              String freeFormatAddr = ReportPrinter.getResource().getString(_s[10]);
              invVec3.add(freeFormatAddr);   //name of free format addresses
              i3 = new Integer(-2);                 //record number in database
              invVec3.add(i3);
              tableModel2.addRow(invVec3);


              correspondentsTable.addKeyListener(new ReportKeyNavigator(this));
              correspondentsTable.addMouseListener(new ReportTableClickListener(this));

              correspondentsTable.setOrientation();
              Dimension cartDimension = scrollPane2.getPreferredSize();
              // The height allows recCount records, the possible extra correspondent, the three
              // fixed rows and one spare. For example, 3 records at 16 pixels give 128 pixels.
              // Unlike the report table, this height is not capped to the screen.
              cartDimension.height = correspondentsTable.getRowHeight() * (recCount + 5);
              scrollPane2.setPreferredSize(cartDimension);


              //initialize checkboxes
              if (tableModel.getRowCount() > 0) {
                     // The table is shown only if the first report uses correspondents. With no
                     // reports it keeps its default visibility.
                     ReportDescriptor descriptor = (ReportDescriptor) tableModel.getValueAt(0, 1);
                     correspondentsTable.setVisible(descriptor.hasCorrespondents());
              }
              imagesCheckBox.setText(ReportPrinter.getResource().getString(_s[46]));
              chartsCheckBox.setText(ReportPrinter.getResource().getString(_s[9]));

              JPanel paddingPanel = new MinHeightPanel(this);
              paddingPanel.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
              // The images checkbox is added only when the caller passes hasImages. If it is not
              // added, the later setVisible calls have no effect on the layout.
              if (hasImages)
                      paddingPanel.add(imagesCheckBox);
              paddingPanel.add(chartsCheckBox);

              // Without a chart selector the charts option stays in the layout but cannot be
              // ticked.
              if (chartSelector != null) {
                     chartsCheckBox.addActionListener(new RecordTreeActionListener(this, tree));
               }
              else {
                     chartsCheckBox.setEnabled(false);
              }


              downPanel.add(paddingPanel);

              if (tableModel.getRowCount() > 0) {
                     ReportDescriptor descriptor = (ReportDescriptor) tableModel.getValueAt(0, 1);
                     // Option visibility follows the first report. Images start selected and
                     // charts start unselected.
                     boolean flag = descriptor.hasImages();
                     imagesCheckBox.setVisible(flag);
                     imagesCheckBox.setSelected(true);

                     boolean flag2 = descriptor.hasCharts();
                     chartsCheckBox.setVisible(flag2);
                     chartsCheckBox.setSelected(false);


              }

              JPanel buttonPanel = new JPanel();
              downPanel.add(buttonPanel);


              //setup printbutton
              printButton.setText(ReportPrinter.getResource().getString(_s[2]));
              // The mnemonic is the first character of a resource string, so the string must be
              // non-empty; charAt(0) throws otherwise. The same rule applies to the other mnemonic
              // lines below.
              printButton.setMnemonic(ReportPrinter.getResource().getString(_s[1]).charAt(0));
              buttonPanel.add(printButton);

              //setup previewbutton
              previewButton.setText(ReportPrinter.getResource().getString(_s[23]));
              previewButton.setMnemonic(ReportPrinter.getResource().getString(_s[15]).charAt(0));
              buttonPanel.add(previewButton);



              //initialize the selectAllButton
              selectAllButton.setText(ReportPrinter.getResource().getString(_s[33]));
              selectAllButton.setMnemonic(ReportPrinter.getResource().getString(_s[34]).charAt(0));
              buttonPanel.add(selectAllButton);


              //initialize the exitButton
              exitButton.setText(_s[13]);
              exitButton.setMnemonic('E');

              //initialize savebutton
              saveButton.setText(ReportPrinter.getResource().getString(_s[36]));
              saveButton.setMnemonic(ReportPrinter.getResource().getString(_s[19]).charAt(0));
              buttonPanel.add(saveButton);

              //initialize the options button
              optionsButton.setText(_s[32]);
              // The options button is shown only to users who pass access check 24; its listener
              // is attached regardless.
              if (AGlobal.checkCurrentUserAccess(24))
                     buttonPanel.add(optionsButton);


              //initialize cancelbutton
              cancelButton.setText(ReportPrinter.getResource().getString(_s[6]));
              cancelButton.setMnemonic(ReportPrinter.getResource().getString(_s[28]).charAt(0));
              buttonPanel.add(cancelButton);

              // Packing here sizes the window from the preferred sizes set above, before the
              // button enable states are decided.
              this.pack();


              //disable saveButton if one of the properties is missing
              String str2 = AProperties.get(_s[26]);
              String test2 = AProperties.get(_s[3]);

              // Saving needs both properties. If the first one is missing, saving is disabled
              // whatever the second holds. In both branches test2 is then replaced by the machine
              // property, so the second property only affects the save button.
              if (str2 == null) {
                     saveButton.setEnabled(false);
                     test2 = AProperties.getMachineProperty(_s[18]);
              }

              else {
                     if (test2 == null)
                            saveButton.setEnabled(false);
                     test2 = AProperties.getMachineProperty(_s[18]);
              }

              //parameter not set
              if ((test2 == null) || (test2.length()==0))
                 selectAllButton.setEnabled(false);

              //button actionlisteners
              ReportSelectorActionListener listener = new ReportSelectorActionListener(this);
              printButton.addActionListener(listener);
              previewButton.addActionListener(listener);
              saveButton.addActionListener(listener);
              optionsButton.addActionListener(listener);
              selectAllButton.addActionListener(listener);
              exitButton.addActionListener(listener);

              // Enter triggers print from anywhere in the dialog.
              getRootPane().setDefaultButton(printButton);
              setMode(1);

              //----register hotkeys
              ReportSelectorClickAction cAction = new ReportSelectorClickAction(this, _s[31]);
              // Escape is bound at window level to the same action key that is registered on the
              // cancel button, so it works whichever component has focus.
              cancelButton.getActionMap().put(_s[31], cAction);
              cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), _s[31]);


              //add cancelbutton Listener
              cancelButton.addActionListener(new ReportSelectorCancelListener(this));

              // The window listener receives this dialog as well.
              this.addWindowListener(new ReportSelectorWindowListener(this));

              // Applied last so that the orientation reaches every component added above.
              Lang.setOrientation(this);
       }


       /**
        * Leaves both tables without models and chartSelector null. getFiles and getCorrespondents
        * would fail on the model casts, while the chart getters return their fallback values.
        */
       ReportSelector() { }

       //current modus
       public void setMode(int mode) {
              this.mode = mode;
       }

       public int getMode() {
              return mode;
       }

       //get files list
       public Iterator<ReportDescriptor> getFiles() {
              ArrayList<ReportDescriptor> list = new ArrayList<ReportDescriptor>();  //return list
              DefaultTableModel model = (DefaultTableModel) this.fileTable.getModel();
              int index = 0;

              while (index < model.getRowCount()) {
                     Boolean checked = (Boolean) model.getValueAt(index, 0);
                     if (checked.booleanValue()) {
                            list.add((ReportDescriptor) model.getValueAt(index, 1));
                     }
                     index++;
              }

              return list.iterator();
       }

       // function to get correspondents
       public ArrayList<Integer> getCorrespondents() {
              ArrayList<Integer> list = new ArrayList<Integer>();  //return list

              DefaultTableModel model = (DefaultTableModel) this.correspondentsTable.getModel();
              int index = 0;

              while (index < model.getRowCount()) {
                     Boolean checked = (Boolean) model.getValueAt(index, 0);
                     if (checked.booleanValue())
                            list.add((Integer) model.getValueAt(index, 2));

                     index++;
              }
              return list;
       }


       // get imagesCheckBox state
       boolean isImageOptionSelected() {
              return this.imagesCheckBox.isSelected();
       }

       // get chartsCheckBox state
       boolean isChartOptionSelected() {
              return this.chartsCheckBox.isSelected();
       }


       /**
        * With no chart selector, this returns an empty vector rather than null.
        */
       Vector<ChartEntry> getCharts() {
           if(chartSelector == null) return new Vector<ChartEntry>(0);
           return chartSelector.getSelectedItems();
       }

       /**
        * Falls back to 3 when there is no chart selector.
        */
       int getChartCount() {
           if(chartSelector == null) return 3;
           return chartSelector.getColumns();
       }

       /**
        * False when there is no chart selector; otherwise it depends on whether the selector is
        * initialized.
        */
       boolean hasCharts2() {
              if (chartSelector == null) return false;
              return chartSelector.isInitialized();
       }

      /**
       * Flips the check at the given row. The table's model must be a ReportTableModel and column
       * 0 must hold a non-null Boolean, because unboxing a null value throws. Both branches fire a
       * row update for that single row.
       */
      void toggleRow(ATable table, int index) {
              ReportTableModel model = (ReportTableModel) table.getModel();
              Boolean value = (Boolean) model.getValueAt(index, 0);
              if (value) {
                     Boolean newValue = new Boolean(false);
                     model.setValueAt(newValue, index, 0);
                     model.fireTableRowsUpdated(index, index);

              }
              else {
                     Boolean newValue = new Boolean(true);
                     model.setValueAt(newValue, index, 0);
                     model.fireTableRowsUpdated(index, index);
              }

       }


       @Override
       public void setVisible(boolean flag) {

              if (flag) {
                 Dimension screenSize = this.getToolkit().getScreenSize();
                 Dimension billSize = this.getSize();
                 this.setLocation((screenSize.width - billSize.width) / 2, (screenSize.height - billSize.height) / 2);
              }
              super.setVisible(flag);
       }


//----------- constants and variables ----------

       private static final String _s[];
       static {
           //encoded texts, each character is xor-ed with a five value key
           String[] encoded = {
               "", "", "", "", "", "", "",
               "", "", "", "", "", "", "",
               "", "", "", "", "", "", "",
               "", "", "", "", "", "", "",
               "", "", "", "", "", "", "",
               "", "", "", "", "", "", "",
               "", "", "", "", "", "", "",
           };
           // The decoded table has the same length as the encoded array, so each index used in the
           // constructor maps one to one.
           _s = new String[encoded.length];
           for (int n = 0; n < encoded.length; n++) {
               char[] chars = encoded[n].toCharArray();
               for (int pos = 0; pos < chars.length; pos++) {
                   int key;
                   // The key depends on the character's position modulo 5. For example, position 7
                   // gives 7 % 5 = 2 and uses 103, and position 5 wraps back to case 0.
                   switch (pos % 5) {
                       case 0:
                           key = 12;
                           break;
                       case 1:
                           key = 61;
                           break;
                       case 2:
                           key = 103;
                           break;
                       case 3:
                           key = 42;
                           break;
                       default:
                           key = 105;
                           break;
                   }
                   // XOR with the same key is its own inverse, so applying it a second time
                   // returns the encoded character.
                   chars[pos] = (char) (chars[pos] ^ key);
               }
               // Interning makes equal texts share one String instance.
               _s[n] = new String(chars).intern();
           }
       }


}
