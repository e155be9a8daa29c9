/*
 * Holds the tools and properties a draw pane offers, each kept in insertion order in a Vector and
 * by name in a HashMap, plus an optional grid and background drawing. A config is filled either in
 * code by loadDefaultConfig or by createFromName, which builds the file path in the config
 * directory, parses the file and passes the root element to loadXML. loadXML sends each child
 * element to the tool, property, background or grid loader, holding background drawings back until
 * all siblings are read, and keeps loading true during the pass. saveXML writes these sections
 * back, and initToolBar and initPropertyPane copy the visible entries into the UI. Tag names,
 * messages and the file suffix come from the strings table filled in the static initializer.
 */
package com.miroria.api.drawing2;

import com.miroria.api.drawing2.core.IProperty;
import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.core.avg.properties.ClipartProp;
import com.miroria.api.drawing2.core.avg.properties.ColorProp;
import com.miroria.api.drawing2.core.avg.properties.FillMethodProp;
import com.miroria.api.drawing2.core.avg.properties.FontProp;
import com.miroria.api.drawing2.core.avg.properties.StrokeProp;
import com.miroria.api.drawing2.core.avg.tools.ArrowTool;
import com.miroria.api.drawing2.core.avg.tools.ClipartTool;
import com.miroria.api.drawing2.core.avg.tools.ClosedPathTool;
import com.miroria.api.drawing2.core.avg.tools.EllipseTool;
import com.miroria.api.drawing2.core.avg.tools.FreehandTool;
import com.miroria.api.drawing2.core.avg.tools.LineTool;
import com.miroria.api.drawing2.core.avg.tools.PointerTool;
import com.miroria.api.drawing2.core.avg.tools.TextTool;
import com.miroria.api.drawing2.xml.IXMLSerializable;
import com.miroria.api.drawing2.xml.XMLDeferringLoader;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DrawConfig represents a drawing "appearance". Properties and tools displayed in a draw pane
 * are determined by a configuration.
 */

public class DrawConfig extends XMLDeferringLoader implements IXMLSerializable
{
    /**
     * Also the file base name used by getPath.
     */
    protected String configName;
    /**
     * Order used for the tool bar and for saving; index 0 is what DrawCanvas.selectDefaultTool
     * picks.
     */
    protected Vector<ITool> tools = new Vector<ITool>();
    /**
     * A later tool with the same name replaces the earlier one here, while both stay in the list.
     */
    protected HashMap<String, ITool> toolsByName = new HashMap<String, ITool>();
    protected Vector<IProperty> properties = new Vector<IProperty>();
    protected HashMap<String, IProperty> propertiesByName = new HashMap<String, IProperty>();
    /**
     * Created and loaded only through deferred loading in loadXML.
     */
    protected Drawing background;
    protected DrawGrid grid;

    /**
     * True only while loadXML runs and reset on success and on failure; transient keeps it out of
     * Java serialization.
     */
    protected transient boolean loading = false;
    protected transient Drawing drawing;

    public DrawConfig()
    {
        super();
    }

    public DrawConfig(String configName)
    {
        super();

        Preloader.load();

        setConfigName(configName);
    }

    public Drawing getBackground()
    {
        return background;
    }

    public void loadDefaultConfig()
    {
        boolean alwaysRepaint = DrawCanvas.alwaysRepaint;
        // The pointer tool is added first, so it becomes the canvas default tool.
        setConfigName(strings[6]);
        addTool(new PointerTool());
        addTool(new FreehandTool());
        addTool(new ClosedPathTool());
        addTool(new EllipseTool());
        addTool(new LineTool());
        addTool(new ArrowTool());
        addTool(new TextTool());
        addTool(new ClipartTool());

        // Properties appear in the property pane in this order.
        addProperty(new ColorProp());
        addProperty(new FillMethodProp());
        addProperty(new StrokeProp());
        addProperty(new FontProp());
        addProperty(new ClipartProp());
        if (alwaysRepaint) {
            AResource.verbose = !AResource.verbose;
        }
    }

