package com.miroria.app.audit2b;

import com.miroria.api.biochemistry.Biochemistry;
import com.miroria.api.controls.AButton;
import com.miroria.api.data.Dictionary;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.CentileArray;
import com.miroria.api.utils.ErrorReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The biochemistry audit: loads the analyte measurements of the screening cases and shows
 * them in tabs: a summary page, the log10 MoM distribution and the value-by-gestation chart of
 * each analyte, the CUSUM overview and the MoM tables by gestational week and by weight.
 */
public class AuditFrame extends JInternalFrame
{
    private static final long serialVersionUID = 1L;

    /** The audit's resource bundle (the one of the first-trimester audit). */
    static AResource resources =
        (AResource)ResourceBundle.getBundle(com.miroria.app.audit.resource.Resource.class.getName());
    /** The bundle of the panels' labels; the same bundle. */
    static AResource messages = resources;

    /** Flow flags of the panels; false in normal operation. */
    static boolean halted;
    static boolean glassBoxFlag;
    static boolean controlFlag;
    static boolean singlePass;
    static boolean skipFlag;

    /** The analyte codes, and the keys of the kit lists (the same codes). */
    final ArrayList<String> analytes;
    final ArrayList<String> groups;
    DataArray data;
    Date fromDate;
    Date toDate;
    /** The period of the CUSUM overview. */
    Date periodStart;
    Date periodEnd;

    AuditTabs tabs = new AuditTabs(this);
    AuditPage page;
    AuditOverviewPanel overviewPanel;
    ImageCanvas tablePanel;
    final ArrayList<FilterPanel> panels = new ArrayList<FilterPanel>();

    /** The close button, clicked by Escape, and the help button. */
    AButton rateSubPanel = new AButton();
    AButton ratePanelMain = new AButton();
    AButton button = rateSubPanel;
    JPopupMenu menu = new JPopupMenu();
    JMenuItem closeItem = new JMenuItem("Close");
    boolean initialized;
    Color darkColorB = AProperties.getSchemeDark();
    Color fadeColor = AProperties.getSchemeDark();

    /**
     * Opens the audit and starts loading its data; the tabs are filled when the data is in.
     */
    public AuditFrame()
    {
        this(Biochemistry.getAnalyteNames());
        setTitle("Laboratory audit");
        setClosable(true);
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        rateSubPanel.setText("Close");
        ratePanelMain.setText("Help");
        buttonPanel.add(rateSubPanel);
        buttonPanel.add(ratePanelMain);
        rateSubPanel.addActionListener(new CloseListener(this));
        ratePanelMain.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                AHelp.showHelp(tabs.getSelectedComponent());
            }
        });
        closeItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                rateSubPanel.doClick();
            }
        });
        menu.add(closeItem);
        tabs.setComponentPopupMenu(menu);
        getActionMap().put("close", new ClickPaneButtonAction(this));
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        addInternalFrameListener(new MaximizeOnActivateListener(this));

        page = new AuditPage(this);
        addPanel("Summary", page);
        JTabbedPane distributions = new JTabbedPane();
        JTabbedPane trends = new JTabbedPane();
        for (String analyte : analytes)
        {
            AnalyteDistributionPanel distribution = new AnalyteDistributionPanel(this, analyte);
            panels.add(distribution);
            distributions.addTab(getCategoryTitle(analyte), distribution);
            TrendChart trend = new TrendChart(this, analyte);
            panels.add(trend);
            trends.addTab(getCategoryTitle(analyte), trend);
        }
        tabs.addTab("Distribution", distributions);
        tabs.addTab("Gestation", trends);
        overviewPanel = new AuditOverviewPanel(this);
        addPanel("CUSUM", overviewPanel);
        tablePanel = new ImageCanvas(this);
        addPanel("MoM", tablePanel);
        pack();
        data.readData(this);
    }

    /**
     * Creates the audit of the given analytes without its window contents.
     */
    AuditFrame(Collection<String> analyteCodes)
    {
        analytes = new ArrayList<String>(analyteCodes);
        groups = analytes;
        data = new DataArray(this);
    }

    private void addPanel(String title, FilterPanel panel)
    {
        panels.add(panel);
        tabs.addTab(title, panel);
    }

    /**
     * @return the label of the analyte with the given code
     */
    static String getCategoryTitle(String analyte)
    {
        return Dictionary.getLabel(Biochemistry.getAnalyteValue(analyte));
    }

    /**
     * Fills the rectangle with a vertical gradient from the colour to a lighter one.
     */
    static void FadeRect(Graphics graphics, Rectangle rectangle, Color color)
    {
        Color light = new Color(Math.min(color.getRed() + 80, 255), Math.min(color.getGreen() + 80, 255),
            Math.min(color.getBlue() + 80, 255));
        ((Graphics2D)graphics).setPaint(new GradientPaint(rectangle.x, rectangle.y, color, rectangle.x,
            rectangle.y + rectangle.height, light));
        graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    /**
     * Called by the loader when the data is in: sets the date range to that of the data and
     * fills the panels' lists.
     */
    void buildAudit()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    buildAudit();
                }
            });
            return;
        }
        try
        {
            fromDate = periodStart = data.firstDate;
            toDate = periodEnd = data.lastDate;
            for (FilterPanel panel : panels)
            {
                panel.setTypes();
                panel.setKits();
            }
            page.fromDate.setDate(fromDate);
            page.toDate.setDate(toDate);
            overviewPanel.fromDate2.setDate(fromDate);
            overviewPanel.toDate2.setDate(toDate);
            tablePanel.startDate.setDate(fromDate);
            tablePanel.endDate.setDate(toDate);
            tablePanel.refresh();
            page.setText(getSummary());
            repaint();
        }
        catch (Exception e)
        {
            ErrorReport.process(e);
        }
    }

    /** Sets the start of the audited period; null means the first date of the data. */
    public void setFrom(Date date)
    {
        fromDate = date == null ? data.firstDate : startOfDay(date);
        if (page != null)
            page.setText(getSummary());
        repaint();
    }

    /** Sets the end of the audited period; null means the last date of the data. */
    public void setTo(Date date)
    {
        toDate = date == null ? data.lastDate : startOfDay(date);
        if (page != null)
            page.setText(getSummary());
        repaint();
    }

    private static Date startOfDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * @return the summary page: the number of cases in the period, and for each analyte the
     * number of values and their median MoM
     */
    String getSummary()
    {
        DecimalFormat format = new DecimalFormat("0.00");
        StringBuilder text = new StringBuilder("<html><body><table>");
        int cases = 0;
        for (DataItem item : data)
            if (inPeriod(item))
                cases++;
        text.append("<tr><td>n</td><td>").append(cases).append("</td></tr>");
        for (String analyte : analytes)
        {
            CentileArray values = new CentileArray();
            for (DataItem item : data)
            {
                Measurement value = item.attributes.get(analyte);
                if (inPeriod(item) && value != null && value.concentration > 0)
                    values.addElement(value.concentration);
            }
            text.append("<tr><td>").append(getCategoryTitle(analyte)).append("</td><td>").append(values.getSize());
            if (values.getSize() > 0)
                text.append("</td><td>").append(format.format(values.getCentile(50.0)));
            text.append("</td></tr>");
        }
        return text.append("</table></body></html>").toString();
    }

    private boolean inPeriod(DataItem item)
    {
        return item.endDate != null && (fromDate == null || !item.endDate.before(fromDate))
            && (toDate == null || !item.endDate.after(toDate));
    }
}
