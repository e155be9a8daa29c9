/*
 * Relays each action event to MoMAdjuster.editRate, passing the DataArray fixed at construction
 * and a constant command string; the event itself is not read.
 */
package com.miroria.app.audit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataActionListener
implements ActionListener {
    final DataArray data;
    final MoMAdjuster adjuster;
    private static final String actionCommand;

    static {
        // XOR-masked string constant, unmasked once when the class is loaded
        char[] cs = "".toCharArray();
        int i = 0;
        // Each character is XORed with a key chosen by its position modulo 5, so positions 0 and 5
        // share the key 59.
        while (i < cs.length) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 111;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
            i++;
        }
        actionCommand = new String(cs).intern();
    }

    DataActionListener(MoMAdjuster adjuster, DataArray dataArray) {
        this.adjuster = adjuster;
        this.data = dataArray;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The same adjuster, array and command are passed on every call, whatever event arrives.
        this.adjuster.editRate(this.data, actionCommand);
    }

}
