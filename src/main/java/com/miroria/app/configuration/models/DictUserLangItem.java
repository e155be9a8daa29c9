package com.miroria.app.configuration.models;

/**
 * A table and column name pair with a block and a DNA number.
 */
public class DictUserLangItem extends DataBaseItem{

    /**
     * Setter and getter.
     */
    private int block;

    /**
     * Setter and getter.
     */
    private int dna;

    /**
     * Constructor.
     * @param tname The table name.
     * @param cname The column name.
     */
    public DictUserLangItem(String tname, String cname) {
        super(tname, cname);
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public int getDna() {
        return dna;
    }

    public void setDna(int dnaTitle) {
        this.dna = dnaTitle;
    }

    public void setTname( String tname ){
        this.tname = tname;
    }

    public void setCname( String cname ){
        this.cname = cname;
    }

}
