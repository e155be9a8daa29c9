/*
 * Shows one frame of an image through an affine zoom transform, and draws the image's measurements
 * and annotations over it in image coordinates. setImage fills the two lists from the image, and
 * the add and delete calls mark a list as changed. store writes only the changed lists back, and
 * it runs before the next image is shown and on release. A Swing timer steps showFrame forward for
 * playback, and brightness, contrast and the inverse table become one byte lookup applied at paint
 * time. Popup clicks are mapped back through the inverse transform to find the item under the
 * mouse, and a Store/Delete menu opens for it.
 */
package com.miroria.app.dicomview;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.annotation.Annotation;
import com.miroria.app.dicomview.interaction.InteractionTool;
import com.miroria.app.dicomview.interaction.Transformable;
import com.miroria.app.dicomview.measurement.Calibrator;
import com.miroria.app.dicomview.measurement.Measurement;
import com.miroria.app.dicomview.measurement.MeasurementTarget;
import com.miroria.app.dicomview.measurement.MeasurementTool;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.LookupOp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows one frame of a DCMImage under a zoom transform, with its measurements and annotations,
 * and hands the mouse to the interaction tool the toolbar selects. Brightness, contrast and the
 * lookup table are applied to the shown frame; the frames of a multi-frame image are played at
 * the image's frame time.
 */
public class DCMViewport extends JComponent implements Transformable
{
	/** Lookup tables that lookupTable(String) knows. */
	static final String[] LOOKUP_TABLES = { "Gray", "Inverse" };

	RecordTree recordTree;
	boolean measurementsVisible = true;
	boolean annotationsVisible = true;
	/**
	 * Set true when selectAt shows its popup; while it is true, further popup clicks are ignored.
	 */
	boolean menuOpen;
	/**
	 * Set by selectAt, and cleared when that item is deleted or the image changes; at most one of
	 * the two is non-null.
	 */
	Measurement selectedMeasurement;
	Annotation selectedAnnotation;

	private final JDialog owner;
	private DCMImage image;
	private int frameIndex;
	private BufferedImage frame;
	/**
	 * Maps image coordinates to component coordinates; paintComponent applies it before drawing,
	 * and selectAt inverts it.
	 */
	private AffineTransform transform = new AffineTransform();
	private InteractionTool tool;
	private final List<Measurement> measurements = new ArrayList<Measurement>();
	private final List<Annotation> annotations = new ArrayList<Annotation>();
	/**
	 * Dirty flags that store checks and clears, so unchanged lists are never written back.
	 */
	private boolean measurementsChanged;
	private boolean annotationsChanged;
	/**
	 * Added after contrast scaling; contrast is a percentage, and 100 with brightness 0 leaves
	 * pixels unchanged.
	 */
	private int brightness;
	private int contrast = 100;
	private boolean inverse;
	private final Timer playTimer;

