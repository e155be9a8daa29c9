package org.talrilia;

import java.util.ArrayList;
import java.util.StringTokenizer;

class CsvIntParser {
    ///The Trim1Risk that owns this instance
    final Trim1Risk owner;

    ///This instance's own list of parsed values
    ArrayList<Integer> values;

    ///The label identifying this value list
    String label;

    ///Create an instance
    ///@param mom The owner
    ///@param tag The label of the value list
    CsvIntParser(Trim1Risk mom, String tag){
        super();
        owner = mom;
        values = new ArrayList<Integer>();
        label = tag;
    }

    ///Parse a given string that is a comma-separated list of integers into the values;
    ///tokens that are not numbers are reported to the error list
    ///@param vals The comma-separated String of values
    void parseValues(String vals){
        boolean zh = Trim1Risk.skipChecks;
        StringTokenizer st = new StringTokenizer(vals,",");
        while ( st.hasMoreTokens() ) {
            try {
                String token = st.nextToken();
                token = token.trim();
                Integer tvalue = Integer.valueOf( token );
                values.add( tvalue );
                continue;
            } catch (NumberFormatException nfe){
                Trim1Risk.errors.add( nfe.getMessage() );
                if (!zh) continue;
            }
            break;
        }
    }
}
