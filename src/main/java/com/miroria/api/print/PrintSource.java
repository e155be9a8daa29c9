/*
 * Declares the lookups a print run needs: sequence entries by string tag, blocks by id from two
 * separate lookups, and a per-tag boolean check, plus a mutable sequence record type.
 */
package com.miroria.api.print;

import java.util.Collection;

public interface PrintSource {

    Collection<SequenceEntry> getSequences(String tag);

    BlockDef getBlock(int id);

    BlockDef getUserBlock(int id);

    boolean isFetal(String tag);

    /**
     * Pairs an int id with a string value; parent is not set by the constructor and stays 0 until
     * setParent is called.
     */
    class SequenceEntry {
        private int seqId;
        private String dataValue;
        private int parent;

        public SequenceEntry(int seqId, String dataValue) {
            this.seqId = seqId;
            this.dataValue = dataValue;
        }

        public int getSeqId() {
            return seqId;
        }

        public void setSeqId(int seqId) {
            this.seqId = seqId;
        }

        public String getDataValue() {
            return dataValue;
        }

        public void setDataValue(String dataValue) {
            this.dataValue = dataValue;
        }

        public int getParent() {
            return parent;
        }

        public void setParent(int parent) {
            this.parent = parent;
        }
    }
}
