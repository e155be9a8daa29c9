package com.miroria.app.setup;

import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.plugin.MiroriaPluginTypes;
import com.miroria.api.framework.plugin.PluginContainer;
import com.miroria.api.framework.plugin.PluginManager;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.PropertiesEx;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The host systems the program can work with: those built in, known by their
 * class names, and those of plug-ins of the host system type. It names them
 * for the setup, gives the class or plug-in behind a name, and keeps the
 * configuration of a host system in the properties, globally or for this
 * machine.
 */
public class HostSystemFunctionality
{
	/** Where a host system comes from. */
	public enum HostSystemAvailability
	{
		INBUILT, PLUGIN
	}

	/** The prefix of the property that keeps a host system's configuration. */
	static final String CONFIGURATION_KEY = "hostsystem.configuration.";

	/** The host systems built into the program. */
	static final String[] INBUILT = {
		"com.miroria.app.interfaces.medialog.MedialogHostSystem",
		"com.miroria.app.interfaces.msh.MSH_HostSystem",
		"com.miroria.app.interfaces.sap.SAPOrder",
		"com.miroria.app.interfaces.ftpclient.FTPReport",
		"com.miroria.app.plist.interfaces.GSTThost",
		"com.miroria.app.plist.interfaces.RISOrder",
		"com.miroria.app.plist.interfaces.UHLInterface",
		"com.miroria.app.plist.interfaces.SEVInterface",
		"com.miroria.app.plist.interfaces.SONHOInterface"
	};

	private static final ArrayList<NameValuePair> hostSystems = new ArrayList<NameValuePair>();
	private static final Map<String, NameValuePair> byName = new HashMap<String, NameValuePair>();

	private HostSystemFunctionality()
	{
	}

	/** Builds the list of host systems: the built-in classes found, then the plug-ins. */
	public static synchronized void init()
	{
		hostSystems.clear();
		byName.clear();
		for(String className: INBUILT)
		{
			try
			{
				Class<?> type = Class.forName(className);
				if(HostSystem.class.isAssignableFrom(type))
				{
					add(new NameValuePair(type.getSimpleName(), type));
				}
			}
			catch(Throwable notPresent)
			{
				// a host system left out of this build
			}
		}
		PluginManager manager = PluginManager.getRegisteredInstance();
		if(manager != null)
		{
			HashMap<String, PluginContainer> plugins = manager.findLatestModules(MiroriaPluginTypes.PLUG_AND_PLAY_MODULE_HOST_SYSTEM);
			if(plugins != null)
			{
				for(PluginContainer plugin: plugins.values())
				{
					add(new NameValuePair(plugin.toString(), plugin));
				}
			}
		}
	}

	private static void add(NameValuePair pair)
	{
		hostSystems.add(pair);
		byName.put(pair.getName(), pair);
	}

	/** The host systems by name; their values are classes or plug-in containers. */
	public static synchronized Collection<NameValuePair> getHostSystemList()
	{
		return new ArrayList<NameValuePair>(hostSystems);
	}

	/** The name of the host system of the given class name or plug-in id, or null. */
	public static synchronized String getHostSystemName(String idOrClass)
	{
		for(NameValuePair pair: hostSystems)
		{
			if(idOrClass != null && idOrClass.equalsIgnoreCase(getIdOrClass(pair)))
			{
				return pair.getName();
			}
		}
		return null;
	}

	/** The class (built in) or the plug-in container of the named host system, or null. */
	public static synchronized Object getHostSystemTemplate(String name)
	{
		NameValuePair pair = name == null ? null : byName.get(name);
		return pair == null ? null : pair.getValue();
	}

	/** The class name or plug-in id of the named host system, or null. */
	public static synchronized String getHostSystemIdOrClass(String name)
	{
		NameValuePair pair = name == null ? null : byName.get(name);
		return pair == null ? null : getIdOrClass(pair);
	}

	public static synchronized HostSystemAvailability getHostSystemAvailability(String name)
	{
		Object template = getHostSystemTemplate(name);
		if(template instanceof Class)
		{
			return HostSystemAvailability.INBUILT;
		}
		if(template instanceof PluginContainer)
		{
			return HostSystemAvailability.PLUGIN;
		}
		return null;
	}

	private static String getIdOrClass(NameValuePair pair)
	{
		Object value = pair.getValue();
		if(value instanceof Class)
		{
			return ((Class<?>)value).getName();
		}
		return ((PluginContainer)value).descriptor.pluginId;
	}

	/** Reads the stored configuration of the named host system into the given properties. */
	public static void loadHostSystemConfigurations(String name, HostSystem hostSystem, PropertiesEx properties,
			boolean global)
	{
		String key = CONFIGURATION_KEY + name;
		String stored = global ? AProperties.get(key) : AProperties.getMachineProperty(key);
		properties.clear();
		if(stored == null)
		{
			return;
		}
		try
		{
			properties.load(new StringReader(stored));
		}
		catch(IOException ex)
		{
			ErrorReport.process(ex);
		}
	}

	/** Stores the configuration of the named host system, globally or for this machine. */
	public static void saveHostSystemConfigurations(String name, HostSystem hostSystem, PropertiesEx properties,
			boolean global)
	{
		String key = CONFIGURATION_KEY + name;
		StringWriter text = new StringWriter();
		try
		{
			properties.store(text, null);
		}
		catch(IOException ex)
		{
			ErrorReport.process(ex);
			return;
		}
		if(global)
		{
			AProperties.set(key, text.toString());
			AProperties.removeMachineProperty(key);
		}
		else
		{
			AProperties.setMachineProperty(key, text.toString());
			AProperties.remove(key);
		}
		AProperties.save();
	}
}
