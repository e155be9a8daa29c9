package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** This class contains code to display a field's description when it is
 double clicked in the report tree. */
class ReportTreeMouseListener extends MouseAdapter
{   final Reporter owner;
    ReportTreeMouseListener(Reporter owner){this.owner=owner;}
    
    @Override
    public void mousePressed(MouseEvent evt)
    {
        // which row got clicked?
        int row = owner.reportTree.getRowForLocation(evt.getX(), evt.getY());
        TreePath path = owner.reportTree.getPathForLocation(evt.getX(), evt.getY());
   // If no row
        if(row==(-1))
           return;
   // If not double click
        if(evt.getClickCount()!=2)
           return;
        DefaultMutableTreeNode n;
   // If not in node or not a leaf
        if(((n=(DefaultMutableTreeNode)path.getLastPathComponent())==null))
           return;
        if(n.isLeaf()==false)
           return;
        ReporterEntry e;
   // If no user object for leaf
        if(((e=(ReporterEntry)n.getUserObject())==null))
           return;
   // If no description
        if((e.description==null))
           return;
   // If description isn't empty
        if(e.description.length()>0)
           owner.showDescription(e.description);
    }
}
