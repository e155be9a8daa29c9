/*
 * Shows an internal window that asks the user for a preselection and a date range, loads the
 * matching records into a DataArray and presents them across a tabbed set of pages and charts. The
 * constructor lays out the tab pane and a button row, wires one shared ButtonListener to every
 * button and binds Escape to a frame action, then calls buildTabs, which shows the preselect
 * dialog, reads the data and creates every page with a reference back to this frame. buildAudit
 * must run after that: it resets the date window to the full data range and fills each page's
 * lists from the shared data. setFrom and setTo then narrow the window, rerun Measurements.update
 * and rebuild the audit text from setAudit, which tallies cases and items inside fromDate..toDate
 * and asks several pages to recalculate their statistics. Many methods copy the static loaded flag
 * into a local and take a separate path when it is set.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.APanel;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.DateField;
import com.miroria.api.controls.SimpleBorder;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.FontFactory;
import com.miroria.api.utils.Lang;
import com.miroria.app.audit.resource.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import org.talrilia.Trim1Risk;

/**
 * Extends JInternalFrame, so the audit is hosted inside the application's desktop; the constructor
 * makes it closable, resizable, maximizable and iconifiable, and closing disposes it.
 */
public class AuditFrame extends JInternalFrame
{
 /**
  * Lower bound of the audit window; setAudit skips items dated before it, and setFrom stores it
  * cut back to the start of the given day.
  */
 public Date fromDate;
 /**
  * Upper bound of the audit window; setAudit skips items dated after it, and buildAudit resets it
  * to data.lastDate.
  */
 public Date toDate;
 /**
  * The record set every page reads through its frame reference; buildTabs replaces it with a fresh
  * DataArray filled by readData.
  */
 public DataArray data;
 protected boolean dirty = false;


 public Trim1Risk risk = Trim1Risk.getRisk();

 /**
  * One field per tab page, assigned in buildTabs; methods such as buildAudit and setAudit call
  * into them directly, so they must not run before buildTabs has finished.
  */
 AuditPage auditPage;
 ResultPanel ratePanel;
 RiskGraphPanel valuePage;
 /**
  * Each BCPanel field is a container tab holding a pair of pages, for example valueTab holds
  * valuePanel above valueSubPanel.
  */
 BCPanel valueTab;
 AuditHistogramPanel valuePanel;
 AnalyteSeriesChart valueSubPanel;
 BCPanel ratePanelTab;
 CentileDistributionPanel ratePanelMain;
 ValueGraphPanel rateSubPanel;
 BCPanel countTab;
 LogHistogramPanel countPanel;
 AnalyteChartSeries countSubPanel;
 BCPanel chartTab;
 CentileSummaryPanel chartPanel;
 XValueChart chartSubPanel;
 OperatorDistributionPanel gridPanel;
 OperatorDistributionPanel3 textPanel;
 OperatorDistributionPanel2 listPanel;
 AuditHtmlPanel summaryPanel;
 ReportPanel notesPanel;
 CurveChart exportPanel;
 AuditPanel reportPanel;
 /**
  * A single listener instance handles the close, print, save, export and help buttons.
  */
 ButtonListener buttonListener;

 APanel buttonPanel = new APanel();
 /**
  * The tab pane is constructed with this frame, and addTab is the only path used here to add pages
  * to it.
  */
 AuditTabbedPane tabs = new AuditTabbedPane(this);

 protected AButton closeButton = new AButton();
 protected AButton printButton = new AButton();
 protected AButton saveButton = new AButton();
 protected AButton exportButton = new AButton();
 protected AButton helpButton = new AButton();

 /**
  * Both colours are read from the same scheme-dark property when the frame is built.
  */
 protected Color darkColorA;
 protected Color darkColorB;
 /**
  * Shared by every frame; it is loaded lazily by the constructor, getResource or the String
  * constructor, and the last one to load it wins.
  */
 private static AResource resource;
 /**
  * Set by addNotify once the inset adjustment has been applied, so later calls do not shift the
  * components again.
  */
 boolean laidOut = false;
 /**
  * Set once in the static initializer from a system property, with a default value when the
  * property is absent.
  */
 public static String propertyValue;

 /**
  * Filled from the resource bundle by the constructor only while loaded is false.
  */
 static String caption;
 /**
  * Table of 95 entries built in the static initializer; the code indexes it directly for resource
  * keys, layout constraints, markup fragments and format patterns.
  */
 private static final String[] strings;
 /**
  * Static switch read into a local by most methods; when false the normal paths described in the
  * comments here apply, and when true several checks and early returns are skipped.
  */
 public static boolean loaded;
 static final String lineEnd = "\n";

