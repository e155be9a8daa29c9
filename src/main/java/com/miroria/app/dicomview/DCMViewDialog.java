/*
 * A single viewer window that is reused. setImageCollection stores the collection; setSelection
 * then picks the front image, loads it into the viewport through loadImages, and switches
 * viewPanel, via setViewMode, between the scroll pane around the viewport and a grid of
 * thumbnails. loadImages resets the frame slider, the notes and the zoom for each image and sizes
 * it with fitScale. Tool bar buttons, sliders and check boxes are wired to small listener classes
 * that call back into the package methods here. The collection, selection, currentImage and
 * viewMode are the shared state; shownImages reads them, and the static imageContainer hands its
 * result to printing.
 */
package com.miroria.app.dicomview;

import com.miroria.api.controls.AButton;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.dicomview.annotation.ArrowTool;
import com.miroria.app.dicomview.annotation.MaskTool;
import com.miroria.app.dicomview.annotation.TextTool;
import com.miroria.app.dicomview.dicom.ImageNotFoundException;
import com.miroria.app.dicomview.interaction.ZoomTool;
import com.miroria.app.dicomview.measurement.AngleTool;
import com.miroria.app.dicomview.measurement.AreaTool;
import com.miroria.app.dicomview.measurement.AutoNTTool;
import com.miroria.app.dicomview.measurement.DistanceTool;
import com.miroria.app.dicomview.measurement.EllipseTool;
import com.miroria.app.dicomview.measurement.ParallelTool;
import com.miroria.app.dicomview.resource.Resource;
import com.miroria.app.print.ImageContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * The image viewer window: one image of an ImageCollection at a time in a DCMViewport, or the
 * selected images side by side, with the tool bar of zoom, measurement and annotation tools,
 * brightness, contrast, lookup table, frame playback, notes and print.
 */
public class DCMViewDialog extends JDialog
{
	/** The images that the print dialog prints: those the viewer shows. */
	static ImageContainer imageContainer;

	/**
	 * Created by the first getInstance call and reused after that; later owners are ignored.
	 */
	private static DCMViewDialog instance;
	/**
	 * Loaded lazily by getResource, and loaded again whenever Lang reports that it needs loading.
	 */
	private static AResource resources;

	DCMViewport viewport;
	/** The viewport under the names its listeners use. */
	DCMViewport viewer, view, imageCanvas;
	/**
	 * Its scale factor is kept equal to the viewport's scale by loadImages, applyCommand and
	 * executeCommand.
	 */
	ZoomTool imageView = new ZoomTool();

	ImageCollection imageSeries;
	/**
	 * Indexes into imageSeries; when there is more than one, the multi-image view shows just
	 * these.
	 */
	int[] selection = new int[0];
	/**
	 * Zero-based index of the image in front; the overlay shows it plus one.
	 */
	int currentImage;
	DCMView.Mode viewMode = DCMView.Mode.SINGLE_IMAGE;

	JSlider brightnessSlider = new JSlider(-128, 128, 0);
	JSlider contrastSlider = new JSlider(10, 300, 100);
	/**
	 * The range is 0 to 0 until loadImages sets the maximum to the last frame index.
	 */
	JSlider frameSlider = new JSlider(0, 0, 0);
	/**
	 * These must equal the initial slider values; handleAction resets the sliders to them.
	 */
	int defaultBrightness = 0;
	int defaultContrast = 100;
	JComboBox<String> lookupTableCombo = new JComboBox<String>(DCMViewport.LOOKUP_TABLES);
	JCheckBox hideMeasurementsBox = new JCheckBox();
	JToggleButton printToggle = new JToggleButton();
	JToggleButton multiImageButton = new JToggleButton();
	JToggleButton noteButton = new JToggleButton();
	JLabel overlay = new JLabel();
	JPanel viewPanel = new JPanel(new BorderLayout());
	JScrollPane scrollPane;
	NotationTabPanel notationPanel = new NotationTabPanel();
	NotationTree notationTree = notationPanel.firstTree;
	DCMViewToolBar toolBar;

	public static DCMViewDialog getInstance(Frame owner)
	{
		if (instance == null)
			instance = new DCMViewDialog(owner);
		return instance;
	}

