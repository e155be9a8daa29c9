/*
 * A node of a first-child/next-sister tree: it holds its ImageNodeData, a link to its first child
 * and a link to its next sister, so a node's children are the chain starting at its child. The add
 * methods append at the end of that chain by walking sister links recursively and return the added
 * node.
 */
package com.miroria.app.mdrawing.imagetree;


public class ImageTreeNode  {


    private ImageNodeData value;


    private ImageTreeNode child;


    private ImageTreeNode nextSister;



/**
 * Fresh data keeps getTreeNodeValue non-null.
 */
public ImageTreeNode (){

        this.value= new ImageNodeData();
    this.child=null;
    this.nextSister=null;

}



/**
 * val is kept only when subTypeMode is 0 and val is non-null; otherwise a new empty ImageNodeData
 * is used.
 */
public ImageTreeNode (ImageNodeData val){
    int _imv=ImageNodeData.subTypeMode;
    if( _imv==0 ) {
    if(  val!=null ) {
    this.value=val;

   this.child=null;
   this.nextSister=null;
   return;
    }
}

this.value=new ImageNodeData();
this.child=null;
this.nextSister=null;
}



/**
 * newNode becomes the first child if there is none, otherwise it is appended after the last sister
 * of the existing child.
 */
public  ImageTreeNode setNewTreeNodeChild (ImageTreeNode newNode){
    int _imv=ImageNodeData.subTypeMode;
    if( _imv==0 ) {
        if( this.child==null ) {
    this.child=newNode;
            if( _imv==0 ) {
return newNode  ;}
}
    this.child.setNewTreeNodeSister(newNode);

}

    return newNode  ;}


/**
 * Wraps data in a new node first, so in mode 0 null data still yields a node with fresh data.
 */
public  ImageTreeNode setNewTreeNodeChild (ImageNodeData data){

    int _imv=ImageNodeData.subTypeMode;
    ImageTreeNode newNode=new ImageTreeNode ( data );

    if( _imv==0 ) {
        if( this.child==null ) {
   this.child=newNode;
            if( _imv==0 ) {
return newNode ;}
}
   this.child.setNewTreeNodeSister( newNode );

}

return newNode ;}

/**
 * Recurses once per existing sister to reach the end of the chain.
 */
public   ImageTreeNode setNewTreeNodeSister (ImageTreeNode newNode ){
    int _imv=ImageNodeData.subTypeMode;
    if( _imv==0 ) {
    if( this.nextSister==null ) {
    this.nextSister=newNode;
if( _imv==0 ) {
    return  newNode  ;}
}

this.getNextSister().setNewTreeNodeSister(newNode);

}

return newNode  ;}


public     ImageTreeNode setNewTreeNodeSister ( ImageNodeData dat ){

    int _imv=ImageNodeData.subTypeMode;

    ImageTreeNode newNode=new ImageTreeNode ( dat );

    if( _imv==0 ) {
    if( this.nextSister==null ) {
    this.nextSister=newNode;
if( _imv==0 ) {
    return newNode;}
}

this.getNextSister().setNewTreeNodeSister(newNode );

}

    return newNode;}

/**
 * null is stored as given; ImageTree's Swing and paint code call methods on the data directly.
 */
public void setTreeNodeValue ( ImageNodeData dat ){

this.value=dat;

}

public ImageNodeData getTreeNodeValue (){

return this.value;

}

public   ImageTreeNode getChild (){

return this.child;

}

public   ImageTreeNode getNextSister (){
return this.nextSister;}


/**
 * Replaces the whole child chain, since sisters hang off the first child.
 */
public void setChild ( ImageTreeNode child)
{ this.child =child;}


   }
