/*
 * Keeps the browser's collection list in step with loading: each populated event updates the
 * matching row's image count. When the final collection finishes, a listener built with byTimer
 * may play a notification sound if the setting named by table entry 1 is on. The WAVFile is
 * created on first need and kept on the browser for reuse.
 */
package com.miroria.app.dicomview;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.WAVFile;

class CollectionSoundListener implements ImageCollectionListener
{
	final boolean byTimer;
	final ImageBrowser imageBrowser;

	CollectionSoundListener(ImageBrowser imageBrowser, boolean byTimer)
	{
		this.imageBrowser = imageBrowser;
		this.byTimer = byTimer;
	}

	public void collectionPopulated(ImageCollectionEvent event)
	{
		// Rows of collectionBox are matched to collections by position, so i picks both the
		// collection and its label. An event from an unknown source changes nothing.
		for (int i = 0; i < imageBrowser.collections.length; i++)
		{
			if (event.getSource() == imageBrowser.collections[i])
			{
				CollectionLabel row = imageBrowser.collectionBox.getItemAt(i);
				row.setCount(imageBrowser.collections[i].getImageCount());
				imageBrowser.collectionBox.repaint();
				// the sound is played once the last collection is populated
				if (i == imageBrowser.collections.length - 1)
				{
					if (byTimer)
					{
						if (AProperties.getBool(strings[1]))
						{
							if (imageBrowser.notificationSound == null)
								imageBrowser.notificationSound = new WAVFile(strings[0]);
							imageBrowser.notificationSound.start();
						}
					}
				}
				return;
			}
		}
	}

	public void imageInformationLoaded(ImageCollectionEvent event)
	{
	}
	private final static String strings[];
	// decodes the XOR-masked string table
	static {
		String decoded[] = new String[2];
		char key[] = { 94, 44, 55, 124, 89 };
		String s = "";
		char chars[];
		int index, length, i;
		index = -1;
		loop:
		while (true)
		{
			chars = s.toCharArray();
			for (i = 0, length = chars.length; i < length; i++)
				chars[i] ^= key[i % 5];
			s = new String(chars).intern();
			// index starts at -1 and is post-incremented, so the first pass takes default and
			// fills slot 0, and the second takes case 0, fills slot 1 and leaves the loop.
			switch (index++)
			{
			default:
				decoded[0] = s;
				s = "";
				break;
			case 0:
				decoded[1] = s;
				break loop;
			}
		}
		strings = decoded;
	}
}