 public AuditFrame() throws Exception
 {
  super();
  // Works on a local copy of the shared bundle so the later lookups use the bundle as it stands
  // after the optional reload below.
  AResource resource1 = resource;
  if (!loaded)
  {
   // Loads the bundle only when Lang reports it is missing or stale, using the default locale.
   if (Lang.resourceRequiresLoading(resource1))
    resource = (AResource) ResourceBundle.getBundle(Resource.class.getName());
   caption = getResource().getString(strings[33]);
   resource1 = resource;
  }

  // Passes a bundle string to FontFactory before any components are created, so later text set on
  // the buttons and pages picks it up.
  FontFactory.setTextString(resource1.getString(strings[45]));
  setClosable(true);
  setResizable(true);
  setMaximizable(true);
  setIconifiable(true);
  setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
  setContentPane(new APanel());
  getContentPane().setLayout(new BorderLayout());
  // Both content-pane regions use constraint names from the table, placing the tabs and the button
  // row in different BorderLayout areas.
  getContentPane().add(strings[71], tabs);
  buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
  getContentPane().add(strings[68], buttonPanel);
  buttonPanel.setBorder(new SimpleBorder());
  buttonPanel.add(closeButton);
  buttonPanel.add(printButton);
  buttonPanel.add(saveButton);
  buttonPanel.add(helpButton);
  // Each button's text and mnemonic come from the same bundle key, so a translated label keeps a
  // matching mnemonic.
  closeButton.setText(resource.getString(strings[70]));
  closeButton.setMnemonic(resource.getMnemonic(strings[70]));
  printButton.setText(resource.getString(strings[72]));
  printButton.setMnemonic(resource.getMnemonic(strings[72]));
  saveButton.setText(resource.getString(strings[75]));
  saveButton.setMnemonic(resource.getMnemonic(strings[75]));
  // The export button's text is taken straight from the table, not looked up in the bundle.
  exportButton.setText(strings[73]);
  helpButton.setText(resource.getString(strings[74]));
  helpButton.setMnemonic(resource.getMnemonic(strings[74]));
  buttonListener = new ButtonListener(this);
  closeButton.addActionListener(buttonListener);
  printButton.addActionListener(buttonListener);
  saveButton.addActionListener(buttonListener);
  exportButton.addActionListener(buttonListener);
  helpButton.addActionListener(buttonListener);
  addInternalFrameListener(new FrameActivatedListener(this));

  darkColorA = AProperties.getSchemeDark();
  darkColorB = AProperties.getSchemeDark();
  // The action is stored under the same key that the Escape binding below uses, so the two lines
  // must keep using one key for the key press to reach ClickButtonAction.
  ActionMap actionMap = getActionMap();
  actionMap.put(strings[69], new ClickButtonAction(this));

  KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
  // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while any component inside the frame has
  // focus.
  getInputMap(JInternalFrame.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, strings[69]);

  // Runs last because it shows the preselect dialog and builds every page against this frame; if
  // the user cancels, the InterruptedException it throws makes the constructor fail, so no frame
  // is returned.
  buildTabs();
  tabs.requestFocus();
 }


 AuditFrame(String name)
 {
  // Sets up only the shared bundle, for the current locale, and an empty DataArray; no tabs,
  // buttons or pages are created and the name argument is not read.
  resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
  data = new DataArray();
 }


 public static AResource getResource()
 {
  // Reloads with the default locale, unlike the String constructor, which passes
  // Lang.getCurrentLocale().
  if (Lang.resourceRequiresLoading(resource))
   resource = (AResource) ResourceBundle.getBundle(Resource.class.getName());
  return resource;
 }


 protected void buildTabs() throws Exception
 {
  // Shows the preselect dialog, records the chosen dates, reads the data and creates every page;
  // throws InterruptedException when the dialog is cancelled and loaded is false.
  boolean bLoaded = loaded;
  // The frame and its tab pane share one help id, so help opens the same topic whichever has
  // focus.
  AHelp.setHelpId(this, strings[90]);
  AHelp.setHelpId(tabs, strings[90]);
  setTitle(resource.getString(strings[94]));
  Preselect preselect = showPreselectDialog();
  if (!bLoaded && preselect == null)
   throw new InterruptedException();

  java.sql.Date date = preselect.startDate;
  // With loaded false, fromDate is set only when the dialog gave a start date and toDate only when
  // it gave an end date; for example an empty start and an end date leave fromDate unchanged and
  // set toDate to that end date.
  if (!bLoaded)
  {
   if (date != null)
     fromDate = preselect.startDate;
   date = preselect.endDate;
  }
  if (date != null)
    toDate = preselect.endDate;
  data = new DataArray();
  // The frame is passed so readData can work against this frame while applying the preselection.
  data.readData(this, preselect);

  // Holds this frame's monitor, the same one buildAudit takes, so the pages are not filled while
  // they are still being created.
  synchronized (this)
  {
   // Pages are added in a fixed order that becomes the tab order; every page constructor gets this
   // frame and so can read data, fromDate and toDate.
   auditPage = new AuditPage(this);
   addTab(resource.getString(strings[80]), auditPage);
   ratePanel = new ResultPanel(this);
   addTab(resource.getString(strings[82]), ratePanel);
   valuePage = new RiskGraphPanel(this);
   addTab(resource.getString(strings[83]), valuePage);
   valuePanel = new AuditHistogramPanel(this);
   valueSubPanel = new AnalyteSeriesChart(this);
   valueTab = new BCPanel();
   valueTab.add(valuePanel);
   valueTab.add(valueSubPanel);
   // Some tab titles, like this one, come straight from the table rather than from the bundle.
   addTab(strings[85], valueTab);
   ratePanelMain = new CentileDistributionPanel(this);
   rateSubPanel = new ValueGraphPanel(this);
   ratePanelTab = new BCPanel();
   ratePanelTab.add(ratePanelMain);
   ratePanelTab.add(rateSubPanel);
   addTab(strings[92], ratePanelTab);
   countTab = new BCPanel();
   countPanel = new LogHistogramPanel(this);
   countSubPanel = new AnalyteChartSeries(this);
   countTab.add(countPanel);
   countTab.add(countSubPanel);
   addTab(strings[89], countTab);
   chartTab = new BCPanel();
   chartPanel = new CentileSummaryPanel(this);
   chartSubPanel = new XValueChart(this);
   chartTab.add(chartPanel);
   chartTab.add(chartSubPanel);
   addTab(strings[84], chartTab);
   gridPanel = new OperatorDistributionPanel(this);
   textPanel = new OperatorDistributionPanel3(this);
   listPanel = new OperatorDistributionPanel2(this);
   addTab(resource.getString(strings[79]), gridPanel);
   addTab(resource.getString(strings[81]), textPanel);
   addTab(resource.getString(strings[88]), listPanel);
   summaryPanel = new AuditHtmlPanel(this);
   addTab(resource.getString(strings[93]), summaryPanel);
   notesPanel = new ReportPanel(this);

   addTab(resource.getString(strings[91]), notesPanel);
   exportPanel = new CurveChart(this);
   addTab(resource.getString(strings[86]), exportPanel);
   reportPanel = new AuditPanel(this);
   addTab(resource.getString(strings[87]), reportPanel);
  }
 }


