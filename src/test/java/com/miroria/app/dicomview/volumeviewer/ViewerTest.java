package com.miroria.app.dicomview.volumeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomObject;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ViewerTest
{
	/** An item of a volume file: group, element and length, little endian, then the value. */
	private static void item(ByteArrayOutputStream out, int group, int element, ByteBuffer value)
	{
		ByteBuffer head = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		head.putShort((short) group).putShort((short) element).putInt(value.capacity());
		out.write(head.array(), 0, 8);
		out.write(value.array(), 0, value.capacity());
	}

	/**
	 * A 4^3 volume of two frames in the private element of a DICOM object, opened as the image
	 * browser opens it (Viewer.open); the voxels of 128 or more keep their values.
	 */
	@Test
	public void opensATwoFrameVolumeWithItsVoxelValues() throws Exception
	{
		int n = 4;
		ByteArrayOutputStream volume = new ByteArrayOutputStream();
		volume.write("KRETZFILE 1.0   ".getBytes(StandardCharsets.US_ASCII));
		for (int e = 1; e <= 3; e++)
			item(volume, 0xC000, e, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) n));
		item(volume, 0xC100, 1, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(0.001));
		byte[] first = new byte[n * n * n], second = new byte[n * n * n];
		for (int i = 0; i < first.length; i++)
		{
			first[i] = (byte) (i % 2 == 0 ? 200 : 100);
			second[i] = (byte) (i < 8 ? 255 : 128);
		}
		item(volume, 0xD000, 1, ByteBuffer.wrap(first));
		item(volume, 0xD000, 1, ByteBuffer.wrap(second));
		DicomObject dicom = new DicomObject();
		dicom.set(DDict.lookupDDict(0x7FE1, 0x1101), volume.toByteArray());

		boolean[] opened = new boolean[1];
		SwingUtilities.invokeAndWait(() -> opened[0] = Viewer.open(dicom, "volume"));
		assertTrue(opened[0]);
		Viewer viewer = null;
		for (Frame frame : Frame.getFrames())
			if (frame instanceof Viewer && frame.isDisplayable())
				viewer = (Viewer) frame;
		try
		{
			int[] histogram = viewer.dataset.getHistogramm(0, 255);
			assertEquals(32, histogram[200]);
			assertEquals(32, histogram[100]);
			// the next frame, as the playback steps to it
			Viewer shown = viewer;
			SwingUtilities.invokeAndWait(() -> new PlaybackTimerListener(shown).actionPerformed(null));
			histogram = viewer.dataset.getHistogramm(0, 255);
			assertEquals(8, histogram[255]);
			assertEquals(56, histogram[128]);
		}
		finally
		{
			viewer.dispose();
		}
	}
}
