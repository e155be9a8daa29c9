/*
 * Shows the current license in a modal dialog: read-only fields for customer id, customer name,
 * user count and expiry, and a table with one row per licensed module followed by one row per
 * feature. The constructor builds the layout and picks the table columns from whether the license
 * is a network license and whether the current user passes access level 2. It then calls
 * refreshLicenseInfo to fill the fields and rows. importLicenseFile lets the user pick a file,
 * reads it and then either refreshes the dialog or re-reads the license. All labels, action
 * commands and property keys are looked up through a static string table built when the class is
 * initialised, and the main frame's bypass flag switches most methods onto a separate path.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.AFileChooser;
import com.miroria.api.controls.ATable;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MiroriaFeature;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.MiroriaModule;
import com.miroria.api.utils.ExtensionFileFilter;
import com.miroria.api.utils.FontFactory;
import com.miroria.api.utils.GridBagConstraintsD;
import com.miroria.api.utils.resource.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.hs.formlayout.FormPanel;

/**
 * Fields are package-visible, so the helper objects that receive this dialog in their constructors
 * can reach them directly.
 */
class LicenseDialog2 extends JDialog {

    /**
     * Set to true by runModal just before the dialog is shown.
     */
    boolean active = true;

    /**
     * Longest display name among features that exist, with a floor of 10; computed by
     * refreshLicenseInfo.
     */
    int maxNameLength;

    ATable licenseTable = new ATable();

    /**
     * The model is given this dialog, so it can refer back to the dialog's state.
     */
    SettingsTableModel tableModel = new SettingsTableModel(this);

    /**
     * Incremented by refreshLicenseInfo once for each module name that resolves to a module
     * object.
     */
    int moduleCount;
    /**
     * Model row of the module matching one special key, or -1 when no such module was listed; that
     * row always gets an empty policy cell.
     */
    int evalRowIndex = -1;
    /**
     * Same as evalRowIndex, for a second special module key.
     */
    int specialRowIndex = -1;

    /**
     * Assigned in createRootPane, which JDialog calls during super construction; it has no
     * initializer, so the value set there is not overwritten afterwards.
     */
    ActionListener escapeAction;
    /**
     * Starts false; once set, addNotify stops adding the window insets to the size outside bypass
     * mode.
     */
    boolean sizeAdjusted;

    JPanel buttonPanel = new JPanel();
    AButton confirmButton = new AButton();
    AButton installButton = new AButton();
    AButton cancelButton = new AButton();

    JPanel infoPanel = new JPanel();
    JLabel logoLabel = new JLabel();

    JPanel detailPanel = new JPanel();

    FormPanel formPanel = new FormPanel(6, 6, 16, 8);
    JLabel customerIdLabel = new JLabel();
    JTextField customerIdField = new JTextField();
    JLabel customerNameLabel = new JLabel();
    JTextField customerNameField = new JTextField();

    JLabel usersLabel = new JLabel();
    JTextField usersField = new JTextField();
    JLabel expiryLabel = new JLabel();
    JTextField expiryField = new JTextField();

    JPanel tablePanel = new JPanel();
    JScrollPane tableScroll = new JScrollPane();