 public void buildAudit()
 {
  synchronized (this)
  {
   // Overwrites any dialog dates with the full span of the loaded data, so the window starts wide
   // after every call.
   fromDate = data.firstDate;
   toDate = data.lastDate;
   // Measurements.update runs before the pages are filled, while the window is already set to the
   // full data range.
   Measurements.update(this);
   ratePanel.fillOperatorBox();
   ratePanel.fillCategoryBox();
   valuePage.loadOperators();
   valuePage.loadAnalytes();
   // The audit page's date fields are set here so they show the window the other pages now use.
   auditPage.fromDate.setDate(fromDate);
   auditPage.toDate.setDate(toDate);
   // All four pair tabs get the same primary data, but each gets a different secondary list:
   // primary codes, secondary codes, group entries and location names.
   valueTab.fillPrimary(data);
   ratePanelTab.fillPrimary(data);
   countTab.fillPrimary(data);
   chartTab.fillPrimary(data);
   valueTab.fillSecondary(data.primaryCodes);
   ratePanelTab.fillSecondary(data.secondaryCodes);
   countTab.fillSecondary(data.groupEntries);
   chartTab.fillSecondary(data.locationNames);
   notesPanel.reloadStatusOptions();
   exportPanel.refresh();
   gridPanel.populateOperators();
   textPanel.refillOperators();
   listPanel.populateOperators();
  }
 }


 protected void addTab(String string, Component component)
 {
  // Single point through which pages reach the tab pane.
  tabs.addTab(string, component);
 }


