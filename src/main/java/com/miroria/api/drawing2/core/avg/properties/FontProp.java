/*
 * Defines a font property for the drawing property panel: FontValue holds a Font and converts it
 * to and from text, and FontControl is the Swing editor for it. The editor has a family button
 * that opens a popup list of installed families, a size combo, and bold and italic toggles. Each
 * change rebuilds the font in applyFont and writes it into the bound value between
 * propertiesChanging and propertiesChanged calls. updateControl works the other way, copying the
 * value's font into the widgets with the updating flag raised so the item events it fires are not
 * fed back.
 */
package com.miroria.api.drawing2.core.avg.properties;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.drawing2.core.IProperty;
import com.miroria.api.drawing2.gui.RaisingButton;
import com.miroria.api.drawing2.util.DrawUtil;
import com.miroria.api.drawing2.util.ValueParser;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.FontFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.FontRenderContext;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontProp extends AbstractProperty {

    /**
     * Style names indexed by the Font style constant, so the four entries cover PLAIN 0, BOLD 1,
     * ITALIC 2 and BOLD|ITALIC 3. toString indexes it with font.getStyle(), and fromString's
     * parseEnum returns that same index.
     */
    protected static final String[] styles = new String[]{
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars("")),
        xorToString(xorChars(""))
    };

    /**
     * XML tag for this property, returned by xmlTag and used for the factory registration below.
     */
    private static final String tagName = xorToString(xorChars(""));

    public FontProp() {
    }

    @Override
    public IProperty.IValue createValue() {
        return new FontValue();

    }

    @Override
    public IProperty.IControl createControl() {
        return new FontControl();
    }

    static {
        // Runs once when the class loads and maps the tag to FontProp in the inherited factory, so
        // the tag can be resolved to this class.
        factory.add(tagName, FontProp.class);
    }

    @Override
    public String xmlTag() {
        return tagName;
    }

    // First step of the string constant decoding: single characters are flipped.
    private static char[] xorChars(String s) {
        // Only a one-character input is changed here, XORed with 0x65; longer strings pass to
        // xorToString unchanged.
        char[] chars = s.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= 0x65;
        }

        return chars;
    }

    // Second step of the string constant decoding: XOR with a five-value key cycle.
    private static String xorToString(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, e.g. index 7 gives 7 %
        // 5 = 2 and key 39. The result is interned.
        for(int i = 0; i < chars.length; i++) {
            int key;

            switch(i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 101;
                    break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

    /**
     * Editor panel that listens to its own widgets. Item events from the size combo and toggle
     * buttons, action events from menu items, and selection events from the family list all end in
     * applyFont; action events from the family button open or close the popup instead.
     */
    public class FontControl extends AbstractControl implements
            ItemListener, ActionListener, ListSelectionListener {

        public FontControl() {
            // The instance initializer at the end of this class has already run, so sizes, the
            // toggle buttons, font and familyName exist when this body uses them.
            super(new GridBagLayout());

            GridBagConstraints gridBagConstraints;

            int i = 0;

            // With disabled unset, each pass adds i + 10 and continues to the loop test, so i runs
            // from 0 to 29 and sizes holds 10 through 39. With disabled set, the loop stops after
            // adding 10.
            do {
                sizes.add(new Integer(i+10));

                if(disabled) {
                    break;
                }

                if(!disabled) {
                    continue;
                }

                AResource.verbose = !AResource.verbose;
            } while(++i < 30);

            // The family list and the size combo are built only when disabled is unset. They are
            // filled from the installed family names and the sizes vector.
            if(!disabled) {
                familyList = new JList(familyNames);
                familyList.getSelectionModel().addListSelectionListener(this);

                sizeCombo = new AComboBox(sizes);
                sizeCombo.setPreferredSize(new Dimension(32, 32));
                sizeCombo.addItemListener(this);
            }

            // Entries 3 and 5 of labels name the icon resources. Each button's selected icon is
            // derived from its plain icon by DrawUtil.
            ImageIcon boldIcon   = new ImageIcon(getClass().getResource(
                    labels[ 3 ]));

            ImageIcon italicIcon = new ImageIcon(getClass().getResource(
                    labels[ 5 ]));

            boldButton.setIcon(boldIcon);
            boldButton.setSelectedIcon(
                    DrawUtil.createSelectedIcon(boldIcon, this));

            italicButton.setIcon(italicIcon);
            italicButton.setSelectedIcon(
                    DrawUtil.createSelectedIcon(italicIcon, this));
            
            // A click first flips the button's selected state through these listeners. That change
            // fires an ItemEvent to this control, and its itemStateChanged rebuilds the font.
            italicButton.addActionListener(
                    new ItalicToggleListener(this, FontProp.this));

            boldButton.addActionListener(
                    new BoldToggleListener(this, FontProp.this));
            
            // Clicking these buttons does not request focus, so toggling a style leaves focus
            // where it was.
            boldButton.setRequestFocusEnabled(false);
            italicButton.setRequestFocusEnabled(false);

            boldButton.addItemListener(this);
            italicButton.addItemListener(this);

            // Layout: row 0 holds the family button across both columns, row 1 the size combo and
            // a label, and row 2 a box with the bold and italic buttons.
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.gridheight = 1;
            gridBagConstraints.insets = new Insets(6, 2, 2, 2);
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.WEST;

            fontButton = new RaisingButton(familyName);
            fontButton.setRequestFocusEnabled(false);
            fontButton.setRolloverEnabled(true);
            fontButton.addActionListener(this);
            add(fontButton, gridBagConstraints);
            
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.WEST;

            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            // This 50 by 22 size replaces the 32 by 32 set when the combo was created.
            sizeCombo.setPreferredSize(new Dimension(50, 22));
            add(sizeCombo, gridBagConstraints);

            gridBagConstraints.gridx = 1;
            add(new JLabel(labels[ 2 ]), gridBagConstraints);

            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;

            Box box = Box.createHorizontalBox();

            box.add(boldButton);
            box.add(italicButton);

            add(box, gridBagConstraints);

            // The hierarchy listener closes the family popup once the panel stops being
            // displayable. The component adapter reruns updateControl on resize, so the family
            // name is re-truncated for the new width, and closes the popup when the panel is
            // hidden.
            addHierarchyListener(
                    new FontControlHierarchyListener(this, FontProp.this));

            addComponentListener(
                    new FontControlAdapter(this, FontProp.this));
        }

        /**
         * Returns true when a popup was open and has now been closed; actionPerformed treats false
         * as a signal to open one. The field is cleared so later calls see no popup.
         */
        final boolean hidePopup() {
            if(!disabled && popup == null) {
                return false;
            }

            popup.hide();
            popup = null;

            return true;
        }

        public String getPropertyName() {
            return labels[ 1 ];
        }

        @Override
        public IProperty.IValue getPropertyValue() {
            // Returns a fresh FontValue carrying the control's current font, not the bound value
            // itself.
            FontValue fontValue = new FontValue();
            fontValue.font = font;

            return fontValue;
        }

        @Override
        public void updateControl() {

            // updating is raised before any widget changes, so itemStateChanged drops the
            // ItemEvents from setSelectedIndex, addItem and setSelected instead of writing back a
            // half-updated font.
            if(!disabled) {
                if(value != null) {
                    font = ((FontValue)value).font;
                }

                updating = true;

                familyName = font.getFamily();
            }

            // The button shows the family at plain 12 points whatever the edited size and style,
            // with the full name in the tooltip.
            Font f = font.deriveFont(Font.PLAIN, 12);

            String labelText = truncateFamilyName(f, familyName);

            fontButton.setText(labelText);
            fontButton.setFont(f);
            fontButton.setToolTipText(familyName);

            // A size missing from the combo is appended and selected; for example, a 72-point font
            // adds 72 after 39. A matching entry is selected in place.
            Integer size = new Integer(font.getSize());
            boolean containsSize = false;

            for(int i = 0; i < sizeCombo.getItemCount(); ++i) {
                if(disabled || containsSize) {
                    break;
                }

                Integer val = (Integer)sizeCombo.getItemAt(i);

                if(val.equals(size)) {
                    containsSize = true;
                    sizeCombo.setSelectedIndex(i);
                }
            }

            if(!containsSize) {
                sizeCombo.addItem(size);
                sizeCombo.setSelectedItem(size);
            }

            boldButton.setSelected(font.isBold());
            italicButton.setSelected(font.isItalic());

            updating = false;
        }

        /**
         * Stores the font and refreshes the widgets. If a value is bound, updateControl takes the
         * font from that value instead.
         */
        public void setFontValue(Font font) {

            this.font = font;
            updateControl();
        }

        @Override
        public void itemStateChanged(ItemEvent e) {

            // Ignores events raised while updateControl fills the widgets.
            if(!disabled && updating) {
                return;
            }

            applyFont();
        }

        protected void applyFont() {

            // Builds the font from the widgets: the combo's selected size and a style that
            // combines the ITALIC and BOLD flags. For example, both buttons selected gives PLAIN |
            // ITALIC | BOLD = 3.
            int size = ((Integer)sizeCombo.getSelectedItem()).intValue();
            int style;

            style = Font.PLAIN;
            boolean selected = italicButton.isSelected();

            if(!disabled) {
                if(selected) {
                    style |= Font.ITALIC;
                }

                selected = boldButton.isSelected();
            }

            if(selected) {
                style |= Font.BOLD;
            }

            font = FontFactory.getFont(familyName, size, style);

            // With no bound value, the new font stays in the control only. Otherwise listeners are
            // told before and after the value's font is replaced.
            if(!disabled) {
                if(value == null) {
                    return;
                }

                propertySet.propertiesChanging(getType());
            }

            ((FontValue)value).font = font;
            propertySet.propertiesChanged(getType());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            Object source = event.getSource();
            
            // The family button toggles the popup. If hidePopup closed an open popup nothing more
            // happens; otherwise a new popup is shown.
            if(!disabled && source == fontButton) {
                if(!hidePopup()) {
                    showPopup();
                }
                
                return;
            }

            source = event.getSource();
            
            // A menu item's text becomes the family name. The preview then shows the resulting
            // family, cut to its first 10 characters plus the labels[0] suffix when longer; a
            // 14-character name shows 10 characters and the suffix.
            if(source instanceof JMenuItem) {
                familyName = ((JMenuItem)event.getSource()).getText();
                applyFont();
                
                String text = font.getFamily();

                if(!disabled) {
                    if(text.length() > 10) {
                        text = font.getFamily().substring(0, 10)
                               + labels[ 0 ];
                    }
                }

                previewLabel.setText(text);
            }
        }

        protected void showPopup() {
            // Any open popup is closed first, so only one exists at a time.
            hidePopup();

            PopupFactory pf = PopupFactory.getSharedInstance();
            

            JScrollPane component = new JScrollPane(familyList);
            Point p = DrawUtil.getScreenLocation(this);

            // Places the scroll pane so its right edge meets the control's left edge on screen,
            // level with the control's top: x is the screen x minus the pane's preferred width.
            popup = pf.getPopup(this,
                                component,
                                p.x - component.getPreferredSize().width,
                                p.y);

            popup.show();

        }

        @Override
        public void valueChanged(ListSelectionEvent e) {

            // Takes the chosen family from the list, rebuilds the font, and refreshes the family
            // button the same way updateControl does.
            familyName = (String)familyList.getSelectedValue();
            applyFont();

            Font f = font.deriveFont(Font.PLAIN, 12);

            String labelText = truncateFamilyName(f, familyName);

            fontButton.setText(labelText);
            fontButton.setFont(f);
            fontButton.setToolTipText(familyName);
        }

        protected String truncateFamilyName(Font f, String familyName) {

            Graphics g = getGraphics();

            // Before the panel is displayable there is no Graphics to measure with, so the name is
            // returned whole.
            if(!disabled) {
                if(g == null) {
                    return familyName;
                }

                g = getGraphics();
            }

            FontRenderContext frc = ((Graphics2D)g)
                    .getFontRenderContext();

            // A name that fits within the panel width less a 20-pixel margin is returned
            // unshortened; at width 120 the limit is 100 pixels.
            Rectangle r = f.getStringBounds(familyName, frc).getBounds();

            if(!disabled && r.width <= getWidth() - 20) {
                return familyName;
            }

            // Otherwise the prefix grows one character at a time, measuring prefix plus the
            // labels[0] suffix against the same limit until it passes it.
            int i = disabled ? r.width : 0;

            while(f.getStringBounds(
                    familyName.substring(0, i) + labels[ 0 ],
                    frc).getBounds().width <= getWidth() - 20) {

                ++i;

                if(disabled) {
                    break;
                }
            }

            return familyName.substring(0, i) + labels[ 0 ];
        }

        // Decodes an XOR-obfuscated string constant.
        private static String decode(String s) {
            // Uses the same per-character XOR loop as xorToString with this class's own five-key
            // cycle; index 3, for example, uses key 33. It only builds labels.
            char[] chars = s.toCharArray();

            for(int i = 0; i < chars.length; i++) {
                int key;

                switch(i % 5) {
                    case 0:
                        key = 38;
                        break;
                    case 1:
                        key = 11;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 41;
                        break;
                }

                chars[i] ^= key;
            }

            return new String(chars).intern();
        }

        private static final long serialVersionUID = -508386781319686179L;
        /**
         * The font being edited. applyFont and updateControl replace it, and getPropertyValue
         * hands it out.
         */
        protected Font font;
        protected JComboBox sizeCombo;
        protected Vector< Integer > sizes;

        protected String[] familyNames;

        protected JButton boldButton;
        protected JButton italicButton;

        /**
         * True only inside updateControl, where it makes itemStateChanged return early.
         */
        protected boolean updating;
        protected JPopupMenu popupMenu;
        protected JList familyList;
        /**
         * The open family popup, or null when none is shown.
         */
        protected Popup popup;

        protected JLabel previewLabel;
        protected JButton fontButton;

        /**
         * The family currently chosen. applyFont builds the font from this name rather than from
         * font's own family.
         */
        protected String familyName;

        /**
         * Text constants by index: 0 is the truncation suffix, 1 the property name, 2 the size
         * label, 3 and 5 the icon resource names, and 4 the default family.
         */
        private static final String[] labels = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };

        {
            // Runs before the constructor body. The default font and family both come from
            // labels[4] at 12 points plain, and familyNames lists the families in the local
            // graphics environment.
            font = FontFactory.getFont(labels[ 4 ], 12, Font.PLAIN);
            sizes = new Vector< Integer >();
            familyNames = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getAvailableFontFamilyNames();

            boldButton = new RaisingButton();
            italicButton = new RaisingButton();
            updating = false;
            popupMenu = new JPopupMenu();
            popup = null;
            previewLabel = new JLabel();
            familyName = labels[ 4 ];
        }
    }

    /**
     * Holds one Font and converts it to text with toString and back with fromString.
     */
    public class FontValue extends AbstractValue {

        public FontValue() {
        }

        public Font getFont() {
            return font;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Adds no copying of its own beyond super.clone.
            FontValue clone = (FontValue)super.clone();

            return clone;
        }

        @Override
        public String toString() {
            // The text is family, size and the style name looked up by the style constant; a bold
            // 14-point font, for example, ends with styles[1].
            int index = font.getStyle();

            return font.getFamily() + ""
                   + font.getSize() + ""
                   + styles[ index ];
        }

        @Override
        public void fromString(String s) {
            StringTokenizer tok = new StringTokenizer(s, "");
            // The defaults are defaultFamily, 12 points and PLAIN. Each later token is read only
            // if the earlier one was, so missing trailing tokens keep their defaults.
            String family = defaultFamily;
            int size = 12;
            int style = 0;

            try {
                if(disabled) {
                    style = tok.hasMoreTokens() ? 1 : 0;
                } else if(tok.hasMoreTokens()) {
                    family = tok.nextToken().trim();

                    if(tok.hasMoreTokens()) {
                        size = Integer.parseInt(tok.nextToken().trim());

                        if(tok.hasMoreTokens()) {
                            style = ValueParser.parseEnum(
                                    tok.nextToken().trim(), styles);
                        }
                    }
                }
            } catch(NumberFormatException nfe) {
                // A bad size or style is printed and the font is still built from what was parsed
                // before the failure. A non-numeric size, for example, keeps the parsed family
                // with 12 points and PLAIN.
                System.err.println(nfe.getMessage());
                nfe.printStackTrace();
            } catch(ValueParser.Exception pe) {
                System.err.println(pe.getMessage());
                pe.printStackTrace();
            }

            // Runs after success and after either caught parse error.
            font = FontFactory.getFont(family, size, style);
        }

        // Decodes an XOR-obfuscated string constant.
        private static String decode(String s) {
            // Uses the same XOR loop with its own key cycle and only builds defaultFamily.
            char[] chars = s.toCharArray();

            for(int i = 0; i < chars.length; i++) {
                int key;

                switch(i % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 83;
                        break;
                    default:
                        key = 97;
                        break;
                }

                chars[i] ^= key;
            }

            return new String(chars).intern();
        }

        protected Font font;

        private static final String defaultFamily
                = decode("");
    }

}
