package com.miroria.app.configuration.models;

/**
 * Holds a block name and its ID.
 */
public class BlockItem {

    String name;
    int block;

    /**
     * Constructor.
     * @param value The block name.
     * @param id The block ID.
     */
    public BlockItem(String value, int id) {
       this.name=value;
       this.block=id;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Retrieves the block ID.
     * @return {@code int}
     */
    public int getBlock() {
        return this.block;
    }

}
