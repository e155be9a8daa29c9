/*
 * Pulls measurement values out of a parsed DICOM report and writes them through the shared
 * `Parser`. `processItems` walks the items under key 1451 and reads each item's concept name,
 * found under 1322 then 93. Items named `strings[2]` go to `sendValues`. There, a child named
 * `strings[0]` selects the parser's mapping-entry list for its node ID. A child whose 91 value is
 * in `parser.names` goes to `parser.parseFetus`. Later children named `strings[1]` have their
 * value and modifier stored for every entry in the selected list.
 */
package com.miroria.api.mdata.dicom;

import com.archimed.dicom.DicomObject;
import com.miroria.api.mdata.Measurement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <code>UserMeasurements</code> extracts the user measurements
 */
public class UserMeasurements {

    /**
     * Constructor.
     */
    UserMeasurements( Parser parser ) {
        // The parser supplies `entries`, `names`, `measurement` and `parseFetus`, all used while
        // walking items.
        this.parser = parser;
    }

    void processItems( DicomObject dicom ) {

        try {

            DicomObject content;
            DicomObject item;
            String name;
            // With zero items the loop does nothing and no values are sent.
            int nrItems = dicom.getSize( 1451 );

            for ( int i = 0; i < nrItems; i++ ) {

                // get the content sequences..

                item = (DicomObject) dicom.get( 1451, i );

                // get the item name (concept name)

                name = null;
                content = (DicomObject) item.get( 1322 );
                if ( content.getSize( 93 ) > 0 ) {
                    name = content.getS( 93 );
                }

                // it's what we are looking for ?

                if ( name != null && name.equals( strings[2] ) ) {

                    // yes! process the measurements items in it

                    sendValues( item );

                }
            }

        } catch ( Exception ex ) {

            // Any exception ends the walk; values already stored stay stored and later items are
            // skipped.
            ex.printStackTrace();

        }

    }

    void sendValues( DicomObject dicom ) throws Exception {

        DicomObject item;

        int nrItems = dicom.getSize( 1451 );
        // The selected list carries over to later siblings until another region start replaces it,
        // so child order decides where values go.
        ArrayList fieldValues = null;

        for ( int i = 0; i < nrItems; i++ ) {

            //  process the item content sequences..

            item = (DicomObject) dicom.get( 1451, i );
            DicomObject ContentSequence = (DicomObject) item.get( 1322 );
            if ( ContentSequence != null ) {

                // get the item name (concept name)

                String name = null;

                if ( ContentSequence.getSize( 93 ) > 0 ) {
                    name = ContentSequence.getS( 93 );
                }

                // is it the start of a region?

                if ( name != null && name.equals( strings[0] ) ) {

                    String nodeID = item.getS( 1327 );

                    // If the lookup gives null, storing is off until the next region start.
                    fieldValues = parser.entries.get( nodeID );
                    continue;

                }

                // a node listed by the parser is handed over to it

                if ( ContentSequence.getSize( 91 ) > 0 ) {
                    String cName = ContentSequence.getS( 91 );
                    if ( cName != null && parser.names.contains( cName ) ) {
                        String nodeID = item.getS( 1327 );
                        // Skips to the next child so a fetus node is never also read as a
                        // measurement.
                        parser.parseFetus( nodeID );
                        continue;
                    }
                }

                // inside a region: store its measurements

                if ( fieldValues != null ) {

                    // bailouts

                    if ( name == null || !name.equals( strings[1] ) ) {

                        // Only children named `strings[1]` carry values; other names are passed
                        // over even inside a region.
                        continue;

                    }

                    //  get the measurement content

                    DicomObject measurement = (DicomObject) item.get( 1440 );

                    if ( measurement != null ) {

                        String modifier;

                        // Non-numeric text throws here, ends `sendValues` and reaches the catch in
                        // `processItems`.
                        double value = Double.parseDouble( measurement.getS( 1329 ) );

                        modifier = ( (DicomObject) measurement.get( 1321 ) ).getS( 93 );

                        // A missing modifier is stored as the empty string.
                        if ( modifier == null ) {
                            modifier = "";

                        }
                        // Zero and negative values are dropped; for example, 0.0 is skipped and
                        // 12.5 is stored.
                        if ( value > 0 ) {

                            Iterator iterator = fieldValues.iterator();
                            MappingEntry fieldValue;

                            while ( iterator.hasNext() ) {

                                fieldValue = (MappingEntry) iterator.next();

                                // Every entry gets the same value; a list of three entries gives
                                // three `setValue` calls, each with its own flag and key.
                                parser.measurement.setValue( fieldValue.flag, fieldValue.key, modifier, value );

                            }
                        }
                    }
                }
            }
        }
    }

    Parser parser;

    private static final String[] strings;

    static {
        String[] encoded = { "", "", "" };
        strings = new String[encoded.length];
        for ( int n = 0; n < encoded.length; n++ ) {
            char[] chars = encoded[n].toCharArray();
            for ( int k = 0; k < chars.length; k++ ) {
                // Same decoding scheme as in `SRMeasurement`, with a five-value key of 70, 125,
                // 13, 100 and 91.
                chars[k] ^=
                        ( k % 5 == 0 ? 70 : ( k % 5 == 1 ? 125 : ( k % 5 == 2 ? 13 : ( k % 5 == 3 ? 100 : 91 ) ) ) );
            }
            strings[n] = ( new String( chars ) ).intern();
        }
    }
}
