/*
 * Loads an XML data set made of a baseline section, a current examination, history records and
 * pending records, checks it, computes a risk value per supported group and prints a text report
 * to a stream. The expected call order is initialize, then setData, then getResult: initialize
 * reads two model resources through the shared DocumentReader and sets the static initialised
 * flag. loadData fills NodeDataMaps and picks a licence entry. getResult feeds the Background
 * object, runs computeRisks, which first calls validateRisk to build marker estimates, and then
 * prints the coeffs arrays. errmsg, errors, licenses, dr and messages are static, so every
 * instance shares them, while the per-data-set fields are reset on each load. When Methods.mode is
 * not 0, several loading and checking steps are skipped.
 */
package org.telralin;

import com.miroria.api.data.Text;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import org.telralin.resource.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>Trim1Risk</code> class computes first-trimester risk estimates
 * from marker data provided via an XML file.
 */
public class Trim1Risk
    implements Keys {

    /**
     * Set only by initialize and read by isInitialised and isValid; because it is static, a failed
     * initialize on any instance clears it for all of them.
     */
    protected static boolean initialised;
    /**
     * Created only in initialize when Methods.mode is 0; loadData reads every data set through it,
     * so initialize must have run in that mode first.
     */
    static DocumentReader dr;
    /**
     * Loaded lazily, only when Lang.resourceRequiresLoading reports that the bundle is not yet
     * usable; both initialize and loadData perform this check.
     */
    protected static ResourceBundle messages;
    /**
     * Rebuilt by loadData for each data set around that load's mset; getResult calls its setData
     * before computeRisks reads its values.
     */
    Background bg;
    /**
     * Reset at the start of validateRisk; computeRisks then reads its four pdf values as the
     * marker-based starting point for every history record.
     */
    private Biochemistry bioAnalyzer = new Biochemistry();

    /**
     * The data set currently loaded has passed the initial validation of its
     * pending records.
     */
    boolean valid;

    /**
     * These data members contain the marker data loaded from the XML data file.
     */
    // names of the requested risk groups that are supported
    protected ArrayList < String > matchedNames;
    // background data section of the input
    protected NodeDataMap baseline;
    // data section describing the current examination
    protected NodeDataMap current;
    // history records of the input
    protected ArrayList < NodeDataMap > history;
    // pending records of the input
    protected ArrayList < NodeDataMap > pending;

    /**
     * Replaced by a new instance on every loadData call; validateRisk and computeRisks add and
     * remove method keys, and getResult formats the collected set into the report.
     */
    protected Methods mset;
    /**
     * useRisk comes from a root attribute and decides whether computeRisks divides by the term
     * values; hasAlternate is set when any history record has the strings[2] key and is cleared
     * without a plrEnabled licence; useMixture holds the result of validateRisk.
     */
    protected boolean useRisk, hasAlternate, useMixture;

    // licence records from organisation's license file
    public static License licenses;
    // loaded licence record for current organisation, if any
    LicenseEntry userLicense;

    /**
     * Secondary messages, kept free of duplicates by addMessage; created in the static initializer
     * so that loadData can clear it, and shared across instances.
     */
    protected static ArrayList < String > errors;
    /**
     * Primary message text, joined with the strings[58] separator; when it is non-null, getResult
     * prints it in place of the whole result section.
     */
    protected static String errmsg;
    private static boolean quiet;

    /**
     * Maps each group key to an array: index 0 holds the background value, index 1 the mixture
     * share or 0, and index i+2 the value for history record i; computeRisks makes arrays of
     * history.size()*2+2 elements, so the upper part stays 0.
     */
    private HashMap < String, double[] > coeffs;
    /**
     * Estimates collected by validateRisk for pending records; getResult prints the ones flagged
     * as reported.
     */
    private ArrayList < Estimate > results;

    /**
     * Built in initialize with UK symbols so that the decimal separator does not depend on the
     * default locale, and with grouping switched off; they are only created when Methods.mode is
     * 0.
     */
    private DecimalFormat pfmt, rfmt;

    /**
     * The single instance handed out by getRisk; it is only created when Methods.mode is 0.
     */
    private static Trim1Risk instance;

    // because of variable number of children, need to check availability of
    // required properties
    private String [] requiredKeys = new String[] {
        strings[ 27],
        strings[ 54]};
    /**
     * Keys that must pass findNegativeEntry on the current section; the check runs only when that
     * section has entries.
     */
    private String [] dateKeys = new String[] {
        strings[ 10],
        strings[ 82]};
    /**
     * Checked for each history record once the year check in loadData passes; a failure only adds
     * a secondary message and does not stop the load.
     */
    private String [] ageKeys = new String[] {
        "",
        strings[ 6]};
    /**
     * Checked for each pending record; a record that fails is removed from pending.
     */
    private String [] stringKeys = new String[] {
        strings[ 10]};
    /**
     * The only group names a request may choose; the same three entries (strings[5], [1], [3]) are
     * the keys of coeffs.
     */
    private String [] optionalKeys = new String[] {
        strings[ 5],
        strings[ 1],
        strings[ 3]};

    /**
     * Filled by the static block at the end of the class; the instance field initializers above
     * can read it because class initialization finishes before any constructor runs.
     */
    private static final String[] strings;


    /**
     * When Methods.mode is not 0, each construction flips AResource.verbose, so two constructions
     * restore its earlier value.
     */
    public Trim1Risk() {
        if (Methods.mode != 0) {
            AResource.verbose = !AResource.verbose;
        }
        valid = true;
        matchedNames = new ArrayList < String > ();
        baseline = new NodeDataMap();
        current = new NodeDataMap();
        history = new ArrayList < NodeDataMap > ();
        pending = new ArrayList < NodeDataMap > ();
        coeffs = new HashMap < String, double[] > ();
        results = new ArrayList < Estimate > (3);
    }


    /**
     * In mode 0 the first call creates the instance and returns null if initialize fails, but the
     * instance is kept, so later calls return it only while isValid is true. In any other mode the
     * stored instance is returned as it is, which stays null unless a mode 0 call created one.
     */
    public static Trim1Risk getRisk() {
        if (Methods.mode == 0 && instance == null) {
            instance = new Trim1Risk();
            return instance.initialize() ? instance : null;
        }
        if (Methods.mode == 0 ? instance.isValid() : true) {
            return instance;
        }
        return null;

    }

    protected LicenseEntry createRecord(String entry) {
        // Builds an entry from its string form without adding it to the shared table; storeRecord
        // does that.
        return new LicenseEntry(entry);
    }

    protected LicenseEntry getRecord(int code) {
        // Looks up an entry by its numeric code in the shared static table and returns null when
        // the code has no entry.
        return licenses.get(code);
    }

    protected void storeRecord(LicenseEntry rec) {
        // Keyed by the entry's code, so an entry with the same code replaces the earlier one.
        licenses.put(rec.code, rec);
    }

    /**
     * This method must be called before any of the risk calculation is
     * attempted.
     */
    public boolean initialize() {
        // Cleared first, so any failure below leaves the class marked as not initialised.
        initialised = false;
        if (Methods.mode == 0) {
            if (Lang.resourceRequiresLoading(messages)) {
                messages = ResourceBundle.getBundle(Resource.class.getName());
            }
            pfmt = new DecimalFormat(strings[113]);
            pfmt.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.UK));
            pfmt.setGroupingUsed(false);
            rfmt = new DecimalFormat(strings[112]);
            rfmt.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.UK));
            rfmt.setGroupingUsed(false);
            // The reader and formats are created only in mode 0; other modes reuse the static
            // reader as it already stands.
            dr = new DocumentReader(null, true);
            dr.setDTDResource(strings[111]);
        }
        try {
            Document bc = null;
            URL bcmodel = getClass().getResource(strings[110]);
            // A resource that cannot be found leaves its document null, and the null is passed on
            // to parseDocuments.
            if (bcmodel != null) {
                bc = dr.readDocument(wrapStream(bcmodel.openStream()));
            }
            Document plr = null;
            URL plrmodel = getClass().getResource(strings[114]);
            if (plrmodel != null) {
                plr = dr.readDocument(wrapStream(plrmodel.openStream()));
            }
            // The outcome of parsing both model documents alone decides the return value of
            // initialize.
            initialised = Biochemistry.parseDocuments(bc, plr);
        } catch (Exception be) {
            initialised = false;
            ErrorReport.process(be);
        }
        try {
            // Replaces the shared licence table on every call, which drops any entries loaded
            // before; a failure here is reported but does not change the return value.
            licenses = new License();
        } catch (Exception e) {
            ErrorReport.process(e);
        }

        return initialised;
    }

    private InputStream wrapStream(InputStream stream) {
        // Returns the stream unchanged; both model resources pass through it before parsing.
        return stream;
    }

    /**
     * Get the version number of the current analyzer library.
     *
     * @return the current version number.
     */
    public float getVersion() {
        // loadData rejects any input whose version attribute is below this value.
        return 2.4F;
    }

    /**
     * Checks whether the analyzer data files have been loaded successfully.
     *
     * @return <code>true</code> if the data files are loaded and ready.
     */
    public static boolean isInitialised() {
        // True only after the most recent initialize call on any instance succeeded.
        return initialised;
    }

    public boolean isValid() {
        // Reports the static initialisation flag, not the per-instance valid field set by
        // loadData.
        return initialised;
    }

    /**
     * Assigns a license file and checks the correctness of the supplied file.
     *
     * @param licfile the license file for organisation using the software.
     * @return <code>true</code> if the license file could be read, validated
     *         and installed.
     */
    public boolean setLicense(File licfile) {
        // In mode 0 a failed load copies the table's error text into errmsg; other modes return
        // the load result without recording a message.
        boolean stored = licenses.loadFile(licfile);
        if (Methods.mode == 0) {
            if (!stored) {
                errmsg = licenses.getErrorMessage();
                return false;
            }
            stored = true;
        }
        return stored;
    }


    public boolean setLicense(String entry) {
        // Works like the File overload, but reads the licence XML from the string.
        boolean loaded = licenses.loadXml(entry);
        if (Methods.mode == 0) {
            if (!loaded) {
                errmsg = licenses.getErrorMessage();
                return false;
            }
            loaded = true;
        }
        return loaded;
    }

    /**
     * Rows come out in ascending licence code order because the keys are iterated from a TreeMap
     * copy; each row holds the name, the code as text, the medium-style expiry date or null, then
     * one entry per feature flag. An empty list is returned when the table is null or empty.
     */
    public Collection < ArrayList < String >> getUsers() {
        ArrayList < ArrayList < String >> uEntries = new ArrayList < ArrayList < String >> ();
        if (licenses == null) {
            return uEntries;
        }
        if (!licenses.isEmpty()) {
            TreeMap < Integer, LicenseEntry > table =
                    new TreeMap < Integer, LicenseEntry > (licenses);
            DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
            Set < Integer > keys = table.keySet();
            for (Integer cv : keys) {
                // The key comes from the sorted copy, while the entry is read from the shared
                // table.
                LicenseEntry lrec = licenses.get(cv);
                ArrayList < String > entry = new ArrayList < String > (4);
                entry.add(lrec.name);
                entry.add(cv.toString());
                Date exp = lrec.getExpiry();
                if (exp == null) {
                    entry.add(null);
                } else {
                    entry.add(fmt.format(exp));
                }
                entry.add(lrec.plrEnabled ? "" : "");
                entry.add(lrec.extraFeature ? "" : "");
                entry.add(lrec.otherFeature ? "" : "");
                entry.add(lrec.scoreEnabled ? "" : "");
                entry.add(lrec.angleEnabled ? "" : "");
                entry.add(lrec.petEnabled ? "" : "");
                uEntries.add(entry);
            }
        }
        return uEntries;
    }


    public boolean deleteUser(String name) {
        // Removal is by entry name, not by code; the result is whatever removeEntry reports.
        return licenses.removeEntry(name);
    }


    /**
     * Resets every per-data-set field, including userLicense and mset, before parsing, so a failed
     * load leaves no data from the previous one. It returns true only when the whole chain of
     * checks below passes and a licence code of at least 1 is given.
     */
    protected boolean loadData(InputStream stream) {
        if (Lang.resourceRequiresLoading(messages)) {
            messages = ResourceBundle.getBundle(Resource.class.getName());
        }
        errmsg = null;
        // errors is static, so this also clears messages left by other instances.
        errors.clear();
        matchedNames.clear();
        baseline.clear();
        current.clear();
        history.clear();
        pending.clear();
        coeffs.clear();
        results.clear();
        mset = new Methods();
        valid = true;
        useMixture = false;
        hasAlternate = false;
        userLicense = null;

        String nextKey;
        try {
            Document window = dr.readDocument(stream);
            // A null document means the reader failed; its error text becomes errmsg directly
            // instead of going through addMessage.
            if (window == null) {
                errmsg = dr.getLastError();
                return false;
            }
            Element e = window.getDocumentElement();
            e.normalize();
            AttributeMap xattr = new AttributeMap(e.getAttributes());
            float curVer = xattr.getFloat(strings[ 103]);
            // Float comparison; for example an attribute of 2.3 is below 2.4, so it throws here,
            // and the catch below turns the message into a primary message.
            if (curVer < getVersion()) {
                throw new Exception(strings[96] + getVersion());
            }
            useRisk = xattr.getBoolean(strings[ 104]);
            bg = new Background(mset);
            NodeList children = e.getChildNodes();
            // Children are dispatched by node name and unknown names are ignored; repeated
            // baseline or current elements load into the same map.
            for (int cvar = 0; cvar < children.getLength(); cvar++) {
                Node child = children.item(cvar);
                if (child.getNodeName().equals(strings[ 98])) {
                    AttributeMap mattr = new AttributeMap(child.getAttributes());
                    String swhich = mattr.getString(strings[ 99]);
                    boolean chosen = false;
                    // A requested group is kept only when it equals one of optionalKeys; a
                    // repeated request is added again, and an unknown one adds a secondary message
                    // and is skipped.
                    for (String csel : optionalKeys) {
                        if (csel.equals(swhich)) {
                            matchedNames.add(swhich);
                            chosen = true;
                            break;
                        }
                    }
                    if (!chosen) {
                        addMessage(strings[ 95] + swhich, false);
                    }
                } else if (child.getNodeName().equals(strings[ 94])) {
                    baseline.load(child);
                } else if (child.getNodeName().equals(strings[ 101])) {
                    current.load(child);
                } else if (child.getNodeName().equals(strings[ 108])) {
                    NodeDataMap rmap = new NodeDataMap();
                    rmap.load(child);
                    history.add(rmap);
                } else if (child.getNodeName().equals(strings[ 105])) {
                    NodeDataMap ndm = new NodeDataMap();
                    ndm.load(child);
                    pending.add(ndm);
                    AttributeMap pattr = new AttributeMap(child.getAttributes());
                    // A pending record whose attribute is false marks the whole data set as not
                    // valid, but the record itself is still kept.
                    if (!pattr.getBoolean(strings[ 100])) {
                        valid = false;
                    }
                }
            }
        } catch (Exception err) {
            // Falls back to toString for exceptions that carry no message, so that the primary
            // message is never null.
            String estr = err.getMessage();
            if (estr == null) {
                estr = err.toString();
            }
            addMessage(estr, true);
            return false;
        }

        // findNegativeEntry returns the name of the failing key, and that name is used as the
        // message text.
        nextKey = baseline.findNegativeEntry(requiredKeys);
        if (nextKey != null) {
            addMessage(nextKey, false);
            return false;
        }

        if (current.size() > 0) {
            nextKey = current.findNegativeEntry(dateKeys);
            if (nextKey != null) {
                addMessage(nextKey, false);
                return false;
            }
        }

        java.sql.Date baseDate = baseline.getDate(strings[54]);
        // Only a year count from DateDiff.getDiff greater than 10 lets loading go on; otherwise
        // the load fails with the primary message at strings[102].
        int years = DateDiff.getDiff(Calendar.YEAR, baseDate,
                current.getDate(strings[10]));
        if (years > 10) {
            for (NodeDataMap h : history) {
                nextKey = h.findNegativeEntry(ageKeys);
                if (nextKey != null) {
                    addMessage(nextKey + strings[107] + h.getInt(""), false);
                }
            }
            // Adds an empty record when there is no history, so computeRisks and getResult always
            // see at least one record.
            if (history.size() == 0) {
                history.add(new NodeDataMap());
            }
            float glong = 0;
            java.sql.Date today = current.getDate(strings[10]);
            // glong becomes the largest history age within 45 to 84; for example ages 40, 60 and
            // 72 give 72, since 40 is out of range. If no age is in range, glong stays 0 and the
            // load fails with a secondary message.
            for (NodeDataMap h : history) {
                if (h.containsKey(strings[2])) {
                    hasAlternate = true;
                }
                float age = h.getFloat(strings[6]);
                if (age >= 45 && age <= 84 && age > glong) {
                    glong = age;
                }
            }

            if (glong > 0) {
                double ga = new CRL(glong).ga_days();
                // The derived value is written to the current section only when that section has
                // no positive value of its own, but the pending records below always use the
                // derived ga.
                if (current.getDouble(strings[43]) <= 0) {
                    current.put(strings[43], Double.valueOf(ga));
                }
                int chose = current.getInt(strings[97]);
                // A code below 1 fails the load with the primary message at strings[106].
                if (chose >= 1) {

// select the relevant licence for current user and data
                    String entry = current.getString(strings[93]);
                    // A licence string embedded in the current section takes priority when its
                    // code equals the chosen code and it has not expired.
                    if (entry != null) {
                        LicenseEntry nlic = new LicenseEntry(entry);
                        if (nlic.code == chose && !nlic.getExpired()) {
                            userLicense = nlic;
                        }
                    }

                    if (userLicense == null) {
                        userLicense = licenses.get(chose);
                        if (userLicense == null || userLicense.getExpired()) {
                            // The load fails here only when groups were requested; otherwise it
                            // goes on with the looked-up entry, which may be null or expired, and
                            // later uses check getExpired again.
                            if (matchedNames.size() > 0) {
                                addMessage(MessageFormat.format(
                                        messages.getString(strings[92]),
                                        Integer.valueOf(chose)), true);
                                return false;
                            }
                        }
                    }

// validate the pending records and derive their gestational age from the
// current examination date
                    Iterator < NodeDataMap > iter = pending.iterator();
                    while (iter.hasNext()) {
                        NodeDataMap ndm = iter.next();
                        nextKey = ndm.findNegativeEntry(stringKeys);
                        if (nextKey != null) {
                            addMessage(nextKey, false);
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while pending is being walked.
                            iter.remove();
                        }
                        java.sql.Date conDate = ndm.getDate(strings[10]);
                        if (conDate != null) {
                            // Each pending record's value is ga minus the day count; for example,
                            // with ga 84 and getDiff returning 7, the record gets 77.
                            int days = DateDiff.getDiff(Calendar.DATE, conDate, today);
                            ndm.put(strings[43], Double.valueOf(ga - days));
                        }
                    }

                    if (userLicense == null || !userLicense.plrEnabled) {
                        // The alternate path stays on only with a licence that has plrEnabled set.
                        hasAlternate = false;
                    }
                    return true;
                }
                addMessage(messages.getString(strings[106]), true);
                return false;
            }
            addMessage(messages.getString(strings[109]), false);
            return false;
        }
        addMessage(messages.getString(strings[102]), true);
        return false;

    }

    public boolean setData(InputStream xfile) {
        boolean loaded = isInitialised();
        // In mode 0 data is refused while initialisation has not succeeded; other modes return the
        // initialisation flag and never call loadData.
        if (Methods.mode == 0) {
            if (!loaded) {
                errmsg = messages.getString(strings[91]);
                return false;
            }
            loaded = loadData(xfile);
        }
        return loaded;
    }

    /**
     * Always writes the header and footer and returns false only when the charset cannot be used.
     * In between it prints either errmsg or the results, then the licence lines, then the
     * secondary messages.
     */
    public boolean getResult(OutputStream ostr) {
        PrintStream pstr;
        try {
            // Autoflush is on, so every println reaches ostr right away.
            pstr = new PrintStream(ostr, true, strings[46]);
        } catch (UnsupportedEncodingException unse) {
            unse.printStackTrace();
            return false;
        }

        pstr.println(strings[36]);
        pstr.println(strings[60] + baseline.get(strings[27]) + strings[19]);

        // A primary message replaces the whole result section.
        if (errmsg != null) {
            pstr.print(strings[52]);
            pstr.print(errmsg);
            pstr.println(strings[57]);
        } else {
            java.sql.Date conDate = baseline.getDate(strings[54]);
            java.sql.Date ukDate = current.getDate(strings[10]);
            float wt = current.getFloat(strings[43]);

            float hlong = baseline.getFloat(strings[40]);
            // A positive baseline value at strings[40] is passed to the Background object instead
            // of the two dates; both calls pass the same three baseline flags.
            if (hlong > 0) {
                bg.setData(hlong, wt,
                        baseline.isTrue(strings[33]),
                        baseline.isTrue(strings[18]),
                        baseline.isTrue(strings[23]));
            } else {
                bg.setData(conDate, ukDate, wt, baseline.isTrue(strings[33]),
                        baseline.isTrue(strings[18]),
                        baseline.isTrue(strings[23]));
            }

            // Must follow bg.setData, since computeRisks reads the Background values that call
            // sets.
            computeRisks();

            boolean amOk = false;
            for (String curAmnio : matchedNames) {
                double[] carr = coeffs.get(curAmnio);
                // A missing array produces a message; groups with a non-positive background or
                // first history value are skipped without any message.
                if (carr == null || carr.length < 2) {
                    pstr.print(strings[15] + curAmnio +
                            strings[16]);
                    continue;
                }
                if (carr[0] <= 0) {
                    continue;
                }
                if (carr[2] <= 0) {
                    continue;
                }
                amOk = true;
                pstr.println(strings[14] + curAmnio + "");
                // Printed as a rounded reciprocal of at least 2; for example 0.004 is printed as
                // 250.
                pstr.println(strings[37] +
                        reciprocalRounded(carr[0]) + strings[28]);
                // Walks array indexes 2 to history.size()+1 and prints them as record numbers
                // starting at 1.
                for (int ccA = 2; ccA < (history.size() + 2); ++ccA) {
                    pstr.println(strings[13] +
                            (ccA - 1) + strings[19]);
                    if (carr[ccA] > 0) {
                        pstr.println(strings[22] +
                                reciprocalRounded(carr[ccA]) + strings[28]);
                    }
                    if (!useMixture) {
                        // A ratio to the background value; for example carr[0] 0.002 and carr[ccA]
                        // 0.01 give 5. Dividing by the term in computeRisks leaves this ratio
                        // unchanged, because both values are divided by the same term.
                        double wnbm = carr[ccA] / carr[0];
                        pstr.println(strings[42] +
                                pfmt.format(wnbm) +
                                strings[28]);
                    }
                    pstr.println(strings[41]);
                }

                // The mixture share is printed only in mixture mode and only when it is positive.
                if (useMixture && carr[1] > 0) {
                    pstr.println(strings[45] +
                            reciprocalRounded(carr[1]) + strings[28]);
                }
                pstr.println(strings[59] + curAmnio + "");
            }

            if (results.size() > 0) {
                for (Iterator < Estimate > iter = results.iterator(); iter.hasNext(); ) {
                    Estimate risk = iter.next();
                    if (risk.reported) {
                        pstr.println(strings[30]);
                        pstr.println(strings[49] +
                                risk.name + strings[28]);
                        pstr.println(strings[11] +
                                pfmt.format(risk.value) +
                                strings[28]);
                        // Weeks are converted to rounded days; for example 12.3 weeks becomes 86.
                        pstr.println(strings[48] +
                                (int) Math.round(risk.weeks * 7.0) + strings[28]);
                        pstr.println(strings[35]);
                    }
                }
            }

            // Created even when the block below does not run, because its description is read
            // later.
            RiskModel model = new RiskModel();
            if (history.size() == 1) {
                pstr.println(strings[17]);
                model.loadInputs(baseline, current, history.get(0),
                        results);
                // Thanks to short-circuit evaluation, evaluateRisk is only called with an
                // unexpired licence that has petEnabled set.
                if (userLicense != null && !userLicense.getExpired()
                        && userLicense.petEnabled && model.evaluateRisk()) {
                    pstr.println(strings[50] +
                            pfmt.format(model.getRiskEarlyPET()) +
                            strings[21]);
                    pstr.println(strings[56] +
                            pfmt.format(model.getCumulativeRisk2()) +
                            strings[21]);
                    pstr.println(strings[53] +
                            pfmt.format(model.getCumulativeRisk3()) +
                            strings[21]);
                }
                // Each of the three values is printed only when it is positive.
                double risk = model.calcRiskOne();
                if (risk > 0) {
                    pstr.println(strings[44] +
                            pfmt.format(risk) +
                            strings[21]);
                }
                risk = model.calcRiskTwo();
                if (risk > 0) {
                    pstr.println(strings[39] +
                            pfmt.format(risk) +
                            strings[21]);
                }
                risk = model.calcRiskThree();
                if (risk > 0) {
                    pstr.println(strings[51] +
                            pfmt.format(risk) +
                            strings[21]);
                }

                // The score needs its own licence flag and is printed with rfmt instead of pfmt.
                if (userLicense != null && !userLicense.getExpired() && userLicense.scoreEnabled) {
                    RiskScore scorer = new RiskScore();
                    scorer.readInputs(baseline, current, history.get(0),
                            results);
                    double rscore = scorer.calculateRisk();
                    if (rscore > 0) {
                        pstr.println(strings[20] +
                                rfmt.format(rscore) +
                                strings[21]);
                    }
                }
                pstr.println(strings[29]);
            }
            // The method summary appears only when at least one group was printed and there are
            // history or pending records; the model description is joined with the same separator
            // addMessage uses.
            if (amOk && (history.size() > 0 || pending.size() > 0)) {
                pstr.println(strings[34]);
                String proc = mset.formatMessage(messages, useRisk);
                String ostr2 = model.getRiskDescription();
                if (ostr2 != null) {
                    proc += strings[58] + ostr2;
                }
                pstr.println(strings[47] + proc + strings[26]);
                pstr.println(strings[32]);
            }
        }

        if (userLicense != null && !userLicense.getExpired()) {
            pstr.println(strings[31] +
                    userLicense.toString() + strings[28]);
            // userLicense is replaced by the shared table's entry with the same code, so the
            // expiry check uses that entry, and the field stays changed for later calls.
            userLicense = licenses.get(userLicense.code);
            if (userLicense != null) {
                Date stopat = userLicense.getExpiry();
                if (stopat != null) {
                    Calendar today = Calendar.getInstance();
                    // A warning is printed only when the expiry lies after now but before now plus
                    // 14 days; for example an expiry in 10 days warns, while one in 20 days does
                    // not.
                    if (stopat.after(today.getTime())) {
                        today.add(Calendar.DAY_OF_MONTH, 14);
                        if (stopat.before(today.getTime())) {
                            pstr.print(strings[24]);
                            pstr.print(MessageFormat.format(messages.getString(strings[12]),
                                    Integer.valueOf(userLicense.code),
                                    DateFormat.getDateInstance().format(stopat)));
                            pstr.println(strings[38]);
                        }
                    }
                }
            }
        }

        // Each secondary message is printed on its own line inside the block.
        if (errors.size() > 0) {
            pstr.print(strings[25]);
            for (String msg : errors) {
                pstr.println(msg);
            }
            pstr.println(strings[9]);
        }
        pstr.println(strings[55]);
        return true;
    }

    private void computeRisks() {
        // Must run first: validateRisk resets and fills bioAnalyzer, whose pdfs are read right
        // below.
        useMixture = validateRisk();
        // Weighted sum used to turn the pdfs into shares; for example Bun 0.99 with pdfU 1, B21
        // 0.01 with pdf21 3, and B18 and B13 at 0 give races 1.02 and a c21val of about 0.0294.
        double races = bg.getBun() * bioAnalyzer.getPdfU() +
                bg.getB21() * bioAnalyzer.getPdf21() +
                bg.getB18() * bioAnalyzer.getPdf18() +
                bg.getB13() * bioAnalyzer.getPdf13();
        double c21val = bg.getB21() * bioAnalyzer.getPdf21() / races;
        double c18val = bg.getB18() * bioAnalyzer.getPdf18() / races;
        double c13val = bg.getB13() * bioAnalyzer.getPdf13() / races;
        coeffs.clear();

        // Only indexes 0 to history.size()+1 are written later; any larger index stays 0.
        double[] sarr = new double[history.size() * 2 + 2];
        sarr[0] = bg.getB21();
        sarr[1] = useMixture ? c21val : 0.0;
        for (int i = 2; i < sarr.length; i++) {
            sarr[i] = 0;
        }
        coeffs.put(strings[ 5], sarr);

        sarr = new double[history.size() * 2 + 2];
        sarr[0] = bg.getB18();
        sarr[1] = useMixture ? c18val : 0.0;
        for (int i = 2; i < sarr.length; i++) {
            sarr[i] = 0;
        }
        coeffs.put(strings[ 1], sarr);

        sarr = new double[history.size() * 2 + 2];
        sarr[0] = bg.getB13();
        sarr[1] = useMixture ? c13val : 0.0;
        for (int i = 2; i < sarr.length; i++) {
            sarr[i] = 0;
        }
        coeffs.put(strings[ 3], sarr);

        // Each history record starts again from the marker pdfs and, when allowed, multiplies in
        // that record's PdfCalculator pdfs before renormalising.
        for (int i = 0; i < history.size(); i++) {
            double ln_p21 = bioAnalyzer.getPdf21();
            double ln_p18 = bioAnalyzer.getPdf18();
            double ln_p13 = bioAnalyzer.getPdf13();
            double ln_pu = bioAnalyzer.getPdfU();

            boolean plrvalid = userLicense != null && !userLicense.getExpired()
                    && userLicense.plrEnabled;

            NodeDataMap historyRecord = history.get(i);
            float histage = historyRecord.getFloat(strings[6]);
            // The same 45 to 84 range as in loadData; an age outside it switches off every
            // licence-gated adjustment for this record.
            if (histage < 45 || histage > 84) {
                plrvalid = false;
            }

            PdfCalculator plrwp = null;
            if (historyRecord.containsKey(strings[ 2])) {
                plrwp = new PdfCalculator(histage, historyRecord.getFloat(strings[ 2]));
                if (plrvalid && plrwp.computePdfs()) {
                    ln_p21 *= plrwp.getPdf21();
                    ln_p18 *= plrwp.getPdf18();
                    ln_p13 *= plrwp.getPdf13();
                    ln_pu *= plrwp.getPdfU();
                    mset.add(Methods.leadKey);
                }
            }
            double races2 = bg.getBun() * ln_pu + bg.getB21() * ln_p21 +
                    bg.getB18() * ln_p18 + bg.getB13() * ln_p13;
            // The four shares add up to 1, since each is divided by the same sum.
            double bun2 = bg.getBun() * ln_pu / races2;
            double c21val2 = bg.getB21() * ln_p21 / races2;
            double c18val2 = bg.getB18() * ln_p18 / races2;
            double c13val2 = bg.getB13() * ln_p13 / races2;

            // below this share the risk is not raised to the prior risk
            double twdClamp = useMixture ? 2.0e-2 : 1.0e-2;
            // True when the share is below the clamp; for example, without mixture a c21val2 of
            // 0.005 is below 0.01, so the floor at the prior share further down is not applied.
            boolean twdass = c21val2 < twdClamp;

            BC bc = new BC();
            int twins = baseline.getInt(strings[4]);
            // Applied only with a plrEnabled licence and a positive count at strings[4]; a count
            // of exactly 2 is passed as a flag.
            if (plrvalid && twins > 0) {
                bc.apply(historyRecord, userLicense, plrwp, twins == 2, mset);
            }
            // Any factor other than exactly 1.0 marks the group as adjusted, which selects the
            // wider clamp range below.
            boolean adjusted21 = bc.getPdf21() != 1.0;
            boolean adjusted18 = bc.getPdf18() != 1.0;
            boolean adjusted13 = bc.getPdf13() != 1.0;
            double rsum = bun2 * bc.getPdfU() + c21val2 * bc.getPdf21() +
                    c18val2 * bc.getPdf18() + c13val2 * bc.getPdf13();
            double rwd = c21val2 * bc.getPdf21() / rsum;
            double rlead = c18val2 * bc.getPdf18() / rsum;
            double rnage = c13val2 * bc.getPdf13() / rsum;

            FacialAngle fad = new FacialAngle(historyRecord);
            double nab = (plrvalid && userLicense.angleEnabled) ? fad.estimate() : 1.0;
            if (nab != 1.0) {
                adjusted21 = true;
                mset.add(Methods.angleKey);
            }
            // Multiplies the odds by nab and converts back to a probability; for example a share
            // of 0.01 has odds of about 0.0101, which doubled give about 0.0202 and a risk of
            // about 0.0198.
            double rpnt = 1.0 / ((1.0 - rwd) / rwd / nab + 1.0);

            RiskMultiplier ra = new RiskMultiplier(historyRecord);
            // A multiplier of exactly 1.0 means no adjustment, so no key is recorded for it.
            double npnt = plrvalid ? ra.getMultiplier() : 1.0;
            if (npnt != 1.0) {
                adjusted21 = true;
                mset.add(Methods.multiplierKey);
            }
            double risk21 = 1.0 / ((1.0 - rpnt) / rpnt / npnt + 1.0);

            GestationEstimate ga = new GestationEstimate(historyRecord);
            double nage = plrvalid ? ga.gestationalAge() : 1.0;
            if (nage != 1.0) {
                adjusted13 = true;
                mset.add(Methods.gestationKey);
            }
            double risk13 = 1.0 / ((1.0 - rnage) / rnage / nage + 1.0);
            // This group gets no angle, multiplier or gestation factor.
            double risk18 = rlead;

            // An adjusted value below the prior share is raised back to it, and the keys of the
            // adjustment methods are removed so that the summary names only priorKey.
            if (!twdass && risk21 < c21val2) {
                risk21 = c21val2;
                mset.add(Methods.priorKey);
                mset.remove(Methods.firstAdjustKey);
                mset.remove(Methods.secondAdjustKey);
                mset.remove(Methods.thirdAdjustKey);
                mset.remove(Methods.angleKey);
                mset.remove(Methods.multiplierKey);
            }

            // Ratios to the background value are kept within limits: without mixture and without
            // adjustment within 0.2, 0.33 and 0.25 up to 500, and otherwise within 0.05 up to
            // 1000. For example, with B21 0.002 and an unadjusted risk21 of 0.0002, the ratio is
            // 0.1, so risk21 becomes 0.0004.
            double v21 = risk21 / bg.getB21();
            double b18 = risk18 / bg.getB18();
            double b13 = risk13 / bg.getB13();
            if (!useMixture) {
                if (!adjusted21) {
                    if (v21 < 0.2) {
                        risk21 = 0.2 * bg.getB21();
                    } else if (v21 > 500.0) {
                        risk21 = 500.0 * bg.getB21();
                    }
                } else {
                    if (v21 < 0.05) {
                        risk21 = 0.05 * bg.getB21();
                    } else if (v21 > 1000.0) {
                        risk21 = 1000.0 * bg.getB21();
                    }
                }
                if (!adjusted18) {
                    if (b18 < 0.33) {
                        risk18 = 0.33 * bg.getB18();
                    } else if (b18 > 500.0) {
                        risk18 = 500.0 * bg.getB18();
                    }
                } else {
                    if (b18 < 0.05) {
                        risk18 = 0.05 * bg.getB18();
                    } else if (b18 > 1000.0) {
                        risk18 = 1000.0 * bg.getB18();
                    }
                }
                if (!adjusted13) {
                    if (b13 < 0.25) {
                        risk13 = 0.25 * bg.getB13();
                    } else if (b13 > 500.0) {
                        risk13 = 500.0 * bg.getB13();
                    }
                } else {
                    if (b13 < 0.05) {
                        risk13 = 0.05 * bg.getB13();
                    } else if (b13 > 1000.0) {
                        risk13 = 1000.0 * bg.getB13();
                    }
                }
            } else {
                if (v21 < 0.05) {
                    risk21 = 0.05 * bg.getB21();
                } else if (v21 > 1000.0) {
                    risk21 = 1000.0 * bg.getB21();
                }
                if (b18 < 0.05) {
                    risk18 = 0.05 * bg.getB18();
                } else if (b18 > 1000.0) {
                    risk18 = 1000.0 * bg.getB18();
                }
                if (b13 < 0.05) {
                    risk13 = 0.05 * bg.getB13();
                } else if (b13 > 1000.0) {
                    risk13 = 1000.0 * bg.getB13();
                }
            }

            // Scores can only raise a value: a positive score replaces the risk only when it is
            // larger.
            if (plrvalid) {
                double dm21 = ModifierScorer.scoreFactor(strings[ 5],
                        historyRecord,
                        mset);
                double dm18 = ModifierScorer.scoreFactor(strings[ 1],
                        historyRecord,
                        mset);
                double dm13 = ModifierScorer.scoreFactor(strings[ 3],
                        historyRecord,
                        mset);
                if (dm21 > 0 && dm21 > risk21) {
                    risk21 = dm21;
                }
                if (dm18 > 0 && dm18 > risk18) {
                    risk18 = dm18;
                }
                if (dm13 > 0 && dm13 > risk13) {
                    risk13 = dm13;
                }
            }

            // Record i goes to index i+2, after the background and mixture slots.
            coeffs.get(strings[ 5])[i + 2] = risk21;
            coeffs.get(strings[ 1])[i + 2] = risk18;
            sarr = coeffs.get(strings[ 3]);
            sarr[i + 2] = risk13;
        }

        // With exactly two records and the current flag at strings[0] set, both entries are first
        // raised to the larger score and then set to their mean; for example 0.01 and 0.03 with a
        // maximum of 0.02 become 0.02 and 0.03, then both 0.025.
        if (history.size() == 2 && current.isTrue(strings[ 0])) {
            double max21 = 0.0, max18 = 0.0, max13 = 0.0;
            for (int c = 0; c < 2; c++) {
                NodeDataMap h = history.get(c);
                double dm21 = ModifierScorer.scoreFactor(strings[ 5], h, mset);
                double dm18 = ModifierScorer.scoreFactor(strings[ 1], h, mset);
                double dm13 = ModifierScorer.scoreFactor(strings[ 3], h, mset);
                if (dm21 > max21) {
                    max21 = dm21;
                }
                if (dm18 > max18) {
                    max18 = dm18;
                }
                if (dm13 > max13) {
                    max13 = dm13;
                }
            }
            sarr = coeffs.get(strings[ 5]);
            if (max21 > sarr[2]) {
                sarr[2] = max21;
            }
            if (max21 > sarr[3]) {
                sarr[3] = max21;
            }
            double avg = (sarr[2] + sarr[3]) / 2.0;
            sarr[2] = avg;
            sarr[3] = avg;
            sarr = coeffs.get(strings[ 1]);
            if (max18 > sarr[2]) {
                sarr[2] = max18;
            }
            if (max18 > sarr[3]) {
                sarr[3] = max18;
            }
            avg = (sarr[2] + sarr[3]) / 2.0;
            sarr[2] = avg;
            sarr[3] = avg;
            sarr = coeffs.get(strings[ 3]);
            if (max13 > sarr[2]) {
                sarr[2] = max13;
            }
            if (max13 > sarr[3]) {
                sarr[3] = max13;
            }
            avg = (sarr[2] + sarr[3]) / 2.0;
            sarr[2] = avg;
            sarr[3] = avg;
        }
        // Without useRisk the values stay as computed; otherwise every index, including 0 and 1,
        // is divided by the group's term.
        if (!useRisk) {
            return;
        }

        sarr = coeffs.get(strings[ 5]);
        double term = bg.getTerm21();
        for (int c = 0; c < sarr.length; c++) {
            sarr[c] /= term;
        }
        sarr = coeffs.get(strings[ 1]);
        term = bg.getTerm18();
        for (int c = 0; c < sarr.length; c++) {
            sarr[c] /= term;
        }
        sarr = coeffs.get(strings[ 3]);
        term = bg.getTerm13();
        for (int c = 0; c < sarr.length; c++) {
            sarr[c] /= term;
        }

    }

    /**
     * Returns the value looked up for the given arguments, or 0 if the
     * lookup fails.
     */
    public double ntValue(float ga, int baseline) {
        try {
            // Catches every Exception, runtime ones included, so callers cannot tell a failed
            // lookup from a result of 0.
            return PdfCalculator.lookupCoefficient(ga, baseline);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the median level of a biochemical marker.
     *
     * @param marker the biochemical marker
     * @param suffix the qualifying marker if required or null
     * @param ga     the gestational age
     * @return the marker median level
     */
    public double bcMedian(String marker, String suffix, double ga) {
        // Delegates to the same bioAnalyzer instance that validateRisk resets for each data set.
        return bioAnalyzer.evaluate(marker, suffix, ga);
    }

    public void getNormalDistribution(String testName, double[] rec) {
        bioAnalyzer.getNormalDistribution(testName, rec);
    }

    /**
     * Returns whether quiet mode is set.
     *
     * @see #setQuiet(boolean)
     */
    public static boolean isQuiet() {
        return quiet;
    }

    /**
     * Sets or clears quiet mode.
     *
     * @see #isQuiet()
     */
    public static void setQuiet(boolean toClear) {
        quiet = toClear;
    }

    /**
     * Gets the most recent error message issued or null if none has occurred.
     *
     * @return the last generated error message (or <code>null</code> if none
     *         occurred).
     */
    public static String getErrmsg() {
        // Shared static state, so it reflects the last load or result step on any instance.
        return errmsg;
    }

    /**
     * Decides mixture mode: it returns true either from the likelihood ratio branch or when the U
     * pdf of bioAnalyzer differs from 1.0 after the estimates. It returns false when there are no
     * pending records, when the count at strings[82] is above 2, or when there are more than two
     * history records.
     */
    private boolean validateRisk() {
        bioAnalyzer.reset();
        if (pending.size() == 0) {
            return false;
        }
        if (current.getInt(strings[82]) > 2) {
            return false;
        }
        if (history.size() > 2) {
            return false;
        }
        // usedSet is merged into mset only by the final pdf check; fields collects labels of
        // missing inputs, and any entry blocks the estimates and is reported when no result was
        // made.
        HashSet usedSet = new HashSet();
        ItemList fields = new ItemList();

        double midR21 = current.getFloat(strings[64]);
        if (midR21 > 0) {
            usedSet.add(Methods.detailKey1);
        } else {
            fields.add(Text.getIS(strings[78]));
        }
        ArrayList < String > missedList =
                new ArrayList<String>();
        // missedList collects the labels passed to both estimate and computePdfs.
        if (current.isTrue(strings[0])) {
            missedList.add(strings[83]);
            usedSet.add(Methods.detailKey3);
        }
        if (current.isTrue(strings[68])) {
            missedList.add(strings[77]);
            usedSet.add(Methods.detailKey3);
        }
        // With a count of 2 or with two history records, one of the two flags must be set, or a
        // missing field is recorded.
        if (current.getInt(strings[82]) == 2 || history.size() == 2) {
            if (!current.isTrue(strings[0]) && !current.isTrue(strings[68])) {
                fields.add(Text.getIS(strings[61]));
            }
        }

        // The Boolean has three states: null records a missing field, true adds a label and a key,
        // and false does neither.
        Boolean twins = baseline.getBoolean(strings[81]);
        if (twins == null) {
            fields.add(Text.getIS(strings[81]));
        } else if (twins.booleanValue()) {
            missedList.add(strings[66]);
            usedSet.add(Methods.detailKey4);
        }
        twins = baseline.getBoolean(strings[69]);
        if (twins == null) {
            fields.add(Text.getIS(strings[80]));
        } else if (twins.booleanValue()) {
            missedList.add(strings[74]);
            usedSet.add(Methods.detailKey5);
        }

        // A count of 0 or less is missing; 2 to 4 add a detail key; 2, 3, 4 and 5 each add their
        // own label.
        int foetuses = baseline.getInt(strings[ 4]);
        if (foetuses <= 0) {
            fields.add(Text.getIS(strings[75]));
        }
        if (foetuses == 2 || foetuses == 3 || foetuses == 4) {
            usedSet.add(Methods.detailKey6);
        }
        if (foetuses == 2) {
            missedList.add(strings[90]);
        } else if (foetuses == 3) {
            missedList.add(strings[79]);
        } else if (foetuses == 4) {
            missedList.add(strings[88]);
        } else if (foetuses == 5) {
            missedList.add(strings[86]);
        }
        // The default of -1 marks an absent value, while 0 adds a label and a key.
        int ltyp = baseline.getIntOr(strings[65], -1);
        if (ltyp < 0) {
            fields.add(Text.getIS(strings[65]));
        }
        if (ltyp == 0) {
            missedList.add(strings[67]);
            usedSet.add(Methods.detailKey2);
        }

        // Records with a band value take the estimate path; the others take the likelihood ratio
        // path further down.
        for (NodeDataMap h : pending) {
            String band = h.getString(strings[76]);
            if (band != null) {
                if (band.equals(strings[71])) {
                    usedSet.add(Methods.qualifierKey);
                }
                if (band.equals(strings[73])) {
                    usedSet.add(Methods.modifierKey);
                }
                double wks = h.getDouble(strings[43]) / 7.0;
                // Days are turned into weeks and must lie within 8 to 14.5; for example 77 days is
                // 11 weeks and is accepted, while 105 days is 15 weeks and the record is skipped
                // with a message.
                if (wks < 8.0 || wks > 14.5) {
                    addMessage(messages.getString(strings[87]), false);
                    continue;
                }
                double dys = h.getFloat(strings[89]);
                float level = h.getFloat(strings[72]);
                String branch = h.getString(strings[63]);
                // An estimate needs a positive level, a known parameter branch and no missing
                // fields; the tla adjustment is applied only within 0.7 to 1.3.
                if (level > 0 && branch != null && Biochemistry.hasParameter(branch)) {
                    if (fields.size() == 0 && branch != null) {
                        Estimate theEst = bioAnalyzer.estimate(branch,
                                band, level, wks,
                                midR21, missedList);
                        if (theEst != null) {
                            double tla = h.getDouble(strings[62]);
                            if (tla >= 0.7f && tla <= 1.3f) {
                                theEst.adjust(tla);
                            }
                            results.add(theEst);
                            usedSet.add(Methods.conjunctionKey);
                        }
                    }
                } else if (dys > 0) {
                    // Without a level, a positive dys gives a clamped dose estimate that is
                    // created with its reported flag false.
                    DoseResponseModel dose = Biochemistry.analytes.get(band);
                    results.add(new Estimate(band,
                            dose.computeClamped(branch, dys),
                            dys, wks, false));
                    if (branch == null || !Biochemistry.hasParameter(branch)) {
                        if (valid) {
                            usedSet.add(Methods.finalKey);
                        }
                    }
                }
                continue;
            }
            String branch = h.getString(strings[63]);
            double lr1 = h.getFloat(strings[85]);
            double lr2 = h.getFloat(strings[84]);
            // This path uses integer days and an upper limit of 14.1 weeks; for example 99 days is
            // about 14.14 weeks and is rejected.
            float woi = h.getInt(strings[43]) / 7.0f;
            if (woi < 8.0f || woi > 14.1) {
                addMessage(messages.getString(strings[87]), false);
                continue;
            }
            // When both ratios are above 1, the method returns true at once, which skips the
            // remaining pending records and the usedSet merge; finalKey is added only for an
            // unknown branch in a valid data set.
            if (lr1 > 1.0 && lr2 > 1.0) {
                bioAnalyzer.useLR(lr1, lr2);
                mset.add(Methods.stateKey);
                if (branch != null && Biochemistry.hasParameter(branch)) {
                    return true;
                }
                if (valid) {
                    mset.add(Methods.finalKey);
                }
                return true;
            }
        }
        if (results.size() > 0) {
            bioAnalyzer.computePdfs(results, missedList);
        } else if (fields.size() > 0) {
            addMessage(messages.getString(strings[70]) +
                    fields.toString(), false);
        }
        // A U pdf of exactly 1.0 is taken to mean that no marker data was applied.
        if (bioAnalyzer.getPdfU() != 1.0) {
            mset.addAll(usedSet);
            return true;
        }
        return false;
    }


    /**
     * Checks the upper bound first; for example clamp(5, 0, 3) gives 3 and clamp(-1, 0, 3) gives
     * 0.
     */
    protected static double clamp(double value, double min, double max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }


    private int reciprocalRounded(double x) {
        // Rounds the reciprocal and raises it to at least 2; for example 0.004 gives 250, 0.6
        // gives 2, and 0.9 rounds to 1 and is raised to 2.
        long range = Math.round(1.0 / x);
        if (range < 2) {
            range = 2;
        }
        return (int) range;
    }


    /**
     * Null messages are ignored; primary messages are joined into errmsg with the strings[58]
     * separator, and secondary ones are added to errors only when not already present.
     */
    protected void addMessage(String message, boolean makePrimary) {
        if (message != null && makePrimary) {
            if (errmsg == null) {
                errmsg = message;
            } else {
                errmsg = errmsg + strings[58] + message;
            }
            return;
        }
        if (message != null) {
            if (makePrimary) {
                return;
            }
            if (!errors.contains(message)) {
                errors.add(message);
            }
        }
    }

    /**
     * Command-line entry point: computes the result for the data file given
     * as first argument and writes it to the optional second argument.
     */
    public static void main(String[] args)
            throws Exception {

        // Output goes to the file named by the second argument when one is given, and to standard
        // output otherwise.
        OutputStream os = System.out;
        if (args.length > 1) {
            os = new FileOutputStream(args[1]);
        }
        Trim1Risk ra = new Trim1Risk();
        ra.initialize();
        ra.setData(new FileInputStream(args[0]));
        // A first full run writes into a discarded buffer, so that the timed second run measures a
        // process that has already loaded and warmed up.
        ra.getResult(new ByteArrayOutputStream());

        // Only the second load and report are timed, and the elapsed milliseconds are printed to
        // standard output.
        long start = System.currentTimeMillis();
        ra.setData(new FileInputStream(args[0]));
        ra.getResult(os);
        long time = System.currentTimeMillis() - start;
        System.out.println(strings[7] + time + strings[8]);
    }

    static {
        // encoded string table, decoded with a five-character XOR key
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""};
        // The size 115 covers every index read in the class, the highest being strings[114], and
        // matches the length of the source array.
        String [] table = new String[115];
        for (int n = 0; n < table.length; n++) {
            char[] data = encoded[n].toCharArray();
            for (int c = 0; c < data.length; c++) {
                switch (c % 5) {
                    case 0:
                        data[c] ^= 'Y';
                        break;
                    case 1:
                        data[c] ^= 'G';
                        break;
                    case 2:
                        data[c] ^= '6';
                        break;
                    case 3:
                        data[c] ^= 'T';
                        break;
                    default:
                        data[c] ^= 'z';
                        break;
                }
            }
            // Each entry is interned, so equal entries share one String object.
            table[n] = new String(data).intern();
        }
        // Assigned only after every entry is built, so no reader sees a partly filled table.
        strings = table;
        // Created here so that loadData can clear the list on its first call.
        errors = new ArrayList<String>();
    }
}
