/*
 * Wraps a navigator node as screen info whose parent chain copies the node's ancestor chain, and
 * keeps the navigator.
 */
package com.miroria.app.datascreen;

import com.miroria.api.framework.events.framenavigator.ScreenInfo;

class NavigatorScreenInfo extends ScreenInfo
{

    public NavigatorScreenInfo(Navigator navigator1, Navigator.NavigatorNode node)
    {
        super(node.getLabel(), node.screenName, node.screenId, node.recordId);
        navigator = navigator1;
        // obj is the chain's current tail; each ancestor becomes a plain ScreenInfo set as its
        // parent, and a null parent ends the walk.
        Object obj = this;
        Navigator.NavigatorNode navigatornode = node.parent;
        for(; navigatornode != null;)
        {
            ScreenInfo screeninfo = new ScreenInfo(navigatornode.getLabel(), navigatornode.screenName, navigatornode.screenId, navigatornode.recordId);
            ((ScreenInfo) (obj)).setParent(screeninfo);
            obj = screeninfo;
            navigatornode = navigatornode.parent;
        }

    }

    final Navigator navigator;
}
