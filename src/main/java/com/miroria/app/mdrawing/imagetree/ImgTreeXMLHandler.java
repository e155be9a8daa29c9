/*
 * Builds an ImageTree from a SAX stream by keeping a stack of open node elements. Each new node
 * becomes the root when the stack is empty, and otherwise becomes a child of the stack's top. Leaf
 * elements set fields on the current node's ImageNodeData or sizes on the tree. Nodes carrying a
 * matching first attribute can be indexed by name in nodeMap. setTree must be called before
 * parsing, and setImageMap before any image-name element.
 */
package com.miroria.app.mdrawing.imagetree;

import java.awt.Image;
import java.util.HashMap;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ImgTreeXMLHandler extends DefaultHandler
{

   /**
    * Names compared by identity (==) in the callbacks, filled by the static block below.
    */
   private static final String strings[];

   public void startDocument()
           throws SAXException
   {
       // A fresh stack per parse stops nodes from an earlier document becoming parents.
       nodeStack=new LinkedList();
   }
   public void startElement(String str, String localName, String qName, Attributes attributes)
           throws SAXException
   {
       text=new StringBuffer("");
       // Every element of this kind opens a new node, with its own new ImageNodeData attached
       // right away.
       if ( qName == strings[0] )
       {
           currentNode=new ImageTreeNode();
           currentData=new ImageNodeData();
           str=attributes.getQName(0);
           // Only when the first attribute's name matches entry 4 is the node indexed, keyed by
           // that attribute's value. Without a nodeMap nodes are not indexed.
           if ( str == strings[4] && nodeMap != null )
               nodeMap.put(attributes.getValue(0),currentNode);
           // An empty stack means a top-level node, so it replaces the tree's root. A second
           // top-level node would overwrite the first.
           if ( nodeStack.isEmpty() )
           {
               getTree().setRoot(currentNode);
               getTree().getRoot().setTreeNodeValue(currentData);
           } else
               ((ImageTreeNode)nodeStack.getLast()).setNewTreeNodeChild(currentNode).setTreeNodeValue(currentData);
           // Pushing after linking makes this node the parent of any nodes nested inside it.
           nodeStack.addLast(currentNode);
       }
       else if ( qName == strings[3] )
       {
           str=attributes.getQName(0);
           // Attribute names must match entries 2 and 1 in order. Value 0 is parsed as an Integer
           // and value 1 as a Double, and a non-numeric value throws and ends the parse.
           if ( str == strings[2] )
           {
               str=attributes.getQName(1);
               if ( str == strings[1] )
                   currentNode.getTreeNodeValue().setCenterClock(Integer.valueOf(attributes.getValue(0)),Double.valueOf(attributes.getValue(1)));
           }
       }
   }

   public void endElement(String str, String localName, String qName)
   {
       // Either of two element names closes a node. The isEmpty guard keeps an unmatched closing
       // tag from failing.
       if ( ( qName == strings[0] || qName == strings[7] ) && !nodeStack.isEmpty() )
       {
           nodeStack.removeLast();
           // After a child closes, currentNode is the parent again, so later leaf fields apply to
           // it. When the root closes, currentNode stays on the root.
           if ( !nodeStack.isEmpty() )
               currentNode=(ImageTreeNode)nodeStack.getLast();
       }
       else if ( qName == strings[11] )
           currentNode.getTreeNodeValue().setComment(text.toString());
        else if ( qName == strings[13] )
            currentNode.getTreeNodeValue().setXSize(Double.valueOf(text.toString()));
        else if ( qName == strings[5] )
            currentNode.getTreeNodeValue().setYSize(Double.valueOf(text.toString()));
        else if ( qName == strings[12] )
            currentNode.getTreeNodeValue().setXCenter(Double.valueOf(text.toString()));
        else if ( qName == strings[8] )
            currentNode.getTreeNodeValue().setYCenter(Double.valueOf(text.toString()));
        else if ( qName == strings[6] )
        {
            String str3=text.toString();
            // The element text is the image key. If the name is absent, the node gets a null image
            // but still records the name.
            Image image=(Image)imageMap.get(str3);
            currentNode.getTreeNodeValue().setImg(image);
            currentNode.getTreeNodeValue().setImgName(str3);
        }
        else if ( qName == strings[9] )
            tree.setXSizeMilliMeters(Double.valueOf(text.toString()));
        else if ( qName == strings[10] )
            tree.setYSizeMilliMeters(Double.valueOf(text.toString()));
        // Clearing text here keeps a child's text out of the parent's later text.
        text=new StringBuffer("");
    }
    public void endDocument()
    {
    }
    public void characters(char chars[], int i, int j)
        throws SAXException
    {
        // One text run may arrive in several calls, so the pieces are appended.
        String s=new String(chars,i,j);
        if (text==null)
          text=new StringBuffer(s);
        else
          text.append(s);
    }
    public void setTree(ImageTree tr)
    {
        tree=tr;
    }
    public ImageTree getTree()
    {
        return tree;
    }
    public void setImageMap(HashMap hashmap)
    {
        imageMap=hashmap;
    }
    public HashMap getImageMap()
    {
        return imageMap;
    }
    public void setNodeMap(HashMap hashmap)
    {
        nodeMap=hashmap;
    }
    public HashMap getNodeMap()
    {
        return nodeMap;
    }
    /**
     * A recoverable parse error is rethrown, so the parse stops rather than continuing past it.
     */
    public void error(SAXParseException e) throws SAXParseException
    {
       throw e;
    }
    private ImageTree tree;
    private ImageTreeNode currentNode;
    private ImageNodeData currentData;
    private LinkedList nodeStack;
    private HashMap imageMap;
    private HashMap nodeMap;
    private StringBuffer text;

    // decodes the string table, one entry per pass
    static {
      // There are 14 passes in all. Each XORs the characters of s with a five-value key cycled by
      // position, interns the result and stores it in the next slot. The default branch runs only
      // on the first pass, when step is -1, and case 12 stores slot 13 and exits.
      String[] decoded=new String[14];
      int index=0;
      String s="";
      int step=-1;
      decode:
      do {
          int current=step;
          char[] chars=s.toCharArray();
          int length=chars.length;
          int pos=0;
          while (pos < length) {
              chars[pos]=(char)(chars[pos] ^ (pos%5 == 0 ? 29 : pos%5 == 1 ? 118 : pos%5 == 2 ? 78 : pos%5 == 3 ? 66 : 87));
              pos++;
          }
          String value=(new String(chars)).intern();
          switch (current) {
            default:
              int slot=index;
              index++;
              decoded[slot]=value;
              s="";
              step=0;
              break;
            case 0:
              decoded[index++]=value;
              s="";
              step=1;
              break;

            case 1:
              decoded[index++]=value;
              s="";
              step=2;
              break;

            case 2:
              decoded[index++]=value;
              s="";
              step=3;
              break;

            case 3:
              decoded[index++]=value;
              s="";
              step=4;
              break;

            case 4:
              decoded[index++]=value;
              s="";
              step=5;
              break;

            case 5:
              decoded[index++]=value;
              s="";
              step=6;
              break;

            case 6:
              decoded[index++]=value;
              s="";
              step=7;
              break;

            case 7:
              decoded[index++]=value;
              s="";
              step=8;
              break;

            case 8:
              decoded[index++]=value;
              s="";
              step=9;
              break;

            case 9:
              decoded[index++]=value;
              s="";
              step=10;
              break;

            case 10:
              decoded[index++]=value;
              s="";
              step=11;
              break;

            case 11:
              decoded[index++]=value;
              s="";
              step=12;
              break;

            case 12:
              decoded[index++]=value;
              break decode;
          }
      } while(true);
      strings=decoded;
    }

}
