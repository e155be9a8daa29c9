/*
 * Shows a side-by-side, line-aligned text comparison in its own window. showDiff clears both
 * read-only panes, titles the window from two timestamps and hands the document to a
 * DiffDocReader, passing this panel as its DiffDocPrinter. Each entry reaching print is routed by
 * flag bits to the left pane, the right pane or both, colored by its change kind and counted per
 * pane, while a per-line marker list feeds the change bar between the panes. An item event toggles
 * whether unchanged entries are shown and replays the stored reader. Colors, the font family, the
 * date pattern and labels come from static fields set once at class load.
 */
package com.miroria.app.archive;

import com.miroria.api.controls.SimpleTextPane;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DebugOutputHelper;
import com.miroria.api.utils.GridBagHelper;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

public class TextDiffPanel extends JPanel implements DiffDocPrinter, ItemListener {
    
    private String title = "";
    
    
    private SimpleTextPane leftPane;
    private SimpleTextPane rightPane;
    JScrollPane leftScroll;
    JScrollPane rightScroll;
    ChangeBarPanel changeBar;
    private LegendPanel headerBar;
    int lastFlags = -99;
    
    private static Color defaultColor;
    private static Color addedColor;
    private static Color removedColor;
    private static Color changedColor;
    private static Color backgroundColor;
    private static final long serialVersionUID = 1L;
    
    /**
     * Null until the first showDiff; itemStateChanged needs it to replay the entries, so a toggle
     * before any diff only logs an error.
     */
    DiffDocReader reader = null;
    /**
     * When true, print also shows entries that carry none of the change bits 0x207.
     */
    private boolean toggled = false;
    private Font normalFont;
    private Font emphasisFont;
    private Font boldFont;
    private Window window;
    /**
     * Lines appended so far to each pane; print compares the two counts to pad the shorter pane so
     * aligned entries start on the same line.
     */
    private int leftLineCount;
    private int rightLineCount;
    
    /**
     * One marker value (8, 1, 2 or 4) per displayed changed line, in order, handed to the change
     * bar.
     */
    ArrayList<Integer> changeMarks;
    private GridBagHelper layoutHelper;
    static DebugOutputHelper logger;

    
    public TextDiffPanel() {
        this((Window)null);
    }
    
    public TextDiffPanel(JFrame parent) {
        this((Window)parent);
    }
    
    public TextDiffPanel(JDialog parent) {
        this((Window)parent);
    }
    
    /**
     * Every public constructor ends here; showWindow always runs, so window is non-null afterwards
     * even when no parent is given.
     */
    private TextDiffPanel(Window parent) {
        super(true);
        
        window = parent;
        layoutHelper = new GridBagHelper();
        leftPane = new SimpleTextPane();
        rightPane = new SimpleTextPane();
        leftScroll = new JScrollPane(leftPane);
        rightScroll = new JScrollPane(rightPane);
        // The three fonts share the family at stringTable[5] and the panel's current size;
        // emphasis is bold italic and one point larger, e.g. 12 gives 13.
        int fontSize = this.getFont().getSize();
        
        normalFont = new Font(stringTable[5], Font.PLAIN, fontSize);
        emphasisFont = new Font(stringTable[5], Font.ITALIC | Font.BOLD, 1 + fontSize);
        boldFont = new Font(stringTable[5], Font.BOLD, fontSize);
        changeBar = new ChangeBarPanel();
        changeBar.setBackground(backgroundColor);
        headerBar = new LegendPanel(this, backgroundColor);
        headerBar.setBackground(backgroundColor);
        changeMarks = new ArrayList();
        setupComponents();
        showWindow();
    }


