/*
 * Chart panel that supplies its base chart with a fixed title and analyte name from the static
 * strings table, a maximum of 8 with step 1, and each item's value and kit fields. It overrides no
 * drawing, so how these hooks are used is left to BaseChartPanel.
 */
package com.miroria.app.audit;

class ValueGraphPanel extends BaseChartPanel {
    private static final String[] strings;

    public ValueGraphPanel(AuditFrame parent) {
        super(parent);
    }

    @Override
    protected String getTitle() {
        return strings[1];
    }

    @Override
    protected int getMax() {
        return 8;
    }

    @Override
    protected int getInc() {
        return 1;
    }

    @Override
    protected String getAnalyte() {
        return strings[0];
    }

    @Override
    protected double getValue(DataItem data) {
        return data.value;
    }

    @Override
    protected String getKit(DataItem data) {
        return data.kit;
    }

    static {
        // Each entry is XOR-ed character by character with a key picked by position modulo 5, so
        // position 7 uses 7 % 5 = 2 and key 69. The interned results fill strings once, when the
        // class is initialised, before any instance can call getTitle or getAnalyte.
        final String[] encoded = { "", "" };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // a string of one character is decoded once before the length is checked
            boolean force = chars.length == 1;
            while (force || pos < chars.length) {
                force = false;
                final int key;
                switch (pos % 5) {
                    case 0:
                        key = 9;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 8;
                        break;
                    default:
                        key = 26;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