	public static AResource getResource()
	{
		if (Lang.resourceRequiresLoading(resources))
			resources = (AResource) ResourceBundle.getBundle(Resource.class.getName());
		return resources;
	}

	DCMViewDialog(Frame owner)
	{
		super(owner, false);
		// Closing the window does nothing by itself; the registered DialogCloseListener handles
		// it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new DialogCloseListener(this));
		// All four fields refer to the same viewport.
		viewport = viewer = view = imageCanvas = new DCMViewport(this);
		// The container calls shownImages each time it is asked, so it follows the current view
		// mode.
		imageContainer = new ImageContainer() {
			public DCMImage[] getImages()
			{
				return shownImages();
			}
		};

		toolBar = new DCMViewToolBar(this, viewport);
		toolBar.addTool(imageView, "");
		toolBar.addTool(new DistanceTool(), "");
		toolBar.addTool(new AreaTool(), "");
		toolBar.addTool(new EllipseTool(), "");
		toolBar.addTool(new AngleTool(), "");
		toolBar.addTool(new ParallelTool(), "");
		toolBar.addTool(new AutoNTTool(), "");
		toolBar.addTool(new ArrowTool(), "");
		toolBar.addTool(new TextTool(), "");
		toolBar.addTool(new MaskTool(), "");
		toolBar.addSeparator();
		AbstractButton previous = toolBar.addButton(null, "");
		AbstractButton next = toolBar.addButton(null, "");
		// One listener serves the previous and next buttons and, further down, the mouse wheel
		// over the scroll pane.
		ImageNavigationListener navigation = new ImageNavigationListener(this, null);
		previous.addActionListener(navigation);
		next.addActionListener(navigation);
		AbstractButton play = toolBar.addButton(null, "");
		play.addActionListener(new DialogAction(this, ""));
		AbstractButton first = toolBar.addButton(null, "");
		first.addActionListener(new InvokeCommandListener(this));
		AbstractButton last = toolBar.addButton(null, "");
		last.addActionListener(new RunCommandListener(this));
		AbstractButton fit = toolBar.addButton(null, "");
		fit.addActionListener(new ApplyCommandListener(this));
		AbstractButton actual = toolBar.addButton(null, "");
		actual.addActionListener(new ExecuteCommandListener(this));
		toolBar.addSeparator();
		toolBar.add(multiImageButton);
		multiImageButton.addActionListener(new ViewModeListener(this));
		toolBar.add(noteButton);
		noteButton.addActionListener(new NoteToggleListener(this, noteButton));
		toolBar.add(printToggle);
		printToggle.addActionListener(new PrintActionListener(this));
		AbstractButton save = toolBar.addButton(null, "");
		save.addActionListener(new DialogActionListener(this));

		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controls.add(brightnessSlider);
		AButton brightnessReset = new AButton();
		brightnessReset.addActionListener(new BrightnessResetListener(this));
		controls.add(brightnessReset);
		controls.add(contrastSlider);
		AButton contrastReset = new AButton();
		contrastReset.addActionListener(new ContrastResetListener(this));
		controls.add(contrastReset);
		controls.add(lookupTableCombo);
		controls.add(hideMeasurementsBox);
		controls.add(frameSlider);
		AButton defaults = new AButton();
		defaults.addActionListener(new DialogButtonListener(this));
		controls.add(defaults);
		AButton close = new AButton();
		close.addActionListener(new CloseButtonListener(this));
		controls.add(close);
		controls.add(overlay);
		brightnessSlider.addChangeListener(new BrightnessListener(this));
		contrastSlider.addChangeListener(new ContrastListener(this));
		frameSlider.addChangeListener(new DialogChangeListener(this));
		lookupTableCombo.addActionListener(new LookupTableListener(this));
		hideMeasurementsBox.addActionListener(new OptionsPanel(this));

		scrollPane = new JScrollPane(viewport);
		scrollPane.addMouseWheelListener(navigation);
		JLabel zoomReset = new JLabel();
		zoomReset.addMouseListener(new ZoomResetMouseListener(this));
		scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, zoomReset);
		viewPanel.add(scrollPane, BorderLayout.CENTER);
		notationPanel.addComponentListener(new HideSaveAdapter(this));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(viewPanel, BorderLayout.CENTER);
		getContentPane().add(notationPanel, BorderLayout.EAST);
		getContentPane().add(controls, BorderLayout.SOUTH);
		// Pressing Escape anywhere in the window runs CloseAction.
		getRootPane().registerKeyboardAction(new CloseAction(this, ""), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		setSize(900, 700);
		setLocationRelativeTo(owner);
	}

