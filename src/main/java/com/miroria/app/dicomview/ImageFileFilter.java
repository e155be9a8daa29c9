/*
 * Chooses which directory entries an image scan takes, testing the lower-cased name against a
 * static string table. Two endings pass when the type equals entry 4; when it equals entry 6, they
 * pass only if the browser finds a matching image for pid. Four more endings pass only for type
 * entry 4. Anything else passes only as a sub-directory named after the current patient id.
 */
package com.miroria.app.dicomview;

import java.io.File;
import java.io.FilenameFilter;

class ImageFileFilter implements FilenameFilter
{
	final ImageBrowser imageBrowser;
	final String type;
	final String pid;

	ImageFileFilter(ImageBrowser imageBrowser, String type, String pid)
	{
		this.imageBrowser = imageBrowser;
		this.type = type;
		this.pid = pid;
	}

	public boolean accept(File directory, String fileName)
	{
		// Lower-casing makes the suffix tests case-insensitive, and findPatientImage receives the
		// lower-cased name.
		String lfn = fileName.toLowerCase();
		if (lfn.endsWith(strings[2]) || lfn.endsWith(strings[5]))
		{
			if (type.equals(strings[4]))
				return true;
			if (!type.equals(strings[6]))
				return false;
			if (imageBrowser.findPatientImage(directory, pid, lfn) == null)
				return false;
			return true;
		}
		if ((lfn.endsWith(strings[7]) || lfn.endsWith(strings[1]) || lfn.endsWith(strings[0]) || lfn.endsWith(strings[3])) && type.equals(strings[4]))
			return true;
		// a sub-directory is accepted only when its name matches the patient id
		return new File(directory, fileName).isDirectory() && fileName.equalsIgnoreCase(imageBrowser.readPatientId(false));
	}
	private final static String strings[];
	// decodes the XOR-masked string table
	static {
		String decoded[] = new String[8];
		char key[] = { 21, 30, 69, 35, 95 };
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
			// Starting index at -1 with a post-increment fills slots 0, then 1 to 7, ending after
			// slot 7. Every earlier pass resets s first.
			switch (index++)
			{
			case 0:
				decoded[1] = s;
				s = "";
				break;
			case 1:
				decoded[2] = s;
				s = "";
				break;
			case 2:
				decoded[3] = s;
				s = "";
				break;
			case 3:
				decoded[4] = s;
				s = "";
				break;
			case 4:
				decoded[5] = s;
				s = "";
				break;
			case 5:
				decoded[6] = s;
				s = "";
				break;
			case 6:
				decoded[7] = s;
				break loop;
			default:
				decoded[0] = s;
				s = "";
			}
		}
		strings = decoded;
	}
}
