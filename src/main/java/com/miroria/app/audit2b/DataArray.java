/*
 * A Vector of DataItem that also holds the loaded date range and the sorted name sets used for
 * filtering. The constructor builds one overall name set and one set per frame group. Every set
 * uses AnalyteOrderComparator and is seeded with the same resource text. readData shows a centred
 * loading window with an indeterminate progress bar, then hands the window, this array and the
 * frame to the loader, which fills the array.
 */
package com.miroria.app.audit2b;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Counter;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.query.QueryFrame;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class DataArray extends Vector<DataItem> {
	/**
	 * Both dates start at epoch zero, which readers can take as no date seen yet.
	 */
	public Date firstDate = new Date(0);
	public Date lastDate = new Date(0);
	Counter counter = new Counter();
	SortedSet<String> names;
	Hashtable<String, SortedSet<String>> namesByKey;
	AnalyteOrderComparator comparator;
	DateParser dateParser;
	private DataLoader loader = new AuditDataLoader2();

	public DataArray(AuditFrame frame) {
		super();
		boolean skip = AuditFrame.skipFlag;
		comparator = new AnalyteOrderComparator();
		// The synchronized wrapper locks single calls only; iterating the set still needs a manual
		// lock on it.
		names = Collections.synchronizedSortedSet(new TreeSet<String>(
				comparator));
		names.add(AuditFrame.resources.getString(STRINGS[5]));

		// Keyed by group name, so a repeated group key replaces the set made for its earlier
		// occurrence.
		namesByKey = new Hashtable<String, SortedSet<String>>();
		for (String key : frame.groups) {
			SortedSet<String> set = Collections.synchronizedSortedSet(new TreeSet<String>(comparator));
			set.add(AuditFrame.resources.getString(STRINGS[5]));
			namesByKey.put(key, set);
			if (skip)
				return;
			if (skip)
				break;
		}
		dateParser = new DateParser();
	}

	public boolean readData(AuditFrame platform) {

		// The window is owned by the application frame rather than standing alone.
		final JWindow window = new JWindow(AGlobal.getFrame());
		try {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			window.getRootPane().setBorder(
					BorderFactory.createBevelBorder(BevelBorder.RAISED));

			JLabel loadingLabel = new JLabel(QueryFrame.getResource().getString(
					STRINGS[3]), SwingConstants.CENTER);
			loadingLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			window.getContentPane().add(loadingLabel, STRINGS[2]);

			// If the resource is absent, the URL is null and the ImageIcon constructor throws,
			// which makes readData return false.
			URL url = getClass().getResource(STRINGS[4]);
			loadingLabel.setIcon(new ImageIcon(url));

			JProgressBar progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
			window.getContentPane().add(progressBar, STRINGS[0]);

			window.pack();
			// Centres the window; for example, a 1920-wide screen and a 300-wide window give x =
			// 810.
			window.setLocation((screenSize.width - window.getWidth()) / 2,
					(screenSize.height - window.getHeight()) / 2);
			window.setVisible(true);
			window.toFront();

			// The window is handed to the loader and is neither hidden nor disposed here.
			loader.getData(window, this, platform);

		} catch (Exception e) {
			// Any exception is reported and gives false; true only means the loader call returned
			// without throwing.
			ErrorReport.process(e, STRINGS[1]);
			return false;
		}
		return true;
	}

	/**
	 * By position: 0 and 2 are content-pane regions, 1 is the error context, 3 is the resource key
	 * for the loading text, 4 is the icon resource path, and 5 is the key for the seeded name.
	 */
	private static final String[] STRINGS;
	static {
		// string table, each entry XOR-decoded with a repeating five-step mask
		String[] encoded = { "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 5) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 57;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 40;
					break;
				default:
					mask = 36;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}

}
