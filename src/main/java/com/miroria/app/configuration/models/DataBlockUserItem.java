package com.miroria.app.configuration.models;

import org.w3c.dom.Document;

/**
 * Stores the contents and settings of a data block.
 */
public class DataBlockUserItem {

    /**
     * Setter and getter.
     */
    private Document contents=null;

    /**
     * Setter and getter.
     */
    private int dnaTitle;

    /**
     * Setter and getter.
     */
    private boolean doPrint;

    /**
     * Setter and getter.
     */
    private String beforeField;

    public Document getContents(){
        return contents;
    }

    public void setContents(Document contents){
        this.contents=contents;
    }

    public int getDnaTitle(){
        return dnaTitle;
    }

    public void setDnaTitle(int dna){
        this.dnaTitle=dna;
    }

    public boolean isDoPrint() {
        return doPrint;
    }

    public void setDoPrint(boolean doPrint) {
        this.doPrint = doPrint;
    }

    public String getBeforeField() {
        return beforeField;
    }

    public void setBeforeField(String beforeField) {
        this.beforeField = beforeField;
    }
}
