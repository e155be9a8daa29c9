/*
 * Provides the shared frame for chart panels: a control strip, a status label, and a side panel
 * holding five legend labels and a read-only info area. paintComponent subtracts the control strip
 * and side panel from the panel's bounds and passes what remains to the subclass's Draw. Draw can
 * plot with drawMarker and record marker positions in labels through addPoint, and a
 * PointTooltipListener is attached to this panel's mouse motion.
 */
package com.miroria.app.audit2b;

import com.miroria.api.utils.StackLayout;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

abstract
class ConfigPanel extends FilterPanel {

    /**
     * Maps a pixel point to the item keys plotted there, concatenated as text.
     */
    Hashtable<Point, String> labels = new Hashtable<Point, String>();
    JPanel controlPanel = new JPanel();

    JTextArea infoArea = new JTextArea();
    JLabel statusLabel = new JLabel();
    JPanel sidePanel = new JPanel();
    LegendLabel firstModeButton;
    LegendLabel secondModeButton;
    LegendLabel thirdModeButton;
    LegendLabel fourthModeButton;
    LegendLabel fifthModeButton;

    private static final String[] strings;

    // string table, decoded once when the class is loaded
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * Each character is XORed with a key chosen by its position modulo 5, so index 7 uses 87, and
     * the result is interned.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    abstract
    public void Draw(Graphics2D g,Rectangle rc,boolean memory);

    /**
     * Appends index to any text already stored for pt with no separator, so indices 3 then 12 at
     * one point give "312".
     */
    public void addPoint(Point pt,int index) {
        
        String value = labels.get(pt);

        if(!AuditFrame.halted)
            if (value == null)
                value = index+"";
            else value += index;
        labels.put(pt, value);
        
    }

    /**
     * Border positions for the control strip, status label and side panel come from the decoded
     * strings table, and the legend texts come from AuditFrame.messages. Legend indices run 0 to
     * 4, the same range as drawMarker's modes.
     */
    public 
    ConfigPanel(AuditFrame frame) {
        super(frame);
        setLayout(new BorderLayout());
        
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        controlPanel.setSize(400, 20);
        add(controlPanel, strings[0]);
        add(statusLabel,strings[5]);

        // The status label's preferred width is the screen width less 90 px, and its height is the
        // full screen height.
        Dimension d= getToolkit().getScreenSize();
        d.width-=90;
        statusLabel.setPreferredSize(d);

        firstModeButton = new LegendLabel(this, AuditFrame.messages.getString(strings[3]), 0);
        secondModeButton = new LegendLabel(this, AuditFrame.messages.getString(strings[6]), 1);
        thirdModeButton = new LegendLabel(this, AuditFrame.messages.getString(strings[4]), 2);
        fourthModeButton = new LegendLabel(this, AuditFrame.messages.getString(strings[8]), 3);
        fifthModeButton = new LegendLabel(this, AuditFrame.messages.getString(strings[7]), 4);

        add(sidePanel, strings[2]);
        
        sidePanel.setLayout(new StackLayout(4));
        sidePanel.add(firstModeButton);
        sidePanel.add(secondModeButton);
        sidePanel.add(thirdModeButton);
        sidePanel.add(fourthModeButton);
        sidePanel.add(fifthModeButton);
        sidePanel.add(infoArea);

        infoArea.setBorder(new TitledBorder(new LineBorder(Color.black), AuditFrame.messages.getString(strings[1])));
        infoArea.setBounds(2, 120, 90, 90);
        infoArea.setEditable(false);
        infoArea.setWrapStyleWord(true);
        infoArea.setLineWrap(true);
        addMouseMotionListener(new PointTooltipListener(this));
    }

    /**
     * Take bounds of 800×600 at x 0, a 40 px control strip and a 100 px side panel: rc becomes y
     * 40, height 560, width 700, and the 4 px inset then gives (4, 44, 692, 552).
     */
    public void paintComponent(Graphics super_g) {

        super.paintComponent(super_g);

        Rectangle rc = getBounds();

        rc.y = controlPanel.getSize().height;
        rc.height -= rc.y;
        rc.width -= sidePanel.getSize().width;
        rc.grow(-4, -4);
        Draw((Graphics2D) super_g, rc, false);
    }
    
    // mode 0 draws a cross, mode 1 a green circle, modes 2 to 4 coloured squares
    protected 
    void drawMarker(Graphics2D g, int x, int y, int r, int mode) {

        g.setStroke(new BasicStroke(2.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        
        switch (mode) {

            case 0:
                g.setColor(Color.black);
                g.drawLine(x - r, y, x + r, y);
                g.drawLine(x, y - r, x, y + r);
                    break;
            case 1:
                g.setColor(new Color(0, 128, 0));
                g.fillOval(x - r, y - r, r * 2, r * 2);
                    break;
            case 2:
                g.setColor(new Color(255, 63, 63));
                g.fillRect(x - r, y - r, r * 2, r * 2);
                    break;
            case 3:
                g.setColor(new Color(63, 63, 255));
                g.fillRect(x - r, y - r, r * 2, r * 2);
                    break;
            case 4:
                g.setColor(new Color(255, 255, 0));
                g.fillRect(x - r, y - r, r * 2, r * 2);
                    break;
            default:
        }


    }

    


}
