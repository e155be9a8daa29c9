/*
 * Builds a modal settings dialog whose tabs depend on the mode flag, the database connection, the
 * current user's access checks and which modules and features are licensed. The constructor fills
 * the combos and check boxes from AProperties and attaches listeners. saveSettings later writes
 * those values back in batch mode and asks each sub-panel held in a field to save itself; a null
 * field marks a tab that was never built. Resource keys, property names and constants come from
 * the STRINGS table decoded when the class loads, and the resource bundle sits in a static field
 * shared with the static getBackupPath and getResource methods. setVisible centers the dialog over
 * the application frame before showing it.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.AFileChooser;
import com.miroria.api.framework.Configurable;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.mainframe.MainScreen;
import com.miroria.app.setup.resource.Resource;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.hs.formlayout.FormPanel;

/**
 * Setup dialog with the application, administration and related configuration tabs.
 */
public class SetupDialog extends JDialog {

    /**
     * Shared by every instance and by the static methods, so whichever of the constructor,
     * getBackupPath or getResource runs first decides the bundle and locale later calls reuse.
     */
    private static AResource resource;
    // Control variables
    protected boolean saved = false;

    // Interface settings  
    protected JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Built in every mode and always saved first by saveSettings, even when its tab is not added.
     */
    protected AdministratorPanel administratorPanel = null;
    protected ACheckBox featureCheckBox = new ACheckBox();
    protected FormPanel formPanel = new FormPanel(8, 6, 8, 8);
    protected AComboBox lookAndFeelCombo = new AComboBox();
    protected AComboBox mainScreenCombo = new AComboBox();
    protected AComboBox localeCombo = new AComboBox();
    protected AComboBox themeCombo = new AComboBox();
    protected AComboBox startupCombo = new AComboBox();
    protected AButton helpButton = new AButton();
    protected ACheckBox firstOptionCheckBox = new ACheckBox();
    protected ACheckBox secondOptionCheckBox = new ACheckBox();
    protected JPanel buttonPanel = new JPanel();
    protected javax.swing.JLabel[] labels = new javax.swing.JLabel[4];
    /**
     * These panel fields stay null unless their tab is built in the constructor, and saveSettings
     * skips each one that is null.
     */
    MachinePanel machinePanel;
    ImagePanel imagePanel;
    Configurable configurable;
    ConnectionPanel connectionPanel;
    PListPanel pListPanel;
    LicensePanel licensePanel;
    SqlImportPanel toolsPanel;
    /**
     * Starts as the constructor argument but is forced to true when there is no database
     * connection; saveSettings and isSetupDB read this field.
     */
    boolean setupDB;
    protected AButton okButton = new AButton();
    protected AButton cancelButton = new AButton();
    /**
     * Counts constructions, but only while AResource.verbose is set.
     */
    public static int initCount;
    /**
     * Lookup table indexed by number throughout the class; the constructor, saveSettings,
     * getBackupPath and applyLookAndFeel all depend on fixed positions in it.
     */
    private static final String[] STRINGS;

