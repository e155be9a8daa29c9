/*
 * Draws a rectangular frame around its child print objects and carries the frame's look through
 * each output path: Graphics2D printing, plain text, the text spool, XML and PDF. Line color,
 * thickness and a four-bit border mask decide which sides are stroked. Styles 1 and 2 are presets,
 * and styles 3 and 4 draw their own marks only when no line color is set. A grid origin marks the
 * frame as framed, which makes text and spool output wrap the children in an opening and a closing
 * cell. Attribute names and text fragments come from a static table filled at class load.
 */
package com.miroria.api.print.framework;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.xml.XMLOutputStream;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;

import org.w3c.dom.Node;

public class PFFrame
        extends PFPrintObject
        implements PFResizable
{
    /**
     * Stroke width, in the same units as the drawing rectangle, handed to BasicStroke in print;
     * styles 1 and 2 reset it to 0.1 or 0.2.
     */
    private double thickness = 0.1;
    /**
     * Null means no border lines are stroked, which is the only case where styles 3 and 4 draw
     * their marks in print.
     */
    private Color lineColor = null;
    private Color fillColor = null;
    private int style = 0;
    /**
     * Bit mask of the sides to stroke, with 15 meaning all four; print shows which bit is which
     * side.
     */
    private int borderStyle = 0;
    /**
     * Stored one above the origin passed to setGridOrigin, so the default 0 means no origin was
     * set and isFramed stays false.
     */
    private int gridX = 0;
    private int gridY = 0;
    /**
     * The default of 1 counts as no shadow: writeXml writes the pair only when either value
     * exceeds 1.
     */
    private int shadowWidth = 1;
    private int shadowHeight = 1;

    /**
     * Example: setGridOrigin(0, 0) stores 1 and 1, which makes isFramed true.
     */
    void setGridOrigin(int x, int y)
    {
        gridX = x + 1;
        gridY = y + 1;
    }

    void setShadow(int width, int height)
    {
        shadowWidth = width;
        shadowHeight = height;
    }

    /**
     * True only when both stored grid values are positive, as after setGridOrigin with x and y of
     * at least 0, or after readXml loads positive values.
     */
    boolean isFramed()
    {
        if (gridX > 0)
            return gridY > 0;
        else
            return false;
    }

    int getGridX()
    {
        return gridX;
    }

    int getGridY()
    {
        return gridY;
    }

    /**
     * Styles 1 and 2 overwrite line color, thickness and border mask with presets; any other value
     * is only stored and earlier settings stay. A preset leaves a non-null line color that
     * setLineColor cannot clear, so print skips the style 3 and 4 branches after that.
     */
    public void setStyle(int style)
    {
        this.style = style;
        if (this.style == 1)
        {
            lineColor = Color.black;
            thickness = 0.1;
            borderStyle = 15; // all four borders
        }
        if (this.style == 2)
        {
            lineColor = Color.black;
            thickness = 0.2;
            borderStyle = 15; // all four borders
        }
    }

    public void setThickness(double thickness)
    {
        this.thickness = thickness;
    }

    public double getThickness()
    {
        return thickness;
    }

    public void setBorderStyle(int style)
    {
        borderStyle = style;
    }

    public int getBorderStyle()
    {
        return borderStyle;
    }

    /**
     * A null color is reported through ErrorReport and the previous color is kept.
     */
    public void setLineColor(Color color)
    {
        if (color != null)
            lineColor = color;
        else
            ErrorReport.write(strings[ 0]);
    }

    public Color getLineColor()
    {
        return lineColor;
    }

    /**
     * As with the line color, null is reported and the current fill is kept.
     */
    public void setFillColor(Color color)
    {
        if (color != null)
            fillColor = color;
        else
            ErrorReport.write(strings[ 1]);
    }

    public Color getFillColor()
    {
        return fillColor;
    }

    /**
     * computePositionAndSize runs first so the drawing origin and size are current, then the fill,
     * the border and finally the children are drawn in that order.
     */
    @Override
    public void print(Graphics2D g)
    {
        // Saved so the children start with the caller's color.
        Color col = g.getColor();
        computePositionAndSize();

        Rectangle2D.Double rect = new Rectangle2D.Double(
                getDrawingOrigin().getX().getPoints(),
                getDrawingOrigin().getY().getPoints(),
                getDrawingSize().getWidth().getPoints(),
                getDrawingSize().getHeight().getPoints());
        int x, y, width, height;

        // The fill is skipped when fillColor is null or is the Color.white constant, so a white
        // fill leaves the background unpainted.
        if (fillColor != null && fillColor != Color.white)
        {
            g.setColor(fillColor);
            g.fill(rect);
        }
        // Truncated to whole units for drawLine: an origin x of 10.7 becomes 10, and a width of
        // 50.9 becomes 50.
        x = (int) rect.getX();
        y = (int) rect.getY();
        width = (int) rect.getWidth();
        height = (int) rect.getHeight();
        if (lineColor != null)
        {
            g.setStroke(new BasicStroke((float) thickness));
            g.setColor(lineColor);
            // border bits: 1 left, 2 right, 4 top, 8 bottom
            int xBorder = borderStyle & 1;

            // Each side is tested on its own bit, so a borderStyle of 5 (1 + 4) draws only the
            // left and top edges.
            if (xBorder > 0)
                g.drawLine(x, y, x, y + height);
            xBorder = borderStyle & 2;
            if (xBorder > 0)
                g.drawLine(x + width, y, x + width, y + height);
            xBorder = borderStyle & 4;
            if (xBorder > 0)
                g.drawLine(x, y, x + width, y);
            xBorder = borderStyle & 8;
            if (xBorder > 0)
                g.drawLine(x, y + height, x + width, y + height);
        } else if (style == 3)
        {
            // Each corner gets two strokes 4 units long, one along each edge meeting there.
            g.setColor(Color.black);
            g.drawLine(x, y, x + 4, y);
            g.drawLine(x, y, x, y + 4);

            g.drawLine(x + width - 4, y, x + width, y);
            g.drawLine(x + width, y, x + width, y + 4);

            g.drawLine(x, y + height - 4, x, y + height);
            g.drawLine(x, y + height, x + 4, y + height);

            g.drawLine(x + width, y + height - 4, x + width, y + height);
            g.drawLine(x + width - 4, y + height, x + width, y + height);
        } else if (style == 4)
        {
            // Only the bottom edge is drawn, as an underline.
            g.setColor(Color.black);
            g.drawLine(x, y + height, x + width, y + height);
        }
        g.setColor(col);
        printChildren(g);
    }

    /**
     * When framed, the children are bracketed by an opening fragment that carries a width and a
     * closing fragment. The width is the truncated drawing width times 1.5, so 100.4 points gives
     * 100 and then 150.0.
     */
    @Override
    protected void writeText(PrintStream out)
            throws Exception
    {
        boolean framed = isFramed();

        if (framed)
            out.print(strings[ 11] + ((int) getDrawingSize().getWidth().getPoints() * 1.5) + strings[ 13]);
        super.writeText(out);
        // Evaluated again after the children are written, so the closing fragment follows isFramed
        // at that moment.
        framed = isFramed();
        if (framed)
            out.print(strings[ 12]);
    }

    /**
     * When framed, a TextCell is opened before the children are spooled and closed by class
     * afterwards, so the children land inside that cell.
     */
    @Override
    protected void addToSpool(TextPrintSpool spool)
            throws Exception
    {
        boolean framed = isFramed();

        if (framed)
            spool.addTextPrintComponent(new TextCell());
        super.addToSpool(spool);
        framed = isFramed();
        if (framed)
            spool.close(TextCell.class);
    }

    /**
     * Writes the class name, the frame attributes, the inherited content, then a closing fragment
     * with the class name again; readXml reads the same attribute names back.
     */
    @Override
    protected void writeXml(XMLOutputStream out)
            throws Exception
    {
        String className = getClass().getName();
        out.print(className);
        out.writeAttr(strings[ 9], thickness);
        // Colors are stored as getRGB integers, which include the alpha byte.
        if (lineColor != null)
            out.writeAttr(strings[ 2], lineColor.getRGB());
        if (fillColor != null)
            out.writeAttr(strings[ 6], fillColor.getRGB());
        if (gridX >= 0)
            out.writeAttr(strings[ 10], gridX);
        if (style >= 0)
            out.writeAttr(strings[ 8], style);
        if (gridY >= 0)
            out.writeAttr(strings[ 7], gridY);
        // Both shadow values are written together when either exceeds 1; at the default of 1 by 1
        // neither is written.
        if (shadowWidth > 1)
        {
            out.writeAttr(strings[ 5], shadowWidth);
            out.writeAttr(strings[ 4], shadowHeight);
        } else if (shadowHeight > 1)
        {
            out.writeAttr(strings[ 5], shadowWidth);
            out.writeAttr(strings[ 4], shadowHeight);
        }
        super.writeXml(out);
        out.print(strings[ 3] + className + "");
    }

    /**
     * Mirrors writeXml. gridX and gridY are assigned as stored, without the +1 that setGridOrigin
     * adds, so a round trip keeps the same values.
     */
    @Override
    protected void readXml(Node node)
    {
        AttributeMap attr = new AttributeMap(node.getAttributes());

        setThickness(attr.getDouble(strings[ 9]));
        String value = attr.getString(strings[ 2]);
        if (value != null)
        {
            try
            {
                // Color(int) uses only the low 24 bits, so the color comes back opaque; text that
                // is not an integer is ignored and the current color kept.
                setLineColor(new Color(Integer.valueOf(value).intValue()));
            } catch (Exception e)
            {
            }
        }
        value = attr.getString(strings[ 6]);
        if (value != null)
        {
            try
            {
                setFillColor(new Color(Integer.valueOf(value).intValue()));
            } catch (Exception e)
            {
            }
        }
        style = attr.getInt(strings[ 8]);
        gridX = attr.getInt(strings[ 10]);
        gridY = attr.getInt(strings[ 7]);
        // Only positive values replace the shadow size, so any other reading keeps the current
        // one.
        int width = attr.getInt(strings[ 5]);
        if (width > 0)
            shadowWidth = width;
        int height = attr.getInt(strings[ 4]);
        if (height > 0)
            shadowHeight = height;
        super.readXml(node);
    }

    /**
     * Recomputes the layout and passes the frame's own truncated origin to the inherited writer in
     * place of the x and y it was given.
     */
    @Override
    protected void writePdf(PdfContentByte cb, int x, int y)
            throws Exception
    {
        computePositionAndSize();
        Rectangle2D.Double rect = new Rectangle2D.Double(
                getDrawingOrigin().getX().getPoints(),
                getDrawingOrigin().getY().getPoints(),
                getDrawingSize().getWidth().getPoints(),
                getDrawingSize().getHeight().getPoints());
        x = (int) rect.getX();
        y = (int) rect.getY();
        if (isFramed())
            super.writePdf(cb, x, y);
        else
            super.writePdf(cb, x, y);
    }

    /**
     * Filled by the static block at class load, before any instance can read it; indexes 0 to 13
     * are each used by the methods above.
     */
    private static final String[] strings = new String[14];

    static
    {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};

        // each entry is XOR-masked with a repeating five-value key
        for (int i = 0; i < encoded.length; i++)
        {
            char[] chars = encoded[i].toCharArray();
            int pos = 0;

            while (pos < chars.length)
            {
                int key;

                // The key cycles every five characters, so position 7 uses the same key as
                // position 2.
                switch (pos % 5)
                {
                    case 0:
                        key = 76;
                        break;

                    case 1:
                        key = 42;
                        break;

                    case 2:
                        key = 38;
                        break;

                    case 3:
                        key = 55;
                        break;

                    default:
                        key = 127;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            // Interned so that entries with equal content share one String instance.
            strings[i] = new String(chars).intern();
        }
    }
}
