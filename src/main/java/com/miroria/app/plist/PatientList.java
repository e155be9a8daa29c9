/*
 * Runs the modal patient search dialog. Typing in the surname, forename or hospital number field
 * reruns a query on the patient table and refills the table. When the hospital information system
 * interface supplies a button, that button searches the system instead. The action methods set
 * result, hisIndex and fromHIS, and callers read that state after the modal dialog closes.
 * getSelectedPatientId gives the choice, and getData then replays the last system search to reach
 * the chosen row. updateControls runs after each search and each reset, so the buttons match the
 * typed fields and the table selection.
 */
package com.miroria.app.plist;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;

/**
 * The patient list: finds patients by name, date of birth or hospital number in the program's
 * database or through the configured hospital information system, and returns the chosen one.
 * One instance is kept and shown again each time.
 */
public class PatientList extends AbstractPatientList
{
    /**
     * The single dialog. It is built on the first request and kept until clearCache drops it.
     */
    private static PatientList instance;

    private static HISInterface his;

    /**
     * Set once per process. clearCache leaves his and hisLoaded alone, so a rebuilt dialog reuses
     * the interface made the first time, and a null from the factory is not retried.
     */
    private static boolean hisLoaded;

    PatientListButton firstButton = new PatientListButton();
    PatientListButton secondButton = new PatientListButton();
    PatientListButton thirdButton = new PatientListButton();
    /**
     * Stays null unless the information system interface supplies a button, and every use of it
     * checks for null.
     */
    PatientListButton fourthButton;
    PatientListButton fifthButton = new PatientListButton();
    PatientListButton defaultButton = firstButton;

    PatientTable table = new PatientTable();
    ATextField searchField = new ATextField(15);
    ATextField forenameField = new ATextField(15);
    JTextField hosNoField;

    /**
     * Date of birth used by the searches. A null leaves it out of the query and out of the typed
     * test in updateControls.
     */
    java.sql.Date birthDate;
    boolean activated;
    /**
     * Stays -1 until a choice is made. It then holds a database id, or 0 for a new patient or for
     * one found only in the information system.
     */
    int result = -1;

    private boolean allowNew = true;
    /**
     * True while the table holds the last information system search rather than database rows.
     * getData uses it to decide whether to replay that search.
     */
    private boolean fromHIS;
    /**
     * Position of the chosen row among the information system results, or -1 when the choice did
     * not come from them.
     */
    private int hisIndex = -1;