    static {
        // Encoded string table, decoded once at class load
        String[] encoded = new String[65];
        Arrays.fill(encoded, "");
        STRINGS = new String[encoded.length];

        // Each entry is decoded independently, and its result is interned so equal entries share
        // one String instance.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();

            for (int pos = 0; pos < chars.length; pos++) {
                int key;

                // The key cycles through five values by position; for example position 7 gives 7 %
                // 5 = 2, so the third key is used. Because XOR is its own inverse, applying the
                // same cycle again would restore the input.
                switch (pos % 5) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 90;
                        break;
                    case 2:
                        key = 87;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    /**
     * Constructor.
     *
     * @param setupDB True to setup db, false to setup interface
     */
    public SetupDialog(boolean setupDB) {
        // Delegates with no owner frame, so the dialog is still modal but not tied to a window.
        this((Frame) null, setupDB);
    }

    /**
     * Constructor.
     *
     * @param parentFrame The parent
     */
    public SetupDialog(Frame parentFrame) {
        // Delegates in interface mode; the full constructor may still switch to database mode if
        // there is no connection.
        this(parentFrame, false);
    }

    /**
     * Returns true if setting up database
     *
     * @return True if db
     */
    public boolean isSetupDB() {
        return setupDB;
    }

    /**
     * Constructor.
     *
     * @param parentFrame The parent
     * @param setupDB True to setup db, false to setup interface
     */
    public SetupDialog(Frame parentFrame, boolean setupDB) {
        // The true flag makes the dialog modal, so showing it blocks the caller until it is
        // hidden.
        super(parentFrame, true);

        // Capture mode
        this.setupDB = setupDB;

        // Check for user administration rights
        boolean hasRights = AGlobal.checkCurrentUserAccess(1);
        boolean licenseRights;

        // Load properties
        AProperties.load();

        // Check database status
        boolean connected = AGlobal.hasConnection();

        // Without a connection only the database setup is shown
        if (!connected) {
            // Only the field is changed; the parameter setupDB read later in this constructor
            // keeps its original value.
            this.setupDB = true;
        }

        // Create the administrator panel
        administratorPanel = new AdministratorPanel(this);
        // Goes through the overridden setVisible, which only centers when making visible, so this
        // simply passes false to the superclass.
        this.setVisible(false);

        // Loads the bundle with the JVM default locale here, whereas getResource and getBackupPath
        // pass Lang.getCurrentLocale().
        if (Lang.resourceRequiresLoading(resource)) {
            resource = (AResource) ResourceBundle.getBundle(Resource.class.getName());
        }
        setTitle(resource.getString(STRINGS[54]));

        this.getContentPane().setLayout(new java.awt.BorderLayout());

        // Main panel
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The main panel is wrapped in a scroll pane so its content stays reachable after the size
        // is clamped to the screen at the end of the constructor.
        this.getContentPane().add(new JScrollPane(panel), STRINGS[47]);

        panel.add(tabbedPane, STRINGS[40]);

        // Application settings 
        ImageIcon icon = new ImageIcon(this.getClass().getResource(STRINGS[31]));
        // Reuses the local flag, at first holding the mode argument: in database mode the
        // application tab is left out and the administrator tab is always added.
        licenseRights = setupDB;

        if (!licenseRights) {
            tabbedPane.addTab(resource.getString(STRINGS[28]), icon, formPanel);
        }

        // Database settings
        icon = new ImageIcon(this.getClass().getResource(STRINGS[44]));

        // In interface mode the administrator tab appears only for users who pass the first access
        // check.
        if (licenseRights || hasRights) {
            tabbedPane.addTab(resource.getString(STRINGS[37]), icon, administratorPanel);
        }

        AHelp.setHelpId(tabbedPane, STRINGS[58]);
        AHelp.setHelpId(administratorPanel, STRINGS[58]);
        AHelp.setHelpId(formPanel, STRINGS[58]);
        formPanel.setDefaultFillRightPct(1.0);
        formPanel.add(new javax.swing.JLabel(resource.getString(STRINGS[39])), localeCombo, 0, 1);

        // Add controls
        formPanel.add(new javax.swing.JLabel(resource.getString(STRINGS[23])), lookAndFeelCombo, 2, 1);

        formPanel.add(firstOptionCheckBox, 3, 1);
        firstOptionCheckBox.setText(resource.getString(STRINGS[41]));
        formPanel.add(new javax.swing.JLabel(resource.getString(STRINGS[22])), themeCombo, 4, 1);

        // The help button joins the form only when this access check passes, but its text,
        // mnemonic and listener are set further down either way.
        if (AGlobal.checkCurrentUserAccess(9)) {
            formPanel.add(helpButton, 4, 2);
        }

        formPanel.add(new javax.swing.JLabel(resource.getString(STRINGS[25])), startupCombo, 5, 1);

        formPanel.add(featureCheckBox, 7, 1);
        featureCheckBox.setText(resource.getString(STRINGS[56]));
        formPanel.add(secondOptionCheckBox, 8, 1);
        secondOptionCheckBox.setText(resource.getString(STRINGS[5]));

        // The team member tab is always added in interface mode; users failing the access check
        // get the restricted inner panel instead of the editable one.
        if (!setupDB) {
            // Team member settings, restricted view without access
            TeamMemberPanel teamMemberPanel = new TeamMemberPanel();
            icon = new ImageIcon(this.getClass().getResource(STRINGS[15]));

            if (AGlobal.checkCurrentUserAccess(12)) {
                tabbedPane.addTab(resource.getString(STRINGS[17]), icon, teamMemberPanel);
            } else {
                tabbedPane.addTab(resource.getString(STRINGS[17]), icon, teamMemberPanel.new RestrictedPanel());
            }
        }

        // Group manager settings
        icon = new ImageIcon(this.getClass().getResource(STRINGS[16]));

        // In database mode none of the following tabs are built, so their fields stay null and
        // saveSettings skips them.
        if (!setupDB) {
            if (hasRights) {
                tabbedPane.addTab(resource.getString(STRINGS[26]), icon, new GroupManagerPanel());
            }

            if (AGlobal.checkCurrentUserAccess(13)) {
                // Tools panel
                toolsPanel = new SqlImportPanel();
                icon = new ImageIcon(this.getClass().getResource(STRINGS[53]));
                tabbedPane.addTab(resource.getString(STRINGS[13]), icon, toolsPanel);
            }

            // Connection settings
            if (hasRights) {
                connectionPanel = new ConnectionPanel(this);
                icon = new ImageIcon(this.getClass().getResource(STRINGS[4]));
                tabbedPane.addTab(resource.getString(STRINGS[9]), icon, connectionPanel);
            }

            // License
            licenseRights = AGlobal.checkCurrentUserAccess(28);
            icon = new ImageIcon(this.getClass().getResource(STRINGS[31]));
            licensePanel = new LicensePanel(licenseRights);
            
            icon = new ImageIcon(this.getClass().getResource(STRINGS[7]));
            tabbedPane.addTab(licensePanel.getName(), icon, licensePanel);

            if (hasRights) {
                // The image tab needs the access rights plus either the module or the feature
                // license.
                if (MiroriaLicense.isModuleLicensed(STRINGS[6]) || MiroriaLicense.isFeatureLicensed(STRINGS[18])) {
                    // Image library       
                    imagePanel = new ImagePanel();
                    icon = new ImageIcon(this.getClass().getResource(STRINGS[11]));
                    tabbedPane.addTab(resource.getString(STRINGS[36]), icon, imagePanel);
                }

                if (MiroriaLicense.isFeatureLicensed(STRINGS[46])) {
                    // Laboratory services 
                    configurable = new LabPanel();
                    icon = new ImageIcon(this.getClass().getResource(STRINGS[14]));
                    tabbedPane.addTab(resource.getString(STRINGS[10]), icon, configurable.getConfigurationPanel());
                }

                // Printer configuration
                this.pListPanel = new PListPanel();
                icon = new ImageIcon(this.getClass().getResource(STRINGS[49]));
                tabbedPane.addTab(resource.getString(STRINGS[59]), icon, pListPanel);

                // Machine properties
                machinePanel = new MachinePanel();
                icon = new ImageIcon(this.getClass().getResource(STRINGS[57]));
                tabbedPane.addTab(resource.getString(STRINGS[30]), icon, machinePanel);
            }
        }

        // Button panel
        panel.add(buttonPanel, STRINGS[2]);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        okButton.setText(resource.getString(STRINGS[24]));
        okButton.setMnemonic(resource.getMnemonic(STRINGS[24]));
        cancelButton.setText(resource.getString(STRINGS[51]));
        cancelButton.setMnemonic(resource.getMnemonic(STRINGS[51]));
        helpButton.setText(resource.getString(STRINGS[27]));
        helpButton.setMnemonic(resource.getMnemonic(STRINGS[27]));

        // Add look and feels
        UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
        // The first entry is a default choice that is not an installed look and feel; installed
        // ones follow, except any whose name matches STRINGS[8] ignoring case.
        lookAndFeelCombo.addItem(STRINGS[1]);

        for (int i = 0; i < lafs.length; i++) {
            if (!lafs[i].getName().equalsIgnoreCase(STRINGS[8])) {
                lookAndFeelCombo.addItem(lafs[i].getName());
            }
        }

        // The renderer decides how each Locale item is displayed; the items themselves stay Locale
        // objects, which saveSettings casts back.
        localeCombo.setRenderer(new LocaleRenderer(this));

        // Add locales
        Object[] locales = Lang.getSupportedLocales();

        // Add locale list
        for (int i = 0, count = locales.length; i < count; i++) {
            Locale locale = (Locale) locales[i];
            localeCombo.addItem(locale);
        }

        // Add themes
        themeCombo.addItem(STRINGS[1]);
        // The locales array is reused to hold the themes, which go after the same default entry
        // the look and feel combo starts with.
        locales = AProperties.getThemes();

        for (int i = 0, count = locales.length; i < count; i++) {
            themeCombo.addItem(locales[i]);
        }

        // This listener is registered before the stored look is selected, so it can react to that
        // first selection; the locale and theme listeners are added only after their initial
        // selections are made.
        lookAndFeelCombo.addActionListener(new LookAndFeelListener(this));
        lookAndFeelCombo.setSelectedItem(AProperties.get(STRINGS[55], STRINGS[1]));
        this.mainScreenCombo.setSelectedItem(MainScreen.valueOf(AProperties.getMachineProperty(STRINGS[42], STRINGS[21])));

        // Set the locale language
        String language = AProperties.get(STRINGS[29]);
        String country = AProperties.get(STRINGS[48]);

        // A stored locale is used only when both language and country are present; if either is
        // missing, the JVM default locale is selected.
        if (language == null) {
            localeCombo.setSelectedItem(Locale.getDefault());
        } else if (country == null) {
            localeCombo.setSelectedItem(Locale.getDefault());
        } else {
            localeCombo.setSelectedItem(new Locale(language, country));
        }

        // Set combo box number
        localeCombo.setMaximumRowCount(localeCombo.getItemCount());

        // Startup options
        startupCombo.addItem(resource.getString(STRINGS[3]));
        startupCombo.addItem(STRINGS[45]);
        startupCombo.addItem(STRINGS[35]);
        startupCombo.addItem(STRINGS[19]);
        startupCombo.addItem("");
        startupCombo.addItem(STRINGS[34]);
        startupCombo.addItem(STRINGS[38]);

        // Set startup value
        String startValue = AProperties.get(STRINGS[52], STRINGS[33]);

        // The sentinel maps back to index 0; any other value is selected by text, and a value not
        // in the list leaves the current selection unchanged under the usual non-editable combo
        // behaviour.
        if (startValue.equals(STRINGS[33])) {
            startupCombo.setSelectedIndex(0);
        } else {
            startupCombo.setSelectedItem(startValue);
        }

        // Set selected look
        String theme = AProperties.get(STRINGS[50], STRINGS[1]);
        themeCombo.setSelectedItem(theme);

        // Set the operational options
        firstOptionCheckBox.setSelected(AProperties.getBool(STRINGS[43], false));
        featureCheckBox.setSelected(AProperties.getBool(STRINGS[20], false));
        secondOptionCheckBox.setSelected(AProperties.getBool(STRINGS[12], false));

        // Ok and cancel buttons share one listener
        SetupButtonListener l = new SetupButtonListener(this);

        okButton.addActionListener(l);
        cancelButton.addActionListener(l);
        localeCombo.addActionListener(new LocaleListener(this));
        themeCombo.addActionListener(new ThemeApplyListener(this));
        helpButton.addActionListener(new ThemeDialogListener(this));
        this.getRootPane().setDefaultButton(okButton);
        this.addWindowListener(new WindowCloseListener(this));

        // Capture the cancel button
        Action cancelKeyAction = new CancelAction(this, STRINGS[32]);

        // Binding in the focused-window input map lets Escape trigger the cancel action whichever
        // control has focus.
        cancelButton.getActionMap().put(STRINGS[32], cancelKeyAction);
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), STRINGS[32]);
        // Orientation follows the current application locale, so right-to-left locales mirror the
        // layout before it is packed.
        this.applyComponentOrientation(ComponentOrientation.getOrientation(Lang.getCurrentLocale()));
        this.pack();

        // Set size.
        java.awt.Dimension size = this.getSize();
        double width = size.getWidth();
        double height = size.getHeight();

        // Each dimension is clamped to the screen size minus 50; for example a packed 1200x900
        // dialog on a 1280x800 screen keeps width 1200 (1250 fits) and gets height 750.
        if ((width + 50) > getToolkit().getScreenSize().getWidth()) {
            width = getToolkit().getScreenSize().getWidth() - 50;
        }

        if ((height + 50) > getToolkit().getScreenSize().getHeight()) {
            height = getToolkit().getScreenSize().getHeight() - 50;
        }

        this.setSize(Double.valueOf(width).intValue(), Double.valueOf(height).intValue());

        if (AResource.verbose) {
            initCount++;
        }
    }

