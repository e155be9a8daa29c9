/*
 * A MeasurementUser that, when told data has arrived, prints a fixed message and then asks its
 * PicusMeasurement to dump its contents. PicusMeasurement.main pairs it with a measurement so that
 * a file can be parsed from the command line and the result shown on standard output.
 */
package com.miroria.api.mdata.esaote.picus;

import com.miroria.api.mdata.MeasurementUser;

class DumpingUser implements MeasurementUser {
	PicusMeasurement measurement;
	private static final String message;

	static {
		// The message is built once, at class load, by XOR-ing each character with one of five
		// constant keys picked by its position modulo 5.
		String rre = "";
		int rriv = 0;
		int rrlin = rre.length();
		char[] rrvc;
		for (rrvc = new char[rriv + rrlin]; rriv < rrlin; ++rriv) {
			char rrc = rre.charAt(rriv);
			switch (rriv % 5) {
			case 0:
				rrc ^= '6';
				break;
			case 1:
				rrc ^= 'Z';
				break;
			case 2:
				rrc ^= 'M';
				break;
			case 3:
				rrc ^= 'S';
				break;
			default:
				rrc ^= 'L';
				break;
			}
			rrvc[rriv] = rrc;
		}
		message = new String(rrvc).intern();
	}

	DumpingUser(PicusMeasurement measurement) {
		this.measurement = measurement;
        }

	@Override
	public boolean dataReceived() {
		System.out.println(message);
		measurement.dump();
		// Always reports the data as handled.
		return true;
	}
}
