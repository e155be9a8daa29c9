/*
 * Turns an XML form layout, read from the database for one form id, into a read-only grid of Swing
 * components. Build fetches the layout, parses it with a shared DocumentReader and walks the
 * root's child elements. Each element becomes a label, field, table, button or nested screen,
 * which placeRow positions and registerComponent binds into the ComponentList by dictionary path.
 * rowIndex, lastPosition and dual carry placement state from one element to the next, so element
 * order decides the grid. Nested screens and tab pages are further instances built recursively and
 * registered with the FrameHost, and checkAllValid reports a state to the host once Build
 * succeeds.
 */
package com.miroria.app.query;

import com.miroria.api.chart.Graph;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.ATabbedPane;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.OverwritableTextArea;
import com.miroria.api.controls.SimpleBorder;
import com.miroria.api.data.DictUserItem;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;
import com.miroria.api.data.Unit;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.DataFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.hs.formlayout.FormPanel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FormPanel provides the grid that add, addMultiRow and setDefaultFillRightPct fill.
 */
public class QBuilderScreen extends FormPanel {

  /**
   * Holds one ConditionBinding per registered component, keyed by dictionary path; updateItem and
   * checkAllValid read it.
   */
  protected ComponentList components = new ComponentList(this);
  /**
   * Created only when tabIds is non-empty at the end of Build, and gets a TabChangeListener after
   * all pages are added.
   */
  ATabbedPane tabs;
  /**
   * Whitespace-trimmed tab form ids from the constructor; Build cuts it at the first ';' before
   * splitting it.
   */
  protected String tabIds = "";
  /**
   * Passed to frame.addPanel for every nested or tab screen this instance creates.
   */
  int offset;

  public static int defaultWidth = 760;

  public FrameHost frame;

  /**
   * Used in every layout query and in the DictUserItem lookups that hide elements or override
   * their text ids.
   */
  protected int formId;

  protected int pendingRow;
  /**
   * Width of the digit zero in the user text font; field widths are multiples of it.
   */
  protected int charWidth;
  /**
   * Font height plus two pixels, used as the preferred height of single-line fields.
   */
  protected int lineHeight;
  /**
   * Grid row for the next placement; starts at 1 and grows with the optional heading, with each
   * row restart and with the tab pane.
   */
  protected int rowIndex = 1;
  /**
   * Position value of the previous element, compared with the next one to decide when a new grid
   * row starts.
   */
  protected int lastPosition = 1;

  boolean changed;

  protected AButton actionButton;
  /**
   * Result of the last checkAllValid call.
   */
  boolean allValid;

  /**
   * Shared by all instances and created on the first Build that has layout data, so later screens
   * reuse the same reader.
   */
  protected static DocumentReader docReader;
  /**
   * Filled once by the static initializer and read by index for queries, attribute names and
   * resource keys.
   */
  private static final String[] strings;

