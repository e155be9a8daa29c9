/*
 * Builds a tree of drawing nodes, where each node may hold one shape, a list of child nodes, a
 * name and a local affine transform. Painting, hit-testing and bounds visit the node first and
 * then its children in insertion order. A node's global transform combines its local transform
 * with every ancestor's. When saved, a node with a shape writes only that shape, while a node
 * without one writes a group element that holds its name, its transform and its children. Loading
 * builds one child node for each XML element, using the config's tool whose name matches the
 * element.
 */
package com.miroria.api.drawing2.core.avg;

import com.miroria.api.drawing2.DrawConfig;
import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.core.avg.tools.AbstractTool;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.drawing2.xml.XMLSerializableImpl;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AVGNode extends XMLSerializableImpl {

    protected DrawConfig config;

    protected String name = null;

    protected AVGNode parent;

    /**
     * Created on the first add; null means no children.
     */
    protected Vector<AVGNode> children;

    protected AbstractTool.AbstractShape shape;

    protected AffineTransform localTransform = new AffineTransform();

    public AVGNode(DrawConfig config) {
        setConfig(config);
    }

    public AVGNode(DrawConfig config, AbstractTool.AbstractShape shape) {
        this(config);
        setShape(shape);
    }

    /**
     * 获取图形组名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置图形组名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 为图形组设置对应的配置文件
     */
    public void setConfig(DrawConfig config) {
        this.config = config;
    }

    /**
     * 获取图形组的配置文件
     */
    public DrawConfig getConfig() {
        return config;
    }

    /**
     * 获取图形
     */
    public AbstractTool.AbstractShape getShape() {
        return shape;
    }

    /**
     * 设置图形组中的图形
     */
    public void setShape(AbstractTool.AbstractShape shape) {
        // Clears the old shape's back-reference before linking the new shape to this node, so a
        // shape points to at most one node.
        if (this.shape != null)
            this.shape.setNode(null);
        this.shape = shape;
        this.shape.setNode(this);
    }

    /**
     * 将图形组从父节点中分离
     */
    public void detach() {
        if (parent == null) return;
        parent.remove(this);
        parent = null;
    }

    /**
     * 为图形组添加子图形组节点
     */
    public void add(AVGNode node) {
        if (children == null) children = new Vector<>();
        // Detaching first keeps a node under only one parent; re-adding a node to its current
        // parent moves it to the end.
        node.detach();
        children.add(node);
        node.parent = this;
    }

    /**
     * 获取图形组子图形组数量
     */
    public int count() {
        return children == null ? 0 : children.size();
    }

    /**
     * 通过索引获取对应的子图形组
     */
    public AVGNode get(int i) {
        return children == null ? null : children.get(i);
    }

    /**
     * 删除子图形组
     */
    public boolean remove(AVGNode u) {
        boolean r = children.remove(u);
        if (r) u.parent = null;
        return r;
    }

    /**
     * 递归删除图形
     */
    public boolean removeRecursive(AVGNode u) {
        // Searches depth-first and stops at the first removal, so only one occurrence is removed.
        if (remove(u)) return true;
        for (int i = 0; i < count(); i++) {
            if (get(i).removeRecursive(u)) return true;
        }
        return false;
    }

    /**
     * 绘制图形
     */
    public void paint(Graphics2D g) {
        if (shape != null) {
            shape.draw(g);
        }

        if (children == null) return;

        // Children are painted after this node's shape and in list order, so later children appear
        // on top of earlier ones.
        for (int i = 0; i < count(); i++) {
            get(i).paint(g);
        }
    }

    /**
     * 是否包含
     */
    public boolean contains(Point point) {
        if (shape == null) return false;
        return shape.contains(point);
    }

    public void pickNodes(Point point, Vector<AVGNode> nodes) {
        // Nodes without a shape are never picked, but their children still are; results are in
        // pre-order.
        if (shape != null) {
            if (contains(point)) {
                nodes.add(this);
            }
        }

        if (children == null) return;

        for (int i = 0; i < count(); i++) {
            get(i).pickNodes(point, nodes);
        }
    }

    /**
     * Returns null when neither this node nor any descendant has a shape.
     */
    public Rectangle getBounds() {
        Rectangle bounds = null;

        if (shape != null) {
            bounds = shape.getBounds();
        }

        for (int i = 0; i < count(); i++) {
            Rectangle r = get(i).getBounds();
            if (bounds == null) {
                bounds = r;
            } else {
                // Grows the rectangle that the shape or first child returned.
                bounds.add(r);
            }
        }
        return bounds;
    }

    /* Transform */

    public void setLocalTransform(AffineTransform local) {
        localTransform = local;
    }

    public AffineTransform getParentTransform() {
        if (parent == null) {
            // A root has no parent, so it gets a fresh identity transform.
            return new AffineTransform();
        }
        return parent.getGlobalTransform();
    }

    public AffineTransform getLocalTransform() {
        return localTransform;
    }

    public AffineTransform getGlobalTransform() {
        if (parent == null) {
            // The root returns its stored transform object itself, so changing the result changes
            // this node.
            return localTransform;
        } else {
            AffineTransform t =
                    (AffineTransform)localTransform.clone();
            // concatenate makes t equal local times parent global, so the parent's transform acts
            // on points first; for example, a local shift of 10 in x under a parent shift of 5
            // gives a global shift of 15.
            t.concatenate(parent.getGlobalTransform());
            return t;
        }
    }

    public int numChildren() {
        return children == null? 0 : children.size();
    }

    public AVGNode getChild(int i) {
        return children.get(i);
    }

    /* XML */

    @Override
    public void saveXMLAttr(XMLOutputStream out) {
        // The name is written only when set, but the transform is always written.
        if (name != null) out.writeAttr(xmlNames[6], name);
        out.writeAttr(xmlNames[5], localTransform);
    }

    public void saveXMLChildren(XMLOutputStream out) {
        for (int i = 0; i < numChildren(); i++) {
            getChild(i).saveXML(out);
        }
    }

    @Override
    public String xmlTag() {
        return xmlNames[7];
    }

    @Override
    public void saveXML(XMLOutputStream out) {
        // A shape node writes only its shape's XML, so its name, transform and children are not
        // saved here.
        if (shape != null) {
            shape.saveXML(out);
            return;
        }

        out.startAttrTag(xmlTag());
        saveXMLAttr(out);
        out.endAttr();
        saveXMLChildren(out);
        out.endTag(xmlTag());
    }

    @Override
    public void loadXML(Node node) throws XMLException {
        // Replaces name and transform with the attribute values, then appends the loaded children
        // to any existing ones.
        XMLAttributeMap attr = new XMLAttributeMap(node.getAttributes());
        name = attr.getString(xmlNames[6]);
        localTransform = attr.getAffineTransform(xmlNames[5]);
        loadXMLChildren(node);
    }

    public void loadXMLChildren(Node parent) throws XMLException {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Child nodes with this name are skipped, and no tool lookup is done for them.
            if (node.getNodeName().equals(xmlNames[3]))
                continue;
            ITool type = config.getTool(node.getNodeName());
            // An element with no matching tool in the config aborts the load with an XMLException
            // that names the element and the config.
            if(type == null)
                throw new XMLException(xmlNames[0] + node.getNodeName() + xmlNames[4]
                        + xmlNames[1] + config.getConfigName() + xmlNames[2]);

            AbstractTool mode = (AbstractTool) type;
            AVGNode child = new AVGNode(config);
            // Each loaded child becomes a shape node, and the shape reads its own attributes from
            // the element.
            child.setShape(mode.createShape(false));
            child.shape.loadXML(node);
            add(child);
        }
    }

    /**
     * Holds the XML names this class uses by index: 0, 1, 2 and 4 make up the error message, 3 is
     * the skipped child name, 5 and 6 are the transform and name attributes, and 7 is the group
     * tag.
     */
    private static final String[] xmlNames;

    static {
        String[] xmlNames_ = {
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        };
        xmlNames = xmlNames_;
    }
}
