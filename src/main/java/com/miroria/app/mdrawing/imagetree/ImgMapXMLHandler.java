/*
 * Parses a SAX stream into a list of DataKeys records and, optionally, a map from names to images
 * loaded as class-path resources. startElement opens a record, or loads an image when an image map
 * was set. endElement copies the text collected by characters into the newest record, or sets the
 * base path that later image lookups prepend. Before a parse, callers supply the map and list
 * through setMap and the Component through setCont. The Component is needed for resource lookup,
 * toolkit loading and MediaTracker.
 */
package com.miroria.app.mdrawing.imagetree;

import com.miroria.api.utils.ErrorReport;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ImgMapXMLHandler extends DefaultHandler
{

   /**
    * Element and attribute names, filled once by the static block. Every match below uses ==, so a
    * parser name matches only when it is the very same String instance. Index 13 only seeds
    * basePath.
    */
   private static final String strings[];

   /**
    * The map receives loaded images. The list is cleared and refilled by each parse. Passing a
    * null map makes image elements a no-op.
    */
   public void setMap(ImgHashMap imgHashMap, LinkedList linkedList)
   {
       imageMap=imgHashMap;
       dataList=linkedList;
   }

   public ImgHashMap getMap()
   {
       return imageMap;
   }

   public void startDocument()
       throws SAXException
   {
       // A caller's list is reused and cleared, so after parsing it holds only this document's
       // records. A null list is replaced by a fresh one, which only this handler then holds.
       if (dataList == null) {
         dataList=new LinkedList();
         return;
     }
     dataList.clear();
   }

   public void startElement(String str, String localName, String qName, Attributes attributes)
     throws SAXException
   {
       // Element text is collected from scratch at every tag boundary, so only text directly
       // inside a leaf element is used.
       text=new StringBuffer("");
       if ( qName == strings[11])
       {
           // The record is appended before its fields arrive, and endElement later fills whichever
           // record was opened last.
           currentData=new DataKeys();
           dataList.addLast(currentData);
           // Attributes are checked by position: names at 0, 1 and 2 must match entries 10, 7 and
           // 8 in that order. The values at 1 and 2 then become left and right. The value at 0 is
           // not read. On any mismatch the record keeps no attribute data.
           String dist = attributes.getQName(0);
           if ( dist == strings[10] )
           {
               dist = attributes.getQName(1);
               if ( dist == strings[7] )
               {
                   dist = attributes.getQName(2);
                   if ( dist == strings[8] )
                   {
                       currentData.setLeft(attributes.getValue(1));
                       currentData.setRight(attributes.getValue(2));
                       return;
                   }
               }
           }
       }
       else if ( qName == strings[12])
       {
           // The first two attribute names must match entries 9 and 10 in order. Value 0 is then
           // the map key and value 1 the resource name.
           str=attributes.getQName(0);
           if ( str == strings[9])
           {
               str=attributes.getQName(1);
               if ( str == strings[10])
               {
                   if (imageMap!=null) {
                       str=attributes.getValue(1);
                       Image image;
                       MediaTracker mediaTracker;
                       // The resource path is basePath plus the attribute value, resolved against
                       // the container's class. If no such resource exists, nothing is stored.
                       URL url=container.getClass().getResource(basePath+str);
                       if (url != null) {
                           image=container.getToolkit().getImage(url);
                           try {
                               mediaTracker=new MediaTracker(container);
                               mediaTracker.addImage(image,0);
                               // waitForID blocks the parsing thread until this one image finishes
                               // loading or fails.
                               mediaTracker.waitForID(0);
                           }
                           catch(Throwable throwable) {
                               // A failed wait is reported and the image is still wrapped and
                               // stored.
                               ErrorReport.process(throwable);
                           }
                           image=RGBAImage.create(image,container);
                           imageMap.put(attributes.getValue(0),image);
                       }
                   }
               }
           }
       }
   }

   public void endElement(String uri, String localName, String qName)
   {
       // Each field element writes into currentData, so fields must follow their record element.
       // Fields that appear before any record go into the constructor's unlisted DataKeys.
       if ( qName == strings[3] )
           currentData.setHours(text.toString());
       else if ( qName == strings[1] )
           currentData.setDist(text.toString());
       else if ( qName == strings[0] )
           currentData.setXsize(text.toString());
       else if ( qName == strings[2] )
           currentData.setYsize(text.toString());
       else if ( qName == strings[6] )
           currentData.addSubType(text.toString());
       else if ( qName == strings[5] )
           currentData.setImgBase(text.toString());
       else if ( qName == strings[4] )
          basePath=text.toString();
       // Resetting here keeps text from a closed child out of the next element's text.
       text=new StringBuffer("");
   }

   public void endDocument()
   {
   }

   /**
    * A parser may split one text run across several calls, so pieces are appended. Text is null
    * only before the first startElement.
    */
   public void characters(char chars[], int i, int j)
       throws SAXException
   {
       String s=new String(chars,i,j);
       if (text==null)
         text=new StringBuffer(s);
       else
         text.append(s);
   }
   private String describeList()
   {
       return dataList.toString();
   }
   public void setCont(Component component)
   {
       container=component;
   }
   public Component getCont()
   {
       return container;
   }
   /**
    * A recoverable parse error is rethrown, so parsing stops instead of continuing as
    * DefaultHandler would.
    */
   public void error(SAXParseException e) throws SAXParseException
   {
      throw e;
   }

    public ImgMapXMLHandler()
    {
        dataList=new LinkedList();
        // A non-null currentData keeps field elements that arrive before any record from failing.
        currentData=new DataKeys();
    }
    private DataKeys currentData;
    /**
     * The static initializer has already filled strings when this runs.
     */
    private String basePath = strings[13];
    private LinkedList dataList;
    private StringBuffer text;
    private Component container;
    private ImgHashMap imageMap;

    // decodes the string table, one entry per pass
    static {
      // The loop makes 14 passes. Each pass masks the characters of s, interns the result and
      // stores it in the next slot.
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
              // Each character is XORed with one of five key values, picked by its position modulo
              // 5.
              chars[pos]=(char)(chars[pos] ^ (pos%5 == 0 ? 56 : pos%5 == 1 ? 52 : pos%5 == 2 ? 56 : pos%5 == 3 ? 106 : 45));
              pos++;
          }
          // Interning is what allows the identity comparisons in the callbacks to match names that
          // a parser also interns.
          String value=(new String(chars)).intern();
          // step starts at -1, so only the first pass takes the default branch and fills slot 0.
          // Cases 0 to 11 fill slots 1 to 12 and advance step. Case 12 fills slot 13 and leaves
          // the loop, so all 14 slots are filled.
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
