/*
 * Shows the images of an ImageCollection as a scrollable grid of thumbnails, one or two columns
 * wide, and lets the user select them with the mouse. setCollection registers the panel as a
 * collection listener and starts a ThumbnailRefreshThread once the collection is loaded;
 * collectionPopulated retries that start if it was too early. Each paint rebuilds thumbBounds, the
 * per-image hit rectangles that mousePressed and mouseMoved test, so clicks only find thumbnails
 * that have been painted. Most layout and input paths branch on the static DCMImage.mode, and a
 * double click fires an ActionEvent to registered listeners.
 */
package com.miroria.app.dicomview;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.FontFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SingleSelectionModel;
import javax.swing.event.EventListenerList;

class ThumbnailPanel extends JPanel implements MouseListener, MouseMotionListener, 
    Scrollable, ImageCollectionListener
{
    /**
     * When true, each row reserves extra height for a study date drawn below the thumbnail.
     */
    boolean showStudyDate = false;

    ThumbnailRefreshThread loadTask;

    Broker broker;
    ImageCollection collection = null;
    /**
     * In mode 0, thumbnails is indexed like the collection's images, and a missing or null entry
     * is painted as an empty frame.
     */
    Vector<BufferedImage> thumbnails = new Vector<BufferedImage>();
    /**
     * Hit rectangles in image order; paintThumbnails rebuilds them on each paint, and
     * setCollection and fixImages clear them until then.
     */
    Vector<Rectangle> thumbBounds = new Vector<Rectangle>();

    /**
     * Selected thumbnail indexes changed by mouse clicks; paintThumbnails outlines every selected
     * index.
     */
    ListSelectionModel selectionModel = new GuardedSelectionModel();
    SingleSelectionModel indexSelectionModel = new DefaultSingleSelectionModel();

    /**
     * Command string carried by the ActionEvent fired on a double click, taken from the static
     * table.
     */
    String actionCommand = strings[1];
    EventListenerList listeners = new EventListenerList();

    BufferedImage multiFrameIcon = null;
    BufferedImage newIcon = null;

    /**
     * Image4D type code read from machine properties with default 0; when positive, images of that
     * type get newIcon instead of the multi-frame badge.
     */
    int newIconCoded = 0;
    /**
     * These defaults hold until getPreferredSize recomputes them, keeping height at 100/120 of
     * width.
     */
    int thumbWidth	= 120;
    int	thumbHeight = 100;
    boolean twoColumns = false;
    int panelHeight	= 2;
 
    static BasicStroke selectionStroke = new BasicStroke(4.0f);
    static Font dateFont = FontFactory.getFont(false, 11, Font.BOLD);
    
    ThumbnailPanel(Broker broker)
    {
        // True makes the panel double buffered; the null layout fits thumbnails that are painted
        // rather than added as components.
        super(true);

        this.broker = broker;
        setLayout(null);

        indexSelectionModel.setSelectedIndex(0);

        addMouseListener(this);
        addMouseMotionListener(this);

        URL source = getClass().getResource(strings[0]);

        // A read failure leaves the icon null, and paintThumbnails then skips that badge.
        try
         { multiFrameIcon = ImageIO.read(source); }
        catch (IOException e)
        { }

        source = getClass().getResource(strings[3]);

        try
         { newIcon = ImageIO.read(source); }
        catch (IOException e)
        { }

        newIconCoded = AProperties.getMachineInt(strings[2], 0);
    }

    /**
     * In mode 0 the listener moves from the previous collection to the new one, so the old
     * collection's events stop arriving. Clearing thumbBounds makes clicks miss until the next
     * paint rebuilds them.
     */
    void setCollection(ImageCollection imagecollection, boolean showStudyDate)
     {
        int mode = DCMImage.mode;
        this.showStudyDate = showStudyDate;

        if (mode == 0)
        {
            if (collection != null) collection.removeListener(this);
            collection = imagecollection;
        }

        if (collection != null) collection.addListener(this);

        thumbBounds.clear();

        startLoading();
        revalidate();
    }

    /**
     * A thread is started only for a loaded collection; for an unloaded one, collectionPopulated
     * calls this again later.
     */
    void startLoading()
     {
    	if (DCMImage.mode == 0 && collection == null) return;

        if (!collection.isLoaded()) return;

        loadTask = new ThumbnailRefreshThread(this);
        loadTask.start();
    }

    /**
     * In mode 0 the width comes from the parent, and the method also stores twoColumns, thumbWidth
     * and thumbHeight for paintThumbnails. Example in mode 0: parent width 300, 7 images, no dates
     * gives two columns, thumbWidth (300-18)/2 = 141, thumbHeight 141*100/120 = 117, 7/2+7%2 = 4
     * rows, width 141+12+141+6 = 300 and height 6+(117+6)*4 = 498. At width 180 or less one column
     * of width i-12 is used.
     */
    public Dimension getPreferredSize()
     {
        int mode = DCMImage.mode;
    	Container container = this;
    	if (mode == 0) {
    		if (collection == null)
				return new Dimension(0, 0);
    		container = getParent();
    	}

    	int i = container.getWidth();
    	int j = collection.getImageCount();
    	if (mode == 0) {
    		if (i > 180)
    		{
    			twoColumns = true;
    			thumbWidth = (i - 18) / 2;
    		}
    		else {
    			twoColumns = false;
    			thumbWidth = i - 12;
    		}
    	} else
    		thumbWidth = i - 12;
        
        thumbHeight = thumbWidth * 100 / 120;
        int width = thumbWidth + 12;
        if (mode == 0) {
        	if (i > 180)
        	{
        		j = j / 2 + j % 2;
        		width = width + thumbWidth + 6;
        	}
        } else
       	    width = i + 180;

        // Each row gets 12 pixels for the date in mode 0 and 1 pixel in other modes.
        int dateSpace = showStudyDate ? 1 : 0;
        if (mode == 0)
            dateSpace = showStudyDate ? 12 : 0;

        panelHeight = 6 + (thumbHeight + 6 + dateSpace) * j;
        return new Dimension(width, panelHeight);
    }

    ListSelectionModel getSelectionModel()
    { return selectionModel; }

    public void mouseClicked(MouseEvent mouseevent)
     { }

    /**
     * In mode 0 only the left button counts, and a press outside every rectangle from the last
     * paint changes nothing.
     */
    public void mousePressed(MouseEvent mouseevent)
     {
        int mode = DCMImage.mode;
    	if (mode == 0 && mouseevent.getButton() != MouseEvent.BUTTON1) return;

        Point point = mouseevent.getPoint();
        int k = -1;

        // a non-zero DCMImage.mode only looks at the first thumbnail and selects index -1
        if (mode != 0)
        {
            if (thumbBounds.isEmpty() || thumbBounds.get(0).contains(point))
                selectionModel.removeSelectionInterval(k, k);
            selectionModel.setSelectionInterval(k, k);
            repaint();
            return;
        }

        for (int index = 0; index < thumbBounds.size(); index++)
         {
            if (thumbBounds.get(index).contains(point))
            {
                k = index;
                break;
            }
         }
        if (k < 0) return;

        // A double click adds the thumbnail to the selection without clearing others, then
        // notifies the action listeners.
        if (mouseevent.getClickCount() == 2)
        {
            selectionModel.addSelectionInterval(k, k);
            repaint();
            fireActionPerformed();
            return;
        }

        // Ctrl adds the hit, Shift selects from the lowest selected index to the hit (with 2
        // selected, Shift on 5 selects 2 to 5), and a plain click toggles: it deselects a selected
        // thumbnail or makes the hit the only selection.
        if (mouseevent.isControlDown())
            selectionModel.addSelectionInterval(k, k);
        else if (mouseevent.isShiftDown())
            selectionModel.setSelectionInterval(selectionModel.getMinSelectionIndex(), k);
        else if (selectionModel.isSelectedIndex(k))
            selectionModel.removeSelectionInterval(k, k);
        else
            selectionModel.setSelectionInterval(k, k);

         repaint();
     }

     public void mouseReleased(MouseEvent e)
     { }
     public void mouseEntered(MouseEvent e)
     { }
     public void mouseExited(MouseEvent e)
     { }
     public void mouseDragged(MouseEvent e)
     { }

     /**
      * Shows a hand cursor over any painted thumbnail in mode 0, and the default cursor elsewhere
      * or in other modes.
      */
     public void mouseMoved(MouseEvent mouseevent)
     { 
    	 Point point = mouseevent.getPoint();

    	 if (DCMImage.mode == 0)
    		 for (int i = 0; i < thumbBounds.size(); i++)
    		 {
    			 if (thumbBounds.get(i).contains(point))
    			 {
    				 setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    				 return;
    			 }
    		 }
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Overriding paint, the method clears the whole area to the background itself; nothing more is
     * drawn until the collection reports it is loaded.
     */
    public void paint(Graphics g)
     {
         Graphics2D g2 = (Graphics2D) g;
         g2.setColor(getBackground());
         g2.fillRect(0, 0, getWidth(), getHeight());
         g2.setColor(Color.black);

         if (DCMImage.mode == 0 && collection == null) return;

         if (!collection.isLoaded()) return;

         paintThumbnails(g2);
     }

     /**
      * Each getPreferredSize call also recomputes the layout fields.
      */
     public Dimension getPreferredScrollableViewportSize()
     { return new Dimension(getPreferredSize().width + 16, getPreferredSize().height); }

     public int getScrollableUnitIncrement(Rectangle rectangle, int i, int j)
     { return 10; }

     /**
      * Block scrolling moves by one row: thumbnail height, a 6-pixel gap and the date space, the
      * same row pitch getPreferredSize uses.
      */
     public int getScrollableBlockIncrement(Rectangle rectangle, int i, int j)
     { 
         int k = thumbHeight + 6;
         int dateSpace = showStudyDate ? 1 : 0;
         if (DCMImage.mode == 0)
            dateSpace = showStudyDate ? 12 : 0;

         return k + dateSpace;
     }

     /**
      * Neither dimension tracks the viewport, so an enclosing scroll pane can scroll both ways
      * when the preferred size is larger.
      */
     public boolean getScrollableTracksViewportWidth()
     { return false; }

     public boolean getScrollableTracksViewportHeight()
     { return false;  }

     /**
      * Retries the thread start that startLoading skips while the collection is still loading.
      */
     public void collectionPopulated(ImageCollectionEvent imagecollectionevent)
     { startLoading(); }

     /**
      * Repaints so newly loaded image details such as badges and study dates appear.
      */
     public void imageInformationLoaded(ImageCollectionEvent imagecollectionevent)
     { repaint(); }

     final void onCollectionClosed()
     { }

    /**
     * Images are walked in index order, and each slot's rectangle is recorded before drawing, so
     * entry i of thumbBounds matches image i.
     */
    private void paintThumbnails(Graphics2D g2)
    {
        int mode = DCMImage.mode;
        g2.setColor(Color.black);
        thumbBounds.clear();
        int x = 6;
        int y = 6;
        
        for (int i = 0; i < collection.getImageCount(); i++)
        {
            Rectangle bounds = new Rectangle(x, y, thumbWidth, thumbHeight);
            thumbBounds.add(bounds);
            
            Object thumbnail = thumbnails;
            if (mode == 0) {
            	if (thumbnails.size() <= i || thumbnails.get(i) == null)
            		thumbnail = null;
            	else
            		thumbnail = thumbnails.get(i);
            }

            if (thumbnail == null)
            	g2.draw(bounds);
            else {
            	// a non-zero DCMImage.mode leaves the vector itself here, which fails the cast
        		BufferedImage bufferedimage = (BufferedImage) thumbnail;
        		// A thumbnail that is not TYPE_INT_RGB is first copied into an RGB image of the
        		// same size, then translated to its slot and scaled to fill it; a 240x200 image in
        		// a 120x100 slot is scaled by 0.5 both ways.
        		if (bufferedimage.getType() != BufferedImage.TYPE_INT_RGB)
        		{
        			BufferedImage converted = new BufferedImage(bufferedimage.getWidth(), bufferedimage.getHeight(), BufferedImage.TYPE_INT_RGB);
        			Graphics2D converter = converted.createGraphics();
        			converter.drawRenderedImage(bufferedimage, new AffineTransform() );
        			converter.dispose();
        			bufferedimage = converted;
        		}

        		AffineTransform affinetransform = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
        		affinetransform.scale((double)thumbWidth / (double)bufferedimage.getWidth(), (double)thumbHeight / (double)bufferedimage.getHeight());
        		g2.drawRenderedImage(bufferedimage, affinetransform);
            }

            // The selection outline is drawn in blue, 4 pixels outside the slot with the wide
            // stroke, and the old stroke and color are restored for later slots.
            if (selectionModel.isSelectedIndex(i))
            {
            	Rectangle rectangle1 = new Rectangle(bounds);
            	rectangle1.grow(4, 4);
            	Stroke stroke = g2.getStroke();
            	g2.setStroke(selectionStroke);
            	g2.setColor(Color.blue);
            	g2.draw(rectangle1);
            	g2.setColor(Color.black);
            	g2.setStroke(stroke);
            }

            DCMImage dcmimage = collection.getImage(i);
            try
            {
            	// The type-code badge takes precedence over the multi-frame badge, and both sit at
            	// the slot's top-right corner. Exceptions from these image queries are printed,
            	// and drawing goes on.
            	if (newIconCoded > 0 && dcmimage.getImage4DType() == newIconCoded && newIcon != null)
                    g2.drawImage(newIcon, bounds.x + (bounds.width - newIcon.getWidth()),
                        bounds.y, getBackground(), this);
                else if ((dcmimage.getFrameCount() > 1) && (multiFrameIcon != null))
                    g2.drawImage(multiFrameIcon, bounds.x + (bounds.width - multiFrameIcon.getWidth()),
                        bounds.y, getBackground(), this);
            }
            catch(Exception exception)
            { exception.printStackTrace(); }

            // The date uses DateFormat style 3, the SHORT style, centred 16 pixels below the slot.
            if (showStudyDate && dcmimage != null && dcmimage.getStudyDate() != null)
            {
                g2.setFont(dateFont);
                String s = DateFormat.getDateInstance(3).format(dcmimage.getStudyDate());
                int l = g2.getFontMetrics().stringWidth(s);
                g2.drawString(s, bounds.x + (bounds.width - l) / 2, bounds.y + bounds.height + 16);
            }

            // In two columns, even indexes move x to the right column and odd ones go back left
            // and step down a row, so thumbWidth 141 puts the right column at x 153. In one column
            // every image steps down.
            int rowSpacing = 6 + (showStudyDate ? 12 : 0);
            if (twoColumns)
            {
                if (i % 2 == 0)
                {
                    x = thumbWidth + 12;
                    
                } else {
                    x = 6;
                    y += thumbHeight + rowSpacing;
                }
            }
            else
            {
                y += thumbHeight + rowSpacing;
            }
        }

    }

    public void addActionListener(ActionListener actionlistener)
    { listeners.add(ActionListener.class, actionlistener); }

    public void removeActionListener(ActionListener actionlistener)
    { listeners.remove(ActionListener.class, actionlistener); }

    /**
     * In mode 0 the EventListenerList's class/listener pairs are walked from last to first, as
     * Swing does, and each ActionListener gets an event carrying actionCommand.
     */
    private void fireActionPerformed()
    {
        int mode = DCMImage.mode;
        Object listenerArray[] = listeners.getListenerList();
        ActionEvent actionevent = new ActionEvent(this, 0, actionCommand);
        int  i;
        for(i = listenerArray.length - 2; i >= 0; i -= 2){
        	 if (mode == 0) {
        		 if(listenerArray[i] == ActionListener.class)
           		  ((ActionListener)listenerArray[i + 1]).actionPerformed(actionevent);
           	  } else
           	    ((ActionListener)listenerArray[i]).actionPerformed(actionevent);
        }

    }

    /** Lays the thumbnails out again after the size or the parent changed. */
    void fixImages()
    {
        // With the bounds cleared, clicks find no thumbnail until the repaint rebuilds them.
        thumbBounds.clear();
        revalidate();
        repaint();
    }

    /**
     * Afterwards the selection model, collection and listener list are null, so the panel must not
     * be painted, clicked or asked to fire events again.
     */
    void dispose()
    {
        selectionModel  = null;
        indexSelectionModel = null;

        collection = null;
        thumbnails.clear();
        thumbBounds.clear();
        broker	 	= null;
        loadTask	= null;
        listeners   = null;
    }
    
    private static final String strings[];
    /**
     * At class load each pass XORs the current text with the five-character key by position modulo
     * 5, interns it and stores it in the slot for its stage, and the array is published once slot
     * 3 is filled.
     */
    static
    {
        String decoded[] = new String[4];
        String encoded = "";
        int stage = -1;
label0:
        do
        {
            int current = stage;
            char chars[] = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            boolean xorNext = length == 1;
            do
            {
                if (xorNext)
                {
                    chars[pos] ^= "aie:~"
                        .charAt(pos % 5);
                    pos++;
                    xorNext = false;
                    continue;
                }
                if (length > pos)
                {
                    xorNext = true;
                    continue;
                }
                String value = (new String(chars)).intern();
                switch (current)
                {
                default:
                    decoded[0] = value;
                    encoded = "";
                    stage = 0;
                    continue label0;

                case 0:
                    decoded[1] = value;
                    encoded = "";
                    stage = 1;
                    continue label0;

                case 1:
                    decoded[2] = value;
                    encoded = "";
                    stage = 2;
                    continue label0;

                case 2:
                    decoded[3] = value;
                    strings = decoded;
                    break;
                }
                break;
            } while (true);
            break;
        } while (true);
    }
}