	public void setImageCollection(ImageCollection collection)
	{
		// Nothing is loaded here; the viewport keeps the old image until setSelection is called.
		imageSeries = collection;
		selection = new int[0];
		currentImage = 0;
	}

	/** Shows the images of the collection at the given indexes, the first of them in front. */
	public void setSelection(int[] indexes) throws Exception
	{
		// A null array counts as empty, and image 0 is then shown. For {3, 5, 7}, image 3 is
		// loaded in front and the multi-image view shows 3, 5 and 7; for {4} it shows every image,
		// since a single index is not treated as a selection there.
		selection = indexes == null ? new int[0] : indexes;
		currentImage = selection.length > 0 ? selection[0] : 0;
		loadImages(new int[] { currentImage });
		setViewMode(viewMode);
		updateView();
	}

	/** Loads the first of the given images into the viewport. */
	void loadImages(int[] indexes) throws Exception
	{
		// Only the first index is used. A missing image in a non-empty collection throws
		// ImageNotFoundException with that index; with no collection, the viewport is given null.
		DCMImage image = imageSeries == null || indexes.length == 0 ? null : imageSeries.getImage(indexes[0]);
		if (image == null && imageSeries != null && imageSeries.getImageCount() > 0)
			throw new ImageNotFoundException(String.valueOf(indexes[0]));
		viewport.setImage(image);
		// A one-frame image gives the range 0 to 0; a ten-frame image gives 0 to 9.
		frameSlider.setValue(0);
		frameSlider.setMaximum(image == null ? 0 : Math.max(0, image.getFrameCount() - 1));
		notationPanel.setImage(image);
		// fitScale reads the viewport's image rectangle, so it runs after setImage; the result
		// becomes the zoom tool's minimum and current scale and the viewport's transform.
		double fit = fitScale(image);
		imageView.setMinScaleFactor(fit);
		imageView.setScaleFactor(fit);
		viewport.setTransform(AffineTransform.getScaleInstance(fit, fit));
		updateDisplay();
	}

	/** The scale that fits the image into the view. */
	double fitScale(DCMImage image)
	{
		// Before the panel is laid out, or with no image, the scale stays at 1.
		if (image == null || viewPanel.getWidth() <= 0)
			return 1.0;
		Dimension size = viewport.getImageRect().getSize();
		if (size.width <= 0 || size.height <= 0)
			return 1.0;
		// A 4-pixel margin is left. A panel of 804 by 604 and an image of 1600 by 1200 give
		// min(0.5, 0.5) = 0.5; a 400 by 300 image gives 2.0, capped to 1.0, so images are never
		// enlarged.
		return Math.min(1.0, Math.min((viewPanel.getWidth() - 4) / (double) size.width,
				(viewPanel.getHeight() - 4) / (double) size.height));
	}

