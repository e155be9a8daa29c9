/*
 * Chart subclass that plots each DataItem's xValue through BaseChartPanel's layout, filtering and
 * markers, on a fixed scale; its title and analyte come from its own string table.
 */
package com.miroria.app.audit;

class XValueChart extends BaseChartPanel {

	public XValueChart(AuditFrame fmf) {
			super(fmf);
	}

	@Override
	protected String getTitle() {
		return strings[1];
	}

	@Override
	protected int getMax() {
			return 30;
	}

	@Override
	protected int getInc() {
			return 2;
	}

	@Override
	protected String getAnalyte() {
		return strings[0];
	}

	@Override
	protected double getValue(DataItem e) {
		return e.xValue;
	}

	@Override
	protected String getKit(DataItem e) {
		return null;
	}


	private static final String[] strings;

	// Strings are stored XOR-encoded and decoded once at class load
	static {
		String[] encoded = { "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] cs = encoded[n].toCharArray();
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 6;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 53;
					break;
				default:
					key = 43;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			strings[n] = new String(cs).intern();
		}
	}
}
