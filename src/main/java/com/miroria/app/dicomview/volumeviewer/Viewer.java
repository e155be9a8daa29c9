/*
 * Builds the volume viewer window and wires each control to its listener. It also holds the shared
 * state those listeners read and write: the current volume and its sliced Dataset3d, the selected
 * view, the slice layout, the lookup table and the frame position. selectIndex picks a volume,
 * builds its dataset at the current resolution, then calls updateControls and showFrame. showFrame
 * asks the dataset for slices and pushes them, through the lookup table, into whichever canvas is
 * displayed. The updating flag is held true while the code itself refills or sets controls.
 */
package com.miroria.app.dicomview.volumeviewer;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.resource.Resource;
import com.miroria.app.dicomview.volumeviewer.controls.Knob;
import com.miroria.app.dicomview.volumeviewer.controls.LUTView;
import com.miroria.app.dicomview.volumeviewer.controls.Slider;
import com.miroria.app.dicomview.volumeviewer.controls.VButton;
import com.miroria.app.dicomview.volumeviewer.controls.VToggleButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * The volume viewer window: slices of a 3D/4D ultrasound volume, either the three orthogonal
 * views through the intersection point (OverlayPanel) or one view with parallel slices beside it
 * (ImagePanel), with rotation, position, zoom, slice spacing, lookup table and frame playback.
 */
public class Viewer extends JFrame
{
	/** Flow flags of the viewer classes; 0 in normal operation. */
	static int flag, flowFlag, gestation;

	AResource resources = (AResource) ResourceBundle.getBundle(Resource.class.getName());

	Volume volume, volumeData;
	/** The sliced volume, under the names its listeners use. */
	Dataset3d dataset, view, volumeView, renderer;
	Volume[] volumes = new Volume[0];

	OverlayPanel overlayPanel;
	ImagePanel imagePanel;
	/**
	 * Both names are always assigned together, so they refer to the same panel.
	 */
	ImageCanvas canvas, display;
	final JPanel cards = new JPanel(new CardLayout());
	final ToolBar toolBar = new ToolBar();

	/** Selected view: 1 XY, 2 ZY, 3 XZ. */
	int mode = 1;
	int orientation = 1;
	int viewAxis = 1;
	/**
	 * In the slice layout, layoutMode - 1 parallel slices are drawn after the main image, so the
	 * default 3 fills images 2 and 3.
	 */
	int layoutMode = 3;
	/**
	 * Side length in samples of every slice image and of each view square in OverlayPanel.
	 */
	int resolution = 256;
	float firstAngle, secondAngle, thirdAngle;
	boolean rotationLocked, updating, hideOverlay, playing;
	float scale = 1f;
	/**
	 * Distance between parallel slices, converted with mm2pix in showFrame. SpacingSliderListener
	 * sets it to a tenth of the slider value.
	 */
	float sliceSpacing = 2f;
	int sliceCount = 9, sliceWindow = 1, sliceOffset, sliceBase = 1, firstSlice;
	int frame, frameIndex;
	long playStartTime;
	/**
	 * Maps a clamped sample value 0 to 255 to a display level; it is rebuilt by
	 * updateDisplaySettings.
	 */
	public byte[] lut = new byte[256];
	ColourLUT colourLut;

	Slider firstAxisSlider = new Slider(-180, 180, 90);
	Slider secondAxisSlider = new Slider(-180, 180, 90);
	Slider thirdAxisSlider = new Slider(-180, 180, 90);
	Slider positionSlider = new Slider(0, 100, 25);
	Slider zoomSlider = new Slider(0, 90, 10);
	Slider spacingSlider = new Slider(1, 100, 10);
	Slider sliceSlider = new Slider(0, 10, 1);
	Slider speedSlider = new Slider(10, 400, 50);
	Slider frameRateSlider = new Slider(10, 400, 50);
	Knob brightnessKnob = new Knob();
	Knob contrastKnob = new Knob();
	JComboBox<String> layoutCombo = new JComboBox<String>(new String[] { "2", "3", "8" });
	JComboBox<String> scaleBox = new JComboBox<String>(new String[] { "1", "1.5", "2" });
	JComboBox<String> colourLutBox = new JComboBox<String>(new String[] { "" });
	JComboBox<String> qualityBox = new JComboBox<String>(new String[] { "0", "1" });
	JComboBox<String> frameBox = new JComboBox<String>();
	JComboBox<String> indexBox = new JComboBox<String>();
	JLabel frameLabel = new JLabel("0");
	VButton playButton = new VButton("");
	VButton loopButton = new VButton("");
	Icon playIcon;
	Timer playTimer;
	Timer playbackTimer;

