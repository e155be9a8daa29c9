/*
 * Runs a Swing dialog for viewing and editing configuration entries that live in a database table,
 * either from inside the application or as a standalone program whose main method logs in first.
 * The constructor builds the filter bar and control buttons and then calls loadTable, which swaps
 * in a fresh table model and row sorter and fills them from a query chosen by a mode number. The
 * filter text field drives applyFilter through that sorter. The export and import buttons route to
 * exportToXml and importFromXml, which share one XML layout of global, per-user and per-module
 * entry sections. Imports are collected into pendingEntries before any database change is made.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.Messages;
import com.miroria.api.controls.TermsAndConditions;
import com.miroria.api.framework.accesscontrol.IncorrectCredentialsException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MiroriaTheme;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.DbMode;
import com.incors.plaf.kunststoff.KunststoffLookAndFeel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RowFilter;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertyEditor extends BasicDialog
  {
  ATable entryTable = new ATable();
  AComboBox modeComboBox = new AComboBox();
  AComboBox categoryComboBox = new AComboBox();
  AButton newButton, saveButton;
  ATextField filterField;
  /**
   * Replaced on every loadTable call, so applyFilter always acts on the sorter of the model
   * currently shown.
   */
  TableRowSorter<TableModel> rowSorter;
  /**
   * When true, the constructor demands a login and onOK ends the whole process instead of only
   * closing the dialog.
   */
  private boolean loginRequired;
  /**
   * Static so that main can fill them from command-line arguments before the constructor reads
   * them for the login.
   */
  private static String userName, password;
  /**
   * Rebuilt on each importFromXml call and filled by readEntries; nothing touches the database
   * until the whole file has been read into it.
   */
  private ArrayList<PropertyEntry> pendingEntries;
  /**
   * Filled once by the static initializer. TEXTS[i] always holds the decoded form of the i-th
   * encoded entry.
   */
  private static final String[] TEXTS;

  static
    {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "" };
    // Decodes every entry at class load, keeping index order, so later lookups need no decoding.
    String[] texts = new String[encoded.length];
    for(int index = 0; index < encoded.length; index++)
      texts[index] = decode(encoded[index]);
    TEXTS = texts;
    }

  // Texts are stored XOR-ed with a five character key that repeats over the text
  private static String decode(String text)
    {
    char[] chars = text.toCharArray();
    for(int index = 0; index < chars.length; index++)
      {
      int key;
      // The key depends only on the position modulo 5, so positions 0, 5, 10 and so on share one
      // key.
      switch(index % 5)
        {
        case 0:
          key = 83;
          break;
        case 1:
          key = 29;
          break;
        case 2:
          key = 38;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 36;
          break;
        }
      chars[index] = (char) (chars[index] ^ key);
      }
    // Interning makes equal decoded texts share one instance.
    return new String(chars).intern();
    }

  public PropertyEditor()
    {
    // Opens without the login step, as used from inside a running application.
    this(false);
    }

  public PropertyEditor(boolean loginRequired)
    {
    // The dialog is non-modal; its title comes from the setup resource bundle.
    super(AGlobal.getFrame(), SetupDialog.getResource().getString(TEXTS[26]), false);
    this.loginRequired = loginRequired;
    AResource resource = SetupDialog.getResource();
    JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    if(loginRequired)
      {
      try
        {
        // A null session ends the program with status 0. Wrong credentials land in the catch below
        // and end it with status 1.
        if(AGlobal.getAccessController().getAuthenticationProvider().
            startUserSession(userName, password) == null)
          System.exit(0);
        // A user who is logged in but fails the access check at level 1 also ends the program.
        if(!AGlobal.checkCurrentUserAccess(1))
          {
          System.err.println(TEXTS[9]);
          System.exit(0);
          }
        }
      catch(IncorrectCredentialsException e)
        {
        e.printStackTrace();
        System.exit(1);
        }
      // Mode 0 is always offered. Modes 1 and 2 appear only when DbMode returns a non-null value
      // for them. The mode selector exists only in the login path.
      modeComboBox.addItem(DbMode.getMode(0));
      DbMode mode = DbMode.getMode(1);
      if(mode != null)
        modeComboBox.addItem(mode);
      mode = DbMode.getMode(2);
      if(mode != null)
        modeComboBox.addItem(mode);
      filterPanel.add(new JLabel(TEXTS[11]));
      filterPanel.add(modeComboBox);
      modeComboBox.addItemListener(new DbModeListener(this, resource));
      }
    categoryComboBox.addItem(resource.getString(TEXTS[16]));
    categoryComboBox.addItem(resource.getString(TEXTS[22]));
    categoryComboBox.addItem(resource.getString(TEXTS[20]));
    categoryComboBox.addItem(resource.getString(TEXTS[23]));
    filterPanel.add(new JLabel(resource.getString(TEXTS[25])));
    filterPanel.add(categoryComboBox);
    filterPanel.add(new JLabel(TEXTS[15]));
    newButton = new AButton(resource.getString(TEXTS[17]));
    newButton.setMnemonic(resource.getMnemonic(TEXTS[17]));
    filterPanel.add(newButton);
    newButton.addActionListener(new NewButtonListener(this));
    filterPanel.add(new JLabel(TEXTS[15]));
    saveButton = new AButton(resource.getString(TEXTS[13]));
    saveButton.setMnemonic(resource.getMnemonic(TEXTS[13]));
    // Starts disabled and stays that way until one of the attached listeners enables it.
    saveButton.setEnabled(false);
    filterPanel.add(saveButton);
    saveButton.addActionListener(new SaveButtonListener(this, resource));
    filterPanel.add(new JLabel(TEXTS[14]));
    filterField = new ATextField(10);
    filterPanel.add(filterField);
    filterField.getDocument().addDocumentListener(new FilterDocumentListener(this));
    add(filterPanel, TEXTS[18]);
    JScrollPane tableScroller = new JScrollPane(entryTable);
    tableScroller.setPreferredSize(new Dimension(720, 500));
    add(tableScroller, TEXTS[21]);
    // The first two control-panel buttons inherited from BasicDialog are relabelled. The second
    // one starts disabled, and onCancel disables it again after saving.
    entryTable.clearSelection();
    ((AButton) getControlPanel().getComponent(0)).
        setText(resource.getString(TEXTS[19]));
    ((AButton) getControlPanel().getComponent(0)).
        setMnemonic(resource.getMnemonic(TEXTS[19]));
    ((AButton) getControlPanel().getComponent(1)).
        setText(resource.getString(TEXTS[12]));
    ((AButton) getControlPanel().getComponent(1)).
        setMnemonic(resource.getMnemonic(TEXTS[12]));
    ((AButton) getControlPanel().getComponent(1)).setEnabled(false);
    categoryComboBox.addItemListener(new ConfirmChangeListener(this, resource));
    entryTable.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
    AButton exportButton = new AButton(resource.getString(TEXTS[10]));
    exportButton.setMnemonic(resource.getMnemonic(TEXTS[10]));
    getControlPanel().add(exportButton);
    exportButton.addActionListener(new PropertyEditorActionListener(this));
    AButton importButton = new AButton(resource.getString(TEXTS[24]));
    importButton.setMnemonic(resource.getMnemonic(TEXTS[24]));
    getControlPanel().add(importButton);
    importButton.addActionListener(new FileChooserActionListener(this, resource));
    // Must run after filterField is created, because loadTable clears that field.
    loadTable(0);
    pack();
    }

  @Override
  public void onOK()
    {
    // If the model reports unsaved edits, the user is asked first. Response 2 returns and leaves
    // the dialog open. Response 0 saves the rows. Any other response carries on without saving.
    ConfigTableModel model = ((ConfigTableModel) entryTable.getModel());
    if(model.modified)
      {
      int response = Messages.yesNoCancelDialog(this.getTitle(),
          SetupDialog.getResource().getString(TEXTS[27]), this);
      if(response == 2)
        return;
      else if(response == 0)
        model.saveRows();
      }
    // Properties are reloaded from storage before the startup copy is saved, so the saved startup
    // values reflect what is now stored.
    AProperties.load();
    AProperties.saveStartup();
    super.onOK();
    if(loginRequired)
      System.exit(0);
    }

  @Override
  public void onCancel()
    {
    // Writes every row back, disables the second control button and then reloads the table in the
    // same mode, which discards the sorter and filter state.
    ConfigTableModel model = ((ConfigTableModel) entryTable.getModel());
    model.saveRows();
    ((AButton) getControlPanel().getComponent(1)).setEnabled(false);
    loadTable(model.mode);
    }

  @Override
  protected void onWindowClosing()
    {
    // Closing the window takes the same path as OK, including the unsaved-changes prompt and the
    // process exit in login mode.
    onOK();
    }

  @Override
  public void setVisible(boolean visible)
    {
    if(visible)
      {
      // Only a show request is checked. While the stored flag is false the terms dialog appears,
      // and declining returns without showing the editor. Accepting sets the flag and saves it, so
      // the prompt does not come back.
      if(!AProperties.getBool(TEXTS[8]))
        {
        String licenseText = SetupDialog.getResource().getString(TEXTS[7]);
        boolean licenseAccepted = new TermsAndConditions(this.getTitle()).showHTMLText(licenseText);
        if(!licenseAccepted)
          return;
        AProperties.setBool(TEXTS[8], true);
        AProperties.save(true);
        }
      }
    super.setVisible(visible);
    }

  void applyFilter(String searchPattern)
    {
    // An empty pattern removes the filter so that all rows are shown.
    if(searchPattern.length() == 0)
      {
      rowSorter.setRowFilter(null);
      return;
      }
    try
      {
      // RowFilter.regexFilter compiles the fixed prefix plus the user text. An unbalanced pattern
      // such as "[" throws, the message below is printed and the previous filter stays in force.
      rowSorter.setRowFilter(RowFilter.regexFilter(TEXTS[6] + searchPattern));
      }
    catch(PatternSyntaxException e)
      {
      System.err.println(TEXTS[5]);
      }
    }

  void loadTable(int mode)
    {
    // A new model and sorter are built on every load. The old rows are dropped, and the filter
    // text is cleared so it matches the fresh sorter.
    ConfigTableModel model = new ConfigTableModel(this, mode);
    rowSorter = new TableRowSorter<TableModel>(model);
    entryTable.setRowSorter(rowSorter);
    entryTable.setModel(model);
    filterField.setText("");
    model.addColumn(TEXTS[58]);
    model.addColumn(TEXTS[54]);
    // Column count by mode: mode 0 has 3 columns, modes 1 and 2 have 4, and mode 3 has 5. The
    // extra columns sit between the two leading columns and the last one.
    if(mode == 1)
      model.addColumn(TEXTS[59]);
    else if(mode == 2)
      model.addColumn(TEXTS[49]);
    else if(mode == 3)
      {
      model.addColumn(TEXTS[59]);
      model.addColumn(TEXTS[49]);
      }
    model.addColumn(TEXTS[57]);
    entryTable.getColumnModel().getColumn(0).setMinWidth(160);
    entryTable.getColumnModel().getColumn(1).setMinWidth(240);
    // Column 1 is always editable, along with the last column. Worked through: mode 0 makes index
    // 2 editable (3 columns), modes 1 and 2 make index 3 editable (4 columns), and mode 3 makes
    // index 4 editable (5 columns).
    model.editableColumns.add(1);
    if(mode == 0)
      model.editableColumns.add(2);
    else if(mode == 3)
      model.editableColumns.add(4);
    else
      model.editableColumns.add(3);
    // The query is a base text plus one mode-specific part for modes 0, 1 and 2, then one ending:
    // a mode 3 ending, a shared ending for modes 1 and 2, or the mode 0 ending. Mode 3 therefore
    // gets only the base and its own ending.
    StringBuffer sqlString = new StringBuffer(TEXTS[48]);
    if(mode == 0)
      sqlString.append(TEXTS[50]);
    else if(mode == 1)
      sqlString.append(TEXTS[53]);
    else if(mode == 2)
      sqlString.append(TEXTS[55]);
    if(mode == 3)
      sqlString.append(TEXTS[52]);
    else if(mode > 0)
      sqlString.append(TEXTS[51]);
    else
      sqlString.append(TEXTS[56]);
    try
      {
      PreparedStatement selectPs = AGlobal.getConnection().
          prepareStatement(sqlString.toString());
      ResultSet resultSet = selectPs.executeQuery();
      while(resultSet.next())
        {
        // Each row vector must hold exactly as many values as there are columns for the mode. Mode
        // 0 takes result columns 1, 2 and 5. Modes 1 and 2 take 1, 2, 4 and 5.
        Vector<Object> showArray = new Vector<Object>();
        showArray.add(resultSet.getString(1));
        showArray.add(resultSet.getString(2));
        if(mode == 3)
          {
          // In mode 3, result column 3 decides which of the two middle cells gets result column 4.
          // If it is null, both cells stay empty. If it equals the text used for user elements in
          // the XML export, the first cell gets the value. Any other value puts it in the second
          // cell.
          String moduleName = resultSet.getString(3);
          if(moduleName == null)
            {
            showArray.add(null);
            showArray.add(null);
            }
          else if(moduleName.equals(TEXTS[36]))
            {
            showArray.add(resultSet.getString(4));
            showArray.add(null);
            }
          else
            {
            showArray.add(null);
            showArray.add(resultSet.getString(4));
            }
          showArray.add(resultSet.getString(5));
          }
        else
          {
          if(mode > 0)
            showArray.add(resultSet.getString(4));
          showArray.add(resultSet.getString(5));
          }
        model.addRow(showArray);
        }
      resultSet.close();
      selectPs.close();
      // Sorts the loaded rows by the first column.
      rowSorter.toggleSortOrder(0);
      }
    catch(SQLException e)
      {
      // A query failure is reported, and the table keeps whatever rows were added before the
      // failure.
      ErrorReport.process(e);
      }
    }

  final String trimToNull(String toTrim)
    {
    // Examples: null returns null, "  a  " returns "a", and "   " returns null.
    if(toTrim == null)
      return toTrim;
    toTrim = toTrim.trim();
    return (toTrim.length() == 0) ? null : toTrim;
    }

  void exportToXml()
    {
    try
      {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document document = dBuilder.newDocument();
      // The export root has three sections in fixed order: global entries, one element per user
      // and one element per module. importFromXml expects these same element names.
      Element rootElement = document.createElement(TEXTS[39]);
      document.appendChild(rootElement);

      Element globalsElement = document.createElement(TEXTS[40]);
      rootElement.appendChild(globalsElement);
      PreparedStatement selectPs = AGlobal.getConnection().prepareStatement(TEXTS[38]);
      ResultSet resultSet = selectPs.executeQuery();
      while(resultSet.next())
        {
        Element entryElement = document.createElement(TEXTS[31]);
        globalsElement.appendChild(entryElement);
        entryElement.setAttribute(TEXTS[28], resultSet.getString(1));
        entryElement.setAttribute(TEXTS[42], resultSet.getString(2));
        String description = resultSet.getString(3);
        // The third result column is written as an attribute only when it is not null, so a
        // missing attribute on import means a null value.
        if(description != null)
          entryElement.setAttribute(TEXTS[45], description);
        }
      resultSet.close();
      selectPs.close();

      // One parameterised entry query serves both the user loop and the module loop. Its two
      // parameters are rebound for each element: a kind text, then the user or module name.
      PreparedStatement selectPs1 = AGlobal.getConnection().prepareStatement(TEXTS[44]);
      PreparedStatement selectPs2 = AGlobal.getConnection().prepareStatement(TEXTS[43]);
      Element usersElement = document.createElement(TEXTS[35]);
      rootElement.appendChild(usersElement);
      ResultSet resultSet2 = selectPs2.executeQuery();
      while(resultSet2.next())
        {
        String userName = resultSet2.getString(1);
        Element userElement = document.createElement(TEXTS[36]);
        usersElement.appendChild(userElement);
        userElement.setAttribute(TEXTS[33], userName);
        selectPs1.setString(1, TEXTS[36]);
        selectPs1.setString(2, userName);
        ResultSet resultSet1 = selectPs1.executeQuery();
        while(resultSet1.next())
          {
          Element entryElement = document.createElement(TEXTS[31]);
          userElement.appendChild(entryElement);
          entryElement.setAttribute(TEXTS[28], resultSet1.getString(1));
          entryElement.setAttribute(TEXTS[42], resultSet1.getString(2));
          String description = resultSet1.getString(3);
          if(description != null)
            entryElement.setAttribute(TEXTS[45], description);
          }
        resultSet1.close();
        }
      resultSet2.close();
      selectPs2.close();

      PreparedStatement selectPs3 = AGlobal.getConnection().prepareStatement(TEXTS[37]);
      Element modulesElement = document.createElement(TEXTS[47]);
      rootElement.appendChild(modulesElement);
      ResultSet resultSet3 = selectPs3.executeQuery();
      while(resultSet3.next())
        {
        String moduleName = resultSet3.getString(1);
        Element moduleElement = document.createElement(TEXTS[34]);
        modulesElement.appendChild(moduleElement);
        moduleElement.setAttribute(TEXTS[33], moduleName);
        selectPs1.setString(1, TEXTS[34]);
        selectPs1.setString(2, moduleName);
        ResultSet resultSet1 = selectPs1.executeQuery();
        while(resultSet1.next())
          {
          Element entryElement = document.createElement(TEXTS[31]);
          moduleElement.appendChild(entryElement);
          entryElement.setAttribute(TEXTS[28], resultSet1.getString(1));
          entryElement.setAttribute(TEXTS[42], resultSet1.getString(2));
          String description = resultSet1.getString(3);
          if(description != null)
            entryElement.setAttribute(TEXTS[45], description);
          }
        resultSet1.close();
        }
      resultSet3.close();
      selectPs3.close();

      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(TEXTS[29], TEXTS[32]);
      DOMSource source = new DOMSource(document);
      // The file name is fixed, and its directory comes from a system property. Each export
      // overwrites the previous file.
      File exportFile = new File(System.getProperty(TEXTS[30]), TEXTS[41]);
      FileOutputStream outputStream = new FileOutputStream(exportFile);
      StreamResult result = new StreamResult(outputStream);
      transformer.transform(source, result);
      outputStream.flush();
      outputStream.close();
      // With an application frame present the path is shown in a message box; otherwise it is
      // printed to standard output, as in standalone runs.
      if(AGlobal.getFrame() != null)
        {
        String exportedToFile = TEXTS[46] + exportFile.getAbsolutePath();
        JOptionPane.showMessageDialog(this, exportedToFile,
            this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
      else
        {
        System.out.println(TEXTS[46] + exportFile.getAbsolutePath());
        }
      }
    catch(Exception e)
      {
      // Any failure while querying, building or writing is reported under the dialog title, and no
      // success message is shown.
      ErrorReport.process(e, getTitle());
      }
    }

  boolean importFromXml(File importFile)
    {
    // An unreadable document returns false at once, before pendingEntries is replaced.
    Document document = (new DocumentReader(this.getTitle(), false)).readDocument(importFile);
    if(document == null)
      return false;
    pendingEntries = new ArrayList<PropertyEntry>();
    Element rootElement = document.getDocumentElement();
    try
      {
      // The root and section names must match those written by exportToXml. Unknown child nodes
      // are skipped, so whitespace text nodes between elements do no harm.
      if(!rootElement.getNodeName().equals(TEXTS[39]))
        throw new Exception(TEXTS[62]);
      NodeList nodeList = rootElement.getChildNodes();
      for(int n = 0; n < nodeList.getLength(); n++)
        {
        Node node = nodeList.item(n);
        if(node.getNodeName().equals(TEXTS[40]))
          readEntries(node, null, null);

        else if(node.getNodeName().equals(TEXTS[35]))
          {
          NodeList nodeList1 = node.getChildNodes();
          for(int u = 0; u < nodeList1.getLength(); u++)
            {
            Node node1 = nodeList1.item(u);
            if(node1.getNodeName().equals(TEXTS[36]))
              {
              AttributeMap attributeMap = new AttributeMap(node1.getAttributes());
              readEntries(node1, TEXTS[36], attributeMap.getString(TEXTS[33]));
              }
            }
          }

        else if(node.getNodeName().equals(TEXTS[47]))
          {
          NodeList nodeList1 = node.getChildNodes();
          for(int m = 0; m < nodeList1.getLength(); m++)
            {
            Node node1 = nodeList1.item(m);
            if(node1.getNodeName().equals(TEXTS[34]))
              {
              AttributeMap attributeMap = new AttributeMap(node1.getAttributes());
              readEntries(node1, TEXTS[34], attributeMap.getString(TEXTS[33]));
              }
            }
          }
        }
      // Fewer than 30 collected entries aborts the import with an error, before anything is
      // deleted.
      if(pendingEntries.size() < 30)
        throw new Exception(TEXTS[64]);
      int response = Messages.yesNoDialog(getTitle(), TEXTS[67] + pendingEntries.size() +
          TEXTS[66], this);
      // Declining still returns true. Only read and validation failures and database errors return
      // false.
      if(response != 0)
        return true;
      // The existing entries are deleted and then every pending entry is inserted. The single
      // commit at the end applies both steps together, and a failure before it skips the commit
      // and is reported.
      PreparedStatement deletePs = AGlobal.getConnection().prepareStatement(TEXTS[65]);
      deletePs.executeUpdate();
      deletePs.close();
      PreparedStatement insertPs = AGlobal.getConnection().prepareStatement(TEXTS[63]);
      for(Iterator<PropertyEntry> it = pendingEntries.iterator(); it.hasNext();)
        {
        PropertyEntry entry = it.next();
        insertPs.setString(1, entry.key);
        insertPs.setString(2, entry.value);
        insertPs.setString(3, entry.label);
        insertPs.setString(4, entry.type);
        insertPs.setString(5, entry.defaultValue);
        insertPs.executeUpdate();
        }
      insertPs.close();
      AGlobal.getConnection().commit();
      // Shows the imported data in mode 0 with the category and filter reset, then reloads the
      // in-memory properties from the new rows.
      loadTable(0);
      categoryComboBox.setSelectedIndex(0);
      filterField.setText("");
      AProperties.load();
      return true;
      }
    catch(Exception e)
      {
      ErrorReport.process(e, this.getTitle());
      }
    return false;
    }

  private void readEntries(Node node, String key, String moduleName) throws Exception
    {
    // Globals are read with both arguments null. For user and module sections the kind text is
    // passed as key and the element's name attribute as moduleName, and a missing name aborts the
    // whole import.
    if(key != null)
      {
      if(moduleName == null)
        throw new Exception(TEXTS[61]);
      }
    NodeList nodeList = node.getChildNodes();
    for(int n = 0; n < nodeList.getLength(); n++)
      {
      Node node1 = nodeList.item(n);
      if(node1.getNodeName().equals(TEXTS[31]))
        {
        AttributeMap attributeMap = new AttributeMap(node1.getAttributes());
        PropertyEntry listEntry = new PropertyEntry(this);
        listEntry.key = trimToNull(attributeMap.getString(TEXTS[28]));
        listEntry.value = trimToNull(attributeMap.getString(TEXTS[42]));
        listEntry.defaultValue = trimToNull(attributeMap.getString(TEXTS[45]));
        // An entry without a usable key aborts the import. A missing or blank value becomes the
        // empty string. The description attribute is stored as the default value, and it stays
        // null when absent.
        if(listEntry.key == null)
          throw new Exception(TEXTS[60]);
        if(listEntry.value == null)
          listEntry.value = "";
        // The kind text goes into label and the owning name into type, which the import inserts as
        // parameters 3 and 4.
        listEntry.label = key;
        listEntry.type = moduleName;
        pendingEntries.add(listEntry);
        }
      }
    }

  public static void main(String[] args) throws Exception
    {
    // Arguments are read only when more than one is given. A matching argument minus its first six
    // characters becomes the user name, and one minus its first five becomes the password.
    if(args.length > 1)
      {
      for(int n = 0; n < args.length; n++)
        {
        if(args[n].startsWith(TEXTS[3]))
          userName = args[n].substring(6);
        else if(args[n].startsWith(TEXTS[2]))
          password = args[n].substring(5);
        }
      }
    AProperties.load(false);
    String lookAndFeelName = AProperties.get(TEXTS[4], TEXTS[1]);
    String fontSizeKey = AProperties.get(TEXTS[0]);
    // The same theme is installed for both the Metal and Kunststoff look-and-feels, so either one
    // picks up the configured font size.
    MiroriaTheme miroriaTheme = new MiroriaTheme(fontSizeKey);
    MetalLookAndFeel.setCurrentTheme(miroriaTheme);
    new KunststoffLookAndFeel();
    KunststoffLookAndFeel.setCurrentTheme(miroriaTheme);
    UIManager.LookAndFeelInfo[] lookAndFeelInfo = UIManager.getInstalledLookAndFeels();
    // The first installed look-and-feel whose name matches the stored name, ignoring case, is
    // applied. If applying it fails the search stops and the current look-and-feel stays.
    for(int i = 0; i < lookAndFeelInfo.length; i++)
      {
      String name = lookAndFeelInfo[i].getName();
      if(name.equalsIgnoreCase(lookAndFeelName))
        try
          {
          name = lookAndFeelInfo[i].getClassName();
          UIManager.setLookAndFeel(name);
          break;
          }
        catch(Exception e)
          {
          break;
          }
      }
    // Opens the editor in login mode, which uses the credentials parsed above.
    new PropertyEditor(true).setVisible(true);
    }
  }
