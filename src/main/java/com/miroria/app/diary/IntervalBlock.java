/*
 * Drawable for one time slot of the diary grid: it starts at a minute of the day and is height
 * pixels tall, with y measured in minutes. draw() paints it on screen, shifted by a scroll offset;
 * print() paints it scaled for printing. Unshaded slots get a checker texture on screen or a light
 * grey fill in print. Shaded slots show only a rule and the time, which is blue on screen when
 * highlighted. The first constructor call builds the 2x2 texture, which all instances then share.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.Drawable;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.Lang;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

class IntervalBlock implements Drawable
{
    ATime startTime;
    int height;
    boolean shaded;
    boolean highlighted;
    private static TexturePaint gridTexture;

    public IntervalBlock(int minutes, int height, boolean shaded)
    {
        startTime = new ATime(minutes);
        this.height = height;
        this.shaded = shaded;

        if (gridTexture == null) {
            // A grey 2x2 tile with light grey on its diagonal, which gives a fine checker pattern
            // when tiled.
            BufferedImage bufferedImage = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2D = bufferedImage.createGraphics();
            graphics2D.setColor(Color.gray);
            graphics2D.fillRect(0, 0, 2, 2);
            graphics2D.setColor(Color.lightGray);
            graphics2D.drawLine(0, 0, 0, 0);
            graphics2D.drawLine(1, 1, 1, 1);
            gridTexture = new TexturePaint(bufferedImage, new Rectangle(0, 0, 2, 2));
        }
    }
    /**
     * i is the vertical offset in minutes and j the area width, with a 2-pixel margin each side.
     * Example: start 540, offset 480, width 200 gives Rectangle(2, 60, 196, height).
     */
    public Rectangle getRect(int i, int j)
    {
        return new Rectangle(2, startTime.getMinutes() - i, j - 4, height);
    }

    public void setHighlight(boolean flag)
    {
        highlighted = flag;
    }

    public void draw(Graphics graphics, int i, int j)
    {
        // k is the top of the slot in view coordinates.
        int k = startTime.getMinutes() - i;
        boolean hitClip = graphics.hitClip(2, k, j - 4, k + height);
        // With DiaryFrame.state 0, a slot outside the clip is not painted at all.
        if(DiaryFrame.state == 0 && !hitClip)
            return;

        boolean flag = DiaryFrame.state == 0 ? Lang.isRTL() : hitClip;
        boolean flag1 = shaded;

        if(DiaryFrame.state == 0)
        {
            // Unshaded slots return after the texture, rule and time, so the highlight never
            // applies to them.
            if(!flag1)
            {
                Rectangle rectangle = new Rectangle(2, k, j - 4, height);
                ((Graphics2D)graphics).setPaint(gridTexture);
                ((Graphics2D)graphics).fill(rectangle);
                graphics.setColor(Color.gray);
                graphics.drawLine(2, k, j - 4, k);
                graphics.setColor(Color.black);
                String s = startTime.toString();

                if(!flag)
                {
                    graphics.drawString(s, 2, k + 10);
                } else
                {
                    graphics.drawString(s, j - 2 - graphics.getFontMetrics().stringWidth(s), k + 10);
                }
                return;
            }
            graphics.setColor(Color.gray);
            graphics.drawLine(2, k, j - 4, k);
            // For shaded slots the text colour then follows the highlight flag.
            flag1 = highlighted;
        }

        if(flag1)
            graphics.setColor(Color.blue);
        // Resets the colour to black when not highlighted (or with a nonzero DiaryFrame.state),
        // overriding the blue set just above.
        if(DiaryFrame.state != 0 || !flag1)
            graphics.setColor(Color.black);

        String s1 = startTime.toString();
        if(DiaryFrame.state == 0 && flag)
        {
            graphics.drawString(s1, j - 2 - graphics.getFontMetrics().stringWidth(s1), k + 10);
        } else
        {
            graphics.drawString(s1, 2, k + 10);
        }
    }

    public void print(Graphics g, int offset, int areaW, double scale)
    {
        // The scale applies to both the top and the height. Example: start 600, offset 480, scale
        // 0.5 gives top 60.
        int top = (int)((startTime.getMinutes() - offset) * scale);
        boolean rtl = Lang.isRTL();
        if(DiaryFrame.state == 0)
        {
            if(!shaded)
            {
                // A flat light grey stands in for the screen texture in printed output.
                g.setColor(new Color(232, 232, 232));
                g.fillRect(2, top, areaW - 4, (int)((double)height * scale));
            }
            g.setColor(Color.gray);
            g.drawLine(2, top, areaW - 4, top);
            g.setColor(Color.black);
        }
        String s = startTime.toString();
        if(DiaryFrame.state != 0 || !rtl)
            g.drawString(s, 2, top + 10);
        else
            g.drawString(s, areaW - 2 - g.getFontMetrics().stringWidth(s), top + 10);
    }
}
