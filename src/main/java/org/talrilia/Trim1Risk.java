/*
 * Parses an XML encounter document and combines calibration data, license-gated models and
 * per-visit measurements into risk profiles for the three trisomy conditions tr21, tr18 and tr13,
 * then prints the figures as text. One instance exists per process, and licenses and error state
 * are static. getRisk creates and initializes the instance from calibration documents, and
 * setLicense fills the shared license store. setData clears and reloads the instance fields
 * inputs, outputs, visits and extras and picks the license. getResult then runs buildProfiles and
 * validateInputs over those fields and prints results, license notices and queued errors, so each
 * encounter needs setData followed by getResult.
 */
package org.talrilia;

import com.miroria.api.data.Text;
import com.miroria.api.datascreen.Fetus;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.XSDDocReader;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.talrilia.resource.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Trimester 1 risk calculator.
* Applications obtain an instance via Trim1Risk.getRisk(), install a license
* with setLicense, then call setData before calling getResult.
*/
public class Trim1Risk implements Keys
{
    /**
     * Static, and cleared at the start of every initialize call, so it becomes true only when the
     * calibration documents parse. isInitialised and isValid both read it, and getRisk uses it to
     * decide between the instance and null.
     */
    protected static boolean initialised = false;
    /**
     * Loaded lazily whenever Lang.resourceRequiresLoading reports it is needed. setData checks
     * this as well as initialize, so messages are available even when skipChecks made initialize
     * skip the load.
     */
    protected static ResourceBundle bundle = null;

    /**
     * Rebuilt by every setData around the new flags builder. getResult feeds it the CRL or date
     * data, and buildProfiles divides it in place when termAdjusted is set.
     */
    Background background;
    /**
     * Per-instance calibration state: validateInputs resets it to 1.0 and calibrates it,
     * buildProfiles adds it to every profile, and bcMedian and getNormalDistribution read from it.
     */
    private CalibrationStore calculator = new CalibrationStore();
    /**
     * Each likelihood object is created only when setData meets a condition element with the
     * matching label; otherwise it stays null and getResult skips that condition's likelihood
     * section.
     */
    PE_Likelihood peLikelihood;
    FGR_Likelihood fgrLikelihood;
    Preterm_Likelihood pretermLikelihood;
    /**
     * One parser per recognised condition element, in document order; getResult prints one section
     * per entry in that order.
     */
    protected ArrayList<CsvIntParser> conditions = new ArrayList<CsvIntParser>();
    /**
     * Single maps filled from the matching child elements; setData also stores derived values in
     * outputs, namely the fractional years at literals[41] and, when absent, the day count at
     * literals[8].
     */
    protected XmlDataMap inputs = new XmlDataMap();
    protected XmlDataMap outputs = new XmlDataMap();
    /**
     * One map per visit element. setData appends an empty map when the document has none, so the
     * gestation search below it always has an entry to read.
     */
    protected ArrayList<XmlDataMap> visits = new ArrayList<XmlDataMap> ();
    /**
     * Maps from extra elements plus synthetic maps that setData builds from output values.
     * validateInputs treats entries with a key at literals[23] as measurements and all others as
     * ratio calibration data.
     */
    protected ArrayList<XmlDataMap> extras = new ArrayList<XmlDataMap>();
    /**
     * Replaced by each setData; models, validation and rule scoring add resource keys to it, and
     * getResult turns the collected keys into the closing message.
     */
    protected ResourceMessageBuilder flags;
    /**
     * Read from the root element's attribute; when true, buildProfiles divides the background and
     * every profile risk by the term factors before returning.
     */
    protected boolean termAdjusted;
    
    /**
     * Static store shared by every caller and created by initialize; getUsers returns an empty
     * list while it is still null.
     */
    protected static EntryStore licenses;
    /**
     * Chosen in setData, either from the serial text in outputs or from the store. It decides
     * which models buildProfiles may use and which likelihood sections getResult prints.
     */
    LicenseEntry currentLicense;
    
    /**
     * Static list of non-fatal messages; addError keeps it free of duplicates, and every setData
     * clears it.
     */
    protected static ArrayList<String> errors;
    /**
     * Holds the fatal message, or several joined by addError. When it is non-null, getResult
     * prints it in place of all risk figures.
     */
    protected static String errorMessage;
    /**
     * Filled by validateInputs while getResult runs; the PE and FGR sections copy it into a
     * name-to-value map, and the flagged entries are printed near the end.
     */
    private ArrayList<Result> results = new ArrayList<Result>( 3);
    /**
     * Created only when checks are enabled; UK symbols fix the decimal separator regardless of the
     * default locale, and grouping is off so values print without thousands separators.
     */
    private DecimalFormat format;

    /**
     * Single instance handed out by getRisk; the private constructor keeps other code from
     * creating more.
     */
    private static Trim1Risk instance;
    /**
     * Key lists for findInvalidKey: requiredInputs is checked against inputs, requiredOutputs
     * against outputs only when outputs has entries, and optionalInputs against each visit.
     */
    private String[] requiredInputs = {literals[ 58], literals[ 57]};
    private String[] requiredOutputs = {literals[ 59], literals[ 37]};
    private String[] optionalInputs = {"", literals[ 55]};
    /**
     * Public static switch. When true, getRisk returns the stored instance without creating or
     * initializing it, initialize skips the bundle and format setup, setData skips the
     * initialization check, and setLicense returns the store's result without recording an error.
     */
    public static boolean skipChecks = false;

    // decoded text table
    private static final String[] literals;

