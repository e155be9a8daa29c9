package com.miroria.app.dicomview.volumeviewer.readers;

import com.miroria.app.dicomview.volumeviewer.Volume;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads a tagged ultrasound volume file (.vol, also carried in the private DICOM element
 * 0x7FE1,0x1101): a 16 byte file header, then items of a 16 bit group, a 16 bit element and a
 * 32 bit length, little endian, each followed by its value. The dimensions, the radial sample
 * size, the sweep angles and the voxels of each frame are taken from their items.
 */
public class VolReader extends Volume
{
	/** Flow flags of the readers; false in normal operation. */
	public static boolean controlFlag, flowFlag;

	static final byte[] HEADER = "KRETZFILE 1.0   ".getBytes(StandardCharsets.US_ASCII);

	private double[] sliceAngles;
	private double[] rowAngles;
	private float sliceOffset;
	private float rotOffset;

	/** Tells whether the stream starts with the file header; the stream is closed. */
	public static boolean isVolFile(InputStream in) throws IOException
	{
		try
		{
			byte[] head = new byte[HEADER.length];
			new DataInputStream(in).readFully(head);
			return java.util.Arrays.equals(head, HEADER);
		}
		catch (EOFException e)
		{
			return false;
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Reads the volume from a stream that starts with the file header.
	 * @param headerOnly reads the dimensions and angles without the voxels
	 */
	public VolReader(InputStream in, boolean headerOnly) throws IOException
	{
		DataInputStream din = new DataInputStream(in);
		byte[] head = new byte[HEADER.length];
		din.readFully(head);
		if (!java.util.Arrays.equals(head, HEADER))
			throw new IOException(new String(head, StandardCharsets.US_ASCII));
		ByteArrayOutputStream voxels = new ByteArrayOutputStream();
		byte[] item = new byte[8];
		while (din.read(item, 0, 1) == 1)
		{
			din.readFully(item, 1, 7);
			ByteBuffer b = ByteBuffer.wrap(item).order(ByteOrder.LITTLE_ENDIAN);
			int group = b.getShort() & 0xFFFF;
			int element = b.getShort() & 0xFFFF;
			int length = b.getInt();
			if (length < 0)
				throw new IOException(Integer.toString(length));
			if (group == 0xD000 && element == 1 && headerOnly)
			{
				din.skipBytes(length);
				frames++;
				continue;
			}
			byte[] value = new byte[length];
			din.readFully(value);
			ByteBuffer v = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
			if (group == 0xC000 && element >= 1 && element <= 3 && length >= 2)
			{
				int dim = v.getShort() & 0xFFFF;
				if (element == 1)
					cols = dim;
				else if (element == 2)
					rows = dim;
				else
					slices = dim;
			}
			else if (group == 0xC100 && element == 1 && length >= 8)
				sliceThicknessX = sliceThicknessY = sliceThicknessZ = (float) (v.getDouble() * 1000);
			else if (group == 0xC200 && element == 1)
				rowAngles = doubles(v, length);
			else if (group == 0xC300 && element == 1)
				sliceAngles = doubles(v, length);
			else if (group == 0xC200 && element == 2 && length >= 8)
				sliceOffset = (float) v.getDouble();
			else if (group == 0xC200 && element == 3 && length >= 8)
				rotOffset = (float) v.getDouble();
			else if (group == 0xD000 && element == 1)
			{
				voxels.write(value);
				frames++;
			}
		}
		if (cols <= 0 || rows <= 0 || slices <= 0)
			throw new IOException(cols + "x" + rows + "x" + slices);
		if (!headerOnly)
			data = voxels.toByteArray();
	}

	private static double[] doubles(ByteBuffer v, int length)
	{
		double[] values = new double[length / 8];
		for (int i = 0; i < values.length; i++)
			values[i] = v.getDouble();
		return values;
	}

	public double[] getSliceAngles()
	{
		return sliceAngles;
	}

	public double[] getRowAngles()
	{
		return rowAngles;
	}

	public float getRotOffset()
	{
		return rotOffset;
	}

	public float getSliceOffset()
	{
		return sliceOffset;
	}
}
