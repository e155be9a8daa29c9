package com.miroria.app.workstats;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One job of the external audit, read from an element of the job file: either a query whose
 * rows are exported, or the class name of an {@link ExtWorker}, and the server, login and
 * directory the output file is uploaded to. Each value is an attribute of the element or the
 * text of a child element of the same name.
 */
class AuditJob
{
    final ExternalAudit audit;
    String name;
    String query;
    String workerClass;
    boolean enabled = true;
    String host;
    String user;
    String password;
    String directory;

    AuditJob(ExternalAudit audit, Node node)
    {
        this.audit = audit;
        name = value(node, "name");
        query = value(node, "query");
        workerClass = value(node, "worker");
        String e = value(node, "enabled");
        enabled = e == null || !(e.equalsIgnoreCase("false") || e.equals("0"));
        host = value(node, "host");
        user = value(node, "user");
        password = value(node, "password");
        directory = value(node, "directory");
        if (workerClass != null && workerClass.trim().length() == 0)
            workerClass = null;
    }

    private static String value(Node node, String key)
    {
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null && attributes.getNamedItem(key) != null)
            return attributes.getNamedItem(key).getNodeValue();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (key.equals(child.getNodeName()))
                return child.getTextContent().trim();
        }
        return null;
    }
}
