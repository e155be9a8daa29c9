/*
 * Prints either a live AWT Component or a stored ImageIcon at the object's drawing origin, then
 * prints its child objects. writeXml rasterises the component into an RGB image at the drawing
 * size and writes it as a string of hex pixels inside a tag named after the class. readXml
 * rebuilds an ImageIcon from the first image element it finds. When printing, a component set
 * through setComponent takes priority, while an object loaded from XML prints from the icon. Both
 * print and writeXml call computePositionAndSize first, so drawing sizes are current.
 */
package com.miroria.api.print.framework;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PFVisualComponent extends PFPrintObject {

    // A visual object that is a java.awt.Component
    transient Component component = null;
    /**
     * Besides the writeXml path, readXml also fills this from stored pixels; print paints it only
     * when no component is set.
     */
    ImageIcon icon; // if a component is set, this icon is generated

    public void setComponent(Component component) {
        this.component = component;
        // The component's current pixel size is copied into the point width and height, so one
        // pixel becomes one point until layout changes it.
        Dimension d = component.getSize();

        getSize().getWidth().setPoints(d.width);
        getSize().getHeight().setPoints(d.height);
    }

    public void print(Graphics2D g) {
        computePositionAndSize();
        Point p = getDrawingOrigin().getPoint();

        // print something if possible
        if (component != null) {
            // Resizes the component to the laid-out size before printing, so printAll fills the
            // computed box.
            component.setSize(getDrawingSize().getDimension());
            // printAll draws from the graphics origin, so the context is shifted to the drawing
            // origin and shifted back afterwards; printChildren then works in unshifted
            // coordinates.
            g.translate(p.getX(), p.getY());
            component.printAll(g);
            g.translate(-p.getX(), -p.getY());
        } else if (icon != null)
            icon.paintIcon(null, g, (int) p.getX(), (int) p.getY());

        printChildren(g);
    }

    private static final String[] xmlNames = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 45;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    protected void writeXml(XMLOutputStream out) throws Exception {
        // for components, the current implementation just writes out a pixel array image.
        // Ideally, we might want to cache the component so it can be redrawn
        // at higher res, etc.
        computePositionAndSize();
        Dimension d = getDrawingSize().getDimension();
        // Make sure the size of the component is the same as the drawing size
        if (component != null)
            component.setSize(d);

        // A zero or negative dimension writes nothing, not even the opening tag, and this check
        // also runs before a BufferedImage of that size would be created.
        if (d.height <= 0 || d.width <= 0)
            return;

        String tag = getClass().getName();
        out.print("" + tag);
        super.writeXml(out);

        if (component != null) {
            // Areas the component leaves unpainted keep the image's initial fill, which is black
            // for TYPE_INT_RGB.
            Image img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = ((BufferedImage) img).createGraphics();
            component.printAll(g);

            icon = new ImageIcon(img);
        }

        int width = icon.getIconWidth();
        int height = icon.getIconHeight();
        // Despite its name, this is the total pixel count, width times height; for example, 40 by
        // 20 gives 800 entries.
        int pixelWidth = width * height;
        int pixels[] = new int[pixelWidth];
        Image iconImage = icon.getImage();
        if (iconImage != null) {
            try {
                // PixelGrabber fills the array in the default RGB model, one int per pixel in
                // row-major order, with the scan width equal to the image width.
                PixelGrabber pg = new PixelGrabber(iconImage, 0, 0, width, height, pixels, 0, width);
                pg.grabPixels();
                // An aborted grab or an interrupted wait is reported as an IOException, so no
                // partial pixel data is written.
                if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
                    throw new IOException(xmlNames[8]);
                }
            } catch (InterruptedException e) {
                throw new IOException(xmlNames[9]);
            }
            out.println(xmlNames[5]);
            out.writeAttr(xmlNames[0], width);
            out.writeAttr(xmlNames[2], height);
            out.print(xmlNames[4]);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < pixels.length; i++) {
                // toHexString drops leading zeros, so 0xff becomes "ff" and is padded to
                // "000000ff". Fixed eight-digit groups let readXml slice the string with no
                // separators, giving 8 times width times height characters.
                String hexString = Integer.toHexString(pixels[i]);
                int strLen = hexString.length();
                // pad each pixel to eight hex digits
                for (int j = strLen; j < 8; j++) {
                    buffer.append('0');
                }
                buffer.append(hexString);
            }
            out.print(buffer.toString());
            out.print(xmlNames[6]);
        }

        out.print(xmlNames[7] + tag + "");
    }

    @Override
    protected void readXml(Node element) {
        super.readXml(element);

        NodeList images = element.getChildNodes();
        for (int i = 0; i < images.getLength(); i++) {
            Node imageNode = images.item(i);
            String tag = imageNode.getNodeName();

            // Only children whose name matches xmlNames[3] are treated as images; all other child
            // nodes are skipped.
            if (!tag.equals(xmlNames[3]))
                continue;
            AttributeMap attrs = new AttributeMap(imageNode.getAttributes());
            int width = attrs.getInt(xmlNames[0]);
            int height = attrs.getInt(xmlNames[2]);
            // The pixel text is found among the image element's children by name, and that node's
            // value supplies the hex digits.
            NodeList pixelNodes = imageNode.getChildNodes();
            for (int j = 0; j < pixelNodes.getLength(); j++) {
                Node node = pixelNodes.item(j);
                String name = node.getNodeName();
                if (!name.equals(xmlNames[1]))
                    continue;
                name = node.getNodeValue();

                int pixels[] = new int[width * height];
                int offset = 0;
                for (int k = 0; k < pixels.length; k++) {
                    // Each pixel is parsed as a long and then narrowed to int, so a value such as
                    // "ff000000", which is above Integer.MAX_VALUE, keeps its top bits as a
                    // negative int.
                    pixels[k] = (int) Long.parseLong(name.substring(offset, offset + 8), 16);
                    offset += 8;
                }

                Toolkit toolkit = Toolkit.getDefaultToolkit();
                ColorModel cm = ColorModel.getRGBdefault();
                // MemoryImageSource with the default RGB model reads each int as ARGB in rows of
                // the given width, matching the layout that writeXml produced.
                Image image = toolkit.createImage(new MemoryImageSource(width, height, cm, pixels, 0, width));
                icon = new ImageIcon(image);
                return;
            }
            // only the first image element is read
            return;
        }

    }

}
