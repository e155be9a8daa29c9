/*
 * Lists the current patient's images as thumbnails grouped by study date, with a combo box
 * choosing which date's collection the thumbnail panel shows. initialise sets up the broker and
 * the thumbnail panel, reads the patient id and loads the dates. The refresh timer and
 * patient-frame events reload them again later. Loading rebuilds the collections off the event
 * thread and swaps them into the box on it. Commands from the button, the menu and the float
 * button all go through actionPerformed to a worker. Single helpers cover viewing, export
 * (including a hand-written motion-JPEG AVI), printing, importing directories, deleting and header
 * dumps.
 */
package com.miroria.app.dicomview;

import com.archimed.dicom.DicomObject;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.APopupMenu;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.events.MiroriaEventListener;
import com.miroria.api.framework.events.MiroriaEventObject;
import com.miroria.api.framework.events.MiroriaEventType;
import com.miroria.api.framework.events.system.PatientFrameEvent;
import com.miroria.api.calculator.Variable;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.GUIHelpers;
import com.miroria.api.utils.WAVFile;
import com.miroria.app.datascreen.DataFrame;
import com.miroria.app.dicomview.dicom.BrokerFactory;
import com.miroria.app.dicomview.resource.Resource;
import com.miroria.app.dicomview.source.SQLSource;
import com.miroria.app.print.ImageContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The image panel of the patient record window: the patient's images from the image archive,
 * one study date at a time as thumbnails, refreshed on a timer with a sound when new images
 * arrive. Opens the image viewer, and exports, prints, imports, deletes and dumps images.
 */
public class ImageBrowser extends JPanel implements MiroriaEventListener, ActionListener, ImageContainer
{
	/** Plain labels of the command menu; each is also the command it sends. */
	static final String[] COMMANDS = { "Select all", "Select none", "Delete", "Thumbnail size", "Export", "Print",
			"Refresh", "Import", "Float" };

	/**
	 * The owning patient window, used as the parent of this panel's dialogs.
	 */
	final DataFrame frame;
	Broker broker;
	RecordTree recordTree;
	String patientId;
	/**
	 * Sorted in reloadImages; collections and the combo box entries share its order, so a box
	 * index is also a collections index.
	 */
	PatientDate[] patientDates;
	/**
	 * True when the broker returned no dates at all.
	 */
	boolean offline;
	ImageCollection[] collections = new ImageCollection[0];
	ImageCollection[] imageModels = collections;
	JComboBox<CollectionLabel> collectionBox = new JComboBox<CollectionLabel>();
	WAVFile notificationSound;
	AResource resource, resources;
	ThumbnailPanel thumbnailPanel;
	AButton commandButton = new AButton();
	AButton floatButton = new AButton();
	AButton datesButton = new AButton();
	/**
	 * Reloads the images every 30 seconds while the patient window is active; eventDispatched
	 * stops and restarts it.
	 */
	Timer refreshTimer = new Timer(30000, new RefreshActionListener(this));
	private static DCMViewSource source;
	/** The record field that holds the DICOM patient id; its name is hidden like the program's other field names. */
	private static final String patientIdField = "";

	/** A small window that counts the files a thread works through. */
	class ProgressWindow extends JWindow
	{
		final JProgressBar bar;

		ProgressWindow(int count)
		{
			// Owned by the window that holds the browser, and centred over it.
			super(SwingUtilities.getWindowAncestor(ImageBrowser.this));
			bar = new JProgressBar(0, count);
			bar.setStringPainted(true);
			getContentPane().add(bar);
			pack();
			setLocationRelativeTo(ImageBrowser.this);
		}

		void setStatus(int done)
		{
			bar.setValue(done);
		}
	}

