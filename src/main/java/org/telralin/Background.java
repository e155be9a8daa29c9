/*
 * Turns a maternal age into background chances of trisomy 21, 18 and 13 and the remaining
 * unaffected share. Either setData overload stores the risk-factor flags and the factor, computes
 * a clamped exponential base rate and derives the three risks from it, so the getters return
 * values from the latest setData call. Which steps run depends on the static Methods.mode, and
 * mode 0 takes the full path. getBackgroundRisk calls setData and then uses a key to pick one
 * risk, optionally with its factor term divided back out.
 */
package org.telralin;

import com.miroria.api.utils.DateDiff;

import java.util.Date;

public class Background {

	private double baseRate; //Baseline rate for the mother's age
	private double b21Risk; //Baseline prevalence risk of trisomy 21
	private double b18Risk; //Baseline prevalence risk of trisomy 18
	private double b13Risk; //Baseline prevalence risk of trisomy 13
	private Methods methodLog;
	/**
	 * factor is a divisor in getTerm18, getTerm13, computeB18 and computeB13, so a zero value
	 * makes those results infinite.
	 */
	private float factor;
	private boolean hasRiskFactor21;  //the risk factor AFFECTS BASE RISK
	private boolean hasRiskFactor18;  //the risk factor AFFECTS BASE RISK
	private boolean hasRiskFactor13;  //the risk factor AFFECTS BASE RISK

	Background(Methods mL){
		methodLog = mL;
	}
    public Background(){
    	this(null);
    }


	  public void setData (Date dateofbirth, Date gestationalDateOfCurrentTrimester,
			  float extraageFactor, boolean hasriskFactor21, boolean hasriskFactor18, boolean hasriskFactor13){
		  hasRiskFactor21 = hasriskFactor21;
		  hasRiskFactor18 = hasriskFactor18;
		  hasRiskFactor13 = hasriskFactor13;
		  // In mode 0, a factor of zero or below returns before anything is logged or recomputed,
		  // so the risks from the previous call stay in place.
		  if(Methods.mode == 0){
			  if (extraageFactor <= 0.0f) return;
			  this.factor = extraageFactor;
		  }

		  if(Methods.mode == 0){
			  if (methodLog != null){
				  methodLog.add(Methods.prefixKey);
				  if (hasRiskFactor21 | hasRiskFactor18 | hasRiskFactor13){
					  //add second to list
					  methodLog.add(Methods.secondPartKey);
				  }
			  }
		  }
		  // baseRate must be set before the three compute methods run, because each of them reads
		  // it.
		  baseRate = computeBaseRate(computeAgeInYears(dateofbirth, gestationalDateOfCurrentTrimester, extraageFactor));
		  b21Risk = computeB21();
		  b18Risk = computeB18();
		  b13Risk = computeB13();
	  }

	  public void setData (float maternalage, float extraageFactor, boolean hasriskFactor21,boolean hasriskFactor18,boolean hasriskFactor13){
		  hasRiskFactor21 = hasriskFactor21;
		  hasRiskFactor18 = hasriskFactor18;
		  hasRiskFactor13 = hasriskFactor13;
		  this.factor = extraageFactor;
		  // Outside mode 0, only b13Risk is recomputed, using whatever baseRate an earlier call
		  // left.
		  if(Methods.mode == 0){
			  if (methodLog != null){
				  methodLog.add(Methods.firstPartKey);
				  if (hasRiskFactor21 | hasRiskFactor18 | hasRiskFactor13)
					  //add second part to list
					  methodLog.add(Methods.secondPartKey);
			  }
			  baseRate = computeBaseRate(maternalage + 0.7282683f);
			  b21Risk = computeB21();
			  b18Risk = computeB18();
		  }
		  b13Risk = computeB13();
	  }


	  public double getB21(){return b21Risk;}
	  public double getB18(){return b18Risk;}
	  public double getB13(){return b13Risk;}

	  /**
	   * At factor 7 both logarithms are zero, so the term is 10^.9425, about 8.76.
	   */
	  public double getTerm21(){
		  return Math.pow(10, .2718*Math.pow(Math.log10(factor/7.0), 2) - 1.023*Math.log10(factor/7.0) + .9425); //Multiplication term for trisomy 21 risk adjustment
	  };
	  public double getTerm18(){
		  return (-.142396674 + 63.5954883 / factor) / .08473006992857143;//Multiplication term for trisomy 18 risk adjustment
	  }
	  public double getTerm13(){
		  return (-.032203267 + 19.09501251 / factor) / .03599320625;//Multiplication term for trisomy 13 risk adjustment
	  }
	  /**
	   * Remainder after the three risks: for example, .002, .0005 and .0002 give .9973.
	   */
	  public double getBun() {
		  return 1d-(b21Risk+b18Risk+b13Risk);
	  };

