package com.miroria.api.controls;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class ATabbedPaneUI extends BasicTabbedPaneUI {
    public ArrayList<Integer> states= new ArrayList<>();

    /** Initialise list of states, all starting at state 1
     * @param i is the number of tabs
     */
    void initStates(int i){
        boolean flag = BasicFreeDialog.bypassFlag;
        int j = 0;
        while(j<i){
            states.add(new Integer(1));
            ++j;
            if (flag)break;
        }
    }    
    /** Whether the tab may take the new state. Always allowed here
     */
    protected boolean acceptsState(int tab,int new_state){
        return true; // Will update by default
    }
    
    /** Overridden because we do not want the tops painted
     */
    @Override
    protected void paintTabBackground(Graphics g,int tabPlacement,int tabIndex,
        int x,int y,int w,int h,boolean isSelected)
    {
        // Don't paint anything
    }
    
    /** We override the text painting method so we can paint it bold or not
     */
    @Override
    protected void paintText(Graphics g,int tabPlacement,Font font,
        FontMetrics metrics,int tabIndex,String title,Rectangle textRect,
        boolean isSelected)
    {
        boolean flag = BasicFreeDialog.bypassFlag;
        int j = 0;
        if(!flag){
            if(tabIndex<states.size())
                j = states.get(tabIndex).intValue();
        }
        if (!flag) {
            if (j == 0) {
                font = new Font(font.getName(), Font.PLAIN, font.getSize());
                FontMetrics fontmetrics = g.getFontMetrics(font);
                if (!flag) {
                    g.setFont(font);
                    g.setColor(tabPane.getForegroundAt(tabIndex));
                    g.drawString(title, textRect.x, (textRect.y + fontmetrics.getAscent()));
                    return;
                }
            }
        }
        font = new Font(font.getName(),Font.BOLD,font.getSize());
        FontMetrics fontmetrics1 = g.getFontMetrics(font);
 
        g.setFont(font);
        g.setColor(tabPane.getForegroundAt(tabIndex));
        g.drawString(title,textRect.x,textRect.y+fontmetrics1.getAscent());
    }
}
