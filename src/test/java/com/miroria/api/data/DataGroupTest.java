/*
 * Checks that DataMap treats keys without regard to case for putAll, get, containsKey and remove.
 * Also checks that a FieldValue holding a Double shows that number as its text.
 */
package com.miroria.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DataGroupTest {

    @Test
    public void putAllFindsEntriesInAnyCase() {
        Map<String, Integer> fields = new HashMap<String, Integer>();
        fields.put("CRL", 45);
        DataMap<Integer> map = new DataMap<Integer>();
        map.putAll(fields);
        assertEquals(Integer.valueOf(45), map.get("crl"));
        assertTrue(map.containsKey("Crl"));
        // Removing with the original case returns 45 and empties the map, so putAll kept no second
        // copy under another case.
        assertEquals(Integer.valueOf(45), map.remove("CRL"));
        assertTrue(map.isEmpty());
    }

    @Test
    public void fieldValueShowsTheTextOfItsActualValue() {
        FieldValue field = new FieldValue(null, "crl").setValue(Double.valueOf(45.5));
        assertEquals("45.5", field.getValueRepresentation());
        assertTrue(field.getFieldValueString().endsWith("45.5"));
    }
}
