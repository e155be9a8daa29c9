/*
 * Builds densities per condition for one measurement at a given gestation and stores them in the
 * inherited risk map. A static block reads a document once at class load into shared statics: a
 * measurement cap, a mean model that is quadratic in gestation with a flag term, a standard
 * deviation, Weights keyed by name, and a measurement error that widens the spreads. The
 * constructor mixes two normal densities with a logistic weight to get the value for unaffected,
 * pe and fgr. For each of tr21, tr18 and tr13 it then uses either that value scaled by a cached
 * minimal density ratio or a fixed-weight mixture. All instances share the statics and the cutoff
 * cache.
 */
package org.talrilia;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.XSDDocReader;

import java.util.HashMap;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DV extends RiskMap {
	
	/**
	 * Filled only by the static block and keyed by a name attribute read from the document;
	 * lookups use entries of names or a Condition name.
	 */
	private static Hashtable<String, Weights> distributionParams = new Hashtable<String, Weights>();
	
	/**
	 * The constructor clamps larger measurements down to this value.
	 */
	static double maxMeasurement;
	
	/**
	 * Coefficients of the expected-value model: quadratic in gestation, plus booleanCoef when the
	 * weight flag is true.
	 */
	static double intercept, linearCoef, quadraticCoef, booleanCoef;
	
	static double stdDev;
	
	/**
	 * Only a positive value changes the standard deviations in the static block.
	 */
	static double measurementError;
		
	
	private static final String [] names = { decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask(""))};
	
	
	/**
	 * Keyed by gestation, flag and condition; entries are never removed and are shared by all
	 * instances.
	 */
	static HashMap<String, Double[]> cache;
	
	static {
		
		Document doc = XSDDocReader.read(decode(unmask("")), decode(unmask("")));
		
		// Without a document, every coefficient stays 0 and distributionParams stays empty; the
		// cache is still created below.
		if (doc != null) {

			Element root1 = doc.getDocumentElement();
			AttributeMap map0 = new AttributeMap(root1.getAttributes());
	    	NodeList nl = root1.getChildNodes();
	    	for (int i = 0; i < nl.getLength(); i++) {
	    		Node eachSibling = nl.item(i);
	    		String nodeName = eachSibling.getNodeName();
	    		if (nodeName.equals(decode(unmask("")))) {
	    			map0.setNamedNodeMap(eachSibling.getAttributes());
		    		DV.maxMeasurement = map0.getDouble(decode(unmask("")));
	    		}
	    		else if (nodeName.equals(decode(unmask("")))) {
	    			
	    			NodeList nl2 = eachSibling.getChildNodes();
	    			for (int j = 0; j < nl2.getLength(); j++) {
			    		Node eachSibling2 = nl2.item(j);
			    		String nodeName2 = eachSibling2.getNodeName();
			    		
			    		if (nodeName2.equals(decode(unmask("")))) {
			    			// map is the same object as map0, not a copy, so rebinding it also
			    			// rebinds map0 for later elements.
			    			AttributeMap map = map0;
			    			map.setNamedNodeMap(eachSibling2.getAttributes());
				    		DV.intercept = map.getDouble(decode(unmask("")));
				    		DV.linearCoef = map.getDouble(decode(unmask("")));
				    		DV.quadraticCoef = map.getDouble(decode(unmask("")));
				    		DV.booleanCoef = map.getDouble(decode(unmask("")));
				    		DV.stdDev = map.getDouble(decode(unmask("")));
			    		}
			    		else if (nodeName2.equals(decode(unmask("")))) {
			    			AttributeMap map = map0;
		    				map.setNamedNodeMap(eachSibling2.getAttributes());
		    				String c = map.getString(decode(unmask("")));
		    				
    			    		Weights w =  new Weights();
    			    		w.weightA = map.getDouble(decode(unmask("")));
    			    		w.weightB = map.getDouble(decode(unmask("")));
    			    		w.weightC = map.getDouble("");
    			    		w.weightD = map.getDouble(decode(unmask("")));
    			    		w.weightE = map.getDouble(decode(unmask("")));
    			    		
    			    		// A later element with the same name replaces the earlier Weights.
    			    		distributionParams.put(c, w);
			    		}
	    			}
	    		}
	    		else if (nodeName.equals(decode(unmask("")))) {
	    			map0.setNamedNodeMap(eachSibling.getAttributes());
		    		DV.measurementError = map0.getDouble(decode(unmask("")));
	    		}
	    	}
	    	
            if (measurementError > 0) {
            	
            	// widen every standard deviation by the measurement error
    			double m = DV.stdDev * DV.stdDev + measurementError * measurementError;
                
                DV.stdDev = Math.sqrt(m);
                
            	// Only weightB, used as the spread, is widened; weightA and the mixing values stay
            	// as read.
            	for (Weights w : distributionParams.values()) {
        			w.weightB = Math.sqrt(w.weightB * w.weightB + measurementError * measurementError);
        		}
            }
		}
		
		
		DV.cache = new HashMap<>();
	}
	
	DV(double mPercentage, double estimatedWeeksGestation, boolean weight) {
		
		// Gestation outside 45..84 or a non-positive measurement returns with nothing put; a
		// measurement above maxMeasurement is capped, not rejected.
		if (estimatedWeeksGestation < 45 || estimatedWeeksGestation > 84 || mPercentage <= 0)
			return;
		else if (mPercentage > DV.maxMeasurement)
			mPercentage = DV.maxMeasurement;
		
		int weightT = weight ? 1 : 0;
		
		double paprAlnmom_atprovidedweek = intercept
				+ linearCoef * estimatedWeeksGestation
				+ quadraticCoef * estimatedWeeksGestation * estimatedWeeksGestation
				+ booleanCoef * weightT;
		
		double density = normalDensity(mPercentage, paprAlnmom_atprovidedweek, stdDev);

		Weights w = distributionParams.get(names[0]);
		
		double paramA = w.weightC;
		double paramB = w.weightD;
		double paramZ = w.weightE;
		
		// Equals e^z/(1+e^z) with z shifted by gestation − 65; when z = 0, each mixture part gets
		// weight 0.5.
		double logistic = 1 - (1 / (1 + Math.exp(paramA + (paramB * (estimatedWeeksGestation -  65)) + paramZ * weightT)));
		
		// Mixes the model density with a second normal that uses the weightA and weightB of the
		// names[0] entry; the same m goes to unaffected, pe and fgr.
		double m = (density * (1 - logistic)) + (logistic * (normalDensity(mPercentage, w.weightA, w.weightB)));
		
		put(Condition.unaffected,  m);
		
		put(Condition.pe, m);
		put(Condition.fgr, m);
		
		Double [] cuti = findCutoffs(estimatedWeeksGestation, weightT == 1, Condition.tr21);
				
		// Below the cutoff, tr21 is m scaled by the lowest ratio found; at or above it, tr21 is a
		// mixture that uses weightC of the names[3] entry as a fixed weight.
		if (mPercentage < cuti[0]) {
			put(Condition.tr21, m * cuti[1]);
		}
		else {
			w = distributionParams.get(names[3]);
	        put(Condition.tr21, (density * (1 - w.weightC)) + (w.weightC * (normalDensity(mPercentage, w.weightA, w.weightB))));
		}
	
		// Same cutoff rule for tr18 with names[1], and below for tr13 with names[2].
		cuti = findCutoffs(estimatedWeeksGestation, weightT == 1, Condition.tr18);
		
        if (mPercentage < cuti[0]) {
          	put(Condition.tr18, m * cuti[1]);
		}
		else {
			w = distributionParams.get(names[1]);
	        put(Condition.tr18, (density * (1 - w.weightC)) + (w.weightC * (normalDensity(mPercentage, w.weightA, w.weightB))));
		}
		
		cuti = findCutoffs(estimatedWeeksGestation, weightT == 1, Condition.tr13);
		
        if (mPercentage < cuti[0]) {
          	put(Condition.tr13, m * cuti[1]);
	    }
		else {
			w = distributionParams.get(names[2]);
	        put(Condition.tr13, (density * (1 - w.weightC)) + (w.weightC * (normalDensity(mPercentage, w.weightA, w.weightB))));
		}
	}
	
	private static double normalDensity(double x, double mean, double sd) {
		double exp = (-(x - mean) * (x - mean)) / (2 * sd * sd);
		double numerator = Math.exp(exp);
		// With x equal to the mean and sd 1, the result is 1/√(2π) ≈ 0.3989.
		double denominator = Math.sqrt(2 * Math.PI) * sd;
		return numerator / denominator;
	}
	
	
	// scans 0.7..1.2 for the lowest density ratio; results are cached per gestation, weight and condition
	private static Double[] findCutoffs(double estimatedWeeksGestation, boolean weightT, Condition condition) {
		
		StringBuilder sb = new StringBuilder();
		
		// Gestation is truncated to thousandths, so 65.4, true and tr21 give a key starting
		// "65400true", followed by the condition's string form.
		sb.append((int)(estimatedWeeksGestation * 1000));
		sb.append(weightT);
		sb.append(condition);
		
		
		Double [] res = DV.cache.get(sb.toString());
		
		if (res == null) {
			double min = 0.7;
			double max = 1.2;
			
			// hi starts at 100, so only ratios under 100 are recorded; if none is, the cutoff
			// stays −1 and no positive measurement falls below it.
			double lo = -1;
			double hi = 100;
			double density;
			// About 50 steps of 0.01; the strict < keeps the first x when ratios tie.
			for (double x = min; x < max; x+= 0.01) {
				density = conditionalDensityRatio(x, estimatedWeeksGestation, weightT, condition);
				if (density < hi) {
					lo = x;
					hi = density;
				}
			}
			res = new Double[2];
			res[0] = lo;
			res[1] = hi;
			
			// The cached array is the same object returned on every later hit for this key.
			DV.cache.put(sb.toString(), res);
		}
		
		return res;
		
	}
	
	
	private static double conditionalDensityRatio(double logPaprAlnmom_atprovidedweek, double estimatedWeeksGestation, boolean weightT, Condition condition) {
		
		  int weight = weightT ? 1 : 0;
		  
			double paprAlnmom_atprovidedweek = intercept
					+ linearCoef * estimatedWeeksGestation
					+ quadraticCoef * estimatedWeeksGestation * estimatedWeeksGestation
					+ booleanCoef * weight;
			
			double baseDensity = normalDensity(logPaprAlnmom_atprovidedweek, paprAlnmom_atprovidedweek, stdDev);
			
			Weights w = distributionParams.get(names[0]);
			
			double paramA = w.weightC;
			double paramB = w.weightD;
			double paramZ = w.weightE;
			
			double logistic = 1 - (1 / (1 + Math.exp(paramA + (paramB * (estimatedWeeksGestation -  65)) + paramZ * weight)));
			
			
			// Matches the m that the constructor computes, evaluated at x.
			double lowConditionalNormalDist = (baseDensity * (1 - logistic)) + (logistic * (normalDensity(logPaprAlnmom_atprovidedweek, w.weightA, w.weightB)));
			
		
			// The numerator takes the entry named by condition.name() and uses its weightC as a
			// fixed mixing weight.
			w = distributionParams.get(condition.name());
			
			double highConditionalNormalDist = (baseDensity * (1 - w.weightC)) + (w.weightC * (normalDensity(logPaprAlnmom_atprovidedweek, w.weightA, w.weightB)));
			
			
			return highConditionalNormalDist / lowConditionalNormalDist;
	}

	// first step of unmasking a stored string: a single character gets an extra XOR
	private static char[] unmask(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			// Strings of any other length, including empty ones, pass through unchanged.
			cs[0] ^= 0x63;
		}
		return cs;
	}

	// second step: repeating five-value XOR key
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 78;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 43;
				break;
			case 3:
				key = 20;
				break;
			default:
				key = 99;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		// Returns the pooled instance of the decoded string.
		return new String(cs).intern();
	}

}
