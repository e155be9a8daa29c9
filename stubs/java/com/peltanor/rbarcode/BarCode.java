// Stand-in for the barcode library's com.peltanor.rbarcode.BarCode: a component that draws the Code 39 (default) or Code 128 bars of its text.
package com.peltanor.rbarcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A barcode component. The fields keep the library's (obfuscated) names:
 * {@link #c} the text, {@link #D} the bar height in cm, {@link #O} the narrow bar width in cm,
 * {@link #i} the left margin in cm, {@link #E} the font of the text under the bars.
 * Lengths are drawn at 72 units an inch (the printing scale); the bars shrink to fit the
 * component's width when they would not fit, and fill it when no bar width is set (0).
 */
public class BarCode extends JComponent {

    public static final int CODE39 = 0;
    public static final int CODE128 = 13;

    /** The library's obfuscation guard; 0 in normal runs. */
    public static int flowState;

    private static final double UNITS_PER_CM = 72.0 / 2.54;
    private static final double WIDE_TO_NARROW = 2.0;

    /** The text to encode. */
    public String c = "";
    /** Bar height in cm. */
    public double D = 1.0;
    /** Narrow bar (module) width in cm. */
    public double O = 0.03;
    /** Left margin in cm. */
    public double i = 0.0;
    /** Font of the text under the bars; null draws no text. */
    public Font E = new Font(Font.SANS_SERIF, Font.PLAIN, 9);

    private final int type;

    public BarCode() {
        this(CODE39);
    }

    private BarCode(int type) {
        this.type = type;
        setBackground(Color.white);
        setForeground(Color.black);
    }

    /** A barcode of the named symbology ("CODE128", "CODE39"); any other name gives Code 39. */
    public static BarCode getBarCode(String symbology) {
        if (symbology != null && symbology.replaceAll("[^A-Za-z0-9]", "").equalsIgnoreCase("CODE128")) {
            return new BarCode(CODE128);
        }
        return new BarCode(CODE39);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            String text = c == null ? "" : c;
            List<Double> elements = type == CODE128 ? code128(text) : code39(text);
            double total = 0;
            for (double e : elements) {
                total += e;
            }
            double left = i * UNITS_PER_CM;
            double module = O * UNITS_PER_CM;
            if (total > 0 && (!(module > 0) || total * module > getWidth() - left)) {
                module = Math.max(0, (getWidth() - left) / total);
            }
            double barHeight = D * UNITS_PER_CM;
            g.setColor(getForeground());
            double x = left;
            for (int n = 0; n < elements.size(); n++) {
                double w = elements.get(n) * module;
                if (n % 2 == 0) {
                    g.fill(new Rectangle2D.Double(x, 0, w, barHeight));
                }
                x += w;
            }
            if (E != null && !text.isEmpty()) {
                g.setFont(E);
                FontMetrics metrics = g.getFontMetrics();
                double textX = left + (x - left - metrics.stringWidth(text)) / 2;
                g.drawString(text, (float) Math.max(left, textX), (float) (barHeight + metrics.getAscent()));
            }
        } finally {
            g.dispose();
        }
    }

    // Code 39: 9 elements a character (bar first), 1 = wide; characters it lacks are left out
    private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
    private static final String[] CODE39_PATTERNS = {
        "000110100", "100100001", "001100001", "101100000", "000110001", "100110000", "001110000",
        "000100101", "100100100", "001100100", "100001001", "001001001", "101001000", "000011001",
        "100011000", "001011000", "000001101", "100001100", "001001100", "000011100", "100000011",
        "001000011", "101000010", "000010011", "100010010", "001010010", "000000111", "100000110",
        "001000110", "000010110", "110000001", "011000001", "111000000", "010010001", "110010000",
        "011010000", "010000101", "110000100", "011000100", "010101000", "010100010", "010001010",
        "000101010", "010010100"
    };

    private static List<Double> code39(String text) {
        StringBuilder symbols = new StringBuilder("*");
        for (char ch : text.toUpperCase().toCharArray()) {
            if (ch != '*' && CODE39_CHARS.indexOf(ch) >= 0) {
                symbols.append(ch);
            }
        }
        symbols.append('*');
        List<Double> elements = new ArrayList<>();
        for (int n = 0; n < symbols.length(); n++) {
            if (n > 0) {
                elements.add(1.0); // the narrow gap between characters
            }
            String pattern = CODE39_PATTERNS[CODE39_CHARS.indexOf(symbols.charAt(n))];
            for (char e : pattern.toCharArray()) {
                elements.add(e == '1' ? WIDE_TO_NARROW : 1.0);
            }
        }
        return elements;
    }

    // Code 128: widths of the 6 elements of each symbol value 0..105, then the stop symbol
    private static final String[] CODE128_PATTERNS = {
        "212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312", "132212", "221213",
        "221312", "231212", "112232", "122132", "122231", "113222", "123122", "123221", "223211", "221132",
        "221231", "213212", "223112", "312131", "311222", "321122", "321221", "312212", "322112", "322211",
        "212123", "212321", "232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313",
        "231113", "231311", "112133", "112331", "132131", "113123", "113321", "133121", "313121", "211331",
        "231131", "213113", "213311", "213131", "311123", "311321", "331121", "312113", "312311", "332111",
        "314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122", "141221", "112214",
        "112412", "122114", "122411", "142112", "142211", "241211", "221114", "413111", "241112", "134111",
        "111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112", "421211", "212141",
        "214121", "412121", "111143", "111341", "131141", "114113", "114311", "411113", "411311", "113141",
        "114131", "311141", "411131", "211412", "211214", "211232"
    };
    private static final String CODE128_STOP = "2331112";
    private static final int CODE128_START_B = 104;

    /** Code set B (printable ASCII); other characters are left out. */
    private static List<Double> code128(String text) {
        List<Integer> values = new ArrayList<>();
        values.add(CODE128_START_B);
        for (char ch : text.toCharArray()) {
            if (ch >= 32 && ch <= 127) {
                values.add(ch - 32);
            }
        }
        int checksum = values.get(0);
        for (int n = 1; n < values.size(); n++) {
            checksum += n * values.get(n);
        }
        values.add(checksum % 103);
        List<Double> elements = new ArrayList<>();
        for (int value : values) {
            for (char e : CODE128_PATTERNS[value].toCharArray()) {
                elements.add((double) (e - '0'));
            }
        }
        for (char e : CODE128_STOP.toCharArray()) {
            elements.add((double) (e - '0'));
        }
        return elements;
    }
}
