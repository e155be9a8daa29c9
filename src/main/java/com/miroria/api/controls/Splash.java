/*
 * Shows an undecorated frame with a splash image above a status strip holding a label and a
 * progress bar. The constructor builds the layout and loads the image synchronously. It centers
 * and shows the frame only when the image loaded. As a StatusDialog, setStatusText(String, int)
 * reveals the strip and starts a count; repeating the same text advances the bar by one, and
 * setStatusText(String) changes the text or hides the strip on null. Font names and layout
 * constraints come from lookupStrings, filled once by the static initializer. Many steps branch on
 * BasicFreeDialog.bypassFlag, which the constructor may flip.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MiroriaIcons;
import com.miroria.api.utils.ErrorReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class Splash extends JFrame implements StatusDialog
{
    Image splashImage;
    /**
     * imageWidth and imageHeight are set by loadSplashImage.
     */
    int imageWidth;
    int imageHeight;
    int spare;

    private String resourcePath;
    String title;

    private static final Color backgroundColor;

    static
    {
        String[] encodedStrings = { "", "", "", "", "" };
        String[] decodedStrings = new String[5];

        // each string is XOR-decoded with a five-value rotating key
        for (int n = 0; n < encodedStrings.length; n++)
        {
            char[] chars = encodedStrings[n].toCharArray();
            int i = 0;

            while (i < chars.length)
            {
                int key;
                // i % 5 cycles the key every five characters: characters 0 and 5 use 46, character
                // 7 uses 33.
                switch (i % 5)
                {
                case 0:
                    key = 46;
                    break;

                case 1:
                    key = 60;
                    break;

                case 2:
                    key = 33;
                    break;

                case 3:
                    key = 119;
                    break;

                default:
                    key = 4;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }

            // Interning lets equal decoded strings share one instance.
            decodedStrings[n] = new String(chars).intern();
        }

        // lookupStrings is a blank static final declared at the end of the class; assigning it
        // here is allowed and happens before any constructor reads it.
        lookupStrings = decodedStrings;
        backgroundColor = Color.white;
    }

    Font font;
    JLabel imagePanel;
    JPanel statusPanel;
    JLabel statusLabel;
    JProgressBar progressBar;

    public Splash(String imagePath, String applicationName)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;

        setUndecorated(true);
        this.resourcePath = imagePath;
        this.title = applicationName;
        font = new Font(lookupStrings[2], Font.BOLD, 10);

        if (!bypass) {

        if (!font.getName().equals(lookupStrings[2]))
        {
            font = new Font(lookupStrings[1], Font.BOLD, 11);
        }

        this.getRootPane().setBorder(BorderFactory.createLineBorder(new Color(0, 0, 128)));
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().setBackground(Color.white);
        imagePanel = new SplashLabel(this);

        }
        statusPanel = new JPanel();

        // One color is shared by the strip, the label background and the bar's fill, so the bar
        // blends into the strip.
        Color background = new Color(57, 97, 193);

        statusPanel.setBackground(background);
        statusPanel.setBorder(BorderFactory.createEmptyBorder(6, 4, 6, 4));
        this.getContentPane().add(imagePanel, lookupStrings[3]);
        this.getContentPane().add(statusPanel, lookupStrings[0]);
        statusPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 4));
        statusLabel = new JLabel("");
        statusLabel.setFont(font);
        progressBar = new JProgressBar();
        statusLabel.setForeground(Color.white);
        statusLabel.setBackground(background);
        progressBar.setForeground(background);
        progressBar.setBackground(Color.white);
        statusPanel.add(statusLabel, lookupStrings[4]);
        statusPanel.add(progressBar, lookupStrings[3]);
        // The strip stays hidden until the first two-argument setStatusText call.
        statusPanel.setVisible(false);
        splashImage = loadSplashImage();

        if (!bypass) {

        // The frame is shown only when the image loaded, so a missing or broken resource leaves it
        // hidden.
        if (splashImage != null)
        {
            centerOnScreen();
            setVisible(true);
            toFront();
        }
        }

        MiroriaIcons.setIconImages(this);

        if (AResource.verbose)
        {
            // Flips the shared flag relative to the value read at the start, which changes the
            // branch every later reader of BasicFreeDialog.bypassFlag takes.
            BasicFreeDialog.bypassFlag = !bypass;
        }
    }

    public Image loadSplashImage()
    {
        MediaTracker tracker = new MediaTracker(this);

        // Class.getResource resolves the path relative to this class's package unless it starts
        // with "/"; null means not found.
        URL imageUrl = getClass().getResource(resourcePath);

        if (imageUrl == null)
        {
            return null;
        }

        Image image = Toolkit.getDefaultToolkit().getImage(imageUrl);

        tracker.addImage(image, 0);

        try
        {
            // Blocks until the image finishes or fails; an interrupt is reported and the error
            // check still runs.
            tracker.waitForAll();
        }
        catch (InterruptedException ie)
        {
            ErrorReport.process(ie);
        }

        // A load error yields null, which keeps the constructor from showing the frame.
        if (tracker.isErrorAny())
        {
            return null;
        }

        // getWidth and getHeight return -1 while the size is unknown; after a completed wait
        // without errors they hold real values.
        imageWidth = image.getWidth(this);
        imageHeight = image.getHeight(this);

        return image;
    }

    private void centerOnScreen()
    {
        // Packing first makes getWidth and getHeight reflect the preferred size. Example: on a
        // 1920x1080 screen a 400x300 frame goes to (760, 390).
        this.pack();

        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();

        this.setBackground(backgroundColor);
        
        int startX = (screenDimension.width - this.getWidth()) / 2;
        int startY = (screenDimension.height - this.getHeight()) / 2;

        this.setLocation(startX, startY);
    }

    @Override
    public void setStatusText(String string)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;

        if (!bypass) {

        // Null hides the strip and repacks so the frame shrinks back around the image.
        if (string != null)
        {
            statusLabel.setText(string);
        }
        else
        {
            statusPanel.setVisible(false);
            this.pack();
        }
        }

        if (!bypass)
        {
            return;
        }

        // Reached only with the flag set, and sets the text even when it is null.
        statusLabel.setText(string);
    }

    @Override
    public void setStatusText(String string, int max)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;

        if (!bypass) {

        // The same text counts as one more step. Example: three calls with "Loading" and max 10
        // reset the bar to 0, then move it to 1, then 2.
        if (string.equals(statusLabel.getText()))
        {
            progressBar.setValue(progressBar.getValue() + 1);
            return;
        }
        else
        {
            statusPanel.setVisible(true);
            statusLabel.setText(string);
            progressBar.setMaximum(max);
            progressBar.setValue(0);
        }
        }
        // Repacks on every call, since the strip may have just appeared or the label width
        // changed.
        this.pack();
    }

   private static final String[] lookupStrings;
}
