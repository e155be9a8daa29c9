package com.miroria.app.dicomview.volumeviewer;

/**
 * A display of the volume viewer that the measurement tools draw on: the slice layout
 * (ImagePanel) and the three orthogonal views (OverlayPanel).
 */
abstract class ImageCanvas extends MeasurementPanel
{
	ImageCanvas(Viewer viewer)
	{
		super(viewer);
	}

	/** Drops the measurements, which no longer fit the slices once the view has turned. */
	void reset()
	{
		resetMeasurements();
	}

	/** Draws the display again after the view has moved. */
	void refresh()
	{
		repaint();
	}

	/** Redraws what lies over the images. */
	void refreshOverlay()
	{
		repaint();
	}
}