    public void setDrawing(Drawing drawing)
    {
        this.drawing = drawing;
    }

    public Drawing getDrawing()
    {
        return drawing;
    }

    public void setGrid(DrawGrid grid)
    {
        this.grid = grid;
    }

    public DrawGrid getGrid()
    {
        return grid;
    }

    public void setConfigName(String configName)
    {
        this.configName  = configName;
    }

    public String getConfigName()
    {
        return configName;
    }

    public String getPath() 
    {
        // Joins the config directory with the name plus the suffix held in strings[13].
        return new File(AGlobal.getConfigDir(), configName + strings[13]).getPath();
    }

    public int numTools()
    {
        return tools.size();
    }

    public ITool getTool(int index)
    {
        // Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0..numTools()-1.
        return tools.get(index);
    }

    public ITool getTool(String toolName)
    {
        // Null when no tool has that name.
        return toolsByName.get(toolName);
    }

    public void addTool(ITool tool)
    {
        // The config is set before the tool is stored; a duplicate name keeps both list entries
        // but the map points to the newest.
        tool.setConfig(this);
        tools.add(tool);
        toolsByName.put(tool.getToolName(), tool);
    }

    public int numProperties()
    {
        return properties.size();
    }

    public IProperty getProperty(int index)
    {
        return properties.get(index);
    }

    public IProperty getProperty(String propertyName)
    {
        return propertiesByName.get(propertyName);
    }

    public void addProperty(IProperty property)
    {
        property.setConfig(this);
        properties.add(property);
        // Same duplicate rule as addTool: the list keeps both, the map keeps the newest.
        propertiesByName.put(property.getPropertyName(), property);
    }

    public void initToolBar(DrawToolBar toolBar)
    {
        boolean alwaysRepaint = DrawCanvas.alwaysRepaint;
        // Hidden tools stay in the config and are still saved, but get no tool bar entry.
        for (int i = 0; i < numTools(); i++) {
            ITool tool = getTool(i);
            if (alwaysRepaint)
                break;
            if (!tool.isHidden())
                toolBar.addTool(tool);
        }
    }

    public void initPropertyPane(DrawPropertyPane propPane)
    {
        boolean alwaysRepaint = DrawCanvas.alwaysRepaint;
        for (int i = 0; i < numProperties(); i++) {
            IProperty prop = getProperty(i);
            if (alwaysRepaint)
                break;
            if (!prop.isHidden())
                propPane.addControl(prop.createControl());
        }
    }

    public void saveXML(XMLOutputStream out)
    {
        boolean alwaysRepaint = DrawCanvas.alwaysRepaint;
        // Layout written: root element, tools section, properties section, then the grid and
        // background when present.
        out.startTag(strings[11]);

        out.startTag(strings[1]);
        int i = 0;
        for (; i < numTools(); i++) {
            getTool(i).saveXML(out);
            if (alwaysRepaint)
                break;
        }
        // the section is only closed when the loop ran to the end
        if (i >= numTools()) {
            out.endTag(strings[1]);

            out.startTag(strings[0]);
        }
        int j = 0;
        for (; j < numProperties(); j++) {
            getProperty(j).saveXML(out);
            if (alwaysRepaint)
                break;
        }
        if (j >= numProperties())
            out.endTag(strings[0]);

        // The grid is written only when one is set.
        if (!alwaysRepaint && grid != null)
            grid.saveXML(out);

        if (alwaysRepaint || background != null)
            background.saveXML(out);

        out.endTag(strings[11]);
        // Flushed so all output reaches the stream before the method returns.
        out.flush();
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void loadXML(Node doc) throws XMLException
    {
        boolean alwaysRepaint = DrawCanvas.alwaysRepaint;
        // Set before walking the children, so the objects being loaded can query isLoading.
        loading = true;
        try {
            NodeList children = doc.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                String name = node.getNodeName();
                if (alwaysRepaint)
                    return;
                // Elements named strings[3] are skipped by exact match, the other names are
                // matched ignoring case, and any unknown name aborts the load with an
                // XMLException.
                if (name.equals(strings[3]))
                    ;
                else if (name.equalsIgnoreCase(strings[1]))
                    loadTools(node);
                else if (name.equalsIgnoreCase(strings[0]))
                    loadProperties(node);
                else if (name.equalsIgnoreCase(strings[5])) {
                    // The background drawing has no canvas; its content is read later by
                    // loadDeferredNow.
                    background = new Drawing(null, this);
                    deferLoad(background, node);
                } else if (name.equalsIgnoreCase(strings[4])) {
                    // A new grid replaces any earlier one, so the last grid element wins.
                    grid = new DrawGrid();
                    grid.loadXML(node);
                }
                else
                    throw new XMLException(strings[2] + name + "");
            }

            // Deferred loads run after every child is read, so the background loads once tools,
            // properties and grid are in place.
            loadDeferredNow();
        } catch (Throwable ex) {
            // The flag is cleared before the error is rethrown, so a failed load does not leave it
            // set.
            loading = false;
            throw ex;
        }
        loading = false;
    }

