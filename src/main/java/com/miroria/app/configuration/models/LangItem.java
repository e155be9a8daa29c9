package com.miroria.app.configuration.models;

/**
 * A text of the user's language table: its DNA number and the text.
 */
public class LangItem {
    private int dna;
    private String str;

    public int getDna() {
        return dna;
    }

    public void setDna(int dna) {
        this.dna = dna;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
