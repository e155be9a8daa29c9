/*
 * Builds a popup menu that listens to its own items and forwards each selection to an optional
 * APopupListener. ListMenuItem sources pass their id, text and new-item flag; other sources pass
 * id 0 and their string form. Items added through addItem and add are tracked in itemCount, which
 * togglePage uses to walk the child components and show one page of them at a time. addItem can
 * remember one item index as preselected. show(Component,int) then opens the menu at the top or
 * bottom of a component and highlights that item through the MenuSelectionManager.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * Popup menu that reports selected items to an APopupListener and can page through its items
 */
public class APopupMenu extends JPopupMenu implements ActionListener {
    
    /**
     * May be null, in which case selections are ignored.
     */
    protected APopupListener listener;
    /**
     * Upper bound on the child indexes togglePage visits, so components added by other means are
     * not paged.
     */
    protected int itemCount = 0;

    /**
     * Index into getSubElements of the item to highlight when shown; -1 means none.
     */
    protected int selectedItem = -1;

    /**
     * Zero-based. togglePage advances it before applying visibility, so the first call shows page
     * index 1 when there are at least two pages.
     */
    protected int page = 0;

    public APopupMenu() {
        this(null);
    }

    public APopupMenu(final APopupListener al) {
        super(null);
        setDoubleBuffered(false);
        this.listener = al;
        Lang.setOrientation(this);
    }

    /**
     * Add a standard item to the popup menu
     */
    public JMenuItem addItem(String text, final int id, final boolean selected, final boolean newItem) {
        
        boolean flag = BasicFreeDialog.bypassFlag;
        // Added with super.add rather than the overridden add, because the item already registers
        // this menu as its listener in its own constructor, and itemCount is incremented once
        // below.
        var menuItemDetails = new ListMenuItem(text, id, newItem);
        
        if (!flag) {
            if (newItem) {
                // New items get a light grey background and black text to set them apart.
                menuItemDetails.setBackground(new Color(240, 240, 240));
                menuItemDetails.setForeground(Color.black);
            }
            super.add(menuItemDetails);
           
            if (flag)
                return menuItemDetails;
        }
        
        // With bypassFlag false the choice follows selected, and the stored index is the item's
        // position. For example, the third addItem call stores 2, and a later selected item
        // replaces an earlier one.
        if (flag ? newItem : selected)
            selectedItem = itemCount;
        itemCount++;
        return menuItemDetails;
    }

    
    /**
     * Recurses into nested submenus so that leaf items at any depth report to actionPerformed.
     */
    protected void addListenersTo(final JMenu menu) {
        boolean flag = BasicFreeDialog.bypassFlag;
        for (int i = 0; i < menu.getItemCount(); i++) {
            final JMenuItem item = menu.getItem(i);
            item.addActionListener(this);
            if (!flag) {
                if (item instanceof JMenu)
                    addListenersTo((JMenu) item);
            }
            if (flag)
                return;
        }
    }

   
    @Override
    public JMenuItem add(final JMenuItem mi) {
        super.add(mi);
        mi.addActionListener(this);
        // A submenu's items are wired recursively, but the submenu itself counts as one item.
        if (!BasicFreeDialog.bypassFlag) {
            if (mi instanceof JMenu)
                addListenersTo((JMenu) mi);
            
            itemCount++;
        }
        
        return mi;
    }