 public String setAudit()
 {
  // Returns the audit report text: a header, the date range and case count, the result-panel
  // percentages, rows from three statistics pages, age and risk totals, and a listing of flagged
  // items.
  boolean bLoaded = loaded;
  StringBuilder stringBuilder = new StringBuilder(strings[55]);
  appendHeader(stringBuilder);
  stringBuilder.append(strings[42]);
  // Starts at 1 when the data's first date lies after its last date; with loaded false that case
  // returns a message text at once, and otherwise the counter is reset to 0 for the loop.
  int caseCount = data.firstDate.after(data.lastDate) ? 1 : 0;
  if (!bLoaded)
  {
   if (caseCount != 0)
   {
    stringBuilder.append(resource.getString(strings[62]));
    stringBuilder.append(strings[52]);
    return stringBuilder.toString();
   }
   caseCount = 0;
  }
  int olderCount = 0;
  int withinCutoffCount = 0;
  int itemCount = 0;
  int flaggedCount = 0;
  double expected = 0.0;
  int lastCaseId = 0;
  // Cutoff for the within-cutoff count, read from a property with 100 as the default.
  int cutoff = AProperties.getInt(strings[38], 100);
  DecimalFormat decimalformat = new DecimalFormat(strings[11]);
  DecimalFormat valueFormat = new DecimalFormat(strings[43]);
  Enumeration enumeration = data.elements();
  while (true)
  {
   if (enumeration.hasMoreElements())
   {
    DataItem dataItem = (DataItem) enumeration.nextElement();
    // With loaded set, the loop stops at the first element, so no counts are taken.
    if (bLoaded)
     break;
    if (dataItem.date == null)
     continue;
    // Only items dated inside fromDate..toDate are counted; items without a date are skipped.
    if (dataItem.date.before(fromDate) || dataItem.date.after(toDate))
     continue;
    // a new case starts whenever the case id changes
    if (dataItem.caseId != lastCaseId)
    {
     // Counts a case on each change of caseId, which assumes items of one case are adjacent: ids
     // 7, 7, 9, 7 give three cases. Because lastCaseId starts at 0, a first item with caseId 0
     // does not start a case.
     lastCaseId = dataItem.caseId;
     caseCount++;
     // Age and base risk are taken from the first item of each case only; base risks of 250 and
     // 500 add 1/250 + 1/500 = 0.006 to expected.
     if (dataItem.age >= 35.0F)
      olderCount++;
     if (dataItem.baseRisk > 0.0)
      expected += 1.0 / dataItem.baseRisk;
    }
    // Counted per item, not per case, and only for a positive adjusted risk up to the cutoff; with
    // the default 100, a risk of 100 counts and 0 or 101 does not.
    if (dataItem.adjustedRisk > 0.0 && dataItem.adjustedRisk <= cutoff)
     withinCutoffCount++;
    if (dataItem.flagLevel > 1)
     flaggedCount++;
    itemCount++;
    continue;
   }
   // With loaded false, an empty case count or item count appends the no-data message and leaves
   // the loop, and the method returns at the final line with the closing fragment; otherwise the
   // date format style becomes DateFormat.SHORT.
   int style = caseCount;
   if (!bLoaded)
   {
    if (style == 0)
    {
     stringBuilder.append(resource.getString(strings[62]));
     break;
    }
    style = itemCount;
   }
   if (!bLoaded)
   {
    if (style == 0)
    {
     stringBuilder.append(resource.getString(strings[62]));
     break;
    }
    style = DateFormat.SHORT;
   }
   DateFormat dateformat = DateFormat.getDateInstance(style);
   stringBuilder.append(strings[29]);
   stringBuilder.append(resource.getString(strings[45])).append(" ");
   // The line shows the data's first date followed by the current from and to dates and the number
   // of cases counted.
   stringBuilder.append(dateformat.format(data.firstDate)).append(" ");
   stringBuilder.append(resource.getString(strings[49])).append(" ").append(dateformat.format(fromDate)).append(" ");
   stringBuilder.append(resource.getString(strings[19])).append(" ").append(dateformat.format(toDate));
   stringBuilder.append(resource.getString(strings[41])).append(" ").append(caseCount).append(" ");
   stringBuilder.append(resource.getString(strings[27])).append(strings[23]);
   stringBuilder.append(resource.getString(strings[63]));
   stringBuilder.append(strings[20]);
   stringBuilder.append(strings[56]);
   stringBuilder.append(resource.getString(strings[57]));
   stringBuilder.append(strings[17]);
   // Forces the result panel to sort order 0, all operators and the bundle filter before
   // recalculating, so the report does not depend on what the user picked on that tab.
   ratePanel.sortOrder = 0;
   ratePanel.operator = Operator.getOperatorAll();
   ratePanel.filter = resource.getString(strings[33]);
   ratePanel.Recalc();
   stringBuilder.append(strings[51]);
   stringBuilder.append(resource.getString(strings[32]));
   stringBuilder.append(strings[26]);
   // Division is done in double after casting, so a zero total yields Infinity or NaN instead of
   // an exception; midCount 3 of total 12 prints 25.
   stringBuilder.append(decimalformat.format((double) (ratePanel.midCount * 100) / ratePanel.total)).append(strings[10]);
   stringBuilder.append(decimalformat.format((double) (ratePanel.highCount * 100) / ratePanel.total)).append(strings[39]);
   stringBuilder.append(strings[40]);
   stringBuilder.append(resource.getString(strings[61]));
   stringBuilder.append(strings[20]);
   stringBuilder.append(strings[56]);
   stringBuilder.append(resource.getString(strings[36]));
   stringBuilder.append(strings[17]);
   // The three statistics pages each get the same bundle filter and Recalc(true); a row is written
   // for a page only when its count after recalculating is above zero.
   valuePanel.setFilter(resource.getString(strings[33]));
   valuePanel.Recalc(true);
   int count = valuePanel.getCount();
   if (!bLoaded)
   {
    if (count > 0)
    {
     stringBuilder.append(strings[51]);
     stringBuilder.append(resource.getString(strings[37])).append(strings[26]);
     stringBuilder.append(valueFormat.format(valuePanel.median)).append(strings[26]);
     stringBuilder.append(valueFormat.format(valuePanel.mean)).append(strings[26]);
     stringBuilder.append(valueFormat.format(valuePanel.deviation)).append(strings[26]);
     stringBuilder.append(decimalformat.format(valuePanel.percent)).append(resource.getString(strings[47]));
     stringBuilder.append(strings[15]);
    }
    ratePanelMain.setFilter(resource.getString(strings[33]));
    ratePanelMain.Recalc(true);
    count = ratePanelMain.getCount();
   }
   if (!bLoaded)
   {
    if (count > 0)
    {
     stringBuilder.append(strings[51]);
     stringBuilder.append(resource.getString(strings[34])).append(strings[26]);
     stringBuilder.append(valueFormat.format(ratePanelMain.median)).append(strings[26]);
     stringBuilder.append(valueFormat.format(ratePanelMain.mean)).append(strings[26]);
     stringBuilder.append(valueFormat.format(ratePanelMain.deviation)).append(strings[26]);
     stringBuilder.append(decimalformat.format(ratePanelMain.percent)).append(resource.getString(strings[46]));
     stringBuilder.append(strings[15]);
    }
    countPanel.setFilter(resource.getString(strings[33]));
    countPanel.Recalc(true);
    count = countPanel.getCount();
   }
   if (count > 0)
   {
    stringBuilder.append(strings[51]);
    stringBuilder.append(resource.getString(strings[28])).append(strings[26]);
    stringBuilder.append(valueFormat.format(countPanel.median)).append(strings[26]);
    stringBuilder.append(valueFormat.format(countPanel.mean)).append(strings[26]);
    stringBuilder.append(valueFormat.format(countPanel.deviation)).append(strings[26]);
    stringBuilder.append(decimalformat.format(countPanel.percent)).append(resource.getString(strings[46]));
    stringBuilder.append(strings[15]);
   }
   stringBuilder.append(strings[18]);
   stringBuilder.append(strings[31]);
   stringBuilder.append(strings[29]).append(resource.getString(strings[12])).append(" ").append(olderCount).append(" ")
     .append(resource.getString(strings[48])).append(strings[22]);
   // caseCount is above zero here on the loaded-false path, so the division is defined; 4 older
   // cases out of 10 print 40.
   stringBuilder.append(decimalformat.format(100.0 * olderCount / caseCount));
   stringBuilder.append(strings[13]).append(resource.getString(strings[59])).append(" ").append(decimalformat.format(expected)).append(" ");
   stringBuilder.append(resource.getString(strings[58])).append(strings[23]);
   // The bundle pattern is formatted with the cutoff as argument 0, and the count of items within
   // it follows.
   stringBuilder.append(MessageFormat.format(resource.getString(strings[21]), Integer.valueOf(cutoff)));
   stringBuilder.append(" ").append(withinCutoffCount);
   // Percentage of in-window items within the cutoff, over itemCount, which the earlier check
   // keeps above zero; 3 of 12 items print 25.
   stringBuilder.append(strings[22]).append(decimalformat.format((100.0 * withinCutoffCount) / itemCount));
   stringBuilder.append(strings[25]);
   stringBuilder.append(resource.getString(strings[35]));
   stringBuilder.append(strings[54]);
   if (!bLoaded)
   {
    // The flagged listing is written only when the first pass found flagged items; it walks the
    // data again with the same date window.
    if (flaggedCount > 0)
    {
     stringBuilder.append(strings[60]);
     stringBuilder.append(resource.getString(strings[50])).append(strings[20]);
     stringBuilder.append(strings[56]);
     stringBuilder.append(resource.getString(strings[30]));
     stringBuilder.append(resource.getString(strings[16])).append(resource.getString(strings[44])).append(strings[17]);
     stringBuilder.append(strings[14]);
     Enumeration listing = data.elements();
     while (listing.hasMoreElements())
     {
      DataItem dataItem = (DataItem) listing.nextElement();
      if (dataItem.date == null)
       continue;
      if (dataItem.date.before(fromDate) || dataItem.date.after(toDate))
       continue;
      // Keeps items with flagLevel of at least 2, matching the flaggedCount test in the first
      // pass.
      if (dataItem.flagLevel < 2)
       continue;
      stringBuilder.append(strings[51]).append(dataItem.caseId).append(strings[26]);
      // Age and, further on, adjusted risk are truncated to int for display; the two measurements
      // use the same pattern as the percentages.
      stringBuilder.append((int) dataItem.age);
      stringBuilder.append(strings[26]);
      stringBuilder.append(decimalformat.format(dataItem.firstMeasurement));
      stringBuilder.append(strings[26]);
      stringBuilder.append(decimalformat.format(dataItem.secondMeasurement));
      stringBuilder.append(strings[26]);
      // Each result cell is filled only when its page had data and the value is not NaN; otherwise
      // an empty cell keeps the columns aligned.
      if (valuePanel.getCount() > 0 && !Double.isNaN(dataItem.valueResult))
       stringBuilder.append(valueFormat.format(dataItem.valueResult));
      stringBuilder.append(strings[26]);
      if (ratePanelMain.getCount() > 0 && !Double.isNaN(dataItem.rateResult))
       stringBuilder.append(valueFormat.format(dataItem.rateResult));
      stringBuilder.append(strings[26]);
      if (countPanel.getCount() > 0 && !Double.isNaN(dataItem.countResult))
       stringBuilder.append(valueFormat.format(dataItem.countResult));
      stringBuilder.append(strings[26]);
      // Two separators in a row leave one empty cell before the risk column.
      stringBuilder.append(strings[26]);
      stringBuilder.append(strings[24]).append((int) dataItem.adjustedRisk).append(strings[26]);
      // The status code is shown as the text of its list entry, and the cell is left empty when no
      // entry matches.
      ListItem listItem = Lists.getItem(strings[53], dataItem.statusCode);
      if (listItem != null)
       stringBuilder.append(Text.get(listItem.getDna()));
      stringBuilder.append(strings[15]);
     }
     stringBuilder.append(strings[18]);
    }
    stringBuilder.append(strings[52]);
   }
   return stringBuilder.toString();
  }
  // Reached when the first loop breaks, either with loaded set or after a no-data message, and
  // closes the text with the same fragment as the normal path.
  return stringBuilder.append(strings[52]).toString();
 }


