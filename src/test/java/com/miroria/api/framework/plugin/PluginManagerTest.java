/*
 * Checks that the directive and module lookups of a PluginManager can run on two threads without
 * deadlocking. TestManager supplies the minimum the abstract class asks for: a name, no version,
 * no class loader and no plugin types. It is built while the user directory points at a fresh
 * temporary directory, and the previous directory is restored even if construction throws. One
 * thread holds the manager's monitor, starts the directive lookup, waits until that thread is
 * blocked, and then runs the module lookup. Both threads are daemons, so a deadlock fails the test
 * after the join times out and does not keep the JVM alive.
 */
package com.miroria.api.framework.plugin;

import static org.junit.Assert.assertFalse;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.VersionNumber;

import java.nio.file.Files;

import org.junit.Test;

public class PluginManagerTest {

    static class TestManager extends PluginManager {
        TestManager() throws Exception {
            super();
        }

        @Override
        protected String getNameOfRegisteringApplication() {
            return "test";
        }

        @Override
        protected VersionNumber getApplicationVersionInformation() {
            return null;
        }

        @Override
        protected ClassLoader getClassLoader() {
            return null;
        }

        @Override
        protected String[] getApplicablePluginTypes() {
            return new String[0];
        }
    }

    @Test
    public void directiveAndModuleLookupsOnTwoThreadsDoNotDeadlock() throws Exception {
        String previous = AGlobal.getUserDir();
        // The constructor runs against an empty directory, so no plugins are found.
        AGlobal.setUserDir(Files.createTempDirectory("plugins").toFile().getPath());
        final TestManager manager;
        try {
            manager = new TestManager();
        } finally {
            AGlobal.setUserDir(previous);
        }
        Thread modules = new Thread(() -> {
            // the modules lookup holds the manager when a directive lookup comes in
            synchronized (manager) {
                // A directive type that was never loaded is asked for; the RuntimeException it
                // throws is expected and ignored.
                Thread directive = new Thread(() -> {
                    try {
                        manager.findDirectiveType("none", "1");
                    } catch (RuntimeException expected) {
                        // no directive of that type is loaded
                    }
                });
                directive.setDaemon(true);
                directive.start();
                // BLOCKED means the thread is waiting to enter a monitor. The module lookup starts
                // only once the directive lookup is stuck, and if it never blocks, this loop spins
                // until the join below gives up.
                while (directive.getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
                // Called while still holding the manager's monitor, which recreates the order in
                // which the two lookups take their locks.
                manager.findLatestModules("none");
            }
        });
        modules.setDaemon(true);
        modules.start();
        modules.join(5000);
        // After a 5 second join, a thread still alive means the two lookups are waiting on each
        // other.
        assertFalse("both lookups are blocked on each other's lock", modules.isAlive());
    }
}
