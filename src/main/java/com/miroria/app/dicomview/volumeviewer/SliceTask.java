/*
 * Unit of work that fills lines fromLine to toLine of a slice buffer through the owning Dataset3d,
 * so one slice can be split into several callables. The dataset's mode is read at call time: 0
 * picks direct sampling, and any other value picks cylindrical sampling. All geometry and
 * interpolation settings pass through unchanged.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.util.concurrent.Callable;

import javax.vecmath.Vector3f;

class SliceTask implements Callable<Void> {
    final float[] slice;
    final Vector3f start;
    final Vector3f xOffset;
    final Vector3f yOffset;
    final int xIndex;
    final int yIndex;
    final int fromLine;
    final int toLine;
    final int interpolation;
    final Dataset3d owner;

    SliceTask(Dataset3d owner, float[] slice, Vector3f start, Vector3f xOffset,
            Vector3f yOffset, int xIndex, int yIndex, int fromLine, int toLine,
            int interpolation) {
        this.owner = owner;
        this.slice = slice;
        this.start = start;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.xIndex = xIndex;
        this.yIndex = yIndex;
        this.fromLine = fromLine;
        this.toLine = toLine;
        this.interpolation = interpolation;
    }

    /**
     * Returns null because Callable<Void> only signals completion; any exception from the fill
     * propagates to whoever runs the call.
     */
    public Void call() {
        if (owner.mode == 0) {
            owner.fillSliceDirect(slice, start, xOffset, yOffset, xIndex, yIndex, fromLine,
                    toLine, interpolation);
        } else {
            owner.fillSliceCylindrical(slice, start, xOffset, yOffset, xIndex, yIndex,
                    fromLine, toLine, interpolation);
        }

        return null;
    }
}
