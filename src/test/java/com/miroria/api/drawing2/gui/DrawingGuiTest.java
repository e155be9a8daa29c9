/*
 * Chains three update listeners with AEventMulticaster, removes the first one, and fires one
 * canvasUpdated.
 */
package com.miroria.api.drawing2.gui;

import static org.junit.Assert.assertEquals;

import com.miroria.api.drawing2.DrawCanvas;
import com.miroria.api.drawing2.util.AEventMulticaster;

import org.junit.Test;

public class DrawingGuiTest {

    @Test
    public void aListenerInsideAChainOfThreeIsRemovedAndTheOthersStillHearUpdates() {
        StringBuilder heard = new StringBuilder();
        DrawCanvas.UpdateListener first = g -> heard.append('1');
        DrawCanvas.UpdateListener second = g -> heard.append('2');
        DrawCanvas.UpdateListener third = g -> heard.append('3');
        DrawCanvas.UpdateListener chain = AEventMulticaster.add(AEventMulticaster.add(first, second), third);
        // first sits inside the inner add(first, second) pair, so removal has to reach into the
        // nested chain; the result "23" shows second and third are still called, in order.
        chain = AEventMulticaster.remove(chain, first);
        chain.canvasUpdated(null);
        assertEquals("23", heard.toString());
    }
}