	public ImageBrowser(DataFrame frame)
	{
		super(new BorderLayout());
		this.frame = frame;
		// Both fields hold the same bundle instance.
		resource = resources = (AResource) ResourceBundle.getBundle(Resource.class.getName());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		top.add(collectionBox);
		top.add(datesButton);
		top.add(commandButton);
		floatButton.setIcon(GUIHelpers.floatIcon);
		top.add(floatButton);
		add(top, BorderLayout.NORTH);
		collectionBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				refreshView();
			}
		});
		datesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				APopupMenu menu = new APopupMenu(new ImageBrowserPopupListener(ImageBrowser.this));
				for (int i = 0; i < collectionBox.getItemCount(); i++)
					menu.addItem(collectionBox.getItemAt(i).toString(), i + 1, i == collectionBox.getSelectedIndex(), false);
				menu.show(datesButton, 0, datesButton.getHeight());
			}
		});
		commandButton.addActionListener(this);
		// The float button sends the last command through the same actionPerformed path as the
		// menu.
		floatButton.setActionCommand(COMMANDS[8]);
		floatButton.addActionListener(this);
	}

	/**
	 * Created lazily on first use and then shared by all browsers.
	 */
	static DCMViewSource getSource()
	{
		if (source == null)
			source = new SQLSource();
		return source;
	}

	/** Shows the images of the patient of the record. */
	public void initialise(RecordTree recordTree)
	{
		this.recordTree = recordTree;
		// The broker must exist before the thumbnail panel, which is built on it, and before
		// reloadImages, which does nothing without it.
		broker = BrokerFactory.getBroker();
		thumbnailPanel = new ThumbnailPanel(broker);
		thumbnailPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				openViewer();
			}
		});
		add(new JScrollPane(thumbnailPanel), BorderLayout.CENTER);
		patientId = readPatientId(false);
		reloadImages(false);
		refreshTimer.start();
	}

	/** The patient id of the record, the empty string when it has none. */
	String readPatientId(boolean fromStore)
	{
		// Without a record, the id read earlier is kept as it is.
		if (recordTree == null)
			return patientId;
		Variable id = recordTree.get(patientIdField, null);
		return id == null ? "" : id.toString();
	}

	public void eventDispatched(MiroriaEventObject ev)
	{
		MiroriaEventType type = ev.getType();
		if (type == PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_DEACTIVATE
				|| type == PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_MINIMIZE)
		{
			// Pauses polling while the patient window is inactive or minimised.
			refreshTimer.stop();
			return;
		}
		if (type == PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_ACTIVATE
				|| type == PatientFrameEvent.PatientFrameEventType.PATIENT_FRAME_MAXIMIZE)
		{
			refreshTimer.start();
			return;
		}
		String id = readPatientId(false);
		// Reloads on every other event type; on a patient save it reloads only when the record now
		// gives a different, non-null id.
		if (id != null && !id.equals(patientId) || type != PatientFrameEvent.PatientFrameEventType.PATIENT_SAVE)
		{
			patientId = id;
			reloadImages(false);
		}
	}

	/** Sends the commands of the buttons and menus to a worker thread. */
	public void actionPerformed(ActionEvent e)
	{
		// Each command runs in its own BrowserCommandWorker, which also receives the browser
		// itself.
		new BrowserCommandWorker(this, e, this).execute();
	}

	/** Opens the command menu under the command button. */
	void commandButtonPressed()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				JPopupMenu menu = new JPopupMenu();
				for (String command : COMMANDS)
				{
					JMenuItem item = new JMenuItem(command);
					item.addActionListener(ImageBrowser.this);
					menu.add(item);
				}
				JMenuItem dump = new JMenuItem("DICOM");
				dump.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						showDump();
					}
				});
				menu.add(dump);
				// Adds one item per file system root, each opening that root through
				// DirectoryActionListener.
				for (File root : File.listRoots())
				{
					JMenuItem item = new JMenuItem(root.getPath());
					item.addActionListener(new DirectoryActionListener(ImageBrowser.this, root));
					menu.add(item);
				}
				menu.show(commandButton, 0, commandButton.getHeight());
			}
		});
	}

	/** Reads the study dates of the patient and the images of each date. */
	void reloadImages(boolean byTimer)
	{
		if (broker == null)
			return;
		PatientDate[] dates = broker.getPatientDates(patientId);
		// A null answer is treated as no dates, and the browser is marked offline.
		offline = dates == null;
		patientDates = dates == null ? new PatientDate[0] : dates;
		Arrays.sort(patientDates);
		final ImageCollection[] loaded = new ImageCollection[patientDates.length];
		final CollectionLabel[] labels = new CollectionLabel[patientDates.length];
		for (int i = 0; i < loaded.length; i++)
		{
			loaded[i] = new ImageCollection(patientDates[i], broker);
			labels[i] = new CollectionLabel(this, patientDates[i].getDate());
		}
		// Only the Swing state is changed on the event thread; the collections were built on the
		// calling thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				int selected = collectionBox.getSelectedIndex();
				collections = imageModels = loaded;
				collectionBox.removeAllItems();
				for (CollectionLabel label : labels)
					collectionBox.addItem(label);
				// Keeps the previous box index if it is still in range, else picks the last entry:
				// index 3 with only 2 dates now becomes 1.
				if (loaded.length > 0)
					collectionBox.setSelectedIndex(selected >= 0 && selected < loaded.length ? selected : loaded.length - 1);
				for (ImageCollection collection : loaded)
				{
					// Each new collection gets a sound listener told whether the timer started
					// this reload, and is then filled.
					collection.addListener(new CollectionSoundListener(ImageBrowser.this, byTimer));
					collection.populate();
				}
				refreshView();
			}
		});
	}

	void refresh()
	{
		patientId = readPatientId(false);
		reloadImages(false);
	}

	/** Shows the collection chosen in the date box. */
	void refreshView()
	{
		if (thumbnailPanel == null)
			return;
		int index = collectionBox.getSelectedIndex();
		thumbnailPanel.setCollection(index >= 0 && index < collections.length ? collections[index] : null, false);
		revalidate();
		repaint();
	}

	void selectEntry(int index)
	{
		if (index >= 0 && index < collectionBox.getItemCount())
			collectionBox.setSelectedIndex(index);
	}

	ImageCollection currentCollection()
	{
		int index = collectionBox.getSelectedIndex();
		return index >= 0 && index < collections.length ? collections[index] : null;
	}

	void selectAll()
	{
		ImageCollection collection = currentCollection();
		if (collection != null && collection.getImageCount() > 0)
			thumbnailPanel.getSelectionModel().setSelectionInterval(0, collection.getImageCount() - 1);
		thumbnailPanel.repaint();
	}

	void selectNone()
	{
		thumbnailPanel.getSelectionModel().clearSelection();
		thumbnailPanel.repaint();
	}

	int[] selectedIndexes()
	{
		ListSelectionModel model = thumbnailPanel.getSelectionModel();
		ImageCollection collection = currentCollection();
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Checks only indexes below the image count of the shown collection, so a selection left
		// over from a larger collection is dropped.
		for (int i = 0; collection != null && i < collection.getImageCount(); i++)
			if (model.isSelectedIndex(i))
				list.add(i);
		int[] indexes = new int[list.size()];
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = list.get(i);
		return indexes;
	}

	/** The selected images of the shown date, for the record's printout. */
	public DCMImage[] getImages()
	{
		ImageCollection collection = currentCollection();
		if (collection == null || thumbnailPanel == null)
			return new DCMImage[0];
		int[] indexes = selectedIndexes();
		DCMImage[] images = new DCMImage[indexes.length];
		for (int i = 0; i < indexes.length; i++)
			images[i] = collection.getImage(indexes[i]);
		return images;
	}

	/** Opens the selected images in the image viewer. */
	void openViewer()
	{
		ImageCollection collection = currentCollection();
		if (collection == null)
			return;
		int[] indexes = selectedIndexes();
		// A single selected image with a non-zero 4D type goes to the volume viewer first; if that
		// returns false or throws, the normal viewer opens instead.
		if (indexes.length == 1 && collection.getImage(indexes[0]).getImage4DType() != 0)
		{
			DCMImage image = collection.getImage(indexes[0]);
			try
			{
				if (com.miroria.app.dicomview.volumeviewer.Viewer.open(image.getDicomObject(), image.toString()))
					return;
			}
			catch (Exception ex)
			{
				ErrorReport.process(ex);
			}
		}
		DCMViewDialog viewer = DCMViewDialog.getInstance(AGlobal.getFrame());
		// Hands over the record so the viewer's Store menu can write measurements into it.
		viewer.viewport.recordTree = recordTree;
		viewer.setImageCollection(collection);
		try
		{
			viewer.setSelection(indexes);
			viewer.setVisible(true);
		}
		catch (Exception ex)
		{
			ErrorReport.process(ex);
		}
	}

	void deleteSelected()
	{
		DCMImage[] images = getImages();
		// Confirms with the number of images selected, and cancelling deletes nothing.
		if (images.length == 0 || JOptionPane.showConfirmDialog(frame, String.valueOf(images.length), "",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		for (DCMImage image : images)
			getSource().deleteImage(image.getSopInstance());
		reloadImages(false);
	}

	void chooseThumbnailSize()
	{
		Object size = JOptionPane.showInputDialog(frame, "", "", JOptionPane.QUESTION_MESSAGE, null,
				new Integer[] { 80, 120, 160, 200, 240 }, Integer.valueOf(thumbnailPanel.thumbWidth));
		if (size != null)
			setThumbnailSize((Integer) size);
	}

	void setThumbnailSize(int size)
	{
		// Keeps the width between 80 and 240, with height at five sixths by integer division: 120
		// gives 100, and 200 gives 166.
		size = Math.max(80, Math.min(240, size));
		thumbnailPanel.thumbWidth = size;
		thumbnailPanel.thumbHeight = size * 5 / 6;
		thumbnailPanel.fixImages();
	}

	void exportSelected()
	{
		DCMImage[] images = getImages();
		if (images.length == 0)
			return;
		JFileChooser chooser = new JFileChooser();
		ACheckBox useMeasurements = new ACheckBox();
		ACheckBox useAnnotation = new ACheckBox();
		JPanel options = new JPanel();
		options.add(useMeasurements);
		options.add(useAnnotation);
		chooser.setAccessory(options);
		if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
			return;
		boolean volume = false;
		for (DCMImage image : images)
			volume |= image.getImage4DType() != 0;
		// Chooses AVI output by the file name's extension, in any letter case.
		boolean avi = chooser.getSelectedFile().getName().toLowerCase().endsWith(".avi");
		ProgressWindow window = new ProgressWindow(images.length);
		window.setVisible(true);
		new ImageExportThread(this, chooser.getSelectedFile(), new ArrayList<DCMImage>(Arrays.asList(images)), window,
				volume, useMeasurements, useAnnotation, avi).start();
	}

	void printSelected()
	{
		final DCMImage[] images = getImages();
		DicomImagePrinter printer = new DicomImagePrinter();
		// Prints a fixed copy of the selection taken now, not the panel's current selection.
		printer.setImageContainer(new ImageContainer() {
			public DCMImage[] getImages()
			{
				return images;
			}
		});
		printer.setRecordTree(recordTree);
		printer.PrintDialog();
	}

	void importImages()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
			openDirectory(chooser.getSelectedFile());
	}

	/** Adds the image files of a directory to the patient. */
	void openDirectory(File directory)
	{
		if (directory == null || !directory.isDirectory())
			return;
		File[] files = directory.listFiles(new ImageFileFilter(this, "", patientId));
		if (files == null || files.length == 0)
			return;
		ProgressWindow window = new ProgressWindow(files.length);
		window.setVisible(true);
		new ImageLoadThread(this, files, window, patientId).start();
	}

	/** Stores a DICOM file, or an image file made into one, as an image of the patient. */
	void addImageFile(File file, String pid)
	{
		try
		{
			if (file.isDirectory())
			{
				File[] files = file.listFiles();
				// Recurses into subdirectories; each file has its own try, so one failing file
				// does not stop its siblings.
				for (int i = 0; files != null && i < files.length; i++)
					addImageFile(files[i], pid);
				return;
			}
			DicomObject dcm = readDicom(file);
			if (dcm == null)
				return;
			// Overwrites the same field that findPatientImage compares, so the stored object
			// carries the target patient's id.
			dcm.set(148, pid);
			broker.store(dcm, pid, 0);
		}
		catch (Exception ex)
		{
			ErrorReport.process(ex);
		}
	}

	/** The DICOM object of a file, or null when it is no DICOM file. */
	static DicomObject readDicom(File file)
	{
		DicomObject dcm = new DicomObject();
		try (FileInputStream in = new FileInputStream(file))
		{
			dcm.read(in);
			return dcm;
		}
		catch (Exception ex)
		{
			// Any read failure, including a file that is not DICOM, yields null instead of an
			// exception.
			return null;
		}
	}

	/** The file if it is a DICOM image of the given patient, else null. */
	File findPatientImage(File directory, String pid, String fileName)
	{
		DicomObject dcm = readDicom(new File(directory, fileName));
		if (dcm == null)
			return null;
		String id;
		try
		{
			id = dcm.getS(148);
		}
		catch (Exception ex)
		{
			return null;
		}
		// Ids match when equal after trimming, ignoring case; a null pid is compared as an empty
		// one.
		return id != null && id.trim().equalsIgnoreCase(pid == null ? "" : pid.trim()) ? new File(directory, fileName) : null;
	}

	/** Moves the browser into a window of its own. */
	void floatBrowser()
	{
		java.awt.Container parent = getParent();
		if (parent != null)
		{
			// Detaches the panel and lays out the old parent again before adding the panel to the
			// new dialog.
			parent.remove(this);
			parent.validate();
			parent.repaint();
		}
		JDialog window = new JDialog(AGlobal.getFrame(), false);
		window.addWindowListener(new BrowserWindowListener(this));
		window.getContentPane().add(this);
		window.setSize(300, 600);
		window.setLocationRelativeTo(AGlobal.getFrame());
		window.setVisible(true);
		// Thumbnails are refit after the panel has its new window size.
		thumbnailPanel.fixImages();
	}

	/** Shows the DICOM header of the selected images of the shown date. */
	void showDump()
	{
		int model = collectionBox.getSelectedIndex();
		if (model < 0)
			return;
		JDialog info = new JDialog(AGlobal.getFrame(), false);
		JTextArea area = new JTextArea(30, 80);
		area.setEditable(false);
		AButton allButton = new AButton();
		allButton.addActionListener(new SelectedImageDumpListener(this, area, model, thumbnailPanel.getSelectionModel(), allButton));
		AButton closeButton = new AButton();
		closeButton.addActionListener(new DialogDisposeListener(this, info));
		JPanel buttons = new JPanel();
		buttons.add(allButton);
		buttons.add(closeButton);
		info.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		info.getContentPane().add(buttons, BorderLayout.SOUTH);
		info.pack();
		info.setLocationRelativeTo(this);
		// Fills the text area through the listener before the dialog is shown.
		allButton.doClick();
		info.setVisible(true);
	}

	/** Writes the frames of an image as a motion-JPEG AVI file. */
	boolean exportAvi(DCMImage image, File file) throws Exception
	{
		int count = Math.max(1, image.getFrameCount());
		ArrayList<byte[]> frames = new ArrayList<byte[]>();
		int width = 0, height = 0;
		for (int i = 0; i < count; i++)
		{
			BufferedImage frame = image.getFrame(i);
			BufferedImage rgb = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
			rgb.getGraphics().drawImage(frame, 0, 0, null);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(rgb, "jpeg", jpeg);
			frames.add(jpeg.toByteArray());
			width = frame.getWidth();
			height = frame.getHeight();
		}
		// Frame time is taken as milliseconds and turned into microseconds per frame: 40 ms gives
		// 40000.
		int usPerFrame = Math.round(image.getFrameTime() * 1000);
		ByteArrayOutputStream movi = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(movi);
		int[] offsets = new int[count];
		for (int i = 0; i < count; i++)
		{
			byte[] data = frames.get(i);
			// Index offsets count from the 'movi' tag, so each is 4 plus the chunk's position in
			// the frame data.
			offsets[i] = 4 + movi.size();
			out.writeBytes("00dc");
			// RandomAccessFile and DataOutputStream write big-endian, while RIFF sizes are
			// little-endian, hence reverseBytes.
			out.writeInt(Integer.reverseBytes(data.length));
			out.write(data);
			// RIFF chunks start on even offsets, so odd-sized frames get one pad byte that the
			// size field does not count.
			if (data.length % 2 == 1)
				out.write(0);
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
		{
			raf.setLength(0);
			raf.writeBytes("RIFF");
			// A placeholder for the total RIFF size, patched at the end once the file length is
			// known.
			raf.writeInt(0);
			raf.writeBytes("AVI LIST");
			// hdrl tag (4) + avih chunk (8 + 56) + stream list (8 + 116).
			raf.writeInt(Integer.reverseBytes(4 + 64 + 124));
			raf.writeBytes("hdrlavih");
			// avih: frame time in µs, the has-index flag 0x10, the frame count, one stream, and
			// the frame size.
			writeInts(raf, 56, usPerFrame, 0, 0, 0x10, count, 0, 1, 0, width, height, 0, 0, 0, 0);
			raf.writeBytes("LIST");
			// strl tag (4) + strh chunk (8 + 56) + strf chunk (8 + 40).
			raf.writeInt(Integer.reverseBytes(116));
			raf.writeBytes("strlstrh");
			raf.writeInt(Integer.reverseBytes(56));
			raf.writeBytes("vidsMJPG");
			// Rate 1000000 over scale usPerFrame gives frames per second; the last value packs
			// height and width into the frame rectangle.
			writeInts(raf, 0, 0, 0, usPerFrame, 1000000, 0, count, 0, -1, 0, 0, (height << 16) | width);
			raf.writeBytes("strf");
			// The bitmap header packs 1 plane and 24 bits per pixel into one int; its size field
			// is 40.
			writeInts(raf, 40, 40, width, height, (24 << 16) | 1);
			raf.writeBytes("MJPG");
			writeInts(raf, width * height * 3, 0, 0, 0, 0);
			raf.writeBytes("LIST");
			raf.writeInt(Integer.reverseBytes(4 + movi.size()));
			raf.writeBytes("movi");
			raf.write(movi.toByteArray());
			raf.writeBytes("idx1");
			raf.writeInt(Integer.reverseBytes(16 * count));
			for (int i = 0; i < count; i++)
			{
				raf.writeBytes("00dc");
				// Each index entry is flagged as a keyframe (0x10) and gives the frame's offset
				// and unpadded size.
				writeInts(raf, 0x10, offsets[i], frames.get(i).length);
			}
			// The total excludes the 8 bytes of the RIFF tag and its own size field.
			int riffSize = (int) raf.length() - 8;
			raf.seek(4);
			raf.writeInt(Integer.reverseBytes(riffSize));
		}
		return true;
	}

	private static void writeInts(RandomAccessFile raf, int... values) throws IOException
	{
		for (int v : values)
			raf.writeInt(Integer.reverseBytes(v));
	}
}
