/*
 * Holds one block's id, name, label, numeric kind, size and byte payload as public mutable fields;
 * the payload array reference is stored as passed, not copied.
 */
package com.miroria.api.print;

public class BlockDef {
    public int blockId;
    public int size;
    public String name;
    public String label;
    public int kind;
    public byte[] payload;
    public static boolean enabled;

    public BlockDef(int blockId, String name, String label, int kind, int size, byte[] data) {
        this.blockId = blockId;
        this.name = name;
        this.label = label;
        this.kind = kind;
        this.payload = data;
        this.size = size;
    }

    /**
     * Short form sets only id and payload, so name and label stay null and kind and size stay 0.
     */
    public BlockDef(int blockId, byte[] data) {
        this.blockId = blockId;
        this.payload = data;
    }
}
