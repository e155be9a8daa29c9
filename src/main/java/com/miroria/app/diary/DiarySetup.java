/*
 * A modal dialog edits, for each clinic and weekday, a list of time intervals (start, end,
 * increment), plus colour options, the diary's day range and, for users with access level 1, an
 * application settings pane. The constructor takes a file lock in the temp directory; when
 * DiaryFrame.state is 0 and the lock is not obtained it shows a message and disposes without
 * building any component. Otherwise loadTimeStructures builds seven IntervalTableModel objects per
 * clinic in modelsByClinic, and updateOptionEditorPanel swaps the detail table to the selected
 * weekday's model. save writes the clinic values, clears stored entries under a DayLock, then
 * writes every model back through its criterion, along with the options and the start and end
 * fields.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACellRenderer;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.CriterionItem;
import com.miroria.api.diary.DayLock;
import com.miroria.api.diary.models.DiaryClinicTimeEntryType;
import com.miroria.api.diary.models.Interval;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.diary.daychooser.DayChooserDataLayer;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

class DiarySetup extends JDialog {
   /**
    * Read through getStat; set to 0 when the lock is not obtained.
    */
   int status;
   /**
    * Starts true and stays true after an IOException, so only a lock that is really held elsewhere
    * stops the dialog; setVisible refuses to show the dialog while this is false.
    */
   private boolean lockAcquired = true;
   /**
    * One SQLSource shared by every dialog, created in the static block; initTimeFields reads the
    * day range from it and save writes the range and deletes the stored entries through it.
    */
   private static DiarySource source;
   /**
    * The seven weekday nodes, Monday first: they are built with 2 to 7 and then 1, the numbering
    * java.util.Calendar uses for Monday through Saturday and then Sunday.
    */
   MutableTreeNode[] nodes = new MutableTreeNode[7];
   JButton addButton;
   JButton deleteButton;
   JLabel infoLabel;
   ImageIcon upIcon;
   ImageIcon downIcon;
   JTable intervalTable;
   JTree clinicTree;
   JTable detailTable;
   JPanel optionPanel;
   /**
    * The start and end fields bound the day; updateEditorRanges copies their times into the limits
    * of the start and end cell editors, and save stores both.
    */
   DTimeField startField = new DTimeField();
   DTimeField endField = new DTimeField();
   /**
    * Passed to getModel, which does not use it.
    */
   int currentIndex = 0;
   /**
    * The clinic whose intervals are being edited, taken from the constructor argument;
    * updateOptionEditorPanel reads its id and name.
    */
   CriterionItem criterion;
   /**
    * For a weekday node this is the root's user object, which is null; updateOptionEditorPanel
    * swaps models only while it is null.
    */
   String selectedNodeName = "";
   ColorPickerPanel optionsPane;
   AppConfSetupPane confPane;
   DayChooserDataLayer dayLayer;
   ClinicRegistry clinicModel;
   /**
    * Maps a clinic id to seven models indexed by day of week minus one, so Calendar Monday (2) is
    * at index 1; loadTimeStructures replaces the whole map.
    */
   HashMap<Integer, DiarySetup.IntervalTableModel[]> modelsByClinic = new HashMap();
   /**
    * Held while the dialog is open and freed by releaseLock, which also closes its channel.
    */
   FileLock lock;
   /**
    * Resource keys and BorderLayout constraint names, used only by position.
    */
   private static final String[] strings;

   // The resource keys are stored masked and unmasked once when the class loads.
   static {
      String[] masked = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
      strings = new String[masked.length];

      for(int index = 0; index < masked.length; ++index) {
         strings[index] = decodeSetupString(masked[index]);
      }

      // Created after the keys, once per class load.
      source = new SQLSource();
   }

   /**
    * Each character is XORed with one of five masks chosen by its position modulo 5, so the first
    * and sixth characters share a mask; the result is interned.
    */
   private static String decodeSetupString(String masked) {
      char[] chars = masked.toCharArray();

      for(int index = 0; index < chars.length; ++index) {
         int mask;
         switch (index % 5) {
            case 0:
               mask = 59;
               break;
            case 1:
               mask = 106;
               break;
            case 2:
               mask = 52;
               break;
            case 3:
               mask = 64;
               break;
            default:
               mask = 65;
               break;
         }

         chars[index] = (char)(chars[index] ^ mask);
      }

      return new String(chars).intern();
   }

   /**
    * The constructor builds the layout only when the lock is held, or when DiaryFrame.state is not
    * 0.
    */
   public DiarySetup(Clinic clinic, Date date, DayChooserDataLayer dayChooser) {
      super(AGlobal.getFrame(), DiaryFrame.getResource().getString(strings[5]) + strings[0] + AProperties.getMachineProperty(strings[3]), true);
      int state = DiaryFrame.state;
      File tempDir = AGlobal.getTempDir();

      try {
         // The stream is not closed here; the lock keeps its channel open until releaseLock closes
         // it.
         FileOutputStream lockStream = new FileOutputStream(new File(tempDir, strings[13]));
         // tryLock returns null when another process holds the file; OverlappingFileLockException
         // means this JVM already holds a lock on it.
         this.lock = lockStream.getChannel().tryLock();
         this.lockAcquired = this.lock != null;
      } catch (OverlappingFileLockException e) {
         this.lockAcquired = false;
      } catch (IOException e) {
         ErrorReport.process(e);
         this.lockAcquired = true;
      }

      // This branch returns without creating tables, buttons or fields, so any method that uses
      // them must not run on such a dialog.
      if (state == 0 && !this.lockAcquired) {
         Frame frame = AGlobal.getFrame();
         if (state == 0) {
            if (frame != null) {
               frame = AGlobal.getFrame();
               JOptionPane.showMessageDialog(frame, DiaryFrame.getResource().getString(strings[8]));
            }
         } else {
            JOptionPane.showMessageDialog(frame, DiaryFrame.getResource().getString(strings[8]));
         }

         this.status = 0;
         this.dispose();
      } else {
         // Components are added to the dialog itself unless state is 0, when the content pane is
         // fetched and used instead.
         Container contentPane = this;
         if (state == 0) {
            this.dayLayer = dayChooser;
            this.upIcon = new ImageIcon(this.getClass().getResource(strings[6]));
            this.downIcon = new ImageIcon(this.getClass().getResource(strings[10]));
            contentPane = this.getContentPane();
         }

         Border etchedBorder = BorderFactory.createEtchedBorder();
         this.optionPanel = new JPanel();
         this.optionPanel.setBorder(BorderFactory.createTitledBorder(etchedBorder, strings[16]));
         // loadTimeStructures must follow this line, because it reads clinicModel.clinicStore, and
         // must precede the creation of the detail table, because getModel reads the map it fills.
         this.clinicModel = new ClinicRegistry(new SqlClinicStore());
         this.criterion = clinic;
         this.loadTimeStructures();
         this.intervalTable = new ATable(this.clinicModel);
         this.intervalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         this.intervalTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
         this.infoLabel = new JLabel("");
         this.intervalTable.getSelectionModel().addListSelectionListener(new SetupClinicSelectionListener(this));
         this.intervalTable.setRowSelectionAllowed(true);
         DiarySetup setup = this;
         // A row index of -1 means the clinic was not found in the table, and the table is then
         // left with no row selected.
         int selectedRow = -1;
         if (state == 0) {
            if (this.criterion != null) {
               setup = this;
               selectedRow = this.clinicModel.getRowIndexOfId(this.criterion.getId());
            }
         } else {
            selectedRow = setup.clinicModel.getRowIndexOfId(this.criterion.getId());
         }

         if (selectedRow != -1) {
            this.intervalTable.setRowSelectionInterval(selectedRow, selectedRow);
         }

         // Column 0 is the clinic column, kept at 200 pixels or wider and resizable; column 1 is
         // fixed at 50.
         this.intervalTable.getColumnModel().getColumn(0).setPreferredWidth(200);
         this.intervalTable.getColumnModel().getColumn(0).setResizable(true);
         this.intervalTable.getColumnModel().getColumn(0).setMinWidth(200);
         this.intervalTable.getColumnModel().getColumn(0).setCellRenderer(new ACellRenderer());
         Lang.setOrientation((Container)this.intervalTable.getColumnModel().getColumn(0).getCellRenderer());
         this.intervalTable.getColumnModel().getColumn(1).setPreferredWidth(50);
         this.intervalTable.getColumnModel().getColumn(1).setResizable(false);
         DefaultMutableTreeNode root = new DefaultMutableTreeNode();
         this.nodes[0] = new DefaultMutableTreeNode(new WeekdayItem(this, 2));
         this.nodes[1] = new DefaultMutableTreeNode(new WeekdayItem(this, 3));
         this.nodes[2] = new DefaultMutableTreeNode(new WeekdayItem(this, 4));
         this.nodes[3] = new DefaultMutableTreeNode(new WeekdayItem(this, 5));
         this.nodes[4] = new DefaultMutableTreeNode(new WeekdayItem(this, 6));
         this.nodes[5] = new DefaultMutableTreeNode(new WeekdayItem(this, 7));
         this.nodes[6] = new DefaultMutableTreeNode(new WeekdayItem(this, 1));

         // With state 0, all seven days go under the root in Monday-to-Sunday order; otherwise the
         // loop stops after Monday.
         for(int index = 0; index < this.nodes.length; ++index) {
            root.insert(this.nodes[index], index);
            if (state != 0) {
               break;
            }
         }

         DefaultTreeModel treeModel = new DefaultTreeModel(root);
         this.clinicTree = new JTree(treeModel);
         this.clinicTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
         this.clinicTree.addTreeSelectionListener(new OptionTreeSelectionListener(this));
         // Eight rows fit the root and seven days; the tree's viewport height then sizes the two
         // tables, 30 and 10 pixels shorter than the tree.
         this.clinicTree.setVisibleRowCount(this.nodes.length + 1);
         Dimension treeViewportSize = this.clinicTree.getPreferredScrollableViewportSize();
         this.intervalTable.setPreferredScrollableViewportSize(new Dimension((int)this.intervalTable.getPreferredSize().getWidth(), (int)treeViewportSize.getHeight() - 30));
         CriterionItem selectedCriterion = this.criterion;
         // With no clinic, the detail table gets a model whose loadRows returns at once with no
         // rows; otherwise it starts on the clinic's Monday model (day 2).
         if (state == 0 && selectedCriterion == null) {
            this.detailTable = new JTable(new DiarySetup.IntervalTableModel(null, 2));
         } else {
            int criterionId = selectedCriterion.getId();
            this.detailTable = new JTable(this.getModel(this.currentIndex, criterionId, 2));
         }

         this.detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         this.detailTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
         // Must run after the model is set, because it configures columns 0 to 4 by index.
         this.configureDetailTable();
         this.detailTable.setPreferredScrollableViewportSize(new Dimension((int)this.detailTable.getPreferredSize().getWidth(), (int)treeViewportSize.getHeight() - 10));
         JScrollPane treeScroll = new JScrollPane(this.clinicTree);
         JScrollPane intervalScroll = new JScrollPane(this.intervalTable);
         JScrollPane detailScroll = new JScrollPane(this.detailTable);
         this.optionPanel.add(detailScroll);
         JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
         this.addButton = new AButton(DiaryFrame.getResource().getString(strings[12]));
         this.addButton.addActionListener(new DiarySetupCloseListener(this));
         this.deleteButton = new AButton(DiaryFrame.getResource().getString(strings[15]));
         this.deleteButton.addActionListener(new SetupCloseListener(this));
         buttonPanel.add(this.addButton);
         buttonPanel.add(this.deleteButton);
         // The two 15-pixel arrow buttons sit at the right edge of the clinic table, pushed there
         // by horizontal glue with a 4-pixel strut between them.
         JButton upButton = new JButton();
         upButton.setPreferredSize(new Dimension(15, 15));
         upButton.addActionListener(new ClinicAddListener(this));
         JButton downButton = new JButton();
         downButton.setPreferredSize(new Dimension(15, 15));
         upButton.setIcon(this.upIcon);
         downButton.setIcon(this.downIcon);
         downButton.addActionListener(new SetupDeleteRowListener(this));
         JPanel arrowPanel = new JPanel(new BorderLayout());
         Box arrowBox = Box.createHorizontalBox();
         arrowBox.add(Box.createHorizontalGlue());
         arrowBox.add(upButton);
         arrowBox.add(Box.createHorizontalStrut(4));
         arrowBox.add(downButton);
         arrowPanel.add(arrowBox, strings[7]);
         JPanel clinicPanel = new JPanel();
         clinicPanel.setLayout(new BorderLayout());
         clinicPanel.add(arrowPanel, strings[18]);
         clinicPanel.add(intervalScroll, strings[17]);
         JPanel setupPanel = new JPanel();
         setupPanel.setLayout(new GridBagLayout());
         GridBagConstraints constraints = new GridBagConstraints();
         constraints.gridy = 0;
         constraints.anchor = GridBagConstraints.NORTH;
         constraints.fill = GridBagConstraints.VERTICAL;
         constraints.gridx = 0;
         setupPanel.add(clinicPanel, constraints);
         constraints.gridx = 1;
         setupPanel.add(treeScroll, constraints);
         constraints.gridx = 2;
         setupPanel.add(this.optionPanel, constraints);
         JPanel timePanel = new JPanel();
         timePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
         contentPane.add(timePanel, strings[18]);
         timePanel.add(new JLabel(DiaryFrame.getResource().getString(strings[4])));
         timePanel.add(this.startField);
         timePanel.add(new JLabel(DiaryFrame.getResource().getString(strings[11])));
         timePanel.add(this.endField);
         // The limits are set again after initTimeFields, so the cell editors get the loaded times
         // rather than the times the fields had before loading.
         this.initTimeFields();
         this.updateEditorRanges();
         this.optionsPane = new ColorPickerPanel();
         JTabbedPane tabs = new JTabbedPane();
         tabs.addTab(DiaryFrame.getResource().getString(strings[9]), setupPanel);
         tabs.addTab(DiaryFrame.getResource().getString(strings[2]), this.optionsPane);
         if (state == 0) {
            // The settings tab exists only for users with access level 1; save checks the same
            // access before saving confPane.
            boolean hasAccess = AGlobal.checkCurrentUserAccess(1);
            if (hasAccess) {
               this.confPane = new AppConfSetupPane();
               tabs.addTab(DiaryFrame.getResource().getString(strings[1]), this.confPane);
            }

            contentPane.add(tabs, strings[17]);
            contentPane.add(buttonPanel, strings[14]);
         }

         Calendar calendar = Calendar.getInstance();
         calendar.setTime(date);
         // Field 7 is Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7.
         int dayOfWeek = calendar.get(7);
         int row;
         // Tree rows start after the root with Monday; Sunday is the last row.
         if (state == 0) {
            // For a Wednesday, dayOfWeek is 4 and the row is 3, which is the third day after the
            // root; for a Sunday, the row is 7.
            if (dayOfWeek != 1) {
               row = dayOfWeek - 1;
            } else {
               row = 7;
            }
         } else {
            row = dayOfWeek - 1;
         }

         this.clinicTree.addSelectionRow(row);
         // The whole tree takes the orientation of the current locale, so right-to-left locales
         // mirror the layout.
         this.applyComponentOrientation(ComponentOrientation.getOrientation(Lang.getCurrentLocale()));
         this.pack();
         this.setResizable(false);
         this.setLocation(100, 100);
         this.addWindowListener(new SetupWindowListener(this));
      }
   }

   /**
    * Returns early when there is no lock, or when the lock is no longer valid, so a second call
    * does nothing; the lock is released before its channel is closed.
    */
   void releaseLock() {
      int state = DiaryFrame.state;

      try {
         if (state == 0 && this.lock == null) {
            return;
         }

         if (state == 0) {
            if (!this.lock.isValid()) {
               return;
            }
         }

         Channel channel = this.lock.channel();
         this.lock.release();
         channel.close();
      } catch (IOException e) {
         ErrorReport.process(e);
      }
   }

   /**
    * Hiding always goes through; showing is allowed only when the lock was obtained, and otherwise
    * the dialog is just kept hidden.
    */
   @Override
   public void setVisible(boolean visible) {
      int state = DiaryFrame.state;
      boolean show = visible;
      if (state == 0) {
         if (!show) {
            super.setVisible(visible);
            return;
         }

         show = this.lockAcquired;
      }

      if (!show) {
         super.setVisible(false);
         if (state == 0) {
            return;
         }
      }

      super.setVisible(visible);
   }

   /**
    * JTable.setModel rebuilds the columns from the new model, which drops their renderers and
    * editors, so this must run again after every model change, as updateOptionEditorPanel does.
    */
   void configureDetailTable() {
      this.detailTable.setRowSelectionAllowed(true);
      this.detailTable.setCellSelectionEnabled(true);
      this.detailTable.setColumnSelectionAllowed(false);
      // Columns 0 and 1 hold minute counts, drawn by MinutesCellRenderer and edited by
      // TimeCellEditor.
      this.detailTable.getColumnModel().getColumn(0).setCellRenderer(new MinutesCellRenderer());
      this.detailTable.getColumnModel().getColumn(1).setCellRenderer(new MinutesCellRenderer());
      this.detailTable.getColumnModel().getColumn(0).setCellEditor(new TimeCellEditor(1, -1, 1, 0, 0, 0));
      this.detailTable.getColumnModel().getColumn(1).setCellEditor(new TimeCellEditor(-1, 0, -1, 1, 0, 0));
      // The new time editors start with no limits, so the limits from the start and end fields are
      // copied into them here.
      this.updateEditorRanges();
      NumericTextField incrementField = new NumericTextField("", 4);
      DefaultCellEditor incrementEditor = new NumericCellEditor(this, incrementField);
      // A single click starts editing the increment.
      incrementEditor.setClickCountToStart(1);
      this.detailTable.getColumnModel().getColumn(2).setCellEditor(incrementEditor);
      JButton upButton = new JButton(this.upIcon);
      upButton.setPreferredSize(new Dimension(15, 15));
      JButton downButton = new JButton(this.downIcon);
      downButton.setPreferredSize(new Dimension(15, 15));
      HashMap icons = new HashMap();
      icons.put("", this.upIcon);
      icons.put("", this.downIcon);
      // Columns 3 and 4 each use one ButtonIconCellEditor as both renderer and editor, so every
      // row draws and clicks the same button; the header of column 3 shows the up button too.
      ButtonIconCellEditor upEditor = new ButtonIconCellEditor(upButton, icons);
      upButton.addActionListener(new FillIntervalsListener(this, upEditor));
      ButtonIconCellEditor downEditor = new ButtonIconCellEditor(downButton, icons);
      downButton.addActionListener(new RowRemoveListener(this, downEditor));
      this.detailTable.getColumnModel().getColumn(0).setPreferredWidth(50);
      this.detailTable.getColumnModel().getColumn(0).setResizable(false);
      this.detailTable.getColumnModel().getColumn(1).setPreferredWidth(50);
      this.detailTable.getColumnModel().getColumn(1).setResizable(false);
      this.detailTable.getColumnModel().getColumn(2).setPreferredWidth(150);
      this.detailTable.getColumnModel().getColumn(2).setResizable(false);
      this.detailTable.getColumnModel().getColumn(3).setCellRenderer(upEditor);
      this.detailTable.getColumnModel().getColumn(3).setCellEditor(upEditor);
      this.detailTable.getColumnModel().getColumn(3).setPreferredWidth(15);
      this.detailTable.getColumnModel().getColumn(3).setResizable(false);
      this.detailTable.getColumnModel().getColumn(4).setCellRenderer(downEditor);
      this.detailTable.getColumnModel().getColumn(4).setCellEditor(downEditor);
      this.detailTable.getColumnModel().getColumn(4).setPreferredWidth(15);
      this.detailTable.getColumnModel().getColumn(4).setResizable(false);
      JTableHeader header = this.detailTable.getTableHeader();
      header.getColumnModel().getColumn(3).setHeaderRenderer(upEditor);
      header.addMouseListener(new IntervalHeaderClickAdapter(this));
   }

   /**
    * When state is 0, returns without change until the panel, the clinic, the tree and a tree
    * selection all exist.
    */
   public void updateOptionEditorPanel() {
      int state = DiaryFrame.state;
      DiarySetup setup = this;
      if (state == 0) {
         if (setup.optionPanel == null) {
            return;
         }

         setup = this;
      }

      if (state == 0) {
         if (setup.criterion == null) {
            return;
         }

         setup = this;
      }

      if (state == 0) {
         if (setup.clinicTree == null) {
            return;
         }

         setup = this;
      }

      TitledBorder border = (TitledBorder)setup.optionPanel.getBorder();
      DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)this.clinicTree.getLastSelectedPathComponent();
      DefaultMutableTreeNode parentNode = selectedNode;
      if (state == 0) {
         if (selectedNode == null) {
            return;
         }

         // A node with no parent is the root; for a day node, the parent is the root.
         parentNode = (DefaultMutableTreeNode)selectedNode.getParent();
      }

      String title = this.criterion.getName();
      Object item = parentNode;
      WeekdayItem weekday;
      if (state == 0) {
         if (item == null) {
            // The root was selected: there is no weekday, so the model stays as it is and the
            // title is just the clinic name.
            this.selectedNodeName = (String)selectedNode.getUserObject();
            weekday = null;
         } else {
            this.selectedNodeName = (String)parentNode.getUserObject();
            item = selectedNode.getUserObject();
            weekday = (WeekdayItem)item;
         }
      } else {
         weekday = (WeekdayItem)item;
      }

      setup = this;
      if (state == 0) {
         // Selecting Wednesday gives the title "clinic name + separator + label" and loads
         // getModel(..., 4), which is models[3]; a negative day falls back to Monday (2).
         if (setup.selectedNodeName == null && weekday != null) {
            title = title + strings[0] + weekday.getLabel();
            int dayOfWeek = weekday.getDayOfWeek();
            if (dayOfWeek < 0) {
               dayOfWeek = 2;
            }

            int criterionId = this.criterion.getId();
            this.detailTable.setModel(this.getModel(this.currentIndex, criterionId, dayOfWeek));
            this.configureDetailTable();
         }

         border.setTitle(title);
         setup = this;
      }

      // The bounds are relative to the panel's parent, and only that area is repainted to show the
      // new title and table.
      Rectangle bounds = setup.optionPanel.getBounds();
      this.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
   }

   public int getStat() {
      return this.status;
   }

   /**
    * Clinic values are saved before the DayLock is taken, so they are kept even when the method
    * returns early below.
    */
   void save() {
      int state = DiaryFrame.state;
      this.clinicModel.saveValues();
      DayLock dayLock = new DayLock();
      dayLock.lock();
      int lockState = dayLock.queryLockState();
      if (state == 0) {
         if (lockState != 0) {
            // When the lock is busy, save waits with an argument of 60 and then checks again; if
            // the lock is still not free, no intervals, options or day range are saved.
            dayLock.waitForLock(60);
         }

         lockState = dayLock.queryLockState();
      }

      if (state == 0) {
         if (lockState != 0) {
            return;
         }

         // lockState now holds the result of the delete: 1 when the stored entries were removed, 0
         // when not, in which case save releases the lock and stops.
         lockState = source.deleteAllClinicDiaryTimeEntries() ? 1 : 0;
      }

      if (state == 0) {
         if (lockState == 0) {
            dayLock.release();
            return;
         }

         dayLock.release();
      }

      Iterator iterator = this.modelsByClinic.values().iterator();

      while(true) {
         if (iterator.hasNext()) {
            DiarySetup.IntervalTableModel[] models = (DiarySetup.IntervalTableModel[])iterator.next();
            // Stopping the increment editor commits a value still being typed into the model
            // before saveRows reads it.
            this.detailTable.getColumnModel().getColumn(2).getCellEditor().stopCellEditing();
            if (state != 0) {
               break;
            }

            // All seven models of each clinic are written, including days the user never opened,
            // since each one holds rows loaded from its own criterion.
            for(int day = 0; day < 7; ++day) {
               models[day].saveRows();
            }

            continue;
         }

         // Batch mode is switched on before the option panes save and is not switched off in this
         // method.
         AProperties.setBatchMode(true);
         if (state != 0) {
            this.confPane.saveSettings();
            break;
         }

         this.optionsPane.save();
         if (AGlobal.checkCurrentUserAccess(1)) {
            this.confPane.saveSettings();
         }

         break;
      }

      // The start field's minutes go into endHour and the end field's minutes into endMinute, with
      // both start parts zero; initTimeFields reads back those same two fields.
      DiaryClinicTimeEntryType timeRange = new DiaryClinicTimeEntryType();
      timeRange.startMinute = 0;
      timeRange.startHour = 0;
      timeRange.endHour = this.startField.getTime().getMinutes();
      timeRange.endMinute = this.endField.getTime().getMinutes();
      source.setDiaryTimeRange(timeRange);
   }

   /**
    * index is not used. An id that is not in the map gives null, and indexing it throws
    * NullPointerException; dayOfWeek must be 1 to 7.
    */
   DiarySetup.IntervalTableModel getModel(int index, int clinicId, int dayOfWeek) {
      DiarySetup.IntervalTableModel[] models = this.modelsByClinic.get(new Integer(clinicId));
      return models[dayOfWeek - 1];
   }

   public void loadTimeStructures() {
      int state = DiaryFrame.state;
      // A new map replaces the old one, so any unsaved model edits are dropped and every model is
      // rebuilt from the stored times.
      this.modelsByClinic = new HashMap();
      ArrayList clinics = new ArrayList();
      this.clinicModel.clinicStore.getItems(clinics);
      Iterator iterator = clinics.iterator();

      while(iterator.hasNext()) {
         Clinic clinic = (Clinic)iterator.next();
         DiarySetup.IntervalTableModel[] models = new DiarySetup.IntervalTableModel[7];

         int day;
         for(day = 0; day < 7; ++day) {
            // models[day] gets day of week day + 1, so index 0 is Sunday (1) and index 1 is Monday
            // (2), which matches getModel.
            models[day] = new DiarySetup.IntervalTableModel(clinic, day + 1);
            if (state != 0) {
               break;
            }

            if (state == 0) {
               continue;
            }
         }

         // Null entries from the store get no map entry, and getModel would then fail for them.
         if (state == 0 && clinic != null) {
            Integer clinicId = clinic.getId();
            this.modelsByClinic.put(clinicId, models);
         }

         if (state != 0) {
            return;
         }
      }
   }

   void initTimeFields() {
      // Range id 0 holds the day bounds that save writes with setDiaryTimeRange.
      DiaryClinicTimeEntryType timeRange = source.getDiaryTimeRangeById(0);
      ATime startTime;
      ATime endTime;
      if (timeRange != null) {
         startTime = new ATime(timeRange.endHour);
         endTime = new ATime(timeRange.endMinute);
      } else {
         // These defaults use the same minute count that save stores: 540 is 9:00 and 1080 is
         // 18:00.
         startTime = new ATime(540);
         endTime = new ATime(1080);
      }

      this.startField.setTime(startTime);
      this.endField.setTime(endTime);
      // The listeners are added once here, so this must run only once per dialog.
      this.startField.addFocusListener(new MinTimeFocusListener(this));
      this.endField.addFocusListener(new MaxTimeFocusListener(this));
   }

   /**
    * Both time editors get the same bounds, taken from the start and end fields, or 0:00 and 24:00
    * when a field gives no time.
    */
   void updateEditorRanges() {
      int state = DiaryFrame.state;
      TimeCellEditor startEditor = (TimeCellEditor)this.detailTable.getColumnModel().getColumn(0).getCellEditor();
      TimeCellEditor endEditor = (TimeCellEditor)this.detailTable.getColumnModel().getColumn(1).getCellEditor();
      TimeCellEditor editor = startEditor;
      if (state == 0) {
         // When state is 0, nothing changes while either editor is missing, for example before
         // configureDetailTable has installed them.
         if (editor == null) {
            return;
         }

         editor = endEditor;
      }

      if (editor != null) {
         ATime minTime = null;
         ATime maxTime = null;
         DTimeField field = this.startField;
         if (state == 0) {
            if (field != null) {
               field = this.startField;
               minTime = field.getTime();
            }
         } else {
            minTime = field.getTime();
         }

         field = this.endField;
         if (state == 0) {
            if (field != null) {
               field = this.endField;
               maxTime = field.getTime();
            }
         } else {
            maxTime = field.getTime();
         }

         ATime limit = minTime;
         if (state == 0) {
            if (limit == null) {
               minTime = new ATime(0, 0);
            }

            // From here on limit holds the upper bound; both editors get it as their maximum.
            limit = maxTime;
         }

         if (state == 0) {
            if (limit == null) {
               maxTime = new ATime(24, 0);
            }

            limit = maxTime;
         }

         startEditor.setGlobalMin(minTime.getMinutes());
         endEditor.setGlobalMin(minTime.getMinutes());
         startEditor.setGlobalMax(limit.getMinutes());
         endEditor.setGlobalMax(limit.getMinutes());
      }
   }

   /**
    * A model for one clinic on one day: each row holds start minutes, end minutes, increment and
    * two empty cells for the button columns.
    */
   public static class IntervalTableModel extends AbstractTableModel {
      private static final long serialVersionUID = 1L;
      CriterionItem criterion;
      int dayOfWeek;
      /**
       * The first three headers come from resources; the two button columns have no title.
       */
      private String[] columnNames = new String[]{
              DiaryFrame.getResource().getString(strings[2]),
              DiaryFrame.getResource().getString(strings[0]),
              DiaryFrame.getResource().getString(strings[1]),
              "",
              ""
      };
      /**
       * Each row is an Object[5]; cells 0 to 2 must be Integers, because saveRows casts them.
       */
      private ArrayList<Object[]> rows;
      private static final String[] strings;

      // The column title keys are stored masked and unmasked once when the class loads.
      static {
         String[] masked = new String[]{"", "", ""};
         strings = new String[masked.length];

         for(int index = 0; index < masked.length; ++index) {
            strings[index] = decodeColumnString(masked[index]);
         }
      }

      private static String decodeColumnString(String masked) {
         char[] chars = masked.toCharArray();

         for(int index = 0; index < chars.length; ++index) {
            int mask;
            switch (index % 5) {
               case 0:
                  mask = 3;
                  break;
               case 1:
                  mask = 71;
                  break;
               case 2:
                  mask = 6;
                  break;
               case 3:
                  mask = 33;
                  break;
               default:
                  mask = 53;
                  break;
            }

            chars[index] = (char)(chars[index] ^ mask);
         }

         return new String(chars).intern();
      }

      /**
       * A null criterion gives a model with no rows, as the dialog uses when no clinic is chosen.
       */
      public IntervalTableModel(CriterionItem criterion, int dayOfWeek) {
         this.criterion = criterion;
         this.dayOfWeek = dayOfWeek;
         this.loadRows();
      }

      void loadRows() {
         int state = DiaryFrame.state;
         this.rows = new ArrayList();
         CriterionItem item = this.criterion;
         if (state == 0) {
            if (item == null) {
               return;
            }

            item = this.criterion;
         }

         // The stored intervals are read in list order, which becomes the row order.
         ArrayList times = (ArrayList)item.getTimesList(this.dayOfWeek);
         int count = 0;
         Iterator iterator = times.iterator();

         while(iterator.hasNext()) {
            Object[] row = new Object[5];
            Interval interval = (Interval)iterator.next();
            row[0] = interval.getStart().getMinutes();
            row[1] = interval.getEnd().getMinutes();
            row[2] = interval.getInc();
            row[3] = "";
            row[4] = "";
            this.rows.add(row);
            ++count;
            if (state != 0) {
               break;
            }
         }
      }

      /**
       * index may range from 0 to the row count; the whole table is notified, so every row
       * redraws.
       */
      void insertRow(int index, int start, int end, int increment) {
         Object[] row = new Object[5];
         row[0] = start;
         row[1] = end;
         row[2] = increment;
         row[3] = "";
         row[4] = "";
         this.rows.add(index, row);
         this.fireTableDataChanged();
      }

      /**
       * A negative index, or one at or past the row count, does nothing.
       */
      void removeRow(int index) {
         int state = DiaryFrame.state;
         int checked = index;
         if (state == 0) {
            if (checked < 0) {
               return;
            }

            checked = index;
         }

         if (checked < this.rows.size()) {
            this.rows.remove(index);
            this.fireTableRowsDeleted(index, index);
         }
      }

      /**
       * Builds one Interval per row in row order, then sets them on this model's day, or on Monday
       * to Friday (2 to 6) when the day is negative.
       */
      void saveRows() {
         int state = DiaryFrame.state;
         ArrayList intervals = new ArrayList();
         int index = 0;

         int firstDay;
         while(true) {
            if (index < this.rows.size()) {
               Object[] row = this.rows.get(index);
               int start = (Integer)row[0];
               int end = (Integer)row[1];
               int increment = (Integer)row[2];
               intervals.add(new Interval(start, end, increment));
               ++index;
               if (state != 0) {
                  firstDay = 2;
                  break;
               }

               continue;
            }

            firstDay = this.dayOfWeek;
            if (state != 0) {
               break;
            }

            if (firstDay >= 0) {
               this.criterion.setTimes(this.dayOfWeek, intervals);
               return;
            }

            // Without a single day the intervals apply to every weekday.
            firstDay = 2;
            break;
         }

         // With a day of -1, setTimes runs for days 2, 3, 4, 5 and 6, and each call gets the same
         // list.
         for(int day = firstDay; day <= 6; ++day) {
            this.criterion.setTimes(day, intervals);
            if (state != 0) {
               break;
            }
         }
      }

      @Override
      public int getRowCount() {
         return this.rows.size();
      }

      @Override
      public int getColumnCount() {
         return 5;
      }

      /**
       * A row past the end, or a column of 5 or more, gives null instead of an exception.
       */
      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
         int index = rowIndex;
         int limit = this.rows.size();
         if (DiaryFrame.state == 0) {
            if (index >= limit) {
               return null;
            }

            index = columnIndex;
            limit = 5;
         }

         if (index >= limit) {
            return null;
         } else {
            Object[] row = this.rows.get(rowIndex);
            return row[columnIndex];
         }
      }

      @Override
      public String getColumnName(int column) {
         return this.columnNames[column];
      }

      /**
       * Requires at least one row; the class comes from row 0's cell, so columns 0 to 2 report
       * Integer and columns 3 and 4 report String.
       */
      @Override
      public Class<? extends Object> getColumnClass(int column) {
         Object[] row = this.rows.get(0);
         return row[column].getClass();
      }

      /**
       * Every column is stored, the button columns included, and each change fires a full
       * data-changed event.
       */
      @Override
      public void setValueAt(Object value, int rowIndex, int columnIndex) {
         int state = DiaryFrame.state;
         Object[] row = this.rows.get(rowIndex);
         if (state == 0) {
            if (columnIndex != 3 && columnIndex != 4) {
               row[columnIndex] = value;
               this.fireTableDataChanged();
               return;
            }

            row[columnIndex] = value;
         }

         if (state != 0) {
            row[columnIndex] = value;
         }

         this.fireTableDataChanged();
      }

      /**
       * Every cell is editable, the button cells included, so their editors can receive clicks.
       */
      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
         return true;
      }
   }
}
