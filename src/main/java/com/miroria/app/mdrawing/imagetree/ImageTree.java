/*
 * Holds a first-child/next-sister tree of image nodes and converts it three ways: SAX parsing of
 * an XML file fills it through a handler that receives this tree plus an image map and the node
 * map, the writeToXML methods serialize it back followed by the panel's drawing XML, and buildTree
 * mirrors it as a Swing JTree. Rendering first resolves each node's absolute position by adding
 * its centre offset to its parent's, then scales millimetre sizes into either the off-screen image
 * (draw) or a fixed 256x128 area (print). Most methods branch on the static
 * ImageNodeData.subTypeMode and do their main work when it is 0. The target size defaults to
 * 1024x768 until init replaces it and drops the cached image.
 */
package com.miroria.app.mdrawing.imagetree;

import com.miroria.api.utils.ErrorReport;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ImageTree extends Component {

    /**
     * Top of the model; setRoot refuses null and the constructor calls clear, so this is non-null
     * once the object exists.
     */
    private ImageTreeNode root;

    private JTree tree;

    /**
     * Shared with the XML handler during parsing; clear replaces it with a new map instead of
     * emptying it.
     */
    private HashMap nodeMap;

    private ImagePanel imgPanel;

    /**
     * Off-screen buffer created lazily by draw at width x height; init sets it to null so the next
     * draw recreates it at the new size.
     */
    private BufferedImage image;

    private int width = 1024;
    private int height = 768;

    private DefaultMutableTreeNode swingRoot;

    /**
     * Overall extent in millimetres, written first by writeToXML and used as the divisor in
     * fitScale; clear sets both sizes to 0, so they must be set by parsing or the setters before
     * painting yields finite scales.
     */
    private double xSizeMilliMeters;

    private double ySizeMilliMeters;


    /**
     * The factory, parser and handler are rebuilt on every buildFromXML call and kept only as
     * fields.
     */
    private SAXParserFactory saxParserFactory;

    private SAXParser saxParser;

    private ImgTreeXMLHandler xmlHandler;

    /**
     * Returns false for a null file or when any Throwable occurs during setup or parsing, after
     * passing it to ErrorReport; returns true otherwise, including when subTypeMode is non-zero
     * and nothing is parsed. clear is not called here, so the handler works on whatever root and
     * node map already exist.
     */
    public boolean buildFromXML(File file, HashMap imageMap) {

        if (ImageNodeData.subTypeMode == 0) {
            if (file == null) {
                System.err.println(ImageTree.strings[0]);
                return false;
            }
            try {
                this.saxParserFactory = SAXParserFactory.newInstance();
                // Validation is requested; how validation errors surface depends on the handler's
                // SAX error callbacks.
                this.saxParserFactory.setValidating(true);
                // Turning off external general and parameter entities, and XInclude below, keeps
                // the parser from pulling in content from outside the given file.
                this.saxParserFactory.setFeature(
                        "http://xml.org/sax/features/external-general-entities", false);
                this.saxParserFactory.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities", false);
                this.saxParserFactory.setXIncludeAware(false);

                this.saxParser = this.saxParserFactory.newSAXParser();
                this.xmlHandler = new ImgTreeXMLHandler();
                this.xmlHandler.setTree(this);

                this.xmlHandler.setImageMap(imageMap);
                // The handler gets this tree's own map instance, so entries it adds are visible
                // afterwards through getNodeMap.
                this.xmlHandler.setNodeMap(this.getNodeMap());

                this.saxParser.parse(file, this.xmlHandler);

            } catch (Throwable e) {
                ErrorReport.process(e);
                return false;
            }
        }
        return true;
    }

    /**
     * In mode 0 the result is assembled in order: two header entries from the string table, the x
     * and y size elements, the node tree from the root, the drawing's XML if the panel has a
     * drawing, and a closing entry. In other modes only the drawing's own XML is returned.
     */
    public String writeToXML() {
        StringBuffer tmp;
        String docString;
        BackgroundDrawing f;
        int index;
        int _imv = ImageNodeData.subTypeMode;

        docString = null;
        tmp = new StringBuffer("");
        tmp.append(ImageTree.strings[2]);
        tmp.append(ImageTree.strings[1]);
        this.appendElement(tmp, ImageTree.strings[4],
                String.valueOf(this.xSizeMilliMeters), "\t");
        this.appendElement(tmp, ImageTree.strings[3],
                String.valueOf(this.ySizeMilliMeters), "\t");
        this.subTreeToXML(this.root, tmp, "\t");

        if (_imv == 0) {
            if (this.imgPanel != null) {
                f = this.imgPanel.getFDrawing();
                if (f != null) {
                    docString = this.imgPanel.getFDrawing().toXMLString();
                }
            }
        } else {
            f = this.imgPanel.getFDrawing();
            docString = f.toXMLString();
        }

        if (_imv == 0) {
            if (docString != null) {
                // index must be strictly positive: a marker at position 0 and a missing marker
                // (-1) both keep the whole drawing string; a marker found at 38 drops the first 38
                // characters.
                index = docString.indexOf(ImageTree.strings[6]);
                if (index > 0) {
                    docString = docString.substring(index, docString.length());
                }

                tmp.append(docString);
            }

            tmp.append(ImageTree.strings[5]);
            docString = tmp.toString();
        }
        return docString;
    }

    /**
     * Writes the same text that writeToXML() builds to the path, replacing any existing file; on
     * any failure it reports through ErrorReport and returns null instead of the text.
     */
    public String writeToXML(String path) {
        String docString;
        File file;
        PrintWriter fileWriter;

        docString = this.writeToXML();
        file = new File(path);
        try {
            fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(path)));
            fileWriter.print(docString);
            fileWriter.close();
        } catch (Throwable e) {
            ErrorReport.process(e);
            docString = null;
        }
        return docString;
    }

    /**
     * Writes the indent, the element name, the value, then a closing part built from two table
     * entries around the name; the value is appended exactly as given.
     */
    private void appendElement(StringBuffer strBuffer, String elementName,
                               String value, String tab) {
        strBuffer.append(tab + "" + elementName + "");
        strBuffer.append(value);
        strBuffer.append(ImageTree.strings[9] + elementName + ImageTree.strings[8]);
    }

    /**
     * Pre-order recursion: the node's element is opened at the current indent, its six fields go
     * one tab deeper, each child is written with one more tab, then the element is closed. A null
     * node or null data writes nothing, so that node's whole subtree is left out. With tab "\t",
     * the root opens at "\t", its fields and its children open at "\t\t", and a child's fields sit
     * at "\t\t\t".
     */
    public void subTreeToXML(ImageTreeNode node, StringBuffer strBuffer, String tab) {
        ImageNodeData data;
        ImageTreeNode sister;
        String tabulator;
        int _imv = ImageNodeData.subTypeMode;

        if (_imv == 0) {
            if (node == null) {
                return;
            }
        }
        tabulator = tab;
        data = node.getTreeNodeValue();

        if (_imv == 0) {
            if (data == null) {
                return;
            }
            strBuffer.append(tabulator + "" + ImageTree.strings[11] + ImageTree.strings[8]);
            this.appendElement(strBuffer, ImageTree.strings[12],
                    data.getComment(), tabulator + "\t");
            this.appendElement(strBuffer, ImageTree.strings[10],
                    String.valueOf(data.getXSize()), tabulator + "\t");
            this.appendElement(strBuffer, ImageTree.strings[14],
                    String.valueOf(data.getYSize()), tabulator + "\t");
            this.appendElement(strBuffer, ImageTree.strings[13],
                    String.valueOf(data.getXCenter()), tabulator + "\t");
            this.appendElement(strBuffer, ImageTree.strings[7],
                    String.valueOf(data.getYCenter()), tabulator + "\t");

            this.appendElement(strBuffer, ImageTree.strings[15],
                    data.getImgName(), tabulator + "\t");
        }

        // From here node is the first child and the loop walks its sister chain.
        node = node.getChild();
        sister = node;

        if (_imv == 0) {
            if (sister != null) {
                this.subTreeToXML(sister, strBuffer, tabulator + "\t");
                sister = sister.getNextSister();
                while (sister != null) {
                    this.subTreeToXML(sister, strBuffer, tabulator + "\t");
                    sister = sister.getNextSister();
                }
            }
            strBuffer.append(tabulator + ImageTree.strings[9] +
                    ImageTree.strings[11] + ImageTree.strings[8]);
        }

    }

    /**
     * clear gives an empty root and a fresh node map; the panel is created here but only linked
     * back to this tree by init.
     */
    public ImageTree() {
        this.clear();
        this.imgPanel = new ImagePanel();
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = null;
        this.imgPanel.init(this);
    }

    /**
     * tree and swingRoot stay null until buildTree runs again; image is not reset here.
     */
    public void clear() {
        this.setRoot(new ImageTreeNode());
        nodeMap = new HashMap();
        this.tree = null;
        this.swingRoot = null;
        this.xSizeMilliMeters = 0;
        this.ySizeMilliMeters = 0;
    }

    public void setRoot(ImageTreeNode node) {
        if (node != null)
            this.root = node;
    }

    public void setXSizeMilliMeters(double d) {
        this.xSizeMilliMeters = d;
    }

    public void setYSizeMilliMeters(double d) {
        this.ySizeMilliMeters = d;
    }

    public ImageTreeNode getRoot() {
        return this.root;
    }

    /**
     * For the first child and then each sister, creates a Swing node labelled with the comment,
     * adds its five value leaves, then recurses, so each Swing node lists its value leaves before
     * its child nodes. Every node must carry non-null data, because getComment is called on it
     * directly.
     */
    private void addSwingChildren(ImageTreeNode madNode,
                                  DefaultMutableTreeNode swingNode) {
        DefaultMutableTreeNode swingSister, swingChild;
        ImageTreeNode sister, child;
        int _imv = ImageNodeData.subTypeMode;

        if (madNode == null || swingNode == null)
            return;
        child = madNode.getChild();

        if (child != null) {
            swingChild = new DefaultMutableTreeNode(
                    child.getTreeNodeValue().getComment());
            swingNode.add(swingChild);
            this.addNodeValues(child, swingChild);
            this.addSwingChildren(child, swingChild);

            sister = child.getNextSister();
            while (sister != null) {
                swingSister = new DefaultMutableTreeNode(
                        sister.getTreeNodeValue().getComment());
                swingNode.add(swingSister);
                this.addNodeValues(sister, swingSister);
                this.addSwingChildren(sister, swingSister);
                sister = sister.getNextSister();
                // With a non-zero subTypeMode the loop ends after the first sister.
                if (_imv != 0) {
                    break;
                }
            }
        }
    }

    /**
     * In mode 0 adds five leaves in this order: x size, y size, x centre, y centre, image name,
     * each labelled with the value's text form.
     */
    private void addNodeValues(ImageTreeNode madNode,
                               DefaultMutableTreeNode swingNode) {
        DefaultMutableTreeNode swingXSize, swingYSize, swingXCenter, swingYCenter, swingImgName;

        if (madNode != null) {
            swingXSize = swingNode;
            if (ImageNodeData.subTypeMode == 0) {
                if (swingNode == null)
                    return;
                swingXSize = new DefaultMutableTreeNode(Double.toString(
                        madNode.getTreeNodeValue().getXSize()));
            }

            swingYSize = new DefaultMutableTreeNode(Double.toString(
                    madNode.getTreeNodeValue().getYSize()));
            swingXCenter = new DefaultMutableTreeNode(Double.toString(
                    madNode.getTreeNodeValue().getXCenter()));
            swingYCenter = new DefaultMutableTreeNode(Double.toString(
                    madNode.getTreeNodeValue().getYCenter()));
            swingImgName = new DefaultMutableTreeNode(
                    madNode.getTreeNodeValue().getImgName());

            swingNode.add(swingXSize);
            swingNode.add(swingYSize);
            swingNode.add(swingXCenter);
            swingNode.add(swingYCenter);
            swingNode.add(swingImgName);
        }
    }

    /**
     * Builds a fresh Swing mirror on every call, with the root labelled by its comment, stores it
     * for getTree and returns it; returns null if the root is null or subTypeMode is non-zero.
     */
    public JTree buildTree() {
        int _imv = ImageNodeData.subTypeMode;

        if (_imv == 0) {
            if (this.root != null) {
                this.swingRoot = new DefaultMutableTreeNode(
                        this.root.getTreeNodeValue().getComment());
                this.addNodeValues(this.root, this.swingRoot);
                this.addSwingChildren(this.root, this.swingRoot);
                this.tree = new JTree(this.swingRoot);

                if (_imv != 0) {
                    this.swingRoot = null;
                    this.tree = null;
                }
            } else {
                this.swingRoot = null;
                this.tree = null;
            }
        } else
            this.tree = null;
        return this.tree;
    }

    public JTree getTree() {
        return this.tree;
    }

    public ImagePanel getImgPanel() {
        return this.imgPanel;
    }

    /**
     * Takes the smaller pixels-per-millimetre ratio so the whole extent fits in both directions
     * with its aspect kept; a 1024x768 area for 200x100 mm gives min(5.12, 7.68) = 5.12.
     */
    private double fitScale(int width, int height) {
        double xMod, yMod;
        xMod = width / this.xSizeMilliMeters;
        yMod = height / this.ySizeMilliMeters;
        return Math.min(xMod, yMod);
    }

    /**
     * Paints the tree into the cached image, creating it from the panel on first use, with
     * clearing enabled.
     */
    public void draw() {
        BufferedImage img;
        Graphics2D g;
        int _imv = ImageNodeData.subTypeMode;

        img = this.image;
        if (_imv == 0) {
            if (img == null)
                this.image = (BufferedImage) this.imgPanel.createImage(this.width, this.height);
            img = this.image;
        }
        g = img.createGraphics();
        if (_imv == 0) {
            if (this.image == null)
                return;
        }
        paintTree(false, g);
    }


    /**
     * Paints onto the caller's graphics without clearing, using the fixed 256x128 target area in
     * paintNode; the cast throws ClassCastException if g is not a Graphics2D.
     */
    @Override
    public void print(Graphics g) {
        int _imv = ImageNodeData.subTypeMode;

        if (_imv == 0) {
            if (g == null)
                return;
            paintTree((true), (Graphics2D) g);
        }
    }

    /**
     * Sets source-over compositing and antialiasing/quality hints, then paints the root and its
     * descendants in pre-order, so children are drawn over their parents.
     */
    private void paintTree(boolean isDrawing, Graphics2D g) {
        AlphaComposite ac;
        int _imv = ImageNodeData.subTypeMode;

        ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER);
        if (_imv == 0) {
            if (g == null)
                return;

            g.setComposite(ac);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);

        }
        // clearRect below fills with this background colour, so it must be set first.
        g.setBackground(Color.WHITE);

        if (_imv == 0) {
            if (!isDrawing) {
                g.clearRect(0, 0, this.image.getWidth(), this.image.getHeight());
            }
            // Positions are recomputed on every paint, so centre changes made since the last paint
            // take effect.
            this.setAbsTreePos();

            paintNode(this.root, g, isDrawing);
            paintChildren(this.root, g, isDrawing);
        }
    }

    /**
     * A child is painted together with its whole subtree before its next sister, so later sisters
     * and their subtrees may cover earlier ones.
     */
    private void paintChildren(ImageTreeNode node, Graphics2D g, boolean isDrawing) {
        ImageTreeNode sister, child;
        int _imv = ImageNodeData.subTypeMode;

        if (_imv == 0) {
            if (node == null) {
                return;
            }
            child = node.getChild();
        } else
            child = node;
        sister = child;

        if (_imv == 0) {
            if (sister == null) {
                return;
            }
            this.paintNode(child, g, isDrawing);
            this.paintChildren(child, g, isDrawing);
            sister = child.getNextSister();
        }
        while (sister != null) {
            this.paintNode(sister, g, isDrawing);
            this.paintChildren(sister, g, isDrawing);
            sister = sister.getNextSister();
            if (_imv != 0) {
                break;
            }
        }
    }

    /**
     * Maps a node's absolute millimetre position and size into the target area, with position
     * (0,0) at the area's centre and the image centred on the node's position. With a 1024x768
     * panel image and 200x100 mm extent, scale is 5.12; a node at (10,-5) mm sized 20x10 mm gets
     * width 102, height 51, x 51+512-51 = 512 and y -25+384-25 = 334. Nodes without an image draw
     * nothing.
     */
    private void paintNode(ImageTreeNode node, Graphics2D g,
                           boolean isDrawing) {
        Image nodeImage;
        int imgWidth, imgHeight, offsetX, width, height, drawPosX, drawPosY;
        double scale;
        int _imv = ImageNodeData.subTypeMode;

        if (node == null || g == null)
            return;
        imgWidth = 0;
        imgHeight = 0;
        offsetX = 0;

        if (_imv == 0 && isDrawing) {
            // fixed target area when rendering through print()
            imgWidth = 256;
            imgHeight = 128;
            offsetX = 0;
        } else {
            if (_imv != 0)
                offsetX = isDrawing ? 1 : 0;
            if (_imv == 0) {
                if (this.imgPanel == null)
                    return;
                imgHeight = this.imgPanel.getImgHeight();
            }
            imgWidth = this.imgPanel.getImgWidth();
        }

        // Target size in mode 0 is 256x128 for print and the panel's image size for draw.
        scale = this.fitScale(imgWidth, imgHeight);

        // The int casts truncate toward zero, so -25.6 becomes -25.
        drawPosX = (int) (node.getTreeNodeValue().getAbsXPos() * scale);
        drawPosX += offsetX;
        drawPosY = (int) (node.getTreeNodeValue().getAbsYPos() * scale);
        width = (int) (node.getTreeNodeValue().getXSize() * scale);
        height = (int) (node.getTreeNodeValue().getYSize() * scale);
        drawPosX += imgWidth / 2 - width / 2;
        drawPosY += imgHeight / 2 - height / 2;

        nodeImage = node.getTreeNodeValue().getImg();
        if (nodeImage != null) {
            g.drawImage(nodeImage, drawPosX, drawPosY, width, height, null);
        }
    }

    /**
     * Absolute position is the parent's absolute position plus the node's own centre offset:
     * parent (10,5) with centre (3,-2) gives (13,3).
     */
    private void setAbsPos(double originX, double originY,
                           ImageTreeNode node) {
        int _imv = ImageNodeData.subTypeMode;

        if (_imv == 0) {
            if (node != null) {
                node.getTreeNodeValue().setAbsXPos(originX + node.getTreeNodeValue().getXCenter());
            }
        }
        node.getTreeNodeValue().setAbsYPos(originY + node.getTreeNodeValue().getYCenter());
    }

    /**
     * The root is offset from (0,0), so its absolute position equals its own centre; paintTree
     * calls this before painting.
     */
    public void setAbsTreePos() {
        setAbsPos(0, 0, this.root);
        setAbsSubTreePos(this.root);
    }

    /**
     * Reads the parent's absolute position once and applies it to each direct child, recursing
     * into each child right after setting it so grandchildren see the updated value.
     */
    public void setAbsSubTreePos(ImageTreeNode parent) {
        ImageTreeNode sister;
        ImageTreeNode childNode;
        double parentX, parentY;
        int _imv = ImageNodeData.subTypeMode;

        if (_imv == 0) {
            if (parent == null) {
                return;
            }
            parentX = parent.getTreeNodeValue().getAbsXPos();
        } else
            parentX = parent.getTreeNodeValue().getAbsXPos();
        parentY = parent.getTreeNodeValue().getAbsYPos();

        childNode = parent.getChild();
        sister = childNode;

        if (_imv == 0) {
            if (sister == null) {
                return;
            }
            setAbsPos(parentX, parentY, childNode);
            setAbsSubTreePos(childNode);
            sister = childNode.getNextSister();
        }
        while (sister != null) {
            setAbsPos(parentX, parentY, sister);
            setAbsSubTreePos(sister);
            sister = sister.getNextSister();
            if (_imv != 0) {
                break;
            }
        }
    }

    /**
     * Returns the live map; after clear, holders of the old reference no longer see new entries.
     */
    public HashMap getNodeMap() {
        return this.nodeMap;
    }

    public BufferedImage getImage() {
        return this.image;
    }

    /**
     * Text table used by buildFromXML's error message and by the XML writer; filled by the static
     * block below.
     */
    private static final String[] strings;

    // XOR-decodes the string table when the class is loaded
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];

        // The key cycles with period five, so position 7 uses the same key as position 2; intern
        // makes equal entries share one instance.
        for (int idx = 0; idx < encoded.length; idx++) {
            char[] c = encoded[idx].toCharArray();
            for (int pos = 0; pos < c.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 64;
                        break;
                    default:
                        key = 125;
                        break;
                }
                c[pos] ^= key;
            }
            decoded[idx] = new String(c).intern();
        }

        strings = decoded;
    }
}
