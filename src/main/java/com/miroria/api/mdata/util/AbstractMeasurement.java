package com.miroria.api.mdata.util;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.MeasurementUser;

import java.io.File;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The shared base of the machine importers: keeps the received values per fetus, the follicle counts and the
 * accession number of the examination, and the user to tell when data has arrived.
 */
public abstract class AbstractMeasurement implements Measurement {

    /** Turns on the diagnostic output of the importers. */
    public static boolean debugMode;

    /** The number of follicles of one size on each side. */
    public static class FollicleData {
        private int left;
        private int right;

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }
    }

    private MeasurementUser user;
    private short fetus;
    private String accessionNumber;
    private final Map<String, Value> values = new LinkedHashMap<String, Value>();
    private final Map<Integer, FollicleData> follicles = new TreeMap<Integer, FollicleData>();

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        this.user = user;
        return true;
    }

    @Override
    public void stop() {
    }

    @Override
    public int getInterfaceType() {
        return 0;
    }

    @Override
    public boolean requestData(String type, String query) {
        return false;
    }

    @Override
    public String processFile(File file) {
        return "";
    }

    @Override
    public MeasurementUser getUser() {
        return user;
    }

    public void setUser(MeasurementUser user) {
        this.user = user;
    }

    @Override
    public void clear() {
        values.clear();
        follicles.clear();
        fetus = 0;
        accessionNumber = null;
    }

    @Override
    public boolean hasData() {
        return !values.isEmpty() || !follicles.isEmpty();
    }

    @Override
    public void setFetus(short fetus) {
        this.fetus = fetus;
    }

    public short getFetus() {
        return fetus;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    @Override
    public void setValue(int flag, String name, String unit, double value) {
        setValue(flag, name, unit, value, 0);
    }

    @Override
    public void setValue(int flag, String name, String unit, double value, int index) {
        if (name == null)
            return;
        String key = fetus + "\t" + name + "\t" + index;
        values.put(key, new Value(name, flag != 0 ? fetus : -1, value, unit));
    }

    @Override
    public double getValue(String name) {
        return getValue(name, null);
    }

    @Override
    public double getValue(String name, String unit) {
        for (Value v : values.values()) {
            if (v.getName().equals(name) && (unit == null || unit.equals(v.getUnits())))
                return v.getValue();
        }
        return Double.NaN;
    }

    /** Counts a follicle of the given size (in mm) on one side. */
    public void addFollicle(int size, Side side) {
        FollicleData data = follicles.get(Integer.valueOf(size));
        if (data == null) {
            data = new FollicleData();
            follicles.put(Integer.valueOf(size), data);
        }
        if (side == Side.LEFT)
            data.left++;
        else if (side == Side.RIGHT)
            data.right++;
    }

    @Override
    public Map<Integer, FollicleData> getFollicles() {
        return follicles;
    }

    public void dump() {
        dump(System.out);
    }

    /** Writes the received values, one a line: fetus, name, value, unit; then the follicles. */
    public void dump(PrintStream out) {
        if (accessionNumber != null)
            out.println(accessionNumber);
        for (Value v : values.values())
            out.println(v.getTp() + "\t" + v.getName() + "\t" + v.getValue() + "\t" + v.getUnits());
        for (Map.Entry<Integer, FollicleData> e : follicles.entrySet())
            out.println(e.getKey() + "\t" + e.getValue().left + "\t" + e.getValue().right);
    }

    /** Writes a diagnostic line when debugging. */
    public void log(String text) {
        if (debugMode)
            System.out.println(text);
    }
}
