/*
 * Maps a click on the thumbnail grid to the item under it. A single click toggles that item's
 * selection and repaints. A double click selects the item and calls the panel's
 * openSelectedImages. Clicks on the gaps or past the last item do nothing.
 */
package com.miroria.app.query;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GridClickListener extends MouseAdapter
{
	final ThumbnailPanel panel;
	final ImageResultsDialog dialog;


	GridClickListener(ThumbnailPanel panel, ImageResultsDialog dlg)
	{
		super();
		this.panel = panel;
		dialog = dlg;
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		Point point = event.getPoint();
		for (int x = 0; x < panel.rows; x++) {
			int y = 0;
			while (y < panel.columns)
			{
				// Cells start 6 px in with 6 px gaps: with cellWidth 100, column 2 starts at 6 + 2
				// * 106 = 218.
				Rectangle thisRect = new Rectangle(6 + y * (panel.cellWidth + 6), 6 + x * (panel.cellHeight + 6), panel.cellWidth, panel.cellHeight);
				if (QueryFrame.flowMode != 0)
					break;
				if (thisRect.contains(point))
				{
					// The index is row-major: with 4 columns, row 1 column 2 is item 6. A cell
					// past the last item ignores the click.
					int thisIndex = x * panel.columns + y;
					if (thisIndex >= panel.items.getSize()) return;
					PageEntry entry = (PageEntry)(panel.items.getItem(thisIndex));
					if (event.getClickCount() > 1) {
						if (QueryFrame.flowMode == 0) {
							if (!entry.selected) entry.selected = true;
						}
						else {
							entry.selected = true;
						}
						panel.openSelectedImages();
						// In flow mode 0 a double click stops here, so it never also toggles the
						// item back off.
						if (QueryFrame.flowMode == 0) return;
					}
					if (QueryFrame.flowMode == 0) {
						if (entry.selected)
							entry.selected = false;
						else
							entry.selected = true;
					}
					else {
						entry.selected = true;
					}
					panel.repaint();
					return;
				}
				y += 1;
			}
			if (QueryFrame.flowMode != 0)
				return;
		}
	}
}