    private PatientList()
    {
        ButtonActionListener buttons = new ButtonActionListener(this);
        hosNoField = HospitalNumber.getFormattedTextField(this);
        table.setup(columnNames());
        table.addMouseListener(new DoubleClickListener(this));
        table.getSelectionModel().addListSelectionListener(new SelectionButtonUpdater(this));
        table.addKeyListener(new PatientListKeyAdapter(this));
        SearchDocumentListener search = new SearchDocumentListener(this);
        searchField.getDocument().addDocumentListener(search);
        forenameField.getDocument().addDocumentListener(search);
        hosNoField.getDocument().addDocumentListener(search);
        dateOfBirthField.addDateChangeListener(new ValidDateChangeListener(this));

        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel());
        fields.add(searchField);
        // The forename row exists only for languages that use forenames, matching the extra column
        // in columnNames and in the query.
        if (!Lang.isSingleName())
        {
            fields.add(new JLabel());
            fields.add(forenameField);
        }
        fields.add(new JLabel());
        fields.add(dateOfBirthField);
        fields.add(new JLabel());
        fields.add(hosNoField);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(firstButton);
        buttonPanel.add(secondButton);
        if (!hisLoaded)
        {
            hisLoaded = true;
            his = HISFactory.getInitInterface();
        }
        if (his != null)
        {
            fourthButton = his.getButton();
        }
        // The fourth button goes between the second and fifth and gets its listener here because
        // it may be absent. The array below holds only the buttons that are always created.
        if (fourthButton != null)
        {
            buttonPanel.add(fourthButton);
            fourthButton.addActionListener(buttons);
        }
        buttonPanel.add(fifthButton);
        buttonPanel.add(thirdButton);
        PatientListButton[] all = {firstButton, secondButton, thirdButton, fifthButton};
        for (int i = 0; i < all.length; i++)
        {
            all[i].addActionListener(buttons);
        }
        // the table takes the function keys through actions, the typing fields through the shortcut listener
        JComponent keys = table;
        keys.registerKeyboardAction(new FirstButtonAction(this, null), KeyStroke.getKeyStroke("F10"), JComponent.WHEN_FOCUSED);
        keys.registerKeyboardAction(new SecondButtonAction(this, null), KeyStroke.getKeyStroke("F2"), JComponent.WHEN_FOCUSED);
        keys.registerKeyboardAction(new ThirdButtonAction(this, null), KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_FOCUSED);
        // F3 is bound only when the fourth button exists.
        if (fourthButton != null)
        {
            keys.registerKeyboardAction(new FourthButtonAction(this, null), KeyStroke.getKeyStroke("F3"), JComponent.WHEN_FOCUSED);
        }
        keys.registerKeyboardAction(new FifthButtonAction(this, null), KeyStroke.getKeyStroke("F5"), JComponent.WHEN_FOCUSED);
        ButtonShortcutListener shortcuts = new ButtonShortcutListener(this);
        searchField.addKeyListener(shortcuts);
        forenameField.addKeyListener(shortcuts);
        hosNoField.addKeyListener(shortcuts);
        dateOfBirthField.addKeyListener(shortcuts);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        addWindowListener(new WindowActivationListener(this));
        setSize(640, 480);
        // Sets the first enabled states. With no text typed, no date and no row selected, the
        // first, second and fifth buttons start disabled.
        updateControls();
    }

    public static PatientList getInstance()
    {
        return getInstance(true);
    }

    /**
     * @param allowNew whether the list offers to create a new patient
     */
    public static PatientList getInstance(boolean allowNew)
    {
        if (instance == null)
        {
            instance = new PatientList();
        }
        // The same instance serves every caller, so the flag and the result are reset on each
        // request. updateControls then applies the new allowNew to the second button.
        instance.allowNew = allowNew;
        instance.result = -1;
        instance.updateControls();
        return instance;
    }

    /** Drops the dialog so that it is built again, in the current language. */
    public static void clearCache()
    {
        if (instance != null)
        {
            // The next getInstance builds a fresh dialog, which reads the column settings and the
            // language again.
            instance.dispose();
        }
        instance = null;
    }

    /** The hospital information system interface that the list searches, or null before the list was opened. */
    public static HISInterface getHISInterface()
    {
        return his;
    }

    /** Whether the optional column n (1 to 6) is shown; the first is shown by default. */
    public static boolean getColumnStatus(int n)
    {
        // The key is the prefix plus n, so column 3 reads PatientList.Column3.
        return AProperties.getBool("PatientList.Column" + n, n == 1);
    }

    /** @return the chosen patient, 0 for a new patient, or -1 when cancelled */
    public int getSelectedPatientId()
    {
        return result;
    }

    JTextField getHosNo()
    {
        return hosNoField;
    }

    private static String[] columnNames()
    {
        List<String> names = new ArrayList<String>();
        // The fixed columns are id, surname, forename (when used) and date of birth, matching the
        // start of the query in runFifthAction. For example, with forenames and columns 1 and 3
        // switched on, n is 4 + 2 = 6.
        int n = Lang.isSingleName() ? 3 : 4;
        for (int c = 1; c <= 6; c++)
        {
            if (getColumnStatus(c))
            {
                n++;
            }
        }
        for (int i = 0; i < n; i++)
        {
            // Only the count matters here, so the names are left blank.
            names.add("");
        }
        return names.toArray(new String[n]);
    }

    /**
     * Searches again as the user types; with nothing typed the list is emptied. A hospital number
     * typed gives the date of birth that it holds.
     */
    void documentChanged(DocumentEvent e)
    {
        // Only edits of the hospital number field reach processHospNo. Edits of the name fields
        // skip it.
        if (e.getDocument() == hosNoField.getDocument())
        {
            HospitalNumber.processHospNo(hosNo(), this);
        }
        // A date of birth alone does not start a search. Only surname, forename or hospital number
        // text does.
        if (surname().length() > 0 || forename().length() > 0 || hosNo().length() > 0)
        {
            runFifthAction();
        }
        else
        {
            table.clear();
            updateControls();
        }
    }

    void updateControls()
    {
        // The forename does not count as typed here. A forename alone therefore leaves the second
        // and fifth buttons disabled.
        boolean typed = searchField.getText().trim().length() > 0 || hosNoField.getText().trim().length() > 0
                || birthDate != null;
        secondButton.setEnabled(allowNew && typed);
        fifthButton.setEnabled(typed);
        if (fourthButton != null)
        {
            // The interface decides whether the current fields are enough for its search. The last
            // argument is always null here.
            fourthButton.setEnabled(his != null && his.canSearch(surname(), forename(), birthDate, hosNo(), null));
        }
        firstButton.setEnabled(table.getSelectedRow() >= 0);
    }

    private String surname()
    {
        return searchField.getText().trim();
    }

    private String forename()
    {
        return forenameField.getText().trim();
    }

    private String hosNo()
    {
        return hosNoField.getText().trim();
    }

    /** Takes the selected row as the result and closes the dialog. */
    void openSelected()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            return;
        }
        // Database rows carry an Integer id in column 0, and any other value marks a row from the
        // information system.
        Object id = table.getValueAt(row, 0);
        hisIndex = -1;
        if (id instanceof Integer)
        {
            result = ((Integer) id).intValue();
        }
        else
        {
            // a patient of the information system that is not yet in the database:
            // find the row in the order the system returned it
            result = 0;
            PatientTableModel model = (PatientTableModel) table.getModel();
            for (int i = 0; i < model.getRowCount() && hisIndex < 0; i++)
            {
                boolean same = true;
                // Compares every column after the id. The first row that matches in all of them
                // wins, so two identical rows resolve to the earlier one.
                for (int c = 1; c < model.getColumnCount() && same; c++)
                {
                    Object a = model.getValueAt(Integer.valueOf(i), c);
                    Object b = model.getValueAt(row, c);
                    same = a == null ? b == null : a.equals(b);
                }
                if (same)
                {
                    hisIndex = i;
                }
            }
        }
        // Hiding the modal dialog returns control to the code that showed it, which then reads the
        // result.
        setVisible(false);
    }

    /** New patient: closes with result 0 and the typed details. */
    void runSecondAction()
    {
        // Clearing hisIndex makes getData return true without touching the tree.
        hisIndex = -1;
        result = 0;
        setVisible(false);
    }

    /** Searches the hospital information system with the typed details. */
    void runFourthAction()
    {
        if (his == null)
        {
            return;
        }
        try
        {
            his.search(surname(), forename(), birthDate, hosNo(), null);
            table.insert(his);
            // Set only after the search and the insert succeed. On an exception the flag keeps its
            // previous value.
            fromHIS = true;
        }
        catch (Exception e)
        {
            ErrorReport.process(e);
        }
        updateControls();
    }

    /** Searches the program's own database with the typed details. */
    void runFifthAction()
    {
        StringBuilder sql = new StringBuilder("SELECT id, surname");
        if (!Lang.isSingleName())
        {
            sql.append(", forename");
        }
        sql.append(", dob");
        // Entry c - 1 names the column for optional column c, so the selected columns come in the
        // order that columnNames counts them.
        String[] optional = {"hospno", "address", "city", "created", "modified", "nhsno"};
        for (int c = 1; c <= 6; c++)
        {
            if (getColumnStatus(c))
            {
                sql.append(", ").append(optional[c - 1]);
            }
        }
        sql.append(" FROM patient WHERE surname LIKE ? AND forename LIKE ?");
        List<Object> values = new ArrayList<Object>();
        // These are prefix matches. Typing Sm gives the pattern Sm%, and an empty field gives %,
        // which matches any non-null value.
        values.add(surname() + "%");
        values.add(forename() + "%");
        if (birthDate != null)
        {
            sql.append(" AND dob = ?");
            values.add(birthDate);
        }
        if (hosNo().length() > 0)
        {
            sql.append(" AND hospno = ?");
            values.add(hosNo());
        }
        sql.append(" ORDER BY surname");
        Connection con = AGlobal.getConnection();
        try (PreparedStatement ps = con.prepareStatement(sql.toString()))
        {
            for (int i = 0; i < values.size(); i++)
            {
                // The values were collected in the order their placeholders were appended, so
                // value i binds placeholder i + 1.
                ps.setObject(i + 1, values.get(i));
            }
            ResultSet rs = ps.executeQuery();
            table.insert(rs);
            rs.close();
            // Cleared only after a successful query. On an exception the flag keeps its previous
            // value.
            fromHIS = false;
        }
        catch (Exception e)
        {
            ErrorReport.process(e);
        }
        updateControls();
    }

    /**
     * Fills the record tree of a patient taken from the information system.
     */
    public boolean getData(RecordTree tree)
    {
        if (result < 0)
        {
            return false;
        }
        // Database patients and new patients need nothing more, so the tree is left as it is.
        if (!fromHIS || his == null || hisIndex < 0)
        {
            return true;
        }
        try
        {
            // walk the last search again up to the chosen row
            his.search(surname(), forename(), birthDate, hosNo(), null);
            // Advances hisIndex + 1 times. For hisIndex 2, next is called three times to stand on
            // the third result.
            for (int i = 0; i <= hisIndex; i++)
            {
                if (!his.next())
                {
                    return false;
                }
            }
            return his.getData(tree, 0, false);
        }
        catch (Exception e)
        {
            ErrorReport.process(e);
            return false;
        }
    }
}
