package com.miroria.api.framework.plugin;

/**
 * <p>This is the master Interface from which each plugin in the Miroria Application must be implemented.</p>
 */
public abstract interface MiroriaPlugin
{

    /**
     * This method is a unique identifier for the plugin. Usually these Identifier is defined as:
     * com.maker.miroria.plugin.pluginname.
     *
     * @return the Identifier of the plugin
     */
    public abstract String getId();

    /**
     * This is the version number of the plugin. Any versioning schema can be used.
     * 
     * @return The version number of the plugin
     */
    public abstract String getVersion();

    /**
     * Sets the description of the plugin, based on the plugin definition xml.
     * 
     * @param pd is the Plugin Descriptor parsed from the plugin definition
     */
    public abstract void setDescription(PluginDescription pd);

    /**
     * The plugin instance will tpyically implement a method which will return the human-readable
     * name of the plugin.
     * 
     * @return the human-readable name of the plugin in the Miroria Application context.
     */
    public abstract String getPluginName();

    /**
     * This is the short description of the plugin's task.
     * 
     * @return the short description of the plugin in the Miroria Application context
     */
    public abstract String getPluginShortDescription();

}
