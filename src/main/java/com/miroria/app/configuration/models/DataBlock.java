/*
 * Mutable holder for one data block's type name, details, description, block number and title
 * number, each read and written through a plain getter and setter with no checks, so the strings
 * stay null and the numbers zero until set.
 */
package com.miroria.app.configuration.models;

/**
 * Stores details about a data block.
 */
public class DataBlock{

    /**
     * Setter and getter.
     */
    private String typeName;

    /**
     * Setter and getter.
     */
    private String details;

    /**
     * Setter and getter.
     */
    private int dnaTitle;

    /**
     * Setter and getter.
     */
    private int block;

    /**
     * Setter and getter.
     */
    private String description;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Returns 0 when setDnaTitle was never called.
     */
    public int getDnaTitle(){
        return dnaTitle;
    }

    public void setDnaTitle(int dnaTitle) {
        this.dnaTitle = dnaTitle;
    }

    public int getBlock() {
        return block;
    }

    /**
     * Stores any int as given; no range is enforced here.
     */
    public void setBlock(int block) {
        this.block = block;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
