package org.hs.jfc.test;

import java.awt.Frame;

import javax.swing.JApplet;
import javax.swing.JPanel;

import org.hs.formlayout.FormPanel;

/** This is the base applet for the Form Layout Panel.
 */
public class ExampleApplet extends JApplet {

    private static Frame frame = null;
    private JPanel jContentPane = null;
    private static FormPanel formPanel = null;
    private JPanel secondaryPanel = null;
    boolean embedded = false;

    @Override
    public void init() {
        formPanel = new LaunchPanel(embedded);
    }

    /**
     * Adds the form panel to the content pane and creates a new one.
     */
    @Override
    public void start() {

        embedded = false;
        this.getContentPane().add(formPanel);
        init();
    }

    /**
     * Main entry point for the applet.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        debug(strings[4],4);
        try {
            java.lang.System.out.println(strings[3]);
            ExampleApplet applet = new ExampleApplet();
            applet.embedded = true;
            applet.init();
            applet.getContentPane().add(formPanel);
            frame = new Frame();
            frame.setSize(applet.getSize());
            frame.add(strings[0],applet);
            frame.pack();
            frame.setVisible(true);
            frame.addWindowListener(applet.createWindowListener());
            frame.setTitle(strings[1]);
        } catch (java.lang.Throwable t) {
            java.lang.System.err.println(strings[2]);
            t.printStackTrace(System.out);
        }
    }

    /**
     * Creates the window listener for the standalone frame.
     *
     * @return the window listener
     */
    private ExampleWindowListener createWindowListener() {
        return new ExampleWindowListener(this);
    }

    /**
     * This is the debug method.
     * @param str the string to be printed.
     * @param level the string is printed to the console when the level is zero or below.
     */
    public static void debug(String str, int level) {
        if(level <= 0) {
            System.out.println(str);
        }
    }

private static final String[] strings;
// Decodes the string table used by this class.
static
{
    String fragment = "";
    String[] dsts   = new String[5];
    String[] dstArr = dsts;
    int      index  = 0;
    int      version = -1;

    loopLabel: // simple label used to request loop to restart.
    while(true)
    {
        final char[] source;
                     source = fragment.toCharArray();
        final int    len    = source.length;

        boolean      again  = (1 != len);
        int          idx    = 0;
        final int    end    = len;
        char[]       srcArr = source;

        while(true) {

            if(!again) {
                srcArr[idx] = (char)(srcArr[idx] ^ getKeyChar(idx++));
                again = true;
            } else {
                if(end <= idx)
                    break; // exit point
                again = false;
            }
        }

        switch(version) {

        case 0:
             final String src0 = new String(srcArr).intern();
             dstArr[index] = src0; //save output field
             dstArr = dsts;                                                            //restart at dsts
             index  = 2;                                                                        //set output cursor
             fragment = "";                                                                     //set input fragment
             version = 1;
             continue loopLabel;

        case 1:
             final String src1 = new String(srcArr).intern();
             dstArr[index] = src1; //save output field
             dstArr = dsts;                                                            //restart at dsts
             index  = 3;                                                                        //set output cursor
             fragment = "";                                                                     //set input fragment
             version = 2;
             continue loopLabel;

        case 2:
             final String src2 = new String(srcArr).intern();
             dstArr[index] = src2; //save output field
             dstArr = dsts;                                                            //restart at dsts
             index  = 4;                                                                        //set output cursor
             fragment = "";                                                                     //set input fragment
             version = 3;
             continue loopLabel;

        case 3:
             final String src3 = new String(srcArr).intern();
             dstArr[index] = src3; //save output field
             break loopLabel; //break from outside loop
        }
        final String src4 = new String(srcArr).intern();
        dstArr[index] = src4; //save output field
        dstArr = dsts;                                                                //restart at dsts
        index  = 1;                                                                        //set output cursor
        fragment = "";                                                                     //set input fragment
        version = 0;
        continue loopLabel;
    }
    strings = dsts; //init shared array
}

static private int getKeyChar(int idx)
{
    switch(idx % 5)
    {
    case 0:
         return 0x26;
    case 1:
         return 0x1a;
    case 2:
         return 0x24;
    case 3:
         return 0x73;
    }
    return 0x65;
}
}
