/*
 * Builds a read-only dialog that lists the attributes of an XML document's root element, one
 * appended entry per attribute. The entries use separators from a static table of five strings,
 * each XOR-decoded when the class is loaded. Some values are replaced by text from the archive
 * frame's language resource. ArchiveFrame.controlFlag is read once, before the loop, and decides
 * whether any attribute is listed.
 */
package com.miroria.app.archive;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.utils.AGlobal;

import java.awt.Insets;

import javax.swing.JTextArea;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RiskOptionsDialog extends BasicDialog
{
    RiskOptionsDialog(Document xmlDoc)
    {
        super(AGlobal.getFrame(), labels[4]);
        // The flag is captured once, so a change during construction has no effect.
        int controlFlag = ArchiveFrame.controlFlag;

        JTextArea riskText = new JTextArea(10, 20);
        riskText.setEditable(false);
        riskText.setMargin(new Insets(4,4,4,4));
        getMainPanel().add(riskText, 1, 1);

        getControlPanel().getComponent(1).setVisible(false); 

        NamedNodeMap attributes = xmlDoc.getDocumentElement().getAttributes();

        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node node = attributes.item(i);
            String name = node.getNodeName();
            String value = node.getNodeValue();

            // A nonzero flag makes the constructor return on the first attribute, before anything
            // is appended and before pack. With no attributes, the loop never runs and pack is
            // still reached.
            if (controlFlag != 0) return;

            // A matching value is swapped for the localized string whose resource key is
            // labels[2].
            if (value.equals("")) value = ArchiveFrame.getLanguageResource().getString(labels[2]);
            else if (value.equals("")) value = ArchiveFrame.getLanguageResource().getString(labels[1]);

            // Each entry is the attribute name, the separator labels[0], the value, and the
            // terminator labels[3].
            riskText.append(name + labels[0] + value + labels[3]);
        }

        pack();
    }

    // XORs each character with a repeating five-value sequence and interns the result
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // Index 6 gives 6 % 5 = 1, so mask 59.
            switch (i % 5)
            {
                case 0: mask = 76; break;
                case 1: mask = 59; break;
                case 2: mask = 21; break;
                case 3: mask = 38; break;
                default: mask = 54; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Index 4 is the dialog title, indexes 0 and 3 frame each entry, and indexes 1 and 2 are
     * language-resource keys.
     */
    private static final String[] labels = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
}