	  /**
	   * In mode 0 a set flag replaces the rate with baseRate + .0042 before it is scaled by
	   * getTerm21; other modes return the plain baseRate.
	   */
	  private double computeB21(){
		  double result=baseRate;
		  if (Methods.mode == 0) {
			  if (hasRiskFactor21)
				  result = baseRate + .0042; //risk factor adjustment
			  result *= getTerm21();
		  }
		  return result;
	  }


	  private double computeB18(){
		  // With the flag off, dividing this by getTerm18 leaves baseRate * .08473006992857143,
		  // and the raw branch of getBackgroundRisk relies on this.
		  double result = baseRate* (-.142396674 + 63.5954883 / factor);
		  if (Methods.mode == 0) {
			  if (hasRiskFactor18) {
				  result += .006				//risk factor adjustment
						  * (-.142396674 + 63.5954883 / factor)
						  / .6146924724285714;
			  }
		  }
		  return result;
	  }


	  private double computeB13(){
		  // In the same way, B13 divided by getTerm13 reduces to baseRate * .03599320625 when the
		  // flag is off.
		  double result=baseRate*(-.032203267 + 19.09501251 / factor);
		  if (Methods.mode == 0) {
			  if (hasRiskFactor13){
				  result +=
					  .006			//risk factor adjustment
						  * (-.032203267 + 19.09501251 / factor)
						  / .1951183105;
			  }
		  }
		  return result;
	  }

	private double computeAgeInYears(Date dofb, Date sampledate, float extraageFactor){
		// Adds 280 minus extraageFactor to the date difference and divides by 365.25; a difference
		// of 10000 with factor 0 gives about 28.15.
		return ((double) DateDiff.getDiff(5, dofb, sampledate) + (280f - extraageFactor))/365.25;		//age in years at blood sample
		}

	private double computeBaseRate(double agein){
		  int mode = Methods.mode;
		  if (mode == 0) {
			  // At age 35 the rate is .000627 + exp(-16.2395 + .286 * 34.5), about .002335; an age
			  // of 12 is raised to 15 first.
			  if (agein < 15d) agein = 15d; //Curves utilize maternal age between 15 and 50
			  if (agein > 50d) agein = 50d;
		  } else if (agein > 15d) {
			  agein = 50d;
		  }

		  return .000627d + Math.exp(-16.2395d + .286d * (agein - .5d));
	}

	  // Keys selecting trisomy 13, 18 and 21 in that order
	  private static final String[] lookupKeys = {decode(""), decode(""), decode("")};

	  // Five-step XOR string cipher
	  private static String decode(String encoded){
		  char[] chars = encoded.toCharArray();
		  for (int index = 0; index < chars.length; index++){
			  int key;
			  switch (index % 5){
				  case 0:
					  key = 47;
					  break;
				  case 1:
					  key = 124;
					  break;
				  case 2:
					  key = 16;
					  break;
				  case 3:
					  key = 125;
					  break;
				  default:
					  key = 11;
					  break;
			  }
			  // Each character is XORed with a key chosen by its position modulo 5, so applying
			  // the method twice restores the input.
			  chars[index] = (char) (chars[index] ^ key);
		  }
		  return new String(chars).intern();
	  }

	  /**
	   * In mode 0, k is compared with equals, so a null k throws NullPointerException; the keys
	   * are tested in the order 21, 18, 13, and no match returns getBun.
	   */
	  public double getBackgroundRisk(String k, Date dof, Date samplingDate, float efactor, boolean useRawBackgroundRisk, boolean hasriskFactor21,boolean hasriskFactor18,boolean hasriskFactor13){
		  setData(dof, samplingDate, efactor, hasriskFactor21,hasriskFactor18,hasriskFactor13);
		  boolean result = useRawBackgroundRisk;
		  if(Methods.mode == 0){
			  if (!result) {
				  result = k.equals(lookupKeys[2]);
				  if(Methods.mode == 0){
					  if (result)
						  return getB21();
					  result = k.equals(lookupKeys[1]);
				  }
				  if(Methods.mode == 0){
					  if (result)
						  return getB18();
					  result = k.equals(lookupKeys[0]);
				  }
				  if (result)
					  return getB13();
				  return getBun();
			  }
			  // On the raw path, the matched risk is divided by its term, which undoes the factor
			  // scaling.
			  result = k.equals(lookupKeys[2]);
		  }
		  if(Methods.mode == 0)
		  {
			  if (result)
				  return getB21() / getTerm21();
			  result = k.equals(lookupKeys[1]);
		  }
		  if(Methods.mode == 0){
			  if (result)
				  return getB18() / getTerm18();
			  result = k.equals(lookupKeys[0]);
		  }
		  // Outside mode 0 none of the key checks run, so useRawBackgroundRisk alone decides
		  // between getB13()/getTerm13() and getBun.
		  if (result)
			  return getB13() / getTerm13();
		  return getBun();
	  }
}
