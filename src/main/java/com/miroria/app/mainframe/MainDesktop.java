/*
 * Paints the main menu screen and dispatches its menu choices. The screen is a background image
 * scaled to cover the window, a tiled top texture, a logo, a title, and a column of menu item
 * images with captions and shortcut underlines placed on points of a Bezier curve. setScreen must
 * run before painting, because paintComponent reads screen, screenImage, titleFont and
 * backgroundPaint. paintComponent and getItemBounds lay the items out by the same steps, so hit
 * areas match what is drawn. onClick routes each item to an action; openPatient builds a patient
 * data frame, exports record variables to a file, restores saved bounds and shows pending
 * messages.
 */
package com.miroria.app.mainframe;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.framework.ApplicationStateServer;
import com.miroria.api.framework.ApplicationStateTypes;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.PatientSelector;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.FontFactory;
import com.miroria.app.datascreen.DataFrame;
import com.miroria.app.diary.DiaryFrame;
import com.miroria.app.interfaces.HostSystemPatientLoadCancelException;
import com.miroria.app.mainframe.spline.Bezier;
import com.miroria.app.plist.PatientList;
import com.miroria.app.query.QueryFrame;
import com.miroria.app.setup.SetupDialog;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The main display panel. It's the background with the logo, title, layout,
 * etc.
 */
class MainDesktop extends JDesktopPane
{
    /**
     * Owning top-level window, used as dialog parent, for the busy state, for focus and for exit.
     */
    protected MiroriaFrame frame;
    MainScreen screen;
    /**
     * Loaded in setScreen from the screen's image path and scaled in paintComponent to cover the
     * whole desktop.
     */
    Image screenImage;
    /**
     * Tiled over the desktop bounds through backgroundPaint, which setScreen builds from a copy of
     * it.
     */
    Image topImage;
    Image logoImage;
    TexturePaint backgroundPaint;
    Font titleFont;
    Font subtitleFont;
    String caption;
    /**
     * Supplies the eight step points that position the menu items; while it is null paintComponent
     * draws only the background and title, and getItemBounds cannot be called.
     */
    Bezier curve;
    /**
     * Holds only the available items of the current screen, in screen order; selectedIndex and
     * hoverIndex index this array, not the screen's full item list.
     */
    MainMenuItem[] items;
    int selectedIndex;
    /**
     * -1 means no item is hovered; the tinted highlight is drawn only when this equals
     * selectedIndex.
     */
    int hoverIndex = -1;
    float[] stepFactors = {
            0.44248468f,
            0.25395152f,
            0.35506135f,
            0.42255005f,
            0.36809817f,
            0.72497370f,
            0.52300614f,
            0.82929397f
    };
    /**
     * When true, paintComponent also draws the curve itself over the menu.
     */
    boolean painting;
    /**
     * Size of the first item's image, cached on first use; zero means not yet measured.
     * paintComponent tests itemHeight and getItemBounds tests itemWidth before measuring.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Thirteen constants decoded once at class load and passed on as resource names, machine
     * property keys, bundle keys and a dialog title.
     */
    private static final String[] strings = new String[ 13 ];
    /**
     * Runs when the class is initialised, before any constructor, so every instance finds the
     * table filled.
     */
    static
    {
        strings[ 0 ] = decode( "" );
        strings[ 1 ] = decode( "" );
        strings[ 2 ] = decode( "" );
        strings[ 3 ] = decode( "" );
        strings[ 4 ] = decode( "" );
        strings[ 5 ] = decode( "" );
        strings[ 6 ] = decode( "" );
        strings[ 7 ] = decode( "" );
        strings[ 8 ] = decode( "" );
        strings[ 9 ] = decode( "" );
        strings[ 10 ] = decode( "" );
        strings[ 11 ] = decode( "" );
        strings[ 12 ] = decode( "" );
    }

