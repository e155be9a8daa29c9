/*
 * Shows, in a scrollable tree, the named nodes stored for one category, with two radio buttons
 * under it whose state isSecondarySelected reports. The constructor builds the layout, icons and
 * cell renderer, and fills a root node through loadTree. Only then does it wrap the root in an
 * EditableTreeModel and add a mouse listener. loadTree reads id, parent id and name rows into
 * QueryNode objects, then addChildren recursively builds the subtree under each node whose parent
 * id is 0. Database errors go to ErrorReport.
 */
package com.miroria.app.query;

import com.miroria.api.controls.ARadioButton;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

class QueryTreePanel extends JPanel {
    JTree tree;
    ARadioButton primaryRadio;
    ARadioButton secondaryRadio;
    Icon openIcon;
    Icon closedIcon;
    HashSet<DefaultMutableTreeNode> expandedNodes = new HashSet();
    /**
     * Dialog that owns this panel.
     */
    ImageResultsDialog owner;
    /**
     * Appended to the query text in loadTree to pick which category's rows are loaded.
     */
    int categoryId;
    /**
     * Set only after loadTree has filled the root, so the model starts with the complete tree.
     */
    DefaultTreeModel treeModel;
    private static final String[] strings;

    QueryTreePanel(ImageResultsDialog owner, int categoryId) {
        this.owner = owner;
        this.categoryId = categoryId;
        // The tree and its renderer, model and mouse listener all hold this panel as their owner.
        this.tree = new NonRootTree(this);
        this.tree.setShowsRootHandles(false);
        this.setLayout(new BorderLayout());
        JPanel treePanel = new JPanel();
        JPanel optionsPanel = new JPanel();
        treePanel.setLayout(new BorderLayout());
        optionsPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        this.add(treePanel, strings[7]);
        this.add(optionsPanel, strings[2]);
        // The tree is wrapped in a scroll pane so that trees larger than the panel can be
        // scrolled.
        treePanel.add(new JScrollPane(this.tree), strings[7]);
        optionsPanel.add(new JLabel(QueryFrame.getResource().getString(strings[8])));
        this.primaryRadio = new ARadioButton(QueryFrame.getResource().getString(strings[5]));
        this.secondaryRadio = new ARadioButton(QueryFrame.getResource().getString(strings[6]));
        optionsPanel.add(this.primaryRadio);
        optionsPanel.add(this.secondaryRadio);
        ButtonGroup group = new ButtonGroup();
        group.add(this.primaryRadio);
        group.add(this.secondaryRadio);
        // The ButtonGroup keeps just one of the two options selected, and the primary one is the
        // default.
        this.primaryRadio.setSelected(true);
        this.tree.setRootVisible(true);
        this.tree.putClientProperty(strings[3], strings[1]);
        // Selecting a path programmatically also expands its ancestors, so the selected node
        // becomes visible.
        this.tree.setExpandsSelectedPaths(true);
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Both icons are looked up as class resources relative to this class's package.
        this.openIcon = new ImageIcon(this.getClass().getResource(strings[4]));
        this.closedIcon = new ImageIcon(this.getClass().getResource(strings[0]));
        this.tree.setCellRenderer(new TreeNodeCellRenderer(this));
        // The root holds an empty string as its user object; its children are the top-level
        // QueryNode entries.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
        this.loadTree(root);
        this.treeModel = new EditableTreeModel(this, root);
        this.tree.setModel(this.treeModel);
        this.tree.addMouseListener(new TreeClickListener(this));
    }

    boolean isSecondarySelected() {
        return this.secondaryRadio.isSelected();
    }

    /**
     * Works in two passes: all rows are read first, then links are built. This lets a child row
     * come before its parent in the result and still be placed correctly. Column 1 is the node id,
     * 2 the parent id and 3 the name. On an exception ErrorReport.process is called with
     * strings[9], and the root keeps only the nodes attached so far. Example: rows (1,0,A),
     * (2,1,B), (3,1,C), (4,0,D) give the root children A and D, with B and C under A.
     */
    void loadTree(DefaultMutableTreeNode root) {
        int controlFlag = QueryFrame.controlFlag;

        try {
            ArrayList nodes = new ArrayList();
            Statement statement = AGlobal.getConnection().createStatement();
            ResultSet resultSet = statement.executeQuery(strings[10] + this.categoryId);

            while (true) {
                if (resultSet.next()) {
                    int nodeId = resultSet.getInt(1);
                    int parentId = resultSet.getInt(2);
                    String name = resultSet.getString(3);
                    nodes.add(new QueryNode(this, nodeId, parentId, name));
                    // With a nonzero QueryFrame.controlFlag, reading stops after the first row and
                    // the linking loop returns early.
                    if (controlFlag != 0) {
                        break;
                    }

                    if (controlFlag == 0) {
                        continue;
                    }
                }

                resultSet.close();
                break;
            }

            Iterator iterator = nodes.iterator();

            QueryNode node;
            while (iterator.hasNext()) {
                node = (QueryNode) iterator.next();
                if (controlFlag != 0) {
                    return;
                }

                // getInt returns 0 for SQL NULL, so rows with a null parent id are also placed
                // directly under the root.
                if (node.parentId == 0) {
                    this.addChildren(nodes, root, node);
                }

                if (controlFlag != 0) {
                    break;
                }
            }

            statement.close();
        } catch (Exception e) {
            ErrorReport.process(e, strings[9]);
        }

    }

    /**
     * Creates a tree node for parent, attaches it, then scans the whole list and recurses for
     * every entry whose parentId equals parent.nodeId. Each level rescans all n entries. Rows
     * whose parentId matches no loaded id are never reached. The parent links must form a forest,
     * since a cycle reachable from a top-level node would recurse until the stack overflows.
     */
    void addChildren(ArrayList<QueryNode> nodes, DefaultMutableTreeNode parentNode, QueryNode parent) {
        int controlFlag = QueryFrame.controlFlag;
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(parent);
        parentNode.add(treeNode);

        for (QueryNode child : nodes) {
            if (child.parentId == parent.nodeId) {
                this.addChildren(nodes, treeNode, child);
            }

            if (controlFlag != 0) {
                break;
            }
        }

    }

    static {
        // Fills all eleven entries in sequence. The state starts at -1, so the default branch
        // stores index 0, and cases 0 to 9 store indexes 1 to 10. Case 9 then publishes the array.
        // Each entry is decoded character by character, with an XOR key cycling over five values
        // by position.
        String[] result = new String[11];
        String[] target = result;
        int index = 0;
        String encoded = "";
        int state = -1;
        outer:
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }

            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 68;
                                break;
                            case 1:
                                key = 46;
                                break;
                            case 2:
                                key = 15;
                                break;
                            case 3:
                                key = 14;
                                break;
                            default:
                                key = 15;
                                break;
                        }

                        work[at] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }

                        work = buffer;
                        at = limit;
                    }

                    phase = 1;
                    continue;
                }

                if (limit <= position) {
                    String decoded = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = result;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = result;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = result;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = result;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            target[index] = decoded;
                            target = result;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            target[index] = decoded;
                            target = result;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            target[index] = decoded;
                            target = result;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        case 7:
                            target[index] = decoded;
                            target = result;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        case 8:
                            target[index] = decoded;
                            target = result;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        case 9:
                            target[index] = decoded;
                            strings = result;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = result;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }

                phase = 0;
            }
        }
    }
}
