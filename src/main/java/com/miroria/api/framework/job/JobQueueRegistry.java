/*
 * A single shared registry listens to job queue sources and passes their jobs to a history dialog
 * owned by the application frame. A source is attached with registerQueueSource, and from then on
 * its events arrive in queueEvent. While the static JobReportDialog.initialized flag is false,
 * only JOB_SUBMITTED events are handled, and each one first places the dialog's menu item in the
 * matching menu of the host menu bar. The worker is then handed to the dialog on the Swing event
 * thread. The menu item label and the menu text it matches come from the string table built in the
 * static initializer.
 */
package com.miroria.api.framework.job;

import com.miroria.api.framework.plugin.plugnplay_module.CurrentHostSystemContext;
import com.miroria.api.utils.AGlobal;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class JobQueueRegistry implements JobQueueListener {

    /**
     * The single instance, created by getInstance on the first call made while the flag is false;
     * the static initializer also sets it to null.
     */
    private static JobQueueRegistry instance;

    private final JMenuItem menuItem;

    private final JobHistoryDialog historyDialog;

    /**
     * Private, so instances come only from getInstance; the dialog takes the AGlobal frame as its
     * owner, and the menu item's listener shows that same dialog.
     */
    private JobQueueRegistry() {
        Frame f = AGlobal.getFrame();
        historyDialog = new JobHistoryDialog(f);
        menuItem = new JMenuItem(strings[0]);
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                historyDialog.setVisible(true);
            }
                                   }
        );
    }

    /**
     * Synchronized, so concurrent first calls still create one instance; while initialized is true
     * it returns the field as it stands, which may be null, and creates nothing.
     */
    public static synchronized JobQueueRegistry getInstance() {
        if (JobReportDialog.initialized) {
            return instance;
        }
        return instance !=null ? instance : (instance = new JobQueueRegistry());
    }

    /**
     * Every registered source reports to this one shared listener.
     */
    public void registerQueueSource( JobQueueSource source) {
        source.addListener( this);
    }

    @Override
    public void queueEvent(JobQueueEvent event, JobQueueSource source, final JobManager.JobSwingWorker<?> job) {
        boolean initialized = JobReportDialog.initialized;
        if( initialized || event == JobQueueEvent.JOB_SUBMITTED) {
            // The menu item is placed again on every handled submission; setupMenuSelection
            // removes it before adding it, so it never appears twice.
            if( !initialized) {
                setupMenuSelection();
            }
            // The worker is added to the dialog on the Swing event thread, whatever thread raised
            // the event.
            SwingUtilities.invokeLater(
                    new Runnable() {
                        @Override
                        public void run() {
                            historyDialog.addWorker( job);
                        }
                    }
            );
        }
    }

    /**
     * Finds the first menu whose text equals strings[1], ignoring case; the loop condition stops
     * at the first match, and nothing happens when there is no context or no match.
     */
    private void setupMenuSelection() {
        JMenu hm = null;
        CurrentHostSystemContext context = getContext();
        if( context != null) {
            JMenuBar mb = context.getSystemMenuBar();
            int mCnt = mb.getMenuCount();
            for( int i=0; i<mCnt && hm == null; i++) {
                JMenu m = mb.getMenu(i);
                String s = m.getText();
                if( s != null && s.equalsIgnoreCase( strings[1])) {
                    hm = m;
                }
            }

            if( hm != null) {
                // Removing before adding keeps a single copy, and index -1 appends it, so each
                // call moves the item to the end of the menu.
                hm.remove( menuItem);
                hm.add( menuItem, -1);
            }
        }
    }

    /**
     * Returns the AGlobal frame as the host context when it implements CurrentHostSystemContext,
     * and null otherwise; when initialized is true, the cast is made without that check.
     */
    static CurrentHostSystemContext getContext() {
        CurrentHostSystemContext context = null;
        Frame f = AGlobal.getFrame();
        if( JobReportDialog.initialized || f instanceof CurrentHostSystemContext) {
            context = (CurrentHostSystemContext)f ;
        }
        return context;
    }



    private static final String[] strings;

    // decodes the obfuscated string constants
    static {
        // Each character is XORed with a key chosen by its index mod 5 (13, 32, 127, 86, 70,
        // repeating), so index 7 uses 7 % 5 = 2, which is key 127; each result is interned.
        String[] encoded = { "", "" };
        String[] ss = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 127;
                        break;
                    case 3:
                        key = 86;
                        break;
                    default:
                        key = 70;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            ss[n] = new String(cs).intern();
        }
        strings = ss;
        // Leaves the singleton unset until getInstance creates it.
        instance = null;
    }
}
