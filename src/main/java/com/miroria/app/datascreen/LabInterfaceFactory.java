/*
 * Chooses and creates the lab interface the application uses. Static initializers build a
 * six-entry lookup table and register seven built-in interfaces: each pairs a setup class, stored
 * in a name-keyed map, with an implementation class, whose position in a list gives its 1-based
 * number. createInterface reads a configured type only when a feature is licensed. It then either
 * instantiates the built-in class with that number or, if the type is not numeric, asks the plugin
 * manager for a plug-and-play module. Every failure is logged, and the method returns null.
 */
package com.miroria.app.datascreen;

import com.miroria.api.framework.Configurable;
import com.miroria.api.framework.LabInterface;
import com.miroria.api.framework.plugin.MiroriaPlugin;
import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayLabInterfaceModule;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.app.alist.PluginManager;
import com.miroria.app.interfaces.delfia.Delfia;
import com.miroria.app.interfaces.delfia.Setup;
import com.miroria.app.interfaces.dxpress.DxPress;
import com.miroria.app.interfaces.edifact.Edifact;
import com.miroria.app.interfaces.kryptor.Kryptor;
import com.miroria.app.interfaces.labtable.LabTable;
import com.miroria.app.interfaces.lifecycle.LifeCycle;
import com.miroria.app.interfaces.ssi.SSI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.logging.Level;

public class LabInterfaceFactory {

    /**
     * Built once at class load. Index 0 is the license feature, 5 the property key, 1 the plugin
     * module type, and 2 to 4 are log message prefixes.
     */
    private static final String[] lookupStrings;
    public static final Class<LabInterface> defaultLabInterfaceClass = null;

    /**
     * Insertion order is kept, so callers of getInbuiltLabInterfaceTypes see the built-in types in
     * registration order.
     */
    private static final LinkedHashMap<String, Class<? extends Configurable>> inbuiltLabInterfaceTypes =
        new LinkedHashMap<String, Class<? extends Configurable>>();
    /**
     * Parallel to the map. The entry at index n is the interface with number n + 1.
     */
    private static final ArrayList<Class<? extends LabInterface>> labInterfaceClasses =
            new ArrayList<Class<? extends LabInterface>>();

    /**
     * The map and list stay aligned only while names are distinct. A repeated name replaces the
     * map value but still appends to the list.
     */
    private static void registerInterface(String type,
            Class<? extends Configurable> setupRoutine,
            Class<? extends LabInterface> labInterface) {
        inbuiltLabInterfaceTypes.put(type, setupRoutine);
        labInterfaceClasses.add(labInterface);
    }

    static {
        String tmp[] = new String[6];
        tmp[0] = xorToString(xorChars(""));
        tmp[1] = xorToString(xorChars(""));
        tmp[2] = xorToString(xorChars(""));
        tmp[3] = xorToString(xorChars(""));
        tmp[4] = xorToString(xorChars(""));
        tmp[5] = xorToString(xorChars(""));
        lookupStrings = tmp;
    }

    static {
        // Registration order defines the 1-based index used by createInterface()
        registerInterface(xorToString(xorChars("")), com.miroria.app.interfaces.kryptor.Setup.class, Kryptor.class);
        // Delfia's setup class is the unqualified import; the other setup classes are fully
        // qualified. The numbers are Kryptor 1, Delfia 2, Edifact 3, SSI 4, LifeCycle 5, DxPress 6
        // and LabTable 7.
        registerInterface(xorToString(xorChars("")), Setup.class, Delfia.class);
        registerInterface(xorToString(xorChars("")), com.miroria.app.interfaces.edifact.Setup.class, Edifact.class);
        registerInterface(xorToString(xorChars("")), com.miroria.app.interfaces.ssi.Setup.class, SSI.class);
        registerInterface(xorToString(xorChars("")), com.miroria.app.interfaces.lifecycle.Setup.class, LifeCycle.class);
        registerInterface(xorToString(xorChars("")), com.miroria.app.interfaces.dxpress.Setup.class, DxPress.class);
        registerInterface(xorToString(xorChars("")), com.miroria.app.interfaces.labtable.Setup.class, LabTable.class);
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers alter the registry
     * itself.
     */
    public static final LinkedHashMap<String, Class<? extends Configurable>> getInbuiltLabInterfaceTypes() {
        return inbuiltLabInterfaceTypes;
    }

    public static LabInterface createInterface() {
        LabInterface labInterface = null;
        // When the feature is unlicensed, the property is never read and the method returns null.
        String type = !MiroriaLicense.isFeatureLicensed(lookupStrings[0])
                ? null : AProperties.get(lookupStrings[5], null);

        try {
            if (type != null) {
                Integer ctr = null;
                try {
                    // For example, "3" gives index 2, which is Edifact. "0" gives -1 and "8" gives
                    // 7, and both are rejected below. "abc" throws, leaves ctr null and falls
                    // through to the plugin lookup.
                    ctr = Integer.valueOf(type) - 1;
                } catch (NumberFormatException e) {
                    MiroriaLogger.log(Level.FINEST, lookupStrings[3] + type);
                }

                if (ctr != null) {
                    if (ctr < labInterfaceClasses.size()) {
                        if (ctr >= 0) {
                            // This needs an accessible no-argument constructor. Any reflective
                            // failure is caught by the outer handler.
                            labInterface = labInterfaceClasses.get(ctr).newInstance();
                        } else {
                            MiroriaLogger.log(Level.WARNING, lookupStrings[4] + ctr);
                        }
                    } else {
                        MiroriaLogger.log(Level.WARNING, lookupStrings[4] + ctr);
                    }

                } else {
                    // Non-numeric type: look it up as a plug-and-play module
                    MiroriaPlugin pluginModule =
                            PluginManager.getPluginManager().getLatestModuleTypeX(lookupStrings[1], type);

                    // A missing module is null and fails instanceof, so the result stays null.
                    if (pluginModule instanceof PlugAndPlayLabInterfaceModule) {
                        labInterface = ((PlugAndPlayLabInterfaceModule)pluginModule).labInterfaceInstance();
                    }
                }
            }
        } catch (Throwable ex) {
            // Throwable is caught, so errors raised while creating an interface also just produce
            // a warning and a null result.
            MiroriaLogger.log(Level.WARNING, lookupStrings[2], ex);
        }
        return labInterface;
    }

    // First decoding step: single-character strings get their only char XOR-ed with 0x6b
    private static char[] xorChars(String xored) {
        // Only one-character strings are changed. Empty and longer strings pass through unchanged.
        char[] chars = xored.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    // Second decoding step: XOR with a repeating five-value key
    private static String xorToString(final char[] enc) {
        // XORs the caller's array in place, with a key chosen by position modulo 5. For example,
        // index 7 gives 7 % 5 = 2, so its key is 31.
        for (int ctr = 0; ctr < enc.length; ctr++) {
            int key;
            switch (ctr % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 107;
                    break;
            }
            enc[ctr] ^= key;
        }
        // Interning makes equal decoded strings share a single instance.
        return new String(enc).intern();
    }
}