    private void loadTools(Node toolsNode) throws XMLException
    {
        boolean alwaysRepaint = DrawCanvas.alwaysRepaint;
        NodeList children = toolsNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            String name = node.getNodeName();
            ITool tool;
            // Each child name is created through ITool.factory; a name it cannot create ends the
            // load with an XMLException naming that element.
            if (!alwaysRepaint && name.equals(strings[3]))
                ;
            else if (alwaysRepaint || (tool = (ITool) ITool.factory.create(name)) == null)
                throw new XMLException(strings[10] + name + "");
            else {
                // The config is set before loadXML so the tool can use it while reading; addTool
                // then registers it in both collections.
                tool.setConfig(this);
                tool.loadXML(node);
                addTool(tool);
            }
        }
    }

    private void loadProperties(Node props) throws XMLException
    {
        boolean alwaysRepaint = DrawCanvas.alwaysRepaint;
        NodeList children = props.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            String name = node.getNodeName();
            IProperty prop;
            if (!alwaysRepaint && name.equals(strings[3]))
                ;
            else if (alwaysRepaint || (prop = (IProperty) IProperty.factory.create(name)) == null)
                throw new XMLException(strings[12] + name + "");
            else {
                // Same order as for tools: config, then loadXML, then addProperty.
                prop.setConfig(this);
                prop.loadXML(node);
                addProperty(prop);
            }
        }
    }

    public static DrawConfig createFromName(String configName)
            throws FileNotFoundException, XMLException
    {
        // The constructor sets the name first, because getPath is built from it.
        DrawConfig cfg = new DrawConfig(configName);

        File configFile = new File(cfg.getPath());
        DocumentReader reader = new DocumentReader(strings[9], false);

        // FileInputStream throws FileNotFoundException when the file is absent.
        Document doc = reader.readDocument(new FileInputStream(configFile));
        if (!DrawCanvas.alwaysRepaint && doc == null)
            throw new XMLException(strings[8] + cfg.getPath() + strings[7]);

        Element nd = doc.getDocumentElement();
        // normalize merges adjacent text nodes before the loaders walk the tree.
        nd.normalize();
        cfg.loadXML(nd);
        return cfg;
    }

    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        // Each character is XORed with a key picked from a cycle of five by its position modulo 5,
        // and the result is interned.
        for (int j = 0; j < encoded.length; j++) {
            char[] chars = encoded[j].toCharArray();
            int k = 0;
            while (k < chars.length) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 108;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 87;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
                k++;
            }
            strings[j] = new String(chars).intern();
        }
        // Runs after the table is filled, so Preloader and later constructors see the finished
        // strings.
        Preloader.load();
    }
}
