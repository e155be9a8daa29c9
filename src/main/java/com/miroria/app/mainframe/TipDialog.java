/*
 * Shows one tip at a time from an XML tips file in the user directory, chosen for the current
 * language. The constructor reads the file into tips, picks a random start index, loads the dialog
 * image and only then builds the UI, so every early return leaves tips empty and the UI unbuilt,
 * and setVisible then refuses to show the dialog. buildUi hands this dialog to the button and
 * window listener classes, and nextTip and previousTip move currentIndex around the list and
 * redraw through showCurrentTip. Its string constants, including resource keys, come from the
 * static strings table.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.ATextPane;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TipDialog extends JDialog
{
    JLabel imageLabel = new JLabel();
    ATextPane textPane = new ATextPane();
    JPanel centerPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JPanel imagePanel = new JPanel();
    /**
     * These initializers can index strings because the static block below runs when the class is
     * initialized, before any instance field is set.
     */
    JCheckBox neverShowCheckBox = new JCheckBox(MiroriaFrame.getResource().getString(strings[30]));
    JButton nextButton = new JButton(MiroriaFrame.getResource().getString(strings[24]));
    JButton previousButton = new JButton(MiroriaFrame.getResource().getString(strings[26]));
    JButton closeButton = new JButton(MiroriaFrame.getResource().getString(strings[21]));
    BorderLayout mainLayout = new BorderLayout();
    /**
     * Entries loaded for the chosen language, each built from a matching element's context
     * attribute and its text.
     */
    ArrayList<NameValue> tips = new ArrayList<NameValue>();
    /**
     * Index into tips of the tip on screen, kept within 0 to size-1 by nextTip and previousTip.
     */
    int currentIndex;
    BorderLayout imageLayout = new BorderLayout();

    public TipDialog(Frame owner, String title, boolean isModal)
    {
        super(owner, title, isModal);
        // Only the language code of the locale is compared, so regional variants share one set of
        // tips.
        String lc = Lang.getCurrentLocale().getLanguage();
        File f = new File(AGlobal.getUserDir(), strings[19]);
        // Without the tips file the dialog stays empty, and setVisible(true) then does nothing.
        if (!f.exists())
            return;
        DocumentReader dr = new DocumentReader(strings[22], false);
        Document document = dr.readDocument(f);
        if (document == null)
            return;
        Element e = document.getDocumentElement();
        e.normalize();
        // A root element with a different tag name is handled like a missing file.
        if (!e.getTagName().equals(strings[27]))
            return;
        AttributeMap am = new AttributeMap(e.getAttributes());
        String scLang = am.getString(strings[31]);
        // Starts from a fixed language name from the table and switches to the current language
        // code only when the root's attribute lists it, ignoring case.
        String tipLanguage = strings[20];
        if (scLang != null)
        {
            StringTokenizer st = new StringTokenizer(scLang, "");
            while (st.hasMoreTokens())
            {
                String temp = st.nextToken();
                if (temp.equalsIgnoreCase(lc))
                {
                    tipLanguage = temp;
                    break;
                }
            }
        }
        NodeList nl = e.getChildNodes();
        // Only direct children of the root are scanned, and children with another name or without
        // the locale attribute are skipped.
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node node = nl.item(i);
            String localeName = node.getNodeName();
            if (!localeName.equals(strings[18]))
                continue;
            am = new AttributeMap(node.getAttributes());
            localeName = am.getString(strings[23]);
            if (localeName != null)
            {
                if (tipLanguage.equalsIgnoreCase(localeName))
                {
                    String loc_context = am.getString(strings[29]);
                    NodeList scLang_nl = node.getChildNodes();
                    for (int j = 0; j < scLang_nl.getLength(); j++)
                    {
                        Node scLang_node = scLang_nl.item(j);
                        int type = scLang_node.getNodeType();
                        // Type 3 is Node.TEXT_NODE, so child elements and comments inside an entry
                        // are passed over until the first text child.
                        if (type == 3)
                        {
                            tips.add(new NameValue(this, loc_context, scLang_nl.item(j).getNodeValue()));
                            // only the first text node of an entry is taken
                            break;
                        }
                    }
                }
            }
        }

        if (tips.size() == 0)
            return;
        // The first tip shown is random, with the generator seeded from the clock; with 5 tips,
        // nextInt yields 0 to 4.
        currentIndex = new Random(System.currentTimeMillis()).nextInt(tips.size());
        MediaTracker mediaTracker = new MediaTracker(this);
        URL url = getClass().getResource(strings[25]);
        if (url != null)
        {
            Image image = Toolkit.getDefaultToolkit().getImage(url);
            mediaTracker.addImage(image, 0);
            try
            {
                // Blocks until the image has loaded or failed, so that pack later sizes the dialog
                // with the icon in place; an interrupt just ends the wait.
                mediaTracker.waitForAll();
            }
            catch (InterruptedException ex)
            {
            }
            // An image that failed to load is left out, and the label stays without an icon.
            boolean imageError = mediaTracker.isErrorAny();
            if (!imageError)
                imageLabel.setIcon(new ImageIcon(image));
        }
        // The check box is preselected when the stored property is true or absent, since absent
        // defaults to true.
        boolean showTips = AProperties.getBool(strings[28], true);
        if (showTips)
            neverShowCheckBox.setSelected(true);
        // Layout errors are printed, and the dialog still goes on to show the first tip.
        try
        {
            buildUi();
            pack();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        showCurrentTip();
        Lang.setOrientation(this);
    }

    public TipDialog()
    {
        this(AGlobal.getFrame(), MiroriaFrame.getResource().getString(strings[12]), true);
    }

    @Override
    public void setVisible(boolean show)
    {
        if (show)
        {
            // With no tips loaded, showing is refused, while hiding always goes through.
            if (tips.size() == 0)
                return;
            Dimension screenDim = getToolkit().getScreenSize();
            Dimension dialogDim = getSize();
            // Centers the dialog on the screen: a 1920-wide screen and a 400-wide dialog give x =
            // 760.
            int x = (screenDim.width - dialogDim.width) / 2;
            int y = (screenDim.height - dialogDim.height) / 2;
            setLocation(x, y);
        }
        super.setVisible(show);
    }

    void showCurrentTip()
    {
        // Builds markup for the text pane from fixed table fragments around the tip, and the
        // pane's content type set in buildUi decides how it is rendered.
        StringBuilder sb = new StringBuilder();
        sb.append(strings[8]);
        sb.append(strings[1]);
        sb.append(strings[5]);
        sb.append(strings[9]);
        sb.append(strings[3]);
        sb.append(strings[2]);
        sb.append(strings[7]);
        sb.append(strings[11]);
        // currentIndex must be valid here, which holds because the constructor calls this only
        // after checking that tips is non-empty.
        NameValue nv = tips.get(currentIndex);
        if (nv.key != null)
        {
            // The key section is added only when the entry has a key.
            sb.append(strings[4]);
            sb.append(nv.key);
            sb.append(strings[10]);
        }
        sb.append(strings[6]);
        sb.append(nv.value);
        sb.append(strings[0]);
        textPane.setText(sb.toString());
    }

    void buildUi()
    {
        centerPanel.setLayout(mainLayout);
        closeButton.addActionListener(new TipCloseListener(this));
        addWindowListener(new PrefsWindowAdapter(this));
        textPane.setEditable(false);
        textPane.setMargin(new Insets(8, 8, 8, 8));
        textPane.setContentType(strings[15]);
        textPane.setPreferredSize(new Dimension(400, 200));

        imagePanel.setBackground(Color.white);
        imagePanel.setLayout(imageLayout);
        previousButton.addActionListener(new PreviousTipListener(this));
        nextButton.addActionListener(new DefaultActionListener(this));
        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        imagePanel.add(imageLabel, strings[13]);

        getContentPane().add(centerPanel);
        centerPanel.add(imagePanel, strings[17]);
        centerPanel.add(textPane, strings[13]);
        centerPanel.add(buttonPanel, strings[16]);
        buttonPanel.add(neverShowCheckBox);
        buttonPanel.add(nextButton);
        buttonPanel.add(previousButton);
        buttonPanel.add(closeButton);
        // Escape pressed anywhere in the focused dialog runs the action stored under the same key
        // in the close button's action map.
        ClickButtonAction clickAction = new ClickButtonAction(this, strings[14]);
        closeButton.getActionMap().put(strings[14], clickAction);
        InputMap im = closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), strings[14]);

        // This fixed size is set first, and the constructor's pack afterwards recomputes the size
        // from the preferred sizes.
        setSize(400, 220);
    }

    void nextTip()
    {
        // Wraps forward: with 3 tips, index 2 becomes 3 and then 0.
        currentIndex += 1;
        if (currentIndex == tips.size())
            currentIndex = 0;
        showCurrentTip();
    }

    void previousTip()
    {
        // Wraps backward: index 0 becomes -1 and then size-1, which is 2 for 3 tips.
        currentIndex -= 1;
        if (currentIndex < 0)
            currentIndex = (tips.size() - 1);
        showCurrentTip();
    }

    /**
     * Shared constants for messages, resource keys, file and element names and layout constraints,
     * decoded once when the class is loaded.
     */
    private static final String[] strings;

    static
    {
        // every entry is XOR-decoded with a repeating five-value key
        String[] encoded = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            char[] chars = encoded[i].toCharArray();
            int j = 0;
            while (j < chars.length)
            {
                int key;
                // The key depends on the position modulo 5, so index 7 uses the case 2 value and
                // index 5 starts the cycle again.
                switch (j % 5)
                {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 67;
                    break;
                }
                chars[j] = (char) (chars[j] ^ key);
                j++;
            }
            // intern returns the canonical String instance for each decoded value.
            decoded[i] = new String(chars).intern();
        }
        strings = decoded;
    }
}
