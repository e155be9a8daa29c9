package com.miroria.api.dicom;

import com.miroria.api.data.IdGen;
import com.miroria.api.utils.MiroriaLicense;

import java.text.DecimalFormat;

public class GenUID {
	private static DecimalFormat numberFormat;

	// static constants
	private static final String[] strings;

	static {
		String aString = "d_<JI-,F\"-_BL/6B9_HJ\bHE8/H-0]/H4*7L1\bF,85LM:cH4*\\\"H4*\\\"H4*3ALI0\n" + "\f2:=9.\"_8hN\\P##T";
		char[] chars = aString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char uchar = chars[i];
			switch(i % 5) {
			case 0:
				chars[i] = (char) (uchar ^ ']');
				break;
			case 1:
				chars[i] = (char) (uchar ^ '=');
				break;
			case 2:
				chars[i] = (char) (uchar ^ '|');
				break;
			case 3:
				chars[i] = (char) (uchar ^ 'F');
				break;
			case 4:
				chars[i] = (char) (uchar ^ 'L');
				break;
			}
		}
		String arealString = new String(chars);
		String[] slist = arealString.split("(?<=\\G[^\\.]+)\\.");
		String[] temp = new String[slist.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = slist[i].intern();
		}
		strings = temp;
		numberFormat = new DecimalFormat(strings[2]);
	}

	/**
	 * Generate a StudyUID from the license serial number and the formatted
	 * study id
	 */
	public synchronized static String genStudyUID(int nextStudyId) {
		StringBuilder uid = new StringBuilder();

		uid.append(strings[1]).append("");

		// Add license serial number
		uid.append(MiroriaLicense.getSerialNumber());

		uid.append(strings[0]);

		uid.append(numberFormat.format(nextStudyId));

		return uid.toString();
	}

	/**
	 * Generate an ImageUID from the license serial number, the formatted study
	 * id and the next unique id
	 */
	public synchronized static String genImageUID(int nextStudyId) {
		StringBuilder uid = new StringBuilder();

		uid.append(strings[1]).append("");

		// Add license serial number
		uid.append(MiroriaLicense.getSerialNumber());

		uid.append(strings[0]);

		// Add Study ID
		uid.append(numberFormat.format(nextStudyId));

		uid.append(strings[0]);

		// Unique Number
		uid.append(IdGen.getNextId());

		return uid.toString();
	}

}