    /**
     * Builds the whole component tree, fills the table columns and wires the buttons before
     * refreshLicenseInfo runs, because the refresh may remove columns that must already exist.
     */
    public LicenseDialog2(Frame parent) {

        // Modal, so setVisible(true) in runModal blocks until the dialog closes.
        super(parent, true);

     // Read once here so that every bypass check in the constructor sees the same value.
     boolean bypass = MiroriaFrame.bypass;

        FontFactory.setTextString(MiroriaFrame.getResource().getString(strings[7]));

        Font textFont = FontFactory.getFont(false, 12, Font.BOLD);

        // The 400 by 450 size is only a starting value; runModal packs the dialog and replaces it.
        setVisible(false);
        getContentPane().setLayout(new BorderLayout(0, 0));
        setSize(400, 450);

        buttonPanel.setLayout(new GridBagLayout());
        // BorderLayout positions are taken from the string table rather than the layout constants.
        getContentPane().add(strings[13], buttonPanel);

        // The action command is what lets the single shared listener tell the three buttons apart.
        confirmButton.setActionCommand(strings[1]);
        buttonPanel.add(confirmButton, new GridBagConstraintsD(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(16, 16, 16, 16), 0, 0));

        installButton.setActionCommand(strings[19]);
        buttonPanel.add(installButton, new GridBagConstraintsD(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(16, 0, 16, 16), 0, 0));

        cancelButton.setActionCommand(strings[22]);
        buttonPanel.add(cancelButton, new GridBagConstraintsD(2, 0, 1, 1,1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(16, 0, 16, 16), 0, 0));

        infoPanel.setLayout(new GridBagLayout());
        getContentPane().add(strings[8], infoPanel);

        // Any exception while loading the class-relative logo is ignored, and the label then shows
        // only its text.
        try {
            logoLabel.setIcon(new ImageIcon(getClass().getResource(strings[9])));
        }
        catch (Exception e) { }

        infoPanel.add(this.logoLabel, new GridBagConstraintsD(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(16, 16, 8, 16), 0, 0));
        logoLabel.setFont(FontFactory.getFont(false, 24, Font.BOLD));

        detailPanel.setLayout(new BorderLayout(0, 0));
        getContentPane().add(strings[20], detailPanel);

        detailPanel.add(strings[8], formPanel);
        formPanel.setDefaultFillRightPct(1.0);

        customerIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        customerIdLabel.setMinimumSize(new Dimension(100, 10));

        formPanel.add(this.customerIdLabel, this.customerIdField, 1, 1);
        // These fields only display license data, so they are not editable and do not take focus
        // on click.
        customerIdField.setRequestFocusEnabled(false);
        customerIdField.setEditable(false);
        customerIdField.setFont(textFont);

        customerNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        formPanel.add(this.customerNameLabel, this.customerNameField, 2, 1);
        customerNameField.setRequestFocusEnabled(false);
        customerNameField.setEditable(false);
        customerNameField.setFont(textFont);

        usersLabel.setHorizontalAlignment(JLabel.RIGHT);

        formPanel.add(this.usersLabel, this.usersField, 3, 1);
        usersField.setRequestFocusEnabled(false);
        usersField.setEditable(false);
        usersField.setFont(textFont);

        expiryLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        formPanel.add(this.expiryLabel, this.expiryField, 4, 1);
        expiryField.setRequestFocusEnabled(false);
        expiryField.setEditable(false);
        expiryField.setFont(textFont);

        tablePanel.setLayout(new GridBagLayout());
        detailPanel.add(strings[20], tablePanel);

        tableScroll.setRequestFocusEnabled(false);
        tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        tableScroll.setOpaque(true);
        tableScroll.setDoubleBuffered(true);

        tablePanel.add(tableScroll, new GridBagConstraintsD(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 16, 0, 16), 0, 0));
        licenseTable.setModel(tableModel);

        // The name and expiry columns are always present, and a network license adds the user
        // limit column.
        tableModel.addColumn(MiroriaFrame.getResource().getString(strings[14]));
        tableModel.addColumn(MiroriaFrame.getResource().getString(strings[4]));

