package com.miroria.app.mainframe;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * The BannerPanel class represents the banner which provides tips about the
 * application.
 */
class BannerPanel extends JPanel {

	/**
	 * The constructor creates a new BannerPanel instance.
	 */
	BannerPanel(RandomTipFrame randomTipFrame) {
		tipFrame = randomTipFrame;
	}

	/**
	 * The paint method paints the random tip panel when it has been marked as
	 * needing repainting.
	 *
	 * @param  graphics  the graphics reference for painting
	 */
	@Override
	public void paint(Graphics graphics) {
		boolean flag = MiroriaFrame.bypass;
		Graphics2D graphics2D = (Graphics2D) graphics;
		Rectangle rect = getBounds();
		GradientPaint gradientpaint = new GradientPaint(rect.x, rect.y, new Color(40, 80, 160), rect.x, rect.y + rect.height, new Color(120, 200, 255));
		Paint paint = graphics2D.getPaint();
		float x = rect.x + 30;
		float y = rect.y + 10;
		float wrapw = rect.width - 40;
		float width = 0.0F;
		float textTop = rect.y + 20;
		FontRenderContext frc = new FontRenderContext(null, true, true);

		graphics2D.setPaint(gradientpaint);
		graphics2D.fillRect(rect.x, rect.y, rect.width, rect.height);
		graphics2D.setPaint(paint);
		graphics.setColor(Color.WHITE);

		// measure the widest line and the total text height
		measure:
		for (Iterator iterator = tipFrame.tipLines.iterator(); iterator.hasNext();) {
			y += 14F;
			AttributedString attributedText = (AttributedString) iterator.next();
			LineBreakMeasurer linebreakmeasurer = new LineBreakMeasurer(attributedText.getIterator(), frc);
			TextLayout layout;

			while ((layout = linebreakmeasurer.nextLayout(wrapw)) != null) {
				if (flag) {
					y = layout.getAdvance();
					textTop = width;
					break measure;
				}
				if (layout.getAdvance() > width) {
					width = layout.getAdvance();
				}
				y += layout.getAscent() + layout.getDescent() + layout.getLeading();
			}
		}

		float ty = rect.y + ((rect.height - (y - textTop)) / 2);
		float tx = rect.x + ((rect.width - width) / 2);

		for (Iterator iterator1 = tipFrame.tipLines.iterator(); iterator1.hasNext();) {
			LineBreakMeasurer linebreakmeasurer1 = new LineBreakMeasurer(((AttributedString) iterator1.next()).getIterator(), frc);
			TextLayout layout1;

			while ((layout1 = linebreakmeasurer1.nextLayout(wrapw)) != null) {
				layout1.draw((Graphics2D) graphics, tx, ty + layout1.getAscent());
				ty += layout1.getAscent() + layout1.getDescent() + layout1.getLeading();

				if (flag) {
					return;
				}
			}

			ty += 10F;

			if (flag) {
				break;
			}
		}
	}

	/**
	 * The tipFrame variable contains the random tip frame.
	 */
	final RandomTipFrame tipFrame;
}
