/*
 * Pairs a string with its own map of text attributes for use in attributed text. Each constructor
 * fills a new HashMap, either copied from a caller's map or seeded with a font and an optional
 * colour, and toString returns the raw string.
 */
package com.miroria.api.print.framework;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

public class TextChunk {
    String text;
    HashMap<AttributedCharacterIterator.Attribute, Object> attributes;

    public TextChunk(String text, Map<AttributedCharacterIterator.Attribute, Object> attributes) {
        this.text = text;
        this.attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();
        // putAll copies the entries into this chunk's own map, so later changes to the caller's
        // map do not reach this chunk.
        this.attributes.putAll(attributes);
    }

    public TextChunk(String text, Font font) {
        this.text = text;
        this.attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();
        this.attributes.put(TextAttribute.FONT, font);
    }

    public TextChunk(String text, FontItem fontItem) {
        this.text = text;
        this.attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();
        // The FontItem itself is stored under TextAttribute.FONT, and a FOREGROUND entry is added
        // only when its colour is non-null.
        this.attributes.put(TextAttribute.FONT, fontItem);
        Color c = fontItem.colour;
        if (c != null)
            this.attributes.put(TextAttribute.FOREGROUND, fontItem.colour);
    }

    public String toString() {
        return text;
    }
}
