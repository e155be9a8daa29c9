package com.miroria.app.dicomview.volumeviewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Dataset3dTest
{
	/** A 20^3 volume whose voxels hold 10 times their z index, cut into 40 x 40 slices. */
	@Test
	public void slicesThroughTheIntersectionPoint()
	{
		int n = 20, r = 40;
		byte[] data = new byte[n * n * n];
		for (int z = 0; z < n; z++)
			for (int i = 0; i < n * n; i++)
				data[z * n * n + i] = (byte) (10 * z);
		Dataset3d volume = new Dataset3d(data, n, n, n, r);
		int centre = r / 2 * r + r / 2;
		// the slices span the diagonal of the volume: sqrt(3) * 20 voxels over 40 samples
		double voxelsPerSample = Math.sqrt(3) * n / r;
		assertEquals(100, volume.getXYSlice()[centre], 0.5);
		float[] zy = volume.getZYSlice();
		assertEquals(100 + 50 * voxelsPerSample, zy[centre + 5], 1.5);
		assertEquals(100 - 50 * voxelsPerSample, zy[centre - 5], 1.5);
		volume.moveAbsZ(0.25f);
		assertEquals(10 * (n / 2 - 0.25 * Math.sqrt(3) * n), volume.getXYSlice()[centre], 0.5);
	}
}
