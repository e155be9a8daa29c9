// Stand-in for Vladimir Roubtsov's com.vladium.utils.ClassLoaderResolver: picks the class loader to load classes by name.
package com.vladium.utils;

/**
 * Chooses the class loader through which the program loads classes by name: the thread's
 * context class loader when it is the class loader of this class or one of its children,
 * else the loader of this class (the same choice the original makes by default).
 */
public abstract class ClassLoaderResolver {

    private ClassLoaderResolver() {
    }

    public static synchronized ClassLoader getClassLoader() {
        ClassLoader callerLoader = ClassLoaderResolver.class.getClassLoader();
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        if (callerLoader == null) {
            return contextLoader != null ? contextLoader : ClassLoader.getSystemClassLoader();
        }
        if (contextLoader == null) {
            return callerLoader;
        }
        // the deeper of the two in the parent chain wins
        return isChild(callerLoader, contextLoader) ? contextLoader : callerLoader;
    }

    private static boolean isChild(ClassLoader parent, ClassLoader child) {
        for (ClassLoader loader = child; loader != null; loader = loader.getParent()) {
            if (loader == parent) {
                return true;
            }
        }
        return false;
    }
}
