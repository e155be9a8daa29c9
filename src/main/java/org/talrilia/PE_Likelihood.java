/*
 * Computes a probability from a model loaded once into static fields from an XML document:
 * covariance and correlation matrices, a base and slope per marker, a spread and a table of named
 * weights. computeScore checks user and model inputs and sums weighted terms into the static
 * center. prepare then takes log10 of each supplied marker and clamps it, building reduced arrays
 * and matrices for the markers present. computeProbability integrates a normal density around
 * center, weighted by a multivariate normal density of those markers, over three ranges and
 * returns the first range's share. Because the model and center are static, all instances share
 * them, so calls should run computeScore, prepare, computeProbability.
 */
package org.talrilia;

import com.miroria.api.data.Text;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.XSDDocReader;

import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PE_Likelihood implements Keys {

	/**
	 * Sized by the document's size attribute; coefficients holds a base value in column 0 and a
	 * slope in column 1 per marker. All stay null when the document read returns null, which makes
	 * prepare skip its work and computeProbability return NaN.
	 */
	static double[][] covariances, correlations, coefficients;
	static String[] markerNames;
	static Hashtable<String, Double> weights;
	/**
	 * center is written by computeScore and zeroed by reset and at the start of computeScore;
	 * scale is derived from sigma in the static block.
	 */
	static double center, sigma, scale;
	/**
	 * Filled by prepare with one entry per present marker, in marker-index order, and read by
	 * densityAt.
	 */
	double[] values, baseValues, slopes;
	double[][] subCovariances, subCorrelations;
	int activeCount;
	StringList messages = new StringList();
	boolean verbose;

	private static final String[] strings;

	static{
		String[] parts = new String[43];
		// All 43 entries are set once here; later code reads them only by fixed index.
		for(int pos=0; pos<parts.length; pos++) parts[pos] = xorDecode(toXorChars(""));
		strings = parts;
		weights = new Hashtable<String, Double>();
		Document doc = XSDDocReader.read(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
		if(doc != null){
			Element root = doc.getDocumentElement();
			AttributeMap attrs = new AttributeMap(root.getAttributes());
			// This one value fixes both matrix dimensions, the coefficient row count and the
			// number of marker names.
			int size = attrs.getInt(xorDecode(toXorChars("")));
			covariances = new double[size][size];
			correlations = new double[size][size];
			coefficients = new double[size][2];
			markerNames = new String[size];
			NodeList children = root.getChildNodes();
			for(int ci=0; ci<children.getLength(); ci++){
				Node child = children.item(ci);
				String nodeName = child.getNodeName();
				if(nodeName.equals(xorDecode(toXorChars("")))){
					// an attribute of the matrix element selects which matrix is filled
					attrs = new AttributeMap(child.getAttributes());
					boolean isCorrelation = attrs.getString(xorDecode(toXorChars(""))).equals(xorDecode(toXorChars("")));
					NodeList grandChildren = child.getChildNodes();
					// row advances only for children that pass the name check, so the k-th
					// matching child fills row k and other nodes are skipped.
					for(int gi=0, row=0; gi<grandChildren.getLength(); gi++){
						Node gchild = grandChildren.item(gi);
						if(gchild.getNodeName().equals("")){
							attrs.setNamedNodeMap(gchild.getAttributes());
							// Each column is read from an attribute named by its index, so column
							// 2 comes from attribute "2".
							for(int col=0; col<size; col++){
								if(isCorrelation) correlations[row][col] = attrs.getDouble(col + "");
								else covariances[row][col] = attrs.getDouble(col + "");
							}
							row++;
						}
					}
				}else if(nodeName.equals(xorDecode(toXorChars("")))){
					NodeList grandChildren = child.getChildNodes();
					for(int gi=0, row=0; gi<grandChildren.getLength(); gi++){
						Node gchild = grandChildren.item(gi);
						if(gchild.getNodeName().equals("")){
							attrs.setNamedNodeMap(gchild.getAttributes());
							markerNames[row] = attrs.getString(xorDecode(toXorChars("")));
							double[] currRow = coefficients[row];
							currRow[0] = attrs.getDouble(xorDecode(toXorChars("")));
							currRow[1] = attrs.getDouble(xorDecode(toXorChars("")));
							row++;
						}
					}
				}else if(nodeName.equals(xorDecode(toXorChars("")))){
					attrs = new AttributeMap(child.getAttributes());
					sigma = attrs.getDouble(xorDecode(toXorChars("")));
					// This is the normal-density normaliser; for sigma 1 it gives about 0.3989,
					// the peak value returned by gaussianDensity.
					scale = 1 / (Math.sqrt(2 * Math.PI) * sigma);
					NodeList grandChildren = child.getChildNodes();
					for(int gi=0; gi<grandChildren.getLength(); gi++){
						Node gchild = grandChildren.item(gi);
						if(gchild.getNodeName().equals(xorDecode(toXorChars("")))){
							attrs.setNamedNodeMap(gchild.getAttributes());
							weights.put(attrs.getString(xorDecode(toXorChars(""))), attrs.getDouble(xorDecode(toXorChars(""))));
						}
					}
				}
			}
		}
	}

	/**
	 * Zeroing center makes a later prepare do nothing until computeScore stores a nonzero sum
	 * again.
	 */
	void reset(){
		messages.clear();
		center = 0;
	}

	void prepare(Map<String, Double> xmlData){
		messages.clear();
		// center is nonzero only after a successful computeScore, so this also enforces the call
		// order.
		if(covariances != null && center != 0){
			messages.add(Trim1Risk.bundle.getString(strings[38]));
			activeCount = 0;
			// A marker counts as present when the map holds a non-null value under its name.
			for(String markerName : markerNames) if(xmlData.get(markerName) != null) activeCount++;
			if(activeCount == 0) return;
			values = new double[activeCount];
			baseValues = new double[activeCount];
			slopes = new double[activeCount];
			// position of each marker in the reduced arrays, -1 when the marker is absent
			int[] indexIdx = new int[markerNames.length];
			for(int i=0; i<indexIdx.length; i++) indexIdx[i] = -1;
			int markerIdx = 0;
			if(xmlData.get(markerNames[0]) != null){
				values[markerIdx] = clampLogValue(xmlData.get(markerNames[0]), 0);
				baseValues[markerIdx] = coefficients[0][0];
				slopes[markerIdx] = coefficients[0][1];
				indexIdx[0] = markerIdx++;
			}
			if(xmlData.get(markerNames[1]) != null){
				values[markerIdx] = clampLogValue(xmlData.get(markerNames[1]), 1);
				baseValues[markerIdx] = coefficients[1][0];
				slopes[markerIdx] = coefficients[1][1];
				indexIdx[1] = markerIdx++;
				messages.add(Trim1Risk.bundle.getString(strings[37]));
			}
			if(xmlData.get(markerNames[2]) != null){
				values[markerIdx] = clampLogValue(xmlData.get(markerNames[2]), 2);
				baseValues[markerIdx] = coefficients[2][0];
				slopes[markerIdx] = coefficients[2][1];
				indexIdx[2] = markerIdx++;
				messages.add(Trim1Risk.bundle.getString(strings[34]));
			}
			if(xmlData.get(markerNames[0]) != null) messages.add(Trim1Risk.bundle.getString(strings[36]));
			if(xmlData.get(markerNames[3]) != null){
				values[markerIdx] = clampLogValue(xmlData.get(markerNames[3]), 3);
				baseValues[markerIdx] = coefficients[3][0];
				slopes[markerIdx] = coefficients[3][1];
				indexIdx[3] = markerIdx++;
				messages.add(Trim1Risk.bundle.getString(strings[35]));
			}
			if(xmlData.get(markerNames[4]) != null){
				values[markerIdx] = clampLogValue(xmlData.get(markerNames[4]).doubleValue(), 4);
				baseValues[markerIdx] = coefficients[4][0];
				slopes[markerIdx] = coefficients[4][1];
				indexIdx[4] = markerIdx++;
			}
			subCovariances = new double[activeCount][activeCount];
			subCorrelations = new double[activeCount][activeCount];
			// Only pairs where both markers are present are copied; with markers 0 and 2 present,
			// indexIdx is {0,-1,1,-1,-1} and a 2x2 matrix is built from rows and columns 0 and 2.
			for(int i=0; i<indexIdx.length; i++) for(int j=0; j<indexIdx.length; j++){ if(indexIdx[i] >= 0 && indexIdx[j] >= 0){ subCovariances[indexIdx[i]][indexIdx[j]] = covariances[j][i]; subCorrelations[indexIdx[i]][indexIdx[j]] = correlations[j][i]; } }
		}
	}

	/**
	 * Takes log10 and limits it to 3.29 standard deviations of that marker's variance; with
	 * variance 0.04 the limit is 0.658, so a raw value of 10 (log 1) returns 0.658.
	 */
	private double clampLogValue(double rawVal, int markerIndex){
		double logVal = Math.log10(rawVal);
		double threshold = Math.sqrt(covariances[markerIndex][markerIndex]) * 3.29;
		if(logVal < -threshold) return -threshold;
		if(logVal > threshold) return threshold;
		return logVal;
	}

	/**
	 * Each loop multiplies a GaussLegendre rule's values by their coefficients as nodes and
	 * weights; the first loop uses bounds 12 and maxGaussH and its sum becomes the numerator.
	 */
	double computeProbability(int maxGaussH){
		if(covariances != null){
			GaussLegendre quadr = GaussLegendre.build(12, maxGaussH, 10);
			double affectedMixture = 0;
			for(int i=0; i<quadr.values.length; i++){
				double currOrd = quadr.values[i];
				double score = gaussianDensity(currOrd);
				if(activeCount > 0) score *= densityAt(currOrd, false);
				affectedMixture += score * quadr.coefficients[i];
			}
			double unaffectedMixture = 0;
			// With maxGaussH at 42 or above this middle range contributes nothing.
			if(maxGaussH < 42){
				quadr = GaussLegendre.build(maxGaussH, 42, 10);
				for(int i=0; i<quadr.values.length; i++){
					double currSd = quadr.values[i];
					double score = gaussianDensity(currSd);
					if(activeCount > 0) score *= densityAt(currSd, false);
					unaffectedMixture += score * quadr.coefficients[i];
				}
			}
			quadr = GaussLegendre.build(42, 100, 10);
			// The last range uses one constant marker factor instead of one per node: the density
			// at zero means with subCovariances, or 1 when no marker is present.
			double unaffectedNorm = activeCount > 0 ? densityAt(0, true) : 1;
			double unaffectedMixture2 = 0;
			for(int i=0; i<quadr.values.length; i++) unaffectedMixture2 += gaussianDensity(quadr.values[i]) * unaffectedNorm * quadr.coefficients[i];
			// The result is the first range's integral divided by the sum of all three, so it lies
			// between 0 and 1 when the integrals are positive.
			return affectedMixture / (affectedMixture + unaffectedMixture + unaffectedMixture2);
		}else return Double.NaN;
	}

	/**
	 * Means grow linearly with the argument; a base of 0.1 and slope of 0.01 at 30 give a mean of
	 * 0.4. The adjusted form uses zero means and the covariance submatrix.
	 */
	private double densityAt(double ageAtBirth, boolean adjusted){
		double[] means = new double[baseValues.length];
		for(int i=0; i<means.length; i++) means[i] = adjusted ? 0 : baseValues[i] + slopes[i] * ageAtBirth;
		MultivariateNormal mvn = new MultivariateNormal(means, adjusted ? subCovariances : subCorrelations);
		return mvn.density(values);
	}

	/**
	 * Returns the list of errors when any check fails and null on success, when the summed
	 * log-odds is stored in center. Missing optional answers are reported only when dev is true.
	 */
	StringList computeScore(XmlDataMap userData, XmlDataMap model, boolean dev){
		messages.clear();
		center = 0;
		StringList errorMessages = new StringList();
		double ethnCoeff = model.getFloat(strings[25]);
		if(ethnCoeff <= 0.0) errorMessages.add(Text.getIS(strings[12]));
		double psvBatt1 = model.getFloat(strings[6]) / 100;
		if(psvBatt1 <= 0.0) errorMessages.add(Text.getIS(strings[18]));
		double psvBatt2 = model.getFloat(strings[8]);
		if(psvBatt2 <= 0.0) errorMessages.add(Text.getIS(strings[5]));
		int pregMethod = userData.getInt(strings[32]);
		if(dev && pregMethod <= 0) errorMessages.add(Text.getIS(strings[29]));
		int numMaternalAgeBins = userData.getIntOr(strings[21], -1);
		Boolean historyOfAffected = null;
		if(dev && numMaternalAgeBins < 0) errorMessages.add(Text.getIS(strings[21]));
		else if(numMaternalAgeBins > 0) historyOfAffected = userData.getBooleanValue(strings[22]);
		if(dev && numMaternalAgeBins > 0 && historyOfAffected == null) errorMessages.add(Text.getIS(strings[31]));
		Boolean chorionSync = userData.getBooleanValue(strings[28]);
		if(dev && chorionSync == null) errorMessages.add(Text.getIS(strings[9]));
		Boolean smoking = userData.getBooleanValue(strings[3]);
		if(dev && smoking == null) errorMessages.add(Text.getIS(strings[7]));
		Boolean diabetes = userData.getBooleanValue(strings[15]);
		if(dev && diabetes == null) errorMessages.add(Text.getIS(strings[27]));
		Boolean chronicHypertension = userData.getBooleanValue(strings[23]);
		if(dev && chronicHypertension == null) errorMessages.add(Text.getIS(strings[33]));
		int outcome = userData.getIntOr(strings[1], -1);
		if(dev && outcome < 0) errorMessages.add(Text.getIS(strings[16]));
		// On failure center stays 0, so a following prepare does nothing.
		if(errorMessages.size() > 0) return errorMessages;
		double logOddsPE = weights.get(strings[0]);
		// Continuous inputs enter centred on fixed values; psvBatt1 is divided by 100 first, so a
		// raw 180 becomes 1.8 and adds its weight times 0.16.
		logOddsPE += weights.get(strings[26]) * (ethnCoeff - 69);
		logOddsPE += weights.get(strings[20]) * (psvBatt1 - 1.64);
		// Values below 30 add nothing; 34 adds the weight times 4.
		if(psvBatt2 >= 30.0) logOddsPE += weights.get(strings[10]) * (psvBatt2 - 30.0);
		// Only methods 2 and 3 add a weight; any other value leaves the sum unchanged.
		if(pregMethod == 2) logOddsPE += weights.get(strings[13]);
		else if(pregMethod == 3) logOddsPE += weights.get(strings[24]);
		if(numMaternalAgeBins > 0){
			if(!historyOfAffected) logOddsPE += weights.get(strings[17]);
			else logOddsPE += weights.get(strings[4]);
		}
		if(chorionSync) logOddsPE += weights.get(strings[11]);
		if(smoking != null && smoking) logOddsPE += weights.get(strings[14]);
		if(diabetes) logOddsPE += weights.get(strings[19]);
		if(chronicHypertension) logOddsPE += weights.get(strings[30]);
		if(outcome == 2) logOddsPE += weights.get(strings[2]);
		center = logOddsPE;
		return null;
	}

	/**
	 * Normal density with mean center and standard deviation sigma; at x equal to center it
	 * returns scale.
	 */
	private double gaussianDensity(double x){
		double zScore = x - center;
		double probability = scale * Math.exp(-(zScore * zScore) / (2 * (sigma * sigma)));
		return probability;
	}

	/**
	 * Same as computeProbability's first range but without the marker factor, so it works without
	 * calling prepare.
	 */
	double integrateDensity(int maxGaussH){
		GaussLegendre quadr = GaussLegendre.build(12, maxGaussH, 10);
		double affectedMixture = 0;
		for(int i=0; i<quadr.values.length; i++){
			double currOrd = quadr.values[i];
			double score = gaussianDensity(currOrd);
			affectedMixture += score * quadr.coefficients[i];
		}
		return affectedMixture;
	}

	/**
	 * Returns an empty string when prepare collected no messages, otherwise joins them into one
	 * sentence between two fixed pieces, adding an extra sentence when verbose is set.
	 */
	String describe(){
		if(messages.size() == 0) return "";
		StringBuilder descBuffer = new StringBuilder(strings[39]);
		descBuffer.append(Trim1Risk.bundle.getString(strings[40])).append(" ").append(messages.join()).append('.');
		if(verbose) descBuffer.append(" ").append(Trim1Risk.bundle.getString(strings[42]));
		descBuffer.append(strings[41]);
		return descBuffer.toString();
	}

	// single-character literals get an extra xor on their first char
	private static char[] toXorChars(String s){
		char[] c = s.toCharArray();
		if(c.length!=1) return c;
		c[0]=(char)(c[0]^0x36);
		return c;
	}

	private static String xorDecode(char[] c){
		// Each char is xored in place with one of five constants picked by its position mod 5, and
		// the result is interned so equal strings share one instance.
		for(int i=0,l=c.length;i<l;i++) c[i]^=(i%5==0)?0x65:(i%5==1)?0x68:(i%5==2)?'@':(i%5==3)?0x27:0x36;
		return new String(c).intern();
	}
}