 public void getSummary()
 {
  // Builds the summary tab's text from the shared header and each statistics page's own report,
  // then replaces the summary panel's content with it.
  StringBuilder stringBuilder = new StringBuilder(strings[78]);
  appendHeader(stringBuilder);
  stringBuilder.append(strings[77]);
  stringBuilder.append(ratePanel.buildReport());
  stringBuilder.append(valuePanel.Summary());
  stringBuilder.append(ratePanelMain.Summary());
  stringBuilder.append(countPanel.Summary());
  stringBuilder.append(strings[76]);
  summaryPanel.setText(stringBuilder.toString());
 }


 public void setFrom(Date date)
 {
  // Moves the window's start to the given day and refreshes the audit text; a null date resets the
  // start to the first data date.
  boolean bLoaded = loaded;
  if (date != null)
  {
   Calendar calendar = Calendar.getInstance();
   calendar.setTime(date);
   // Calendar fields 10, 12, 13 and 14 are HOUR, MINUTE, SECOND and MILLISECOND; HOUR is the
   // 12-hour field, so AM_PM is left as it was.
   calendar.set(10, 0);
   calendar.set(12, 0);
   calendar.set(13, 0);
   calendar.set(14, 0);
   fromDate = calendar.getTime();
   if (bLoaded)
    fromDate = data.firstDate;
  }
  else
   fromDate = data.firstDate;
  // Recomputes measurements before setAudit, which reads the pages that depend on them.
  Measurements.update(this);
  auditPage.setText(setAudit());
  AuditFrame frame = this;
  if (!bLoaded)
  {
   // With loaded false, the summary is rebuilt only when the summary tab is the one showing, which
   // avoids asking every page for its report on each date change.
   if (frame.tabs.getSelectedComponent() != summaryPanel)
    return;
  }
  frame.getSummary();
 }


 public void setTo(Date date)
 {
  // Mirror of setFrom for the end of the window: a null date resets it to the last data date, and
  // a given date is cut back the same way before the same refresh steps.
  boolean bLoaded = loaded;
  if (date != null)
  {
   Calendar calendar = Calendar.getInstance();
   calendar.setTime(date);
   calendar.set(10, 0);
   calendar.set(12, 0);
   calendar.set(13, 0);
   calendar.set(14, 0);
   toDate = calendar.getTime();
   if (bLoaded)
    toDate = data.lastDate;
  }
  else
   toDate = data.lastDate;
  Measurements.update(this);
  auditPage.setText(setAudit());
  AuditFrame frame = this;
  if (!bLoaded)
  {
   if (frame.tabs.getSelectedComponent() != summaryPanel)
    return;
  }
  frame.getSummary();
 }


 public static void FadeRect(Graphics graphics, Rectangle rectangle, Color color)
 {
  // Paints a vertical gradient over the rectangle, from the given colour at the top to a lighter
  // one at the bottom; each channel is raised by 80 and capped at 255, so (200, 100, 40) fades to
  // (255, 180, 120).
  int red = Math.min(color.getRed() + 80, 255);
  int green = Math.min(color.getGreen() + 80, 255);
  int blue = Math.min(color.getBlue() + 80, 255);
  // The cast to Graphics2D sits inside the try, so a Graphics that is not a Graphics2D leaves the
  // rectangle unpainted instead of throwing.
  try
  {
   GradientPaint gradientpaint = new GradientPaint(rectangle.x, rectangle.y, color, rectangle.x, rectangle.y + rectangle.height,
     new Color(red, green, blue));
   ((Graphics2D) graphics).setPaint(gradientpaint);
   graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
  }
  catch (Exception exception)
  {
  }
 }


