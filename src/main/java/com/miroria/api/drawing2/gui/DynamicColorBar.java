package com.miroria.api.drawing2.gui;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**A control that displays a grid of colors.  A selected color that is not
 * shown yet replaces, in turn, the swatches between a start and an end index.
 * Whenever the selection is changed, an event is sent to any listeners.
 * @see ColorSwatchLabel
 * @see ChangeListener
 * @see ChangeEvent
 */
public class DynamicColorBar extends JPanel {
	private static final long serialVersionUID = -8507262370661006978L;

	protected transient ChangeEvent changeEvent=null;
	protected EventListenerList listenerList=new EventListenerList();
	protected Color selectedColor;

	protected Vector<Color> colors=new Vector<>();	// colors currently shown
	protected int rangeStart, rangeEnd;	// indices of the swatches that new colors replace
	protected int nextIndex=0;	// next index to be set
	protected int fillMode=0;	// non-zero leaves the bar unpopulated

	/**Constructor.  Effectively calls:
	 * <pre>
	this(colors, x, y, startIndex, endIndex, 0);
	 * </pre>
	 * @param colors the initial colors to display
	 * @param x the number of columns to allocate
	 * @param y the number of rows to allocate
	 * @param startIndex the index of the starting color for color rollover
	 * @param endIndex the index of the ending color for color rollover
	 */
	public DynamicColorBar(Color [] colors, int x, int y, int startIndex, int endIndex) {
		this(colors, x, y, startIndex, endIndex, 0);
	}

	/**Constructor.
	 * @param colors the initial colors to display
	 * @param x the number of columns to allocate
	 * @param y the number of rows to allocate
	 * @param startIndex the index of the starting color for color rollover
	 * @param endIndex the index of the ending color for color rollover
	 * @param fillMode 0 to fill the bar with the given colors now; any other
	 * value leaves it empty
	 */
	public DynamicColorBar(Color [] colors, int x, int y, int startIndex, int endIndex, int fillMode) {
		super(new GridLayout(y, x, 2, 2));
		rangeStart=startIndex; rangeEnd=endIndex; nextIndex=startIndex;
		this.fillMode=fillMode;
		
		if (this.fillMode==0)
			populate(colors, x, y);
	}

	/**Put the set of colors into the actual user-visible bar.  This also
	 * records the colors in the colors vector.
	 * @param colors The initial colors to display
	 * @param x The number of columns to allocate
	 * @param y The number of rows to allocate
	 */
	protected void populate(Color [] colors, int x, int y) {
		int colorCount;
		for (colorCount = 0; colorCount < colors.length; colorCount++) {
			ColorSwatchLabel csl = new ColorSwatchLabel(this, colors[colorCount]);
			this.colors.add(colors[colorCount]);
			this.add(csl);
		}
		for (; colorCount < x*y; colorCount++) {
			ColorSwatchLabel csl = new ColorSwatchLabel(this, Color.white);
			this.colors.add(Color.white);
			this.add(csl);
		}

		// Make sure the ranges don't overflow the current bounds.
		rangeStart=Math.min(rangeStart, this.getComponentCount()-1);
		rangeStart=Math.max(0, rangeStart);
		rangeEnd=Math.min(rangeEnd, this.getComponentCount()-1);
		rangeEnd=Math.max(rangeEnd, rangeStart);
		// Ensure nextIndex is in proper range!
		nextIndex=rangeStart;
	}

	/**Returns the currently selected color, or <em>null</em> if no
	 * color is currently selected.
	 * @return the selected color
	 */
	public Color getSelectedColor() {
		return selectedColor;
	}

	/**Sets the selected color.  If the color is not shown yet and the range
	 * holds more than one swatch, it replaces the swatch at the next index,
	 * cycling through the range.  Then listeners are notified.
	 * @param selectedColor the selected color.
	 */
	public void setSelectedColor(Color selectedColor) {
		if (!(this.selectedColor==selectedColor)) {
			this.selectedColor = selectedColor;
			// colors already shown are left in place
			if (!colors.contains(this.selectedColor)) {
				if (rangeEnd-rangeStart>0) {
					((ColorSwatchLabel)this.getComponent(nextIndex)).setColor(this.selectedColor);
					colors.set(nextIndex, this.selectedColor);
					nextIndex++;
					if (nextIndex>rangeEnd)
						nextIndex=rangeStart;
				}
			}

			fireStateChanged();
		}
	}

	/**Adds a listener for changes in the color bar.
	 * @param l the ChangeListener to add
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/**Removes a listener for changes in the color bar.
	 * @param l the ChangeListener to remove
	 */
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**Returns an array of all of the ChangeListeners added to this
	 * <em>DynamicColorBar</em>.
	 * @return all of the ChangeListeners added or an empty 
	 * array if no listeners have been added
	 * @see ChangeListener
	 */
	public ChangeListener[] getChangeListeners() {
		return listenerList.getListeners(ChangeListener.class);
	}

	/**Notify all listeners that have registered interest for notification on
	 * this event type.  The event instance is lazily created.
	 */
	protected void fireStateChanged() {
		Object[] ll=listenerList.getListenerList();
		for (int i=ll.length-2; i>=0; i-=2)
			if (ll[i]==ChangeListener.class) {

				if (changeEvent==null)
					changeEvent=new ChangeEvent(this);
				((ChangeListener)ll[i+1]).stateChanged(changeEvent);
			}
	}

	/**Returns an array of all of the objects currently registered as
	 * <em>FooListener</em>s upon this model.<em>FooListener</em>s are
	 * registered using the <code>addFooListener</code> method.
	 * <p>
	 * You can specify the <code>listenerType</code> argument with a class literal,
	 * such as
	 * <code><em>Foo</em>Listener.class</code>.
	 * For example, you can query a <em>DynamicColorBar</em> <code>b</code>
	 * for its mouse listeners with the following code:
	 *
	 * <pre>MouseListener[] ml = b.getListeners(MouseListener.class);</pre>
	 *
	 * If no such listeners exist, this method returns an empty array.
	 *
	 * @param listenerType the type of listeners requested; this parameter
	 * should specify an interface that descends from 
	 * <code>java.util.EventListener</code>
	 * @return an array of all objects registered as <code><em>Foo</em>Listener</code>s on this model
	 * @exception ClassCastException if <code>listenerType</code> doesn't specify
	 * a class or interface that implements <code>java.util.EventListener</code>
	 */
	@Override
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) { 
		return listenerList.getListeners(listenerType);
	}
}
