package com.miroria.api.drawing2.gui;

import com.miroria.api.drawing2.util.VerticalGridLayout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.EventListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**A control to display a list of DragIcon icons.  An icon may be selected
 * within the list; whenever the selection is changed, an event is sent to
 * any listeners.  Each <em>DragIcon</em> tells its <em>DragIconBar</em>
 * when it gains or loses the focus so that the bar can keep track of which
 * icon is currently selected; if no icon is selected, <em>getCurIcon</em>
 * will return <em>null</em>.
 * @see DragIcon
 * @see ChangeListener
 * @see ChangeEvent
 */
public class DragIconBar extends JPanel {
	private static final long serialVersionUID = -1648386524682678708L;

	protected JPanel iconPanel;
	protected DragIcon curIcon=null;
	protected transient ChangeEvent changeEvent=null;
	protected EventListenerList listenerList=new EventListenerList();
	private static final String contentConstraint;
	static {
		char[] nonce="".toCharArray();
		for (int i=0; i<nonce.length; i++)
			nonce[i]^=(i%5==0)?41:((i%5==1)?82:((i%5==2)?55:((i%5==3)?30:86)));
		contentConstraint=new String(nonce).intern();
	}

	/**Constructor.
	 * @param rows the number of rows to allocate
	 * @param cols the number of columns to allocate
	 * @param vertical <em>true</em> to lay the icons out with a
	 * <em>VerticalGridLayout</em> instead of a <em>GridLayout</em>
	 */
	public DragIconBar(int rows, int cols, boolean vertical) {
		super(new BorderLayout());
		GridLayout layoutman;
		if (vertical)
			layoutman=new VerticalGridLayout(rows, cols);
		else
			layoutman=new GridLayout(rows, cols);
		iconPanel=new JPanel(layoutman);
		this.add(iconPanel, contentConstraint);
	}

	/**Returns the currently selected icon, or <em>null</em> if no
	 * icon is currently selected.
	 * @return the selected icon
	 */
	public DragIcon getCurIcon() {
		return curIcon;
	}

	/**Add an icon to this <em>DragIconBar</em>.
	 * @param icon the icon to add
	 */
	public void addIcon(DragIcon icon) {
		icon.setIconBar(this);
		iconPanel.add(icon);
	}

	/**Returns the number of icons that this <em>DragIconBar</em> holds.
	 * @return the number of icons
	 */
	public int numIcons() {
		return iconPanel.getComponentCount();
	}

	/**Returns icon number <em>idx</em> (where the first icon added is #0).
	 * @param idx the index of the icon to return
	 * @return the icon
	 */
	public DragIcon getIcon(int idx) {
		return (DragIcon)iconPanel.getComponent(idx);
	}

	/**Adds a listener for changes in the <em>DragIconBar</em>.
	 * @param l the ChangeListener to add
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/**Removes a listener for changes in the <em>DragIconBar</em>.
	 * @param l the ChangeListener to remove
	 */
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**Returns an array of all of the ChangeListeners added to this
	 * <em>DragIconBar</em>.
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
	 * For example, you can query a <em>DragIconBar</em> <code>b</code>
	 * for its mouse listeners with the following code:
	 *
	 * <pre>MouseListener[] ml = (MouseListener[])(b.getListeners(MouseListener.class));</pre>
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
		T[] result=listenerList.getListeners(listenerType);
		return (result.length==0) ? super.getListeners(listenerType) : result;
	}
}
