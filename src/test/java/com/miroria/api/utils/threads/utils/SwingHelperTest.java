/*
 * Checks that while the static deferred flag is set, runSwingOp hands its work to the Swing event
 * thread, where it runs exactly once.
 */
package com.miroria.api.utils.threads.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class SwingHelperTest {

    @After
    public void clearDeferred() {
        // The flag is static, so it is reset after each test to keep it out of later tests.
        SwingHelper.deferred = false;
    }

    @Test
    public void aDeferredOperationRunsOnceOnTheSwingThread() throws Exception {
        final List<Boolean> runs = new ArrayList<Boolean>();
        SwingHelper.deferred = true;
        SwingHelper.runSwingOp(new Runnable() {
            public void run() {
                runs.add(SwingUtilities.isEventDispatchThread());
            }
        });
        // Waiting on an empty event-thread task lets work queued earlier on that thread finish
        // before the assertion.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertEquals("[true]", runs.toString());
    }
}
