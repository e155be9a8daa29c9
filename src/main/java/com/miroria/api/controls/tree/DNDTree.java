package com.miroria.api.controls.tree;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree whose nodes can be dragged onto other nodes. A subclass decides whether a drop is
 * allowed (canDrop) and does the work of it (onDrop); the node is then moved before the target.
 */
public class DNDTree extends JTree {

    public DNDTree() {
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
        setDragEnabled(true);
        setDropMode(DropMode.ON);
        setTransferHandler(new NodeTransferHandler());
    }

    /** Whether the source node may be dropped on the target node. */
    public boolean canDrop(DefaultMutableTreeNode source, DefaultMutableTreeNode target) {
        return true;
    }

    /** Does the work of a drop, before the node is moved. */
    public void onDrop(DefaultMutableTreeNode source, DefaultMutableTreeNode target) {
    }

    /** Moves the source node to the place of the target node, which follows it. */
    protected void moveNode(DefaultMutableTreeNode source, DefaultMutableTreeNode target) {
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) target.getParent();
        if (parent == null || source == target || source.isNodeDescendant(target)) return;
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        model.removeNodeFromParent(source);
        model.insertNodeInto(source, parent, parent.getIndex(target));
    }

    private class NodeTransferHandler extends TransferHandler {
        private static final long serialVersionUID = 1L;

        @Override
        public int getSourceActions(JComponent c) {
            return MOVE;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            TreePath path = getSelectionPath();
            if (path == null) return null;
            return new TransferableNode((DefaultMutableTreeNode) path.getLastPathComponent());
        }

        @Override
        public boolean canImport(TransferSupport support) {
            if (!support.isDrop() || !support.isDataFlavorSupported(TransferableNode.NODE_FLAVOR)) return false;
            JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
            TreePath path = location.getPath();
            TreePath selected = getSelectionPath();
            if (path == null || selected == null) return false;
            return canDrop((DefaultMutableTreeNode) selected.getLastPathComponent(),
                    (DefaultMutableTreeNode) path.getLastPathComponent());
        }

        @Override
        public boolean importData(TransferSupport support) {
            if (support.isDrop() && !canImport(support)) return false;
            try {
                DefaultMutableTreeNode source = (DefaultMutableTreeNode) support.getTransferable()
                        .getTransferData(TransferableNode.NODE_FLAVOR);
                // a paste from the clipboard goes to the selected node
                TreePath path = support.isDrop() ? ((JTree.DropLocation) support.getDropLocation()).getPath()
                        : getSelectionPath();
                if (path == null) return false;
                DefaultMutableTreeNode target = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (!support.isDrop() && !canDrop(source, target)) return false;
                onDrop(source, target);
                moveNode(source, target);
                return true;
            } catch (UnsupportedFlavorException | IOException e) {
                return false;
            }
        }
    }
}
