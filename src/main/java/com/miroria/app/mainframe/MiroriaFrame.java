/*
 * Builds and runs the main application window. The constructor shows a splash, applies the look
 * and feel and loops through licence checks before it builds the menu bar and registers the data
 * controller for system events. Startup then goes through initialiseDatabase, checkUpdate and
 * initialise. initialise reloads properties, restores the window bounds, sets the theme and fonts,
 * installs any measurement instrument, reloads the cached system tables when the locale or a
 * setting has changed, and rebuilds the menus from the user's access rights. showFrame depends on
 * the desktop that initialise creates, and tryExit and shutdown take apart plugins, sessions,
 * connections and the instance lock. The resource bundle, splash and freshStart flag are static
 * and shared by these steps.
 */
package com.miroria.app.mainframe;

import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.controls.AFileChooser;
import com.miroria.api.controls.Messages;
import com.miroria.api.controls.Splash;
import com.miroria.api.data.DictUserItem;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.OperatorList;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.data.Validation;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.framework.DataAccessController;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.ValidationActivationController;
import com.miroria.api.framework.ValidationActivationPolicy;
import com.miroria.api.framework.events.MiroriaEventListener;
import com.miroria.api.framework.events.MiroriaEventListenerManager;
import com.miroria.api.framework.events.MiroriaEventListenerManagerException;
import com.miroria.api.framework.events.MiroriaEventRegistrationValidator;
import com.miroria.api.framework.events.MiroriaEventType;
import com.miroria.api.framework.events.system.SystemEvent;
import com.miroria.api.framework.events.system.SystemEventNotifier;
import com.miroria.api.framework.plugin.MiroriaPlugin;
import com.miroria.api.framework.plugin.plugnplay_module.CurrentHostSystemContext;
import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayDaemonThreadModule;
import com.miroria.api.help.AHelp;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.USMachine;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.MiroriaTempDirectoryHlpr;
import com.miroria.api.setup.TempDirectoryHlpr;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ApplicationInformationProvider;
import com.miroria.api.utils.MiroriaIcons;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.MiroriaTheme;
import com.miroria.api.utils.AuditTrail;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.ExtensionFileFilter;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.SDate;
import com.miroria.api.utils.StringHlpr;
import com.miroria.api.utils.Version;
import com.miroria.api.utils.WAVFile;
import com.miroria.app.alist.PluginManager;
import com.miroria.app.datascreen.DataFrame;
import com.miroria.app.mainframe.resource.Resource;
import com.miroria.app.plist.PatientList;
import com.miroria.app.print.Printer;
import com.miroria.app.setup.SetupDialog;
import com.miroria.app.setup.ValidationActivationType;
import com.miroria.app.workstats.ExternalAudit;
import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.sun.java.swing.plaf.windows.resources.windows;
import com.sun.swing.internal.plaf.basic.resources.basic;
import com.sun.swing.internal.plaf.metal.resources.metal;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The desktop, the current records, the menu bar and the system event manager are all reached
 * through the framework interfaces this frame implements, so plugins and other modules can use
 * them through AGlobal without depending on this class.
 */
