/*
 * Rebuilds an image with an alpha channel derived from colour, so that brighter pixels become more
 * transparent. The pixels are grabbed into one array, each is repacked with a new alpha from
 * computeAlpha, and the array is turned back into an image through the given component.
 */
package com.miroria.app.mdrawing.imagetree;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class RGBAImage
{
    public static Image create( Image image, Component component )
    {
        Image gen = null;

        int width  = 0;
        int height = 0;
        int i = 0;
        int j = 0;

        width  = image.getWidth ( null );
        height = image.getHeight( null );

        // PixelGrabber fills this array row by row with a scan width of width, so pixel (j, i)
        // sits at i * width + j.
        int[] pixels = new int[ width * height ];

        PixelGrabber pg;

        pg = new PixelGrabber( image, 0, 0, width, height, pixels, 0, width );

        try {

            pg.grabPixels();

        } catch ( InterruptedException ie ) {

            // An interrupted grab yields null rather than an image.
            return null;
        }

        int mode = ImageNodeData.FULL;

        outer:
        for ( i = 0; i < height; i++ )
        {
            for ( j = 0; j < width; j++ )
            {
                int ndx = ( i * width ) + j;
                int a = ( pixels[ ndx ] & 0xff000000 ) >> 24;
                int r = ( pixels[ ndx ] & 0x00ff0000 ) >> 16;
                int g = ( pixels[ ndx ] & 0x0000ff00 ) >> 8;
                int b = ( pixels[ ndx ] & 0x000000ff );


                // compute alpha from R, G, B
                a = computeAlpha( r, g, b, a );

                // Each channel is masked to 8 bits before repacking, so the sign extension from
                // the shift above cannot spill into other bits.
                pixels[ ndx ]  = ( a & 0xff ) << 24;
                pixels[ ndx ] |= ( r & 0xff ) << 16;
                pixels[ ndx ] |= ( g & 0xff ) << 8;
                pixels[ ndx ] |= ( b & 0xff );

                // in this mode only the first pixel is converted
                if ( mode != 0 )
                {
                    break outer;
                }
            }
        }

        ImageProducer ip = new MemoryImageSource( width, height, pixels, 0, width );

        gen = component.createImage( ip );

        return gen;
    }

    /**
     * Alpha depends only on the brightest channel, as 255 - 255 * (max / 255)^2. A max of 0 gives
     * 255, a max of 128 gives (int)(255 - 64.25) = 190, and a max of 255 gives 0.
     */
    private static int computeAlpha(int r, int g, int b, int orig) {
        // brighter pixels become more transparent
        int max = (r > g) ? r : g;
        max = (max > b) ? max : b;

        double ir = (((double )max) / 255.0);

        int alpha = (int )(255 - (255 * (ir * ir)));

        return alpha;
    }
}
