/*
 * Keeps static tables shared by all instances: analyte profiles, alias expressions mapped to group
 * names, and condition and name sets. Static helpers look up profiles to build Contributions from
 * measured values, list analytes sorted by dictionary label, and evaluate polynomials. Each
 * instance holds four probabilities that start at 1 and are set by computeProbabilities through a
 * ProbabilityEstimator. They are read through the PDFCalc getters, and reset returns them to 1.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.data.DataMap;
import com.miroria.api.data.Dictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Analyte profiles and the probabilities computed from biochemistry results.
 */
public
class Biochemistry
  implements PDFCalc
{
  /**
   * Looked up by analyte code in makeEntry, bcMedian and getNormalDistribution; Biochem2 iterates
   * all of it.
   */
  static DataMap<ChemicalProfile> analytes = new DataMap<ChemicalProfile>();
  /**
   * Keys are expressions evaluated by a Calculator in Biochem2; values are the group names passed
   * on as aliases.
   */
  static HashMap<String,String> aliases = new HashMap<String,String>();

  static TreeSet<Condition> conditions = new TreeSet<Condition>();
  static TreeSet<String> names = new TreeSet<String>();
  static int mode;   // tested by the editor and the charts; stays 0
  /**
   * All start at 1, and Biochem2 treats PU equal to 1 as no result.
   */
  private double p21 = 1, p18 = 1, p13 = 1, pu = 1;

  public Biochemistry()
  {
  }

  /**
   * Adds a threshold named group to every profile, copying its fields from that profile's
   * threshold named s; a profile lacking s gives a null ad, and the copy then throws
   * NullPointerException.
   */
  static void addAlias (String s, String group)
  {
    names.add (group);
    for (ChemicalProfile ap: analytes.values())
    {
      Profile ad = ap.thresholds.get (s);
      Profile ac = ap.addThreshold (group);
      ac.type = ad.type; ac.medianCoefficients = ad.medianCoefficients; ac.logCoefficient = ad.logCoefficient; ac.logOffset = ad.logOffset; ac.lowerLimit = ad.lowerLimit; ac.upperLimit = ad.upperLimit; ac.weightCoefficients = ad.weightCoefficients;
    }
  }

  public static Collection<String> getAnalyteNames()
  {
    // A TreeMap sorts codes by dictionary label; two profiles with the same label keep only the
    // later code.
    TreeMap<String,String> map = new TreeMap<String,String>();
    for (ChemicalProfile ap : analytes.values())
    {
      map.put( Dictionary.getLabel( ap.title ), ap.code );
    }
    ArrayList<String> result = new ArrayList<String>();
    for (String key : map.keySet())
    {
      result.add( map.get( key ) );
    }
    return result;
  }

  public static Collection<ChemicalProfile> getAnalytes()
  {
    TreeMap<String,ChemicalProfile> map = new TreeMap<String,ChemicalProfile>();
    for (ChemicalProfile ap : analytes.values())
    {
      map.put( Dictionary.getLabel( ap.title ), ap );
    }
    ArrayList<ChemicalProfile> result = new ArrayList<ChemicalProfile>();
    for (String key : map.keySet())
    {
      result.add( map.get( key ) );
    }
    return result;
  }

  public static String getAnalyteValue( String key )
  {
    ChemicalProfile p = analytes.get( key );
    return ( p == null ) ? null : p.title;
  }

  void reset()
  {
    p21 = 1;
    p18 = 1;
    p13 = 1;
    pu = 1;
  }

  /**
   * Creates a Contribution from a measured analyte value.
   */
  static Contribution makeEntry( String tests, String code, double result, double dw,
                                 double threshold, Collection<String> lAliases )
  {
    ChemicalProfile ap = analytes.get( code );
    if ( ap == null) return null;
    double mu = ap.computeEffect( tests, dw );
    if (Double.isNaN (mu)) return null;
    // The entry value is result divided by 10^mu and by the weight and curve factors; e.g. result
    // 50 with mu = log10(25) and no other effects gives 2.
    double s = Math.log10( result ) - mu;
    if (threshold > 0) s -= ap.computeWeightEffect( tests, threshold );
    for (String group : lAliases)
    {
      s -= ap.computeCurve( group, dw );
    }
    return new Contribution( code, Math.pow( 10, s ), dw, true);
  }

  public static double bcMedian( String analyte, String columnName, double dw )
  {
    ChemicalProfile ap = analytes.get( analyte );
    // dw is narrowed to float before computeEffect; an unknown analyte yields 0.
    return ( ap == null ) ? 0 : ap.computeEffect( columnName, (float) dw );
  }

  public static void getNormalDistribution( String analyte, double[] m )
  {
    ChemicalProfile ap = analytes.get( analyte );
    // m needs at least two slots; an unknown analyte sets both to 0.
    m[0] = ( ap == null ) ? 0 : ap.getUnaffected();
    m[1] = ( ap == null ) ? 0 : ap.getUnaffectedWeeks();
  }

  /**
   * Assuming Contribution array is filled in
   */
  void computeProbabilities( ArrayList<Contribution> entries,
                             Collection<String> lAliases )
  {
    // Set defaults; overwritten below when the estimate succeeds
    pu = 1;
    p18 = 1;
    p21 = 1;
    p13 = 1;
    ProbabilityEstimator ps = new ProbabilityEstimator();
    try {
      // run calculation.
      Condition[] ca = new Condition[] { Condition.unaffected, Condition.tr21 };
      // Only unaffected and tr21 are estimated, so adX[0] and adX[1] follow that order.
      double[] adX = ps.estimate( entries, analytes, lAliases, ca);
      pu = adX[0];
      p21 = adX[1];
      p18 = pu;
      p13 = pu;
    } catch (Exception e) {
      // If estimate throws, all four probabilities stay at 1 and the scaling step below is
      // skipped.
      e.printStackTrace();
      return;
    }
    // Reached only on success; p21 is rescaled against pu.
    p21 = Settings.scaleWeight (pu, p21);
  }

  @Override
  public double getP21()
  {
    return p21;
  }

  @Override
  public double getP18()
  {
    return p18;
  }

  @Override
  public double getP13()
  {
    return p13;
  }

  @Override
  public double getPU()
  {
    return pu;
  }

  static
  	  double evalPolynomial( double[] coefficients, double x)
  {
    // coefficients[i] multiplies x^i, e.g. {1, 2, 3} at x = 2 gives 1 + 4 + 12 = 17; an empty
    // array gives 0.
    double t = 0.0d;
    for( int i = 0; i < coefficients.length; i++ )
    {
      t += coefficients[i] * Math.pow( x, i );
    }
    return t;
  }

}
