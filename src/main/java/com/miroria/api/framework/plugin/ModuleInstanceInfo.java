package com.miroria.api.framework.plugin;

/**
 * Identification data of a module instance.
 */
public class ModuleInstanceInfo
{
    public String id;
    public String ver;
    public String type;
}
