/*
 * Holds the string constants that name the standard plugin types, so code that assigns or compares
 * a plugin type shares one spelling. The class has no state or behavior; each constant is a public
 * static final String.
 */
package com.miroria.api.framework.plugin;

/**
 * Standard Miroria Plugin types.
 */
public class MiroriaPluginTypes
{
    public static final String DIRECTIVE_PLUGIN_TYPE = "DIRECTIVE";
    public static final String PLUG_AND_PLAY_ACCESS_MODULE_TYPE = "PLUG_AND_PLAY_ACCESS_MODULE";
    /**
     * Several constant names differ from their values; this one's value omits the _PLUGIN_TYPE
     * suffix, so match on the value, not the name.
     */
    public static final String PLUG_AND_PLAY_MODULE_PLUGIN_TYPE = "PLUG_AND_PLAY_MODULE";
    public static final String PLUG_AND_PLAY_MODULE_DAEMON_THREAD_TYPE = "PLUG_AND_PLAY_DAEMON_THREAD";
    public static final String PLUG_AND_PLAY_MODULE_HOST_SYSTEM = "PLUG_AND_PLAY_HOST_SYSTEM";
    public static final String PLUG_AND_PLAY_MODULE_HIS_INTERFACE = "PLUG_AND_PLAY_HIS_INTERFACE";
    public static final String PLUG_AND_PLAY_MODULE_LAB_INTERFACE = "PLUG_AND_PLAY_LAB_INTERFACE";
    public static final String PLUG_AND_PLAY_MODULE_FUNCTIONALITY_PROVIDER = "PLUG_AND_PLAY_FUNCTIONALITY_PROVIDER";
    public static final String PLUG_AND_PLAY_MODULE_PLUGIN_TYPE_HANDLER_TYPE = "PLUG_AND_PLAY_MODULE_PLUGIN_TYPE_HANDLER";
    public static final String PLUG_AND_PLAY_MODULE_ACTION_REQUEST_TYPE = "PLUG_AND_PLAY_ACTION_REQUEST_MODULE";
}