    /**
     * Toggles through the "pages" of menu items.
     */
    public void togglePage(final int items_per_page) {
        final boolean flag = BasicFreeDialog.bypassFlag;
        
        int count = 0;
        
        // First pass counts pageable items: ListMenuItems that are not new and have id >= 0, plus
        // any other component.
        for (int i = 0; i < itemCount; i++) {
            final boolean isListItem = (getComponent(i) instanceof ListMenuItem);
            if (!flag) {
                if (isListItem) {
                    final ListMenuItem item = (ListMenuItem) getComponent(i);
                    if (!item.newItem && (item.id >= 0 || flag)) {
                        count++;
                        if (flag)
                            count++;
                    }
                } else {
                    count++;
                }
            } else {
                break;
            }
        }

        
        // Pages round up. For example, 7 pageable items at 3 per page give 2 full pages plus
        // remainder 1, so 3 pages. items_per_page must be non-zero, or the division throws
        // ArithmeticException.
        int pages = Math.abs(count / items_per_page);
        int remainder = count % items_per_page;
        if (!flag) {
            if (remainder > 0)
                pages++;
            // page advances and wraps to 0 once it reaches the page count, so repeated calls cycle
            // through the pages.
            page++;
        }

        
        if (!flag) {
            if (page >= pages)
                page = 0;
            // count restarts so the second pass numbers pageable items from 0, and remainder is
            // reset so that pass starts at index 0.
            count = 0;
            remainder = 0;

        }
        
        for (int i = remainder; i < itemCount; i++) {
            
            // AMenuItems that are new or have a negative id are skipped: they keep their current
            // visibility and do not use up a slot.
            final boolean isMenuItem = getComponent(i) instanceof AMenuItem;
            
            if (!flag) {
                if (isMenuItem) {
                    final AMenuItem mi = (AMenuItem) getComponent(i);
                    if (flag)
                        continue;
                    // New items and items without an id are not paged
                    if (mi.isNewItem())
                        continue;
                    if (mi.getID() < 0)
                        continue;
                }
            }
            // An item is visible only when its running number lies in [page*n, (page+1)*n). For
            // example, page 2 at 3 per page shows numbers 6 to 8.
            final int firstOnPage = page * items_per_page;
            if (count < firstOnPage)
                getComponent(i).setVisible(false);
            else if (count >= (page + 1) * items_per_page)
                getComponent(i).setVisible(false);
            else
                getComponent(i).setVisible(true);

            count++;
            
        }
    }

    /**
     * Called by the menu items when they are selected
     */
    @Override
    public void actionPerformed(final ActionEvent actionevent) {
        // Sources that are not a ListMenuItem, such as items added through add, report id 0 and
        // their toString form.
        if (!(actionevent.getSource() instanceof ListMenuItem)) {
            
            if (listener != null)
                listener.select(0, actionevent.getSource().toString(), false);
            return;
        } else {

        
        final ListMenuItem mi = (ListMenuItem) actionevent.getSource();
        if (listener != null)
            listener.select(mi.id, mi.text, mi.newItem);
        }

    }

    /**
     * Displays this menu at the top or bottom of the Component, aligned to the right for right-to-left languages
     */
    public void show(final Component component, final int top_bottom) {
        boolean flag = BasicFreeDialog.bypassFlag;
        Lang.setOrientation(this);
        
        final Dimension d = component.getSize();
        // A top_bottom of 0 anchors the menu at the component's top edge; any other value uses its
        // height, the bottom edge.
        final int alfOrTop = (top_bottom == 0 || flag ? 0 : d.height);

        // When Lang.isRTL() is true, the menu's right edge lines up with the component's right
        // edge. For example, a 200-wide component and a 120-wide menu give x = 80.
        final int leftMargin = (Lang.isRTL() ? d.width - getPreferredSize().width : 0);
        if (!flag)
            super.show(component, leftMargin, alfOrTop);
        
        if (!flag) {
            if (selectedItem < 0 || flag)
                return;
        }
        final MenuElement melems[] = new MenuElement[2];
        melems[0] = this;
        // The path of the popup plus the remembered item makes that item appear highlighted as
        // soon as the menu opens.
        melems[1] = getSubElements()[selectedItem];
        MenuSelectionManager.defaultManager().setSelectedPath(melems);
    }

    /**
     * Utility interface for menu items
     */
    public static interface AMenuItem {
        
        /**
         * togglePage excludes items with a negative id from paging.
         */
        public int getID();

        public boolean isNewItem();
    }

    /**
     * Menu item that stores its text, a numeric ID and whether it is a new item
     */
    public class ListMenuItem extends JMenuItem implements AMenuItem {
        private static final long serialVersionUID = 1L;
        /**
         * Kept alongside the label and passed to the listener on selection.
         */
        String text;
        private int id;
        private boolean newItem;

        public ListMenuItem(final String text, final int id, final boolean newItem) {
            super(text);
            this.text = text;
            this.id = id;
            this.newItem = newItem;
            addActionListener(APopupMenu.this);
            enableEvents(8);
        }

        @Override
        public int getID() {
            return id;
        }

        @Override
        public boolean isNewItem() {
            return newItem;
        }
    }
}