    /**
     * Resets both panes, the markers and the line counts so a second diff does not append to the
     * first; the title puts the newer timestamp first.
     */
    public void showDiff(Document doc, Timestamp olderTime, Timestamp newerTime) {
        leftPane.clear();
        rightPane.clear();
        changeMarks.clear();

        leftLineCount = 0;
        rightLineCount = 0;
        title = stringTable[3] + 
                formatTimestamp(newerTime) + 
                stringTable[2] +
                formatTimestamp(olderTime);
        setWindowTitle(window, title);
            
        reader = new DiffDocReader();
        reader.read(doc, this);
        // Runs after reader.read so the change bar receives the markers gathered while the entries
        // were printed.
        changeBar.viewChanges(changeMarks);
        // When the left pane has more lines both panes get vertical bars as needed; otherwise only
        // the right one can show a bar.
        if (leftLineCount > rightLineCount) {
            leftScroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            rightScroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
        } else {
            rightScroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            leftScroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_NEVER );
        } 
        // window cannot be null here because the constructor's showWindow creates a frame when
        // none is given.
        window.pack();
    }


    /**
     * Window itself has no setTitle, so only JDialog and JFrame parents get a title; other windows
     * and null are ignored.
     */
    private static void setWindowTitle(Window parent, String title) {
        if (null == parent)
            return;
        
        if (parent instanceof JDialog)
            ((JDialog)parent).setTitle(title);
        else if (parent instanceof JFrame)
            ((JFrame)parent).setTitle(title);
    }
    


    /**
     * SELECTED turns toggled on and any other state turns it off; the panes are then rebuilt from
     * scratch, since printOut appends and stale text or counts would remain otherwise.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
         toggled = (e.getStateChange() == ItemEvent.SELECTED);
 
        if ( null == reader) {
            logger.out(stringTable[4], 
                    DebugOutputHelper.DbgLvl.LEVEL_ERROR);
            return;
         }
        leftPane.clear();
        rightPane.clear();
        changeMarks.clear();
        leftLineCount = 0;
        rightLineCount = 0;
        reader.printOut();
    }

 
    /**
     * A new SimpleDateFormat on each call, using the pattern at stringTable[0]; instances of that
     * class are not thread-safe, so none is shared.
     */
    String formatTimestamp(Timestamp ts) {
        DateFormat format = new SimpleDateFormat(stringTable[0]);
        return format.format(ts);
    }


    /**
     * Without toggled, an entry with none of bits 1, 2, 4 or 0x200 is skipped; e.g. flags 0x190
     * (both panes, normal font) shows only when toggled.
     */
    @Override
    public void print(DiffDocReader.DiffFeatureEntry entry) {
        String text = entry.getPositionedText();
        int flags = entry.getFlags();
        int lineCount = entry.getTextLines();
        
        if (!toggled && (flags & 0x207) == 0) {
            return;
        }

        // Alignment point: when bits 0x80, 0x100 and 8 are all set, the shorter pane is padded
        // with blank lines first. Example: left 3, right 5 appends two newlines with 144 (left
        // pane, normal font) and sets leftLineCount to 5.
        if ((flags & 0x188) == 0x188) {
            
            if (leftLineCount < rightLineCount) {
                for (int i = rightLineCount - leftLineCount ; i > 0 ; i--) {
                    //the two panes are not in sync, append whitespace to the shorter one
                    appendText("\n", 144);
                }
                leftLineCount = rightLineCount;
            } else if (leftLineCount > rightLineCount) {
                for (int i = leftLineCount - rightLineCount ; i > 0 ; i--) {
                    //the two panes are not in sync, append whitespace to the shorter one
                    appendText("\n", 272);
                }
                rightLineCount = leftLineCount;
            }
        
        }
        
        
        addChangeMarkers(flags, lineCount);

        appendText(text, flags);

        // Counts grow only for the panes the entry was written to, matching the routing in
        // appendText.
        if ((flags & 0x80) == 128) {
            leftLineCount += lineCount;
        }
         
        if ((flags & 0x100) == 256) {
            rightLineCount += lineCount;
        }
 

    }

    /**
     * Adds lineCount copies of one marker chosen by priority: bit 8 gives 8; else bits 0x80 and 1
     * together give 1; else bit 2 gives 2; else bit 4 gives 4; else none. Example: 0x101 has bit 1
     * but not 0x80 and adds nothing.
     */
    void addChangeMarkers(int flags, int lineCount) {
        if ( (flags & 8) == 8) {
            for (int i = 0; i < lineCount; i++) {
                changeMarks.add(new Integer(8));
            }
                return;
        }
            
        if ((flags & 0x81) == 129) {
            for (int i = 0; i < lineCount; i++) {
                changeMarks.add(new Integer(1));
            }
            return;
        }

        if ((flags & 2) == 2) {
            for (int i = 0; i < lineCount; i++) {
                changeMarks.add(new Integer(2));
            }
            return;
        }
            
        if ((flags & 4) != 4) {
            return;
        }
        
        for (int i = 0; i < lineCount; i++) {
            changeMarks.add(new Integer(4));
        }
    }


    /**
     * Bits 0x80 and 0x100 pick the pane or panes; font is chosen by the first set bit among 0x10,
     * 0x20 and 0x40, defaulting to normal; background comes from getDiffColor.
     */
    public boolean appendText(String text, int flags) {
        Font font = normalFont;
        Color defColor = defaultColor;
        Color bkColor = getDiffColor(flags);

        if ((flags & 0x10) == 16) {
            font = normalFont;
        } else if ((flags & 0x20) == 32) {
            font = emphasisFont;
        } else if ((flags & 0x40) == 64) {
            font = boldFont;
        }
        
        // The result is true only when both pane bits are set and both appends return true; an
        // entry for one pane alone yields false.
        boolean flag = false;
        if ((flags & 0x80) == 128) {
            flag = leftPane.appendText(font, bkColor, text);
        }
        
        if ((flags & 0x100) == 256) {
            flag = rightPane.appendText(font, bkColor, text) && flag;
        }
        return flag;
    }


    /**
     * Only the low three bits count, and only the single values 1, 2 and 4 map to a change color;
     * e.g. 0x182 gives removedColor, while 3 or 0 give defaultColor.
     */
    public static Color getDiffColor(int flags) {
        Color clr;
        flags &= 7;
        switch (flags) {
            case 1:
                clr = addedColor;
                break;

            case 2:
                clr = removedColor;
                break;

            case 4:
                clr = changedColor;
                break;

            default:
                clr = defaultColor;
                break;
        }
        return clr;
    }


    /**
     * Must run before showWindow, which installs this panel as the content pane.
     */
    void setupComponents() {
        layoutHelper.initGridBagLayout(this);
        
        // scroll panes
        leftPane.setEditable(false);
        rightPane.setEditable(false);
        leftScroll.getViewport().setBackground(Color.WHITE);
        rightScroll.getViewport().setBackground(Color.WHITE);
       
        // Each scroll bar of both panes gets an adjustment listener built around this panel: the
        // left ones use HorizontalScrollSyncListener, the right ones
        // VerticalScrollPointerListener.
        leftScroll.getHorizontalScrollBar().addAdjustmentListener(new HorizontalScrollSyncListener(
            this));
        leftScroll.getVerticalScrollBar().addAdjustmentListener(new HorizontalScrollSyncListener(
            this));
        rightScroll.getHorizontalScrollBar().addAdjustmentListener(new VerticalScrollPointerListener(
           this));
        rightScroll.getVerticalScrollBar().addAdjustmentListener(new VerticalScrollPointerListener(
            this));

        // add components
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        // Grid of 13 columns: the legend spans row 0; rows 1 to 8 hold the left pane in columns 0
        // to 5, the change bar in column 6 and the right pane in columns 7 to 12, with equal
        // weights for the two panes.
        layoutHelper.addComponent(headerBar, layoutHelper.makeConstraints(0, 0, 13, 1, 13D, 0.5D,
            GridBagConstraints.BOTH, GridBagConstraints.LINE_START));
        layoutHelper.addComponent(leftScroll, layoutHelper.makeConstraints(0, 1, 6, 8, 6D, 8D,
            GridBagConstraints.BOTH, GridBagConstraints.WEST));
        layoutHelper.addComponent(changeBar, layoutHelper.makeConstraints(6, 1, 1, 8,
            0.5D, 8D, GridBagConstraints.BOTH,
            GridBagConstraints.CENTER));
        layoutHelper.addComponent(rightScroll, layoutHelper.makeConstraints(7, 1, 6, 8, 6D, 8D,
            GridBagConstraints.BOTH, GridBagConstraints.EAST));
        leftScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        leftScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);        

    }


    /**
     * Without a parent a new JFrame is made, copying the main frame's icons when one exists; the
     * window disposes on close, so it is not kept hidden.
     */
    void showWindow() {
        if ( null == window) {
            window = new JFrame(title);
            if ( null != AGlobal.getFrame()) {
                window.setIconImages(AGlobal
                    .getFrame().getIconImages());
            }
        }
        setWindowCloseOperation(window, JFrame.DISPOSE_ON_CLOSE);

        setWindowContentPane(window, this);
       
        // Reads AGlobal.getFrame() without the null check used above, and places the window at one
        // sixth of the main frame's width and height, e.g. 1200 by 900 gives (200, 150).
        Rectangle bounds = AGlobal.getFrame().getBounds();
        window.setLocation( (int)(bounds.getWidth()/6), (int)(bounds.getHeight()/6));
        window.validate();
        window.setVisible(true);
    }
    
    /**
     * Does nothing when no window is set, which cannot happen after construction.
     */
    public void addWindowListener(WindowListener listener) {
        if (null == window)
            return;
        
        window.addWindowListener(listener);
    }


    private static void setWindowCloseOperation(Window parent, int defaultCloseOperation) {
        if (null == parent)
            return;
        
        if (parent instanceof JDialog)
            ((JDialog)parent).setDefaultCloseOperation(defaultCloseOperation);
        else if (parent instanceof JFrame)
            ((JFrame)parent).setDefaultCloseOperation(defaultCloseOperation);
        
    }
    
    private static void setWindowContentPane(Window parent, Container contentPane) {
        if (null == parent)
            return;
        
        if (parent instanceof JDialog)
            ((JDialog)parent).setContentPane(contentPane);
        else if (parent instanceof JFrame)
            ((JFrame)parent).setContentPane(contentPane);
          
    }

    /**
     * Preferred, maximum and minimum are all 800 by 400, so pack sizes the content to exactly
     * that.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(800, 400);
    }

    
    @Override
    public Dimension getMaximumSize() {
        return new Dimension(800, 400);
    }


    @Override
    public Dimension getMinimumSize() {
        return new Dimension(800, 400);
    }


    /**
     * The pattern at stringTable[1] must match the whole string and capture three integer groups
     * used as red, green and blue; a string that does not match gives black, while Color rejects
     * parts outside 0 to 255.
     */
    private static Color parseColor(String rgbString) {
        Pattern rgbPattern = Pattern.compile(stringTable[1]);

        Matcher m = rgbPattern.matcher(rgbString);
        if (m.matches()) {
            int r = Integer.parseInt(m.group(1));
            int g = Integer.parseInt(m.group(2));
            int b = Integer.parseInt(m.group(3));        
            return new Color(r,g,b);
        }
            
        return Color.BLACK;
    }
    
    
    /**
     * Only a one-character input is altered, XORed with a fixed value; empty and longer inputs
     * come back as their plain char arrays.
     */
    private static char[] toXorChars(String parts) {
        char[] retVal = parts.toCharArray();
        if ( retVal.length < 2 && 0 != retVal.length) {
            retVal[0] ^= 110;
        }
        return retVal;
    }

    // XOR every character with a key that repeats every five positions
    private static String decodeString(char[] intermediate) {
        for (int i = 0; i < intermediate.length; i++) {
            int val = 0;
            switch (i % 5) {
                case 0: {
                    val = 22;
                }
                break;
                case 1: {
                    val = 55;
                }
                break;
                case 2: {
                    val = 94;
                }
                break;
                case 3: {
                    val = 87;
                }
                break;
                default: {
                    val = 110;
                }
                break;
            }
            intermediate[i] = (char)(intermediate[i] ^ val);
        }
        return (new String(intermediate)).intern();
    }
    
    /**
     * Holds text used by the instance code: index 0 is the date pattern, 1 the color regex, 2 and
     * 3 the title pieces, 4 the missing-reader log message, 5 the font family.
     */
    private static final String[] stringTable;

    static {
        // Filled before the colors because parseColor reads stringTable[1]; reordering these steps
        // would index a null array.
        stringTable = new String[] {
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars(""))
        };
        
        // Each color is looked up through AProperties.get with two arguments and parsed; the
        // panels built in the constructor rely on backgroundColor already being set.
        defaultColor = parseColor(AProperties.get(decodeString(toXorChars("")), decodeString(toXorChars(""))));
        addedColor = parseColor(AProperties.get(decodeString(toXorChars("")), decodeString(toXorChars(""))));
        removedColor = parseColor(AProperties.get(decodeString(toXorChars("")), decodeString(toXorChars(""))));
        changedColor = parseColor(AProperties.get(decodeString(toXorChars("")), decodeString(toXorChars(""))));
        backgroundColor = parseColor(AProperties.get(decodeString(toXorChars("")), decodeString(toXorChars(""))));
        // The shared logger for this class, used by itemStateChanged when no reader exists yet.
        logger = new DebugOutputHelper(DebugOutputHelper.DbgLvl.LEVEL_INFO,
                DebugOutputHelper.DbgMde.MODE_MRE_EQL);
    }
   

  
    
    public static class TextFlag {
    }
}