public class MiroriaFrame extends JFrame implements ApplicationInformationProvider, CurrentHostSystemContext,
		SystemEventNotifier, MiroriaEventRegistrationValidator, ValidationActivationController, AFrame {
	/**
	 * Shared bundle for every dialog and menu mnemonic; getResource reloads it when Lang reports
	 * it stale, and initialise replaces it for the current locale.
	 */
	static AResource resource;
	protected JMenuBar menuBar;
	protected MainDesktop desktop;
	protected MainMenuActionListener actionHandler = new MainMenuActionListener(this);
	protected MainMenuListener menuHandler = new MainMenuListener(this);
	JMenu windowMenu;
	protected LicenseClient licenseClient;
	/**
	 * Set only by the two-argument constructor and read through isLowResolution.
	 */
	private static boolean lowResolution;
	/**
	 * The locale and the strings[46] setting recorded when the system tables were last loaded;
	 * initialise compares against them to decide whether to load the tables again.
	 */
	private String cachedLocale;
	private String cachedSetting;
	WAVFile wavFile;
	/**
	 * Static so getParentComponent can parent dialogs on the splash while it is visible; showFrame
	 * and removeSplash dispose it and set it back to null.
	 */
	private static Splash splash;
	/**
	 * The update-zip version for which the database-is-newer warning was last shown; -1 means none
	 * yet, so the warning appears at most once for each update version.
	 */
	private static int updateVersion;
	/**
	 * shutdown closes this socket and clears it.
	 */
	public static ServerSocket lockSocket;
	/**
	 * True once initialise has applied saved bounds; showFrame maximises the window only while it
	 * is false.
	 */
	private boolean boundsRestored;
	/**
	 * While true, checkUpdate applies the update even when the database version already equals or
	 * exceeds the zip version; a successful update clears it.
	 */
	private static boolean freshStart;
	
	/**
	 * Dispatches SystemEvents such as SYSTEM_INIT, SYSTEM_LOGON and SYSTEM_EXIT to registered
	 * listeners; both constructors create it with this frame.
	 */
	MiroriaEventListenerManager eventManager;
	
	/**
	 * Modules started by startDaemonPlugins; cleanupPlugins calls cleanup on each of them during
	 * shutdown.
	 */
	ArrayList<PlugAndPlayDaemonThreadModule> daemonModules = new ArrayList<PlugAndPlayDaemonThreadModule>();
	/**
	 * Guards startDaemonPlugins so daemon modules start at most once per frame.
	 */
	private boolean daemonsStarted;
	
	public static boolean bypass;
	
	/**
	 * Holds 195 entries that are filled once by the static initialiser; indexes into it serve as
	 * property keys, resource keys, console messages and menu action commands across the class.
	 */
	private static final String[] strings = new String[195];
	
	/**
	 * The table is filled before the resource bundle is loaded, and updateVersion starts at -1 so
	 * no update warning counts as shown yet.
	 */
	static
	{
		// Encoded string table.
		for(int index = 0; index < strings.length; index++)
		{
			strings[index] = decode("");
		}
		resource = getResource();
		updateVersion = -1;
	}
	
	// Each character is XOR-ed with a five-value key cycling over the position.
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for(int index = 0; index < chars.length; index++)
		{
			int key;
			switch(index % 5)
			{
				case 0:
					key = 108;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 29;
					break;
				default:
					key = 27;
					break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * A minimal setup that only marks a fresh start, registers the frame with AGlobal and creates
	 * the event manager; it skips the licence, splash, menu bar and listener setup of the other
	 * constructor.
	 */
	public MiroriaFrame()
	{
		freshStart = true;
		AGlobal.setFrame(this);
		eventManager = new MiroriaEventListenerManager(this);
	}
	
	/**
	 * Performs all the startup work that must happen before initialise: splash, look and feel,
	 * licence, UI defaults, menu bar, close handling and event registration.
	 */
	public MiroriaFrame(boolean freshStart, boolean lowResolution)
	{
		super();
		eventManager = new MiroriaEventListenerManager(this);
		
		// Application events raised by the authentication manager are routed to the same action
		// handler that the menus use.
		AuthenticationMngr.setApplicationEventHandler(actionHandler);
		
		// The frame is registered with AGlobal early, so code called during the licence checks
		// below can already reach it.
		AGlobal.setFrame(this);
		AGlobal.setAppInfoProvider(this);
		
		MiroriaFrame.freshStart = freshStart;
		MiroriaFrame.lowResolution = lowResolution;
		
		Version v = new Version();
		v.loadFromClassPath(strings[163], strings[193]);
		String astName = AProperties.get(strings[173], strings[184]);
		// The three version numbers are joined with no separator, then a space and the build
		// comment follow; for example 2, 1 and 3 give "213 " plus the comment.
		String ver = v.getMajorVersion() + "" + v.getMinorVersion() + "" + v.getSubVersion() + " " + v.getBuildTypeComment();
		splash = new Splash(strings[169] + astName, ver);
		
		AProperties.load();
		new KunststoffLookAndFeel();
		// Applies the configured look and feel by its display name, with strings[92] as the
		// default when no name is stored.
		applyLookAndFeel(AProperties.get(strings[95], strings[92]));
		MiroriaIcons.setIconImages(this);
		
		// Each pass reads the licence again. Passes repeat through continue after the user loads a
		// file or requests a licence, and the loop ends only at the break once the licence is
		// valid or demo mode was chosen, or through System.exit.
		while(true)
		{
			boolean networkLicense = false;
			
			// Failures while reading are swallowed, so a missing or unreadable licence falls
			// through to the local branch and the validity dialog.
			try
			{
				MiroriaLicense.readLicense();
				networkLicense = MiroriaLicense.isNetworkLicense();
			}
			catch(Exception ex) {}
			
			// Network licence: the local licence state is reset and the server host comes from
			// properties. A missing host exits with code 1, a refused check exits with 2, and a
			// failure to reach the server exits with 3.
			if(networkLicense)
			{
				MiroriaLicense.createNewLicense();
				String licServerHost = AProperties.get(strings[177]);
				if(licServerHost == null)
				{
					ImageIcon icon = new ImageIcon(this.getClass().getResource(strings[164]));
					JOptionPane.showMessageDialog(this, resource.getString(strings[166]),
							resource.getString(strings[15]), JOptionPane.ERROR_MESSAGE, icon);
					System.exit(1);
				}
				else
				{
					// The server port is read from properties as an integer.
					licenseClient = LicenseClient.getInstance(licServerHost, AProperties.getInt(strings[158]));
					System.out.println(strings[165] + licServerHost);

					try
					{
						if(!licenseClient.checkLicense())
						{
							System.out.println(strings[187]);

							System.exit(2);
						}
					}
					catch(Exception ex)
					{
						System.out.println(strings[156]);
						ImageIcon icon = new ImageIcon(this.getClass().getResource(strings[164]));
						JOptionPane.showMessageDialog(this, MessageFormat.format(resource.getString(strings[159]),
										new Object[] { licServerHost }), resource.getString(strings[15]),
								JOptionPane.ERROR_MESSAGE, icon);
						System.exit(3);
					}
				}
			}
			else
			{
				System.out.println(strings[189]);
				try
				{
					// When reading fails, every licence error is joined, one per line, into a
					// single error report.
					if(!MiroriaLicense.readLicense())
					{
						StringBuilder sb = new StringBuilder();
						for(String st : MiroriaLicense.getErrors())
						{
							if(sb.length() > 0) { sb.append("\n"); }
							sb.append(st);
						}
						ErrorReport.write(sb.toString(), getTitle());
					}
				}
				catch(Exception ex)
				{
					System.out.println(strings[175]);
				}
			}

			// The option dialog offers three choices. Closing it exits with 0, option 1 loads a
			// licence file, option 2 requests a licence, and option 0, the default, or any other
			// value falls to demo mode.
			if(!MiroriaLicense.isValid())
			{
				String[] options = new String[] { resource.getString(strings[192]),
					resource.getString(strings[171]), resource.getString(strings[180]) };
				ImageIcon icon = new ImageIcon(getClass().getResource(strings[164]));
				int option = JOptionPane.showOptionDialog(this, resource.getString(strings[191]),
						resource.getString(strings[15]), JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE, icon, options, options[0]);
				if(option == JOptionPane.CLOSED_OPTION) { System.exit(0); }
				if(option == 1)
				{
					// Load a licence file chosen by the user.
					try
					{
						// The chooser opens in the directory last used for a licence, which is
						// stored as a machine property; cancelling leaves the file null and
						// restarts the loop.
						AFileChooser fc = new AFileChooser(
								AProperties.getMachineProperty(strings[186]));
						fc.setFileFilter(new ExtensionFileFilter(strings[185],
								strings[167]));
						fc.showOpenDialog(this);
						File file = fc.getSelectedFile();
						if(file == null) { continue; }
						// The directory is saved before the file is checked, so the next chooser
						// opens there even when this file is rejected.
						AProperties.setMachineProperty(strings[186],
								file.getParentFile().getPath());
						AProperties.save(false);
						// Licence state is reset before the chosen file is read. A network licence
						// found in a file is reset again and refused with a message, because only
						// local licence files are copied into place.
						MiroriaLicense.createNewLicense();

						if(!MiroriaLicense.readLicense(file)) { continue; }
						if(MiroriaLicense.isNetworkLicense())
						{
							MiroriaLicense.createNewLicense();
							JOptionPane.showMessageDialog(this, resource.getString(strings[179]),
									getTitle(), JOptionPane.INFORMATION_MESSAGE);
							continue;
						}
						// After the copy no continue follows, so control reaches the break and
						// leaves the loop.
						MiroriaLicense.copyLicenseFile(file);
						JOptionPane.showMessageDialog(this, resource.getString(strings[190]),
								getTitle(), JOptionPane.INFORMATION_MESSAGE);
					}
					catch(Exception ex)
					{
						ErrorReport.write(ex.getMessage(), getTitle());
						continue;
					}
				}
				else if(option == 2)
				{
					// After a request the loop repeats, so a licence installed by the request is
					// picked up on the next read.
					MiroriaLicense.requestLicense(null);
					continue;
				}
				else
				{
					// Demo mode falls through to the break and ends the loop.
					MiroriaLicense.demo();
				}
			}
			break;
		}

		// On Windows, a one-entry properties file is written once into a folder under a
		// system-property directory; if the file exists it is left untouched, and an I/O failure
		// is only printed.
		if(AGlobal.isWindows())
		{
			try
			{
				File dir = new File(System.getProperty(strings[176]), strings[168]);
				File f = new File(dir, strings[161]);
				if(!f.exists())
				{
					Properties p = new Properties();
					p.setProperty(strings[178], strings[181]);
					try(FileOutputStream out = new FileOutputStream(f))
					{
						p.store(out, strings[172]);
					}
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		// The content pane uses BorderLayout; initialise later adds the desktop with a constraint
		// string.
		getContentPane().setLayout(new BorderLayout(0, 0));

		UIManager.put(strings[182], new String[] { strings[174], strings[160] });

		menuBar = new JMenuBar();
		
		setJMenuBar(menuBar);
		// Fetched again because AProperties.load above may have changed what Lang needs.
		resource = getResource();

		UIManager.put(strings[87], getResource().getString(strings[77]));
		UIManager.put(strings[40], getResource().getString(strings[36]));
		UIManager.put(strings[108], resource.getString(strings[69]));

		// Integer UI defaults are set before any component that reads them is created.
		UIManager.put(strings[162], Integer.valueOf(300));
		UIManager.put(strings[183], Integer.valueOf(-1));
		
		// Adds three more resource bundles to the UIManager defaults so their keys resolve
		// together with the built-in ones.
		UIManager.getDefaults().addResourceBundle(strings[170]);
		UIManager.getDefaults().addResourceBundle(strings[188]);
		UIManager.getDefaults().addResourceBundle(strings[157]);

		// DO_NOTHING_ON_CLOSE leaves the close button to FrameCloseListener instead of disposing
		// the frame directly.
		addWindowListener(new FrameCloseListener(this));
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		addComponentListener(new ComponentResizeListener(this));
		
		// The data controller is registered for all five system event types, so it hears exit,
		// logon, logout, startup and init; a failed registration is reported rather than thrown.
		addEventListener(DataAccessController.getDataController(), SystemEvent.SystemEventType.SYSTEM_EXIT);
		addEventListener(DataAccessController.getDataController(), SystemEvent.SystemEventType.SYSTEM_LOGON);
		addEventListener(DataAccessController.getDataController(), SystemEvent.SystemEventType.SYSTEM_LOGOUT);
		addEventListener(DataAccessController.getDataController(), SystemEvent.SystemEventType.SYSTEM_STARTUP);
		addEventListener(DataAccessController.getDataController(), SystemEvent.SystemEventType.SYSTEM_INIT);
	}

	/**
	 * Checks the database by opening and closing a connection. On the first failure, if DBType is
	 * 1 and the licence is not a network licence, it starts a local server once and retries; a
	 * second failure, or any other configuration, rethrows. Trace: fail, then canStartServer
	 * becomes false, the server starts with an 8 s wait, and the retry either succeeds or throws.
	 */
	public static void setupDatabase() throws SQLException
	{
		// Properties are loaded on demand because this static method may run before any frame has
		// loaded them.
		if(!AProperties.initialised())
		{
			AProperties.load();
		}
		System.out.println(strings[155]);
		// Only one attempt is made to start a local database server.
		boolean canStartServer = true;
		while(true)
		{
			System.out.println(strings[153]);
			try
			{
				AGlobal.restartConnection();
				AGlobal.getConnectionEx().close();
			}
			catch(SQLException ex)
			{
				if(!canStartServer || AProperties.DBType() != 1 || MiroriaLicense.isNetworkLicense())
				{
					throw ex;
				}
				canStartServer = false;
				startDatabaseServer();
				continue;
			}
			System.out.println(strings[154]);
			return;
		}
	}

	/**
	 * Retries setupDatabase until it succeeds or the user chooses to exit. Each failure is
	 * reported in full first, then the message shown comes from the last exception in the
	 * SQLException chain.
	 */
	public void initialiseDatabase()
	{
		while(true)
		{
			try
			{
				setupDatabase();
				return;
			}
			catch(SQLException ex)
			{
				SQLException nxt = ex;
				ErrorReport.process(ex);
				SQLException following;
				while((following = nxt.getNextException()) != null)
				{
					nxt = following;
				}
				// prepare message for the user
				String msg = nxt.getMessage();
				String dbName = AProperties.get(strings[133]);
				// With a local licence or a configured database name, Yes opens the setup dialog
				// and retries, No retries straight away, and Cancel exits. A network licence with
				// no database name gets an error message and exits.
				if(!MiroriaLicense.isNetworkLicense() || dbName != null)
				{
					msg += resource.getString(strings[137]);
					int n = JOptionPane.showConfirmDialog(getParentComponent(), msg,
							resource.getString(strings[134]), JOptionPane.YES_NO_CANCEL_OPTION);
					if(n == JOptionPane.CANCEL_OPTION)
					{
						// doExit calls shutdown(true), which ends in System.exit(0), so the
						// continue below is not reached after Cancel.
						dispose();
						doExit();
					}
					if(n == JOptionPane.YES_OPTION)
					{
						new SetupDialog(this, true).setVisible(true);
					}
					continue;
				}
				String start = resource.getString(strings[136]);
				AGlobal.showMessageDialog(getParentComponent(), start + msg + resource.getString(strings[135]),
						strings[15], JOptionPane.ERROR_MESSAGE, true);
				dispose();
				doExit();
			}
		}
	}

	/**
	 * Tries up to three launch commands; only cmds[0] changes after each IOException, and the
	 * other arguments stay the same. A successful exec is followed by an 8 s sleep so the server
	 * can come up before setupDatabase retries; if all three fail nothing is reported and the
	 * retry rethrows.
	 */
	private static void startDatabaseServer()
	{
		if(AProperties.DBType() == 1 && !MiroriaLicense.isNetworkLicense())
		{
			// Try each command in turn until one can be executed.
			Runtime run = Runtime.getRuntime();
			String[] cmds = new String[] { strings[144],
					strings[145],
					strings[148] };
			try
			{
				run.exec(cmds);
				try
				{
					Thread.sleep(8000);
				}
				catch(InterruptedException iex) {}
			}
			catch(IOException ex)
			{
				cmds[0] = strings[146];
				try
				{
					run.exec(cmds);
					try
					{
						Thread.sleep(8000);
					}
					catch(InterruptedException iex) {}
				}
				catch(IOException ex2)
				{
					cmds[0] = strings[147];
					try
					{
						run.exec(cmds);
						try
						{
							Thread.sleep(8000);
						}
						catch(InterruptedException iex) {}
					}
					catch(IOException ex3) {}
				}
			}
		}
	}

	/**
	 * Loads the five system tables in a fixed order, exiting at the first that fails, then clears
	 * the patient list, chart and printer caches that depend on them. It records the locale and
	 * the strings[46] setting, so the next initialise skips the reload unless one of them changes.
	 */
	public void initialiseSystemTables()
	{
		UIManager.put(strings[87], resource.getString(strings[77]));
		UIManager.put(strings[40], resource.getString(strings[36]));
		UIManager.put(strings[108], resource.getString(strings[69]));
		
		System.out.println(strings[44]);
		if(!Text.load()) { doExit(); }
		System.out.println(strings[101]);
		if(!Lists.load()) { doExit(); }
		System.out.println(strings[67]);
		if(!Dictionary.load()) { doExit(); }
		System.out.println(strings[68]);
		if(!Validation.load()) { doExit(); }
		System.out.println(strings[76]);
		if(!DictUserItem.load()) { doExit(); }
		PatientList.clearCache();
		Chart.clearCache();
		Printer.reset();
		
		AGlobal.setClearCaches(false);
		cachedLocale = Lang.getCurrentLocale().toString();
		cachedSetting = AProperties.get(strings[46]);
	}

	/**
	 * The database comes first because initialise calls checkUpdate and may load tables, and both
	 * need a connection.
	 */
	public void initialiseFull()
	{
		initialiseDatabase();
		initialise();
	}
	
	public void initialise() { initialise(true); }
	
	/**
	 * With updateProperties true the properties are always reloaded; with false they are loaded
	 * only if not yet fully loaded.
	 */
	public void initialise(boolean updateProperties)
	{
		if(updateProperties)
		{
			AProperties.load();
		}
		else if(!AProperties.isFullyLoaded())
		{
			AProperties.load();
		}
		String className = Resource.class.getName();
		// The bundle is fetched before checkUpdate because its dialogs read resource strings; if
		// the update is refused or fails, the application exits.
		resource = (AResource)ResourceBundle.getBundle(className, Lang.getCurrentLocale());
		if(!checkUpdate())
		{
			doExit();
		}

		String localeLanguage = AProperties.get(strings[55]);
		// The language is changed only when the language property is present; strings[32] and
		// strings[53] are the defaults for the language and the second argument.
		if(localeLanguage != null)
		{
			String language = AProperties.get(strings[55], strings[32]);
			Lang.setLanguage(language, AProperties.get(strings[111], strings[53]));
		}

		// Try to restore window dimensions from previous session.
		Dimension screen = getToolkit().getScreenSize();
		String bounds = AProperties.getMachineProperty(strings[107]);
		if(bounds != null)
		{
			try
			{
				StringTokenizer st = new StringTokenizer(bounds, "");
				Rectangle rect = new Rectangle();
				rect.x = Integer.parseInt(st.nextToken());
				rect.y = Integer.parseInt(st.nextToken());
				rect.width = Integer.parseInt(st.nextToken());
				rect.height = Integer.parseInt(st.nextToken());
				if((rect.x >= 0) && (rect.y >= 0) &&
					(rect.x + rect.width <= screen.width) &&
					(rect.y + rect.height <= screen.height))
				{
					setBounds(rect);
					boundsRestored = true;
				}
			}
			catch(Exception ex) {}
		}
		// Otherwise the window is 8 px larger than the screen and placed at -4, -4, so its borders
		// sit just off screen until showFrame maximises it.
		if(!boundsRestored)
		{
			setSize(screen.width + 8, screen.height + 8);
			setLocation(-4, -4);
		}
		
		// Set minimum dimensions.
		setMinimumSize(new Dimension(800, 600));
		// Component orientation follows the current locale, so right-to-left locales mirror the
		// layout.
		applyComponentOrientation(ComponentOrientation.getOrientation(Lang.getCurrentLocale()));
		
		// Create the theme.
		String laf = AProperties.get(strings[95], strings[92]);
		String s = AProperties.get(strings[52], strings[93]);
		// The theme is set as Metal's current theme before applyLookAndFeel below, so it is in
		// force when the look and feel is installed.
		MiroriaTheme theme = new MiroriaTheme(s);
		MetalLookAndFeel.setCurrentTheme(theme);
		s = AProperties.get(strings[122], strings[113]);

		// Five named settings map to font steps +1, +2, -1, -2 and -3. strings[113], which is also
		// the default, picks the step from the frame width: above 1300 gives +1, below 760 gives
		// -2, below 1000 gives -1, and anything else gives 0. A width of 900 gives -1, and an
		// unrecognised value leaves 0.
		if(s != null)
		{
			int i = 0;
			if(s.equals(strings[47]))
			{
				i = 1;
			}
			else if(s.equals(strings[56]))
			{
				i = 2;
			}
			else if(s.equals(strings[96]))
			{
				i = -1;
			}
			else if(s.equals(strings[91]))
			{
				i = -2;
			}
			else if(s.equals(strings[45]))
			{
				i = -3;
			}
			else if(s.equals(strings[113]))
			{
				// Pick the font adjustment from the frame width.
				Dimension size = getSize();
				if(size.width > 1300)
				{
					i = 1;
				}
				else if(size.width < 760)
				{
					i = -2;
				}
				else if(size.width < 1000)
				{
					i = -1;
				}
			}
			theme.adjustFonts(i);
		}
		
		applyLookAndFeel(laf);
		UIManager.put(strings[121], new FontUIResource(strings[78], Font.PLAIN, 12));
		UIManager.put(strings[62], theme.getSecondary3());
		
		System.out.println(strings[99]);
		
		// Instantiate resource bundle.
		className = Resource.class.getName();
		// Fetched again because Lang.setLanguage above may have changed the current locale.
		resource = (AResource)ResourceBundle.getBundle(className, Lang.getCurrentLocale());
		if(resource == null)
		{
			doExit();
		}

		// If we're supporting measurements, instantiate and initialise the appropriate instrument.
		String measurementClassName = AProperties.getMachineProperty(strings[102]);
		if(measurementClassName != null && measurementClassName.length() > 0 &&
				MiroriaLicense.isFeatureLicensed(strings[97]))
		{
			try
			{
				Measurement measurement = USMachine.resolveClass(measurementClassName);
				if(measurement != null)
				{
					String name = measurement.getClass().getName();
					// resolveClass may return a different class than the one named, and its real
					// name is then stored for later runs.
					if(!name.equals(measurementClassName))
					{
						AProperties.setMachineProperty(strings[102], name);
					}

					// If we're using a different measurement class, get rid of the current instrument.
					Measurement instrument = AGlobal.getMeasurement();
					// An instrument of the same class keeps running and the new instance is not
					// installed; only a change of class stops the old one and installs the new.
					if((instrument != null) && !instrument.getClass().getName().equals(name))
					{
						instrument.stop();
					}

					// Allocate when there was no previous instance or the class changed.
					if((instrument == null) || !instrument.getClass().getName().equals(name))
					{
						AGlobal.setMeasurement(measurement);
						// The WAV file is created only when the instrument starts successfully; a
						// failure is just logged to the console.
						if(measurement.initialise(new MeasurementDataListener(this)))
						{
							System.out.println(strings[72] + measurementClassName + strings[74]);
							wavFile = new WAVFile(strings[124]);
						}
						else
						{
							System.out.println(strings[72] + measurementClassName + strings[84]);
						}
					}
				}
			}
			catch(Exception ex)
			{
				// Any failure during setup is reported together with the configured class name,
				// and the previous instrument state is kept.
				ErrorReport.process(ex, strings[34] + measurementClassName);
			}
		}
		else
		{
			Measurement instrument = AGlobal.getMeasurement();
			if(instrument != null)
			{
				instrument.stop();
				AGlobal.setMeasurement(null);
			}
		}

		// Update localisation information if necessary.
		boolean updateResources = false;
		String currentLocale = Lang.getCurrentLocale().toString();
		String currentSetting = AProperties.get(strings[46]);

		if(AGlobal.canClearCaches())
		{
			updateResources = true;
			AGlobal.setClearCaches(false);
		}
		else if((cachedLocale == null) || !cachedLocale.equals(currentLocale))
		{
			updateResources = true;
		}
		else if((cachedSetting == null) || !cachedSetting.equals(currentSetting))
		{
			updateResources = true;
		}
		if(updateResources)
		{
			UIManager.put(strings[87], resource.getString(strings[77]));
			UIManager.put(strings[40], resource.getString(strings[36]));
			UIManager.put(strings[108], resource.getString(strings[69]));

			// Every key of the Windows, Basic and Metal Swing resource bundles for the current
			// locale is copied into UIManager, so standard dialogs and controls follow the
			// application language.
			ResourceBundle bundle = ResourceBundle.getBundle(windows.class.getName(), Lang.getCurrentLocale());
			Enumeration<String> keys = bundle.getKeys();
			while(keys.hasMoreElements())
			{
				String key = keys.nextElement();
				UIManager.put(key, bundle.getString(key));
			}

			keys = (bundle = ResourceBundle.getBundle(basic.class.getName(), Lang.getCurrentLocale())).getKeys();
			while(keys.hasMoreElements())
			{
				String key = keys.nextElement();
				UIManager.put(key, bundle.getString(key));
			}

			keys = (bundle = ResourceBundle.getBundle(metal.class.getName(), Lang.getCurrentLocale())).getKeys();
			while(keys.hasMoreElements())
			{
				String key = keys.nextElement();
				UIManager.put(key, bundle.getString(key));
			}

			// The same load sequence as initialiseSystemTables; the snapshot is updated only after
			// all five tables have loaded.
			System.out.println(strings[44]);
			if(!Text.load()) { doExit(); }
			System.out.println(strings[101]);
			if(!Lists.load()) { doExit(); }
			System.out.println(strings[67]);
			if(!Dictionary.load()) { doExit(); }
			System.out.println(strings[68]);
			if(!Validation.load()) { doExit(); }
			System.out.println(strings[76]);
			if(!DictUserItem.load()) { doExit(); }
			PatientList.clearCache();
			Chart.clearCache();
			Printer.reset();
			cachedLocale = currentLocale;
			cachedSetting = currentSetting;
		}

		// Has the user set a custom background?
		String key = AProperties.get(strings[88], strings[7]);
		// When the background property equals strings[10], one UI default is copied from another;
		// any other value clears it.
		if(key.equals(strings[10]))
		{
			UIManager.put(strings[73], UIManager.get(strings[123]));
		}
		else
		{
			UIManager.put(strings[73], null);
		}
		// The desktop is created only once; later calls reuse it together with its internal
		// frames, live dragging and desktop manager.
		if(desktop == null)
		{
			System.out.println(strings[61]);
			desktop = new MainDesktop(this);
			getContentPane().add(strings[83], desktop);
			desktop.setDesktopManager(new DesktopManager());
			desktop.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
		}

		// Initialise launch screen.
		MainScreen launchScreen = MainScreen.valueOf(AProperties.getMachineProperty(strings[50], strings[70]));
		desktop.setScreen(launchScreen);

		// Set the title.
		String title = resource.getString(strings[15]);
		String dbName = AProperties.getDBName();
		if((dbName != null) && (dbName.length() > 0))
		{
			title += strings[79] + dbName;
		}
		System.out.println(strings[41]);
		setTitle(title);

		// If we're reinitialising, remove all menus first.
		menuBar.removeAll();

		JMenu menu = createMenu(strings[115]);
		// The modifiers are InputEvent mask values: 2 is CTRL_MASK, 8 is ALT_MASK and 0 means
		// none.
		addMenuItem(menu, strings[118], KeyEvent.VK_P, 2);
		if(AGlobal.checkCurrentUserAccess(2))
		{
			addMenuItem(menu, strings[58], KeyEvent.VK_S, 2);
			addMenuItem(menu, strings[94], KeyEvent.VK_F10, 0);
			// This item is added only when the user lacks right 21, the opposite of the other
			// checks here.
			if(!AGlobal.checkCurrentUserAccess(21))
			{
				addMenuItem(menu, strings[30], KeyEvent.VK_E, 2);
			}
		}
		if(AGlobal.checkCurrentUserAccess(4))
		{
			s = AProperties.get(strings[86]);
			if((s != null) && s.equals(strings[10]))
			{
				addMenuItem(menu, strings[109], 0, 0);
			}
		}
		menu.addSeparator();
			
		if(AGlobal.checkCurrentUserAccess(14))
		{
			addMenuItem(menu, strings[35], KeyEvent.VK_A, 2);
		}
		addMenuItem(menu, strings[104], KeyEvent.VK_L, 2);
		// The item is offered only for a local licence with DBType 1 or 8, the same condition
		// under which tryExit offers a backup.
		if(!MiroriaLicense.isNetworkLicense())
		{
			if(AProperties.DBType() == 1)
			{
				addMenuItem(menu, strings[100], KeyEvent.VK_B, 2);
			}
			else if(AProperties.DBType() == 8)
			{
				addMenuItem(menu, strings[100], KeyEvent.VK_B, 2);
			}
		}
		if(AGlobal.checkCurrentUserAccess(26))
		{
			addMenuItem(menu, strings[37], 0, 0);
		}
		JMenu submenu;
		if(AGlobal.checkCurrentUserAccess(16))
		{
			submenu = addSubMenu(menu, strings[48], 0, 0);
			addMenuItem(submenu, strings[90], 0, 0);
			addMenuItem(submenu, strings[60], 0, 0);
		}
		if(AGlobal.checkCurrentUserAccess(1))
		{
			submenu = addSubMenu(menu, strings[125], 0, 0);
			addMenuItem(submenu, strings[105], 0, 0);
			addMenuItem(submenu, strings[57], 0, 0);
		}
		addMenuItem(menu, strings[117], KeyEvent.VK_X, 8);

		menu = createMenu(strings[85]);
		addMenuItem(menu, strings[66], KeyEvent.VK_X, 2);
		addMenuItem(menu, strings[49], KeyEvent.VK_C, 2);
		addMenuItem(menu, strings[63], KeyEvent.VK_V, 2);
		menu.addSeparator();
		addMenuItem(menu, strings[82], KeyEvent.VK_Z, 2);
		addMenuItem(menu, strings[39], KeyEvent.VK_Y, 2);
		
		if(AGlobal.checkCurrentUserAccess(23))
		{
			menu.addSeparator();
			submenu = addSubMenu(menu, strings[38], 0, 0);
			// Case types are numbered from 1 to size inclusive, and each licensed set gets a
			// NumberedMenuItem carrying its number.
			for(int i = 1; i <= CaseTypes.size(); i++)
			{
				if(CaseTypes.isLicensed(CaseTypes.getSet(i)))
				{
					NumberedMenuItem menuItem = new NumberedMenuItem(this, i);
					submenu.add(menuItem);
					menuItem.addActionListener(actionHandler);
				}
			}
		}

		// Record Menu
		JMenu dataMenu = createMenu(strings[81]);
		addMenuItem(dataMenu, strings[103], KeyEvent.VK_F2, 0);
		addMenuItem(dataMenu, strings[119], KeyEvent.VK_F3, 0);
		addMenuItem(dataMenu, strings[120], KeyEvent.VK_F5, 0);
		addMenuItem(dataMenu, strings[65], KeyEvent.VK_F7, 0);
		addMenuItem(dataMenu, strings[116], KeyEvent.VK_F8, 0);
		// Offered only when the instrument setup above left a measurement installed.
		if(AGlobal.getMeasurement() != null)
		{
			addMenuItem(dataMenu, strings[80], KeyEvent.VK_F9, 0);
		}
		addMenuItem(dataMenu, strings[106], KeyEvent.VK_M, 8);
		addSubMenu(dataMenu, strings[33], 0, 0);
		addSubMenu(dataMenu, strings[71], 0, 0);
		if(AGlobal.checkCurrentUserAccess(18))
		{
			addMenuItem(dataMenu, strings[64], KeyEvent.VK_P, 8);
		}
		if(AGlobal.checkCurrentUserAccess(15))
		{
			addMenuItem(dataMenu, strings[98], 0, 0);
		}
		dataMenu.setVisible(false);

		// Image Menu
		createMenu(strings[0]).setVisible(false);

		windowMenu = createMenu(strings[112]);
		addMenuItem(windowMenu, strings[43], 0, 0);
		
		// Help Menu
		menu = createMenu(strings[54]);
		// Help items appear only when help content loads; the returned item is also wired as a
		// help button.
		if(AHelp.loadHelp(desktop))
		{
			addMenuItem(menu, strings[59], KeyEvent.VK_F1, 0);
			AHelp.enableHelpButton(addMenuItem(menu, strings[29], 0, 0), strings[51]);
		}
		addMenuItem(menu, strings[114], 0, 0);
		addMenuItem(menu, strings[75], 0, 0);
		addMenuItem(menu, strings[31], 0, 0);
		// The glue pushes every later menu to the right edge; addCustomMenu inserts plugin menus
		// just before this filler.
		menuBar.add(Box.createGlue());
		
		menu = createMenu(strings[42]);
		addMenuItem(menu, strings[104], 0, 0);
		addMenuItem(menu, strings[117], 0, 0);
		
		// Language Menu
		if(AProperties.getBool(strings[89]))
		{
			JMenu langMenu = new JMenu();
			langMenu.setIcon(Lang.getFlag(Lang.getCurrentLocale()));
			if(AGlobal.isMac())
			{
				langMenu.setText(Lang.getCurrentLocale().getDisplayLanguage());
			}
			menuBar.add(langMenu);
			String displayLang;
			LanguageMenuListener languageMenuListener = new LanguageMenuListener(this, langMenu);
			for(Locale locale: Lang.getSupportedLocales())
			{
				boolean access = AProperties.getBool(strings[110] + locale.toString()) ||
						locale.equals(Lang.getCurrentLocale());
				if(access)
				{
					ImageIcon flag = Lang.getFlag(locale);
					displayLang = locale.getLanguage() + "" + locale.getCountry();
					JMenuItem menuItem = new JMenuItem(flag);
					langMenu.add(menuItem);
					menuItem.setActionCommand(displayLang);
					menuItem.addActionListener(languageMenuListener);
					displayLang = locale.getDisplayCountry();
					if(displayLang.length() == 0)
					{
						displayLang = locale.getDisplayLanguage();
					}
					menuItem.setToolTipText(displayLang);
				}
			}
		}
		
		// SYSTEM_INIT is dispatched after every initialisation, so listeners see each rebuild and
		// not only the first.
		eventManager.dispatchEvent(new SystemEvent(AGlobal.getFrame(), SystemEvent.SystemEventType.SYSTEM_INIT));
		desktop.requestFocus();
		
		// Flips the static bypass flag on each initialise while AResource.verbose is set.
		if(AResource.verbose) { bypass = !bypass; }
	}

	/**
	 * Removing the menu first keeps repeated calls from adding it twice and places it just before
	 * the filler. With no filler the index is -1, which Container.add treats as the end. The
	 * method always returns false.
	 */
	@Override
	public boolean addCustomMenu(JMenu menu)
	{
		// Get the main application's menu.
		JMenuBar sysMB = getSystemMenuBar();
		if(sysMB != null && menu != null)
		{
			// Re-add the menu in front of the filler.
			sysMB.remove(menu);
			sysMB.add(menu, findFillerIndex(sysMB));
		}
		return false;
	}

	/**
	 * Returns the index of the last Box.Filler in the bar, or -1 when there is none.
	 */
	protected int findFillerIndex(JMenuBar menuBar)
	{
		int index = -1;
		for(int i = 0, count = menuBar.getMenuCount(); i < count; i++)
		{
			if(menuBar.getComponent(i) instanceof Box.Filler)
			{
				index = i;
			}
		}
		return index;
	}

	@Override
	public RecordTree getCurrentRecordTree()
	{
		DataFrame frame = getCurrentlySelectedFrame();
		return (frame != null) ? frame.getRecordTree() : null;
	}
	
	/**
	 * Returns the first selected DataFrame, or null when the desktop does not exist yet or the
	 * selected frame is some other kind.
	 */
	@Override
	public DataFrame getCurrentlySelectedFrame()
	{
		DataFrame currentFrame = null;
		if(desktop != null)
		{
			for(JInternalFrame iframe: desktop.getAllFrames())
			{
				if(iframe != null && iframe.isSelected() && iframe instanceof DataFrame)
				{
					currentFrame = (DataFrame) iframe;
					break;
				}
			}
		}
		return currentFrame;
	}

	public static boolean isLowResolution()
	{
		return lowResolution;
	}

	public boolean checkUpdate() { return checkUpdate(false); }

	/**
	 * Compares the version of a received update zip with the version stored in the database and
	 * applies the update when needed. It returns true when nothing needs doing or the update
	 * succeeds, and false when the user declines or an update step fails. When startup is true,
	 * all dialogs are suppressed.
	 */
	public boolean checkUpdate(boolean startup)
	{
		// Have we received an update zip?
		Connection connection = null;
		int files = new UpdateZipVersion().getVersion();
		System.out.print(strings[14]);
		// A zip version of 0 means no update is present, so nothing is checked.
		if(files == 0)
		{
			System.out.println(strings[16]);
			return true;
		}
		System.out.println(strings[21] + files);
		int num = 0;
		try
		{
			connection = AGlobal.getConnectionEx();
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(strings[17]);

			if(resultSet.next())
			{
				num = resultSet.getInt(1);
				// Warn that the database is newer than the update, unless already warned for this update.
				if(((updateVersion == -1) || (updateVersion != files)) && (num > files) && !startup)
				{
					updateVersion = files;
					AGlobal.showMessageDialog(this, resource.getString(
							strings[12]),
							resource.getString(strings[28]),
							JOptionPane.WARNING_MESSAGE, true);
				}

				// Returns early when the database is up to date, unless this is a fresh start.
				// With files=5 and num=5 the update is skipped, but if freshStart is true it still
				// runs with num=5.
				if((num >= files) && !freshStart)
				{
					resultSet.close();
					statement.close();
					System.out.println(strings[20] + num);
					return true;
				}
			}
			resultSet.close();
			statement.close();
		}
		catch(Exception ex)
		{
			// Fall through to the update.
		}
		finally
		{
			AGlobal.relinquishConnection(connection);
		}

		System.out.println(strings[20] + num);
		if(!startup)
		{
			String msg;
			if(num <= 0)
			{
				msg = resource.getString(strings[18]);
			}
			else
			{
				msg = MessageFormat.format(resource.getString(strings[24]), new Object[] { AGlobal.getDbModeName() });
			}
			// Any answer other than the first option aborts; initialise then exits the
			// application.
			if(Messages.yesNoDialog(strings[15], msg) != 0)
			{
				return false;
			}
		}
		try
		{
			connection = AGlobal.getConnectionEx();
			// Pass on connection so that we have access to the database.
			Updater updater = new Updater(connection, splash, num);
			if(!updater.doUpdate())
			{
				if(!startup)
				{
					AGlobal.showMessageDialog(this, updater.getError(),
							resource.getString(strings[22]),
							JOptionPane.ERROR_MESSAGE, true);
				}
				return false;
			}
			String[] updateFiles = updater.listUpdateFiles();
			if((updateFiles != null) && (updateFiles.length > 0))
			{
				for(String updateFile : updateFiles)
				{
					if(!startup)
					{
						int n = JOptionPane.showConfirmDialog(this,
								MessageFormat.format(resource.getString(strings[26]),
										new Object[] {updateFile}),
								strings[19],
								JOptionPane.YES_NO_CANCEL_OPTION);
						// Cancel stops the remaining files but still counts as success; No skips
						// only this file.
						if(n == JOptionPane.CANCEL_OPTION)
						{
							break;
						}
						if(n == JOptionPane.NO_OPTION)
						{
							continue;
						}
					}
					
					Updater fileUpdater = new Updater(connection, splash, num, updateFile);
					if(!fileUpdater.doUpdate())
					{
						if(!startup)
						{
							AGlobal.showMessageDialog(this, fileUpdater.getError(),
									resource.getString(strings[22]),
									JOptionPane.ERROR_MESSAGE, true);
						}
						return false;
					}
				}
			}
		}
		catch(SQLException sqlex)
		{
			ErrorReport.process(sqlex, strings[13], strings[27]);
			return false;
		}
		finally
		{
			AGlobal.relinquishConnection(connection);
		}
		// A failure to update the reports is reported but does not turn the result into false.
		try
		{
			UpdateReports.updateAll();
		}
		catch(Exception ex2)
		{
			ErrorReport.process(ex2, getTitle());
		}
		if(!startup)
		{
			AGlobal.showMessageDialog(this, resource.getString(strings[23]),
					strings[15], JOptionPane.INFORMATION_MESSAGE, true);
		}
		MiroriaLogger.log(Level.INFO, strings[25]);
		freshStart = false;
		return true;
	}


	public void setSplashVisible(boolean visible)
	{
		if(splash != null)
		{
			splash.setVisible(visible);
		}
	}

	
	/**
	 * Gets rid of the splash, shows the window, maximises it unless saved bounds were restored,
	 * and then runs the startup checks. If an update dialog was shown, the tip dialog is not. When
	 * the external audit runs, the method returns before the tip dialog.
	 */
	public void showFrame()
	{
		if(splash != null)
		{
			splash.setVisible(false);
			splash.dispose();
			splash = null;
		}
		setVisible(true);
		if(!boundsRestored)
		{
			setExtendedState(MAXIMIZED_BOTH);
		}
		desktop.requestFocus();
		
		// Check for update.
		boolean showStartupDialog = true;
		if(AProperties.get(strings[11], strings[7]).equals(strings[10]))
		{
			if(UpdateDialog.testForUpdate())
			{
				showStartupDialog = false;
			}
		}
		OperatorList.checkList();

		// Start auto logout option.
		String autoLogout = AProperties.get(strings[9], "");
		if(autoLogout.length() > 0)
		{
			if(!autoLogout.startsWith(""))
			{
				new AutoLogout(AProperties.getInt(strings[9], 20), actionHandler);
			}
		}
		
		ExternalAudit extAudit = new ExternalAudit();
		if(extAudit.shouldRun())
		{
			extAudit.run();
			return;
		}
		try
		{
			String enabled = AProperties.get(strings[8], strings[10]);
			if(enabled.equals(strings[10]) && showStartupDialog)
			{
				new TipDialog().setVisible(true);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Menus are appended to the bar in call order. The action command keeps the name it was given,
	 * which getMenu and the other lookups match, and the strings[194] name gets a plain menu
	 * titled with the current user's name.
	 */
	protected JMenu createMenu(String menuName)
	{
		JMenu menu = null;
		if(strings[194].equalsIgnoreCase(menuName))
		{
			menu = new JMenu();
			menu.setText(AGlobal.getCurrentUser().getUserName());
		}
		else
		{
			menu = new TranslatedMenu(this);
			menu.setText(menuName);
		}
		menu.setActionCommand(menuName);
		menu.setMnemonic(resource.getMnemonic(menuName));
		menuBar.add(menu);
		menu.addMenuListener(menuHandler);
		Lang.setOrientation(menu);
		return menu;
	}

	/**
	 * The item's text and action command are both set to the given name, and the action handler
	 * dispatches on that command. A keyCode of 0 means no accelerator. On the Mac mnemonics are
	 * skipped and the Ctrl modifier (2) becomes the command key (META_MASK). The item is returned
	 * for further wiring.
	 */
	protected JMenuItem addMenuItem(JMenu parentMenu, String menuItemName, int keyCode, int modifiers)
	{
		JMenuItem menuItem = new TranslatedMenuItem(this);
		menuItem.setText(menuItemName);
		menuItem.setActionCommand(menuItemName);
		if(!AGlobal.isMac())
		{
			menuItem.setMnemonic(resource.getMnemonic(menuItemName));
		}
		parentMenu.add(menuItem);
		menuItem.addActionListener(actionHandler);
		if(keyCode != 0)
		{
			// On the Mac the control modifier becomes the command key.
			if(AGlobal.isMac() && modifiers == 2)
			{
				modifiers = InputEvent.META_MASK;
			}
			menuItem.setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers));
		}
		Lang.setOrientation(menuItem);
		return menuItem;
	}

	/**
	 * Works like addMenuItem but adds no action listener, because a submenu only opens its
	 * children.
	 */
	protected JMenu addSubMenu(JMenu parentMenu, String menuItemName, int keyCode, int modifiers)
	{
		JMenu subMenu = new TranslatedMenu(this);
		subMenu.setText(menuItemName);
		subMenu.setActionCommand(menuItemName);
		if(!AGlobal.isMac())
		{
			subMenu.setMnemonic(resource.getMnemonic(menuItemName));
		}
		parentMenu.add(subMenu);
		if(keyCode != 0)
		{
			if(AGlobal.isMac() && modifiers == 2)
			{
				modifiers = InputEvent.META_MASK;
			}
			subMenu.setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers));
		}
		Lang.setOrientation(subMenu);
		return subMenu;
	}

	/**
	 * Unlike the other builders, this one looks the text up in the resource bundle directly and
	 * uses a plain JCheckBoxMenuItem.
	 */
	protected JMenuItem addCheckBoxMenuItem(JMenu parentMenu, String menuItemName, int keyCode, int modifiers)
	{
		JMenuItem menuItem = new JCheckBoxMenuItem();
		menuItem.setText(resource.getString(menuItemName));
		menuItem.setActionCommand(menuItemName);
		if(!AGlobal.isMac())
		{
			menuItem.setMnemonic(resource.getMnemonic(menuItemName));
		}
		parentMenu.add(menuItem);
		menuItem.addActionListener(actionHandler);
		if(keyCode != 0)
		{
			if(AGlobal.isMac() && modifiers == 2)
			{
				modifiers = InputEvent.META_MASK;
			}
			menuItem.setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers));
		}
		Lang.setOrientation(menuItem);
		return menuItem;
	}

	/**
	 * Shows the data menu and returns it.
	 * @return  The data menu.
	 */
	public JMenu getDataMenu()
	{
		for(Component component: menuBar.getComponents())
		{
			if(component instanceof JMenu)
			{
				JMenu menu = (JMenu)component;
				if(menu.getActionCommand().equals(strings[81]))
				{
					// Show the menu item.
					menu.setVisible(true);
					menuBar.repaint();
					return menu;
				}
			}
		}
		return null;
	}

	/**
	 * Shows the data menu only while a data frame is visible.
	 */
	public void updateDataMenu() {
		JMenu dataMenu = null;
        
        for(Component component: menuBar.getComponents()) {
            if(component instanceof JMenu) {
                JMenu menu = (JMenu)component;
                
                if(menu.getActionCommand().equals(strings[81])) {
                    dataMenu = menu;
                    break;
                }
            }
        }
        if(dataMenu == null) {
            return;
        }
        boolean visibleFrame = false;
        // Iterate over the frames in the desktop pane.
        for(JInternalFrame desktopPaneFrame: desktop.getAllFrames()) {
            if(desktopPaneFrame instanceof DataFrame) {
                DataFrame dataFrame = (DataFrame)desktopPaneFrame;
                if(!dataFrame.isIcon() && !dataFrame.isClosed()) {
                    visibleFrame = true;
                    break;
                }
            }
        }
        dataMenu.setVisible(visibleFrame);
        menuBar.repaint();
	}

	/**
	 * Sets the image menu's visibility and returns it, or null when it has not been built.
	 */
	public JMenu getImageMenu(boolean visible)
	{
		JMenu imageMenu = getImageMenu();
		if(imageMenu != null)
		{
			imageMenu.setVisible(visible);
		}
		menuBar.repaint();
		return imageMenu;
	}

	/**
	 * Matches the action command, which is the name the menu was created with, not its displayed
	 * text.
	 */
	public JMenu getMenu(String name)
	{
		for(Component component: menuBar.getComponents())
		{
			if(component instanceof JMenu)
			{
				JMenu menu = (JMenu)component;
				if(menu.getActionCommand().equals(name))
				{
					return menu;
				}
			}
		}
		return null;
	}

	@Override
	public JMenu getImageMenu()
	{
		for(Component component: menuBar.getComponents())
		{
			if(component instanceof JMenu)
			{
				JMenu menu = (JMenu)component;
				if(menu.getActionCommand().equals(strings[0]))
				{
					return menu;
				}
			}
		}
		return null;
	}
	
	/** Stores the bounds of the normal (not maximised) window; initialise restores them. */
	void storeBounds()
	{
		if(isShowing() && getExtendedState() == NORMAL)
		{
			Rectangle rect = getBounds();
			AProperties.setMachineProperty(strings[107], rect.x + "" + rect.y + "" + rect.width + "" + rect.height);
		}
	}

	/**
	 * The cursor is set on both the frame and the glass pane so it shows wherever the pointer is;
	 * the glass pane is visible only while busy.
	 */
	public final void setBusy(boolean busy)
	{
		Component glassPane = getGlassPane();
		Cursor glassCursor = busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		setCursor(glassCursor);
		glassPane.setCursor(glassCursor);
		glassPane.setVisible(busy);
	}

	/**
	 * Matches an installed look and feel by display name, ignoring case; an unknown name leaves
	 * the current one in place. updateComponentTreeUI restyles components that already exist.
	 */
	void applyLookAndFeel(String laf)
	{
		for(UIManager.LookAndFeelInfo info: UIManager.getInstalledLookAndFeels())
		{
			if(info.getName().equalsIgnoreCase(laf))
			{
				try
				{
					UIManager.setLookAndFeel(info.getClassName());
					SwingUtilities.updateComponentTreeUI(this);
				}
				catch(Exception ex)
				{
					ErrorReport.process(ex);
				}
				return;
			}
		}
	}
	
	/**
	 * Returns true if the record tree of any DataFrame is modified; all frames are scanned even
	 * after a match.
	 */
	public boolean modifiedRecords()
	{
		boolean modified = false;
		for(JInternalFrame iframe: desktop.getAllFrames())
		{
			if(iframe instanceof DataFrame)
			{
				RecordTree recordTree = ((DataFrame)iframe).getRecordTree();
				if(recordTree != null && recordTree.isModified())
				{
					modified = true;
				}
			}
		}
		return modified;
	}
	
	/**
	 * Counts every internal frame, not only data frames.
	 */
	public int getNumOpenFrames()
	{
		JInternalFrame[] iframes = desktop.getAllFrames();
		
		return (iframes != null) ? iframes.length : 0;
	}
	
	/**
	 * Closes all internal frames.
	 *
	 * @return false if a frame refused to close
	 */
	public boolean closeFrames(boolean backup)
	{
		if(backup)
		{
			Messages.setAutoClose(true);
		}
		try
		{
			for(JInternalFrame frame: desktop.getAllFrames())
			{
				try
				{
					if(frame.isIcon())
					{
						frame.setIcon(false);
					}
					frame.setSelected(true);
				}
				catch(PropertyVetoException pex) {}
				try
				{
					frame.setClosed(true);
				}
				catch(PropertyVetoException pex) { return false; }
			}
			return true;
		}
		finally
		{
			Messages.setAutoClose(false);
		}
	}

	/**
	 * Asks for a backup directory when the configured one is missing or not a directory; if the
	 * user gives none, the result is null and nothing happens. Otherwise it shows a centred
	 * borderless message window and hands the path, the window and tryExit to a DeletePathThread.
	 */
	void showBackupWindow(boolean tryExit)
	{
		// Ask for a backup path if the configured one is missing or not a directory.
		String backupPath = AProperties.get(strings[129]);

		boolean createPath = (backupPath == null) || (backupPath.length() == 0);
		if(!createPath)
		{
			File f = new File(backupPath);
			createPath = (!f.exists() || !f.isDirectory());
		}
		if(createPath)
		{
			backupPath = SetupDialog.getBackupPath();
			// Repaints the desktop at once so the area under the closed dialog does not stay blank
			// while the window opens.
			desktop.paintImmediately(desktop.getBounds());
		}
			
		if(backupPath != null)
		{
			String message = resource.getString(strings[132]) + backupPath;
			Dimension screen = getToolkit().getScreenSize();
			final JWindow window = new JWindow(this);
			window.getRootPane().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			JLabel logo = new JLabel("", SwingConstants.CENTER);
			logo.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			window.getContentPane().add(logo, strings[130]);
			URL url = this.getClass().getResource(strings[131]);
			logo.setIcon(new ImageIcon(url));
			JLabel messageLabel = new JLabel(message, SwingConstants.CENTER);
			messageLabel.setBorder(BorderFactory.createEmptyBorder(28, 8, 28, 28));
			window.getContentPane().add(messageLabel, strings[83]);
			window.pack();
			// Centres the window; for example, a 400 px wide window on a 1920 px screen sits at x
			// = 760.
			window.setLocation((screen.width - window.getWidth()) / 2, (screen.height - window.getHeight()) / 2);
			window.setVisible(true);
			window.toFront();
			
			(new DeletePathThread(this, backupPath, window, tryExit)).start();
		}
	}

	/**
	 * Properties are saved before the confirmation, so they are kept even if the user cancels.
	 */
	void tryExit()
	{
		// Prompt the end user to make sure that they want to exit.
		AProperties.save(false);
		if(Messages.yesNoDialog(resource.getString(strings[15]), resource.getString(strings[139])) != 0)
		{
			return;
		}
		try
		{
			// Attempt to close all open internal frames.
			if(!closeFrames(false))
			{
				return;
			}
			int backup = AProperties.getInt(strings[143], 0);
			// The archive comparison appears only when validation is enabled, the backup setting
			// is 2 and the user holds right 22.
			if((DataAccessController.getDataController().getValidationActivationPolicy() ==
					ValidationActivationPolicy.VALIDATION_ENABLED) && (backup == 2) &&
					AGlobal.checkCurrentUserAccess(22))
			{
				ArchiveDiffFrame archiveDiff = new ArchiveDiffFrame(this);
				if(archiveDiff.hasRows())
				{
					getDesktop().add(archiveDiff);
					archiveDiff.setVisible(true);
					return;
				}
			}

			HISInterface his = PatientList.getHISInterface();
			if(his != null)
			{
				// A failed HIS cleanup is only logged, whereas a failed host-system cleanup asks
				// the user whether to exit anyway.
				if(!his.cleanupHISInterface())
				{
					System.err.println(strings[141]);
				}
			}

			HostSystem hostSystem = AGlobal.getHostSystem();
			if(hostSystem != null)
			{
				if(!AGlobal.getHostSystem().cleanupHostSystemInterface())
				{
					if(Messages.yesNoDialog(resource.getString(strings[15]),
							resource.getString(strings[138])) != 0)
					{
						return;
					}
				}
			}
			// For a valid local licence with DBType 1 or 8, accepting the backup hands the exit
			// over to the backup window and thread, started with tryExit true.
			if(!MiroriaLicense.isNetworkLicense() && MiroriaLicense.isValid() &&
					((AProperties.DBType() == 1) || (AProperties.DBType() == 8)))
			{
				if(Messages.yesNoDialog(resource.getString(strings[15]),
						resource.getString(strings[140])) == 0)
				{
					showBackupWindow(true);
					return;
				}
			}
		}
		catch(Exception ex)
		{
			ErrorReport.process(ex);
		}

		// When a random tip loads, the main frame is hidden and shrunk, and shutdown(false)
		// releases resources without ending the process, so the tip window stays open.
		if(AProperties.get(strings[142], strings[7]).equals(strings[10]))
		{
			RandomTipFrame rndFrame = new RandomTipFrame();
			if(rndFrame.loadRandomTip())
			{
				setVisible(false);
				setSize(0, 0);
				rndFrame.setVisible(true);
				rndFrame.toFront();
				shutdown(false);
				return;
			}
		}
		shutdown(true);
	}

	/**
	 * Shuts down at once, without the confirmation, frame closing or backup prompts of tryExit.
	 */
	public void doExit()
	{
		shutdown(true);
	}
	
	/**
	 * Dispatches a logon event to registered system listeners.
	 */
	public void dispatchLogonEvent()
	{
		eventManager.dispatchEvent(new SystemEvent(AGlobal.getFrame(), SystemEvent.SystemEventType.SYSTEM_LOGON));
	}

	/**
	 * Shuts down in a fixed order: audit entry, then SYSTEM_EXIT while services are still up, then
	 * plugins, session, instrument and connection, then the window, licence client and lock
	 * socket. Each risky step has its own guard so a failure does not skip later ones. Only with
	 * singleMiroriaInstance true does it disconnect authentication and the database and call
	 * System.exit.
	 */
	void shutdown(boolean singleMiroriaInstance)
	{
		boolean audit = AProperties.getBool(strings[5]);
		if(audit)
		{
			new AuditTrail().store(0, 0, 'G');
		}
		
		eventManager.dispatchEvent(new SystemEvent(AGlobal.getFrame(), SystemEvent.SystemEventType.SYSTEM_EXIT));
		
		cleanupPlugins();
		try
		{
			AGlobal.closeCurrentUserSession();

			if(singleMiroriaInstance)
			{
				AGlobal.getAuthenticationProvider().disconnectAuthenticationProvider();
			}
		}
		catch(Throwable t)
		{
			MiroriaLogger.log(Level.WARNING, strings[3], t);
		}
		
		if(AGlobal.getMeasurement() != null)
		{
			AGlobal.getMeasurement().stop();
		}
		
		try
		{
			AGlobal.commitDatabaseConnection();
			AGlobal.shutdownConnectionThread();
		}
		catch(Throwable t)
		{
			ErrorReport.process(t);
		}
		
		dispose();
		if(licenseClient != null)
		{
			licenseClient.disconnect();
		}
		System.out.println(strings[4] + AGlobal.getMachineName() + strings[6] +
			DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(new Date()));
		
		try
		{
			if(lockSocket != null)
			{
				lockSocket.close();
			}
			lockSocket = null;
		}
		catch(Throwable t)
		{
			ErrorReport.process(t);
		}
		
		if(singleMiroriaInstance)
		{
			try
			{
				AGlobal.disconnectDatabase();
			}
			catch(Throwable t)
			{
				ErrorReport.process(t);
			}
			
			System.exit(0);
		}
	}
	
	public JDesktopPane getDesktop() { return desktop; }


	/**
	 * Help for a data frame is deferred to the event thread through invokeLater; with no frame,
	 * the general help topic is shown.
	 */
	void showHelpFor(DataFrame dataFrame)
	{
		if(dataFrame != null)
		{
			SwingUtilities.invokeLater(new HelpRunnable(this, dataFrame));
		}
		else { AHelp.showHelp(strings[2]); }
	}
	
	public static int OkCancelDialog(String message, String caption)
	{
		return Messages.optionDialog(message, caption, JOptionPane.OK_CANCEL_OPTION, getParentComponent());
	}
	
	/**
	 * Dialogs are parented on the splash while it is visible, so they are not hidden behind it
	 * during startup.
	 */
	public static Window getParentComponent()
	{
		return ((splash != null) && splash.isVisible()) ? splash : AGlobal.getFrame();
	}

	public void removeSplash()
	{
		// Make the splash invisible and remove from memory
		try
		{
			if(splash != null)
			{
				splash.setVisible(false);
				splash.dispose();
				splash = null;
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * A null auditInfo selects the store overload that takes no extra text.
	 */
	protected void storeAuditTrail(int clientId, int sessionId, char auditType, String auditInfo)
	{
		AuditTrail auditTrail = new AuditTrail();
		if(auditInfo == null)
		{
			auditTrail.store(clientId, sessionId, auditType);
		}
		else
		{
			auditTrail.store(clientId, sessionId, auditType, auditInfo);
		}
	}

	@Override
	public TempDirectoryHlpr getTempDirectoryHlpr()
	{
		// Returns a new helper on each call.
		return new MiroriaTempDirectoryHlpr();
	}
	
	@Override
	public JMenuBar getSystemMenuBar()
	{
		return getJMenuBar();
	}
	
	@Override
	public void addEventListener(MiroriaEventListener listener, SystemEvent.SystemEventType event)
	{
		// A registration the manager rejects is reported to ErrorReport instead of being thrown to
		// the caller.
		try
		{
			eventManager.registerListener(event, listener);
		}
		catch(MiroriaEventListenerManagerException aelmex)
		{
			ErrorReport.process(aelmex);
		}
	}

	@Override
	public boolean removeEventListener(MiroriaEventListener listener, SystemEvent.SystemEventType event)
	{
		return eventManager.unregisterListener(event, listener);
	}

	@Override
	public void removeEventListener(MiroriaEventListener listener)
	{
		eventManager.unregisterListener(listener);
	}

	@Override
	public boolean validateEventListenerRegistration(MiroriaEventType eventType,
			MiroriaEventListener listener)
	{
		// Only system event types are accepted; the listener itself is not checked.
		return eventType instanceof SystemEvent.SystemEventType;
	}

	@Override
	public RecordTree getCurrentlySelectedRecord()
	{
		return getCurrentRecordTree();
	}

	@Override
	public JDesktopPane getDesktopPane()
	{
		return getDesktop();
	}

	/**
	 * Returns a new list each call; with writableOnly, read-only trees are left out, and frames
	 * with no tree are always skipped.
	 */
	@Override
	public ArrayList<RecordTree> getCurrentlyOpenRecords(boolean writableOnly)
	{
		ArrayList<RecordTree> trees = new ArrayList<RecordTree>();
		for(JInternalFrame iframe: desktop.getAllFrames())
		{
			if(iframe instanceof DataFrame)
			{
				RecordTree recordTree = ((DataFrame)iframe).getRecordTree();
				if(recordTree != null)
				{
					if(!writableOnly || !recordTree.isReadOnly())
					{
						trees.add(recordTree);
					}
				}
			}
		}
		return trees;
	}

	/**
	 * When the policy is VALIDATE_ENABLED_DEPENDS and the type is by exam date, validation is
	 * active when the visit's exam date is on or after the configured activation date. An exam on
	 * the activation day itself counts as active, since it is not before that date. A missing date
	 * or setting gives false.
	 */
	@Override
	public boolean validationEnabledForExam(RecordTree recordTree, int visit)
	{
		boolean valActive = false;
		ValidationActivationPolicy valActPolicy = DataAccessController.getDataController()
				.getValidationActivationPolicy();
		if(valActPolicy == ValidationActivationPolicy.VALIDATE_ENABLED_DEPENDS)
		{
			if(getValidationActivationType() == ValidationActivationType.VALIDATION_BY_EXAM_DATE)
			{
				Variable visitDate = recordTree.get(strings[127], visit);
				if(visitDate != null)
				{
					Date exam = visitDate.toDate();
					if(exam != null)
					{
						String strValActDateSetting = AProperties.get(strings[126], null);
						if(strValActDateSetting != null)
						{
							try
							{
								SDate valActDate = new SDate(strValActDateSetting);
								SDate examDate = new SDate(exam);
								// Validation is active unless the exam is before the activation date.
								if(!examDate.before(valActDate))
								{
									valActive = true;
								}
							}
							catch(ParseException pexException)
							{
								MiroriaLogger.log(Level.SEVERE, strings[128]);
								DataAccessController.getDataController().setValidationActivationPolicy(
										ValidationActivationPolicy.VALIDATION_ENABLED);
								valActive = true;
							}
						}
					}
				}
			}
			return valActive;
		}
		// Outside the date-dependent policy, only VALIDATION_ENABLED returns true.
		if(valActPolicy == ValidationActivationPolicy.VALIDATION_ENABLED)
		{
			valActive = true;
		}
		return valActive;
	}

	/**
	 * The type is read from properties, defaulting to exam date, and an unrecognised value also
	 * falls back to exam date.
	 */
	public static ValidationActivationType getValidationActivationType()
	{
		return StringHlpr.getEnumFromString(ValidationActivationType.class, AProperties.get(strings[1],
				ValidationActivationType.VALIDATION_BY_EXAM_DATE.getIdString()),
				ValidationActivationType.VALIDATION_BY_EXAM_DATE);
	}

	/**
	 * Each module is cleaned up on its own, and a failure is logged so the remaining modules still
	 * get cleanup.
	 */
	private void cleanupPlugins()
	{
		for(PlugAndPlayDaemonThreadModule module: daemonModules)
		{
			try
			{
				module.cleanup();
			}
			catch(Throwable t)
			{
				MiroriaLogger.log(Level.SEVERE, strings[152], t);
			}
		}
	}

	/**
	 * Synchronized together with the daemonsStarted flag, so modules start at most once even if
	 * two threads call at the same time. The flag is set even when no module starts, so a later
	 * call never retries.
	 */
	public synchronized void startDaemonPlugins()
	{
		if(!daemonsStarted)
		{
			// Establish daemon plugins
			HashMap daemonVersions = PluginManager.getPluginManager().findLatestModules(
					strings[149]);
			if((daemonVersions != null) && (daemonVersions.size() > 0))
			{
				for(Object key: daemonVersions.keySet())
				{
					String daemonClassName = (String)key;
					if((daemonClassName != null) && (daemonClassName.length() > 0))
					{
						try
						{
							MiroriaPlugin plugin = PluginManager.getPluginManager().getLatestModuleTypeX(strings[149],
									daemonClassName);
							// Only plugins that are daemon thread modules are started; each runs
							// in its own DaemonWorker and is recorded for cleanup, and a failure
							// is logged with the class name.
							if((plugin != null) && (plugin instanceof PlugAndPlayDaemonThreadModule))
							{
								PlugAndPlayDaemonThreadModule daemonModule = (PlugAndPlayDaemonThreadModule)plugin;
								System.out.println(strings[151] + plugin.getPluginName());
								// Spawn a new DaemonWorker for daemon module execution
								new DaemonWorker(this, daemonModule).execute();
								daemonModules.add(daemonModule);
							}
						}
						catch(Throwable t)
						{
							MiroriaLogger.log(Level.SEVERE, strings[150] + daemonClassName, t);
						}
					}
				}
			}
			daemonsStarted = true;
		}
	}
	
	@Override
	public boolean isCurrentlyAutoCloseMode()
	{
		// Reports the auto-close mode of Messages, which closeFrames turns on while closing for a
		// backup.
		return Messages.isAutoClose();
	}
	
	/**
	 * The bundle is loaded lazily for the current locale whenever Lang says it needs loading;
	 * being static lets the static initialiser use it.
	 */
	public static AResource getResource()
	{
		if(Lang.resourceRequiresLoading(resource))
		{
			resource = (AResource)ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
		}
		return resource;
	}
}
