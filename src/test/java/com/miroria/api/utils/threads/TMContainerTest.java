/*
 * Runs a task wrapped by the container's default manager on the calling thread; from inside it,
 * waitUntilAllIdle with a wait of 50 must report busy, and once the task returns the same call
 * must report idle.
 */
package com.miroria.api.utils.threads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TMContainerTest {

    @Test
    public void aTaskOfTheDefaultManagerKeepsTheContainerBusy() {
        final TMContainer container = new TMContainer();
        final boolean[] idleWhileRunning = new boolean[1];
        container.defaultManager.getNewARunnable(new Runnable() {
            public void run() {
                idleWhileRunning[0] = container.waitUntilAllIdle(50);
            }
        }).run();
        assertFalse(idleWhileRunning[0]);
        assertTrue(container.waitUntilAllIdle(50));
    }
}
