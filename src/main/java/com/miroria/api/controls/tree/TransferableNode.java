package com.miroria.api.controls.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

// Creates TransferableNode to support drag and drop
// contains a node
public class TransferableNode implements Transferable {

    // encoded mime type and presentable name of the node flavor
    private static final String[] STRINGS = {decode(""), decode("")};

    // create a data flavor
    public static final DataFlavor NODE_FLAVOR =
            new DataFlavor(STRINGS[0], STRINGS[1]);

    private DefaultMutableTreeNode node;

    private DataFlavor flavors[] = {NODE_FLAVOR};

    // constructor
    public TransferableNode(DefaultMutableTreeNode diplayedNode) {
        node = diplayedNode;
    }

    // XOR each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public synchronized Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {
        // make sure requested flavor is the supported flavor
        if (flavor != NODE_FLAVOR)
            throw new UnsupportedFlavorException(flavor);

        // return the node
        return node;
    }

    // return supported flavors
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    // check if given flavor is supported
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return Arrays.asList(flavors).contains(flavor);
    }
}
