/*
 * Groups checks on small utilities: DateDiff under two threads at once, ExtensionFileFilter with
 * extensions added after creation, LinkedMultiMap stepping through a key's values, SDate with a
 * given locale, and ServiceLog capturing text written to standard error.
 */
package com.miroria.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dateDiffGivesTwoThreadsAtOnceTheirOwnDifferences() throws Exception {
        Date start = new GregorianCalendar(2020, 0, 1).getTime();
        AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[2];
        for (int t = 0; t < 2; t++) {
            // Thread 0 counts from 1 Jan 2020 to 11 Jan 2020, which is 10 days. Thread 1 counts to
            // 11 Jan 2021: 2020 is a leap year, so that is 366 + 10 = 376 days.
            Date end = new GregorianCalendar(2020 + t, 0, 11).getTime();
            int days = t == 0 ? 10 : 376;
            threads[t] = new Thread(() -> {
                // Each thread makes 20000 calls at the same time as the other, so any state that
                // getDiff shares between calls would show up as wrong counts.
                for (int i = 0; i < 20000; i++)
                    if (DateDiff.getDiff(Calendar.DATE, start, end) != days) wrong.incrementAndGet();
            });
            threads[t].setDaemon(true);
            threads[t].start();
        }
        for (Thread thread : threads) {
            // Waits at most 10 seconds per thread; a thread that is still running fails the test
            // instead of blocking it.
            thread.join(10000);
            assertFalse("getDiff still running", thread.isAlive());
        }
        assertEquals(0, wrong.get());
    }

    @Test
    public void extensionFileFilterMadeEmptyTakesTheExtensionsAddedLater() {
        ExtensionFileFilter filter = new ExtensionFileFilter();
        // The description is asked for while the filter has no extensions, before one is added, so
        // extensions added later must still take effect.
        filter.getDescription();
        filter.addExtension("TXT");
        // The extension was added as "TXT" and must match the lowercase ".txt".
        assertTrue(filter.accept(new File("notes.txt")));
        assertFalse(filter.accept(new File("notes.pdf")));
    }

    @Test
    public void linkedMultiMapStepsThroughAKeysValuesAndGivesNullForAKeyNeverAdded() {
        LinkedMultiMap<String, String> map = new LinkedMultiMap<String, String>();
        map.add("scan", "first");
        map.add("scan", "second");
        // Each get on the same key returns the next value in insertion order.
        assertEquals("first", map.get("scan"));
        assertEquals("second", map.get("scan"));
        assertNull(map.get("visit"));
    }

    @Test
    public void sdateReadsADateWithTheLocaleItIsGivenNotTheMachinesOwn() throws Exception {
        Locale machine = Locale.getDefault();
        try {
            // A Thai default locale brings Java's Buddhist calendar, so the parse must use the UK
            // locale it is given and not the default.
            Locale.setDefault(new Locale("th", "TH"));
            SDate date = new SDate("20200131", Locale.UK, true);
            assertEquals("2020-01-31", new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(date));
        } finally {
            Locale.setDefault(machine);
        }
    }

    @Test
    public void serviceLogTakesTextAndBytesWrittenToStandardError() throws Exception {
        PrintStream err = System.err;
        // The ServiceLog takes over System.err, so the original stream is saved first and put back
        // in the finally block.
        ServiceLog log = new ServiceLog("test", new File(folder.getRoot(), "service").getPath(), null);
        final List<String> messages = new ArrayList<String>();
        log.addHandler(new Handler() {
            public void publish(LogRecord record) { messages.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        try {
            System.err.println("disk full");
            // Raw bytes ending in a newline must become a message of their own, without the
            // newline.
            System.err.write("port busy\n".getBytes());
        } finally {
            System.setErr(err);
            // Closes the log's handlers so nothing of this log stays open after the test.
            for (Handler handler : log.getHandlers()) handler.close();
        }
        assertEquals(Arrays.asList("disk full", "port busy"), messages);
    }
}
