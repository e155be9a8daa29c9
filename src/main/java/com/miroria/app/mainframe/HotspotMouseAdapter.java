/*
 * Mouse listener for the main desktop. Moving the mouse highlights the item whose bounds contain
 * the pointer, and dragging while the desktop is painting moves the curve point to the pointer.
 * Both paths write desktop state and then repaint.
 */
package com.miroria.app.mainframe;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HotspotMouseAdapter extends MouseAdapter {
    HotspotMouseAdapter(MainDesktop desktop) {
        this.desktop = desktop;
    }

    public void mouseMoved(MouseEvent event) {
        boolean bypass = MiroriaFrame.bypass;
        Point point = event.getPoint();
        int i = -1;
        int index = 0;
        int hit;
        // Items are scanned in order and the scan stops at the first index whose bounds contain
        // the point, so the lower index wins where bounds overlap. i stays -1 when no item is hit.
        if (!bypass) {
            // find the item under the mouse pointer
            while (index < this.desktop.items.length) {
                hit = this.desktop.getItemBounds(index).contains(point) ? 1 : 0;
                if (bypass) {
                    break;
                }

                if (hit != 0) {
                    i = index;
                    if (!bypass) {
                        break;
                    }
                }

                ++index;
                if (bypass) {
                    break;
                }
            }
        }

        int current = i;
        if (!bypass) {
            // Moving off every item keeps the last selection rather than clearing it. A repaint
            // happens only when the hovered index differs from selectedIndex, so moving around
            // inside item 2 repaints just once.
            if (i < 0) {
                return;
            }

            current = this.desktop.selectedIndex;
        }

        if (current == i) {
            return;
        }

        this.desktop.selectedIndex = i;
        this.desktop.repaint();
    }

    public void mouseDragged(MouseEvent event) {
        // Drag positions are ignored unless painting is set.
        if (this.desktop.painting) {
            Point point = event.getPoint();
            this.desktop.curve.setPoint(point.x, point.y);
            this.desktop.repaint();
        }

    }

    protected final MainDesktop desktop;
}
