package com.miroria.api.mdata;

import com.miroria.api.mdata.util.AbstractMeasurement;

import java.io.File;
import java.util.Map;

/**
 * A connection to an ultrasound machine (or another measurement source): it receives the measured values of an
 * examination, keeps them per fetus, and tells its user when a set has arrived.
 */
public interface Measurement {

    /** The side of a follicle. */
    enum Side {
        RIGHT, LEFT;

        /** Finds the side named in a text such as a laterality code; null if it names none. */
        public static Side getInstance(String text) {
            if (text == null)
                return null;
            String t = text.toUpperCase();
            for (Side side : values()) {
                if (t.contains(side.name()))
                    return side;
            }
            return null;
        }
    }

    /** Opens the connection to the machine; the user is told of each received set of values. */
    boolean initialise(MeasurementUser user) throws Exception;

    /** Closes the connection. */
    void stop();

    /** 1 if the program asks the machine for data (requestData), 2 if the machine sends it unasked, else 0. */
    int getInterfaceType();

    /** Asks the machine for the data of the given examination. */
    boolean requestData(String type, String query);

    /** Parses a recorded transmission and returns the values it holds as text. */
    String processFile(File file);

    MeasurementUser getUser();

    void clear();

    boolean hasData();

    /** Selects the fetus the following values belong to. */
    void setFetus(short fetus);

    /** Stores a value; the flag tells a fetal (1) from another (0) value. */
    void setValue(int flag, String name, String unit, double value);

    /** Stores one of several values of the same name. */
    void setValue(int flag, String name, String unit, double value, int index);

    default void setValue(boolean flag, String name, String unit, double value) {
        setValue(flag ? 1 : 0, name, unit, value);
    }

    /** The value of that name, NaN if none was received. */
    double getValue(String name);

    /** The value of that name in that unit, NaN if none was received. */
    double getValue(String name, String unit);

    /** The follicle counts by follicle size. */
    Map<Integer, AbstractMeasurement.FollicleData> getFollicles();
}