    /**
     * Decodes an encoded string constant.
     */
    private static String decode( String text )
    {
        // Each character is XORed with one of five fixed keys picked by its position modulo 5, so
        // positions 0, 5 and 10 share a key and position 7 uses the third. Applying the same XOR
        // twice restores a character, so this routine also encodes. The result is interned, so
        // equal constants share one String instance.
        char[] chars = text.toCharArray();
        for ( int index = 0; index < chars.length; index++ )
        {
            int key;
            switch ( index % 5 )
            {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[ index ] = ( char ) ( chars[ index ] ^ key );
        }
        return new String( chars ).intern();
    }

    /**
     * Constructor.
     */
    public MainDesktop( MiroriaFrame frame )
    {
        // Toolkit.getImage returns at once and the images finish loading later; setScreen waits
        // for them with a MediaTracker before it measures topImage.
        super();
        this.frame = frame;
        // The desktop must be focusable for the key listener to receive keys; focus is requested
        // once the listeners are in place.
        setFocusable( true );

        caption = strings[ 10 ];
        URL url = getClass().getResource( strings[ 9 ] );
        topImage = Toolkit.getDefaultToolkit().getImage( url );
        url = getClass().getResource( strings[ 8 ] );
        logoImage = Toolkit.getDefaultToolkit().getImage( url );
        selectedIndex = 0;
        // Each listener is given this desktop; the two motion listeners both receive every mouse
        // move.
        addMouseMotionListener( new HotspotMouseAdapter( this ) );
        addMouseListener( new PressReleaseListener( this ) );
        addMouseMotionListener( new DragTracker( this ) );
        addKeyListener( new KeyNavigationAdapter( this ) );
        addComponentListener( new DesktopResizeAdapter( this ) );
        requestFocus();
    }

    /**
     * Load the screen image as the background.
     */
    void setScreen( MainScreen screen )
    {
        this.screen = screen;
        selectedIndex = 0;
        // Group 0 holds the background, top and logo images, group 1 the plain item images and
        // group 2 the selected ones; waitForAll waits on every group with one shared 2000 ms
        // limit.
        MediaTracker media = new MediaTracker( this );
        URL url = getClass().getResource( screen.getImagePath() );
        if(url != null)
        {
            screenImage = Toolkit.getDefaultToolkit().getImage( url );
            media.addImage( screenImage, 0 );
            media.addImage( topImage, 0 );
            media.addImage( logoImage, 0 );
            // Two passes over the screen's items: the first counts the available ones so the array
            // has exactly that length, the second fills it. With six items of which the second and
            // fifth are unavailable, items gets length 4 and the sixth item lands in items[3].
            int selectedCount = 0;
            MainMenuItem[] menuItems = screen.getItems();
            int menuItemsSize = menuItems.length;
            for ( int index = 0; index < menuItemsSize; index++ )
            {
                MainMenuItem item = menuItems[ index ];
                if ( item.isAvailable() )
                    selectedCount++;
            }

            // Create the menu box image information.
            items = new MainMenuItem[ selectedCount ];
            int menuItemIndex = 0;
            menuItems = screen.getItems();
            menuItemsSize = menuItems.length;
            for ( int index = 0; index < menuItemsSize; index++ )
            {
                MainMenuItem item = menuItems[ index ];
                if ( item.isAvailable() )
                {
                    items[ menuItemIndex++ ] = item;
                    media.addImage( item.getImage(), 1 );
                    media.addImage( item.getSelectedImage(), 2 );
                }
            }

            // Wait for the images to load.
            try
            {
                // When the limit expires, painting goes on with whatever has loaded so far.
                media.waitForAll( 2000 );
            }
            catch ( InterruptedException e )
            {
                // The interrupt is only printed; the method carries on and the thread's interrupt
                // flag is not set again.
                e.printStackTrace();
            }
        }

        // Determine the title font.
        FontFactory.setTextString( screen.getTitle() +
                items[ 0 ].getCaption() );
        titleFont = FontFactory.getFont( strings[ 11 ], 22, Font.PLAIN );
        subtitleFont = titleFont.deriveFont( Font.BOLD, 14 );

        // Create the background texture.
        BufferedImage bufferedImage = new BufferedImage(
                topImage.getWidth( null ), topImage.getHeight( null ),
                BufferedImage.TYPE_INT_ARGB );
        // TexturePaint takes a BufferedImage, so the top image is first drawn into an ARGB buffer
        // of its own size; the tile is anchored at the origin and repeats from the top-left.
        bufferedImage.createGraphics().drawImage( topImage, 0, 0, null );
        backgroundPaint = new TexturePaint( bufferedImage,
                new Rectangle( 0, 0, bufferedImage.getWidth(),
                        bufferedImage.getHeight() ) );
        // Only schedules a repaint; painting happens later on the event thread.
        repaint();
    }

    /**
     * Paint the image to the panel.
     */
    @Override
    public void paintComponent( Graphics g )
    {
        Graphics2D g2D = ( Graphics2D ) g;
        Stroke stroke = g2D.getStroke();
        g2D.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g2D.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
        Dimension size = getSize();
        // The caption column starts at about 10.4% of the width: a width of 846 gives captionX 88.
        int captionX = ( int ) ( size.width * 0.10401891f );
        int captionY = ( int ) ( size.height * 0.08421053f );
        // In low resolution the background, texture and logo are skipped; only the title and the
        // menu are drawn.
        boolean lowResolution = MiroriaFrame.isLowResolution();
        if ( !lowResolution )
        {
            // Scale the image based on the window.
            int imageWidth = screenImage.getWidth( null );
            int imageHeight = screenImage.getHeight( null );
            int scaledWidth;
            int scaledHeight;
            // Whichever side makes the image cover the window is fitted and the overflow is
            // centred and cropped. With a 1000x500 window and an 800x600 image, 2.0 > 1.333
            // selects width fitting: scaledHeight = 1000*600/800 = 750 and the image is drawn at y
            // = (500-750)/2 = -125.
            if ( ( double ) size.width / ( double ) size.height > ( double ) imageWidth /
                    ( double ) imageHeight )
            {
                // Scale to the window's width.
                scaledWidth = size.width;
                scaledHeight = size.width * imageHeight / imageWidth;
                g.drawImage( screenImage, 0, ( size.height - scaledHeight ) / 2,
                        scaledWidth, scaledHeight, null );
            }
            else
            {
                // Scale to the window's height.
                scaledHeight = size.height;
                // Here the window is relatively taller, so scaledWidth is at least size.width and
                // the image overflows left and right equally.
                scaledWidth = size.height * imageWidth / imageHeight;
                g.drawImage( screenImage, ( size.width - scaledWidth ) / 2, 0,
                        scaledWidth, scaledHeight, null );
            }
            // Draw the background texture and the logo.
            int imageY = ( int ) ( size.height * 0.19789474f ) - 84;
            g2D.setPaint( backgroundPaint );
            // The texture is painted after the background image, so it covers it wherever the
            // texture is opaque.
            g2D.fill( getBounds() );
            g2D.drawImage( logoImage, captionX - 4, imageY, null );
        }
        // The title baseline is set to 19.8% of the height in both modes, replacing the earlier
        // value.
        captionY = ( int ) ( size.height * 0.19789474f );
        // Draw the screen title.
        g.setFont( titleFont );
        g.setColor( screen.getHighlightColor() );
        g.drawString( screen.getTitle(), captionX, captionY );
        if ( curve != null )
        {
            // The one-pixel stroke serves the shortcut underlines and the curve; the caller's
            // stroke is restored at the end.
            g2D.setStroke( new BasicStroke( 1f ) );
            if ( itemHeight == 0 )
            {
                // Store the dimensions of the items.
                itemWidth = items[ 0 ].getImage().getWidth( null );
                itemHeight = items[ 0 ].getImage().getHeight( null );
            }
            // Determine the y location of each of the menu item .
            g.setFont( subtitleFont );
            FontMetrics fontMetrics = g.getFontMetrics( subtitleFont );
            // The gap between curve points 2 and 3 is used as the spacing, and every point after
            // the first is moved to that spacing from point 0, so items are evenly spaced
            // vertically while x still follows the curve. With y0 = 100, y2 = 160, y3 = 190 the
            // step is 30 and the ys become 100, 130, 160, 190 and so on.
            Polygon polygon = curve.getSteps( 8 );
            int stepSize = polygon.ypoints[ 3 ] - polygon.ypoints[ 2 ];
            for ( int index = 1; index < polygon.npoints; index++ )
            {
                polygon.ypoints[ index ] = polygon.ypoints[ index - 1 ] + stepSize;
            }
            for ( int index = 0; index < items.length; index++ )
            {
                // Draw the item.
                int x = polygon.xpoints[ index ];
                int y = polygon.ypoints[ index ];
                // Three cases. Steps larger than itemHeight - 8 draw full-size images, with the
                // tinted copy when the selected item is also hovered. Smaller steps scale the
                // image to stepSize - 4 high: with itemHeight 40 a step of 33 draws full size,
                // while a step of 30 draws it 26 high and itemWidth*26/40 wide.
                if ( stepSize > itemHeight - 8 && index == selectedIndex &&
                        hoverIndex == selectedIndex)
                {
                    // Draw a tinted, semi-transparent copy of the selected image.
                    float[] scaleFactors = {
                            0.6f, 0.6f, 1.5f, 0.5f
                    };
                    float[] offsets = new float[ 4 ];
                    RescaleOp rescaleOp = new RescaleOp( scaleFactors, offsets, null );
                    BufferedImage image = new BufferedImage( itemWidth,
                            itemHeight, BufferedImage.TYPE_INT_ARGB );
                    image.createGraphics().drawImage( items[ index ].getSelectedImage(),
                            0, 0, null );
                    g2D.drawImage( image, rescaleOp,
                            x - itemWidth + 1, y + 1 );
                }
                else if ( stepSize > itemHeight -8 )
                {
                    // The item is drawn at its original size.
                    if ( index == selectedIndex )
                        g.drawImage( items[ index ].getSelectedImage(),
                                x - itemWidth, y, null );
                    else
                        g.drawImage( items[ index ].getImage(),
                                x - itemWidth, y, null );
                }
                else
                {
                    // The item is being drawn between the original size
                    // and the zoomed size so the image must be scaled.
                    int scaledHeight = stepSize - 4;
                    // The scaled image keeps the full-size left edge at x - itemWidth, so its
                    // right edge moves inward as it shrinks.
                    int scaledWidth = itemWidth * scaledHeight / itemHeight;
                    if ( index == selectedIndex )
                        g.drawImage( items[ index ].getSelectedImage(), x - itemWidth,
                                y, scaledWidth, scaledHeight, null );
                    else
                        g.drawImage( items[ index ].getImage(), x - itemWidth, y,
                                scaledWidth, scaledHeight, null );
                }
                // Draw the menu item caption.
                String caption = items[ index ].getCaption();
                int stringWidth = fontMetrics.stringWidth( caption );
                g.setColor( index == selectedIndex ?
                        screen.getHighlightColor() :
                        screen.getTextColor() );
                // The caption ends 8 pixels left of the item's left edge and its baseline sits at
                // half the full item height, even when the image is drawn scaled.
                g.drawString( caption, x - stringWidth - itemWidth - 8,
                        y + itemHeight / 2 );
                // Draw the menu item's short cut underscore.
                char shortcutKey = items[ index ].getShortcut();
                // A shortcut of char 0 means none. The match ignores case and takes the first
                // occurrence: for caption "Exit" with shortcut 'x', 'X' is found at index 1 and
                // the underline starts after the width of "E". It runs 4 pixels below the
                // baseline, as wide as the matched character.
                if ( shortcutKey > 0 )
                {
                    shortcutKey = Character.toUpperCase( shortcutKey );
                    String captionString = caption.toUpperCase();
                    int stringIndex = captionString.indexOf( shortcutKey );
                    if ( stringIndex >= 0 )
                    {
                        String subCaption = caption.substring( 0,
                                stringIndex );
                        int offset = fontMetrics.stringWidth( subCaption );
                        int shortcutWidth = fontMetrics.stringWidth( caption.
                                substring( stringIndex, stringIndex + 1 ) );
                        g.drawLine( x - stringWidth - 8 + offset - itemWidth,
                                y + itemHeight / 2 + 4,
                                x - stringWidth - 8 + offset + shortcutWidth -
                                itemWidth, y + itemHeight / 2 + 4 );
                    }
                }
            }
            if ( painting )
            {
                // Draw the curve.
                curve.paint( g );
            }
        }
        // Only the stroke is put back; the rendering hints set above stay on this Graphics.
        g2D.setStroke( stroke );
    }

    /**
     * Return the rectangular bounds of the given item index.
     */
    Rectangle getItemBounds( int index )
    {
        // Determine the y location of each of the menu item .
        Polygon polygon = curve.getSteps( 8 );
        int stepSize = polygon.ypoints[ 3 ] - polygon.ypoints[ 2 ];
        for ( int pos = 1; pos < polygon.npoints; pos++ )
        {
            polygon.ypoints[ pos ] = polygon.ypoints[ pos - 1 ] + stepSize;
        }
        int x = polygon.xpoints[ index ];
        int y = polygon.ypoints[ index ];
        if ( itemWidth == 0 )
        {
            // Store the dimensions of the of the items.
            itemWidth = items[ 0 ].getImage().getWidth( null );
            itemHeight = items[ 0 ].getImage().getHeight( null );
        }
        if ( stepSize > itemHeight - 8 )
        {
            // The item is being drawn at the original size.
            return new Rectangle( x - itemWidth, y, itemWidth, itemHeight );
        }
        else
        {
            // The item is being drawn between the original size and the
            // zoomed size so the image must be scaled.
            int scaledHeight = stepSize - 4;
            int scaledWidth = itemWidth * scaledHeight / itemHeight;
            return new Rectangle( x - itemWidth, y, scaledWidth, scaledHeight );
        }
    }

    /**
     * Opens the given patient record. The patient selector should be non-null
     * if there is one available. This is used to set the record data for
     * display on the screen.
     */
    protected void openPatient( int patientId, PatientSelector selector )
    {
        // Find record data for the patient.
        RecordTree recordTreeData = new RecordTree();
        // The failure message is shown only when the application state holds a Boolean true; a
        // missing or non-Boolean value leaves it off.
        Object showFailureMessage = ApplicationStateServer.getAppStateServer()
                .get(ApplicationStateTypes.SYSTEM_OPEN_RECORD_Show_Failure_Message );
        boolean showFailure = false;
        if ( showFailureMessage != null )
        {
            if ( showFailureMessage instanceof Boolean )
                showFailure = ( Boolean ) showFailureMessage;
        }

        // Id 0 with a selector means the record data must come from the selector; if it fails, the
        // optional message is shown and nothing opens. For other ids the selector is not consulted
        // here.
        if ( patientId == 0 && selector != null && !selector.getData( recordTreeData ) )
        {
            if ( showFailure )
            {
                // Inform the user that the patient could not be found.
                ErrorReport.write(MiroriaFrame.getResource().getString(
                        strings[ 4 ] ),
                        MiroriaFrame.getResource().getString( strings[ 6 ] ) );
            }
            return;
        }
        // Get the host system and ask it to create the patient frame.
        DFrame frame = null;
        // A host system may build the frame itself. A cancel exception ends the open silently, any
        // other exception is reported and ends it, and a null frame falls through to the built-in
        // DataFrame. A frame from the host is cast to DataFrame.
        HostSystem hs = AGlobal.getHostSystem();
        if ( hs != null )
        {
            try
            {
                // The host system presented a frame.
                frame = hs.patientFrame( this, recordTreeData, patientId );
                if(frame != null)
                    add((DataFrame)frame);
            }
            catch ( HostSystemPatientLoadCancelException e )
            {
                return;
            }
            catch ( Exception e )
            {
                // Inform the user about the failure.
                ErrorReport.process( e, strings[ 7 ] );
                return;
            }
        }
        if ( frame == null )
        {
            // The host system did not present a frame.
            frame = new DataFrame();
            // The form takes into account the user's privileges.
            int format = 1;
            // Format 1 is passed, and the last argument is true when the current user fails access
            // check 2. A failed load returns before the frame is sized or shown.
            if ( ( ( DataFrame ) frame ).load( recordTreeData, strings[ 2 ], patientId,
                    format, false,
                    !AGlobal.checkCurrentUserAccess( 2 ) ) )
            {
                add( ( DataFrame ) frame );
                if( patientId > 0 )
                {
                    // For positive ids, a selector that can supply the data again leads to a
                    // CheckScreens call on the loaded frame.
                    if ( selector != null && selector.getData( recordTreeData ) )
                    {
                        frame.CheckScreens( true, false );
                    }
                }
            }
            else
                return;
        }
        // Size the frame's window.
        ( ( DataFrame ) frame ).sizeWindow();
        // Write the data to a file for external processing.
        String fileName = AProperties.getMachineProperty( strings[ 3 ] );
        if ( fileName != null )
        {
            try
            {
                File file = new File( fileName );
                Variable varRecord = recordTreeData.
                        get( strings[ 1 ], null );
                if ( varRecord != null )
                {
                    // The variable exists so write the file.
                    PrintStream outputStream =
                            new PrintStream(
                                    new FileOutputStream( file ) );
                    outputStream.println( varRecord.toString() );
                    Variable patVar = recordTreeData.
                            get( strings[ 0 ], null );
                    if ( patVar != null )
                        outputStream.println( patVar.toString() );
                    outputStream.flush();
                    outputStream.close();
                }
                else
                {
                    // The variable does not exist so if the file exists
                    // delete it.
                    if ( file.exists() )
                        file.delete();
                }
            }
            catch ( Exception e )
            {
                ErrorReport.process( e );
            }
        }
        ((DataFrame)frame).setVisible( true );
        ( ( DataFrame ) frame ).setLocation( 0, 0 );
        try
        {
            ( ( DataFrame ) frame ).setSelected( true );
        }
        catch ( PropertyVetoException e )
        {
            ErrorReport.process( e );
        }
        String boundsText = AProperties.getMachineProperty(
                strings[ 5 ] );
        // Saved bounds are applied only when the frame is not maximised. x and y are raised to at
        // least 0 and width and height capped at the desktop size: x -10 becomes 0, and width 5000
        // on a 1200-wide desktop becomes 1200. A missing or unparsable token ends the parse
        // quietly and keeps the size set by sizeWindow.
        boolean showMessages = ( ( DataFrame ) frame ).isMaximum();
        if ( !showMessages && boundsText != null )
        {
            try
            {
                // Set the frame's size and position.
                StringTokenizer st = new StringTokenizer( boundsText, "" );
                Rectangle rect = new Rectangle();
                rect.x = Integer.parseInt( st.nextToken() );
                if ( rect.x < 0 )
                    rect.x = 0;
                rect.y = Integer.parseInt( st.nextToken() );
                if ( rect.y < 0 )
                    rect.y = 0;
                rect.width = Integer.parseInt( st.nextToken() );
                if ( rect.width > getWidth() )
                    rect.width = getWidth();
                rect.height = Integer.parseInt( st.nextToken() );
                if ( rect.height > getHeight() )
                    rect.height = getHeight();
                ( ( DataFrame ) frame ).setBounds( rect );
            }
            catch ( Exception ignore )
            {
            }
        }
        // Record the bounds when the frame moves or resizes.
        ( ( DataFrame ) frame ).addComponentListener( new BoundsPersistenceListener( this ) );
        // See if there are any messages to display.
        showMessages = MessageDialog.hasMessage( recordTreeData );
        if ( showMessages )
        {
            // Messages need to be displayed, so create the dialog and
            // display it.
            MessageDialog logonDialog = new MessageDialog( this.frame, recordTreeData,
                    false );
            logonDialog.setVisible( true );
        }
    }

    /**
     * Respond to a menu item selection.
     */
    public void onClick( MainMenuItem item )
    {
        // A null item is ignored. Any Throwable from an action is caught below, so a failing
        // action leaves the desktop usable.
        if ( item == null )
            return;
        try
        {
            switch ( item )
            {
                case SELECT_PATIENT:
                {
                    HostSystem hs = AGlobal.getHostSystem();
                    // A host system with its own patient finder replaces the built-in list. A
                    // negative id means nothing was chosen; otherwise the busy state is painted at
                    // once before the open starts.
                    if ( hs != null && hs.hasPatientFinder() )
                    {
                        // Get the id from the host system.
                        int patientId = hs.findPatient();
                        if ( patientId >= 0 )
                        {
                            frame.setBusy( true );
                            frame.requestFocus();
                            // Paint the screen immediately.
                            paintImmediately( 0, 0, getWidth(), getHeight() );
                            openPatient( patientId, hs.getPatientSelector() );
                        }
                    }
                    else
                    {
                        // The patient list is centred on the owning frame. Its selected id is read
                        // after setVisible returns, and a negative id opens nothing.
                        PatientList patientList = PatientList.getInstance();
                        // Place the dialog in the center of this screen.
                        Rectangle bounds = frame.getBounds();
                        Rectangle patientListBounds = patientList.getBounds();
                        patientListBounds.x = bounds.x + ( bounds.width - patientListBounds.width ) / 2;
                        patientListBounds.y = bounds.y + ( bounds.height - patientListBounds.height ) / 2;
                        patientList.setBounds( patientListBounds );
                        patientList.setVisible( true );
                        if ( patientList.getSelectedPatientId() >= 0 )
                        {
                            frame.setBusy( true );
                            frame.requestFocus();
                            // Paint the screen immediately.
                            paintImmediately( 0, 0, getWidth(), getHeight() );
                            openPatient( patientList.getSelectedPatientId(),
                                    patientList );
                        }
                    }
                    break;
                }
                case QUERY:
                {
                    // Denied access shows the last authentication message and returns before busy
                    // is set, so skipping the final busy reset does no harm.
                    if ( !AGlobal.checkCurrentUserAccess( 10 ) )
                    {
                        // The user has no access.
                        String[] unauthorisedText = AGlobal.getLastAuthenticationMessage();
                        JOptionPane.showMessageDialog(
                                AGlobal.getFrame(), unauthorisedText[ 0 ],
                                unauthorisedText[ 1 ],
                                JOptionPane.WARNING_MESSAGE );
                        return;
                    }
                    frame.setBusy( true );
                    QueryFrame queryFrame = new QueryFrame();
                    add( queryFrame );
                    queryFrame.setVisible( true );
                    try
                    {
                        queryFrame.setSelected( true );
                    }
                    catch ( Exception ignore )
                    {
                    }
                    break;
                }
                case AUDIT:
                {
                    if ( !AGlobal.checkCurrentUserAccess( 11 ) )
                    {
                        // The user has no access.
                        String[] unauthorisedText = AGlobal.getLastAuthenticationMessage();
                        JOptionPane.showMessageDialog(
                                AGlobal.getFrame(), unauthorisedText[ 0 ],
                                unauthorisedText[ 1 ],
                                JOptionPane.WARNING_MESSAGE );
                        return;
                    }
                    AuditDialog auditDialog = new AuditDialog( frame );
                    auditDialog.setVisible( true );
                    Object result = auditDialog.getResult();
                    repaint( 0 );
                    // A non-null audit result is handled in a later event, after this click has
                    // been processed.
                    if( result != null )
                        SwingUtilities.invokeLater( new AuditResultHandler( this,
                                result, auditDialog ) );
                    break;
                }
                case DIARY:
                {
                    DiaryFrame diaryFrame = new DiaryFrame();
                    add( diaryFrame );
                    diaryFrame.setVisible( true );
                    try
                    {
                        diaryFrame.setSelected( true );
                    }
                    catch ( Exception ignore )
                    {
                    }
                    break;
                }
                case SETUP:
                {
                    // Busy is held only while the dialog is being built and cleared before it is
                    // shown. After a save the desktop is repainted, busy is set again and the
                    // system is re-initialised; the final line clears busy.
                    frame.setBusy( true );
                    SetupDialog setupDialog = new SetupDialog( frame );
                    frame.setBusy( false );
                    setupDialog.setVisible( true );
                    if ( setupDialog.isSaved() )
                    {
                        // The settings were saved, so re-initialise the
                        // system.
                        paintImmediately( 0, 0, getWidth(), getHeight() );
                        frame.setBusy( true );
                        frame.initialiseFull();
                    }
                    break;
                }
                case EXIT:
                {
                    // This is the last case, so no break is needed.
                    frame.tryExit();
                }
            }
        }
        catch ( Throwable e )
        {
            ErrorReport.process( e );
            // Display the exception dialog.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter( stringWriter );
            e.printStackTrace( printWriter );
            printWriter.close();
            // The stack trace is split on carriage returns, so a trace without them comes out as
            // one token. lines goes from 1 to 9 while the test passes, so at most nine tokens
            // appear in the dialog.
            StringTokenizer stringTokenizer =
                    new StringTokenizer( stringWriter.toString(), "\r" );
            String details = "";
            int lines = 1;
            while ( lines++ < 10 && stringTokenizer.hasMoreTokens() )
                details += stringTokenizer.nextToken().trim() + "\n";
            JOptionPane.showMessageDialog( AGlobal.getFrame(), details,
                    strings[ 12 ],
                    JOptionPane.ERROR_MESSAGE );
        }
        // Also runs after a caught Throwable, so busy is cleared on both success and failure.
        frame.setBusy( false );
    }
}
