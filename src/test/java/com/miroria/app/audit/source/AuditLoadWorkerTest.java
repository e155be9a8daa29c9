/*
 * Sets batch mode and an in-memory H2 database, then has SQLSource.getData close a wait window.
 * The window's dispose override records whether it ran on the Swing event thread and releases a
 * latch; waiting at most 10 seconds makes a load that never disposes the window fail instead of
 * hanging.
 */
package com.miroria.app.audit.source;

import static org.junit.Assert.assertTrue;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AuditLoadWorkerTest {

    @Test
    public void loadClosesItsWaitWindowOnTheEventThread() throws Exception {
        AProperties.setBatchMode(true);
        AProperties.set("database.driver", "org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database open after its last connection closes.
        AProperties.set("database.url", "jdbc:h2:mem:auditload;DB_CLOSE_DELAY=-1");
        AGlobal.setupConnection(0);
        final CountDownLatch closed = new CountDownLatch(1);
        final boolean[] onEventThread = new boolean[1];
        JWindow window = new JWindow() {
            @Override
            public void dispose() {
                onEventThread[0] = SwingUtilities.isEventDispatchThread();
                closed.countDown();
                super.dispose();
            }
        };
        new SQLSource().getData(window, null, null, null);
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        assertTrue(onEventThread[0]);
    }
}
