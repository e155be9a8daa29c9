/*
 * Registers the transaction package's message classes with a serialization driver. Each class gets
 * an alias taken from a private string table, one NamedValue field is renamed, another is written
 * as an attribute, and two custom converters are installed. The table is filled once by the static
 * initializer when the class loads, so it is complete before setParameters can read it.
 * setParameters only writes settings into the driver passed in and keeps no state of its own.
 */
package com.miroria.api.framework.xml.transaction;

import com.miroria.api.framework.xml.comms.SerializationParameterSetter;
import com.miroria.api.framework.xml.serialize.AbstractObjectSerializerBase;
import com.miroria.api.utils.SDate;

/**
 * Configures a xml serialization driver to serialize the transaction objects defined in this package.
 * 
 */
public class TransactionSerializationParameterSetter implements SerializationParameterSetter {

    /**
     * Each alias and field name is looked up by index in stringTable, and the indices are not used
     * in order, so moving an entry changes which class gets which name. The driver must be
     * non-null and must return a serialization driver, since both converters read its mapper.
     */
    public void setParameters(AbstractObjectSerializerBase driver) {
        
        driver.alias(stringTable[8], CancelTransaction.class);
        driver.alias(stringTable[0], TransactionStatusQuery.class);
        driver.alias(stringTable[9], TransactionStatusReport.class);

        driver.alias(stringTable[4], NamedValue.class);
        // Index 4 is used both as the alias of NamedValue and as the name of the field renamed to
        // index 5, so editing that entry affects both.
        driver.aliasField(stringTable[5], NamedValue.class, stringTable[4]);
        driver.useAttributeFor(NamedValue.class,  stringTable[3]);
        // The converter takes the mapper and reflection provider from the same driver being
        // configured, so it is tied to this driver instance.
        driver.registerConverter (
            new NamedValueConverter(
            	driver.getSerializationDriver().getMapper(),
            	driver.getSerializationDriver().getReflectionProvider()
            ) 
        );        
        driver.alias(stringTable[1], DataQueryInfo.class);

        // This converter takes only the mapper, unlike the NamedValue converter above, which also
        // needs the reflection provider.
        driver.registerConverter (new AttributeSetConverter(driver.getSerializationDriver().getMapper()) );
        driver.alias(stringTable[6], DataQueryResponse.class);
        driver.alias(stringTable[7], AttributeSet.class);
        driver.alias(stringTable[2], SDate.class);
    }
    /**
     * Holds ten names at indices 0 to 9. The static initializer below fills it, and nothing else
     * in this class writes to it.
     */
    private static final String[] stringTable;
    // Decodes the XOR-encoded string table, one entry per state
    static {
        String[] out = new String[10];
        String[] target = out;
        int i = 0;
        String newString = "";
        // state starts at -1 so the first round lands in the default case, which fills index 0.
        // Each later case stores into the current index, then sets the next index and state, so
        // slots fill in order from 0 through 9.
        int state = -1;
        decode: while (true) {
            int currentState = state;
            char[] chars = newString.toCharArray();
            int length = chars.length;
            int position = 0;
            int remaining = length;
            char[] buffer = chars;
            int pass;
            // A one-character input goes straight to the key pass. Any other length, including
            // zero, goes first to the end check.
            if (length == 1) {
                pass = 0;
            } else {
                pass = 1;
            }
            while (true) {
                if (pass == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char c = work[offset];
                        int key;
                        // The key repeats every five characters and is chosen by position % 5, so
                        // position must count from the start of the buffer.
                        switch (position % 5) {
                            case 0:
                                key = 83;
                                break;
                            case 1:
                                key = 127;
                                break;
                            case 2:
                                key = 85;
                                break;
                            case 3:
                                key = 77;
                                break;
                            default:
                                key = 23;
                                break;
                        }
                        work[offset] = (char) (c ^ key);
                        position++;
                        if (remaining != 0) {
                            break;
                        }
                        work = buffer;
                        offset = remaining;
                    }
                    pass = 1;
                    continue;
                }
                // Once position reaches the length, the buffer becomes an interned string. The
                // switch on the state captured at the top of the round decides which slot receives
                // it.
                if (remaining <= position) {
                    String decoded = new String(buffer).intern();
                    switch (currentState) {
                        case 0:
                            target[i] = decoded;
                            target = out;
                            i = 2;
                            newString = "";
                            state = 1;
                            continue decode;
                        case 1:
                            target[i] = decoded;
                            target = out;
                            i = 3;
                            newString = "";
                            state = 2;
                            continue decode;
                        case 2:
                            target[i] = decoded;
                            target = out;
                            i = 4;
                            newString = "";
                            state = 3;
                            continue decode;
                        case 3:
                            target[i] = decoded;
                            target = out;
                            i = 5;
                            newString = "";
                            state = 4;
                            continue decode;
                        case 4:
                            target[i] = decoded;
                            target = out;
                            i = 6;
                            newString = "";
                            state = 5;
                            continue decode;
                        case 5:
                            target[i] = decoded;
                            target = out;
                            i = 7;
                            newString = "";
                            state = 6;
                            continue decode;
                        case 6:
                            target[i] = decoded;
                            target = out;
                            i = 8;
                            newString = "";
                            state = 7;
                            continue decode;
                        case 7:
                            target[i] = decoded;
                            target = out;
                            i = 9;
                            newString = "";
                            state = 8;
                            continue decode;
                        // State 8 fills the last slot, index 9, and only then is the array
                        // assigned to stringTable, which ends the loop. No other path assigns
                        // stringTable.
                        case 8:
                            target[i] = decoded;
                            stringTable = out;
                            break decode;
                        default:
                            target[i] = decoded;
                            target = out;
                            i = 1;
                            newString = "";
                            state = 0;
                            continue decode;
                    }
                }
                pass = 0;
            }
        }
    }
}
