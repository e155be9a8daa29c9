/*
 * Runs a command against the focused part of a DataFrame. A matching command goes to an open
 * DataCellEditor. Otherwise the focus owner's parents are searched for the enclosing
 * DataScreenPanel, whose showAllGraphs runs when the command matches strings[1].
 */
package com.miroria.app.datascreen;

import java.awt.Component;

/**
 * Shows all graphs of the data screen panel that holds the focus,
 * or passes the command to an open cell editor.
 */
class ShowGraphsTask implements Runnable {
    final DataFrame frame;
    final String command;
    ShowGraphsTask(DataFrame frame, String command) {
        this.frame = frame;
        this.command = command;
    }

    @Override
    public void run() {
        boolean byp = DataFrame.bypassFlag;
        Component c = frame.getFocusOwner();

        // When nothing holds focus, the frame restores focus to a subcomponent and the owner is
        // read again, though it may still be null.
        if (!byp && c == null) // no focus owner
        {
            frame.restoreSubcomponentFocus();
            c = frame.getFocusOwner();
        }

        if (!byp && c != null) {
            if (c instanceof DataCellEditor && command.equals(strings[0])) // cell editor open
            {
                ((DataCellEditor) c).handleCommand();
                return;
            }

            //find DataScreenPanel and call show graphs method
            while (byp || c != null && c instanceof DataScreenPanel == false) {
                c = c.getParent();
                if (byp || byp) break;
            }
        }

        // A null c, from no focus owner or no DataScreenPanel ancestor, skips the command.
        if (c != null) {
            if (command.equals(strings[1])) {
                ((DataScreenPanel) c).showAllGraphs();
            }
        }
    }
    /**
     * Index 0 is the command handed to a cell editor, and index 1 is the command that shows
     * graphs.
     */
    private static final String[] strings;
    static {
        // the strings are stored XOR-encoded
        String[] as = new String[] { "", "" };
        for (int i = 0; i < as.length; i++) {
            char[] ac = as[i].toCharArray();
            for (int j = 0; j < ac.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 35;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 35;
                        break;
                    default:
                        key = 88;
                        break;
                }
                ac[j] = (char) (ac[j] ^ key);
            }
            as[i] = new String(ac).intern();
        }
        strings = as;
    }
}