 @Override
 public void addNotify()
 {
  // Grows the frame by its insets once the peer exists, so the content keeps the size it had
  // before, and shifts each content component by the top-left inset.
  boolean bLoaded = loaded;
  // The size is read before super.addNotify, because the insets used below are read after it
  // returns.
  Dimension dimension = getSize();
  super.addNotify();
  if (!bLoaded)
  {
   // With loaded false, laidOut makes this adjustment happen once even if addNotify runs again.
   if (laidOut)
    return;
  }
  Insets insets = getInsets();
  setSize(insets.left + insets.right + dimension.width, insets.top + insets.bottom + dimension.height);
  Component[] components = getContentPane().getComponents();
  int length = components.length;
  int index = 0;
  while (index < length)
  {
   Component component = components[index];
   Point point = component.getLocation();
   point.translate(insets.left, insets.top);
   component.setLocation(point);
   index++;
   // With loaded set, only the first component is shifted and laidOut is not set.
   if (bLoaded)
    return;
  }
  laidOut = true;
 }


 static void appendHeader(StringBuilder stringBuilder)
 {
  // Writes ten table entries in a fixed, non-sequential order; setAudit and getSummary both start
  // their text with it.
  stringBuilder.append(strings[0]);
  stringBuilder.append(strings[5]);
  stringBuilder.append(strings[3]);
  stringBuilder.append(strings[6]);
  stringBuilder.append(strings[9]);
  stringBuilder.append(strings[2]);
  stringBuilder.append(strings[8]);
  stringBuilder.append(strings[1]);
  stringBuilder.append(strings[4]);
  stringBuilder.append(strings[7]);
 }


 private Preselect showPreselectDialog()
 {
  // Builds and shows the preselect dialog; returns null when it is cancelled, otherwise the chosen
  // entry's value and the two dates.
  boolean bLoaded = loaded;
  BasicDialog basicDialog = new BasicDialog(AGlobal.getFrame(), getTitle());
  AComboBox aComboBox = new AComboBox();
  Iterator iterator = Lists.iterator(strings[66]);
  // The first combo entry is built from this frame alone and is the selection when the user does
  // not change it.
  aComboBox.addItem(new PreselectItem(this));
  while (true)
  {
   if (iterator.hasNext())
   {
    ListItem listItem = (ListItem) iterator.next();
    if (bLoaded)
     break;
    // List entries that are deleted or have an empty associated value are left out of the combo.
    if (!listItem.getDeleted() && listItem.getAssociatedValue().length() > 0)
     aComboBox.addItem(new PreselectItem(this, listItem));
    continue;
   }
   // Rows 1 to 3 of the dialog hold the preselect combo and then the from and to date fields.
   basicDialog.getMainPanel().add(new JLabel(resource.getString(strings[65])), aComboBox, 1, 1);
   break;
  }
  DateField fromField = new DateField();
  DateField toField = new DateField();
  basicDialog.getMainPanel().add(new JLabel(resource.getString(strings[67])), fromField, 2, 1);
  basicDialog.getMainPanel().add(new JLabel(resource.getString(strings[64])), toField, 3, 1);
  basicDialog.pack();
  basicDialog.setVisible(true);
  // The combo and date fields are read after setVisible returns; a cancelled dialog gives null,
  // which buildTabs turns into an InterruptedException while loaded is false.
  return basicDialog.isCancelled() ? null : new Preselect(((PreselectItem) aComboBox.getSelectedItem()).value, fromField.getDate(),
    toField.getDate());
 }


 // first step of undoing the XOR obfuscation of the string table
 private static char[] decodeChars(String string)
 {
  // Returns the character array of the input unchanged unless it has exactly one character, in
  // which case that character is XORed with a fixed constant first.
  char[] chars = string.toCharArray();
  char[] current = chars;
  int length;
  char[] result;
  do
  {
   length = current.length;
   result = chars;
   if (length != 1)
    return result;
   chars = result;
   current = result;
  }
  while (length == 0);
  result = chars;
  current[0] ^= '\125';
  return result;
 }


 // second step: XOR every character with a five-value key cycle
 private static String decodeString(char[] chars)
 {
  // XORs every character in place with a key picked by its position modulo 5, then returns the
  // interned result; an empty array returns at once.
  int length = chars.length;
  int position = 0;
  int limit = length;
  char[] buffer = chars;
  // For length 1 the end check is skipped on the first pass so the single character is still
  // processed; every other length checks the end before each character.
  boolean checkEnd = length != 1;

  while (true)
  {
   if (checkEnd)
   {
    if (limit <= position)
     return new String(buffer).intern();
    checkEnd = false;
    continue;
   }

   char[] target = buffer;
   int index = position;

   while (true)
   {
    char c = target[index];
    int key;

    // Positions 0 to 4 each use their own constant and the cycle repeats, so characters 0 and 5
    // share a key.
    switch (position % 5)
    {
    case 0:
      key = 116;
    break;
    case 1:
      key = 33;
    break;
    case 2:
      key = 22;
    break;
    case 3:
      key = 56;
    break;
    default:
     key = 85;
    }

    // Changes the caller's array; decodeChars hands over a fresh array from toCharArray, so the
    // source string is left untouched.
    target[index] = (char) (c ^ key);
    position++;
    // limit is never zero when reached here, because an empty array returned earlier, so the inner
    // loop always handles one character and returns to the end check.
    if (limit != 0)
    {
     checkEnd = true;
     break;
    }
    target = buffer;
    index = limit;
   }
  }
 }