    /**
     * Runs once at class load, before any instance exists, so the instance field initializers that
     * index literals can rely on it. It also creates the static error list.
     */
    static
    {
        // Every use elsewhere indexes literals by position, so entries here must keep their order
        // and count.
        String[] encoded =
        {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        literals = new String[ encoded.length];
        for( int i = 0; i < encoded.length; i++)
            literals[ i] = decode( encoded[ i]);
        errors = new ArrayList<String>();
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, so the key
     * sequence repeats every five characters. Because XOR with the same key undoes itself, running
     * decode twice gives back the input.
     */
    private static String decode( String s)
    {
        char[] chars = s.toCharArray();
        for( int i = 0; i < chars.length; i++)
        {
            int key;
            // For example, the character at index 7 uses the key for case 2, because 7 % 5 is 2.
            switch( i % 5)
            {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 59;
                    break;
            }
            // The XOR is computed as an int; the cast back to char keeps the low 16 bits, which is
            // all a char holds.
            chars[ i] = (char)( chars[ i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String( chars).intern();
    }

    /**
     * Private, so getRisk is the only way to obtain an instance.
     */
    private Trim1Risk()
    {
    }

    /**
    * Retrieves the current instance of the risk calculator, creating and
    * initializing it on the first call.
    * @return The current instance, or null if it is not valid
    */
    public static synchronized Trim1Risk getRisk()
    {
        // With checks on, the first call creates and initializes the instance and returns it if
        // initialize succeeded. A failed instance is still kept, and later calls do not retry
        // initialization: they return it only while initialised is true and otherwise return null.
        // With checks off, whatever instance exists is returned, possibly null.
        if( !skipChecks)
        {
            if( instance == null)
            {
                instance = new Trim1Risk();
                boolean ok = instance.initialize();
                if( ok) return instance;
            }
            return instance.isValid() ? instance : null;
        }
        return instance;        
    }
    
    /**
    * @return the calculator version; input documents must declare at least
    * this version.
    */
    public static double getVersion()
    {
        // setData rejects any document whose declared version is below this. For example, a
        // document declaring 2.7 fails, and the error message ends with 2.8.
        return 2.8;
    }

    /**
     * Protected hooks around the static store. putLicense keys each entry by its serial, so an
     * entry whose serial is already stored replaces the earlier one.
     */
    protected LicenseEntry createLicense( String s)
    {
        return new LicenseEntry( s);
    }
    
    protected LicenseEntry getLicense( int id)
    {
        return licenses.get( id);
    }

    protected void putLicense( LicenseEntry e)
    {
        licenses.put( e.serial, e);
    }

    /**
    * Loads the resource bundle and the calibration documents underlying the
    * calculator, and creates the license store.
    * @return true if the calibration documents were parsed successfully,
    * and false otherwise.
    */
    public boolean initialize()
    {
        // Cleared first, so that an exception or failed parse below leaves the calculator marked
        // invalid.
        initialised = false;
        if( !skipChecks)
        {
            if( Lang.resourceRequiresLoading( bundle))
                bundle = ResourceBundle.getBundle( Resource.class.getName());
            // The pattern comes from literals[1] and is only used when getResult prints flagged
            // result values.
            format = new DecimalFormat( literals[ 1]);
            format.setDecimalFormatSymbols( new DecimalFormatSymbols( Locale.UK));
            format.setGroupingUsed( false);
        }
        
        // Both calibration documents are read with their schema names; parseDocuments receives
        // them, and any exception it raises is printed and leaves initialised false.
        Document dconv = XSDDocReader.read( literals[ 4],
                                            literals[ 3]);
        Document dval = XSDDocReader.read( literals[ 2],
                                           literals[ 0]);

        try
        {
            initialised = CalibrationStore.parseDocuments( dconv, dval);
            // The store is replaced by a new empty EntryStore on every call that reaches this
            // line, so licenses installed before a re-initialization are dropped. It is created
            // even when parseDocuments returned false.
            licenses = new EntryStore();
        }
        catch( Exception e) { e.printStackTrace();}
        return initialised;
    }

    /**
    * @return a boolean indicating whether the calculator has been
    * successfully initialized
    */
    public static boolean isInitialised()
    {
        return initialised;
    }
    
    /**
    * @return a boolean indicating if the risk calculator is initialised
    * and ready for use.
    */
    public boolean isValid()
    {
        return initialised;
    }

    /**
    * Attempts to install a new license
    * @param f file containing the license
    * @return true if the license is successfully loaded, false otherwise
    */
    public boolean setLicense( File f)
    {
        // A failed load records the store's error in the static errorMessage, which the next
        // setData clears before it parses.
        boolean ok = licenses.loadFile( f);
        if( !skipChecks)
        {
            if( !ok)
            {
                errorMessage = licenses.getError();
                return false;
            }
            ok = true;
        }
        return ok;
    }

    /**
    * Attempts to install a new license
    * @param xml XML document representing a license
    * @return true if the license is successfully loaded, false otherwise
    */
    public boolean setLicense( String xml)
    {
        // Same as the file variant, but the license arrives as XML text.
        boolean ok = licenses.loadXml( xml);
        if( !skipChecks)
        {
            if( !ok)
            {
                errorMessage = licenses.getError();
                return false;
            }
            ok = true;
        }
        return ok;
    }

    /**
    * Retrieves a description of the licenses currently installed, sorted by
    * serial number. Each entry contains the name, the serial number, the
    * expiry date (or null) and five status entries.
    * @return a collection of string lists; empty if there are no licenses.
    */
    public Collection<ArrayList<String>> getUsers()
    {
        // The TreeMap copy orders the entries by serial key. Each entry is then read back from the
        // live store by that key and turned into a list of name, serial, expiry text (or null) and
        // the status entries.
        ArrayList<ArrayList<String>> all =
                            new ArrayList<ArrayList<String>>();
        if( licenses == null) return all;
        if( licenses.size() != 0)
        {
            TreeMap<Integer, LicenseEntry> sorted =
                                        new TreeMap<Integer, LicenseEntry>( licenses);
            // Expiry dates use the medium date style of the default locale.
            DateFormat formatter = DateFormat.getDateInstance
                                                ( DateFormat.MEDIUM);
            for( Integer n: sorted.keySet())
            {
                LicenseEntry xd = licenses.get( n);
                ArrayList<String> one = new ArrayList<String>(4);
                one.add( xd.name);
                one.add( n.toString());
                Date d = xd.getExpiry();
                if( d == null) one.add( null);
                else one.add( formatter.format( d));
                // The five status entries always appear in this order: enabled, floating, group,
                // hidden, internal. The text for each depends only on that flag.
                one.add( xd.enabled ? "" : "");
                one.add( xd.floating ? "" : "");
                one.add( xd.group ? "" : "");
                one.add( xd.hidden ? "" : "");
                one.add( xd.internal ? "" : "");
                all.add( one);
            }
        }
        return all;
    }

    /**
    * Removes the specified entry from the license store.
    * @param name the entry to remove
    * @return the result reported by the license store
    */
    public boolean deleteUser( String name)
    {
        // The store decides what counts as a match for the given name and reports whether anything
        // was removed.
        return licenses.removeById( name);
    }

    /**
    * Passes an input stream to the risk calculator, encapsulating the XML
    * associated with an encounter.
    * @param in an InputStream representing an XML document describing the
    * encounter
    * @return true if the data has been successfully validated, false
    * otherwise. Error details can be obtained from the getErrmsg method.
    */
    public boolean setData( InputStream in)
    {
        // With skipChecks set, the initialization test is bypassed and parsing proceeds against
        // whatever calibration state exists.
        boolean check = !skipChecks;
        if( check && !isInitialised())
        {
            errorMessage = bundle.getString( literals[ 116]);
            return false;
        }
        // Loaded here as well, so the messages fetched below work even when initialize skipped the
        // bundle.
        if( Lang.resourceRequiresLoading( bundle))
            bundle = ResourceBundle.getBundle( Resource.class.getName());
        errorMessage = null;

        // reset data
        errors.clear();
        conditions.clear();
        inputs.clear();
        outputs.clear();
        visits.clear();
        extras.clear();
        results.clear();
        peLikelihood = null;
        fgrLikelihood = null;
        pretermLikelihood = null;
        flags = new ResourceMessageBuilder();
        currentLicense = null;

        AttributeMap map;
        try
        {
            // The document is validated against the schema named by literals[103]. A null result
            // takes the reader's last error as the fatal message and returns without going through
            // addError.
            Document document = XSDDocReader.read( in, literals[ 103]);
            if( document == null)
            {
                errorMessage = XSDDocReader.getLastError();
                return false;
            }
            Element e = document.getDocumentElement();
            e.normalize();
            map = new AttributeMap( e.getAttributes());
            // The root attributes are read into map before the loop re-points it at child nodes. A
            // version below getVersion throws, and the catch below records that as fatal.
            double version = map.getDouble( literals[ 106]);
            if( version < getVersion()) throw new Exception
        (literals[ 119] + getVersion());
            termAdjusted = map.getBoolean( literals[ 104]);
            // The new background shares this encounter's flags builder, so its messages join the
            // closing text.
            background = new Background( flags);
            NodeList nl = e.getChildNodes();
            // Child nodes whose names match none of the cases, such as whitespace text nodes, are
            // skipped.
            for( int i = 0; i < nl.getLength(); i++)
            {
                Node n = nl.item( i);
                String top = n.getNodeName();
                // An unknown condition label becomes a non-fatal error and parsing carries on. A
                // known label gets a parser whose optional comma-separated integers decide, in
                // getResult, between a plain risk section (no values) and a likelihood section
                // (values).
                if( top.equals( literals[ 130]))
                {
                    // The same AttributeMap is re-pointed at each node's attributes, so any root
                    // attribute still needed must already have been read above.
                    map.setNamedNodeMap( n.getAttributes());
                    String label = map.getString( literals[ 120]);
                    Condition cond = Condition.find( label);
                    if( cond == null)
                        addError( literals[ 107] + label, false);
                    else
                    {
                        CsvIntParser csv = new CsvIntParser( this, label);
                        top = map.getString( literals[ 101]);
                        if( top != null) csv.parseValues( top);
                        conditions.add( csv);
                        // A repeated label replaces the earlier likelihood object with a fresh
                        // one, while both parsers stay in conditions.
                        if( label.equals( literals[ 110]))
                            peLikelihood = new PE_Likelihood();
                        else if( label.equals( literals[ 113]))
                            fgrLikelihood = new FGR_Likelihood();
                        else if( label.equals( literals[ 114]))
                            pretermLikelihood = new Preterm_Likelihood();
                    }
                }
                else if( n.getNodeName().equals( literals[ 102]))
                    inputs.loadFromNode( n);
                else if( n.getNodeName().equals( literals[ 125]))
                    outputs.loadFromNode( n);
                else if( n.getNodeName().equals( literals[ 115]))
                {
                    XmlDataMap dm = new XmlDataMap();
                    dm.loadFromNode( n);
                    visits.add( dm);
                }
                else if( n.getNodeName().equals( literals[ 112]))
                {
                    XmlDataMap dm = new XmlDataMap();
                    dm.loadFromNode( n);
                    extras.add( dm);
                    map.setNamedNodeMap( n.getAttributes());
                }
            }
        }
        catch( Exception e)
        {
            String s = e.getMessage();
            if( s == null) s = e.toString();
            addError( s, true);
            return false;
        }
        String s;
        // findInvalidKey returns a description of the first bad key or null. A problem with a
        // required input is recorded as non-fatal, yet setData still returns false.
        if( (s = inputs.findInvalidKey( requiredInputs)) != null)
        {
            addError( s, false);
            return false;
        }
        // Required outputs are checked only when the outputs element supplied at least one entry.
        if( outputs.size() > 0)
        {
            if( (s = outputs.findInvalidKey( requiredOutputs)) != null)
            {
                addError( s, false);
                return false;
            }
        }
        // The whole-year difference between the two dates must exceed 10. For example, exactly 10
        // years gives a fatal error and setData returns false.
        java.sql.Date menarche = inputs.getDate( literals[ 57]);
        java.sql.Date enc = outputs.getDate( literals[ 59]);
        if( DateDiff.getDiff( Calendar.YEAR, menarche, enc) <= 10)
        {
            addError( bundle.getString( literals[ 109]), true);
            return false;
        }
        // Fractional years come from days divided by 365.25; for example, 7305 days gives 20.0.
        // validateInputs and getResult read the value stored here.
        double yearsMenarche = DateDiff.getDiff
                        ( Calendar.DAY_OF_MONTH, menarche, enc) / 365.25;
        outputs.put( literals[ 41], Double.valueOf( yearsMenarche));
        for( XmlDataMap visit: visits)
        {
            // Visit problems are non-fatal. The message gets a visit number suffix built with
            // Fetus.format, and the loop continues with the next visit.
            s = visit.findInvalidKey( optionalInputs);
            if( s != null)
            {
                s += MessageFormat.format( bundle.getString( literals[ 132]),
                        Fetus.format( "", visit.getInt( "") - 1));
                addError( s, false);
            }
        }
        // Guarantees at least one visit, so the gestation search and buildProfiles have a map to
        // read.
        if( visits.size() == 0) visits.add( new XmlDataMap());

        // Now we look for the GA in the visits
        float gestation = 0f;
        // The largest visit value in the inclusive range 45 to 84 wins; values outside the range
        // are ignored. For example, values 50, 90 and 62 give 62, and if no value is in range
        // gestation stays 0.
        java.sql.Date dateNew = outputs.getDate( literals[ 59]);
        for( XmlDataMap visit: visits)
        {
            float fld = visit.getFloat( literals[ 55]);
            if( (fld >= 45f) && (fld <= 84f))
            {
                if( fld > gestation) gestation = fld;
            }
        }
        if( gestation > 0f)
        {
            // The chosen value is converted to days by CRL, and outputs keeps a positive day count
            // it already has in place of the derived one.
            double ga = new CRL( gestation).ga_days();

            if( outputs.getDouble( literals[ 8]) <= 0)
                outputs.put( literals[ 8], Double.valueOf( ga));

            // The integer at literals[128] serves as the license serial; a value below 1 ends
            // setData with a fatal error.
            int fetus = outputs.getInt( literals[ 128]);
            if( fetus >= 1)
            {
                // A license described by the serial text in outputs is used only when its serial
                // equals that number and it has not expired; otherwise the store is consulted.
                String serial = outputs.getText( literals[ 129]);
                if( serial != null)
                {
                    LicenseEntry le = new LicenseEntry( serial);
                    if( (le.serial == fetus) && !le.getExpired()) currentLicense = le;
                }
                if( currentLicense == null)
                {
                    currentLicense = licenses.get( fetus);
                    if( (currentLicense == null) || currentLicense.getExpired())
                    {
                        // A missing or expired license is fatal only when conditions were
                        // requested. Without conditions, setData continues with currentLicense
                        // null or expired, which leaves the license-gated models off in
                        // buildProfiles.
                        if( conditions.size() > 0)
                        {
                            addError( MessageFormat.format
                            (   bundle.getString( literals[ 108]),
                                Integer.valueOf( fetus)), true);
                            return false;
                        }
                    }
                }
                    
                // Each dated extra gets its own day count, newga = ga - daysDiff, and its own
                // fractional years; for example, ga 84 with daysDiff 14 gives 70.
                for( XmlDataMap component: extras)
                {
                    java.sql.Date enc1 = component.getDate( literals[ 59]);
                    if( enc1 != null)
                    {
                        int daysDiff = DateDiff.getDiff
                            ( Calendar.DAY_OF_MONTH, enc1, dateNew);
                        double newga = ga - daysDiff;
                        component.put( literals[ 8], Double.valueOf( newga));
                        component.put( literals[ 41],
                                        Double.valueOf( DateDiff.getDiff
                (Calendar.DAY_OF_MONTH, menarche, enc1) / 365.25));
                    }
                    else if(component.getFloat( literals[ 111]) > 0)
                    {
                        // An undated extra with a positive value at literals[111] is reported as
                        // non-fatal and keeps no day count, so validateInputs later rejects it on
                        // range.
                        addError( literals[ 118], false);
                    }
                }
                // The synthetic extras built below all carry a key, a value, a file name and the
                // encounter day count. One with a positive value at literals[44] and a known file
                // name is calibrated by validateInputs, while one with only literals[13] becomes a
                // plain result there.
                double d = 0.0;
                // A positive intercept takes precedence; the value at literals[105] is used only
                // when the intercept is not positive.
                double intercept = outputs.getDouble( literals[ 123]);
                if( intercept > 0.0)
                {
                    XmlDataMap ddoc = new XmlDataMap();
                    ddoc.put( literals[ 23], literals[ 126]);
                    ddoc.put( literals[ 44], Double.valueOf( intercept));
                    ddoc.put( literals[ 25], literals[ 122]);
                    ddoc.put( literals[ 8],
                            outputs.get( literals[ 8]));
                    extras.add( ddoc);
                }
                else if( (d = outputs.getDouble( literals[ 105])) > 0.0)
                {
                    XmlDataMap ddoc = new XmlDataMap();
                    ddoc.put( literals[ 23], literals[ 126]);
                    ddoc.put( literals[ 13], Double.valueOf( d));
                    ddoc.put( literals[ 25], literals[ 122]);
                    ddoc.put( literals[ 8],
                            outputs.get( literals[ 8]));
                    extras.add( ddoc);
                }
                // A positive value here ends setData with success immediately, so the value at
                // literals[127] is added only when this one is missing or not positive.
                if( (d = outputs.getDouble( literals[ 131])) > 0.0)
                {
                    XmlDataMap ddoc = new XmlDataMap();
                    ddoc.put( literals[ 23], literals[ 121]);
                    ddoc.put( literals[ 44], Double.valueOf( d));
                    ddoc.put( literals[ 25], literals[ 122]);
                    ddoc.put( literals[ 8],
                            outputs.get( literals[ 8]));
                    extras.add( ddoc);
                    return true;
                }
                if( (d = outputs.getDouble( literals[ 127])) > 0.0)
                {
                    XmlDataMap ddoc = new XmlDataMap();
                    ddoc.put( literals[ 23], literals[ 121]);
                    ddoc.put( literals[ 13], Double.valueOf( d));
                    ddoc.put( literals[ 25], literals[ 122]);
                    ddoc.put( literals[ 8],
                            outputs.get( literals[ 8]));
                    extras.add( ddoc);
                }
                return true;
            }
            // Reached when the serial number is below 1; this is fatal.
            addError( bundle.getString( literals[ 124]), true);
            return false;
        }
        else
        {
            // No visit gave a gestation value in range. The error is non-fatal, but setData still
            // reports failure.
            addError( bundle.getString( literals[ 117]), false);
            return false;
        }
    }

    /**
    * Writes the result of the encounter. Before calling this method, the
    * application should have called setData().
    * @param out the output stream that will receive the result text
    * @return true once the result has been written, false if the output
    * stream could not be set up.
    */
    public boolean getResult( OutputStream out)
    {
        PrintStream print;

        try
        {
            // Autoflush is on, and the encoding comes from literals[68]. If the encoding is
            // unsupported, nothing is written and the method returns false.
            print = new PrintStream( out, true, literals[ 68]);
        }
        catch( UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return false;
        }
        // The header and the identifier from inputs are printed in every case, before either the
        // error or the results.
        print.println( literals[ 89]);
        print.println( literals[ 69] + inputs.get( literals[ 58])
                        + literals[ 74]);

        // A fatal message replaces the whole result body; the license notice and the non-fatal
        // messages below are still printed.
        if( errorMessage != null)
        {
            print.print( literals[ 91]);
            print.print( errorMessage);
            print.println( literals[ 99]);
        }
        else
        {
            // A positive CRL in inputs selects the CRL overload; otherwise the date overload runs
            // with the input date and the encounter date. Both overloads get the same three flags.
            java.sql.Date d1 = inputs.getDate( literals[ 57]);
            java.sql.Date enc = outputs.getDate( literals[ 59]);
            float ga = outputs.getFloat( literals[ 8]);
            float crl = inputs.getFloat( literals[ 88]);
            if( crl > 0f)
                background.setData( crl, ga, inputs.getFlag( literals[ 73]),
                    inputs.getFlag( literals[ 82]),
                    inputs.getFlag( literals[ 62]));
            else background.setData( d1, enc, ga, inputs.getFlag( literals[ 73]),
                    inputs.getFlag( literals[ 82]),
                    inputs.getFlag( literals[ 62]));
            // If the background is incomplete, no risk figures are printed at all.
            if( background.isComplete())
            {
                // buildProfiles appends to results and, with termAdjusted, divides background in
                // place, so each setData should be followed by only one getResult. The list may
                // contain null entries for single-count visits.
                ArrayList<RiskProfile> risks = buildProfiles();
                for( CsvIntParser csv: conditions)
                {
                    // An unknown label is added straight to the static error list and skipped.
                    Condition condition = Condition.find( csv.label);
                    if( condition == null)
                    {
                        errors.add( literals[ 79] + csv);
                        continue;
                    }
                    // A condition with no values prints its background risk, then each non-null
                    // profile numbered by its position from 1. For example, a list of null
                    // followed by one profile prints only profile 2.
                    if( csv.values.size() == 0)
                    {
                        print.println( literals[ 80] + csv.label
                                        + "");
                        print.println( literals[ 70] 
                            + reciprocalCount( background.get( condition).doubleValue())
                            + literals[ 77]);
                        for( int r = 0; r < risks.size(); r++)
                        {
                            RiskProfile profile = risks.get( r);
                            if( profile == null) continue;
                            print.println( literals[ 64] + (r + 1)
                                + literals[ 74]);
                            print.println( literals[ 86]
                                            + reciprocalCount
                                                ( profile.get( condition).doubleValue())
                                            + literals[ 77]);
                            print.println( literals[ 98]);
                        }
                        print.println( literals[ 65] + csv.label
                                        + "");
                        continue;
                    }
                    // the likelihood models are only reported for a single profile
                    if( risks.size() != 1) continue;
                    RiskProfile subset = risks.get( 0);
                    if( subset == null) continue;

                    // The PE section needs an internal license, an existing PE object and a null
                    // result from computeScore, which means the inputs were accepted. The
                    // collected results are copied into the model before it is evaluated.
                    if( condition == Condition.pe)
                    {
                        if( currentLicense == null) continue;
                        if( !currentLicense.internal) continue;
                        if( peLikelihood == null) continue;
                        if( peLikelihood.computeScore
                          ( inputs, outputs, true) != null) continue;
                        Map map = new Hashtable();
                        for( Result r: results)
                            map.put( r.name, r.value);
                        peLikelihood.prepare( map);
                        // Each integer from the condition element is a cutoff. Its integrated
                        // density and probability print as 1-in-N counts through reciprocalCount.
                        for( Integer value: csv.values)
                        {
                            int cutoff = value;
                            print.println( literals[ 80] + csv.label
                                            + literals[ 75] + cutoff
                                            + literals[ 74]);
                            print.println( literals[ 70]
                                            + reciprocalCount( peLikelihood.integrateDensity( cutoff))
                                            + literals[ 77]);
                            int rp = reciprocalCount
                                (peLikelihood.computeProbability( cutoff));
                            print.println( literals[ 86]
                                            + rp + literals[ 77]);
                            // Only for cutoff 34 is the probability passed to isHypertensive as
                            // the second argument. A flagged answer sets verbose, which changes
                            // the text describe adds to the closing message.
                            if( cutoff == 34)
                            {
                                boolean flagged = PregnancyComplications.isHypertensive
                                                    ( map, rp, 0);
                                print.println( literals[ 85]
                                        + (flagged
                                                ? literals[ 84] :
                                                  literals[ 94])
                                        + literals[ 77]);
                                if( flagged) peLikelihood.verbose = true;
                            }
                            print.println( literals[ 65] + csv.label
                                    + "");
                        }
                    }
                    else if( condition == Condition.fgr)
                    {
                        // The FGR section has the same license and input gates as PE but prints a
                        // single posterior. Its count goes to isHypertensive as the third
                        // argument, with 0 in the second.
                        if( currentLicense == null) continue;
                        if( !currentLicense.internal) continue;
                        if( fgrLikelihood == null) continue;
                        if( fgrLikelihood.evaluateInputs
                                            (inputs, outputs, true) != null) continue;
                        Map map = new Hashtable();
                        for( Result r: results)
                            map.put( r.name, r.value);
                        fgrLikelihood.updateFromEvidence( map);
                        print.println( literals[ 80]
                            + csv.label + "");
                        int rp = reciprocalCount( fgrLikelihood.getPosterior());
                        print.println( literals[ 86]
                                        + rp + literals[ 77]);
                        boolean flagged = PregnancyComplications.isHypertensive
                                            ( map, 0, rp);
                        print.println( literals[ 85] 
                                            + (flagged
                                            ? literals[ 84] : literals[ 94])
                                            + literals[ 77]);
                        if( flagged) peLikelihood.verbose = true;
                        print.println( literals[ 65] + csv.label
                                + "");
                    }
                    else if(condition == Condition.pt)
                    {
                        // The preterm section needs any current license, without the internal
                        // flag, and it does not use the collected results.
                        if( currentLicense == null) continue;
                        if( pretermLikelihood == null) continue;
                        if( pretermLikelihood.evaluate( inputs, outputs, true) != null)
                            continue;
                        print.println( literals[ 80]
                            + csv.label + "");
                        int rp = reciprocalCount
                                    ( pretermLikelihood.posterior());
                        print.println( literals[ 86]
                                    + rp + literals[ 77]);
                        print.println( literals[ 65] + csv.label
                                + "");
                    }
                }
                // Only flagged results print. The ratio line appears only when the ratio is
                // positive and shows ratio × 7 rounded; for example, 1.5 gives 10.5, which rounds
                // to 11.
                for( Result r: results)
                {
                    if( r.flagged)
                    {
                        print.println( literals[ 71]);
                        print.println( literals[ 96]
                                            + r.name + literals[ 77]);
                        print.println( literals[ 63]
                                    + format.format( r.value) + literals[ 77]);
                        if( r.ratio > 0.0)
                            print.println( literals[ 76]
                                    + (int)Math.round( r.ratio * 7.0) + literals[ 77]);
                        print.println( literals[ 100]);
                    }
                }

                // The closing message needs at least one condition plus visits or extras.
                if( (conditions.size() > 0)
                    && ( (visits.size() > 0) || (extras.size() > 0)))
                {
                    print.println( literals[ 87]);
                    // Floors the fractional years that setData stored; for example, 27.9 becomes
                    // 27.
                    int subjects = (int) Math.floor
                                        ( (Double) outputs.get( literals[ 41]));

                    // The message joins the flags text, the PE description when a PE object
                    // exists, a separator and the bundle text formatted with the version.
                    StringBuilder message = new StringBuilder
                                    (flags.buildMessage( bundle, termAdjusted, subjects));
                    if( peLikelihood != null)
                        message.append( peLikelihood.describe());
                    message.append( literals[ 93]);
                    message.append( MessageFormat.format( bundle.getString( literals[ 97]), Double.valueOf( 2.8)));

                    print.println( literals[ 83] + message.toString() 
                                    + literals[ 95]);
                    print.println( literals[ 78]);
                }
            }
        }

        // license notices, then the non-fatal messages
        if( (currentLicense != null) && !currentLicense.getExpired())
        {
            // The notice prints for a non-expired current license. The entry is then fetched again
            // from the store by serial, so a license that came only from the serial text in
            // outputs gets the notice but no expiry warning.
            print.println( literals[ 67]
                        + currentLicense.toString() + literals[ 77]);
            currentLicense = licenses.get( currentLicense.serial);
            if( currentLicense != null)
            {
                Date expiry = currentLicense.getExpiry();
                if( expiry != null)
                {
                    Calendar onServer = Calendar.getInstance();
                    if( expiry.after( onServer.getTime()))
                    {
                        // The warning prints when the expiry is after now and before now plus 14
                        // days; for example, an expiry 10 days away is warned about, while one 20
                        // days away is not.
                        onServer.add( Calendar.DATE, 14);
                        if( expiry.before( onServer.getTime())) // in 14-day warning period
                        {
                            print.print( literals[ 66]);
                            print.print( MessageFormat.format
                                (   bundle.getString( literals[ 72]),
                                    Integer.valueOf( currentLicense.serial),
                                    DateFormat.getDateInstance()
                                        .format( currentLicense.getExpiry())));
                            print.println( literals[ 92]);
                        }
                    }
                }
            }
        }
        // Non-fatal messages follow the results in insertion order, each on its own line.
        if( errors.size() > 0)
        {
            print.print( literals[ 90]);
            for( String s: errors) print.println( s);
            print.println( literals[ 61]);
        }
        // The footer is always printed, and true is returned whenever the stream was created, even
        // if errors were reported.
        print.println( literals[ 81]);
        return true;
    }

    /**
     * Builds one profile per visit from the background, the calculator and the license-gated
     * models. It limits each risk relative to the background and lets rule scores raise risks.
     * Profiles are kept only if complete, then two-visit profiles are merged and the term
     * adjustment is applied.
     */
    private ArrayList<RiskProfile> buildProfiles()
    {
        background.adjustU();
        // Runs the calibration and reports whether the calculator's unaffected value moved away
        // from its reset value of 1.0; a true result widens every clamp range below.
        boolean sequential = validateInputs();
        ArrayList<RiskProfile> risks = new ArrayList<RiskProfile>();
        for( XmlDataMap visit: visits)
        {
            // Recomputed for each visit, because the gestation range check below can turn it off
            // for one visit alone.
            boolean paid = (currentLicense != null)
                                && !currentLicense.getExpired()
                                && currentLicense.enabled;
            // A count of exactly 1 stores a null placeholder. getResult skips it but still counts
            // it when numbering profiles.
            int fetusCount = visit.getInt( literals[ 52]);
            if( fetusCount == 1)
            {
                risks.add( null);
                continue;
            }
            RiskProfile protocol = new RiskProfile( background);
            protocol.add( calculator);
            float ga = visit.getFloat( literals[ 55]);
            // A gestation value outside 45 to 84 disables every license-gated model for this
            // visit.
            if( (ga < 45f) || (ga > 84f)) paid = false;
            int condition = inputs.getInt( literals[ 20]);
            TrimesterRiskModel t1 = null;
            // The trimester model joins the profile only when computeRisks succeeds, and the later
            // license-gated models all require that it was created.
            if( paid && visit.containsKey( literals[ 51]))
            {
                t1 = new TrimesterRiskModel
                    ( ga, visit.getFloat( literals[ 51]));
                if( t1.computeRisks())
                {
                    protocol.add( t1);
                    flags.add( ResourceMessageBuilder.resourceKey4);
                }
            }

            if( paid && (t1 != null))
            {
                // This extra model needs the value at literals[54] and the hidden license flag;
                // its last argument is true only for condition code 2.
                if( visit.containsKey( literals[ 54])
                    && currentLicense.hidden)
                {
                    protocol.add( new DV( visit.getDouble
                        (literals[ 54]), ga, condition == 2));
                    flags.add( ResourceMessageBuilder.resourceKey7);
                }
            }

            // The probability model is always created but joins the profile only under these
            // conditions. The three booleans below record whether it moved each condition's value
            // off 1.0, and each true value widens that condition's clamp range.
            ProbabilityModel prob = new ProbabilityModel();
            if( paid && (condition > 0) && (t1 != null))
            {
                prob.predict( visit, currentLicense, t1, condition == 2, flags);
                protocol.add( prob);
            }
            boolean hasT1 = prob.get( Condition.tr21).doubleValue() != 1.0;
            boolean hasT2 = prob.get( Condition.tr18).doubleValue() != 1.0;
            boolean hasT3 = prob.get( Condition.tr13).doubleValue() != 1.0;
            RiskAssessment risk = new RiskAssessment( visit);
            if( paid && (t1 != null))
            {
                // A successful updateCondition adds the assessment and forces the wide range for
                // tr13.
                if( risk.updateCondition())
                {
                    protocol.add( risk);
                    hasT3 = true;
                    flags.add( ResourceMessageBuilder.resourceKey14);
                }
            }
            // The ratios compare the updated profile with the background. For example, without the
            // wide range a tr21 ratio of 0.1 is raised to 0.2 × background, and 600 is cut to 500
            // × background; with the wide range, 0.1 stays.
            protocol.update();
            double p21 = protocol.get( Condition.tr21).doubleValue()
                            / background.get( Condition.tr21).doubleValue();
            double p18 = protocol.get( Condition.tr18).doubleValue()
                            / background.get( Condition.tr18).doubleValue();
            double p13 = protocol.get( Condition.tr13).doubleValue()
                            / background.get( Condition.tr13).doubleValue();

            // limits of the likelihood ratio relative to the background risk
            double low21 = (sequential || hasT1) ? 0.05 : 0.2;
            double high21 = (sequential || hasT1) ? 1000.0 : 500.0;
            double low18 = (sequential || hasT2) ? 0.05 : 0.33;
            double high18 = (sequential || hasT2) ? 1000.0 : 500.0;
            double low13 = (sequential || hasT3) ? 0.05 : 0.25;
            double high13 = (sequential || hasT3) ? 1000.0 : 500.0;
            if( p21 < low21)
                protocol.put( Condition.tr21, low21 * background.get( Condition.tr21).doubleValue());
            else if( p21 > high21)
                protocol.put( Condition.tr21, high21 * background.get( Condition.tr21).doubleValue());
            if( p18 < low18)
                protocol.put( Condition.tr18, low18 * background.get( Condition.tr18).doubleValue());
            else if( p18 > high18)
                protocol.put( Condition.tr18, high18 * background.get( Condition.tr18).doubleValue());
            if( p13 < low13)
                protocol.put( Condition.tr13, low13 * background.get( Condition.tr13).doubleValue());
            else if( p13 > high13)
                protocol.put( Condition.tr13, high13 * background.get( Condition.tr13).doubleValue());

            // Rule scores can only raise a risk: a positive score replaces the profile value only
            // when it is larger.
            if( paid)
            {
                double iCPNF = RuleLoader.score
                                (literals[ 53], visit, flags);
                double iUPSV = RuleLoader.score
                                (literals[ 50], visit, flags);
                double iLPSV = RuleLoader.score
                                (literals[ 56], visit, flags);
                if( iCPNF > 0)
                {
                    if( iCPNF > protocol.get( Condition.tr21))
                        protocol.put( Condition.tr21, iCPNF);
                }
                if( iUPSV > 0)
                {
                    if( iUPSV > protocol.get( Condition.tr18))
                        protocol.put( Condition.tr18, iUPSV);
                }
                if(iLPSV > 0)
                {
                    if( iLPSV > protocol.get( Condition.tr13))
                        protocol.put( Condition.tr13, iLPSV);
                }
            }
            // Incomplete profiles are dropped, so the list can be shorter than visits.
            if( protocol.isComplete()) risks.add( protocol);
        }

        // With two visits, both profiles share the highest rule scores and
        // the mean of their risks.
        if( visits.size() == 2)
        {
            // Applies only when the output flag at literals[10] is set. For example, tr21 values
            // of 0.002 and 0.004 with a top score of 0.003 become 0.003 and 0.004, and then both
            // become the mean 0.0035.
            if( outputs.getFlag( literals[ 10]))
            {
                double y1 = 0.0;
                double y2 = 0.0; 
                double y3 = 0.0;
                for( int i = 0; i < 2; i++)
                {
                    XmlDataMap visit = visits.get( i);
                    double value21 = RuleLoader.score( literals[ 53], visit, flags);
                    double value18 = RuleLoader.score( literals[ 50], visit, flags);
                    double value13 = RuleLoader.score( literals[ 56], visit, flags);
                    if( value21 > y1) y1 = value21;
                    if( value18 > y2) y2 = value18;
                    if( value13 > y3) y3 = value13;
                }
                RiskProfile timepoint1 = risks.get( 0);
                RiskProfile timepoint2 = risks.get( 1);
                if( (timepoint1 != null) & (timepoint2 != null))
                {
                    if( y1 > timepoint1.get( Condition.tr21)) timepoint1.put( Condition.tr21, y1);
                    if( y1 > timepoint2.get( Condition.tr21)) timepoint2.put( Condition.tr21, y1);
                    double mean = (timepoint1.get( Condition.tr21) + timepoint2.get( Condition.tr21)) / 2.0;
                    timepoint1.put( Condition.tr21, mean);
                    timepoint2.put( Condition.tr21, mean);
                    if( y2 > timepoint1.get( Condition.tr18)) timepoint1.put( Condition.tr18, y2);
                    if( y2 > timepoint2.get( Condition.tr18)) timepoint2.put( Condition.tr18, y2);
                    mean = (timepoint1.get( Condition.tr18) + timepoint2.get( Condition.tr18)) / 2.0;
                    timepoint1.put( Condition.tr18, mean);
                    timepoint2.put( Condition.tr18, mean);
                    if( y3 > timepoint1.get( Condition.tr13)) timepoint1.put( Condition.tr13, y3);
                    if( y3 > timepoint2.get( Condition.tr13)) timepoint2.put( Condition.tr13, y3);
                    mean = (timepoint1.get( Condition.tr13) + timepoint2.get( Condition.tr13)) / 2.0;
                    timepoint1.put( Condition.tr13, mean);
                    timepoint2.put( Condition.tr13, mean);
                }
            }
        }

        // Without the term adjustment, both the background and the profiles are returned
        // unchanged.
        if( !termAdjusted)
            return risks; // no adjustment

        // divide the background and all profile risks by the term factors
        double pret1 = background.getTerm21();
        double pret2 = background.getTerm18();
        double pret3 = background.getTerm13();
        // Because getResult calls this before printing, the printed background risk is already
        // divided; for example, 0.004 with a factor of 0.8 prints from 0.005.
        Double d = background.get( Condition.tr21);
        background.put( Condition.tr21, d.doubleValue() / pret1); 
        d = background.get( Condition.tr18);
        background.put( Condition.tr18, d.doubleValue() / pret2); 
        d = background.get( Condition.tr13);
        background.put( Condition.tr13, d.doubleValue() / pret3); 
        for( RiskProfile risk: risks)
        {
            if( risk != null)
            {
                d = risk.get( Condition.tr21);
                risk.put( Condition.tr21, d.doubleValue() / pret1); 
                d = risk.get( Condition.tr18);
                risk.put( Condition.tr18, d.doubleValue() / pret2); 
                d = risk.get( Condition.tr13);
                risk.put( Condition.tr13, d.doubleValue() / pret3); 
            }
        }
        return risks;
    }
    
    /**
    * Looks up the model value for a crown rump length and a day count.
    * @param crl the crown rump length
    * @param days the day count
    * @return the model value, or 0.0 if the lookup failed
    */
    public double ntValue( float crl, int days)
    {
        // Any exception from the lookup gives 0.0 in place of a value.
        double value;
        try
        {
            value = TrimesterRiskModel.lookupRiskRatio( crl, days);
        }
        catch( Exception e)
        {
            value = 0.0;
        }
        return value;
    }
    
    /**
    * Returns the median of a variable as computed by the calibration store.
    * @param variable name of the variable
    * @param unit name of the measurement unit
    * @param value the value at which the median is evaluated
    * @return the median computed by the calibration store
    */
    public double bcMedian(String variable, String unit, double value)
    {
        // Reads the same store that validateInputs resets and calibrates, so the result can differ
        // before and after getResult.
        return calculator.estimate( variable, unit, value);
    }

    /**
    * Fills the given array with the distribution bounds held by the
    * calibration store.
    * @param dual name of the distribution
    * @param bounds array receiving the bounds
    */
    public void getNormalDistribution( String dual, double[] bounds)
    {
        // Delegates to the same per-instance store as bcMedian.
        calculator.fillBounds( dual, bounds);
    }

    /**
    * Returns the fatal error message resulting from a call to the setData
    * method.
    * @return a String containing the fatal error that occurred during the most
    * recent call to the setData method, if there was one. Otherwise returns
    * the first non-fatal error, or an empty string if there was no error.
    */
    public static String getErrmsg()
    {
        // A fatal message takes precedence; otherwise the earliest non-fatal message is returned,
        // so the caller sees one message at a time.
        String s = errorMessage;
        if( (s == null) && (errors.size() > 0)) s = errors.get( 0);
        if( s == null) s = ""; 
        return s;
    }

    private boolean validateInputs()
    {
        // Reset on every call, so an early false return leaves the calculator at 1.0 and
        // buildProfiles uses the narrow clamp ranges.
        calculator.reset( 1.0);
        if( extras.size() == 0) return false;
        int fetusCount = outputs.getInt( literals[ 37]);
        // More than two fetuses or more than two visits skips calibration entirely.
        if( fetusCount > 2) return false;
        else if( visits.size() > 2) return false;

        // Missing values are collected here rather than stopping the method. They block only the
        // calibrated results below and are reported only when calibrate does not run.
        LogList errs = new LogList();
        double yearsMenarche = outputs.getDouble( literals[ 41]);
        if( yearsMenarche <= 0) errs.add(Text.getIS(literals[ 41]));
        double weight = outputs.getFloat( literals[ 26]);
        if( weight <= 0) errs.add(Text.getIS(literals[ 22]));
        ArrayList<String> fetalFactorList = new ArrayList<String>();
        // The factor list collects a literal for each set flag or matching code, in the order
        // checked, and is passed to the calibration calls.
        if( outputs.getFlag( literals[ 10])) fetalFactorList.add( literals[ 36]);
        if( outputs.getFlag( literals[ 7])) fetalFactorList.add( literals[ 46]);
        fetusCount = outputs.getInt( literals[ 37]);
        // Two fetuses or two visits require at least one of the two output flags.
        if( (fetusCount == 2) || (visits.size() == 2))
        {
            if( !outputs.getFlag( literals[ 10]))
            {
                if( !outputs.getFlag( literals[ 7]))
                    errs.add(Text.getIS(literals[ 45]));
            }
        }

        // Each yes/no input has three states: null counts as missing, true adds a factor, and
        // false adds nothing.
        Boolean bf = inputs.getBooleanValue( literals[ 27]);
        if( bf == null) errs.add(Text.getIS(literals[ 27]));
        else if( bf) fetalFactorList.add( literals[ 5]);

        bf = inputs.getBooleanValue( literals[ 24]);
        if( bf == null) errs.add( Text.getIS( literals[ 49]));
        else if( bf) fetalFactorList.add( literals[ 11]);

        bf = inputs.getBooleanValue( literals[ 28]);
        if( bf == null) errs.add(Text.getIS(literals[ 18]));
        else if( bf) fetalFactorList.add( literals[ 30]);

        int clinicalConditionCode = inputs.getInt( literals[ 20]);
        if( clinicalConditionCode <= 0) errs.add(Text.getIS(literals[ 39]));

        // Codes 2 to 5 each add their own factor; code 1 adds none, and 0 or below was already
        // recorded as missing.
        if( clinicalConditionCode == 2) fetalFactorList.add( literals[ 34]);
        else if( clinicalConditionCode == 3) fetalFactorList.add( literals[ 9]);
        else if( clinicalConditionCode == 4) fetalFactorList.add( literals[ 14]);
        else if( clinicalConditionCode == 5) fetalFactorList.add( literals[ 31]);
        // The default of -1 separates an absent value from 0, and 0 adds a factor.
        int result = inputs.getIntOr( literals[ 15], -1);
        if( result < 0) errs.add(Text.getIS(literals[ 15]));
        if( result == 0) fetalFactorList.add( literals[ 32]);
        int fetusUnder10 = inputs.getIntOr( literals[ 29], -1);
        if( fetusUnder10 < 0) errs.add(Text.getIS(literals[ 48]));
        if( fetusUnder10 == 2) fetalFactorList.add( literals[ 19]);
        else if( fetusUnder10 == 3) fetalFactorList.add( literals[ 35]);

        // Created only when the first auxiliary entry appears, so calibrate receives null when
        // there are none.
        ArrayList<Result> auxResults = null;
        for( XmlDataMap component: extras)
        {
            String key = component.getText( literals[ 23]);
            if( key != null)
            {
                // Auxiliary entries bypass the gestation range check and are stored with a zero
                // third argument.
                if( component.getFlag( literals[ 33]))
                {
                    if( auxResults == null) auxResults = new ArrayList<Result>();
                    auxResults.add( new Result( key, component.getFloat( literals[ 13]), 0.0, false));
                    flags.add( ResourceMessageBuilder.resourceKey32);
                    continue;
                }
                // The day count must round to at least 56 and be at most 100. For example, 55.4
                // rounds to 55 and is rejected, 55.5 is accepted, and 100.2 is rejected.
                double ga = component.getDouble( literals[ 8]);
                if( (Math.round( ga) < 56L) || (ga > 100.0))
                {
                    addError( bundle.getString( literals[ 42]), false);
                    continue;
                }
                double f2 = ga / 7.0;
                double value = component.getFloat( literals[ 13]);
                float measured = component.getFloat( literals[ 44]);
                String filename = component.getText( literals[ 25]);
                // The calibrated path needs a positive measured value, a file name known to
                // CalibrationStore and no missing inputs. An entry that fails the name test but
                // has a positive plain value is stored as given and flagged with key 31.
                if( (measured > 0f) && (filename != null)
                        && CalibrationStore.containsName( filename))
                {
                    if( errs.size() == 0)
                    {
                        Result result1 = calculator.calculateResult( filename,
                                             key, measured, f2, weight, yearsMenarche, fetalFactorList);
                        if( result1 != null)
                        {
                            // The factor is applied only within 0.5 to 1.5 inclusive; other values
                            // leave the result unchanged.
                            double cutoff = component.getDouble( literals[ 16]);
                            if( (cutoff >= 0.5) && (cutoff <= 1.5))
                                result1.setFactor( cutoff);
                            results.add( result1);
                            flags.add( ResourceMessageBuilder.resourceKey30);
                        }
                    }
                }
                else if( value > 0.0)
                {
                    results.add( new Result( key, value, f2, false));
                    if( filename != null)
                    {
                        if( !CalibrationStore.containsName( filename))
                             flags.add( ResourceMessageBuilder.resourceKey31);
                    }
                    else flags.add( ResourceMessageBuilder.resourceKey31);
                }
            }
            else
            {
                // Entries without a key supply ratio calibration data. Their integer day count
                // must give 8 to 14.1 weeks; for example, 98 days gives 14.0 and is accepted,
                // while 99 days gives about 14.14 and is rejected.
                String curve = component.getText( literals[ 25]);
                double velocity = component.getFloat( literals[ 38]);
                double fmfGwAdjust = component.getFloat( literals[ 21]);
                float weeks = component.getInt( literals[ 8]) / 7.0F;
                if( (weeks < 8.0F) || (weeks > 14.1))
                {
                    addError( bundle.getString( literals[ 42]), false);
                    continue;
                }
                // Both values must exceed 1.0, otherwise the entry is skipped silently.
                if( velocity <= 1.0) continue;
                if( fmfGwAdjust <= 1.0) continue;
                // Adding key 15 also stops the main calibrate call below from running.
                calculator.calibrateRatio( velocity, fmfGwAdjust);
                flags.add( ResourceMessageBuilder.resourceKey15);
                if( curve != null)
                {
                    boolean exists = CalibrationStore.containsName( curve);
                    if( !exists) flags.add( ResourceMessageBuilder.resourceKey31);
                }
                else flags.add( ResourceMessageBuilder.resourceKey31);
            }
        }
        // Calibration runs only when there are results and no ratio calibration took place.
        // Otherwise any missing-value list is reported as one non-fatal message built from bundle
        // text around the list.
        if( (results.size() > 0)
                && !flags.contains( ResourceMessageBuilder.resourceKey15))
        {
            calculator.calibrate( results, auxResults, fetalFactorList);
            for( Result r: results)
            {
                if( r.name.equals( literals[ 47])) flags.add( ResourceMessageBuilder.resourceKey16);
                else if( r.name.equals( literals[ 17]))
                    flags.add( ResourceMessageBuilder.resourceKey17);
                else if( r.name.equals( literals[ 12]))
                    flags.add( ResourceMessageBuilder.resourceKey18);
            }
        }
        else if( errs.size() > 0)
            addError( bundle.getString
                                ( literals[ 6]) + errs.toString()
                                    + literals[ 43] +
                                  bundle.getString( literals[ 40]),
                                false);
        // This comparison is what buildProfiles receives as its sequential flag.
        double yup = calculator.get( Condition.unaffected);
        return yup != 1.0;
    }
    
    /**
     * Turns a risk into the N of a 1-in-N figure by rounding 1/value, never below 2. For example,
     * 0.004 gives 250, and 0.6 gives 1.67, which rounds to 2; every value of 0.5 and above prints
     * as 2.
     */
    private int reciprocalCount( double value)
    {
        long recip = Math.round( 1.0 / value);
        if( recip < 2L) recip = 2L;
        return (int)recip;
    }

    protected void addError( String msg, boolean fatal)
    {
        // Fatal messages are joined to any earlier one with the separator from literals[60].
        // Non-fatal messages go into the static list only once each, and null is ignored in both
        // cases.
        if( (msg != null) && fatal)
        {
            if( errorMessage == null) errorMessage = msg;
            else errorMessage += literals[ 60] + msg;
            return;
        }
        if( msg != null) if( !errors.contains( msg)) errors.add( msg);
    }
}
