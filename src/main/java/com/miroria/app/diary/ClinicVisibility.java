/*
 * Keeps one static map from clinic id to a visibility flag, shared by every caller. load() fills
 * it from the clinic list of a SqlClinicStore and a token string read from AProperties under
 * storageKey. save() writes back the ids whose flag is true. Between those calls, getVisibility
 * and setVisibility read and change the flags in memory only.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.Clinic;
import com.miroria.api.setup.AProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

class ClinicVisibility
{
    /**
     * A TreeMap keeps the keys in ascending id order, so save() writes the ids sorted.
     */
    private static TreeMap<Integer, Boolean> visibilityMap;
    /**
     * load() sets this true only on the path where a stored list was applied; the defaults-only
     * path leaves it unchanged.
     */
    public static boolean allLoaded;
    /**
     * Property key used both to read the visible-id list in load() and to write it in save(); it
     * is fixed once in the static initializer.
     */
    private static final String storageKey;

    static 
    {
        storageKey = decode("");
        visibilityMap = new TreeMap<Integer, Boolean>();
        allLoaded = false;
    }

    // Restores an obfuscated literal by XOR-ing each char with a rotating key
    private static String decode(String s)
    {
        char ac[] = s.toCharArray();
        int k = 0;
        while (k < ac.length) {
            int key;
            switch(k % 5)
            {
            case 0:
                key = 7;
                break;
            case 1:
                key = 68;
                break;
            case 2:
                key = 127;
                break;
            case 3:
                key = 51;
                break;
            default:
                key = 92;
                break;
            }
            ac[k] = (char)(ac[k] ^ key);
            k++;
        }
        return new String(ac).intern();
    }

    public static void load()
    {
        // Clearing first means flags changed through setVisibility and not yet saved are lost on
        // reload.
        visibilityMap.clear();
        SqlClinicStore sqlclinicstore = new SqlClinicStore();
        ArrayList arraylist = new ArrayList();
        sqlclinicstore.getItems(arraylist);
        String s = AProperties.get(storageKey);
        Integer key = null;
        // A null value means nothing is stored, so control falls to the final loop, where every
        // clinic defaults to visible.
        if(s != null)
        {
            StringTokenizer stringtokenizer = new StringTokenizer(s, "");
            // fillMissing decides whether clinics missing from the stored list are added as
            // hidden; with a nonzero DiaryFrame.state it is instead set from whether the first
            // token parsed.
            boolean fillMissing = DiaryFrame.state == 0;

            while(stringtokenizer.hasMoreTokens()) {
                key = null;
                try
                {
                    // A token that Integer.valueOf rejects is swallowed and leaves key null, so
                    // that entry is skipped rather than aborting the load.
                    key = Integer.valueOf(stringtokenizer.nextToken());
                }
                catch(Exception localException) {
                }
                if(DiaryFrame.state != 0) {
                    fillMissing = key != null;
                    break;
                }
                if(key != null)
                    visibilityMap.put(key, Boolean.TRUE);
            }
            if(fillMissing) {
                // clinics absent from the stored list are hidden
                Iterator iterator = arraylist.iterator();
                while(iterator.hasNext())
                {
                    Clinic c = (Clinic)iterator.next();
                    key = new Integer(c.getId());
                    if(DiaryFrame.state != 0 || !visibilityMap.containsKey(key))
                        visibilityMap.put(key, Boolean.FALSE);
                    if(DiaryFrame.state != 0)
                        break;
                }
                // Returning here skips the default loop below, so once a stored list is applied no
                // clinic becomes visible by default.
                allLoaded = true;
                return;
            }
        }

        // Reached when nothing is stored or fillMissing is false; only ids not already in the map
        // are added, as visible. Example: clinics 3 and 5 with nothing stored give {3=true,
        // 5=true}.
        Iterator iterator = arraylist.iterator();
        while(iterator.hasNext())
        {
            Clinic c = (Clinic)iterator.next();
            key = new Integer(c.getId());
            if(DiaryFrame.state != 0 || !visibilityMap.containsKey(key)) {
                visibilityMap.put(key, Boolean.TRUE);
            }
            if(DiaryFrame.state != 0)
                break;
        }
    }

    public static boolean getVisibility(int clinicId)
    {
        // With DiaryFrame.state 0, an id missing from the map, such as a clinic created after
        // load(), reads as hidden.
        Boolean result = visibilityMap.get(new Integer(clinicId));

        if(DiaryFrame.state == 0)
        {
            if(result == null)
                return false;
        }
        return result.booleanValue();
    }

    public static void setVisibility(int clinicId, boolean visibility)
    {
        // Changes only the in-memory map; nothing is persisted until save() runs.
        visibilityMap.put(new Integer(clinicId), new Boolean(visibility));
    }

    public static void save()
    {
        // Builds a comma-separated list of the ids flagged true, in ascending key order. Example:
        // {2=true, 4=false, 7=true} gives "2,7". An empty or all-false map stores an empty string.
        boolean first = true;
        StringBuffer sb = new StringBuffer("");
        Set<Integer> set = visibilityMap.keySet();
        if(set == null)
            return;

        for (Iterator ite = set.iterator(); ite.hasNext(); ) {
            Integer i = (Integer) ite.next();
            Boolean b = visibilityMap.get(i);

            // A nonzero DiaryFrame.state returns before AProperties.set, so nothing is written.
            if (DiaryFrame.state != 0) {
                return;
            }
            if (!b.booleanValue()) {
                continue;
            }
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(i.intValue());
        }

        AProperties.set(storageKey, sb.toString());
    }

}
