/*
 * Swing panel that shows a tree of image tags of one type, read from a static data source, with
 * buttons to add and remove tags and, for type 0 in mode 0, a text area for a per-image comment.
 * The constructor builds the tree once from the tag list. loadImage then collapses the paths
 * opened for the previous image, marks the current image's tags in matchedNodes, expands the paths
 * leading to them and fills the comment area. saveComments writes the comment back and refreshes
 * the host tab's check mark. A loading flag makes saveComments do nothing in mode 0 while
 * loadImage is filling the fields. Almost every step branches on the static DCMImage.mode.
 */
package com.miroria.app.dicomview;

import com.miroria.api.controls.AButton;
import com.miroria.api.data.IdGen;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.FontFactory;
import com.miroria.api.utils.StackLayout;
import com.miroria.api.utils.db.SqlString;
import com.miroria.app.dicomview.resource.Resource;
import com.miroria.app.dicomview.source.SQLSource;

import java.awt.Font;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class NotationTree extends JPanel {
  /** Texts used by this panel, decoded once at class load */
  private static final String[] strings = {
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode("")};

  //pics
  Icon tagIcon;
  Icon noteIcon;
  AResource resources;
  //GUI components
  JTree tree;
  AButton editButton = new AButton();
  AButton cancelButton = new AButton();
  JTextArea commentArea = new JTextArea(4, 30);
  //data stuff
  /** Tree nodes of the tags attached to the current image */
  HashSet<DefaultMutableTreeNode> matchedNodes = new HashSet<DefaultMutableTreeNode>();
  /**
   * Set by loadImage and read by saveComments. In mode 0, a save before any image is loaded fails
   * on the null image, and the exception is reported through ErrorReport.
   */
  DCMImage image;
  DefaultTreeModel treeModel;
  /**
   * Tag category passed to every data-source query. In mode 0, only type 0 gets the comment area.
   */
  int type;
  /**
   * Static, so one SQLSource instance serves every NotationTree.
   */
  static DCMViewSource dataSource = new SQLSource();
  /** are we loading an image's tags/comments? */
  private boolean loading;

  /**
   * Owning tab panel, which receives the tab check state and read-only changes.
   */
  NotationTabPanel host;

  /** XOR-decodes a text stored in the class */
  private static String decode(String encoded) {
    // XORs each character with one of five masks, chosen by the character's index modulo 5, so the
    // masks repeat in a cycle. For example, characters 0 and 5 share the first mask. Interning
    // makes equal decoded texts share one instance.
    char[] chars = encoded.toCharArray();
    for (int k = 0; k < chars.length; k++) {
      int mask;
      switch (k % 5) {
        case 0:
          mask = 64;
          break;
        case 1:
          mask = 62;
          break;
        case 2:
          mask = 94;
          break;
        case 3:
          mask = 107;
          break;
        default:
          mask = 121;
          break;
      }
      chars[k] = (char) (chars[k] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * type must be assigned before buildTree runs, because the tag query is filtered by it. The tree
   * model is installed only after the tree has been built.
   */
  NotationTree(NotationTabPanel host, int type) {
    this.host = host;
    this.type = type;
    resources = (AResource) ResourceBundle.getBundle(
        Resource.class.getName());
    tree = new RootLockedTree(this);
    setLayout(new java.awt.BorderLayout());
    JPanel notationPanel = new JPanel();
    JPanel commentPanel = new JPanel();
    notationPanel.setLayout(new java.awt.BorderLayout());
    commentPanel.setLayout(new StackLayout(1));
    this.add(notationPanel, strings[5]);
    //add select area interface
    JLabel comboLabel = new JLabel();
    // In mode 0, type 0 gets the label key at index 4 and other types get index 2. Any other mode
    // always uses index 2.
    if (DCMImage.mode == 0) {
      if (this.type != 0) {
        comboLabel.setText(resources.getString(strings[2]));
      }
      else {
        comboLabel.setText(resources.getString(strings[4]));
      }
    }
    if (DCMImage.mode != 0)
      comboLabel.setText(resources.getString(strings[2]));
    notationPanel.add(comboLabel, strings[0]);
    comboLabel.setFont(FontFactory.getFont(false, 10, Font.PLAIN));
    notationPanel.add(new JScrollPane(tree), strings[5]);
    //set up tree
    tree.setRootVisible(true);
    tree.putClientProperty(strings[8], strings[6]);
    tree.setExpandsSelectedPaths(true);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setEditable(true);
    tagIcon = new ImageIcon(getClass().getResource(
        strings[3]));
    noteIcon = new ImageIcon(getClass().getResource(
        strings[9]));
    tree.setCellRenderer(new NotationTreeCellRenderer(this));
    tree.setCellEditor(new NotationCellEditor(this, new JTextField(20)));
    //build tree
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
    buildTree(root);
    treeModel = new NotationTreeModel(this, root);
    tree.setModel(treeModel);
    //set up buttons
    JPanel btnPanel = new JPanel();
    notationPanel.add(btnPanel, strings[7]);
    editButton.setText(DCMViewDialog.getResource().getString(strings[11]));
    cancelButton.setText(DCMViewDialog.getResource().getString(strings[1]));
    btnPanel.add(editButton);
    btnPanel.add(cancelButton);
    // Enabled when the host is writable in mode 0. In other modes the condition is inverted.
    editButton.setEnabled(DCMImage.mode == 0 ? !isReadOnly() : isReadOnly());
    cancelButton.setEnabled(false);
    //add listeners
    editButton.addActionListener(new NotationTreeAddListener(this));
    cancelButton.addActionListener(new NotationTreeRemoveListener(this));
    tree.addTreeSelectionListener(new NotationTreeSelectionListener(this));
    tree.addMouseListener(new NotationTreeMouseListener(this));
    // In mode 0 with a nonzero type, the constructor returns here. The comment area then never
    // joins the panel and never gets the editable setting or the document listener.
    if (DCMImage.mode == 0) {
      if (this.type != 0)
        return;
      //add comment interface
      add(commentPanel, strings[7]);
      commentArea.setLineWrap(true);
      commentArea.setWrapStyleWord(true);
      commentPanel.add(new JLabel(DCMViewDialog.getResource().getString(
          strings[10])));
      commentPanel.add(new JScrollPane(commentArea), strings[7]);
    }
    commentArea.setEditable(DCMImage.mode == 0 ? !isReadOnly() : isReadOnly());
    //now add doc listener to save changes made to comments
    commentArea.getDocument().addDocumentListener(new NotationTextListener(this));
  }

  /** Save any comments made to the tabs */
  void saveComments() {
    // Skips the save while loadImage is filling the comment area in mode 0, so half-loaded text is
    // not written back.
    if (DCMImage.mode == 0 && loading)
      return;
    boolean hasComment = false;
    if (DCMImage.mode == 0) {
      try {
        //updates image comment object
        image.comment = commentArea.getText();
        // An empty area counts as no comment, and null is then stored instead of an empty string.
        hasComment = image.comment.length() > 0;
      }
      catch (Exception ex) {
        ErrorReport.process(ex);
        return;
      }
    }
    try {
      if (DCMImage.mode == 0) {
        if (hasComment)
          dataSource.updateAttachedImageComments(image.getSopInstance(), image.
                                                 comment);
        else {
          dataSource.updateAttachedImageComments(image.getSopInstance(), null);
        }
      }
      // In mode 0 the tab is checked when the image has any matched tag or a non-empty comment.
      // Other modes check it only when nothing matched.
      host.setTabChecked(type, DCMImage.mode == 0
                         ? !matchedNodes.isEmpty() || hasComment
                         : matchedNodes.isEmpty());
    }
    catch (Exception ex) {
      ErrorReport.process(ex);
      return;
    }
  }

  public void addNotify() {
    super.addNotify();
    // Refreshes the check mark each time the panel becomes displayable. It reads the comment area
    // rather than image, which may not be set yet.
    host.setTabChecked(type, DCMImage.mode == 0
                       ? !matchedNodes.isEmpty() || commentArea.getText().length() > 0
                       : matchedNodes.isEmpty());
  }

  /** Graphically load an image's comments */
  void loadImage(DCMImage image) {
    // collapse the paths expanded for the previous image
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
    try {
      for (Enumeration e = root.children(); e.hasMoreElements(); ) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
        ImageTagNode itn = (ImageTagNode) child.getUserObject();
        if (DCMImage.mode == 0) {
          if (itn != null) {
            if (itn.text != null) {
              TreePath tp = tree.getNextMatch(itn.text, 0, Position.Bias.
                                              Forward);
              tree.collapsePath(tp);
            }
          }
        }
      }
    }
    catch (NullPointerException ex)
    {

      //null pointer exceptions here are ignored

    }
    catch (Exception ex) {
    ErrorReport.process(ex);
    }

    // The new image is stored only after the old paths are collapsed.
    this.image = image;

    // matchedNodes is cleared and loading is raised before the tag lookup and the setText calls,
    // so saveComments sees loading as true while the area changes.
    matchedNodes.clear();
    loading = true;
    // The list holds Integer tag ids for this image and type. Each id is searched from the root,
    // which marks its node and expands its ancestors.
    ArrayList alTagIds = dataSource.getImageTags(image.getSopInstance(), type);
    if (DCMImage.mode == 0 && alTagIds != null && alTagIds.size() > 0) {
      for (Iterator i = alTagIds.iterator(); i.hasNext(); ) {
        int nextTagId = ( (Integer)i.next()).intValue();
        expandToTagId(root, nextTagId);
      }
    }
    // In mode 0 the area is cleared for every type, but only type 0 loads the stored comment. A
    // null stored comment leaves the area empty.
    if (DCMImage.mode == 0)
    commentArea.setText("");
    if (DCMImage.mode == 0 && type == 0) {
      //set up for comment dbio
      image.comment = dataSource.getAttachedImageComment(image.getSopInstance());
      if (image.comment != null)
        commentArea.setText(image.comment);
    }
    loading = false;
    if (DCMImage.mode == 0) {
      // Selects row 0, the root row, since the root is visible.
      tree.setSelectionRow(0);
      repaint();
    }
    host.setTabChecked(type, DCMImage.mode == 0
                       ? !matchedNodes.isEmpty() || commentArea.getText().length() > 0
                       : matchedNodes.isEmpty());
  }

  /** Marks the node with the given tag id as matched and expands the path to it */
  boolean expandToTagId(DefaultMutableTreeNode node, int tagId) {
    // Depth-first search that returns true when tagId is found at or below node. It adds only the
    // exact match to matchedNodes. On the way back, each ancestor with a match below it has its
    // row found by text and expanded. For example, with tag 7 under tag 3 under the root, the call
    // on 3 finds 7 and adds it, then the root-level loop expands 3. The search stops at the first
    // match.
    try {
      DefaultMutableTreeNode child;
      ImageTagNode data;
      for (Enumeration e = node.children(); e.hasMoreElements(); ) {
        child = (DefaultMutableTreeNode) e.nextElement();
        data = (ImageTagNode) child.getUserObject();
        int ttid = data.tagId;
        // Outside mode 0, the parity of the first child's tag id decides the result without any
        // search.
        if (DCMImage.mode != 0)
          return ((ttid & 1) != 0);
        if (ttid == tagId) {
          matchedNodes.add(child);
          return true;
        }
        if (expandToTagId(child, tagId)) {
          TreePath path = tree.getNextMatch(data.text, 0, Position.Bias.
                                            Forward);
          tree.expandPath(path);
          return true;
        }
      }
    }
    catch (Exception ex) {
      // Errors are reported and the search returns false.
      ErrorReport.process(ex);
    }
    return false;
  }

  /**
   * Tags with parentId 0 become top-level nodes under root. addChildTags rescans the whole list
   * for each node's children, so each node costs one full pass over the list.
   */
  void buildTree(DefaultMutableTreeNode root) {
    ArrayList tagLst = dataSource.getImageTagNodesByType(type);
    for (Iterator t = tagLst.iterator(); t.hasNext(); ) {
      ImageTagNode itn = (ImageTagNode) t.next();
      if (itn.parentId == 0)
        addChildTags(tagLst, root, itn);
      // Outside mode 0, only the first list entry is considered.
      if (DCMImage.mode != 0)
        break;
    }
  }

  /**
   * Wraps itn in a node under parent, then recursively attaches each list entry whose parentId
   * equals itn.tagId. A tag whose parentId names no tag reachable from the root never appears.
   */
  void addChildTags(ArrayList<ImageTagNode> tagLst, DefaultMutableTreeNode parent,
                    ImageTagNode itn) {
    DefaultMutableTreeNode p = new DefaultMutableTreeNode(itn);
    parent.add(p);
    for (Iterator t = tagLst.iterator(); t.hasNext(); ) {
      ImageTagNode node = (ImageTagNode) t.next();
      if (node.parentId == itn.tagId)
        addChildTags(tagLst, p, node);
      if (DCMImage.mode != 0)
        break;
    }
  }

  /** add new tag
   * @param path TreePath
   */
  void addTag(TreePath path) {
    DefaultMutableTreeNode node;
    int parentId = 0;
    // In mode 0, a null path means a new top-level tag under the root with parentId 0. Otherwise
    // the parent is the last node on the path, and its tag id is used if it holds an ImageTagNode.
    if (DCMImage.mode == 0 && path == null) {
      node = (DefaultMutableTreeNode) treeModel.getRoot();
      path = new TreePath(node);
    }
    else {
      node = (DefaultMutableTreeNode) path.getLastPathComponent();
      Object o = node.getUserObject();
      if (DCMImage.mode == 0)
        if (o instanceof ImageTagNode)
        parentId = ( (ImageTagNode) o).tagId;
    }
    if (node == null)
      return;
    // The id comes from IdGen. In mode 0, the data-source row is inserted before the in-memory
    // node with empty text is added.
    int nextTagId = IdGen.getNextId(strings[4]);
    assert nextTagId > 0;
    if (DCMImage.mode == 0)
      dataSource.insertImageTag(nextTagId, parentId, type);
    ImageTagNode newTag = new ImageTagNode(nextTagId, parentId, "");
    DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(newTag);
    node.add(childNode); //add it to memory tree
    tree.expandPath(path);
    // The model's listeners must be told, because node.add changes the tree without going through
    // the model.
    treeModel.nodeStructureChanged(node);
    //now select it and start editing it
    TreePath newNodePath = path.pathByAddingChild(childNode);
    tree.setSelectionPath(newNodePath);
    tree.startEditingAtPath(newNodePath);
  }

  /** Delete the leaf tag at the given path, asking first if images use it
   *
   * @param path TreePath
   */
  void deleteTag(TreePath path) {
    DefaultMutableTreeNode node;
    // In mode 0, a null path or a node with children returns with nothing changed, so only leaf
    // tags are deleted.
    if (DCMImage.mode == 0 && path == null)
      return;
    else {
      node = (DefaultMutableTreeNode) path.getLastPathComponent();
    }
    if (DCMImage.mode == 0 && node.getChildCount() > 0) {
      return;
    }
    ImageTagNode itn = (ImageTagNode) node.getUserObject();
    int nAssocNodes = 0;
    try {
      // Number of images that use the tag. A failed lookup is reported and cancels the deletion.
      nAssocNodes = dataSource.getImageTagCountById(itn.tagId);
    }
    catch (Exception ex) {
      ErrorReport.process(ex);
      return;
    }
    // An unused tag is removed from the tree and the data source without asking.
    if (DCMImage.mode == 0)
      if (nAssocNodes <= 0) {
        //ok to delete now
        treeModel.removeNodeFromParent(node);
        persistTag(itn, true);
        return; //we're done
      }
    // The count is passed as a String, so MessageFormat does not apply locale grouping; for
    // example, 1200 appears as "1200", not "1,200". Any answer but Yes, including closing the
    // dialog, keeps the tag.
    if (DCMImage.mode == 0) {
      //confirm deletion
      Object[] args = {
          "" + nAssocNodes};
      if (DCMImage.mode == 0)
        if (JOptionPane.YES_OPTION !=
            JOptionPane.showConfirmDialog(AGlobal.getFrame(),
                                          MessageFormat.format(
          resources.getString(strings[13]), args),
          resources.getString(strings[12]),
          JOptionPane.YES_NO_CANCEL_OPTION)) {
        return;
      }
    }
    // The node leaves the tree first, then its data-source row is deleted.
    if (DCMImage.mode == 0)
      treeModel.removeNodeFromParent(node);
    if (DCMImage.mode == 0)
      persistTag(itn, true);
  }

  /** Apply changes to node to data
   *
   * @param itn ImageTagNode
   * @param del boolean
   */
  void persistTag(ImageTagNode itn, boolean del) {
    // Does nothing outside mode 0. When del is true, the tag's rows are deleted by id. Otherwise
    // the node's text is passed through SqlString.format and written as the tag's text.
    if (DCMImage.mode != 0)
      return;
    if (del) {
      dataSource.deleteImageTags(itn.tagId);
      if (DCMImage.mode != 0)
        return;
    }
    else
      dataSource.updateImageTags(itn.tagId, SqlString.format(itn.text));
  }

  /**
   * Read-only state lives in the host; this panel keeps none of its own.
   */
  public boolean isReadOnly() {
    return host.isReadOnly();
  }

  /**
   * Both controls are updated first. In mode 0 the host is updated only when its value differs;
   * other modes always forward.
   */
  public void setReadOnly(boolean readOnly) {
    editButton.setEnabled(DCMImage.mode == 0 ? !readOnly : readOnly);
    commentArea.setEditable(DCMImage.mode == 0 ? !readOnly : readOnly);
    if (DCMImage.mode == 0)
      if (host.isReadOnly() == readOnly)
        return;
    host.setReadOnly(readOnly);
  }

  /** Tag tree node data
   *
   */
  public static class ImageTagNode {
    /**
     * parentId 0 marks a top-level tag. Otherwise parentId equals the parent's tagId.
     */
    int tagId = 0;
    int parentId = 0;
    String text;

    public ImageTagNode(int tagId, int parentId, String text) {
      this.tagId = tagId;
      this.parentId = parentId;
      this.text = text;
    }

    /**
     * The tree displays this text, and getNextMatch searches it. A null text shows as an empty
     * row.
     */
    public String toString() {
      return (text);
    }
  }
}
