/*
 * Reads three integers from the record tree once, at construction, and passes them to Store.read,
 * whose result gates every later calculation. calculate then reads dates, a week count and a flag
 * from the tree, validates them and derives dw. It then has fillEntries reset the shared
 * Biochemistry instance, build one Contribution per analyte with a positive value, and run
 * computeProbabilities over them. The returned map holds each entry's value under its analyte
 * title, plus two dilution factors when a requested name matches; any failed check returns null
 * instead. Tree names come from a string table decoded once at class load.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.DateDiff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.telralin.Background;

/**
 * Simplified interface for computing biochemistry results.
 */

public class Biochem2
{
  /**
   * Holds the probabilities fillEntries computes; calculate reads getPU and getP21 from it
   * afterwards.
   */
  private Biochemistry b = new Biochemistry();
  /**
   * Set only by the constructor; when false, calculate returns null before reading anything.
   */
  private boolean ready;
  /**
   * Cleared at the start of each fillEntries call and refilled, so it reflects only the latest
   * calculate.
   */
  private ArrayList<Contribution> entries = new ArrayList<Contribution>();

  public Biochem2( RecordTree tree )
  {
    // Missing variables count as 0 for Store.read.
    Variable var = tree.get( strings[12], null );
    int v1 = ( var == null ) ? 0 : var.toInt();
    var = tree.get( strings[13], null );
    int v2 = ( var == null ) ? 0 : var.toInt();
    var = tree.get( strings[11], null );
    int v3 = ( var == null ) ? 0 : var.toInt();
    ready = Store.read( v1, v2, v3 );
  }

  boolean isReady() { return ready; }

  public Map<String,Number> calculate( RecordTree tree,
                                       Collection<String> results)
  {
    if (!ready) return null;
    Date bcDate = readDate( tree, strings[6] );
    Date trDate = readDate( tree, strings[9] );
    Date brDate = readDate( tree, strings[10] );
    int trWeeks = readInt( tree, strings[5] );
    boolean tripletTest = readBoolean( tree, strings[4] );

    // validate input
    if (bcDate == null) return null;
    if (trDate == null) return null;
    if (brDate == null) return null;
    // readInt gives 0 for a missing variable, so an absent week count is rejected here too.
    if (trWeeks <= 0) return null;
    int b21Weeks = DateDiff.getDiff( 5, trDate, brDate );
    // Rejects inputs whose DateDiff result between trDate and brDate exceeds 40 in magnitude.
    if (Math.abs (b21Weeks) > 40) return null;
    // Example: trWeeks 12 and b21Weeks 3 give dw 15, which fillEntries passes to makeEntry as
    // 15/7.0.
    int dw = trWeeks + b21Weeks;

    // fill in entries with profiles and values
    if (!fillEntries( tree, dw )) return null;

    // return value
    Hashtable<String,Number> hash = new Hashtable<String,Number>();
    // first pass - add the value of each entry
    for (Contribution entry : entries)
    {
      // Keyed by analyte title, so two entries sharing a title leave only the later value.
      hash.put( Biochemistry.analytes.get( entry.name ).title, entry.value );
    }
    // add the background derived values
    Background bg = new Background();
    bg.setData( bcDate, brDate, dw, tripletTest, false, false );
    double un = bg.getBun();
    double b21 = bg.getB21();
    double ub = un * b.getPU() + b21 * b.getP21();
    // Only a name equal to strings[8] adds output; duplicates just repeat the same two puts.
    for (String name : results)
    {
      if (name.equals (strings[8]))
      {
        hash.put (strings[3], toDilutionFactor (b21));
        hash.put (strings[7], toDilutionFactor (b21 * b.getP21() / ub));
      }
    }
    return hash;
  }

  private boolean fillEntries( RecordTree tree, int dw )
  {
    b.reset(); // clean up old values
    entries.clear();

    // More than two records under strings[1] rejects the input.
    if (tree.getRecordCount( strings[1] ) > 2) return false;
    double threshold = readDouble( tree, strings[0] );
    if (threshold <= 0) return false;

    //
    // find all true aliases
    ArrayList<String> alist = new ArrayList<String>();
    Calculator calc = tree.getCalculator();
    for (String thisAlias : Biochemistry.aliases.keySet())
    {
      // Every alias expression is evaluated by the tree's calculator; group names of the true ones
      // go to both makeEntry and computeProbabilities.
      if (calc.eval( thisAlias ).isTrue()) alist.add( Biochemistry.aliases.get(thisAlias));
    }

    //
    // add all results
    //

    String what = Lists.getListText( strings[2], tree );
    if (what.length() == 0) return false;

    for (Object key : Biochemistry.analytes.keySet())
    {
      ChemicalProfile ap = Biochemistry.analytes.get(key);
      // Missing or non-positive values are skipped, so makeEntry's log10 only sees positive
      // results.
      double result = readDouble( tree, ap.title );
      if (result > 0)
      {
        Contribution entry = Biochemistry.makeEntry( what, ap.code, result, dw/7.0, threshold, alist );
        if (entry != null) entries.add( entry );
      }
    }


    // at least one test must be entered before computing
    if (entries.size() > 0) b.computeProbabilities( entries, alist );
    // PU still equal to 1 counts as failure, which covers no entries and an estimator exception.
    return b.getPU() != 1;
  }

  private double readDouble( RecordTree tree, String name )
  {
    Variable var = tree.get( name, null );
    return ( var == null ) ? 0 : var.toDouble();
  }

  private int readInt( RecordTree tree, String name )
  {
    Variable var = tree.get( name, null );
    return ( var == null ) ? 0 : var.toInt();
  }

  private boolean readBoolean( RecordTree tree, String name )
  {
    Variable var = tree.get( name, null );
    return ( var == null ) ? false : var.isTrue();
  }

  private Date readDate( RecordTree tree, String name )
  {
    Variable var = tree.get( name, null );
    return ( var == null ) ? null : var.toDate();
  }

  /**
   * Rounds the reciprocal with a floor of 2: 0.004 gives 250, while 0.6 rounds 1.667 to 2.
   */
  private int toDilutionFactor( double probability )
  {
    long ren = Math.round( 1/probability );
    return ( ren <= 2L) ? 2 : ( int )ren;
  }


  private static final String[] strings;

  // string table, decoded when the class is loaded
  static
  {
    // Fourteen entries, indexed 0 to 13 by the lookups above, each passed through decode.
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    strings = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      strings[n] = decode( encoded[n] );
    }
  }

  /**
   * XORs each character with one of five keys chosen by its position, then interns the result;
   * applying it twice restores the input.
   */
  private static String decode( String s )
  {
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++)
    {
      int k;
      // Example: position 7 gives 7 % 5 = 2 and uses the third key.
      switch (i % 5)
      {
        case 0:
          k = 90;
          break;
        case 1:
          k = 86;
          break;
        case 2:
          k = 18;
          break;
        case 3:
          k = 31;
          break;
        default:
          k = 97;
          break;
      }
      cs[i] = ( char )(cs[i] ^ k);
    }
    return new String( cs ).intern();
  }


}