	void setViewMode(DCMView.Mode mode) throws Exception
	{
		viewMode = mode;
		viewPanel.removeAll();
		// Multi-image mode needs a collection; otherwise the single-image scroll pane is put back.
		if (mode == DCMView.Mode.MULTI_IMAGE && imageSeries != null)
		{
			int[] shown = selection.length > 1 ? selection : allIndexes();
			// The column count is the square root rounded up: 10 images give 4 columns and, with
			// rows set to 0, as many rows as needed, here 3.
			int columns = (int) Math.ceil(Math.sqrt(shown.length));
			JPanel grid = new JPanel(new GridLayout(0, Math.max(1, columns), 2, 2));
			for (final int index : shown)
			{
				DCMImage image = imageSeries.getImage(index);
				if (image == null)
					continue;
				BufferedImage frame = image.getFrame(0);
				// The thumbnail is the first frame at 200 pixels wide; a height of -1 keeps the
				// aspect ratio.
				JLabel cell = new JLabel(new ImageIcon(frame.getScaledInstance(200, -1, Image.SCALE_FAST)));
				cell.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e)
					{
						// A click brings that image to the front in single-image mode and
						// unselects the mode button; load errors go to ErrorReport.
						currentImage = index;
						multiImageButton.setSelected(false);
						try
						{
							loadImages(new int[] { index });
							setViewMode(DCMView.Mode.SINGLE_IMAGE);
						}
						catch (Exception ex)
						{
							ErrorReport.process(ex);
						}
						updateView();
					}
				});
				grid.add(cell);
			}
			viewPanel.add(new JScrollPane(grid), BorderLayout.CENTER);
		}
		else
			viewPanel.add(scrollPane, BorderLayout.CENTER);
		// The tool bar, built on the single viewport, is disabled while the grid is shown.
		toolBar.setEnabled(mode == DCMView.Mode.SINGLE_IMAGE);
	}

	int[] allIndexes()
	{
		int[] all = new int[imageSeries.getImageCount()];
		for (int i = 0; i < all.length; i++)
			all[i] = i;
		return all;
	}

	/** The images the viewer shows: the front one, or all shown side by side. */
	DCMImage[] shownImages()
	{
		if (imageSeries == null)
			return new DCMImage[0];
		// Single-image mode gives just the front image; otherwise the same rule as in setViewMode
		// picks the images.
		if (viewMode == DCMView.Mode.SINGLE_IMAGE)
			return new DCMImage[] { imageSeries.getImage(currentImage) };
		int[] shown = selection.length > 1 ? selection : allIndexes();
		DCMImage[] images = new DCMImage[shown.length];
		for (int i = 0; i < shown.length; i++)
			images[i] = imageSeries.getImage(shown[i]);
		return images;
	}

	void updateDisplay()
	{
		if (imageSeries != null)
			overlay.setText((currentImage + 1) + " / " + imageSeries.getImageCount());
		overlay.setVisible(true);
		viewport.repaint();
	}

	void updateView()
	{
		// This is needed after viewPanel's child is swapped, so that the new one is laid out.
		viewPanel.revalidate();
		viewPanel.repaint();
	}

	/** Stores what was drawn so that the printout shows it. */
	void prepareForPrint()
	{
		viewport.store();
	}

	void closeDialog()
	{
		// Comments are saved before the viewport is released, and the dialog is only hidden so
		// that getInstance can show it again.
		notationTree.saveComments();
		viewport.release();
		setVisible(false);
	}

	/** Stores the measurements and annotations of the shown image. */
	void performDialogAction()
	{
		viewport.store();
	}

	/** Sets brightness, contrast and lookup table back to their defaults. */
	void handleAction()
	{
		// Setting the values fires the sliders' change listeners when the values differ.
		brightnessSlider.setValue(defaultBrightness);
		contrastSlider.setValue(defaultContrast);
		lookupTableCombo.setSelectedIndex(0);
	}

	void handleStateChange()
	{
		// The slider value is the frame index.
		viewport.showFrame(frameSlider.getValue());
	}

	/** Fits the image into the view. */
	void applyCommand()
	{
		// This is the same fit as in loadImages, but the zoom tool's minimum is left as it was.
		double fit = fitScale(viewport.getImage());
		imageView.setScaleFactor(fit);
		viewport.setTransform(AffineTransform.getScaleInstance(fit, fit));
	}

	/** Shows the image at its own size. */
	void executeCommand()
	{
		// The identity transform is scale 1, matching the zoom factor.
		imageView.setScaleFactor(1.0);
		viewport.setTransform(new AffineTransform());
	}

	/** Shows the first frame. */
	void invokeCommand()
	{
		frameSlider.setValue(0);
	}

	/** Shows the last frame. */
	void runCommand()
	{
		// Moving the slider fires its change listener, just as a user drag does.
		frameSlider.setValue(frameSlider.getMaximum());
	}

	void enableNotes()
	{
		notationPanel.setVisible(true);
		// validate lays the content pane out again, with the notes panel's space included.
		getContentPane().validate();
	}

	void disableNotes()
	{
		notationPanel.setVisible(false);
		getContentPane().validate();
	}
}
