/*
 * Builds a setup form that reads machine-level and global settings from AProperties and writes
 * them back. License checks decide which optional groups are added: a serial machine with its port
 * list, an authentication mode, a value/unit/interval group, and a mode with arguments. A
 * host-system chooser and a version chooser are added in all cases; the version chooser is hidden
 * when no version can be read. The constructor restores each widget from stored properties, and
 * save() writes them back in the same sections. The decoded string table, the shared settings
 * object and the chosen version file name tie the constructor, readVersion, writeVersion and save
 * together.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.plugin.PluginContainer;
import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayHostSystemModule;
import com.miroria.api.mdata.util.USMachine;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.PropertiesEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.text.Collator;
import java.util.Collection;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.hs.formlayout.FormPanel;

public class MachinePanel extends FormPanel {

  /**
   * Passed to loadHostSystemConfigurations in the constructor and to saveHostSystemConfigurations
   * in save, in both cases only when hostSystemReady() is true.
   */
  PropertiesEx settings = new PropertiesEx();

  private ACheckBox machineCheck = new ACheckBox();

  AComboBox machineCombo = new AComboBox();

  AComboBox portCombo = new AComboBox();

  AComboBox typeCombo = new AComboBox();

  JLabel portLabel;

  JLabel portTypeLabel;

  JLabel statusLabel;

  ATextField folderField = new ATextField(20);

  ACheckBox logCheck = new ACheckBox();

  AComboBox hostSystemCombo = new AComboBox();

  private AButton configureButton = new AButton();

  ACheckBox saveCheck = new ACheckBox();

  ATextField codeField = new ATextField(10);

  JLabel infoLabel;

  ACheckBox enabledCheck;

  AComboBox authCombo = new AComboBox();

  ATextField authValueField = new ATextField(30);

  /**
   * Field initializers run after the class's static block, so the string table is already filled
   * when this label is built.
   */
  JLabel authLabel = new JLabel(strings[31]);

  private ATextField valueField = new ATextField(24);

  private AComboBox unitCombo = new AComboBox();

  private AComboBox intervalCombo = new AComboBox();

  AComboBox modeCombo = new AComboBox();

  ATextField argsField = new ATextField(30);

  JLabel argsLabel;

  private AComboBox versionCombo = new AComboBox();

  private String baseDirectory;

  /**
   * Starts at table entry 44; the constructor switches it to entry 46 when the first file is
   * absent, and readVersion and writeVersion then use whichever name was kept.
   */
  private String fileName = strings[44];

  /**
   * Filled once by the static block; every key, label and resource name in the class is looked up
   * here by index.
   */
  private static final String[] strings;

  static {
    // Seven rows of ten plus one give 71 entries, indices 0 to 70, which covers the highest index
    // used (70).
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      ""
    };
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      decoded[index] = decode(encoded[index]);
    }
    strings = decoded;
    // Runs after the table is assigned and once per class load, so getHostSystemList is ready
    // before any constructor asks for it.
    HostSystemFunctionality.init();
  }

  /** Reverses the XOR masking of the string table. */
  private static String decode(String value) {
    char[] chars = value.toCharArray();
    // The key cycles every five characters by position; for example, position 7 gives 7 % 5 = 2
    // and uses key 42, and position 10 starts the cycle again with 106.
    for (int pos = 0; pos < chars.length; pos++) {
      int key;
      switch (pos % 5) {
        case 0:
          key = 106;
          break;
        case 1:
          key = 109;
          break;
        case 2:
          key = 42;
          break;
        case 3:
          key = 29;
          break;
        default:
          key = 1;
          break;
      }
      // XOR with the same key is its own inverse, and the length of the string is unchanged.
      chars[pos] = (char) (chars[pos] ^ key);
    }
    // Interning makes equal decoded strings share one canonical instance.
    return new String(chars).intern();
  }

  public MachinePanel() {
    super(8, 6, 10, 10);
    add(new JLabel(SetupDialog.getResource().getString(strings[51])), 0, 1);
    add(new JLabel(SetupDialog.getResource().getString(strings[68])), 1, 1);
    add(new JLabel(" "), 2, 1);
    // May be null or empty; readVersion and writeVersion both stop early in either case.
    baseDirectory = System.getProperty(strings[55]);
    boolean license = MiroriaLicense.isModuleLicensed(strings[23]);
    if (license) {
      add(machineCheck, 3, 1);
      machineCheck.setText(SetupDialog.getResource().getString(strings[36]));
      // The box is ticked only when the stored value equals entry 21, which is exactly what save
      // writes for a ticked box (entry 4 otherwise).
      String machineValue = AProperties.getMachineProperty(strings[12], strings[21]);
      if (machineValue != null && machineValue.equals(strings[21])) {
        machineCheck.setSelected(true);
      }
    }
    license = MiroriaLicense.isFeatureLicensed(strings[69]);
    if (license) {
      add(new JLabel(" "), 4, 1);
      add(new JLabel(SetupDialog.getResource().getString(strings[30])), machineCombo, 5, 1);
      add(new JLabel(" "), 5, 1);
      this.portLabel = new JLabel(SetupDialog.getResource().getString(strings[49]));
      this.portTypeLabel = new JLabel(SetupDialog.getResource().getString(strings[60]));
      try {
        for (Enumeration<?> portIdentifiers = CommPortIdentifier.getPortIdentifiers(); portIdentifiers.hasMoreElements(); ) {
          CommPortIdentifier commPortIdentifier = (CommPortIdentifier) portIdentifiers.nextElement();
          // only serial ports are offered
          if (commPortIdentifier.getPortType() != 1)
            continue;
          String portName = commPortIdentifier.getName();
          boolean inserted = false;
          // keep the port list sorted
          for (int index = 0; index < this.portCombo.getItemCount(); index++) {
            // Each name is inserted before the first existing item that collates after it in the
            // default locale. With [COM1, COM3] and the name COM2, COM1 does not compare lower,
            // COM3 does, so COM2 goes in at index 1.
            Collator collator = Collator.getInstance();
            if (collator.compare(portName, this.portCombo.getItemAt(index).toString()) < 0) {
              this.portCombo.insertItemAt(portName, index);
              inserted = true;
              break;
            }
          }
          // No larger item was found, so the name is appended; this is also how the first port
          // enters an empty list.
          if (!inserted)
            this.portCombo.addItem(portName);
        }
      } catch (Exception exception) {
        // A failure while listing ports is only printed; the ports added so far stay and the panel
        // keeps building.
        exception.printStackTrace();
      }
      if (this.portCombo.getItemCount() == 0)
        ErrorReport.write(strings[64]);
      this.statusLabel = new JLabel(strings[37]);
      this.logCheck.setText(SetupDialog.getResource().getString(strings[28]));
      this.machineCombo.addItemListener(new MachineSelectionListener(this));
      // Placeholder entry with a null class name; save treats a null class name as no machine and
      // stores an empty class property.
      this.machineCombo.addItem(new USMachine(SetupDialog.getResource().getString(strings[26]), null, null, null, null));
      for (USMachine uSMachine : USMachine.getList()) {
        this.machineCombo.addItem(uSMachine);
      }
      String machineClass = AProperties.getMachineProperty(strings[5]);
      if (machineClass != null) {
        // The first machine whose class name equals the stored class is selected; the placeholder
        // has no class name and can never match.
        for (int index = 0; index < this.machineCombo.getItemCount(); index++) {
          USMachine machine = (USMachine) this.machineCombo.getItemAt(index);
          if (machine.getClassName() != null && machine.getClassName().equals(machineClass)) {
            this.machineCombo.setSelectedItem(machine);
            break;
          }
        }
      }
      this.machineCombo.setMaximumRowCount(this.machineCombo.getItemCount());
    }
    add(new JLabel(" "), 12, 1);
    add(new JLabel(SetupDialog.getResource().getString(strings[56])), this.hostSystemCombo, 13, 1);
    // Runs before any host-system item is added, so hostSystemReady sees the combo's selection as
    // it stands at this moment.
    updateConfigureButton();
    this.hostSystemCombo.setMaximumRowCount(30);
    add(this.saveCheck, 13, 1);
    this.infoLabel = new JLabel(SetupDialog.getResource().getString(strings[66]));
    this.saveCheck.setText(SetupDialog.getResource().getString(strings[59]));
    this.enabledCheck = new ACheckBox(SetupDialog.getResource().getString(strings[28]));
    this.hostSystemCombo.addItemListener(new ModeSelectionListener(this));
    // Index 0 holds the same resource text as the machine placeholder and stands for no host
    // system.
    this.hostSystemCombo.addItem(SetupDialog.getResource().getString(strings[26]));
    for (NameValuePair nameValuePair : HostSystemFunctionality.getHostSystemList()) {
      this.hostSystemCombo.addItem(nameValuePair.getName());
    }
    // a global setting takes precedence over the machine setting
    String savedHostSystem = AProperties.get(strings[9]);
    if (savedHostSystem != null) {
      // A global value ticks the save box, so a later save writes the host system back to global
      // scope again.
      this.saveCheck.setSelected(true);
    } else {
      savedHostSystem = AProperties.getMachineProperty(strings[9]);
    }
    try {
      if (savedHostSystem == null
          || savedHostSystem.equalsIgnoreCase(SetupDialog.getResource().getString(strings[26]))) {
        this.hostSystemCombo.setSelectedIndex(0);
      } else {
        // Each entry's availability decides what its template is. For inbuilt entries it is a
        // Class, compared by class name; for plugins it is a PluginContainer, compared by plugin
        // id. Both comparisons ignore case, and the first match is selected.
        for (int index = 0; index < this.hostSystemCombo.getItemCount(); index++) {
          String itemName = (String) this.hostSystemCombo.getItemAt(index);
          HostSystemFunctionality.HostSystemAvailability hostSystemAvailability = HostSystemFunctionality.getHostSystemAvailability(itemName);
          if (hostSystemAvailability == HostSystemFunctionality.HostSystemAvailability.INBUILT) {
            Class<?> clazz = (Class<?>) HostSystemFunctionality.getHostSystemTemplate(itemName);
            if (clazz != null) {
              String className = clazz.getName();
              if (className != null && className.equalsIgnoreCase(savedHostSystem)) {
                this.hostSystemCombo.setSelectedIndex(index);
                break;
              }
            }
          } else if (hostSystemAvailability == HostSystemFunctionality.HostSystemAvailability.PLUGIN) {
            PluginContainer pluginContainer = (PluginContainer) HostSystemFunctionality.getHostSystemTemplate(itemName);
            if (pluginContainer != null) {
              String pluginId = pluginContainer.descriptor.pluginId;
              if (pluginId != null && pluginId.equalsIgnoreCase(savedHostSystem)) {
                this.hostSystemCombo.setSelectedIndex(index);
                break;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // On any failure the error is reported and the combo keeps whatever selection it had.
      ErrorReport.process(e);
    }
    // Registered only after the stored selection is restored, so that restore step cannot reach
    // this listener.
    this.hostSystemCombo.addItemListener(new MachineItemListener(this));
    boolean feature = MiroriaLicense.isFeatureLicensed(strings[33]);
    if (feature) {
      add(new JLabel(" "), 16, 1);
      add(new JLabel(strings[38]), this.authCombo, 17, 1);
      add(this.authLabel, this.authValueField, 17, 2);
      this.authCombo.addItemListener(new AuthModeListener(this));
      this.authCombo.addItem(SetupDialog.getResource().getString(strings[26]));
      this.authCombo.addItem(strings[43]);
      this.authCombo.addItem(strings[52]);
      String authMode = AProperties.get(strings[7]);
      // Only a stored empty string hides the value field and its label here. A missing global
      // value (null) falls through to the last branch, where a non-empty machine value still
      // selects index 2.
      if (authMode != null && authMode.length() == 0) {
        this.authCombo.setSelectedIndex(0);
        this.authValueField.setVisible(false);
        this.authLabel.setVisible(false);
      } else if (authMode != null && authMode.equals(strings[6])) {
        this.authCombo.setSelectedIndex(1);
      } else {
        String authValue = AProperties.getMachineProperty(strings[14]);
        if ((authMode != null && authMode.equals(strings[8]))
            || (authValue != null && authValue.length() > 0)) {
          this.authCombo.setSelectedIndex(2);
          this.authValueField.setText(authValue);
        } else {
          this.authCombo.setSelectedIndex(0);
        }
      }
    }
    if (MiroriaLicense.isFeatureLicensed(strings[22])) {
      add(new JLabel(" "), 24, 1);
      add(new JLabel(SetupDialog.getResource().getString(strings[42])), this.valueField, 25, 1);
      add(new JLabel(SetupDialog.getResource().getString(strings[39])), this.unitCombo, 26, 1);
      add(new JLabel(SetupDialog.getResource().getString(strings[32])), this.intervalCombo, 26, 2);
      add(new JLabel(" "), 26, 2);
      this.unitCombo.addItem(strings[54]);
      this.unitCombo.addItem(strings[29]);
      this.valueField.setText(AProperties.getMachineProperty(strings[15]));
      this.unitCombo.setSelectedItem(AProperties.getMachineProperty(strings[16], strings[54]));
      // Six choices at indices 0 to 5, where index 5 is a separate resource text; save maps both 0
      // and 5 to an empty value.
      this.intervalCombo.addItem(strings[62] + SetupDialog.getResource().getString(strings[50]));
      this.intervalCombo.addItem(strings[35] + SetupDialog.getResource().getString(strings[50]));
      this.intervalCombo.addItem(strings[58] + SetupDialog.getResource().getString(strings[50]));
      this.intervalCombo.addItem(strings[41] + SetupDialog.getResource().getString(strings[50]));
      this.intervalCombo.addItem(strings[62] + SetupDialog.getResource().getString(strings[48]));
      this.intervalCombo.addItem(SetupDialog.getResource().getString(strings[47]));
      int interval = Integer.parseInt(AProperties.getMachineProperty(strings[3], ""));
      // The stored number is bucketed to the nearest upper bound: 45 passes 5, 10 and 30 and stops
      // at 60, giving index 3. Values above 300 leave the selection unchanged.
      if (interval == 0) {
        this.intervalCombo.setSelectedIndex(5);
      } else if (interval <= 5) {
        this.intervalCombo.setSelectedIndex(0);
      } else if (interval <= 10) {
        this.intervalCombo.setSelectedIndex(1);
      } else if (interval <= 30) {
        this.intervalCombo.setSelectedIndex(2);
      } else if (interval <= 60) {
        this.intervalCombo.setSelectedIndex(3);
      } else if (interval <= 300) {
        this.intervalCombo.setSelectedIndex(4);
      }
    }
    if (MiroriaLicense.isModuleLicensed(strings[23])) {
      add(new JLabel(SetupDialog.getResource().getString(strings[63])), this.modeCombo, 28, 1);
      this.modeCombo.addItem(SetupDialog.getResource().getString(strings[34]));
      this.modeCombo.addItem(strings[45]);
      this.argsLabel = new JLabel(SetupDialog.getResource().getString(strings[40]));
      AButton aButton = new AButton(strings[65]);
      this.modeCombo.addActionListener(new ModeActionListener(this, aButton));
      // Defaults to 0; a stored 1 also selects index 1, but save writes it back as 2.
      int mode = AProperties.getMachineInt(strings[17], 0);
      // stored value 2 corresponds to the second entry
      this.modeCombo.setSelectedIndex((mode == 2) ? 1 : mode);
      add(this.argsLabel, this.argsField, 28, 1);
      this.argsField.setText(AProperties.getMachineProperty(strings[10], ""));
      // The browse button is shared with the mode listener, which receives it at construction.
      aButton.addActionListener(new FolderBrowseListener(this));
      add(aButton, 28, 1);
    }
    for (String version : new String[] { strings[70], strings[57], strings[67], strings[61], strings[53] }) {
      this.versionCombo.addItem(version);
    }
    add(new JLabel(" "), 29, 1);
    JLabel jLabel = new JLabel(SetupDialog.getResource().getString(strings[27]));
    add(jLabel, this.versionCombo, 30, 1);
    add(new JLabel(" "), 30, 1);
    // The fallback name stays in fileName even when neither file exists; exists then stays false
    // and the version chooser is hidden.
    boolean exists = (new File(this.baseDirectory, this.fileName)).exists();
    if (!exists) {
      this.fileName = strings[46];
      exists = (new File(this.baseDirectory, this.fileName)).exists();
    }
    String currentVersion = null;
    if (exists)
      currentVersion = readVersion();
    if (currentVersion == null) {
      jLabel.setVisible(false);
      // Hiding the combo also disables writeVersion, which returns early when the combo is not
      // visible.
      this.versionCombo.setVisible(false);
    } else {
      this.versionCombo.setSelectedItem(currentVersion);
      // If the read version is not among the fixed entries, the selection does not take it, so it
      // is appended and selected again.
      if (!currentVersion.equals(this.versionCombo.getSelectedItem())) {
        this.versionCombo.addItem(currentVersion);
        this.versionCombo.setSelectedItem(currentVersion);
      }
    }
    this.configureButton.addActionListener(new HostConfigureListener(this));
    // Loads the host system's stored configuration only when the installed host system matches the
    // combo choice; the save box picks global or machine scope.
    if (hostSystemReady())
      HostSystemFunctionality.loadHostSystemConfigurations((String) this.hostSystemCombo.getSelectedItem(), AGlobal.getHostSystem(), this.settings, this.saveCheck.isSelected());
    // Registered last, after the save box has already been set from the stored scope.
    this.saveCheck.addActionListener(new SaveCheckListener(this));
  }

  /**
   * Hidden when there is no host system or it cannot be configured. Otherwise it is shown,
   * labelled, placed in the layout and enabled only when the selected entry matches the installed
   * host system.
   */
  final void updateConfigureButton() {
    HostSystem hostSystem = AGlobal.getHostSystem();
    if (hostSystem == null) {
      this.configureButton.setVisible(false);
      return;
    }
    if (AGlobal.getHostSystem().canConfigure()) {
      this.configureButton.setVisible(true);
      this.configureButton.setText(strings[25]);
      add(this.configureButton, 13, 2);
      this.configureButton.setEnabled(hostSystemReady());
      return;
    }
    this.configureButton.setVisible(false);
  }

  /**
   * True only when the installed host system is the one chosen in the combo. Plug-and-play modules
   * are compared by id, all others by class name, so a selection that maps to no id or class gives
   * false. Any exception is reported and also yields false.
   */
  public boolean hostSystemReady() {
    boolean ready = false;
    try {
      if (AGlobal.getHostSystem() == null)
        return ready;
      HostSystem hostSystem = AGlobal.getHostSystem();
      String idOrClass = HostSystemFunctionality.getHostSystemIdOrClass((String) this.hostSystemCombo.getSelectedItem());
      if (idOrClass != null) {
        if (hostSystem instanceof PlugAndPlayHostSystemModule) {
          ready = ((PlugAndPlayHostSystemModule) hostSystem).getId().equals(idOrClass);
          return ready;
        }
        ready = idOrClass.equals(hostSystem.getClass().getName());
      }
    } catch (Exception exception) {
      ErrorReport.process(exception);
    }
    return ready;
  }

  /**
   * Returns null for a missing base directory, a missing marker, or a marker with no later space.
   * Otherwise it returns the text from offset 4 after the marker's start up to the first space.
   * For example, if the text from the marker on is "abcd1.2 x", the space is at 7 and the result
   * is "1.2". A space before offset 4 makes substring throw, which the catch turns into null.
   */
  private String readVersion() {
    try {
      if (this.baseDirectory == null)
        return null;
      if (this.baseDirectory.equals(""))
        return null;
      String text = readFileText(new File(this.baseDirectory, this.fileName));
      int start = text.indexOf(strings[0]);
      if (start == -1)
        return null;
      String rest = text.substring(start);
      int end = rest.indexOf(" ");
      if (end != -1)
        return rest.substring(4, end);
      return null;
    } catch (Exception exception) {
      return null;
    }
  }

  /**
   * Reads one character at a time with the platform default charset; any failure yields an empty
   * string, which makes readVersion find no marker and return null.
   */
  private String readFileText(File paramFile) {
    StringBuilder stringBuilder = new StringBuilder("");
    try {
      FileInputStream fileInputStream = new FileInputStream(paramFile);
      InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
      Reader bufferedReader = new BufferedReader(inputStreamReader);
      int read;
      while ((read = bufferedReader.read()) > -1) {
        stringBuilder.append((char) read);
      }
      bufferedReader.close();
      return stringBuilder.toString();
    } catch (Throwable throwable) {
      return "";
    }
  }

  private void writeVersion() {
    if (!this.versionCombo.isVisible())
      return;
    try {
      Object object = this.versionCombo.getSelectedItem();
      String selectedVersion = object.toString();
      // Choosing the entry at table index 2 (ignoring case) leaves the file untouched.
      if (selectedVersion.equalsIgnoreCase(strings[2]))
        return;
      if (this.baseDirectory == null)
        return;
      if (!this.baseDirectory.equals("")) {
        File file = new File(this.baseDirectory, this.fileName);
        // replaceAll treats the old version as a regular expression and replaces every match in
        // the whole file. The result is re-encoded with the default charset and overwrites the
        // file.
        String content = readFileText(file).replaceAll(readVersion(), selectedVersion);
        byte[] bytes = content.getBytes();
        PrintStream printStream = new PrintStream(new FileOutputStream(file));
        printStream.write(bytes, 0, bytes.length);
        printStream.flush();
        printStream.close();
      }
    } catch (Exception exception) {
      // A failure, including an old version that can no longer be read, is shown in an error
      // dialog and then reported.
      JOptionPane.showMessageDialog(null, exception.getLocalizedMessage(), strings[1], JOptionPane.ERROR_MESSAGE);
      ErrorReport.process(exception);
    }
  }

  void save() {
    // The version file is written first, before any property changes.
    writeVersion();
    if (MiroriaLicense.isModuleLicensed(strings[23]))
      AProperties.setMachineProperty(strings[12], machineCheck.isSelected() ? strings[21] : strings[4]);
    if (this.machineCombo != null) {
      USMachine uSMachine = (USMachine) this.machineCombo.getSelectedItem();
      if (uSMachine == null || uSMachine.getClassName() == null) {
        AProperties.setMachineProperty(strings[5], "");
      } else {
        AProperties.setMachineProperty(strings[5], uSMachine.getClassName());
        // The port, folder, log and type property keys come from the selected machine itself, so
        // each machine stores its options under its own names, and only those it defines.
        if (uSMachine.getComPort() != null) {
          Object port = this.portCombo.getSelectedItem();
          if (port != null)
            AProperties.setMachineProperty(uSMachine.getComPort(), port.toString());
        }
        if (uSMachine.getFolder() != null)
          AProperties.setMachineProperty(uSMachine.getFolder(), this.folderField.getText());
        if (uSMachine.getLog() != null)
          AProperties.setMachineProperty(uSMachine.getLog(), this.logCheck.isSelected() ? strings[21] : strings[4]);
        if (uSMachine.getTypes() != null) {
          String type = (String) this.typeCombo.getSelectedItem();
          if (type != null)
            AProperties.setMachineProperty(uSMachine.getTypeKey(), type);
        }
      }
    }
    String idOrClass = HostSystemFunctionality.getHostSystemIdOrClass((String) this.hostSystemCombo.getSelectedItem());
    // the settings go either to the machine or to the global properties
    if (!this.saveCheck.isSelected()) {
      AProperties.setMachineProperty(strings[19], this.codeField.getText());
      AProperties.setMachineProperty(strings[20], this.enabledCheck.isSelected() ? strings[21] : strings[4]);
      if (idOrClass != null) {
        AProperties.setMachineProperty(strings[9], idOrClass);
      } else {
        AProperties.removeMachineProperty(strings[9]);
      }
      AProperties.remove(strings[9]);
    } else {
      AProperties.set(strings[19], this.codeField.getText());
      AProperties.set(strings[20], this.enabledCheck.isSelected() ? strings[21] : strings[4]);
      if (idOrClass != null) {
        AProperties.set(strings[9], idOrClass);
      } else {
        AProperties.remove(strings[9]);
      }
      AProperties.removeMachineProperty(strings[9]);
    }
    // Stores the host system's configuration only when the installed host system matches the
    // selection, with the same scope choice as above.
    if (hostSystemReady())
      HostSystemFunctionality.saveHostSystemConfigurations((String) this.hostSystemCombo.getSelectedItem(), AGlobal.getHostSystem(), this.settings, this.saveCheck.isSelected());
    int authIndex = this.authCombo.getSelectedIndex();
    // An index outside 0 to 2, such as -1 when nothing is selected, writes nothing.
    if (authIndex == 0) {
      AProperties.set(strings[7], "");
    } else if (authIndex == 1) {
      AProperties.set(strings[7], strings[6]);
    } else if (authIndex == 2) {
      AProperties.set(strings[7], strings[8]);
      AProperties.setMachineProperty(strings[14], this.authValueField.getText());
    }
    if (MiroriaLicense.isFeatureLicensed(strings[22])) {
      AProperties.setMachineProperty(strings[15], this.valueField.getText());
      AProperties.setMachineProperty(strings[16], this.unitCombo.getSelectedItem().toString());
      switch (this.intervalCombo.getSelectedIndex()) {
        case 0:
          AProperties.setMachineProperty(strings[3], "");
          break;
        case 1:
          AProperties.setMachineProperty(strings[3], strings[11]);
          break;
        case 2:
          AProperties.setMachineProperty(strings[3], strings[13]);
          break;
        case 3:
          AProperties.setMachineProperty(strings[3], strings[18]);
          break;
        case 4:
          AProperties.setMachineProperty(strings[3], strings[24]);
          break;
        case 5:
          AProperties.setMachineProperty(strings[3], "");
          break;
        default:
          break;
      }
    }
    // Without the module license the mode and argument settings are left as stored.
    if (!MiroriaLicense.isModuleLicensed(strings[23]))
      return;
    // the second entry is stored as 2, everything else as 0
    int mode = this.modeCombo.getSelectedIndex() == 1 ? 2 : 0;
    AProperties.setMachineProperty(strings[17], "" + mode);
    AProperties.setMachineProperty(strings[10], this.argsField.getText());
  }
}
