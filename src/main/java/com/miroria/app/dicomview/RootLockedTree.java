/*
 * A JTree that, while DCMImage.mode is 0, refuses to collapse its root node. Editability depends
 * on the owning NotationTree's read-only flag and on whether the path ends at the root. Nodes are
 * cast to DefaultMutableTreeNode, so any other node type makes both overrides throw
 * ClassCastException.
 */
package com.miroria.app.dicomview;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * JTree whose root can neither be collapsed nor edited.
 */
class RootLockedTree extends JTree {
	
	final NotationTree notationTree;

    /**
     * Constructor.
     *
     *
     * @param n owning notation tree
     */
    RootLockedTree(NotationTree n) {
        super();
        this.notationTree = n;
    }

    /**
     * collapsePath.
     *
     *
     * @param path rootpath
     *
     * @see javax.swing.JTree#collapsePath(TreePath)
     */
    public void collapsePath(TreePath path) {
    	int state = DCMImage.mode;
    	// This check governs the whole if/else below, so with a nonzero mode no path collapses.
    	// The else pairs with the null test: a null path goes straight to JTree, and a path ending
    	// at the root is silently ignored.
    	if (state == 0)
        if (path != null) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();

            if (!n.isRoot()) {
                super.collapsePath(path);
            }
        } else {
            super.collapsePath(path);
        }
    }

    /**
     * Should this TreeNode be editable.
     *
     *
     * @param tp TreeNode to check
     *
     *
     * @see javax.swing.JTree#isPathEditable(TreePath)
     */
    public boolean isPathEditable(javax.swing.tree.TreePath tp) {
    	 int state = DCMImage.mode;
    	 // With mode 0, a read-only tree returns false. Otherwise a null path counts as editable,
    	 // the root does not, and every other node does.
    	 boolean readOnly = this.notationTree.isReadOnly();
    	 boolean root;
    	 		
    	    if(state == 0) {
    	    if (!readOnly) {
    	     // we can edit..
    	    	Object node = tp;
    	        if (state == 0)
    	       {
    	        if (node == null) {
    	        	root = true;
    	            return root;
    	        }

    	        node = tp.getLastPathComponent();
    	       }
    	        root = ((DefaultMutableTreeNode) node).isRoot();
    	        
    	       
    	        if(state != 0)
    	        	return root;
    	       
    	        
    	      if (root) {
    	        return false;
    	      } 
    	      root = true;
    	      return root;
    	    }
    	    // This turns the read-only case into the false returned below.
    	    readOnly = false;
    	    }

    	    return readOnly;
    } 
        
}
