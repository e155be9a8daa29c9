/*
 * Provides a drawing property that picks how shapes are filled, as an integer index into a table
 * of fill names. FillMethodValue holds that index and turns it into a Paint, reading other values
 * from a PropertySet. FillMethodControl shows one toggle button per icon and writes the chosen
 * index back into its value, telling the property set before and after each change. Tags, names,
 * icon paths and property keys are built when each class loads, by XOR-ing character arrays, and
 * the static block registers the class with the shared factory.
 */
package com.miroria.api.drawing2.core.avg.properties;

import com.miroria.api.drawing2.core.IProperty;
import com.miroria.api.drawing2.core.PropertySet;
import com.miroria.api.drawing2.gui.RaisingButton;
import com.miroria.api.drawing2.util.ValueParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class FillMethodProp extends AbstractProperty {
    protected static final String[] fillNames;
    protected static final String[] fillIcons;
    /**
     * Field initializers run before the static block below, so this tag is already built when it
     * is passed to the factory.
     */
    private static final String xmlTagText = xorToString(xorChars(""));

    public FillMethodProp() {
    }

    @Override
    public String xmlTag() {
        return xmlTagText;
    }

    @Override
    public IProperty.IValue createValue() {
        return new FillMethodValue();
    }

    @Override
    public IProperty.IControl createControl() {
        return new FillMethodControl();
    }

    // First decoding step: single-character strings get an extra XOR.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Second decoding step: XOR with a repeating five-value key.
    private static String xorToString(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    static {
        // fillNames gives the text form of each index, and fillIcons gives one resource path per
        // button. Both are indexed by the fill method value.
        fillNames = new String[] {
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars(""))
        };
        fillIcons = new String[] {
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars(""))
        };
        factory.add(xmlTagText, FillMethodProp.class);
    }

    /**
     * fillMethod mirrors the selected button's index, and this.value is the object that edits are
     * written into.
     */
    public class FillMethodControl extends AbstractProperty.AbstractControl implements ActionListener {
        private static final long serialVersionUID = 8665850276462421003L;
        protected RaisingButton[] buttons;
        protected ButtonGroup buttonGroup;
        protected int fillMethod;
        private static final String layoutPosition;

        public FillMethodControl() {
            super(new BorderLayout());
            // One button is made per icon path, and the icons are loaded relative to this class.
            this.buttons = new RaisingButton[FillMethodProp.fillIcons.length];
            this.buttonGroup = new ButtonGroup();
            Box topBox = Box.createHorizontalBox();

            for(int i = 0; i < FillMethodProp.fillIcons.length; ++i) {
                this.buttons[i] = new RaisingButton(new ImageIcon(this.getClass().getResource(FillMethodProp.fillIcons[i])));
                this.buttons[i].setFocusable(false);
                this.buttons[i].addActionListener(this);
                // Glue goes before each button and once after the last one, so the buttons are
                // spaced evenly across the box.
                topBox.add(Box.createHorizontalGlue());
                topBox.add(this.buttons[i]);
                this.buttonGroup.add(this.buttons[i]);
                if (disabled) {
                    return;
                }
            }

            topBox.add(Box.createHorizontalGlue());
            this.add(topBox, layoutPosition);
            // The control starts on index 0 until updateControl copies the choice from a value.
            this.setFillMethod(0);
        }

        @Override
        public IProperty.IValue getPropertyValue() {
            // The value is built through the enclosing property instance, because FillMethodValue
            // is an inner class. It is a separate object that holds only the current index.
            FillMethodProp.FillMethodValue value = FillMethodProp.this.new FillMethodValue();
            value.fillMethod = this.fillMethod;
            return value;
        }

        @Override
        public void updateControl() {
            // With no value attached there is nothing to show, so the buttons keep their current
            // state.
            if (!disabled && this.value == null) {
                return;
            }

            this.setFillMethod(((FillMethodProp.FillMethodValue)this.value).fillMethod);
        }

        public void setFillMethod(int fillMethod) {
            // This stores the index and selects the matching button in one step. An index outside
            // the button array throws ArrayIndexOutOfBoundsException.
            this.buttonGroup.setSelected(this.buttons[this.fillMethod = fillMethod].getModel(), true);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The clicked button is selected first, so the loop below can find it as the selected
            // entry.
            this.buttonGroup.setSelected(((JButton)e.getSource()).getModel(), true);

            for(int i = 0; i < this.buttons.length; ++i) {
                if (!disabled) {
                    if (!this.buttons[i].isSelected()) {
                        continue;
                    }

                    // The first selected button's index becomes the new fill method.
                    this.fillMethod = i;
                }

                if (!disabled) {
                    // Without a value, the new index is recorded only in the control and no
                    // notification is sent.
                    if (this.value == null) {
                        return;
                    }
                    // propertiesChanging is sent before the value is changed and propertiesChanged
                    // after it, so listeners see both states.
                    this.propertySet.propertiesChanging(this.getType());
                }

                FillMethodProp.FillMethodValue fillValue = (FillMethodProp.FillMethodValue)this.value;
                fillValue.fillMethod = this.fillMethod;
                this.propertySet.propertiesChanged(this.getType());
                return;
            }

        }

        static {
            // The same XOR scheme with a different key builds the BorderLayout constraint that is
            // used when adding the button box.
            char[] chars = "".toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 22;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }

            layoutPosition = (new String(chars)).intern();
        }
    }

    public class FillMethodValue extends AbstractProperty.AbstractValue {
        /**
         * A new value starts at index 1, which getPaint treats as a solid fill in the color
         * property's color.
         */
        protected int fillMethod = 1;
        private static final String[] propertyNames;

        public FillMethodValue() {
            super();
        }

        public int getFillMethod() {
            return this.fillMethod;
        }

        /**
         * Index 0 gives null. Index 1 gives the color from the property named propertyNames[1].
         * Any other index gives a hatched texture.
         */
        public Paint getPaint(PropertySet context) {
            IProperty.IValue value = this;
            if (!disabled) {
                switch (this.fillMethod) {
                    case 0:
                        return null;
                    case 1:
                        value = context.getPropertyValue(propertyNames[1]);
                        break;
                    default: {
                        ColorProp.ColorValue fillColor = (ColorProp.ColorValue)context.getPropertyValue(propertyNames[1]);
                        // Hatch tile: an 8x8 white image with both diagonals drawn in the fill
                        // color, using the stroke from the property named propertyNames[0].
                        BufferedImage texture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                        Graphics2D twoG = texture.createGraphics();
                        twoG.setColor(Color.white);
                        twoG.fillRect(0, 0, 8, 8);
                        twoG.setColor(fillColor.color);
                        twoG.setStroke(((StrokeProp.StrokeValue)context.getPropertyValue(propertyNames[0])).getStroke());
                        twoG.drawLine(0, 0, 8, 8);
                        twoG.drawLine(8, 0, 0, 8);
                        twoG.dispose();
                        // The anchor rectangle matches the tile size, so the pattern repeats every
                        // 8 pixels starting at the origin.
                        return new TexturePaint(texture, new Rectangle(0, 0, 8, 8));
                    }
                }
            }

            return ((ColorProp.ColorValue)value).color;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // The only field declared here is an int, so the copy from super.clone does not share
            // any state with the original.
            return (FillMethodProp.FillMethodValue)super.clone();
        }

        @Override
        public String toString() {
            // The index must stay within fillNames for this lookup. fromString writes the index
            // that parseEnum returns for a name in that same array.
            return FillMethodProp.fillNames[this.fillMethod];
        }

        @Override
        public void fromString(String str) throws ValueParser.Exception {
            this.fillMethod = ValueParser.parseEnum(str, FillMethodProp.fillNames);
        }

        static {
            // Two property keys are decoded with this class's own five-value key. Index 0 is used
            // for the stroke lookup and index 1 for the color lookup in getPaint.
            String[] encoded = {"", ""};
            String[] names = new String[2];

            for (int n = 0; n < encoded.length; ++n) {
                char[] chars = encoded[n].toCharArray();
                int i = 0;
                while (i < chars.length) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 94;
                            break;
                        case 1:
                            key = 72;
                            break;
                        case 2:
                            key = 54;
                            break;
                        case 3:
                            key = 70;
                            break;
                        default:
                            key = 27;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                    i++;
                }
                names[n] = (new String(chars)).intern();
            }

            propertyNames = names;
        }
    }
}