	DCMViewport(JDialog owner)
	{
		this.owner = owner;
		setOpaque(true);
		setBackground(java.awt.Color.black);
		// The 100 ms delay is replaced by triggerAction before each start; every tick shows the
		// next frame, wrapping to the first.
		playTimer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				showFrame(frameIndex + 1);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				selectAt(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				selectAt(e);
			}
		});
	}

	/** Shows the first frame of the image, after storing what was drawn on the previous one. */
	void setImage(DCMImage newImage) throws Exception
	{
		// Must run while image still points at the old image, so pending edits go to the image
		// they were made on.
		store();
		playTimer.stop();
		image = newImage;
		measurements.clear();
		annotations.clear();
		selectedMeasurement = null;
		selectedAnnotation = null;
		// Left null when newImage is null, so the view paints black and getImageRect is empty.
		frame = null;
		frameIndex = 0;
		if (image != null)
		{
			frame = image.getFrame(0);
			image.loadMeasurements(measurements);
			image.loadAnnotations(annotations);
		}
		if (tool != null)
			tool.reset(this);
		revalidate();
		repaint();
	}

	DCMImage getImage()
	{
		return image;
	}

	/** Shows frame index of the image, wrapping round after the last one. */
	void showFrame(int index)
	{
		if (image == null)
			return;
		int count = Math.max(1, image.getFrameCount());
		// Double modulo keeps negative indexes in range: with 5 frames, index -1 gives ((-1 % 5) +
		// 5) % 5 = 4, and index 5 gives 0.
		frameIndex = ((index % count) + count) % count;
		try
		{
			frame = image.getFrame(frameIndex);
		}
		catch (Exception ex)
		{
			// Stops playback so a frame that fails to load is not retried and reported again on
			// every tick.
			playTimer.stop();
			ErrorReport.process(ex);
		}
		repaint();
	}

	/** Starts or stops playing the frames of a multi-frame image. */
	public void triggerAction()
	{
		// Acts as a toggle: a running timer is stopped, and single-frame images or no image never
		// start it.
		if (playTimer.isRunning() || image == null || image.getFrameCount() < 2)
		{
			playTimer.stop();
			return;
		}
		// The frame time is used as milliseconds with a 10 ms floor: 33.4 gives 33 ms, and 0 gives
		// 10 ms.
		playTimer.setDelay(Math.max(10, Math.round(image.getFrameTime())));
		playTimer.start();
	}

	/** Writes the changed measurements and annotations of the shown image to the image store. */
	void store()
	{
		if (image == null)
			return;
		try
		{
			if (measurementsChanged)
				image.storeMeasurements(measurements);
			if (annotationsChanged)
				image.storeAnnotations(annotations);
		}
		catch (Exception ex)
		{
			ErrorReport.process(ex);
		}
		// Cleared even when a write failed, so a failed change is not retried by a later store.
		measurementsChanged = false;
		annotationsChanged = false;
	}

	/** Releases the image and stops playback. */
	public void release()
	{
		store();
		playTimer.stop();
		// Goes through setTool so the current tool is deactivated before it is dropped.
		setTool(null);
		image = null;
		frame = null;
		measurements.clear();
		annotations.clear();
	}

	public void setTool(InteractionTool newTool)
	{
		if (tool != null)
			tool.deActivate();
		tool = newTool;
		if (tool != null)
			tool.activate(this);
	}

	public MeasurementTarget getMeasurementTarget()
	{
		return image;
	}

	public String getMeasurementTargetID()
	{
		return image == null ? null : image.getMeasurementTargetID();
	}

	public void addMeasurement(Measurement m)
	{
		measurements.add(m);
		setMeasurementsChanged();
		repaint();
	}

	public void deleteMeasurement(Measurement m)
	{
		// Marks a change only when m was actually in the list.
		if (measurements.remove(m))
			setMeasurementsChanged();
		if (selectedMeasurement == m)
			selectedMeasurement = null;
		repaint();
	}

	public List<Measurement> getMeasurements()
	{
		return measurements;
	}

	public void setMeasurementsChanged()
	{
		measurementsChanged = true;
	}

	/** Writes the value of a measurement into the patient record. */
	void storeMeasurement(Measurement m)
	{
		// Does nothing without a record tree; selectAt also disables its Store item in that case.
		if (m != null && recordTree != null)
			m.handleStore(recordTree);
	}

	public void addAnnotation(Annotation a)
	{
		annotations.add(a);
		annotationsChanged = true;
		repaint();
	}

	public void deleteAnnotation(Annotation a)
	{
		if (annotations.remove(a))
			annotationsChanged = true;
		if (selectedAnnotation == a)
			selectedAnnotation = null;
		repaint();
	}

	public void showAnnotations()
	{
		annotationsVisible = true;
		repaint();
	}

	/** Asks for the real length of a line drawn on the image and calibrates the image with it. */
	public void doCalibration()
	{
		if (!(tool instanceof MeasurementTool))
			return;
		MeasurementTool measurementTool = (MeasurementTool) tool;
		// Swaps in the calibrator's own tool for the dialog, then restores the measurement tool
		// reference once setVisible returns.
		tool.deActivate();
		Calibrator calibrator = new Calibrator(owner, this, measurementTool);
		tool = calibrator.getTool();
		tool.activate(this);
		calibrator.setLocationRelativeTo(this);
		calibrator.setVisible(true);
		tool = measurementTool;
	}

	public boolean isCalibrated()
	{
		return image != null && image.isCalibrated();
	}

	public double getMMPerPixelX()
	{
		return image == null ? Double.NaN : image.getMMPerPixelX();
	}

	public double getMMPerPixelY()
	{
		return image == null ? Double.NaN : image.getMMPerPixelY();
	}

	/** The bounds of the image in image coordinates. */
	public Rectangle getImageRect()
	{
		if (frame == null)
			return new Rectangle();
		return new Rectangle(0, 0, frame.getWidth(), frame.getHeight());
	}

	/** Keeps a point given in image coordinates within the image. */
	public void transformPoint(Point p)
	{
		Rectangle r = getImageRect();
		// Clamps to the last valid pixel: on a 512-wide frame, x = 600 becomes 511 and x = -3
		// becomes 0.
		p.x = Math.max(r.x, Math.min(p.x, r.x + r.width - 1));
		p.y = Math.max(r.y, Math.min(p.y, r.y + r.height - 1));
	}

	public void transformPoint(Point2D.Float p)
	{
		Rectangle r = getImageRect();
		p.x = Math.max(r.x, Math.min(p.x, r.x + r.width - 1));
		p.y = Math.max(r.y, Math.min(p.y, r.y + r.height - 1));
	}

	public AffineTransform getTransform()
	{
		return transform;
	}

	public void setTransform(AffineTransform at)
	{
		// Copies the transform, so later changes to the caller's object don't affect this view;
		// getTransform, in contrast, returns the live object.
		transform = new AffineTransform(at);
		revalidate();
		repaint();
	}

	public void setBrightness(int value)
	{
		brightness = value;
		repaint();
	}

	public void setContrast(int value)
	{
		contrast = value;
		repaint();
	}

	/** Selects one of LOOKUP_TABLES by its name. */
	public void lookupTable(String id)
	{
		// Any name other than the second entry, including null, selects the gray table.
		inverse = LOOKUP_TABLES[1].equals(id);
		repaint();
	}

	public Dimension getPreferredSize()
	{
		if (frame == null)
			return new Dimension(400, 400);
		// Uses the far edge (x + width) of the transformed image bounds, so a translated image
		// still fits: a 256-pixel frame scaled by 2 asks for 512.
		Rectangle r = transform.createTransformedShape(getImageRect()).getBounds();
		return new Dimension(r.x + r.width, r.y + r.height);
	}

	/** The frame with brightness, contrast and lookup table applied. */
	BufferedImage displayFrame()
	{
		// In the identity case the frame is returned as it is, with no copy and no lookup.
		if (frame == null || (brightness == 0 && contrast == 100 && !inverse))
			return frame;
		byte[] table = new byte[256];
		for (int i = 0; i < 256; i++)
		{
			// Stretches around the mid value 128, then shifts: with contrast 150 and brightness
			// 10, i = 200 gives 72 × 1.5 + 128 + 10 = 246, and i = 20 gives -14, clamped to 0.
			int v = (int) Math.round((i - 128) * contrast / 100.0 + 128 + brightness);
			v = Math.max(0, Math.min(255, v));
			table[i] = (byte) (inverse ? 255 - v : v);
		}
		// Redrawn into an RGB image so the single table applies alike to each of the three colour
		// bands.
		BufferedImage rgb = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(frame, 0, 0, null);
		return new LookupOp(new ByteLookupTable(0, table), null).filter(rgb, null);
	}

	protected void paintComponent(Graphics g)
	{
		// Works on a copy of the graphics, so the transform and hints don't leak to other
		// painting; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (frame != null)
		{
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.transform(transform);
			g2.drawImage(displayFrame(), 0, 0, null);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (measurementsVisible)
				for (Measurement m : measurements)
				{
					// Measurements and annotations are drawn after the transform, so their
					// geometry stays in image pixels.
					m.setDisplayRectangle(getImageRect());
					m.draw(g2);
				}
			if (annotationsVisible)
				for (Annotation a : annotations)
					a.draw(g2);
		}
		g2.dispose();
	}

	/** Selects the measurement or annotation under the mouse and opens its menu on a popup click. */
	void selectAt(MouseEvent e)
	{
		if (!e.isPopupTrigger() || menuOpen)
			return;
		Point p;
		try
		{
			p = new Point();
			// A transform that can't be inverted throws here, and the click is ignored.
			transform.inverseTransform(e.getPoint(), p);
		}
		catch (Exception ex)
		{
			return;
		}
		selectedMeasurement = null;
		selectedAnnotation = null;
		// When items overlap, the last hit in the list wins, and any measurement hit takes
		// precedence over annotations.
		for (Measurement m : measurements)
			if (m.hitTest(p))
				selectedMeasurement = m;
		if (selectedMeasurement == null)
			for (Annotation a : annotations)
				if (a.hitTest(p))
					selectedAnnotation = a;
		if (selectedMeasurement == null && selectedAnnotation == null)
			return;
		JPopupMenu menu = new JPopupMenu();
		MeasurementActionListener listener = new MeasurementActionListener(this);
		JMenuItem storeItem = new JMenuItem("Store");
		JMenuItem deleteItem = new JMenuItem("Delete");
		storeItem.setEnabled(selectedMeasurement != null && recordTree != null);
		storeItem.addActionListener(listener);
		deleteItem.addActionListener(listener);
		menu.add(storeItem);
		menu.add(deleteItem);
		menu.addPopupMenuListener(new ViewportPopupListener(this));
		menuOpen = true;
		menu.show(this, e.getX(), e.getY());
		// Repaints after the popup is shown, on a later pass of the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				repaint();
			}
		});
	}
}
