/*
 * Holds one patient's details and builds them from an XML element. read takes each field from the
 * element's attributes, using names from the static cleartexts table, and takes the GP from a
 * matching child element. The static initializer fills that table once, at class load, by passing
 * each entry through getTrueValue. dump prints the fields to standard output and toString joins
 * them into one string, both with labels from the same table. The shared PatientList.testMode flag
 * changes what read and dump do.
 */
package com.miroria.app.interfaces.protos;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;

import java.text.DateFormat;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains fields which hold a single patient's basic details
 */
public class ProtosPatient {

	public int number;

	public String surname;

	public String forename;

	/**
	 * Set by read only outside test mode and only when the attribute is present; otherwise null.
	 */
	public Date birthDate;

	public String telephone;

	public String mobile;

	public String gender;

	/**
	 * Outside test mode, read sets this from the notes attribute and appends the second notes
	 * attribute on a new line when that is non-empty.
	 */
	public String notes;

	public String postcode;

	public String town;

	public String street;

	public String ethnicity;

	/**
	 * Names and labels by position: read uses indexes 0 to 13, toString 14 to 23 and dump 24 to
	 * 34.
	 */
	private static final String[] cleartexts;

	static {
		final String[] ciphertexts = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", ""
		};
		// Same length as ciphertexts, so each index here lines up with the same index there.
		cleartexts = new String[ciphertexts.length];
		for (int cloop = 0; cloop < ciphertexts.length; cloop++) {
			cleartexts[cloop] = getTrueValue(ciphertexts[cloop]);
		}
	}

	/**
	 * Used by read, which fills the fields one by one afterwards.
	 */
	protected ProtosPatient() {
	}

	/**
	 * Copies each argument into its field with no checks; nulls are kept as given.
	 */
	ProtosPatient(int number, String surname, String forename, Date birthDate,
				  String telephone, String mobile, String gender, String notes, String postcode,
				  String town, String street, String ethnicity, ProtosGP gp) {
		this.number = number;
		this.surname = surname;
		this.forename = forename;
		this.birthDate = birthDate;
		this.telephone = telephone;
		this.mobile = mobile;
		this.gender = gender;
		this.notes = notes;
		this.postcode = postcode;
		this.town = town;
		this.street = street;
		this.ethnicity = ethnicity;
		this.gp = gp;
	}

	/**
	 * Stays null unless read, outside test mode, finds a child element with the GP node name.
	 */
	ProtosGP gp = null;

	/**
	 * node must be an element, because DOM getAttributes returns null for other node types.
	 */
	public static ProtosPatient read(Node node) {
		final boolean testMode = PatientList.testMode;
		final ProtosPatient patient = new ProtosPatient();

		final AttributeMap attrs = new AttributeMap(node.getAttributes());

		patient.number = attrs.getInt(cleartexts[0]);
		patient.surname = attrs.getString(cleartexts[7]);
		patient.forename = attrs.getString(cleartexts[1]);
		patient.gender = attrs.getString(cleartexts[5]);
		patient.telephone = attrs.getString(cleartexts[11]);
		patient.mobile = attrs.getString(cleartexts[2]);

		final String birthdate = attrs.getString(cleartexts[4]);
		String records = birthdate;

		if (!testMode) {
			if (birthdate != null) {
				// The null check keeps a missing attribute from reaching ProtosClient.getKIMDate.
				patient.birthDate = ProtosClient.getKIMDate(birthdate);
			}
			patient.notes = attrs.getString(cleartexts[9]);
			// records is reassigned to the second notes attribute, replacing the birth date text
			// it held.
			records = attrs.getString(cleartexts[6]);
		}

		/*
		 * A second notes attribute is appended on its own line
		 */
		if (records != null && records.length() > 0) {
			patient.notes = patient.notes + "\n" + records;
		}

		/*
		 * Address
		 */
		patient.postcode = attrs.getString(cleartexts[8]);
		patient.town = attrs.getString(cleartexts[10]);
		patient.street = attrs.getString(cleartexts[12]);

		patient.ethnicity = attrs.getString(cleartexts[3]);

		/*
		 * GP details
		 */
		final NodeList nodes = node.getChildNodes();
		// Scans only direct children; if several match, the last one wins because each match
		// overwrites gp.
		for (int n = 0; n < nodes.getLength(); n++) {
			final Node child = nodes.item(n);
			if (testMode) {
				// In test mode the scan stops at the first child, so gp stays null.
				break;
			}
			if (child.getNodeName().equals(cleartexts[13])) {
				patient.gp = ProtosGP.read(child);
			}
		}
		return patient;
	}

	/**
	 * Prints one labelled line per field. In test mode only number, surname, forename and gender
	 * are printed; town is never printed, and the birth date only when set.
	 */
	public void dump() {
		final boolean testMode = PatientList.testMode;
		System.out.println(cleartexts[30] + number);
		System.out.println(cleartexts[26] + this.surname);
		System.out.println(cleartexts[29] + this.forename);
		System.out.println(cleartexts[34] + this.gender);
		if (!testMode) {
			if (this.birthDate != null) {
				// DateFormat.getInstance uses the default locale's short date and time style.
				System.out.println(cleartexts[24] + DateFormat.getInstance().format(this.birthDate));
			}
			System.out.println(cleartexts[33] + this.notes);
			System.out.println(cleartexts[31] + this.postcode);
			System.out.println(cleartexts[27] + this.street);
			System.out.println(cleartexts[32] + this.ethnicity);
			System.out.println(cleartexts[25] + this.telephone);
			System.out.println(cleartexts[28] + this.mobile);
		}
		if (AResource.verbose) {
			PatientList.testMode = !testMode;
		}
	}

	/**
	 * Appends each field after its label in a fixed order, leaving out town, birth date and GP;
	 * StringBuilder.append writes a null field as the text null.
	 */
	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append(cleartexts[22]).append(this.number);
		buf.append(cleartexts[20]).append(this.surname);
		buf.append(cleartexts[14]).append(this.forename);
		buf.append(cleartexts[21]).append(this.gender);
		buf.append(cleartexts[17]).append(this.notes);
		buf.append(cleartexts[23]).append(this.postcode);
		buf.append(cleartexts[18]).append(this.street);
		buf.append(cleartexts[19]).append(this.ethnicity);
		buf.append(cleartexts[16]).append(this.telephone);
		buf.append(cleartexts[15]).append(this.mobile);
		return buf.toString();
	}

	/**
	 * Simple XOR cipher with a five-character repeating key
	 */
	private static String getTrueValue(final String text) {

		// Each char is XORed with one of five keys chosen by its position modulo 5, so running the
		// same pass twice returns the input.
		final char[] cryptext = text.toCharArray();
		for (int cloop = 0; cloop < cryptext.length; cloop++) {
			final int key;
			// Example: index 7 gives 7 % 5 = 2, so that char is XORed with 15.
			switch (cloop % 5) {
				case 0:
					key = 34;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 62;
					break;
			}
			cryptext[cloop] ^= key;
		}
		// intern returns the pooled copy, so equal results share one instance.
		return new String(cryptext).intern();
	}
}
