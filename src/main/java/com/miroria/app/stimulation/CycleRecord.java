/*
 * Holds two counters, left and right, plus a size for one entry of a cycle graph panel. The click
 * methods raise or lower a counter and set modified. The draw method paints left as blue dots to
 * the left of an x position and right as red dots to its right. toString joins size, right and
 * left with fixed text fragments.
 */
package com.miroria.app.stimulation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class CycleRecord {

    final CycleGraphPanel panel;
    int recordId;
    int size;
    int left;
    int right;
    boolean modified;
    boolean removed;
    /**
     * Filled once by the static initializer; toString reads entries 2, 1 and 0 in that order.
     */
    private static final String[] strings;

    static {
        // Decodes the text fragments used by toString
        final String[] as = new String[3];
        final String[] encoded = { "", "", "" };
        for (int k = 0; k < encoded.length; k++) {
            final char[] ac = encoded[k].toCharArray();
            for (int j1 = 0; j1 < ac.length; j1++) {
                final int i2 = ac[j1];
                byte byte2;
                switch (j1 % 5) {
                case 0:
                    byte2 = 40;
                    break;

                case 1:
                    byte2 = 94;
                    break;

                case 2:
                    byte2 = 63;
                    break;

                case 3:
                    byte2 = 40;
                    break;

                default:
                    byte2 = 30;
                    break;
                }
                // Each character is XORed with a key that repeats every five positions, and the
                // result is interned.
                ac[j1] = (char) (i2 ^ byte2);
            }
            as[k] = new String(ac).intern();
        }
        strings = as;
    }

    CycleRecord(final CycleGraphPanel panel, final int i) {
        this.panel = panel;
        removed = false;
        size = i;
    }

    CycleRecord(final CycleGraphPanel panel, final int i, final int j, final int k) {
        this.panel = panel;
        removed = false;
        size = i;
        left = j;
        right = k;
    }

    CycleRecord(final CycleGraphPanel panel, final int i, final int j, final int k, final int l) {
        this.panel = panel;
        removed = false;
        recordId = i;
        size = j;
        left = k;
        right = l;
    }

    void primaryClick() {
        left++;
        modified = true;
    }

    void secondaryClick() {
        right++;
        modified = true;
    }

    /**
     * When guard is false the count stops at zero: with left already 0 the method returns early,
     * leaving both left and modified unchanged.
     */
    void primaryControlClick() {
        final boolean flag = CycleTracker.guard;
        if (!flag) {
            if (left == 0) return;
            left--;
        }
        modified = true;
    }

    void secondaryControlClick() {
        final boolean flag = CycleTracker.guard;
        if (!flag) {
            if (right == 0) return;
            right--;
        }
        modified = true;
    }

    void draw(final Graphics2D graphics2d, final int i, final Rectangle rectangle) {
        final boolean flag = CycleTracker.guard;
        int k = i;
        int l = rectangle.x;
        if (!flag) {
            if (k < l) return;
            k = rectangle.y + rectangle.height;
            // The baseline is the rectangle bottom raised by a size-scaled share of its height.
            // For example y=10, height=330 and size=5 give k=340 and l=50, so j=290.
            l = (rectangle.height * size) / 33;
        }
        final int j = k - l;
        graphics2d.setColor(Color.blue);
        int j1 = 0;
        while (true) {
            if (j1 < left) {
                // Blue dots step leftward from i: j1=0 places the oval at i-6, j1=1 at i-12, each
                // 6 pixels wide and centred on j.
                final int k1 = i - (j1 * 6) - 6;
                graphics2d.fillOval(k1, j - 3, 6, 6);
                j1++;
                if (flag) break;
                if (!flag) continue;
            }
            // Red is set only after the blue loop finishes, so the right-hand dots below are red.
            graphics2d.setColor(Color.red);
            break;
        }

        for (int i1 = 0; i1 < right; i1++) {
            // Red dots start 2 pixels right of i and step 6 pixels each, at i+2, i+8 and so on.
            final int l1 = i + (i1 * 6) + 2;
            graphics2d.fillOval(l1, j - 3, 6, 6);
            if (flag) break;
        }

    }

    @Override
    public String toString() {
        return strings[2] + size + strings[1] + right + strings[0] + left;
    }
}
