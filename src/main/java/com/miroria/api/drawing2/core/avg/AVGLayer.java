/*
 * Holds one drawing layer as a tree of AVGNode objects under a root that is created lazily, and
 * paints, hit-tests and serializes that tree by passing each call to the root. Tools reach the
 * layer as editors: setTool asks the tool for an editor, and setActiveEditor makes sure only one
 * editor is active at a time. Adding or removing nodes calls the drawing's onChange, but only
 * while the layer has a drawing. Loading reuses an existing root, so loaded children are appended
 * after any nodes already present.
 */
package com.miroria.api.drawing2.core.avg;

import com.miroria.api.drawing2.DrawCanvas;
import com.miroria.api.drawing2.core.ILayer;
import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.core.avg.tools.AbstractTool;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

import org.w3c.dom.Node;

public class AVGLayer extends ILayer {

    /**
     * Null until the first node is added or XML is loaded.
     */
    protected AVGNode root;

    protected AbstractTool.AbstractEditor activeEditor;

    /**
     * 判断图层是否为空
     */
    @Override
    public boolean isEmpty() {
        return root == null || root.numChildren() == 0;
    }

    /**
     * 激活图层
     */
    @Override
    public void activate(DrawCanvas canvas) {
        super.activate(canvas);
    }

    /**
     * 停用图层
     */
    @Override
    public void deactivate() {
        super.deactivate();
    }

    /**
     * 绘制图层
     */
    @Override
    public void paint(Graphics2D g) {
        if (root == null) return;
        root.paint(g);
    }

    /**
     * 设置鼠标模式
     */
    @Override
    public void setTool(ITool tool) {
        // A null tool deactivates the current editor and leaves none active.
        if (tool == null) {
            setActiveEditor(null);
            return;
        }
        // Any other tool must be an AbstractTool, because the cast fails otherwise.
        setActiveEditor(((AbstractTool) tool).createShapeCreator());
    }

    /**
     * 获取鼠标模式
     */
    @Override
    public ITool getTool() {
        if (activeEditor == null) return null;
        return activeEditor.getTool();
    }

    /**
     * 设置编辑器
     */
    public void setActiveEditor(AbstractTool.AbstractEditor editor) {
        // The old editor is deactivated before the new one is activated, so passing the current
        // editor deactivates it and then activates it again.
        if (activeEditor != null) {
            activeEditor.deactivate();
            activeEditor = null;
        }
        if ((activeEditor = editor) != null) {
            activeEditor.activate(this);
        }
    }

    /**
     * 选择图形
     */
    @Override
    public Vector<AVGNode> pickObjects(Point point) {
        Vector<AVGNode> nodes = new Vector<>();
        if (root == null) return nodes;
        root.pickNodes(point, nodes);
        return nodes;
    }

    /**
     * 选择图形组
     */
    public AVGNode pickNode(Point point) {
        // The inherited pickObject result is cast to AVGNode.
        return (AVGNode) pickObject(point);
    }

    /**
     * 向图层中添加子图形
     */
    public void addShape(AbstractTool.AbstractShape shape) {
        // The new node takes its config straight from drawing, so this needs the layer to have a
        // drawing.
        addNode(new AVGNode(drawing.getConfig(), shape));
    }

    /**
     * 向图层中添加子图形组
     */
    public void addNode(AVGNode node) {
        // With no drawing, the root borrows the config of the first node added.
        if (root == null) root = new AVGNode(drawing == null ? node.getConfig() : drawing.getConfig());
        root.add(node);
        if (drawing == null) return;
        drawing.onChange();
    }

    /**
     * 移除子图形组
     */
    public void removeNode(AVGNode node) {
        // Only removes a direct child of the root; a deeper node needs AVGNode.removeRecursive
        // instead.
        root.remove(node);
        if (drawing == null) return;
        drawing.onChange();
    }

    /**
     * 获取根节点
     */
    public AVGNode getRoot() {
        return root;
    }

    /**
     * 获取图层的 XML 标签名
     */
    @Override
    public String xmlTag() {
        return xmlTagName;
    }

    /**
     * 判断图层是否有 XML 内容节点
     */
    @Override
    public boolean hasXMLBody() {
        return root != null;
    }

    /**
     * 保存子节点
     */
    @Override
    public void saveXMLBody(XMLOutputStream out) {
        if (root == null) return;
        root.saveXMLChildren(out);
    }

    /**
     * 加载图层
     */
    @Override
    public void loadXML(Node node) throws XMLException {
        // An existing root is kept, so loading appends to its current children.
        if (root == null) root = new AVGNode(drawing.getConfig());
        root.loadXMLChildren(node);
    }

    private static final String xmlTagName;

    static {
        String tag = "";
        xmlTagName = tag.intern();
        // Registers this class with the inherited factory under the layer tag.
        factory.add(xmlTagName, AVGLayer.class);
    }
}
