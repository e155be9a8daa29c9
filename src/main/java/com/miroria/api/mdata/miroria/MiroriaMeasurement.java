/*
 * Fetches the values for one identifier from a source shared by every instance and sorts each into
 * the accession number, the fetus, the follicle list or a plain named value. The source is an
 * SQLSource built in the static initialiser, so every instance queries the same one; initialise
 * must run before requestData.
 */
package com.miroria.api.mdata.miroria;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.miroria.source.SQLSource;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.mdata.util.Value;
import com.miroria.api.utils.AResource;

import java.util.Collection;

/**
 * Measurement collection that retrieves its measurements from the SQL database.
 */
public class MiroriaMeasurement extends AbstractMeasurement
{
    /**
     * Shared by all instances and assigned only once, in the static initialiser.
     */
    private static MeasurementSource source;

    /** Incremented on initialisation when verbose is set. */
    public static int count = 0;

    @Override
    public boolean initialise(MeasurementUser user) throws Exception
    {
        // The user is registered by the superclass before the contents are cleared; this returns
        // true whenever that call does not throw.
        super.initialise(user);
        clear();

        if (AResource.verbose)
            count++;

        return true;
    }

    @Override
    public int getInterfaceType()
    {
        return 1;
    }

    /**
     * Request data from the measurement source.
     *
     * @param type Identifier passed to the measurement source.
     * @param query Not used.
     * @return True if any data was received.
     */
    @Override
    public boolean requestData(String type, String query)
    {
        // Clearing first makes the result reflect only this request, never an earlier one.
        clear();
        Collection<Value> measurements = source.getMeasurements(type);
        for (Value value : measurements) {
            // The matching value is compared ignoring case, and its units field, not its value,
            // holds the accession number.
            if (value.getName().equalsIgnoreCase(strings[0])) {
                setAccessionNumber(value.getUnits());
            } else {
                // A negative tp means the value has no fetus; a non-negative one also makes the
                // value below be stored with 1 instead of 0.
                if (value.getTp() >= 0) {
                    setFetus(value.getTp());
                }

                if (value.getName().startsWith(strings[1])) {
                    Measurement.Side side = Measurement.Side.getInstance(value.getName());
                    // One follicle is added per counted value, all with the same truncated size,
                    // so 12.7 with getnValues 3 adds three follicles of 12.
                    for (int i = 0; i < value.getnValues(); i++) {
                        addFollicle((int)value.getValue(), side);
                    }
                } else {
                    setValue((short)(value.getTp() >= 0 ? 1 : 0), value.getName(), value.getUnits(), value.getValue());
                }
            }
        }

        return hasData();
    }

    private static final String[] strings;
    static
    {
        String[] encoded = { "", "" };
        String[] strs = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each character is XORed with a key picked by its position modulo 5, and the result
            // is interned.
            char[] ca = encoded[index].toCharArray();
            for (int n = 0; n < ca.length; n++) {
                int key;
                switch (n % 5) {
                    case 0:
                        key = 122;
                        break;

                    case 1:
                        key = 16;
                        break;

                    case 2:
                        key = 56;
                        break;

                    case 3:
                        key = 37;
                        break;

                    default:
                        key = 87;
                        break;
                }
                ca[n] = (char)(ca[n] ^ key);
            }
            strs[index] = new String(ca).intern();
        }
        strings = strs;
        // The source is created only after the strings array is ready.
        source = new SQLSource();
    }
}
