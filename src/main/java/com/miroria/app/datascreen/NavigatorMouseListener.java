/*
 * Forwards mouse presses to the navigator's current node. If the node returns a target for the
 * press point, the navigator's timer is started when one exists, and that target becomes the
 * current node's selected node. Presses with no current node or no target are ignored.
 */
package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NavigatorMouseListener extends MouseAdapter
{
    final Navigator navigator;

    NavigatorMouseListener(Navigator navigator1)
    {
        navigator = navigator1;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        boolean flag = DataFrame.DISABLED;
        Navigator.NavigatorNode navigatornode = navigator.currentNode;
        if(!flag)
        {
            if(navigatornode == null)
                return;
            navigatornode = navigator.currentNode.mousePressed(mouseevent.getPoint());
        }
        Navigator.NavigatorNode navigatornode1 = navigatornode;
        if(navigatornode1 != null)
        {
            if(!flag && navigator.timer != null)
                navigator.timer.start();
            navigator.currentNode.setSelectedNode(navigatornode1);
        }
    }
}
