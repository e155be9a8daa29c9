/*
 * Keeps a static cache of units, each with a dna value and a name, keyed by database id. loadUnits
 * fills the cache from one query, and every lookup searches only that map, so lookups find nothing
 * until it has run. Units can be found by id, by dna and name, or by matching Text.get of their
 * dna, and they can be listed sorted by name.
 */
package com.miroria.api.data;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class Unit implements Comparable<Unit>
{

    private int dna;
    private String name;
    /**
     * Shared id-to-unit map; loadUnits never clears it, so a repeated load replaces entries with
     * the same id and keeps the rest.
     */
    private static HashMap<Integer, Unit> units;

    private static final String[] strings = new String[2];

    static
    {
        SOS(strings);
        units = new HashMap<>();
    }

    static boolean loadUnits()
    {
        try
        {
            Statement stmt = AGlobal.getConnection().createStatement();
            ResultSet results = stmt.executeQuery(strings[0]);
            while (results.next())
            {
                // Column 1 is the id key, column 2 the dna and column 3 the name.
                units.put(results.getInt(1), new Unit(results.getInt(2), results.getString(3)));
            }
            results.close();
            stmt.close();
        }

        catch (SQLException e)
        {
            ErrorReport.process(e, strings[1]);
            // A false result tells the caller the cache may be empty or only partly filled.
            return false;
        }
        return true;
    }

    public static Unit getUnit(int id)
    {
        return units.get(id);

    }

    /**
     * Matches the name ignoring case and the dna exactly; when nothing matches, the new Unit it
     * returns is not added to the cache.
     */
    public static Unit getUnit(int dna, String name)
    {
        for (Unit unit : units.values())
        {
            if (!unit.name.equalsIgnoreCase(name)) continue;
            if (unit.dna != dna) continue;
            return unit;
        }
        return new Unit(dna, name);
    }

    /**
     * Compares dna only, returning the first hit in HashMap iteration order, or 0 for null or no
     * match.
     */
    public static int getUnitId(Unit unit)
    {
        if (unit == null) return 0;
        for (int id : units.keySet())
        {
            if (units.get(id).getDna() != unit.getDna()) continue;
            return id;
        }
        return 0;
    }


    public static int match(String key)
    {
        for (int id : units.keySet())
        {
            if (!(Text.get(units.get(id).dna)).equals(key)) continue;
            return id;
        }
        return 0;
    }

    /**
     * The TreeSet orders units by name and treats units with equal names as duplicates, so only
     * one of them is returned.
     */
    public static Iterator<Unit> getUnits()
    {
        TreeSet<Unit> set = new TreeSet<>(units.values());
        return set.iterator();
    }

    private Unit(int dna, String name)
    {
        this.dna = dna;
        this.name = name;
    }

    public int getDna()
    {
        return dna;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * The name comparison is case-sensitive, unlike the equalsIgnoreCase lookup in getUnit.
     */
    @Override
    public int compareTo(Unit unit)
    {
        return name.compareTo(unit.name);
    }

    /**
     * Same transform as in RecordLock, with the keys 11, 57, 88, 105 and 43 picked by character
     * index mod 5.
     */
    private static void SOS(final String[] m)
    {
        m[0] = "";
        m[1] = "";

        for (int j = 0; j < m.length; j++)
        {
            String s = m[j];

            char[] ac = s.toCharArray();

            for (int i = 0; i < ac.length; i++)
            {
                int kn = ((i % 5));
                int k;

                switch (kn)
                {
                    case 0:
                    {
                        k = 11;
                        break;
                    }
                    case 1:
                    {
                        k = 57;
                        break;
                    }
                    case 2:
                    {
                        k = 88;
                        break;
                    }
                    case 3:
                    {
                        k = 105;
                        break;
                    }
                    default:
                    {
                        k = 43;
                    }
                }
                ac[i] = (char) (ac[i] ^ k);
            }
            m[j] = new String(ac).intern();
        }
    }
}