	public Viewer(Volume[] volumes)
	{
		this.volumes = volumes;
		// Identity table, so samples show unchanged until brightness or contrast are applied.
		for (int i = 0; i < 256; i++)
			lut[i] = (byte) i;
		overlayPanel = new OverlayPanel(this);
		imagePanel = new ImagePanel(this);
		// The three-view panel is shown first; updateControls swaps to the slice panel when a
		// layout is selected.
		canvas = display = overlayPanel;
		// No selected layout is what updateControls reads as the three-view overlay.
		layoutCombo.setSelectedIndex(-1);
		toolBar.addTool(null, DistanceTool.class, "");
		toolBar.addTool(null, AreaTool.class, "");
		toolBar.addTool(null, AngleTool.class, "");
		toolBar.addTool(null, Angle2Tool.class, "");
		toolBar.addTool(null, EllipseTool.class, "");
		toolBar.addTool(null, ParallelTool.class, "");
		// Measurement tools act on this panel; updateControls points the tool bar at the new panel
		// whenever the display changes.
		toolBar.setPanel(canvas);
		// These card names must match the ones updateControls passes to CardLayout.show.
		cards.add(overlayPanel, "1");
		cards.add(imagePanel, "2");

		JPanel controls = new JPanel(new GridLayout(0, 1));
		controls.add(firstAxisSlider);
		controls.add(secondAxisSlider);
		controls.add(thirdAxisSlider);
		controls.add(positionSlider);
		controls.add(zoomSlider);
		controls.add(spacingSlider);
		controls.add(sliceSlider);
		controls.add(brightnessKnob);
		controls.add(contrastKnob);
		controls.add(new LUTView(this));
		controls.add(layoutCombo);
		controls.add(scaleBox);
		controls.add(colourLutBox);
		controls.add(qualityBox);
		controls.add(indexBox);
		controls.add(frameBox);
		JPanel play = new JPanel();
		VButton first = new VButton(""), previous = new VButton(""), next = new VButton(""), refresh = new VButton("");
		VToggleButton hide = new VToggleButton("");
		VButton export = new VButton("");
		play.add(first);
		play.add(previous);
		play.add(playButton);
		play.add(loopButton);
		play.add(next);
		play.add(frameLabel);
		play.add(hide);
		play.add(refresh);
		play.add(export);
		controls.add(play);
		controls.add(speedSlider);
		controls.add(frameRateSlider);
		playIcon = playButton.getIcon();

		firstAxisSlider.addChangeListener(new FirstAxisSliderListener(this));
		secondAxisSlider.addChangeListener(new SecondAxisSliderListener(this));
		thirdAxisSlider.addChangeListener(new ThirdAxisSliderListener(this));
		positionSlider.addChangeListener(new AxisPositionListener(this));
		zoomSlider.addChangeListener(new ZoomSliderListener(this));
		spacingSlider.addChangeListener(new SpacingSliderListener(this));
		sliceSlider.addChangeListener(new SliceCountListener(this));
		brightnessKnob.addChangeListener(new UpdateFrameChangeListener(this));
		contrastKnob.addChangeListener(new RefreshFrameChangeListener(this));
		frameRateSlider.addChangeListener(new FrameRateListener(this));
		layoutCombo.addItemListener(new LayoutComboListener(this));
		scaleBox.addItemListener(new ScaleSelectListener(this));
		colourLutBox.addItemListener(new ColourLutListener(this));
		qualityBox.addItemListener(new UpdateFrameItemListener(this));
		indexBox.addItemListener(new IndexSelectListener(this));
		frameBox.addItemListener(new FrameSelectListener(this));
		first.addActionListener(new FirstFrameActionListener(this));
		previous.addActionListener(new PreviousFrameActionListener(this));
		next.addActionListener(new FrameIncrementListener(this));
		playButton.addActionListener(new PlaybackActionListener(this));
		// Toggles playbackTimer between running and stopped, with playing recording which.
		loopButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				playing = !playing;
				if (playing)
					playbackTimer.start();
				else
					playbackTimer.stop();
			}
		});
		hide.addActionListener(new HideToggleListener(this, hide));
		refresh.addActionListener(new RefreshListener(this));
		export.addActionListener(new ExportImageListener(this));
		// Fires every 100 ms while started. It is created after the loop listener above, which
		// reads the field only when clicked.
		playbackTimer = new Timer(100, new PlaybackTimerListener(this));
		getRootPane().registerKeyboardAction(new CloseAction(this, ""), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(cards, BorderLayout.CENTER);
		getContentPane().add(controls, BorderLayout.EAST);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(1100, 800);
		// The box lists volumes from 1, while selectIndex takes a 0-based index.
		for (int i = 0; i < volumes.length; i++)
			indexBox.addItem(String.valueOf(i + 1));
		// With no volumes, view stays null and showFrame returns at once.
		if (volumes.length > 0)
			selectIndex(0);
	}

	/** Shows volume index of the volumes the viewer was opened with. */
	void selectIndex(int index)
	{
		volume = volumeData = volumes[index];
		frame = frameIndex = 0;
		// Held true while the frame box is emptied and refilled.
		updating = true;
		frameBox.removeAllItems();
		// A volume reporting 0 frames still gets a single entry "1".
		for (int i = 0; i < Math.max(1, volume.getFrames()); i++)
			frameBox.addItem(String.valueOf(i + 1));
		updating = false;
		// All four names point at one new dataset, so a change made through any of them is seen
		// through the others.
		dataset = view = volumeView = renderer = createDataset(volume, resolution);
		// Resizes the view rectangles to the current resolution before the first paint.
		canvas.setDisplayMode();
		updateControls();
		showFrame();
	}

	/** A sliced volume over the voxels of the first frame. */
	static Dataset3d createDataset(Volume volume, int resolution)
	{
		double[] slices = volume.getSliceAngles(), rows = volume.getRowAngles();
		// The angle-based constructor is used only when more than one slice angle and more than
		// one row angle are known. Each sweep is passed as last minus first angle, for example -30
		// to 30 gives 60. Otherwise the constructor built from voxel spacing is used.
		if (slices != null && rows != null && slices.length > 1 && rows.length > 1)
			return new Dataset3d(volume.getData(), volume.getCols(), volume.getRows(), volume.getSlices(), resolution,
					volume.getRotOffset(), volume.getSliceOffset(), (float) (slices[slices.length - 1] - slices[0]),
					(float) (rows[rows.length - 1] - rows[0]), volume.getSliceThicknessX());
		return new Dataset3d(volume.getData(), volume.getCols(), volume.getRows(), volume.getSlices(), resolution,
				volume.getSliceThicknessX(), volume.getSliceThicknessY(), volume.getSliceThicknessZ());
	}

	void setFrame(int number)
	{
		// Frame numbers are 1-based: 1 maps to index 0, and 0 or a negative number clamps to 0.
		frame = frameIndex = Math.max(0, number - 1);
		if (view != null)
			view.setFrame(frameIndex);
		frameLabel.setText("" + frameIndex);
	}

	int getResolution()
	{
		return resolution;
	}

	void setResolution(int resolution)
	{
		this.resolution = resolution;
		if (view != null)
			view.setResolution(resolution);
	}

	/** Selects view 1 (XY), 2 (ZY) or 3 (XZ) as the one the controls turn and move. */
	void select(int view)
	{
		// mode, orientation and viewAxis all follow the selected view.
		mode = orientation = viewAxis = view;
		display.repaint();
	}

	void refresh()
	{
		// Clearing the layout selection makes the updateControls call below switch back to the
		// overlay display.
		layoutCombo.setSelectedIndex(-1);
		if (view != null)
			view.resetPosition();
		firstAngle = secondAngle = thirdAngle = 0;
		updateControls();
		showFrame();
	}

	void refresh(int view)
	{
		select(view);
		showFrame();
	}

	/** Renders the slices of the current position into the display. */
	void showFrame()
	{
		if (view == null)
			return;
		int r = resolution;
		if (display == overlayPanel)
		{
			display.setBufferedImage(1, toImage(view.getXYSlice(), r));
			display.setBufferedImage(2, toImage(view.getZYSlice(), r));
			display.setBufferedImage(3, toImage(view.getXZSlice(), r));
		}
		else
		{
			// Orientation 2 puts the XY slice in the main image; any other orientation puts the ZY
			// slice there.
			display.setBufferedImage(1, toImage(orientation == 2 ? view.getXYSlice() : view.getZYSlice(), r));
			// Dividing the spacing in pixels by the resolution gives it as a fraction of the view,
			// the unit moveX uses. For example, 32 pixels at 256 gives 0.125.
			float step = view.mm2pix(sliceSpacing) / r;
			for (int i = 0; i < layoutMode - 1; i++)
			{
				// Slices are centred on sliceCount / 2 (integer division). With sliceCount 9,
				// firstSlice 0 and layoutMode 3, the shifts are -4 and -3 steps.
				float shift = (firstSlice + i - sliceCount / 2) * step;
				view.moveX(shift);
				display.setBufferedImage(i + 2, toImage(view.getZYSlice(), r));
				// Moving back by the same shift leaves the intersection point where it was before
				// the loop.
				view.moveX(-shift);
			}
		}
		frameLabel.setText("" + frameIndex);
		display.repaint();
	}

	/** A slice of size x size samples as an image through the lookup table. */
	BufferedImage toImage(float[] slice, int size)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// With a colour table, each channel gets its own conversion of lut; without one, all three
		// channels use lut and the image is grey.
		byte[] red = colourLut == null ? lut : colourLut.convertRed(lut);
		byte[] green = colourLut == null ? lut : colourLut.convertGreen(lut);
		byte[] blue = colourLut == null ? lut : colourLut.convertBlue(lut);
		// Stops at the shorter of size*size and the slice; any pixels left stay black, the initial
		// value of a new image.
		for (int i = 0; i < size * size && i < slice.length; i++)
		{
			// Clamping keeps the index into the 256-entry tables in range for negative or large
			// samples.
			int v = Math.max(0, Math.min(255, (int) slice[i]));
			// Samples are row-major: i % size is the column and i / size is the row.
			image.setRGB(i % size, i / size, (red[v] & 0xFF) << 16 | (green[v] & 0xFF) << 8 | (blue[v] & 0xFF));
		}
		return image;
	}

	/** Reads brightness, contrast and interpolation from the controls. */
	void updateDisplaySettings()
	{
		// A knob value of 0.5 gives brightness 0 and contrast 1.25, so sample 200 becomes (200 -
		// 128) * 1.25 + 128 = 218.
		float brightness = (brightnessKnob.getValue() - 0.5f) * 255;
		float contrast = 0.25f + contrastKnob.getValue() * 2;
		for (int i = 0; i < 256; i++)
			lut[i] = (byte) Math.max(0, Math.min(255, Math.round((i - 128) * contrast + 128 + brightness)));
		if (view != null)
			view.setQuality(qualityBox.getSelectedIndex());
	}

	void updateColourLut()
	{
		showFrame();
		repaint();
	}

	void updateSliceWindow()
	{
		// There are never fewer slices than the layout shows: window 1 with layout 3 gives 2.
		// firstSlice is then kept within 0 to sliceCount - 1.
		sliceCount = Math.max(sliceWindow, layoutMode - 1);
		firstSlice = Math.max(0, Math.min(firstSlice, sliceCount - 1));
	}

	/** Shows the display of the layout mode and sets the controls from the view. */
	void updateControls()
	{
		updating = true;
		// No layout selected means the three-view overlay; any selection means the slice layout
		// panel.
		ImageCanvas shown = layoutCombo.getSelectedIndex() < 0 ? overlayPanel : imagePanel;
		if (shown != display)
		{
			canvas = display = shown;
			toolBar.setPanel(canvas);
			shown.setDisplayMode();
			((CardLayout) cards.getLayout()).show(cards, shown == overlayPanel ? "1" : "2");
		}
		// The slider shows, as a percentage, the intersection coordinate along the view axis. Axis
		// 1 reads z, 2 reads x and 3 reads y, so 0.25 gives 25.
		if (view != null)
			positionSlider.setValue(Math.round(100 * (viewAxis == 1 ? view.getIntersection().z
					: viewAxis == 2 ? view.getIntersection().x : view.getIntersection().y)));
		updating = false;
	}

	void updateAxisView(int axis)
	{
		viewAxis = axis;
		showFrame();
	}

	public void dispose()
	{
		// playTimer is not created in this class and may still be null here.
		if (playTimer != null)
			playTimer.stop();
		// Stopped before disposal so it no longer fires on a closed window.
		playbackTimer.stop();
		super.dispose();
	}

	/** Opens the viewer on the volume of a DICOM object, if it holds one. */
	public static boolean open(com.archimed.dicom.DicomObject dcm, String title)
	{
		try
		{
			Volume volume = com.miroria.app.dicomview.volumeviewer.readers.VolumeReader.readDicom(dcm);
			// A DICOM object the reader finds no volume in opens no window.
			if (volume == null)
				return false;
			Viewer viewer = new Viewer(new Volume[] { volume });
			viewer.setTitle(title);
			viewer.setVisible(true);
			return true;
		}
		catch (Exception ex)
		{
			// Any failure while reading or building the window is reported and gives false.
			ErrorReport.process(ex);
			return false;
		}
	}
}
