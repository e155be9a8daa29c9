package com.miroria.app.query;

/** A node of an image-search tree: its id, its parent's id and its name. */
class QueryNode {
    final QueryTreePanel owner;
    int id;
    int nodeId;
    int parentId;
    String name;

    QueryNode(QueryTreePanel owner, int nodeId, int parentId, String name) {
        this.owner = owner;
        this.id = nodeId;
        this.nodeId = nodeId;
        this.parentId = parentId;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