    /**
     * Application look and feel switch
     *
     * @param look The new look
     * @return The look
     */
    protected String applyLookAndFeel(String look) {
        // Try to apply the new look and feel system name
        if (look.equalsIgnoreCase(STRINGS[0])) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                // Only this dialog's component tree is refreshed here; other open windows keep
                // their old UI delegates.
                SwingUtilities.updateComponentTreeUI(this);
            } catch (Exception e) {
                // Failures are reported and not rethrown, so the caller still receives a name.
                ErrorReport.process(e);
            }

            // Try to apply the new look and feel
        } else {
            UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();

            for (int i = 0; i < lafs.length; i++) {
                String name = lafs[i].getName();

                if (name.equalsIgnoreCase(look)) {
                    try {
                        UIManager.setLookAndFeel(lafs[i].getClassName());
                        SwingUtilities.updateComponentTreeUI(this);
                    } catch (Exception e) {
                        ErrorReport.process(e);
                    }
                    break;
                }
            }
        }

        // Clear caches on next request
        AGlobal.setClearCaches(true);
        // Returns the look actually in effect, which differs from the requested one after a
        // failure or when no name matched.
        return UIManager.getLookAndFeel().getName();
    }

    /**
     * Prompts for a backup path and stores the chosen one.
     *
     * @return The path, or null if cancelled
     */
    static public String getBackupPath() {

        // Check registry for a stored path
        String result = AProperties.get(STRINGS[61]);
        AFileChooser chooser = new AFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // With no stored path, the chooser starts at the directory named by the STRINGS[62] system
        // property.
        if (result == null || result.length() == 0) {
            chooser.setSelectedFile(new File(System.getProperty(STRINGS[62])));
        }

        // Loads the bundle only when none is held yet, since this static method can run before any
        // dialog is built.
        if (resource == null) {
            resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
        }

        // Prompt for report path
        chooser.setDialogTitle(resource.getString(STRINGS[60]));
        int r = chooser.showSaveDialog(AGlobal.getFrame());

        if (r == JFileChooser.APPROVE_OPTION) {
            // Save and return the new path
            result = chooser.getSelectedFile().getPath();

            // The chosen path is stored and the properties saved at once, separately from
            // saveSettings.
            AProperties.set(STRINGS[61], result);
            AProperties.save();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Save settings to registry.
     *
     * @return true if the settings were successfully applied
     */
    protected boolean saveSettings() {
        // Any exception below is reported, shown in an error box titled with the dialog title, and
        // turned into a false result.
        try {
            boolean appRights = AGlobal.checkCurrentUserAccess(1);
            boolean licenseRights = AGlobal.checkCurrentUserAccess(28);
            // Either access check is enough to let the license-related properties and startup
            // settings be saved.
            licenseRights = licenseRights || appRights;
            // Batch mode is set before the first write so the many set calls below go through it.
            AProperties.setBatchMode(true);

            // Save administration settings
            administratorPanel.save();

            // Put the look and feel name in the registry
            String look = (String) lookAndFeelCombo.getSelectedItem();
            AProperties.set(STRINGS[55], look);

            // Startup value
            if (this.startupCombo.getSelectedIndex() == 0) {
                AProperties.set(STRINGS[52], STRINGS[33]);
            } else {
                AProperties.set(STRINGS[52], (String) this.startupCombo.getSelectedItem());
            }

            // The main screen value is written only if the combo holds items, because the
            // constructor adds none to it.
            if (mainScreenCombo.getItemCount() > 0) {
                AProperties.setMachineProperty(STRINGS[42], ((MainScreen) this.mainScreenCombo.getSelectedItem()).name());
            }

            // Save the locale settings
            Locale locale = (Locale) localeCombo.getSelectedItem();
            AProperties.set(STRINGS[48], locale.getCountry());
            AProperties.set(STRINGS[29], locale.getLanguage());

            // Save general settings
            AProperties.set(STRINGS[43], (firstOptionCheckBox.isSelected() ? STRINGS[63] : STRINGS[64]));

            // Save theme
            String theme = (String) themeCombo.getSelectedItem();
            AProperties.set(STRINGS[50], theme);

            // Save additional settings
            AProperties.set(STRINGS[20], featureCheckBox.isSelected() ? STRINGS[63] : STRINGS[64]);
            AProperties.set(STRINGS[12], secondOptionCheckBox.isSelected() ? STRINGS[63] : STRINGS[64]);

            // Save connection
            if (connectionPanel != null) {
                connectionPanel.save();
            }

            // Save images
            if (imagePanel != null) {
                imagePanel.save();
            }

            // Save laboratory options
            if (configurable != null) {
                // A failed lab save returns false at once, so the printer, machine, tools and
                // license panels are not saved and the properties are not written.
                if (!configurable.save()) {
                    return false;
                }
            }

            // Save printing information
            if (pListPanel != null) {
                pListPanel.save();
            }

            // Save machine options
            if (machinePanel != null) {
                machinePanel.save();
            }

            // Save tools
            if (toolsPanel != null) {
                toolsPanel.saveSettings();
            }

            // Save licensing information
            if (licensePanel != null) {
                licensePanel.save();
            }

            // Save the options
            if (!setupDB) {
                AProperties.save(licenseRights);
            }

            // Startup settings are saved for users passing either access check, or in database
            // mode whatever the rights.
            if (licenseRights) {
                AProperties.saveStartup();
            } else if (setupDB) {
                AProperties.saveStartup();
            }
            return true;
        } catch (Exception e) {
            ErrorReport.process(e);
            JOptionPane.showMessageDialog(this, e.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Set the window state
     *
     * @param makeVisible True if making visible
     */
    @Override
    public void setVisible(boolean makeVisible) {
        if (makeVisible) {
            if (AGlobal.getFrame() != null) {
                Rectangle bounds = AGlobal.getFrame().getBounds();

                // If the frame is smaller than the dialog in either dimension, the whole screen
                // from the origin is used instead.
                if ((bounds.width < this.getWidth()) || (bounds.height < this.getHeight())) {
                    bounds = new Rectangle(new Point(0, 0), this.getToolkit().getScreenSize());
                }
                // Centers within the chosen bounds; for a frame at (100, 50) of size 800x600 and a
                // 600x400 dialog this gives (200, 150). With no application frame the location is
                // left as it is.
                this.setLocation(bounds.x + (bounds.width - this.getWidth()) / 2, bounds.y + (bounds.height - this.getHeight()) / 2);
            }
        }
        super.setVisible(makeVisible);
    }

    /**
     * To be called after showing the dialog to determine what action the user
     * performed.
     *
     * @return True if the settings were saved
     */
    public boolean isSaved() {
        // Starts false; neither the constructor nor saveSettings changes it.
        return saved;
    }

    /**
     * Gets the resource
     *
     * @return The resource
     */
    public static AResource getResource() {
        // Reloads the bundle with the current application locale whenever Lang reports the held
        // one needs loading.
        if (Lang.resourceRequiresLoading(resource)) {
            resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
        }
        return resource;
    }
}
