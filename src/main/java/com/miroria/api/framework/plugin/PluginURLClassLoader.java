/*
 * A URLClassLoader whose constructors pass straight to the superclass and that lets other code add
 * URLs to its search path after construction.
 */
package com.miroria.api.framework.plugin;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

public class PluginURLClassLoader
        extends URLClassLoader {
    public PluginURLClassLoader(URL[] urls) {
        super(urls);
    }

    public PluginURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public PluginURLClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
        super(urls, parent, factory);
    }

    // makes addURL accessible from outside
    @Override
    public void addURL(URL u) {
        super.addURL(u);
    }
}
