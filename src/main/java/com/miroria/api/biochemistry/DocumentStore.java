package com.miroria.api.biochemistry;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.XSDDocReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * A small class to save and load documents, supporting persistence of version information.
 */

class DocumentStore
{
    /**
     * Attempts to load a named document.
     *
     * @param name The name of the document in the database
     * @param version the version of the document; if this is 0 or less the query
     *  is extended and the name is bound a second time.
     * @return the loaded document, or null if none was found.
     */

    static Document loadDocument( String name, int version, String XSDLocation ) throws Exception
    {
        StringBuilder person = new StringBuilder( strings[6] );
        Document doc = null;

        if( version <= 0 )
            person.append( strings[7] );
        else
            person.append( "" );

        PreparedStatement pstmt = AGlobal.getConnection().prepareStatement(person.toString());

        pstmt.setString( 1, name );

        if( version <= 0 )
            pstmt.setString( 2, name );

        ResultSet rs = pstmt.executeQuery();
        String xml = null;

        if( rs.next() )
            xml = rs.getString(1);

        rs.close();
        pstmt.close();

        if( xml == null )
            return( null );

        ByteArrayInputStream bais = new ByteArrayInputStream( xml.getBytes() );
        doc = XSDDocReader.read( bais, XSDLocation );

        return( doc );
    }

    /**
     * Attempts to save a document.
     *
     * @param name The name of the document in the database
     * @return the new version number of the document being saved.
     */

    static int saveDocument( String name, String author, String description, Document doc ) throws Exception
    {
        PreparedStatement pstmt = AGlobal.getConnection().prepareStatement(strings[0]);

        pstmt.setString( 1, name );
        ResultSet rs = pstmt.executeQuery();
        rs.next();
        int version = rs.getInt(1) + 1;
        rs.close();
        pstmt.close();

        pstmt = AGlobal.getConnection().prepareStatement(strings[5]);
        pstmt.setString(1, name);
        pstmt.setInt(2, version );
        pstmt.setDate(3,new Date(new java.util.Date().getTime()));
        pstmt.setString(4, author);
        pstmt.setString(5, description);
        TransformerFactory tf = TransformerFactory.newInstance();

        tf.setAttribute( strings[3], 4 );

        Transformer tfm = tf.newTransformer();

        tfm.setOutputProperty( strings[1], strings[2] );
        tfm.setOutputProperty( strings[4], "" );

        DOMSource domSource = new DOMSource( doc );
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamResult streamResult = new StreamResult( baos );

        tfm.transform( domSource, streamResult );
        System.out.println( baos.toString() );
        pstmt.setString( 6, baos.toString() );
        pstmt.executeUpdate();
        AGlobal.getConnection().commit();

        return( version );
    }

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Reverses the XOR encoding of the string constants of this class.
     */

    private static String decode( String s )
    {
        char [] array = s.toCharArray();

        for( int i = 0; i < array.length; i++ )
        {
            int key;

            switch( i % 5 )
            {
            case 0:
                key = 44; break;
            case 1:
                key = 37; break;
            case 2:
                key = 90; break;
            case 3:
                key = 125; break;
            default:
                key = 126; break;
            }

            array[i] = (char)(array[i] ^ key);
        }

        return( new String(array).intern() );
    }
}
