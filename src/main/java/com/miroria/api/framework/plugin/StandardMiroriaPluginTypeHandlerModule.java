/*
 * Recognizes a plugin packaged as a single file, reads a descriptor XML resource from inside it,
 * and turns that XML into a BasicPluginDescription whose class is then loaded through a loader
 * supplied by the caller. Element, attribute and resource names, the file suffix and log texts are
 * all looked up in stringTable, filled once at class initialization. Several branches read the
 * shared static PluginManager.resultFlag; the behavior described below is for when that flag is
 * false.
 */
package com.miroria.api.framework.plugin;

import com.miroria.api.framework.plugin.handler.BasicPluginDescription;
import com.miroria.api.framework.plugin.handler.PluginLoaderContext;
import com.miroria.api.framework.plugin.handler.PluginTypeHandlerModule;
import com.miroria.api.framework.plugin.handler.TargetInfo;
import com.miroria.api.framework.xml.XMLHelper;
import com.miroria.api.utils.MiroriaLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StandardMiroriaPluginTypeHandlerModule
        implements PluginTypeHandlerModule {
    /**
     * The 18 entries are reached by fixed index, so reordering them changes what each lookup
     * matches.
     */
    private static final String[] stringTable;

    static {
        String[] e = new String[18];
        e[0] = decode("");
        e[1] = decode("");
        e[2] = decode("");
        e[3] = decode("");
        e[4] = decode("");
        e[5] = decode("");
        e[6] = decode("");
        e[7] = decode("");
        e[8] = decode("");
        e[9] = decode("");
        e[10] = decode("");
        e[11] = decode("");
        e[12] = decode("");
        e[13] = decode("");
        e[14] = decode("");
        e[15] = decode("");
        e[16] = decode("");
        e[17] = decode("");
        stringTable = e;
    }

    /**
     * Applies a repeating five-key XOR by character position, for example position 7 uses key 115
     * because 7 mod 5 is 2, then interns the result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int j = 0;
        while (j < chars.length) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[j] = (char) (chars[j] ^ key);
            j++;
        }
        return new String(chars).intern();
    }

    @Override
    public boolean handles(File root, PluginLoaderContext ctx) {
        // With the flag false, a directory or missing path is rejected, and a file is accepted
        // only if its lowercased absolute path ends with stringTable[15], so an entry with any
        // uppercase letter could never match.
        boolean flag = PluginManager.resultFlag;
        boolean result = root.isFile();
        if (!flag) {
            if (!result) {
                return false;
            }
            result = root.getAbsolutePath().toLowerCase().endsWith(stringTable[15]);
        }
        return result;
    }

    @Override
    public ClassLoader getParentClassLoader(PluginLoaderContext ctx) {
        // Plugins handled here get the context's loader as parent instead of a loader of their
        // own.
        return ctx.getClassLoader();
    }

    @Override
    public BasicPluginDescription getPluginDescription(File root, PluginLoaderContext ctx) {
        boolean flag = PluginManager.resultFlag;

        BasicPluginDescription desc = null;
        try {
            Document doc = null;

            // A null parent means only the bootstrap loader and this one file are searched, so a
            // resource of the same name elsewhere on the application class path is not picked up.
            ClassLoader cl = new URLClassLoader(new URL[]{root.toURI().toURL()}, null);

            doc = getPluginDescription(cl);
            if (!flag && doc == null) {
                return desc;
            }
            Element root_el = doc.getDocumentElement();

            Element plugin_el = root_el;
            if (!flag) {
                // The document is rejected unless its root element matches stringTable[14]
                // ignoring case; both the plugin and definition elements are then looked up under
                // that root.
                if (!root_el.getNodeName().equalsIgnoreCase(stringTable[14])) {
                    return desc;
                }
                plugin_el = XMLHelper.getElementByTagName(root_el, stringTable[13], false);
            }

            Element def_el = XMLHelper.getElementByTagName(root_el, stringTable[11], false);

            desc = fillDescription(plugin_el, def_el, root);
        } catch (MalformedURLException ex) {
            // A path that cannot become a URL is logged and yields a null description.
            MiroriaLogger.log(Level.SEVERE, stringTable[12], ex);
        }
        return desc;
    }

    @Override
    public ClassLoader getPluginClassLoader(BasicPluginDescription desc, ClassLoader parent, PluginLoaderContext ctx) {
        // No separate loader is created; the plugin class comes from whatever parent the caller
        // passes.
        return parent;
    }

    @Override
    public void getAdditionalURLs(ArrayList<URL> additionalURLs, PluginLoaderContext ctx) {
    }

    @Override
    public Class<?> getPluginClass(BasicPluginDescription desc, ClassLoader clssLoader, PluginLoaderContext ctx)
            throws ClassNotFoundException {
        // A missing implementation class reaches the caller as ClassNotFoundException.
        return clssLoader.loadClass(desc.classImplementation);
    }

    private Document getPluginDescription(ClassLoader cl) {
        boolean flag = PluginManager.resultFlag;

        Document doc = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // A missing descriptor resource returns null, which makes the public
            // getPluginDescription return null too.
            URL url = cl.getResource(stringTable[17]);
            if (!flag && url == null) {
                return doc;
            }

            url.openConnection();
            InputStream reader = url.openStream();

            // Copies the stream one byte at a time into memory and closes it at end of input,
            // before parsing.
            while (true) {
                int i = reader.read();
                if (i == -1) {
                    reader.close();
                    break;
                }
                bos.write(i);
                if (flag)
                    break;
            }
            doc = XMLHelper.readXml(new ByteArrayInputStream(bos.toByteArray()));
        } catch (IOException ex) {
            // Failures that throw IOException are logged as a warning and give a null document.
            MiroriaLogger.log(Level.WARNING,
                    stringTable[16] + ex.getMessage());
        }
        return doc;
    }

    private BasicPluginDescription fillDescription(Element pd_el, Element def_el, File root) {
        BasicPluginDescription pd = new BasicPluginDescription();

        Element checked = pd_el;
        if (!PluginManager.resultFlag) {
            // A missing plugin element gives an empty description, and fields are copied only when
            // the definition element exists.
            if (pd_el == null) {
                return pd;
            }
            checked = def_el;
        }
        if (checked != null) {
            // DOM getAttribute returns an empty string for an absent attribute, so missing fields
            // become empty rather than null; only the implementation class comes from the plugin
            // element.
            pd.classImplementation = pd_el.getAttribute(stringTable[3]);
            pd.pluginId = def_el.getAttribute(stringTable[1]);
            pd.pluginVer = def_el.getAttribute(stringTable[6]);
            pd.name = def_el.getAttribute(stringTable[7]);
            pd.shortDescription = def_el.getAttribute(stringTable[0]);
            pd.group = def_el.getAttribute(stringTable[5]);
            pd.libs = def_el.getAttribute(stringTable[2]);

            addTargetInfo(pd, def_el);
            pd.pluginType = def_el.getAttribute(stringTable[4]);
            pd.clssLocationFile = root;
        }
        return pd;
    }

    private void addTargetInfo(BasicPluginDescription pd, Element def_el) {
        boolean flag = PluginManager.resultFlag;
        // The definition element can name one target itself through attribute stringTable[8]; each
        // child element whose name matches stringTable[8] ignoring case adds another, named by its
        // stringTable[7] attribute.
        addTarget(pd, def_el, stringTable[8]);

        NodeList l = def_el.getChildNodes();
        int i = 0;
        int length = l.getLength();
        while (i < length) {
            Node e = l.item(i);
            if (flag)
                break;

            if ((e instanceof Element) && (e.getNodeName().equalsIgnoreCase(stringTable[8])))
                addTarget(pd, (Element) e, stringTable[7]);
            i++;
        }
    }

    private void addTarget(BasicPluginDescription pd, Element e, String att_name) {
        // Adds nothing when the naming attribute is absent; otherwise the target also takes the
        // element's stringTable[9] and stringTable[10] attributes, empty if missing.
        Node n = e.getAttributes().getNamedItem(att_name);
        if (n != null) {
            pd.targets.add(
                    new TargetInfo(
                            n.getNodeValue(),
                            e.getAttribute(stringTable[9]),
                            e.getAttribute(stringTable[10])));
        }
    }
}
