/*
 * Keeps a registry of plugin classes found in a plugins folder under the user directory. The
 * registry is keyed by plugin type and id, then by version string, and hands out the newest entry
 * or a fresh instance of it. Lookups first call update, which rescans the folder at most every 15
 * seconds and only after 60 seconds without use. A scan offers each new or changed file first to
 * the built-in type handler, then to loaded handler plugins that implement the plug-and-play
 * interface. Each accepted description is checked against the application's name, version and
 * applicable types, given a class loader shared by its group, and stored with putPluginClass.
 */
package com.miroria.api.framework.plugin;

import com.miroria.api.framework.plugin.handler.BasicPluginDescription;
import com.miroria.api.framework.plugin.handler.PluginLoaderContext;
import com.miroria.api.framework.plugin.handler.PluginTypeHandlerModule;
import com.miroria.api.framework.plugin.handler.TargetInfo;
import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayPluginTypeHandlerModule;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.VersionNumber;
import com.vladium.utils.ClassLoaderResolver;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PluginManager {

    /**
     * Set by _getClassLoader on every call: it holds the subclass loader, or the resolver's loader
     * when the subclass returns null.
     */
    protected ClassLoader defaultClassLoader = null;
    /**
     * Filled once in the constructor from getApplicablePluginTypes; addPlugin rejects any
     * description whose type is not in this set.
     */
    private HashSet<String> applicableTypes = new HashSet<>();
    PluginLoaderContext loaderContext = null;
    /**
     * The first handler each scanned file is offered to; only files it rejects or fails to load
     * reach the plugin-provided handlers.
     */
    StandardMiroriaPluginTypeHandlerModule typeHandlerModule = null;
    /**
     * A second monitor, taken inside the synchronized public lookups around update and the lookup
     * that follows it.
     */
    Object lock = new Object();

    /**
     * A single process-wide manager, set only through the static registerInstance; a later call
     * replaces it, and it is null until one is registered.
     */
    private static PluginManager registeredInstance = null;
    /**
     * One class loader per group name, so plugins declaring the same group load through one loader
     * and can see each other's classes.
     */
    HashMap<String, PluginURLClassLoader> loadersByGroup = new HashMap<>();
    /**
     * Numbers the groups of plugins that declare none, so each such plugin gets a loader of its
     * own.
     */
    int groupCounter = 1;

    /**
     * Runs before any subclass constructor body, so the abstract methods reached from here must
     * not depend on subclass instance fields. The order of steps matters: the context must exist
     * and the applicable types must be filled before setupContext scans the folder, because
     * addPlugin reads both.
     */
    protected PluginManager() throws Exception {
        typeHandlerModule = new StandardMiroriaPluginTypeHandlerModule();

        // Bridges handler modules to this manager; every call delegates back, so handlers see the
        // subclass's current answers.
        loaderContext = new PluginLoaderContext() {
            @Override
            public VersionNumber getApplicationVersionInformation() {
                return PluginManager.this.getApplicationVersionInformation();
            }

            @Override
            public ClassLoader getClassLoader() {
                return PluginManager.this._getClassLoader();
            }

            @Override
            public String getNameOfRegisteringApplication() {
                return PluginManager.this.getNameOfRegisteringApplication();
            }

            @Override
            public HashSet<String> getApplicablePluginTypes() {
                // A copy is returned so handlers cannot change the set that addPlugin checks
                // against.
                return (HashSet<String>) applicableTypes.clone();
            }
        };

        setupApplicablePluginTypes();

        setupContext();

    }

    /**
     * A null array leaves the set empty, and then addPlugin accepts no plugin at all; duplicate
     * types collapse into one entry.
     */
    private void setupApplicablePluginTypes() {
        String[] atypes = getApplicablePluginTypes();

        if (atypes != null) {
            for (int i = 0; i < atypes.length; i++) {
                applicableTypes.add(atypes[i]);
            }
        }
    }

    public static PluginManager getRegisteredInstance() {
        return registeredInstance;
    }

    protected static void registerInstance(PluginManager pm) {
        PluginManager.registeredInstance = pm;
    }

    public void registerInstance() {
    }

    protected abstract String getNameOfRegisteringApplication();

    protected abstract VersionNumber getApplicationVersionInformation();

    protected abstract ClassLoader getClassLoader();

    protected abstract String[] getApplicablePluginTypes();

    /**
     * The full key is the type's partial key followed by the id, so all ids of one type share a
     * prefix and sit next to each other in sorted key order.
     */
    public static String createLookupMapKey(String moduleType, String moduleId) {
        return createModuleTypeLookupMapPartialKey(moduleType) + moduleId;
    }

    /**
     * The same delimiter encloses the type on both sides; this prefix is the range start that
     * _findLatestModules uses.
     */
    public static String createModuleTypeLookupMapPartialKey(String moduleType) {
        return stringTable[11] + moduleType + stringTable[11];
    }

    /**
     * Returns capture group 1 of the key pattern, or null when the whole key does not match; the
     * pattern is compiled again on each call.
     */
    public static String getModuleIdFromLookupKey(String key) {
        String moduleId = null;

        Pattern pattern = Pattern.compile(stringTable[36]);
        Matcher m = pattern.matcher(key);

        if (m.matches()) {
            moduleId = m.group(1);
        }

        return moduleId;
    }

    /**
     * Maps a type-and-id lookup key to that plugin's versions. The inner TreeMap sorts version
     * strings in String order, so lastKey is the version that sorts last.
     */
    protected HashMap<String, TreeMap<String, PluginContainer>> mapy = new HashMap<>();


    protected File pluginsDir = null;



    /**
     * Asks the subclass first and falls back to the resolver's loader when it returns null,
     * recording whichever loader is used in defaultClassLoader.
     */
    private ClassLoader _getClassLoader() {
        ClassLoader cl;
        cl = getClassLoader();

        if (cl == null) {
            cl = defaultClassLoader = ClassLoaderResolver.getClassLoader();
        } else {
            defaultClassLoader = cl;
        }

        return cl;
    }


    /**
     * When the step pattern matches, group 1 is kept and group 2 is parsed as an int and raised by
     * one, so groups "2." and "3" give "2.4". With no match the input comes back unchanged. Group
     * 2 must be digits within int range, or Integer.valueOf throws NumberFormatException.
     */
    private String getNextVersionStep(String ver) {
        String nextVer = ver;

        Pattern p = Pattern.compile(stringTable[12]);
        Matcher m = p.matcher(ver);

        if (m.matches()) {
            int minor = Integer.valueOf(m.group(2));

            minor++;

            nextVer = m.group(1) + minor;
        }

        return nextVer;
    }



    /**
     * The folder can be missing or removed after startup; update then reruns setupContext to
     * create it again.
     */
    private boolean isContextGood() {
        return pluginsDir != null && pluginsDir.isDirectory();
    }

    /**
     * Returns the class of the plugin of the type held in the first table entry, limited to
     * versions from versionNumber up to its next step.
     */
    public synchronized Class<?> findDirectiveType(String moduleType, String versionNumber) {
        Class<?> ret;

        synchronized (lock) {
            update();

            PluginContainer container = findLatestModuleTypeX(stringTable[0], moduleType, versionNumber);

            ret = container.clss;
        }

        return ret;
    }

    /**
     * Refreshes the registry, then returns the container of the newest version for each module id
     * of the type.
     */
    public synchronized HashMap<String, PluginContainer> findLatestModules(String moduleType) {
        synchronized (lock) {
            update();
            return _findLatestModules(moduleType);
        }
    }

    /**
     * Works on a sorted copy of the keys and takes the half-open range from the type's partial key
     * to that key plus a fixed suffix. Returns an empty map when no key falls in the range. It
     * does not call update, so a scan can use it without starting another refresh.
     */
    private synchronized HashMap<String, PluginContainer> _findLatestModules(String moduleType) {
        HashMap<String, PluginContainer> ret = new HashMap<>();

        String start = createModuleTypeLookupMapPartialKey(moduleType);
        String end = start + stringTable[35];

        TreeSet<String> allkeys;
        Set<String> keys2;
        String moduleKey, moduleId;
        TreeMap<String, PluginContainer> moduleSubMap;
        PluginContainer mod;
        allkeys = new TreeSet<>(mapy.keySet());
        keys2 = allkeys.subSet(start, end);

        for (Iterator<String> it = keys2.iterator(); it.hasNext(); ) {
            moduleKey = it.next();

            moduleSubMap = mapy.get(moduleKey);

            if (moduleSubMap != null) {
                moduleId = getModuleIdFromLookupKey(moduleKey);

                // Inner maps are created on first put and never emptied here, so lastKey always
                // finds an entry.
                mod = moduleSubMap.get(moduleSubMap.lastKey());

                ret.put(moduleId, mod);
            }
        }

        return ret;
    }

    /**
     * Refreshes, picks the newest version and returns a new instance with its description set.
     * Returns null when nothing is registered, when instantiation fails, or when a
     * license-activated plugin is not licensed.
     */
    public synchronized MiroriaPlugin getLatestModuleTypeX(String moduleType, String moduleId) {
        MiroriaPlugin ap = null;

        Class<?> clss;
        ClassLoader save;
        ClassLoader mcl;

        PluginContainer container;

        save = Thread.currentThread().getContextClassLoader();

        try {
            container = findLatestModuleTypeX(moduleType, moduleId);

            if (container != null) {
                clss = container.clss;

                mcl = container.descriptor.clssLoader;

                // The plugin's own loader becomes the thread's context loader while its
                // constructor runs, so constructor code that loads through the context loader
                // finds the plugin's classes. The finally block restores the caller's loader even
                // on failure.
                Thread.currentThread().setContextClassLoader(mcl);

                // Class.newInstance needs an accessible no-argument constructor and rethrows
                // whatever the constructor throws; the catch below logs that and leaves the result
                // null.
                MiroriaPlugin instance = (MiroriaPlugin) clss.newInstance();

                if (instance != null) {
                    instance.setDescription(container.descriptor);

                    // A license-activated plugin is handed out only if its license identifier is
                    // licensed; otherwise a warning is logged and null is returned.
                    if (instance instanceof LicenseActivatedModule) {
                        LicenseActivatedModule lam = (LicenseActivatedModule) instance;

                        if (MiroriaLicense.isCustomFeatureLicensed(lam.getLicenseIdentifier())) {
                            ap = instance;
                        } else {
                            MiroriaLogger.log(Level.WARNING, stringTable[3] + moduleType + "" + moduleId + stringTable[7]);
                        }
                    } else {
                        ap = instance;
                    }
                }
            }
        } catch (Throwable t) {
            MiroriaLogger.log(Level.SEVERE, stringTable[6] + moduleType + stringTable[4] + moduleId + stringTable[5] + t);
        } finally {
            Thread.currentThread().setContextClassLoader(save);
        }

        return ap;
    }

    /**
     * Does the same as getLatestModuleTypeX without refreshing, so the scan that calls it works on
     * the registry as it stands at that moment.
     */
    private synchronized MiroriaPlugin _getLatestModuleTypeX(String moduleType, String moduleId) {
        MiroriaPlugin ap = null;

        Class<?> clss;
        ClassLoader save;
        ClassLoader mcl;

        PluginContainer container;

        save = Thread.currentThread().getContextClassLoader();

        try {
            container = _findLatestModuleTypeX(moduleType, moduleId);

            if (container != null) {
                clss = container.clss;

                mcl = container.descriptor.clssLoader;

                Thread.currentThread().setContextClassLoader(mcl);

                MiroriaPlugin instance = (MiroriaPlugin) clss.newInstance();

                if (instance != null) {
                    instance.setDescription(container.descriptor);

                    if (instance instanceof LicenseActivatedModule) {
                        LicenseActivatedModule lam = (LicenseActivatedModule) instance;

                        if (MiroriaLicense.isCustomFeatureLicensed(lam.getLicenseIdentifier())) {
                            ap = instance;
                        } else {
                            MiroriaLogger.log(Level.WARNING, stringTable[3] + moduleType + "" + moduleId + stringTable[7]);
                        }
                    } else {
                        ap = instance;
                    }
                }
            }
        } catch (Throwable t) {
            MiroriaLogger.log(Level.SEVERE, stringTable[6] + moduleType + stringTable[4] + moduleId + stringTable[5] + t);
        } finally {
            Thread.currentThread().setContextClassLoader(save);
        }

        return ap;
    }

    /**
     * Refreshes, then returns the container of the newest version, or null when this type and id
     * were never registered.
     */
    public synchronized PluginContainer findLatestModuleTypeX(String moduleType, String moduleId) {
        PluginContainer container = null;

        synchronized (lock) {
            update();

            container = _findLatestModuleTypeX(moduleType, moduleId);
        }

        return container;
    }

    /**
     * A plain lookup with no refresh, shared by the refreshing and the non-refreshing paths.
     */
    private synchronized PluginContainer _findLatestModuleTypeX(String moduleType,
                                                                String moduleId) {
        PluginContainer container = null;

        String key = createLookupMapKey(moduleType, moduleId);

        TreeMap<String, PluginContainer> moduleTypeSubMap = mapy.get(key);

        if (moduleTypeSubMap != null) {
            container = moduleTypeSubMap.get(moduleTypeSubMap.lastKey());
        }

        return container;
    }

    /**
     * Limits versions to those from moduleVersion up to, but not including, its next step. For
     * example, "2.3" with next step "2.4" covers "2.3" and "2.3.1" in String order, and the one
     * that sorts last is returned.
     */
    protected synchronized PluginContainer findLatestModuleTypeX(String moduleType,
                                                                 String moduleId, String moduleVersion) {
        PluginContainer container = null;

        update();

        String key = createLookupMapKey(moduleType, moduleId);

        TreeMap<String, PluginContainer> moduleTypeSubMap = mapy.get(key);

        if (moduleTypeSubMap != null) {
            SortedMap<String, PluginContainer> submap = moduleTypeSubMap.subMap(moduleVersion,
                    getNextVersionStep(moduleVersion));

            container = submap.get(submap.lastKey());
        }

        return container;
    }

    /**
     * Files the class under its type and id at its version. An existing entry with the same
     * version is replaced and returned; otherwise null is returned.
     */
    public synchronized PluginContainer putPluginClass(PluginDescription descriptor,
                                                       Class<?> clss) throws MalformedURLException {
        String key = createLookupMapKey(descriptor.pluginType, descriptor.pluginId);

        TreeMap<String, PluginContainer> moduleTypeSubMap = mapy.get(key);

        if (moduleTypeSubMap == null) {
            moduleTypeSubMap = new TreeMap<>();

            mapy.put(key, moduleTypeSubMap);
        }

        return moduleTypeSubMap.put(descriptor.pluginVer, new PluginContainer(descriptor, clss));
    }

    /**
     * Registers the class with an empty display name.
     */
    public synchronized PluginContainer putPluginClass(String moduleType, String moduleId,
                                                       String moduleVersion, Class<?> clss) {
        return putPluginClass("", moduleType, moduleId, moduleVersion, clss);
    }

    /**
     * Used for classes registered directly from code. It builds a description from the class
     * itself, taking its defining loader and the application's name and version as owner. Like the
     * other overload, it replaces and returns any entry at the same version.
     */
    public synchronized PluginContainer putPluginClass(String name, String moduleType,
                                                       String moduleId, String moduleVersion, Class<?> clss) {


        String key = createLookupMapKey(moduleType, moduleId);

        TreeMap<String, PluginContainer> moduleTypeSubMap = mapy.get(key);

        if (moduleTypeSubMap == null) {
            moduleTypeSubMap = new TreeMap<>();

            mapy.put(key, moduleTypeSubMap);
        }

        String ownApp = loaderContext.getNameOfRegisteringApplication();
        VersionNumber ownVer = loaderContext.getApplicationVersionInformation();

        PluginDescription d = new PluginDescription();
        d.classImplementation = clss.getName();
        d.clssLoader = clss.getClassLoader();
        d.pluginId = moduleId;
        d.pluginType = moduleType;
        d.pluginVer = moduleVersion;
        d.ownerApplication = ownApp;
        d.ownAppVersion = ownVer;
        d.name = name;

        return moduleTypeSubMap.put(moduleVersion, new PluginContainer(d, clss));
    }



    /**
     * lastUpdateTime is when the folder was last scanned and lastUseTime is the previous call to
     * _update; both are compared in whole seconds.
     */
    protected GregorianCalendar lastUpdateTime;
    protected GregorianCalendar lastUseTime;

    /**
     * Maps each file to the lastModified value it had when a handler last loaded it; a file whose
     * current value equals the stored one is skipped on later scans.
     */
    protected HashMap<File, Long> inUseFileCache = new HashMap<>();

    /**
     * These are seconds, not milliseconds, because _update divides every time by 1000.
     */
    protected static int iNUM_SECS_BETWEEN_UPDATES = 15;
    protected static int iNUM_SECS_WAIT_AFTER_USE = 60;



    /**
     * Both times start far in the past so that the first _update scans. The plugins folder is
     * created under the user directory if it is absent. If it is still not a directory, pluginsDir
     * is cleared, scanning does nothing, and update retries this setup on its next call.
     */
    protected void setupContext() {
        lastUpdateTime = new GregorianCalendar(1975, 12, 22);
        lastUseTime = new GregorianCalendar(1975, 12, 22);

        pluginsDir = new File(AGlobal.getUserDir(), stringTable[14]);

        if (pluginsDir != null) {
            pluginsDir.mkdir();

            if (!pluginsDir.isDirectory()) {
                pluginsDir = null;
            }

            _update();
        }
    }

    protected synchronized void update() {
        if (!isContextGood()) {
            setupContext();
        } else {
            _update();
        }
    }

    /**
     * Scans only when more than 15 seconds have passed since the last scan and more than 60 since
     * the previous call. Because lastUseTime is reset on every call, calls less than 60 seconds
     * apart keep postponing the scan. For example, with the last scan at 50 and the previous call
     * at 100, a call at 170 gives 120 > 15 and 70 > 60, so it scans; a call at 130 gives 30, which
     * is not over 60, so it skips.
     */
    private synchronized void _update() {
        GregorianCalendar now = new GregorianCalendar();

        long nowInMillis = now.getTimeInMillis() / 1000;
        long lastUpdateMillis = lastUpdateTime.getTimeInMillis() / 1000;
        long lastUseMillis = lastUseTime.getTimeInMillis() / 1000;

        lastUseTime = now;

        if ((nowInMillis - lastUpdateMillis) > iNUM_SECS_BETWEEN_UPDATES
                && ((nowInMillis - lastUseMillis) > iNUM_SECS_WAIT_AFTER_USE)) {

            scanPluginsDir();
            lastUpdateTime = new GregorianCalendar();
        }
    }


    /**
     * Starts by treating every previously loaded file as gone and strikes off each one the listing
     * visits. The files left over were loaded before but are no longer in the folder, and each
     * gets a warning; their classes stay registered.
     */
    void scanPluginsDir() {
        if (pluginsDir != null) {

            final HashSet<File> missingFiles = new HashSet<>();

            missingFiles.addAll(inUseFileCache.keySet());

            File[] allFiles;

            // Files taken by the standard handler are filtered out; the rest go to the other handlers.
            allFiles = pluginsDir.listFiles(new FileFilter() {
                // Runs as a side effect of listing. A new or changed file that the built-in
                // handler takes and loads is cached and left out of the result, and so is any
                // unchanged file. The returned array therefore holds only new or changed files
                // that the built-in handler did not load.
                @Override
                public boolean accept(File pathname) {
                    boolean accept = false;

                    boolean fileChanged;

                    Long fileLastModified = inUseFileCache.get(pathname);
                    Long pathNameLastModified = pathname.lastModified();

                    fileChanged = (fileLastModified == null) ||
                            !(pathNameLastModified.equals(fileLastModified));

                    // Being visited proves the file still exists, whatever happens to it next.
                    missingFiles.remove(pathname);

                    if (fileChanged) {
                        if (typeHandlerModule.handles(pathname, loaderContext)) {

                            if (addAsPlugin(pathname, typeHandlerModule)) {

                                inUseFileCache.put(pathname, pathNameLastModified);

                                accept = true;
                            }
                        }
                    } else {

                        accept = true;
                    }

                    return !accept;
                }
            });

            // listFiles returns null on an I/O error, and then the plugin handlers are skipped.
            if (allFiles != null && allFiles.length > 0) {
                loadOtherPluginTypeHandlers(allFiles);
            }

            for (Iterator<File> it = missingFiles.iterator(); it.hasNext(); ) {
                File thisFile = it.next();

                MiroriaLogger.log(Level.WARNING, stringTable[8] + thisFile.getAbsolutePath() + stringTable[10]
                        + stringTable[9]);
            }
        }
    }

    /**
     * Each registered handler plugin is instantiated and offered the remaining files, including
     * handlers the built-in handler loaded earlier in this same scan. A file loaded by one handler
     * is removed from the list, so later handlers never see it. Handler order follows HashMap
     * iteration, so when two handlers would both take a file, which one gets it is not fixed.
     */
    void loadOtherPluginTypeHandlers(File[] allFiles) {
        HashMap<String, PluginContainer> found = _findLatestModules(stringTable[2]);

        if (found != null && found.size() > 0) {
            ArrayList<File> fileList = new ArrayList<>(Arrays.asList(allFiles));

            Set<String> moduleIds;
            String moduleId;
            MiroriaPlugin ap = null;
            PlugAndPlayPluginTypeHandlerModule potentialHandler = null;

            moduleIds = found.keySet();

            for (Iterator<String> it = moduleIds.iterator(); it.hasNext(); ) {
                moduleId = it.next();

                // Ids come from lookup keys through the key pattern and are null when a key does
                // not match.
                if ((moduleId != null) && (moduleId.length() > 0)) {
                    ap = _getLatestModuleTypeX(stringTable[2], moduleId);

                    try {
                        // Plugins of the handler type that do not implement the plug-and-play
                        // interface are passed over.
                        if (ap != null && ap instanceof PlugAndPlayPluginTypeHandlerModule) {
                            potentialHandler = (PlugAndPlayPluginTypeHandlerModule) ap;

                            File pathName;
                            Long fileLastModified;
                            Long pathNameLastModified;
                            boolean nextHandler;

                            for (Iterator<File> itf = fileList.iterator(); itf.hasNext(); ) {
                                pathName = itf.next();

                                fileLastModified = inUseFileCache.get(pathName);
                                pathNameLastModified = pathName.lastModified();

                                nextHandler = (fileLastModified == null) ||
                                        !(pathNameLastModified.equals(fileLastModified));

                                if (nextHandler) {
                                    if (potentialHandler.handles(pathName, loaderContext)) {
                                        if (addAsPlugin(pathName, potentialHandler)) {
                                            inUseFileCache.put(pathName, pathNameLastModified);

                                            itf.remove();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // A failure in one handler is logged, and the loop goes on with the next
                        // handler.
                        MiroriaLogger.log(Level.WARNING, stringTable[1], e);
                    }
                }
            }
        }
    }


    /**
     * Returns true when at least one of the per-type descriptions is registered; a null
     * description from the handler means the file is not a plugin for that handler.
     */
    private boolean addAsPlugin(File file, PluginTypeHandlerModule handlerModule) {
        boolean success = false;

        BasicPluginDescription description;
        ArrayList<PluginDescription> al = new ArrayList<>();

        description = handlerModule.getPluginDescription(file, loaderContext);

        if (description != null) {
            fillDescriptionList(al, description);

            for (Iterator<PluginDescription> it = al.iterator(); it.hasNext(); ) {
                PluginDescription pd = it.next();

                if (addPlugin(pd, handlerModule)) {
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * A description can list several types in one string. It is split on a separator pattern, and
     * each non-empty part becomes its own description carrying the application's name and version,
     * so one file can register under each of its types.
     */
    private void fillDescriptionList(ArrayList<PluginDescription> al,
                                     BasicPluginDescription desc) {
        String[] moduleTypes = null;

        moduleTypes = desc.pluginType.split(stringTable[29]);

        String ownApp = loaderContext.getNameOfRegisteringApplication();
        VersionNumber ownVer = loaderContext.getApplicationVersionInformation();

        for (int i = 0; i < moduleTypes.length; i++) {
            if (moduleTypes[i] != null && moduleTypes[i].length() > 0) {
                al.add(new PluginDescription(desc, moduleTypes[i], ownApp, ownVer));
            }
        }
    }

    /**
     * Registers only when the target list is empty or names this application, the version lies
     * inside the target range, and the type is one of the applicable types. A version lookup that
     * throws leaves the version null, which versionOk accepts.
     */
    private boolean addPlugin(PluginDescription description,
                              PluginTypeHandlerModule handlerModule) {
        boolean success = false;

        VersionNumber ownversion = null;

        try {
            ownversion = getApplicationVersionInformation();
        } catch (Exception e1) {
            MiroriaLogger.log(Level.SEVERE, stringTable[23], e1);
        }

        try {
            if (description != null) {
                boolean nameMatch = targetOk(description.targets);

                boolean versionMatch = versionOk(ownversion, description.targets);

                if (nameMatch && versionMatch && description.pluginType != null &&
                        applicableTypes.contains(description.pluginType)) {
                    // Must run before getPluginClass, because that call receives the class loader
                    // this step stores in the description.
                    handlePluginGroupContext(description, handlerModule);

                    Class<?> clss = handlerModule.getPluginClass(description,
                            description.clssLoader,
                            loaderContext);

                    if (clss != null) {
                        // put returns the entry it replaced, so the info line is logged only when
                        // an earlier class at the same version is overwritten.
                        if (putPluginClass(description, clss) != null) {
                            MiroriaLogger.log(Level.INFO, stringTable[15] + description.pluginId + stringTable[24]
                                    + description.pluginVer);
                        }

                        // Success does not depend on replacement: any non-null class counts.
                        success = true;
                    }
                } else if ((nameMatch && !versionMatch) ||
                        description.pluginType == null ||
                        (nameMatch && !applicableTypes.contains(description.pluginType))) {
                    // Built only for certain rejections: a matching name with the wrong version, a
                    // missing type, or a type this application does not accept. A plugin aimed
                    // only at other applications is skipped with no log at all.
                    String problem = stringTable[16] + description.name + stringTable[22] +
                            description.pluginType + stringTable[21];


                    problem += (description.clssLocationFile != null) ?
                            description.clssLocationFile.getName() : "";
                    problem += stringTable[17];

                    if (nameMatch && !versionMatch) {
                        TargetInfo targetInfo = getApplicableTarget(description.targets);

                        problem += (stringTable[27] + targetInfo != null
                                ? targetInfo.targetVersion
                                : (stringTable[18] + targetInfo != null ? targetInfo.targetUntilVersion : (
                                stringTable[25] + ownversion.toString() + stringTable[19])));
                    }

                    if (description.pluginType == null) {
                        problem += stringTable[28];
                    }

                    if (nameMatch && !applicableTypes.contains(description.pluginType)) {
                        problem += stringTable[26];
                    }

                    MiroriaLogger.log(Level.CONFIG, problem);
                }
            }
        } catch (NoClassDefFoundError e) {
            // These three errors are printed to standard error instead of being logged, and
            // success stays false.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            MiroriaLogger.log(Level.SEVERE, stringTable[20], e);
        }

        return success;
    }

    /**
     * Ungrouped plugins take the next counter value, so the first two get "1" and "2" plus a fixed
     * suffix and each gets its own loader. Named groups get a different fixed suffix. The group
     * string is rewritten in the description itself.
     */
    private void handlePluginGroupContext(PluginDescription description,
                                          PluginTypeHandlerModule handlerModule) {
        PluginURLClassLoader urlClassLoader;

        if ((description.group != null) && (description.group.length() != 0)) {
            description.group += stringTable[34];
        } else {
            description.group = "" + (groupCounter++) + stringTable[31];
        }

        // Grouped plugins share one PluginURLClassLoader, whose parent comes from the handler that
        // created it; later members add their jar to it.
        urlClassLoader = loadersByGroup.get(description.group);

        try {
            // A null clssLocationFile throws a NullPointerException here. This method does not
            // catch it, and it reaches addPlugin's catch-all.
            URL mainJarFile = description.clssLocationFile.toURI().toURL();

            URL[] urls = new URL[]{mainJarFile};

            if (urlClassLoader == null) {
                urlClassLoader = new PluginURLClassLoader(urls,
                        handlerModule.getParentClassLoader(loaderContext));

                loadersByGroup.put(description.group, urlClassLoader);
            } else {
                addURL(urlClassLoader, mainJarFile);
            }

            // Extra libraries are resolved against the plugins folder and added before the
            // handler's own URLs.
            loadExtraLibs(urlClassLoader, description.libs);

            try {
                ArrayList<URL> urls1;

                urls1 = new ArrayList<>();

                handlerModule.getAdditionalURLs(urls1, loaderContext);

                for (Iterator<URL> it1 = urls1.iterator(); it1.hasNext(); ) {
                    addURL(urlClassLoader, it1.next());
                }
            } catch (Throwable e) {
                MiroriaLogger.log(Level.WARNING, stringTable[32], e);
            }

            try {
                // A handler may supply its own loader built on the group loader; if it returns
                // null or throws, the group loader is used.
                description.clssLoader = handlerModule.getPluginClassLoader(description, urlClassLoader,
                        loaderContext);
            } catch (Throwable e) {
                MiroriaLogger.log(Level.WARNING, stringTable[33], e);
            }

            if (description.clssLoader == null) {
                description.clssLoader = urlClassLoader;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds url only if no URL already in the loader has the same string form ignoring case, so
     * "file:/p/A.jar" and "file:/P/a.jar" count as one. The check is a linear scan.
     */
    private void addURL(PluginURLClassLoader urlClassLoader, URL url) {
        URL[] urls = urlClassLoader.getURLs();

        final int len = urls.length;
        boolean located = false;
        String file = url.toString().toLowerCase();
        URL miniURL = null;

        for (int i = 0; !located && i < len; i++) {
            miniURL = urls[i];

            located = miniURL.toString().toLowerCase().equals(file);
        }

        if (!located) {
            urlClassLoader.addURL(url);
        }
    }

    /**
     * Returns true when no target names this application, when the application version is null, or
     * when a parse error occurs before either branch sets the result. With only an until-version
     * given, just that upper bound applies: it passes when until.compare(version) > 0.
     */
    private boolean versionOk(VersionNumber version,
                              ArrayList<TargetInfo> targets) {
        boolean ok = true;

        TargetInfo targetInfo = getApplicableTarget(targets);

        try {
            if (targetInfo != null) {
                if ((version != null) && targetInfo.targetVersion != null &&
                        (targetInfo.targetVersion.length() > 0)) {
                    if (targetInfo.targetUntilVersion == null ||
                            (targetInfo.targetUntilVersion.length() == 0)) {
                        // Writes the derived bound back into the target; for example, a
                        // from-version "2.3" whose step groups are "2." and "3" gets until "2.4".
                        targetInfo.targetUntilVersion = getNextVersionStep(targetInfo.targetVersion);
                    }

                    VersionNumber from = new VersionNumber(targetInfo.targetVersion);
                    VersionNumber until = new VersionNumber(targetInfo.targetUntilVersion);

                    // Passes when version.compare(from) >= 0 and until is above the version. When
                    // until equals from, which happens when the step pattern did not match, only
                    // the lower bound applies.
                    if (version.compare(from) >= 0 &&
                            ((until.compare(version) > 0) || (from.compare(until) == 0))) {
                        ok = true;
                    } else {
                        ok = false;
                    }
                } else if ((version != null) && (targetInfo.targetUntilVersion != null &&
                        (targetInfo.targetUntilVersion.length() > 0))) {
                    VersionNumber until = new VersionNumber(targetInfo.targetUntilVersion);

                    if (until.compare(version) > 0) {
                        ok = true;
                    } else {
                        ok = false;
                    }
                }
            }
        } catch (Exception e) {
            MiroriaLogger.log(Level.WARNING, stringTable[30], e);
        }

        return ok;
    }

    /**
     * Returns the first target whose name equals this application's name, or null when none does.
     */
    TargetInfo getApplicableTarget(ArrayList<TargetInfo> targets) {
        String ownName = getNameOfRegisteringApplication();

        for (Iterator<TargetInfo> it = targets.iterator(); it.hasNext(); ) {
            TargetInfo next = it.next();

            if (next.targetName.equals(ownName)) {
                return next;
            }
        }

        return null;
    }

    /**
     * An empty target list means the plugin suits any application. Otherwise this application's
     * name must appear in the list, and a null name fails.
     */
    private boolean targetOk(ArrayList<TargetInfo> targets) {
        boolean ok = false;

        String ownName = getNameOfRegisteringApplication();

        ok = (targets.size() == 0)
                ||
                (((ownName != null) ? itemContainedInList(targets, ownName) : false));

        return ok;
    }

    private boolean itemContainedInList(ArrayList<TargetInfo> targets,
                                        String ownName) {
        for (Iterator<TargetInfo> it = targets.iterator(); it.hasNext(); ) {
            TargetInfo next = it.next();

            if (next.targetName.equals(ownName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Splits libs on a separator pattern; each part is trimmed, resolved inside the plugins folder
     * and added to the loader once. A malformed URL is printed, and the remaining parts are still
     * added.
     */
    private void loadExtraLibs(PluginURLClassLoader urlClassLoader, String libs) {
        if (libs != null && libs.length() > 0) {
            String[] tokens = libs.split(stringTable[13]);

            for (int i = 0; i < tokens.length; i++) {
                String libName = tokens[i];

                URL libsJar = null;

                try {
                    libsJar = new File(pluginsDir, libName.trim()).toURI().toURL();

                    addURL(urlClassLoader, libsJar);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // Strings are kept encoded and decoded once by XOR with a repeating five-value key.
    private static final String[] stringTable = new String[37];

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };

        // Runs once when the class loads, before any static or instance method can read
        // stringTable; each decoded entry is stored at the same index it has here.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 93;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 5;
                        break;
                    default:
                        key = 49;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }

            // Interned, so equal decoded strings share one instance.
            stringTable[n] = new String(chars).intern();
        }
    }



    public static boolean resultFlag = false;

}
