/*
 * Scroll client panel for a DataFrame. It scrolls 30 pixels per unit step and half the visible
 * extent per block step, never stretches to the viewport, and shows the frame's pending component
 * after each layout pass.
 */
package com.miroria.app.datascreen;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

class ScrollablePanel extends JPanel implements Scrollable, SwingConstants
{
	final DataFrame frame;

    public ScrollablePanel(DataFrame dataframe)
    {
		super();
		frame = dataframe;
	}

    // shows the component that was waiting for the layout to be done
    @Override
    protected void validateTree()
    {
		// The pending component is shown only after super.validateTree has laid out the children,
		// so its bounds are final. Clearing pendingComponent afterwards keeps it from being shown
		// again on the next validation.
		super.validateTree();
		boolean flag = DataFrame.DISABLED;
		if(!flag)
		{
			if(frame.pendingComponent == null)
				return;
            frame.showComponent((Component)frame.pendingComponent);
		}
        frame.pendingComponent = null;        
	}

    @Override
    public void invalidate()
    {
        super.invalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle rectangle, int i, int j)
    {
        boolean flag = DataFrame.DISABLED;
		// Orientations 0 and 1 are SwingConstants.HORIZONTAL and VERTICAL; both step 30 pixels,
		// and any other value steps 1.
		if(i == 0 && !flag)
				return 30;
		
        if(i == 1 && !flag)
            return 30;
			return  1;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle rectangle, int i, int j)
    {
        boolean flag = DataFrame.DISABLED;	
		if(i == 0 && !flag){
			// A block step is half the visible rectangle; for example, a 600-pixel-wide view pages
			// 300 pixels horizontally.
			return rectangle.width / 2;							
		}
		if(i == 1 && !flag){
			return rectangle.height / 2;			
		}else{
			return  1;
            		
		}		
			
    }

    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }
}