        if (!bypass)
        {
            if (MiroriaLicense.isNetworkLicense())
            {
                tableModel.addColumn(MiroriaFrame.getResource().getString(strings[18]));

                if (AGlobal.checkCurrentUserAccess(2))
                {
                    // With access level 2, a policy column and a key column are added as model
                    // columns 3 and 4.
                    tableModel.addColumn(MiroriaFrame.getResource().getString(strings[17]));
                    tableModel.addColumn(strings[2]);

                    AComboBox policyCombo = new AComboBox();

                    policyCombo.addItem(MiroriaFrame.getResource().getString(strings[0]));
                    policyCombo.addItem(MiroriaFrame.getResource().getString(strings[3]));
                    // These three item keys are the same ones refreshLicenseInfo maps stored usage
                    // policies to, so the cell text matches a combo item.
                    policyCombo.addItem(MiroriaFrame.getResource().getString(strings[21]));

                    licenseTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(policyCombo));
                    // Only the view column is removed, so the module key stays in model column 4
                    // but is hidden.
                    licenseTable.getColumnModel().removeColumn(licenseTable.getColumnModel().getColumn(4));
                }

                licenseTable.getColumnModel().getColumn(0).setMinWidth(200);
                tableScroll.getViewport().add(licenseTable);
                licenseTable.setRowHeight(20);
            }
            else
            {
                // Outside bypass mode the table setup is the same whether or not the license is a
                // network license.
                licenseTable.getColumnModel().getColumn(0).setMinWidth(200);
                tableScroll.getViewport().add(licenseTable);
                licenseTable.setRowHeight(20);
            }
        }

        // One listener serves all three buttons and tells them apart by action command.
        LicenseButtonListener listener = new LicenseButtonListener(this);

        installButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
        confirmButton.addActionListener(listener);

        addWindowListener(new WindowFocusAdapter(this));

        logoLabel.setText(MiroriaFrame.getResource().getString(strings[7]));
        customerIdLabel.setText(MiroriaFrame.getResource().getString(strings[12]));
        customerNameLabel.setText(MiroriaFrame.getResource().getString(strings[10]));
        usersLabel.setText(MiroriaFrame.getResource().getString(strings[6]));
        expiryLabel.setText(MiroriaFrame.getResource().getString(strings[15]));

        confirmButton.setText(MiroriaFrame.getResource().getString(strings[16]));
        installButton.setText(MiroriaFrame.getResource().getString(strings[11]));
        cancelButton.setText(MiroriaFrame.getResource().getString(strings[5]));

        if (!bypass)
        {
            if (MiroriaLicense.isNetworkLicense())
            {
                // A network license leaves only the confirm button in the panel.
                installButton.setEnabled(false);
                buttonPanel.remove(installButton);
                cancelButton.setEnabled(false);
                buttonPanel.remove(cancelButton);
            }

            refreshLicenseInfo();
        }

        // The table's preferred height is row count times the 20-pixel row height; 20 more is
        // added, so 4 rows give 80 + 20 = 100.
        Dimension tableSize = licenseTable.getPreferredSize();

        tableSize.height += 20;
        tableScroll.setPreferredSize(tableSize);

        // Each construction in bypass mode flips the global verbose flag.
        if (bypass)
            AResource.verbose = !AResource.verbose;
    }

    public LicenseDialog2()
    {
        // Uses the application's global frame as the owner.
        this(AGlobal.getFrame());
    }

    public void runModal()
    {
        // pack computes the preferred size, and the width is then widened by 8 pixels.
        pack();

        Dimension d = getSize();

        setSize(d.width + 8, d.height);

        Rectangle r = AGlobal.getFrame().getBounds();

        // Centres the dialog horizontally and places it at 1/2.5 of the spare height from the top.
        // For a frame at x=0, y=0, 1000 by 800, and a dialog 408 by 300, it lands at x = 592/2 =
        // 296 and y = 500/2.5 = 200.
        setLocation(r.x + (r.width - getSize().width ) / 2,
                    r.y + (int)((r.height - getSize().height) / 2.5));

        this.active = true;
        setVisible(true);
    }

    @Override
    protected JRootPane createRootPane()
    {
        // Escape is bound for the whole focused window, so it fires wherever focus sits inside the
        // dialog.
        escapeAction = new EscapeKeyAction2(this);

        JRootPane rootPane = new JRootPane();

        rootPane.registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        return rootPane;
    }

    @Override
    public void addNotify()
    {
        // The size is captured before super.addNotify, because after the native peer exists the
        // insets are known and are added around it.
        Dimension d = getSize();

        super.addNotify();

        if ((MiroriaFrame.bypass) || (!sizeAdjusted))
        {
            if (!MiroriaFrame.bypass)
                sizeAdjusted = true;

            Insets insets = getInsets();

            // For example, 400 by 450 with insets of 30 top and 8 on each other side becomes 416
            // by 488. In bypass mode this happens on every call, so the size grows each time.
            setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
        }
    }

    void importLicenseFile()
    {
      boolean bypass = MiroriaFrame.bypass;

        // The chooser opens in the directory last saved under a property key, and the parent
        // directory of the chosen file is stored back under the same key.
        AFileChooser fileChooser = new AFileChooser(AProperties.getPath(strings[32]));

        fileChooser.setFileFilter(new ExtensionFileFilter(strings[34], strings[33]));

        fileChooser.showOpenDialog(this);

        File file = fileChooser.getSelectedFile();

        if (!bypass)
        {
            // A cancelled chooser returns null, and outside bypass mode nothing further happens.
            if (file == null)
                return;

            AProperties.set(strings[32], file.getParent());
            AProperties.save();
        }

        try
        {
            // A true result on a network license shows an information message and re-reads the
            // license with the no-argument call, ignoring any error. On a local license the dialog
            // is refreshed and the file copied.
            boolean result = MiroriaLicense.readLicense(file);

            if (!bypass)
            {
                if (result)
                {
                  if (MiroriaLicense.isNetworkLicense())
                    {
                        JOptionPane.showMessageDialog(this, MiroriaFrame.getResource().getString(strings[35]), getTitle(), JOptionPane.INFORMATION_MESSAGE);

                        try
                        {
                            MiroriaLicense.readLicense();
                        }
                        catch (Exception e2) { }
                    }
                    else
                    {
                        refreshLicenseInfo();
                        MiroriaLicense.copyLicenseFile(file);
                    }
                }
                else
                {
                  // A false result asks the user to confirm. On yes the dialog is refreshed and
                  // the file copied; on no the license is re-read with the no-argument call.
                  if (MiroriaLicense.confirmImporLicense(this))
                    {
                        refreshLicenseInfo();
                        MiroriaLicense.copyLicenseFile(file);
                    }
                    else
                        MiroriaLicense.readLicense();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from reading, confirming or copying is shown as an error dialog
            // carrying its message.
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void refreshLicenseInfo()
  {
    boolean bypass = MiroriaFrame.bypass;

        // Rows are cleared first, so every call rebuilds the table from scratch.
        tableModel.clearRows();

        // Display names come from this bundle; a key it lacks falls back to the raw key.
        ListResourceBundle rb = (ListResourceBundle)ResourceBundle.getBundle(Resource.class.getName());

        customerIdField.setText(MiroriaLicense.getCustomerId());
        customerNameField.setText(MiroriaLicense.getCustomerName());

        int users = MiroriaLicense.getMaxUsers();
        boolean valid = MiroriaLicense.isValid();

      // Outside bypass mode, an invalid license shows one fixed text and 0 or 1 users shows a
      // single-user text. Otherwise the count is formatted into a message, so users = 5 passes 5
      // as argument {0}.
      if (bypass)
        {
            usersField.setText(MiroriaFrame.getResource().getString(strings[24]));
            usersField.setText(MessageFormat.format(MiroriaFrame.getResource().getString(strings[25]), new Object[] { Integer.valueOf(users) }));
            usersField.setText(MiroriaFrame.getResource().getString(strings[24]));
            usersField.setText(MiroriaFrame.getResource().getString(strings[28]));
        }
      else if (!valid)
            usersField.setText(MiroriaFrame.getResource().getString(strings[28]));
      else if (users <= 1)
            usersField.setText(MiroriaFrame.getResource().getString(strings[24]));
      else
            usersField.setText(MessageFormat.format(MiroriaFrame.getResource().getString(strings[25]), new Object[] { Integer.valueOf(users) }));

        Date expiry = MiroriaLicense.getExpirationDate();

     // A missing expiration date leaves the field empty.
     if ((bypass) || (expiry == null))
        {
            expiryField.setText("");
        }
      else
      {
            expiryField.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(expiry));
      }

        String[] moduleNames = MiroriaLicense.getModuleNames();
        String[] names = moduleNames;
        int index = 0;

        // In bypass mode the loop breaks at index 0. Feature measuring below is then skipped
        // unless the module list is empty.
        for (; index < moduleNames.length; index++)
        {
            MiroriaModule m = MiroriaLicense.getModule(moduleNames[index]);

            if (bypass)
                break;

            if (m != null)
                moduleCount++;
        }

        // Feature names are only measured once every module has been counted
        if (index >= moduleNames.length)
        {
            // The floor of 10 means short names never shrink the measured width below 10
            // characters.
            maxNameLength = 10;
            names = MiroriaLicense.getFeatureNames();
        }

      for (String key : names)
      {
        MiroriaFeature f = MiroriaLicense.getFeature(key);

        if (bypass)
            break;

        if (f != null)
         {
            String name;

            try
            {
                  name = rb.getString(key);
            }
            catch (MissingResourceException x)
            {
               name = key;
            }

            if (maxNameLength < name.length())
                maxNameLength = name.length();
         }
      }

      // One medium-style date format in the default locale serves both module and feature rows.
      DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);

        int limited = 0;
        int rowCount = 0;
        boolean stopped = false;

      // Each module name that resolves to a module object becomes one five-value row: display
      // name, expiry, user limit, policy and key.
      for (String key : moduleNames)
      {
        MiroriaModule m = MiroriaLicense.getModule(key);

            if (bypass)
            {
                stopped = true;
                break;
            }

            if (m != null)
            {
                String name;

                try
                {
                    name = rb.getString(key);
                }
                catch (MissingResourceException x)
                {
                    name = key;
                }

                String exp = "";

                // A module without an expiry shows a fixed string from the table instead of a
                // date.
                if (m.getExpiry() == null)
                    exp = MiroriaFrame.getResource().getString(strings[23]);
                else
                    exp = format.format(m.getExpiry());

                String limit = "";

                // The limit is shown only when the license allows more than one user and the
                // module is limited. With users = 1, even a limited module gets a blank cell.
                if (users > 1)
                {
                    if (m.isLimited())
                        limit = "" + m.getMaxUsers();
                }

                Vector row = new Vector();

                row.add(name);
                row.add(exp);
                row.add(limit);

                // The two special keys are checked before isLimited, so they never set the limited
                // flag and always get a blank policy cell.
                if (key.equalsIgnoreCase(strings[31]))
              {
                    evalRowIndex = rowCount;

                    row.add("");
                }
                else if (key.equalsIgnoreCase(strings[27]))
                {
                    specialRowIndex = rowCount;

                    row.add("");
                }
                else if (m.isLimited())
                {
                    // Records that at least one ordinary module is user-limited; this decides
                    // below whether the limit and policy columns stay.
                    limited = 1;

                    String pol = "";
                    // The stored policy is matched case-insensitively against three table entries
                    // and turned into the same resource key the combo uses. An unmatched value
                    // gives an empty cell.
                    String s = CaseTypes.getUsagePolicy(key);

                    if (s.equalsIgnoreCase(strings[30]))
                        pol = strings[3];
                    if (s.equalsIgnoreCase(strings[29]))
                        pol = strings[21];
                    if (s.equalsIgnoreCase(strings[26]))
                        pol = strings[0];

                    if (!pol.equals(""))
                        row.add(MiroriaFrame.getResource().getString(pol));
                    else
                        row.add("");
                }
                else
                    row.add("");

                // The key goes last, into model column 4, which is hidden from the view for access
                // level 2.
                row.add(key);

                tableModel.addRow(row);

                // Counts only the rows added, so the special row indexes match model rows.
                rowCount++;
            }
        }

     if (!stopped)
        {
            boolean network = MiroriaLicense.isNetworkLicense();

            // Only reached here in bypass mode when there are no module names left to list
            if (bypass)
                return;

            if ((network) && (limited == 0))
            {
                // Column 3 is removed before column 2 so that index 2 still names the intended
                // column; the other order would shift the policy column into index 2.
                licenseTable.getColumnModel().removeColumn(licenseTable.getColumnModel().getColumn(3));
                licenseTable.getColumnModel().removeColumn(licenseTable.getColumnModel().getColumn(2));
            }
        }

     // Feature rows come after all module rows and carry only a name and an expiry cell.
     for (String key : names)
      {
        MiroriaFeature f = MiroriaLicense.getFeature(key);

        if ((bypass) || (f != null))
         {
              String name;

            try
            {
                  name = rb.getString(key);
            }
            catch (MissingResourceException x)
            {
              name = key;
            }

            if (f.getExpiry() != null)
            {
              // A feature with an expiry date shows it formatted; one without shows the same
              // no-expiry string as modules.
              setFeature(name, format.format(f.getExpiry()));

                if (bypass)
                  setFeature(name, MiroriaFrame.getResource().getString(strings[23]));
            }
              else
                setFeature(name, MiroriaFrame.getResource().getString(strings[23]));
         }

        if (bypass)
            break;
      }
    }

    /**
     * Appends a two-cell row, leaving the remaining columns of that row empty in the model.
     */
    public void setFeature(String column1, String column2)
      {
        Vector row = new Vector();

        row.add(column1);
        row.add(column2);

        tableModel.addRow(row);
      }

    /**
     * Built once by the static block; every label, layout position, action command and property
     * key is taken from this table by index.
     */
    private static final String[] strings;

    static
    {
        // The entries are kept masked and are only readable after decode.
        String[] encoded = {
            "\027", "\022\020_UB\020yPL\r\n", "", "\032QL\036\032Z\033", "\007\036\025q\r\017Ph-\001_",
            "\020PW8G}\024\020Uas", "\001\016[\b\031\b@\016", " `\032&:$\036,\177>6m.5", "", "/m",
            "\020B\030#Z\005\007Qc;", "\032]\020$",
            "\036\022p0}d\"\031B5$Pcm0\025", "\001y",
            "\006\024`pd{dg`\037<1c|Ej\"l@\017K\t`;)ne:*\031:",
            "\036\022\177d\027N@\n", "\024\004y\001\025QPh", " W\031\"L\022\036\032Z$Wp\030",
            "\t\036\001<M=\023\032E\021<",
            "\032\006~y(lr2\"Qt4Vsd?hi\"7Rt\"/\177\177\"\037", "\n\034[\"\001,[\005'M\034",
            "\007\021\033xE\025ZSh#b\034T1", "\020Yl:\f-T\186\004_", "g",
            "]\024#Q\bq_L\020", "H^N?Di",
            "\177\034j\024:\022\024N#\b]\035\0359c\031\022S8", "TUHwXKITFp", "\tLT",
            "\rU$\007U\027,H", "\001K_?\030\036W\t\022_,", "~K\022-WXU]u\007\013\007\025",
            "\034s\t/\tt\tn{\030", "\f~`?\034v7\0144\005p",
            "\003[W7\001\f\016|", "w\032Ac" };

        // Each entry is replaced in place, then the array is published as the table.
        for (int i = 0; i < encoded.length; i++)
            encoded[i] = decode(encoded[i]);

        strings = encoded;
    }

    // Undoes the XOR masking of the string table with a repeating five-value key
    private static String decode(String value)
    {
        char[] chars = value.toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            int key;

            // The key depends only on the character's position modulo 5, so index 7 uses the key
            // for 7 % 5 = 2, which is 53.
            switch (i % 5)
            {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 36;
                    break;
            }

            // XOR with the same key is its own inverse, and both values fit in 16 bits, so the
            // cast back to char loses nothing.
            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning returns the canonical instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
