/*
 * A HashMap filled by SAX-parsing an XML file with an ImgMapXMLHandler, which receives this map,
 * the field list and a component. Parsing uses the same parser setup as ImageTree, adds to the
 * current contents without clearing them, and reports failures through ErrorReport without
 * returning any status.
 */
package com.miroria.app.mdrawing.imagetree;

import com.miroria.api.utils.ErrorReport;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ImgHashMap extends HashMap {

    private SAXParserFactory saxParserFactory;

    private SAXParser saxParser;

    private ImgMapXMLHandler xmlHandler;

    private LinkedList fieldList;


    /**
     * Does nothing when either argument is null; a failure mid-parse keeps whatever the handler
     * had already added.
     */
    public void buildFromXML(File file, Component cont){
        if((file==null)||(cont == null))
            return;

        try {
            this.saxParserFactory=SAXParserFactory.newInstance();
            this.saxParserFactory.setValidating( true);
            this.saxParserFactory.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            this.saxParserFactory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
            this.saxParserFactory.setXIncludeAware(false);

            this.saxParser=this.saxParserFactory.newSAXParser();
            this.xmlHandler=new ImgMapXMLHandler();
            // The handler gets the list held at call time, so a replacement list must be set
            // through setFieldList before this call.
            this.xmlHandler.setMap(this, this.fieldList);
            this.xmlHandler.setCont( cont);
            this.saxParser.parse(file, this.xmlHandler);

        }
        catch(Throwable e){ErrorReport.process(e);
                return;}
    }


    /**
     * Starts with an empty list so the handler receives a non-null list unless setFieldList(null)
     * is called.
     */
    public ImgHashMap(){
        super();
        this.fieldList=new LinkedList();
    }

    public void setFieldList(LinkedList fieldList){
        this.fieldList=fieldList;
    }

    public LinkedList getFieldList(){
        return this.fieldList;
    }

}
