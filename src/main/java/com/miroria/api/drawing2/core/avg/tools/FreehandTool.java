package com.miroria.api.drawing2.core.avg.tools;

import javax.swing.ImageIcon;

/**
 * A tool for making a general path that is tracked freely by the mouse.
 *
 */
public class FreehandTool extends GeneralPathTool {
    private static final String strings[];

    // the string table is stored XOR-encoded and decoded once on class load
    static {
        String[] encoded = { "", "", "", "" };
        char[] key = { 108, 105, 108, 12, 21 };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % key.length];
            }
            strings[n] = new String(chars).intern();
        }
    }

    public class FreehandShape extends GeneralPathShape {
        /**
         * Create a new <code>FreehandShape</code> instance.
         *
         * @param temp a <code>boolean</code> value
         */
        public FreehandShape(boolean temp) {
            super(temp);
        }
    }

    public class FreehandEditor extends GeneralPathEditor {
        /**
         * Create a new <code>FreehandEditor</code> instance.
         *
         * @param shape an <code>AbstractShape</code> value
         */
        FreehandEditor(AbstractShape shape) {
            super(shape);
        }

        /**
         * Allows direct access to the shape object without having to
         * cast it all the time.
         *
         * @return a <code>FreehandShape</code> value
         */
        public FreehandShape getFreehand() {
            return (FreehandShape)shape;
        }
    }

    public class FreehandCreator extends GeneralPathCreator {
        /**
         * Create a new <code>FreehandCreator</code> instance.
         */
        public FreehandCreator() {
            super();
        }

        /**
         * Allows direct access to the shape object without having to
         * cast it all the time.
         *
         * @return a <code>FreehandShape</code> value
         */
        public FreehandShape getFreehand() {
            return (FreehandShape) shape;
        }
    }

    /**
     * New entity instance.
     *
     * @param temp a <code>boolean</code> value
     * @return a <code>AbstractShape</code> value
     */
    @Override
    public AbstractShape createShape(boolean temp) {
        return new FreehandShape(temp);
    }

    @Override
    public AbstractEditor createShapeEditor(AbstractShape shape) {
        return new FreehandEditor(shape);
    }

    @Override
    public AbstractEditor createShapeCreator() {
        return new FreehandCreator();
    }

    @Override
    public String[] getProperties() {
        return new String[] { strings[2], strings[3] };
    }

    @Override
    public Object getToolbarItem() {
        return new ImageIcon(this.getClass().getResource(strings[1]));
    }

    @Override
    public String xmlTag() {
        return strings[0];
    }
    
    /**
     * Static section for registering the tool.
     */ 
    static {
        factory.add(strings[0], FreehandTool.class);
    }
}