  static {
    final String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", ""
    };
    final String[] decoded = new String[37];
    // Output keeps the input's order, so strings[i] comes from encoded[i]; the key depends only on
    // the character's position modulo five.
    for (int index = 0; index < encoded.length; index++) {
      // Each character is XORed with a five-step key.
      final char[] chars = encoded[index].toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        final int key;
        switch (pos % 5) {
          case 0:
            key = 46;
            break;
          case 1:
            key = 36;
            break;
          case 2:
            key = 98;
            break;
          case 3:
            key = 37;
            break;
          default:
            key = 46;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ key);
      }
      // Interned so that identical entries share one String instance.
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }

  /**
   * Only sets up fonts, the heading and input bindings; nothing is read from the database until
   * Build is called.
   */
  public QBuilderScreen(final FrameHost frame, final int formId, final String str, final String tabsStr) {
    super(12, 4, 10, 6);
    this.frame = frame;

    this.formId = formId;
    // A null tabsStr leaves tabIds empty, so Build creates no tab pane.
    if (tabsStr != null) {
      tabIds = tabsStr.trim();
      int semiPos = tabsStr.indexOf(';');
      if (semiPos > 0) {
        tabsStr.substring(0, semiPos);
      }
      setDefaultFillRightPct( 0.5);
    } else {
      setDefaultFillRightPct( 0.5);
    }
    // Sizes come from the look-and-feel user text font, so fields scale with that font rather than
    // this panel's own.
    final FontMetrics metrics = getFontMetrics(MetalLookAndFeel.getUserTextFont());
    lineHeight = metrics.getHeight() + 2;
    charWidth = metrics.charWidth('0');
    AHelp.setScreenHelpId(this, strings[1]);
    // The heading takes row 1 and moves rowIndex to 2; a null or empty heading adds nothing.
    if (str != null && str.length() > 0) {
      add(new JLabel(str), rowIndex++, 0);
    }
    addMouseMotionListener(new QBuilderDragListener(this));
    addMouseListener(new BuilderMouseAdapter(this));

    // F3 key binding.
    final Action action = new FrameAction(this, strings[0]);
    // strings[0] is both the action-map key and the input-map value, which is what links F3 to the
    // FrameAction; WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes F3 fire while focus is in any
    // descendant.
    final ActionMap actionMap = getActionMap();
    actionMap.put(strings[0], action);
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), strings[0]);
  }

  public FrameHost getFrame() {
    return frame;
  }

  /**
   * Tells Swing that children do not overlap, so it can paint them without checking siblings.
   */
  @Override
  public boolean isOptimizedDrawingEnabled() {
    return true;
  }

  /**
   * Builds up the screen.
   * @return false on errors.
   */
  public boolean Build(final boolean earlier) {
    // earlier picks between two queries on formId; the earlier query always reads the column as a
    // String, the other does so only for DB types 5 and 6 and otherwise reads raw bytes.
    try {
      byte[] xmlData = null;
      final Statement st = AGlobal.getConnection().createStatement();
      if (!earlier) {
        final ResultSet rs = st.executeQuery( strings[10] + formId);
        if (rs.next()) {
          if (AProperties.DBType() == 5 || AProperties.DBType() == 6) {
            final String xmlStr = rs.getString(1);
            if (xmlStr != null) xmlData = xmlStr.getBytes();
          } else {
            xmlData = rs.getBytes(1);
          }
        }
        rs.close();
      }
      else {
        final ResultSet rs = st.executeQuery( strings[13] + formId);
        if (rs.next()) {
          final String xmlStr = rs.getString(1);
          xmlData = (xmlStr == null ? null : xmlStr.getBytes());
        }
        rs.close();
      }
      // Null or empty layout data still falls through to the tab handling below and returns true.
      if (xmlData != null && xmlData.length > 0) {
        // Parse the xml lay data into DOM
        if (docReader == null) {
          // Created lazily here and kept in the static field, so every later instance reuses it.
          docReader = new DocumentReader(strings[29], false);
        }
        final Document xmlDocument = docReader.readDocument(new ByteArrayInputStream(xmlData));
        if (xmlDocument == null) return false;
        final Element root = xmlDocument.getDocumentElement();
        // Merges adjacent text nodes, so the child list holds fewer separate text nodes.
        root.normalize();
        // Parse the child nodes into the GUI.
        final NodeList nl = root.getChildNodes();
        // Lower-cased dictionary paths whose elements carried a key equal to their own path; only
        // later elements are skipped, so element order matters.
        final HashSet ignoreHash = new HashSet();
        // True when the last registered component used rule 1; the next row restart then advances
        // two grid rows instead of one.
        boolean dual = false;
        for (int i = 0; i < nl.getLength(); i++) {
          final Node n = nl.item(i);
          final String nodeName = n.getNodeName();
          if (nodeName.equals(strings[14])) {
            final AttributeMap am = new AttributeMap(n.getAttributes());
            String prompt = null;
            String text = null;
            // Build the dictionary path from the node attributes.
            final String path = am.getString(strings[12]);
            final String simpleName = am.getString(strings[24]);
            String dictPath = "";
            // dictPath stays empty unless the path attribute is non-empty, and all DictUserItem
            // and Dictionary lookups use this value.
            if (path != null) {
              final int length = path.length();
              if (length > 0) {
                dictPath = path + "" + simpleName;
              }
            }
            if (DictUserItem.isHidden(dictPath, formId)) continue;
            String keyName = am.getString(strings[2]);
            // An empty key attribute is treated the same as a missing one, so neither the skip nor
            // the ignore test below applies.
            if (keyName != null && keyName.length() == 0) {
              keyName = null;
            }
            // Example: key "A/B" and path "a/b" match ignoring case, so "a/b" is recorded and this
            // element is dropped.
            if (keyName != null && keyName.equalsIgnoreCase(dictPath)) {
              ignoreHash.add(dictPath.toLowerCase());
              continue;
            }
            if (keyName != null && ignoreHash.contains(keyName.toLowerCase())) {
              continue;
            }
            final String oldKeyName = am.getString(strings[28]);
            int dna = am.getInt(strings[6]);
            // A positive user-defined text id replaces the id from the layout attribute; zero or
            // less keeps the attribute value.
            final int userDna = DictUserItem.getDna(dictPath, formId);
            if (userDna > 0) {
              dna = userDna;
            }
            if (dna > 0) {
              prompt = Text.get( dna);
            }
            int textDna = am.getInt(strings[34]);
            final int userDna2 = DictUserItem.getDna(dictPath, formId);
            if (userDna2 > 0) {
              textDna = userDna2;
            }
            if (textDna > 0) {
              text = Text.get( textDna);
            }
            else if (oldKeyName.equals("")) {
              final Unit unit = Dictionary.getUnits( dictPath);
              if (unit != null) {
                text = Text.get( unit.getDna());
              }
            }

            // This value is passed to placeRow as its column argument, while rowIndex is the grid
            // row; zero reuses the previous value.
            int row = am.getInt(strings[32]);
            if (row == 0) {
              row = lastPosition;
            } else if (row <= lastPosition) {
              rowIndex += (dual ? 2 : 1);
            }
            lastPosition = row;

            int column = am.getInt(strings[31]);
            int rowRange = am.getInt(strings[18]);
            int rowSpan = Math.min(rowRange, 1);
            final String cacheName = am.getString(strings[21]);
            // When set, the component is registered but never placed in the grid.
            final boolean allRows = am.getBoolean(strings[26]);
            final int rule = am.getInt(strings[11]);
            final String stringList = Dictionary.getList( dictPath);
            JLabel label = null;
            JLabel subLabel = null;
            JComponent comp = null;
            // Prompt and text labels are built only when the old key attribute is non-empty.
            if (!oldKeyName.equals("")) {
              if (prompt != null && !oldKeyName.equals("")) {
                label = new JLabel(prompt);
              }
              if (text != null && text.length() > 0) {
                subLabel = new JLabel(text);
              }
            }
            if (oldKeyName.equals("")) {
              comp = new JLabel(prompt);
              if (am.getBoolean(strings[4])) {
                label = new JLabel("");
              }
            }
            else if (oldKeyName.equals("")) {
              comp = new ATextField((DateFormat.getDateInstance(2)).format(new Date()));
              comp.setPreferredSize(new Dimension(charWidth * 12, lineHeight));
              ((ATextField)comp).setEditable(false);
            }
            else if (oldKeyName.equals("")) {
              comp = new ATextField(strings[27]);
              comp.setPreferredSize(new Dimension(charWidth * 5, lineHeight));
              ((ATextField)comp).setEditable(false);
            }
            else if (oldKeyName.equals("")) {
              comp = new ACheckBox(prompt);
              if (am.getShort(strings[9]) == 2) {
                label = new JLabel("");
              }
            }
            else if (oldKeyName.equals("")) {
              comp = new AButton();
              comp.setPreferredSize(new Dimension(charWidth * column, lineHeight + 2));
              setList( comp, stringList);
            }
            else if (oldKeyName.equals("")) {
              comp = new ATextField(column * 2 / 3);
              setList( comp, stringList);
              ((ATextField)comp).setEditable(false);
            }
            else if (oldKeyName.equals("")) {
              if (column < 2) {
                column = 2;
              }
              int precision = am.getInt(strings[8]);
              int decNum = am.getInt(strings[23]);
              // Example: precision 4 and 2 decimals give the mask "9999.99"; zero decimals give no
              // point.
              final StringBuilder mask = new StringBuilder();
              while (precision-- > 0) {
                mask.append('9');
              }
              if (decNum > 0) {
                mask.append('.');
                while (decNum-- > 0) {
                  mask.append('9');
                }
              }
              comp = new NumericTextField(mask.toString(), column);
              comp.setPreferredSize(new Dimension(charWidth * column, lineHeight));
              ((NumericTextField)comp).setEditable(false);
            }
            else if (oldKeyName.equals("")) {
              comp = new OverwritableTextArea(rowSpan, column * 2 / 3);
              ((OverwritableTextArea)comp).setEditable(false);
              if (label != null) {
                label.setAlignmentY(0.0f);
              }
            }
            else if (oldKeyName.equals("")) {
              final String columns = am.getString(strings[7]);
              comp = new QueryTable(this, columns);
              // A column spec starting with '1' gives a three-column model; null, empty or any
              // other spec gives one column.
              final int columnsInt = (columns != null && columns.length() > 0 && columns.charAt(0) == '1') ? 3 : 1;
              ((JTable)comp).setModel(new FixedRowTableModel(this, columnsInt));
              comp.setBorder(new SimpleBorder());
            }
            else if (oldKeyName.equals("")) {
              comp = new OverwritableTextArea(10, 50);
              ((OverwritableTextArea)comp).setEditable(false);
            }
            else if (oldKeyName.equals("")) {
              // Looks up the referenced form and, when found, builds it as a nested screen placed
              // with rowSpan 1 and rule 0; continue skips registerComponent, so the nested screen
              // gets no binding here.
              final int typeDna = am.getInt(strings[33]);
              final Statement stLandscape = AGlobal.getConnection().createStatement();
              final ResultSet rsLandscape = stLandscape.executeQuery( strings[5] + typeDna);
              if (rsLandscape.next()) {
                final String LandscapeName = Text.get( rsLandscape.getInt(1));
                final String landscapeName = rsLandscape.getString(2);
                final String keyName2 = rsLandscape.getString(3);
                String promptStr = keyName2;
                if (keyName2 != null && keyName2.length() > 0) {
                  final int dna2 = rsLandscape.getInt(4);
                  promptStr = Text.get( dna2);
                  if (promptStr == null || promptStr.length() == 0) {
                    promptStr = keyName2;
                  }
                }
                // The looked-up name is passed as tabsStr, so the nested screen may build its own
                // tab pane.
                final QBuilderScreen sub = new QBuilderScreen(frame, typeDna, null, landscapeName);
                frame.addPanel( sub, offset);
                // Always replaced below by either a titled or a plain SimpleBorder.
                sub.setBorder(BorderFactory.createEmptyBorder(6, 20, 6, 20));
                if (LandscapeName != null && LandscapeName.length() > 0) {
                  final TitledBorder titledBorder = new TitledBorder(new SimpleBorder(), " " + LandscapeName + " ");
                  titledBorder.setTitleColor(Color.black);
                  sub.setBorder(titledBorder);
                }
                else {
                  sub.setBorder(new SimpleBorder());
                }
                sub.setVisible(true);
                // Recursive build; its boolean result is not checked, so a failing nested screen
                // does not stop this one.
                sub.Build( false);
                placeRow( this, sub, null, null, row, rowIndex, 1, 0);
              }
              rsLandscape.close();
              stLandscape.close();
              continue;
            }
            else if (oldKeyName.equals("")) {
              (actionButton = new ComboButton( this, DataFrame.getResource().getString(strings[3]))).setPreferredSize(new Dimension((int)actionButton.getPreferredSize().getWidth(), lineHeight));
              // The button and both interval fields are registered by hand, and all four pieces go
              // onto the same row; continue skips the generic placement below.
              registerComponent(actionButton, strings[25], oldKeyName, null);
              final NumericTextField cycleIntervalNumber = new NumericTextField(strings[35], 3);
              cycleIntervalNumber.setColumns(3);
              cycleIntervalNumber.setEditable(false);
              cycleIntervalNumber.setPreferredSize(new Dimension(3 * charWidth, lineHeight));
              cycleIntervalNumber.setSize(new Dimension(3 * charWidth, lineHeight));
              final NumericTextField secondsNumber = new NumericTextField("", 1);
              secondsNumber.setColumns(2);
              secondsNumber.setPreferredSize(new Dimension(2 * charWidth, lineHeight));
              secondsNumber.setSize(new Dimension(2 * charWidth, lineHeight));
              secondsNumber.setEditable(false);
              placeRow( this, cycleIntervalNumber, actionButton, null, row, rowIndex, 0, 0);
              placeRow( this, new JLabel(DataFrame.getResource().getString(strings[19])), null, null, row, rowIndex, 0, 0);
              placeRow( this, secondsNumber, null, null, row, rowIndex, 0, 0);
              placeRow( this, new JLabel(DataFrame.getResource().getString(strings[36])), null, null, row, rowIndex, 0, 0);
              registerComponent(cycleIntervalNumber, strings[30], "", null);
              registerComponent(secondsNumber, strings[16], "", null);
              continue;
            }
            if (comp != null) {
              // dual is updated only when a component exists, so elements that create none leave
              // it unchanged.
              if (!allRows) {
                placeRow( this, comp, label, subLabel, row, rowIndex, rowSpan, rule);
              }
              registerComponent( comp, dictPath, oldKeyName, cacheName);
              dual = (rule == 1);
            }
          }
        }
      }

      // Only the part before the first ';' is used when ';' is not the first character; tokens
      // must be integers, otherwise the NumberFormatException reaches the catch below and Build
      // returns false.
      if (tabIds != null && tabIds.length() > 0) {
        final int semiPos2 = tabIds.indexOf(';');
        if (semiPos2 > 0) {
          tabIds = this.tabIds.substring(0, semiPos2);
        }
        // Pre-increment puts the tab pane on the row after the last placed element.
        add(tabs = new ATabbedPane(), ++rowIndex, 0);
        for (StringTokenizer st2 = new StringTokenizer(tabIds, ""); st2.hasMoreTokens();) {
          final int newFormId = Integer.valueOf(st2.nextToken());
          final ResultSet landScapeRs = st.executeQuery( strings[17] + newFormId);
          if (landScapeRs.next()) {
            final String landScapeName = Text.get( landScapeRs.getInt(1));
            final QBuilderScreen landScapeScreen = new QBuilderScreen(frame, newFormId, null, null);
            frame.addPanel( landScapeScreen, offset);
            tabs.add(landScapeName, landScapeScreen);
            landScapeScreen.Build( false);
          } else {
            // A missing form id only prints a message; the remaining tabs are still built.
            System.err.println(strings[22] + newFormId + strings[15]);
          }
          landScapeRs.close();
        }
        // Added after every page is in place, so adding pages does not reach this listener.
        tabs.addChangeListener(new TabChangeListener(this));
      }
      st.close();
    } catch (Exception e) {
      ErrorReport.process(e, DataFrame.getResource().getString(strings[20]));
      return false;
    }
    // Fixes the preferred size to the laid-out size before the host is told the validity state.
    setPreferredSize(getPreferredSize());
    setSize(getPreferredSize());
    checkAllValid();
    return true;
  }

  /**
   * Graph components get neither a binding nor a mouse listener; cacheName is set only when
   * non-null.
   */
  void registerComponent(final JComponent comp, final String dictPath, final String oldKeyname, final String cacheName) {
    if (!(comp instanceof Graph)) {
      final ConditionBinding item = new ConditionBinding(this, comp, oldKeyname);
      if (cacheName != null) {
        item.cacheName = cacheName;
      }
      components.addComponent(item, dictPath);
      comp.addMouseListener(new BuilderItemMouseListener(this));
    }
  }

  /**
   * A path with no binding is ignored.
   */
  void updateItem(final String dictPath) {
    final ConditionBinding item = components.getItem(dictPath);
    if (item == null) return;
    item.refresh();
  }

  /**
   * allValid becomes true and the host is told so as soon as one binding reports isComplete; it is
   * false only when none does, including an empty list.
   */
  void checkAllValid() {
    final Iterator itor = components.iterator();
    while (itor.hasNext()) {
      if (!((ConditionBinding)itor.next()).isComplete()) continue;
      frame.updateState(this, true);
      allValid = true;
      return;
    }
    allValid = false;
    frame.updateState(this, false);
  }

  @Override
  public Dimension getPreferredSize() {
    // Hidden screens take no space, except tab pages, which keep their size while hidden behind
    // another tab.
    if (!(this.getParent() instanceof JTabbedPane)) {
      if (!isVisible()) {
        return new Dimension(0, 0);
      }
    }
    final Dimension dim = super.getPreferredSize();
    // Example: a layout 320 pixels wide is reported as 500 wide; wider layouts keep their width.
    if (dim.width < 500) {
      dim.width = 500;
    }
    return dim;
  }

  @Override
  public Dimension getMinimumSize() {
    // Unlike getPreferredSize, this returns zero for any hidden screen, even one inside a tab
    // pane.
    if (!isVisible()) {
      return new Dimension(0, 0);
    }
    return super.getMinimumSize();
  }

  @Override
  public Dimension getMaximumSize() {
    if (!isVisible()) {
      return new Dimension(0, 0);
    }
    return super.getMaximumSize();
  }

  @Override
  public void doLayout() {
    // Skipping layout while hidden avoids laying out screens that report zero size.
    if (!isVisible()) return;
    super.doLayout();
  }

  @Override
  protected void validateTree() {
    if (!isVisible()) return;
    super.validateTree();
  }

  /**
   * Add a component to the row position.
   */
  static protected void placeRow(final FormPanel fp, final Component component, final JComponent prompt, final JComponent subPrompt, final int column, final int row, final int rowSpan, final int rule) {
    // Rule 2 spans rows row to row+rowSpan through addMultiRow; every other rule places a single
    // row.
    if (rule == 2) {
      if (prompt == null) {
        fp.addMultiRow( component, row, row + rowSpan, column);
      } else {
        prompt.setMinimumSize(prompt.getPreferredSize());
        if (prompt instanceof JLabel) {
          ((JLabel)prompt).setLabelFor(component);
        }
        fp.addMultiRow( prompt, component, row, row + rowSpan, column, rule);
      }
    }
    else {
      if (prompt == null) {
        fp.add( component, row, column, rule);
      } else {
        prompt.setMinimumSize(prompt.getPreferredSize());
        if (prompt instanceof JLabel) {
          ((JLabel)prompt).setLabelFor(component);
        }
        // Rule codes are remapped for the prompt-and-component form of add: 1 becomes 3, 3 becomes
        // 1, 4 becomes 2, and any other value becomes 0.
        int rul = 0;
        if (rule == 1) {
          rul = 3;
        }
        else if (rule == 3) {
          rul = 1;
        }
        else if (rule == 4) {
          rul = 2;
        }
        fp.add( prompt, component, row, column, rul);
      }
      // The sub prompt goes into the same row and column with a zero fill, only on the single-row
      // path; rule 2 never shows it.
      if (subPrompt == null) return;
      subPrompt.setMinimumSize(subPrompt.getPreferredSize());
      fp.add( subPrompt, row, column, 0.0);
    }
  }

  /**
   * Sets the component's text to the widest label text of the list items.
   */
  public void setList(final Component component, final String listId) {
    // A null or empty list id leaves the component text unchanged.
    if (listId == null) return;
    if (listId.length() <= 0) return;
    String widest = "";
    for (final Iterator itor = Lists.iterator(listId); itor.hasNext();) {
      final String text = Text.get(((ListItem)itor.next()).getDna());
      // Uses a strict comparison, so among texts of equal length the first one found wins;
      // example: "No" and "Maybe" give "Maybe".
      if (text != null && text.length() > widest.length()) {
        widest = text;
      }
    }
    // Only buttons and text fields are updated; any other component is left untouched.
    if (component instanceof JButton) {
      ((JButton)component).setText(widest);
    }
    else if (component instanceof JTextField) {
      ((JTextField)component).setText(widest);
    }
  }
}