 // builds the decoded string table
 static
 {
  // Fills the 95-entry table one entry per pass: the starting state writes index 0, state k writes
  // index k + 1, and state 93 writes index 94 and leaves the loop.
  String[] values = new String[95];
  String[] target = values;
  int index = 0;
  String string = "";
  int state = -1;


  decode:
  while (true)
  {
   // Each pass decodes the current input through both helpers before the state decides where the
   // result goes.
   String decoded = decodeString(decodeChars(string));
   switch (state)
   {
    case 0:
     target[index] = decoded;
     target = values;
     index = 2;
     string = "";
     state = 1;
     break;
    case 1:
     target[index] = decoded;
     target = values;
     index = 3;
     string = "";
     state = 2;
     break;
    case 2:
     target[index] = decoded;
     target = values;
     index = 4;
     string = "";
     state = 3;
     break;
    case 3:
     target[index] = decoded;
     target = values;
     index = 5;
     string = "";
     state = 4;
     break;
    case 4:
     target[index] = decoded;
     target = values;
     index = 6;
     string = "";
     state = 5;
     break;
    case 5:
     target[index] = decoded;
     target = values;
     index = 7;
     string = "";
     state = 6;
     break;
    case 6:
     target[index] = decoded;
     target = values;
     index = 8;
     string = "";
     state = 7;
     break;
    case 7:
     target[index] = decoded;
     target = values;
     index = 9;
     string = "";
     state = 8;
     break;
    case 8:
     target[index] = decoded;
     target = values;
     index = 10;
     string = "";
     state = 9;
     break;
    case 9:
     target[index] = decoded;
     target = values;
     index = 11;
     string = "";
     state = 10;
     break;
    case 10:
     target[index] = decoded;
     target = values;
     index = 12;
     string = "";
     state = 11;
     break;
    case 11:
     target[index] = decoded;
     target = values;
     index = 13;
     string = "";
     state = 12;
     break;
    case 12:
     target[index] = decoded;
     target = values;
     index = 14;
     string = "";
     state = 13;
     break;
    case 13:
     target[index] = decoded;
     target = values;
     index = 15;
     string = "";
     state = 14;
     break;
    case 14:
     target[index] = decoded;
     target = values;
     index = 16;
     string = "";
     state = 15;
     break;
    case 15:
     target[index] = decoded;
     target = values;
     index = 17;
     string = "";
     state = 16;
     break;
    case 16:
     target[index] = decoded;
     target = values;
     index = 18;
     string = "";
     state = 17;
     break;
    case 17:
     target[index] = decoded;
     target = values;
     index = 19;
     string = "";
     state = 18;
     break;
    case 18:
     target[index] = decoded;
     target = values;
     index = 20;
     string = "";
     state = 19;
     break;
    case 19:
     target[index] = decoded;
     target = values;
     index = 21;
     string = "";
     state = 20;
     break;
    case 20:
     target[index] = decoded;
     target = values;
     index = 22;
     string = "";
     state = 21;
     break;
    case 21:
     target[index] = decoded;
     target = values;
     index = 23;
     string = "";
     state = 22;
     break;
    case 22:
     target[index] = decoded;
     target = values;
     index = 24;
     string = "";
     state = 23;
     break;
    case 23:
     target[index] = decoded;
     target = values;
     index = 25;
     string = "";
     state = 24;
     break;
    case 24:
     target[index] = decoded;
     target = values;
     index = 26;
     string = "";
     state = 25;
     break;
    case 25:
     target[index] = decoded;
     target = values;
     index = 27;
     string = "";
     state = 26;
     break;
    case 26:
     target[index] = decoded;
     target = values;
     index = 28;
     string = "";
     state = 27;
     break;
    case 27:
     target[index] = decoded;
     target = values;
     index = 29;
     string = "";
     state = 28;
     break;
    case 28:
     target[index] = decoded;
     target = values;
     index = 30;
     string = "";
     state = 29;
     break;
    case 29:
     target[index] = decoded;
     target = values;
     index = 31;
     string = "";
     state = 30;
     break;
    case 30:
     target[index] = decoded;
     target = values;
     index = 32;
     string = "";
     state = 31;
     break;
    case 31:
     target[index] = decoded;
     target = values;
     index = 33;
     string = "";
     state = 32;
     break;
    case 32:
     target[index] = decoded;
     target = values;
     index = 34;
     string = "";
     state = 33;
     break;
    case 33:
     target[index] = decoded;
     target = values;
     index = 35;
     string = "";
     state = 34;
     break;
    case 34:
     target[index] = decoded;
     target = values;
     index = 36;
     string = "";
     state = 35;
     break;
    case 35:
     target[index] = decoded;
     target = values;
     index = 37;
     string = "";
     state = 36;
     break;
    case 36:
     target[index] = decoded;
     target = values;
     index = 38;
     string = "";
     state = 37;
     break;
    case 37:
     target[index] = decoded;
     target = values;
     index = 39;
     string = "";
     state = 38;
     break;
    case 38:
     target[index] = decoded;
     target = values;
     index = 40;
     string = "";
     state = 39;
     break;
    case 39:
     target[index] = decoded;
     target = values;
     index = 41;
     string = "";
     state = 40;
     break;
    case 40:
     target[index] = decoded;
     target = values;
     index = 42;
     string = "";
     state = 41;
     break;
    case 41:
     target[index] = decoded;
     target = values;
     index = 43;
     string = "";
     state = 42;
     break;
    case 42:
     target[index] = decoded;
     target = values;
     index = 44;
     string = "";
     state = 43;
     break;
    case 43:
     target[index] = decoded;
     target = values;
     index = 45;
     string = "";
     state = 44;
     break;
    case 44:
     target[index] = decoded;
     target = values;
     index = 46;
     string = "";
     state = 45;
     break;
    case 45:
     target[index] = decoded;
     target = values;
     index = 47;
     string = "";
     state = 46;
     break;
    case 46:
     target[index] = decoded;
     target = values;
     index = 48;
     string = "";
     state = 47;
     break;
    case 47:
     target[index] = decoded;
     target = values;
     index = 49;
     string = "";
     state = 48;
     break;
    case 48:
     target[index] = decoded;
     target = values;
     index = 50;
     string = "";
     state = 49;
     break;
    case 49:
     target[index] = decoded;
     target = values;
     index = 51;
     string = "";
     state = 50;
     break;
    case 50:
     target[index] = decoded;
     target = values;
     index = 52;
     string = "";
     state = 51;
     break;
    case 51:
     target[index] = decoded;
     target = values;
     index = 53;
     string = "";
     state = 52;
     break;
    case 52:
     target[index] = decoded;
     target = values;
     index = 54;
     string = "";
     state = 53;
     break;
    case 53:
     target[index] = decoded;
     target = values;
     index = 55;
     string = "";
     state = 54;
     break;
    case 54:
     target[index] = decoded;
     target = values;
     index = 56;
     string = "";
     state = 55;
     break;
    case 55:
     target[index] = decoded;
     target = values;
     index = 57;
     string = "";
     state = 56;
     break;
    case 56:
     target[index] = decoded;
     target = values;
     index = 58;
     string = "";
     state = 57;
     break;
    case 57:
     target[index] = decoded;
     target = values;
     index = 59;
     string = "";
     state = 58;
     break;
    case 58:
     target[index] = decoded;
     target = values;
     index = 60;
     string = "";
     state = 59;
     break;
    case 59:
     target[index] = decoded;
     target = values;
     index = 61;
     string = "";
     state = 60;
     break;
    case 60:
     target[index] = decoded;
     target = values;
     index = 62;
     string = "";
     state = 61;
     break;
    case 61:
     target[index] = decoded;
     target = values;
     index = 63;
     string = "";
     state = 62;
     break;
    case 62:
     target[index] = decoded;
     target = values;
     index = 64;
     string = "";
     state = 63;
     break;
    case 63:
     target[index] = decoded;
     target = values;
     index = 65;
     string = "";
     state = 64;
     break;
    case 64:
     target[index] = decoded;
     target = values;
     index = 66;
     string = "";
     state = 65;
     break;
    case 65:
     target[index] = decoded;
     target = values;
     index = 67;
     string = "";
     state = 66;
     break;
    case 66:
     target[index] = decoded;
     target = values;
     index = 68;
     string = "";
     state = 67;
     break;
    case 67:
     target[index] = decoded;
     target = values;
     index = 69;
     string = "";
     state = 68;
     break;
    case 68:
     target[index] = decoded;
     target = values;
     index = 70;
     string = "";
     state = 69;
     break;
    case 69:
     target[index] = decoded;
     target = values;
     index = 71;
     string = "";
     state = 70;
     break;
    case 70:
     target[index] = decoded;
     target = values;
     index = 72;
     string = "";
     state = 71;
     break;
    case 71:
     target[index] = decoded;
     target = values;
     index = 73;
     string = "";
     state = 72;
     break;
    case 72:
     target[index] = decoded;
     target = values;
     index = 74;
     string = "";
     state = 73;
     break;
    case 73:
     target[index] = decoded;
     target = values;
     index = 75;
     string = "";
     state = 74;
     break;
    case 74:
     target[index] = decoded;
     target = values;
     index = 76;
     string = "";
     state = 75;
     break;
    case 75:
     target[index] = decoded;
     target = values;
     index = 77;
     string = "";
     state = 76;
     break;
    case 76:
     target[index] = decoded;
     target = values;
     index = 78;
     string = "";
     state = 77;
     break;
    case 77:
     target[index] = decoded;
     target = values;
     index = 79;
     string = "";
     state = 78;
     break;
    case 78:
     target[index] = decoded;
     target = values;
     index = 80;
     string = "";
     state = 79;
     break;
    case 79:
     target[index] = decoded;
     target = values;
     index = 81;
     string = "";
     state = 80;
     break;
    case 80:
     target[index] = decoded;
     target = values;
     index = 82;
     string = "";
     state = 81;
     break;
    case 81:
     target[index] = decoded;
     target = values;
     index = 83;
     string = "";
     state = 82;
     break;
    case 82:
     target[index] = decoded;
     target = values;
     index = 84;
     string = "";
     state = 83;
     break;
    case 83:
     target[index] = decoded;
     target = values;
     index = 85;
     string = "";
     state = 84;
     break;
    case 84:
     target[index] = decoded;
     target = values;
     index = 86;
     string = "";
     state = 85;
     break;
    case 85:
     target[index] = decoded;
     target = values;
     index = 87;
     string = "";
     state = 86;
     break;
    case 86:
     target[index] = decoded;
     target = values;
     index = 88;
     string = "";
     state = 87;
     break;
    case 87:
     target[index] = decoded;
     target = values;
     index = 89;
     string = "";
     state = 88;
     break;
    case 88:
     target[index] = decoded;
     target = values;
     index = 90;
     string = "";
     state = 89;
     break;
    case 89:
     target[index] = decoded;
     target = values;
     index = 91;
     string = "";
     state = 90;
     break;
    case 90:
     target[index] = decoded;
     target = values;
     index = 92;
     string = "";
     state = 91;
     break;
    case 91:
     target[index] = decoded;
     target = values;
     index = 93;
     string = "";
     state = 92;
     break;
    case 92:
     target[index] = decoded;
     target = values;
     index = 94;
     string = "";
     state = 93;
     break;
    case 93:
     target[index] = decoded;
     break decode;
    default:
     target[index] = decoded;
     target = values;
     index = 1;
     string = "";
     state = 0;
     break;
   }
  }
  // The final field is assigned only after all 95 entries are written, so the table is complete
  // whenever it is seen.
  strings = values;
  // Both the property key and its default value are produced by the same two decoding steps.
  propertyValue = System.getProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
 }
}
