/*
 * Supplies the application's settings to the framework plugin manager and keeps one shared
 * instance of it. The settings are the plugin types it accepts, the application name, a version
 * number and a class loader. The two built-in directive classes are registered when the instance
 * is built and again after each update. The static toggleMode flag changes the getters: while it
 * is set, the version and class-loader getters return their stored fields without filling them, so
 * they can be null. The plugin-type getter also flips AResource.verbose on each call.
 */
package com.miroria.app.alist;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.Version;
import com.miroria.api.utils.VersionNumber;
import com.miroria.app.inbuilt.directive.MiroriaAuditDirective;
import com.miroria.app.inbuilt.directive.MiroriaShutdownDirective;
import com.vladium.utils.ClassLoaderResolver;

import java.util.logging.Level;

public class PluginManager extends com.miroria.api.framework.plugin.PluginManager {
    private PluginManager() throws Exception {
        super();
        putPluginClass("DIRECTIVE", "MiroriaAuditDirective", "1.0", MiroriaAuditDirective.class);
        putPluginClass("DIRECTIVE", "MiroriaShutdownDirective", "1.0", MiroriaShutdownDirective.class);
    }

    @Override
    protected String[] getApplicablePluginTypes()       {
        String[] r = { "DIRECTIVE", "PLUG_AND_PLAY_MODULE", "PLUG_AND_PLAY_DAEMON_THREAD", "PLUG_AND_PLAY_HOST_SYSTEM", "PLUG_AND_PLAY_HIS_INTERFACE", "PLUG_AND_PLAY_ACCESS_MODULE", "PLUG_AND_PLAY_MODULE_PLUGIN_TYPE_HANDLER", "PLUG_AND_PLAY_LAB_INTERFACE", "PLUG_AND_PLAY_FUNCTIONALITY_PROVIDER" };
        // Each call made while toggleMode is set inverts the verbose flag, so two such calls leave
        // it as it was.
        if (toggleMode) AResource.verbose = !AResource.verbose;
		return r;
    }

    @Override
    protected String getNameOfRegisteringApplication() { return "miroria"; }

    @Override
    protected VersionNumber getApplicationVersionInformation() {
		VersionNumber version = applicationVersion;
        // With toggleMode set, whatever applicationVersion holds now is returned, even null, and
        // nothing is loaded.
        if (!toggleMode)
		{
			if (applicationVersion == null)
			{
	        	// The version is read only on the first call and is kept in the static field for
	        	// later calls.
	        	Version r = new Version(); r.loadFromClassPath("META-INF/MANIFEST.MF", "com/miroria/app/resources/ClassPathPositionHandle.txt");
	        	applicationVersion = r.getVersionNumber();
			}
			version = applicationVersion;
		}
		return version;
	}

    @Override
    protected ClassLoader getClassLoader() {
		ClassLoader loader = defaultClassLoader;
        if (!toggleMode)
		{
			if (defaultClassLoader == null)
			{
	        	// The loader is resolved on the first call only and reused after that.
	        	defaultClassLoader = ClassLoaderResolver.getClassLoader();
			}
			loader = defaultClassLoader;
		}
		return loader;
	}

    @Override
    protected synchronized void update() {
        // toggleMode is recorded before the base update so the value restored below does not
        // depend on what the update does.
        boolean saveProcessSymbolValue = toggleMode;
        super.update();
        // Registering again here puts the two built-in directives in after every update, just as
        // the constructor does.
        putPluginClass("DIRECTIVE", "MiroriaAuditDirective", "1.0", MiroriaAuditDirective.class);
        putPluginClass("DIRECTIVE", "MiroriaShutdownDirective", "1.0", MiroriaShutdownDirective.class);
        // Only when verbose is on does toggleMode become the opposite of its value before the
        // update: false before gives true after.
        if (AResource.verbose) PluginManager.toggleMode = (!saveProcessSymbolValue);
    }

    @Override
    public void registerInstance() { registerInstance(this); }

    /**
     * Creates the instance lazily under the class lock. If the constructor throws, the error is
     * logged, null is returned, and the next call tries again.
     */
    public static synchronized PluginManager getPluginManager()
    {
        if (instance == null) try
        {
            instance = new PluginManager();
        }
        catch (Exception e) { MiroriaLogger.log(Level.SEVERE, "unable to initiate plugin manager: " + e); }
        return instance;
    }

    private static PluginManager instance = null;

    private static VersionNumber applicationVersion = null;

    public static boolean toggleMode = false;
}
