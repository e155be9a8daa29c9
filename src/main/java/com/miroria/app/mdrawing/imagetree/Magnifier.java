/*
 * Shows an enlarged view of the image area under this component, which follows the mouse over a
 * source component. setSource hooks mouse adapters on the source that call moveit, and moveit
 * centres this component on the pointer within the source's insets. paintComponent works out the
 * source region from this component's location, size and magnification. It runs that region
 * through two JAI operations named by labels and draws the result at its own origin. Many steps
 * run only when ImageNodeData.FULL is zero.
 */
package com.miroria.app.mdrawing.imagetree;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.OpImage;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;

public class Magnifier extends JComponent {

    private static final int[] KEY = { 32, 98, 84, 94, 115 };

    private final static String[] labels;

    static {
        String[] labels0 = new String[3];
        labels0[0] = decode("");
        labels0[1] = decode("");
        labels0[2] = decode("");
        labels = labels0;
    }

    /**
     * Scale factor, 2 by default; the region painted is this component's size divided by it.
     */
    private float magnification;
    private PlanarImage image;
    private JComponent source;

    /**
     * Constructor Magnifier.
     */
    public Magnifier() {
        source = null;
        magnification = 2.0f;
        setOpaque(true);
    }

    private static String decode( String s )
    {
        char[] chars = s.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            chars[ i ] = (char)( chars[ i ] ^ KEY[ i % 5 ] );
        }
        return new String( chars ).intern();
    }

    /**
     * Magnifier.setSource
     *
     * @param souce1 JComponent
     */
    public void setSource(JComponent souce1)
    {
        // When FULL is zero the adapters are added, and a source that is not an ImageDisplay
        // supplies no image.
        if ( ImageNodeData.FULL == 0 )
        {
            this.source= souce1;
            souce1.addMouseListener    ( new MagnifierMouseAdapter   ( this ) );
            souce1.addMouseMotionListener( new MagnifierDragAdapter( this ) );

            if (!(souce1 instanceof ImageDisplay)) {
                return;
            }
        }

        ImageDisplay imageDisplay = (ImageDisplay) souce1;

        image = imageDisplay.getImage();
    }


    /**
     * Magnifier.setImage
     *
     * @param image PlanarImage
     */
    public void setImage( PlanarImage image )
    {
        this.image = image;

    }

    /**
     * @param magnification0
     */
    public void setMagnification( float magnification0 ) {
        if ( ImageNodeData.FULL == 0 )
        {
            // When FULL is zero, the 0.005 floor keeps the region at most about 200 times this
            // component's size.
            if ( magnification0 < 0.005 ) {
                magnification0 = 0.005f;
            }
        }

        magnification= magnification0;
        repaint();

    }

    /**
     * Magnifier.paintComponent
     *
     * @param g Graphics
     *
     */
    @Override
    public synchronized void paintComponent( Graphics g ) {
        // Nothing is painted at all while FULL is nonzero.
        if ( ImageNodeData.FULL != 0 ) {
            return;
        }

        if ( !(g instanceof java.awt.Graphics2D )) {
            System.err.println( labels[2]);
            return;
        }

        java.awt.Graphics2D g2 = (java.awt.Graphics2D )g;
        g2.setColor( getBackground() );
        g2.fillRect( 0, 0, getWidth(), getHeight() );

        if ( ImageNodeData.FULL == 0 ) {
            if ( image == null ) {
                return;
            }
        }

        Dimension magSize = getSize();
        Point     magPos  = getLocation();

        Insets insets = source.getInsets();

        // Region size is this component's size divided by magnification, rounded, plus one. A
        // 100x80 component at magnification 2 reads (int)(50.5)+1 = 51 by (int)(40.5)+1 = 41
        // pixels.
        int width  = (int)( 0.5f + ( magSize.width  / magnification )) + 1;
        int height = (int)( 0.5f + ( magSize.height / magnification )) + 1;

        // Centres the region under this component in image coordinates; here xOrigin = x + (100 -
        // 51) / 2 - insets.left = x + 24 - insets.left.
        int xOrigin = magPos.x + (magSize.width  - width ) / 2 - insets.left;
        int yOrigin = magPos.y + (magSize.height - height) / 2 - insets.top;

        if ( ImageNodeData.FULL == 0 ) {
            // clamp the crop region to the image bounds
            if ( xOrigin < 0) xOrigin = 0;
        }

        if ( ImageNodeData.FULL == 0 ) {
            if ( yOrigin < 0) yOrigin = 0;
            if ( xOrigin + width  > image.getWidth() ) {
                width  = image.getWidth() - xOrigin;
            }
        }

        if ( ImageNodeData.FULL == 0 ) {
            if ( yOrigin + height > image.getHeight() ) {
                height = image.getHeight() - yOrigin;
            }
        }

        ParameterBlock cropPB = new ParameterBlock();

        cropPB.addSource( image );
        cropPB.add( (float)xOrigin );
        cropPB.add( (float)yOrigin );
        cropPB.add( (float)width  );
        cropPB.add( (float)height );

        // The first operation takes the image and the region's origin and size as floats.
        RenderedOp cropped = JAI.create( labels[1], cropPB, null);

        // The second scales both axes by magnification, using bilinear interpolation. It shifts by
        // -origin * magnification so the region's corner lands at (0, 0), and its rendering then
        // gets no tile cache.
        RenderedOp scaled = JAI.create( labels[0], cropped,
                magnification,
                magnification,
                -xOrigin * magnification,
                -yOrigin * magnification,
                Interpolation.getInstance( Interpolation.INTERP_BILINEAR ) );

        ((OpImage )scaled.getRendering()).setTileCache( null );

        AffineTransform xformOrigin = AffineTransform.getTranslateInstance( 0.0, 0.0);
        g2.drawRenderedImage( scaled, xformOrigin );
    }

    /**
     * Magnifier.moveit
     *
     * @param x int
     * @param y int
     */
    public final void moveit(int x, int y)
    {
        // Depends on setSource having run, since the insets and size come from source.
        Insets insets = source.getInsets();

        Dimension magSize = getSize();
        Dimension imgSize = source.getSize();

        int hWidth  = magSize.width / 2;
        int hHeight = magSize.height / 2;

        // Centres this component on (x, y); a 100-wide magnifier at x = 300 goes to 250.
        int xPos = x - hWidth;
        int yPos = y - hHeight;

        if  (ImageNodeData.FULL != 0)
        {
        }else

        if ( x < insets.left )
        {
            // Left of the inset, the centre is pinned to insets.left.
            xPos = -hWidth + insets.left;
        }

        if  (ImageNodeData.FULL != 0)
        {
        }else

        if ( y < insets.top ) yPos = -hHeight + insets.top;

        if  (ImageNodeData.FULL != 0)
        {
        }else

        if ( x >= imgSize.width - insets.right )
        {
            // Beyond the right inset, the centre is pinned to the width less insets.right.
            xPos = imgSize.width - hWidth - insets.right;
        }

        // With FULL nonzero the only change is yPos = x - insets.left; otherwise the bottom clamp
        // mirrors the right one.
        if  (ImageNodeData.FULL != 0)
        {
            yPos = x - insets.left;
        }else

        if ( y >= imgSize.height - insets.bottom )
        {
            yPos = imgSize.height - hHeight - insets.bottom;
        }

        setLocation(xPos, yPos);
    }
}
