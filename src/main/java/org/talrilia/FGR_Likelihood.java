/*
 * Computes a posterior probability from a prior and measured values. A static initializer reads an
 * XML resource once. It fills two covariance matrices, control means (offsets), case means
 * (scales), item labels and a table of named regression coefficients. evaluateInputs validates two
 * XmlDataMap inputs and sets the prior through a logistic model. updateFromEvidence turns up to
 * four measured values into control and case densities, and getPosterior combines them with the
 * prior. evaluateInputs must succeed first, because updateFromEvidence returns early while
 * probability is zero.
 */
package org.talrilia;

import com.miroria.api.data.Text;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.XSDDocReader;

import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps model data in static fields shared by every instance, and per-evaluation results in
 * instance fields.
 */
public class FGR_Likelihood implements Keys
{
	/**
	 * coefficientsA is paired with offsets for the control density and coefficientsB with scales
	 * for the case density; both are score by score and indexed in resource row order.
	 */
	static double[][] coefficientsA, coefficientsB;
	static double[]   offsets, scales;
	static String[]   labels;
	
	/**
	 * Maps a coefficient name to its value; a duplicate name in the resource keeps the last value
	 * read.
	 */
	static Hashtable <String, Double> coefficientTable;

	/**
	 * Holds one bundle text per item used by updateFromEvidence; both updateFromEvidence and
	 * evaluateInputs clear it first.
	 */
	StringList warnings = new StringList();
	/**
	 * probability is the prior, zero until evaluateInputs succeeds. Both densities start at 1, so
	 * a fresh object's getPosterior returns the prior unchanged.
	 */
	double probability, varianceControl = 1, varianceCase = 1;

	// String table used by the methods below
	private static final String[] strings = new String[]
	{	buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")),
		buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")),
		buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")),
		buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")),
		buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")),
		buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")),
		buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")),
		buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")),
		buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")),
		buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars ("")), buildString (prepareChars (""))
	};
	
	/**
	 * If the resource cannot be read, the arrays stay null and updateFromEvidence does nothing.
	 */
	static
	{
		coefficientTable = new Hashtable <String, Double> ();
		Document doc = XSDDocReader.read (buildString (prepareChars ("")), buildString (prepareChars ("")));
		if (doc != null)
		{	Element root = doc.getDocumentElement ();
			AttributeMap amap = new AttributeMap (root.getAttributes ());
			// The root's count attribute sizes every array, so the blocks below must not hold more
			// rows than this.
			int score = amap.getInt (buildString (prepareChars ("")));
			coefficientsA = new double [score] [score];	// covariance
			coefficientsB = new double [score] [score];
			offsets       = new double [score];
			scales        = new double [score];
			labels        = new String [score];
			
			NodeList blocks = root.getChildNodes ();
			for (int blockPtr=0; blockPtr < blocks.getLength (); blockPtr++)
			{	Node block = blocks.item (blockPtr);
				String grp = block.getNodeName ();
				// A covariance block's group attribute picks the matrix. In each row, the
				// attributes named "0" to "score-1" give the columns, so in the case block, row
				// 2's attribute "1" lands in coefficientsB[2][1].
				if (grp.equals (buildString (prepareChars (""))))	// covariance matrices
				{	amap = new AttributeMap (block.getAttributes ());
					grp = amap.getString (buildString (prepareChars ("")));
					boolean affected = grp.equals (buildString (prepareChars ("")));
					NodeList rows = block.getChildNodes ();
					// scPtr advances only on matching element rows, so whitespace or other child
					// nodes do not shift the row index; more matching rows than score throw
					// ArrayIndexOutOfBoundsException.
					int scPtr = 0;
					for (int rowPtr=0; rowPtr < rows.getLength (); rowPtr++)
					{	Node row = rows.item (rowPtr);
						if (row.getNodeName ().equals (""))
						{	amap.setNamedNodeMap (row.getAttributes ());
							for (int i=0; i < score; i++)
							{	if (affected) coefficientsB[scPtr][i] = amap.getDouble ("" + i);
								else          coefficientsA[scPtr][i] = amap.getDouble ("" + i);
							}
							scPtr++;
						}
					}
				}
				else if (grp.equals (buildString (prepareChars (""))))	// labels and means
				{	amap = new AttributeMap (block.getAttributes ());
					grp = amap.getString (buildString (prepareChars ("")));
					boolean affected = grp.equals (buildString (prepareChars ("")));
					NodeList rows = block.getChildNodes ();
					int scPtr = 0;
					for (int rowPtr=0; rowPtr < rows.getLength (); rowPtr++)
					{	Node row = rows.item (rowPtr);
						if (row.getNodeName ().equals (""))
						{
							amap.setNamedNodeMap (row.getAttributes ());
							// Both groups' blocks write labels, so the block read last decides
							// each label.
							labels[scPtr] = amap.getString (buildString (prepareChars ("")));
							if (affected)
								scales[scPtr] = amap.getDouble (buildString (prepareChars ("")));
							else
								offsets[scPtr] = amap.getDouble (buildString (prepareChars ("")));
							scPtr++;
						}
					}
				}
				else if (grp.equals (buildString (prepareChars (""))))	// regression coefficients
				{	amap = new AttributeMap (block.getAttributes ());
					NodeList rows = block.getChildNodes ();
					for (int rowPtr=0; rowPtr < rows.getLength (); rowPtr++)
					{	Node row = rows.item (rowPtr);
						if (row.getNodeName ().equals (buildString (prepareChars (""))))
						{	amap.setNamedNodeMap (row.getAttributes ());
							// Each matching row contributes one name and value pair.
							coefficientTable.put (amap.getString (buildString (prepareChars (""))), amap.getDouble (buildString (prepareChars (""))));
						}
					}
				}
			}
		}
	}

	// Computes the control and case densities from the measured values present in results.
	void updateFromEvidence (Map<String, Double> results)
	{
		warnings.clear ();
		if (coefficientsA == null  ||  probability == 0)
			return;
		
		// Only the first four labels are checked, so updateFromEvidence needs score to be at least
		// 4.
		int size = 0;
		if (results.get (labels[0]) != null) size++;
		if (results.get (labels[1]) != null) size++;
		if (results.get (labels[2]) != null) size++;
		if (results.get (labels[3]) != null) size++;
		if (size == 0) return;
		
		double[] V = new double [size], M = new double [size], S = new double [size];
		// usedTopic maps an item index to its slot in the compacted vectors, or -1 if absent. With
		// items 0 and 2 present, it becomes {0, -1, 1, -1} and size is 2.
		int ptr=0, usedTopic[] = {-1, -1, -1, -1};
		
		if (results.get (labels[0]) != null)
		{	V[ptr] = clampLog10 (results.get (labels[0]), 0);
			M[ptr] = offsets[0];
			S[ptr] = scales[0];
			usedTopic[0] = ptr++;
			// Items 1 and 2 add the same bundle entry (strings[37]), so it can appear twice in the
			// warning text.
			warnings.add (Trim1Risk.bundle.getString (strings[39]));
		}
		if (results.get (labels[1]) != null)
		{	V[ptr] = clampLog10 (results.get (labels[1]), 1);
			M[ptr] = offsets[1];
			S[ptr] = scales[1];
			usedTopic[1] = ptr++;
			warnings.add (Trim1Risk.bundle.getString (strings[37]));
		}
		if (results.get (labels[2]) != null)
		{	V[ptr] = clampLog10 (results.get (labels[2]), 2);
			M[ptr] = offsets[2];
			S[ptr] = scales[2];
			usedTopic[2] = ptr++;
			warnings.add (Trim1Risk.bundle.getString (strings[37]));
		}
		if (results.get (labels[3]) != null)
		{	V[ptr] = clampLog10 (results.get (labels[3]), 3);
			M[ptr] = offsets[3];
			S[ptr] = scales[3];
			usedTopic[3] = ptr++;
			warnings.add (Trim1Risk.bundle.getString (strings[38]));
		}

		double[][] covIncluded = new double [size][size],	// sub-matrices for the topics present
				   covExcluded = new double [size][size];
		// Copies only the rows and columns of items present. With usedTopic {0, -1, 1, -1},
		// covIncluded[1][0] receives coefficientsA[0][2].
		for (int outerPtr=0; outerPtr < 4; outerPtr++)
		for (int innerPtr=0; innerPtr < 4; innerPtr++)
			if (usedTopic[outerPtr] >= 0   &&   usedTopic[innerPtr] >= 0)
			{	covIncluded[usedTopic[outerPtr]][usedTopic[innerPtr]] = coefficientsA[innerPtr][outerPtr];
				covExcluded[usedTopic[outerPtr]][usedTopic[innerPtr]] = coefficientsB[innerPtr][outerPtr];
			}

		// Stores the two densities that getPosterior uses to weight the prior. Both are computed
		// from the same clamped vector V.
		varianceControl = new MultivariateNormal (M, covIncluded).density (V);
		varianceCase    = new MultivariateNormal (S, covExcluded).density (V);
	}

	// Takes log10 of the value and limits it to 3.29 standard deviations, using the variance in coefficientsA.
	private double clampLog10 (double value, int topic)
	{	value = Math.log10 (value);
		// Example: a variance of 0.04 gives a standard deviation of 0.2 and a limit of 0.658, so
		// an input of 10 (log 1.0) returns 0.658. The bound is symmetric around zero, not around
		// the item mean. An input of 0 gives negative infinity and clamps to -limit. A negative
		// input gives NaN, which fails both comparisons and is returned as is.
		double limit = 3.29 * Math.sqrt (coefficientsA[topic][topic]);
			   if (value < -limit) return -limit;
		else if (value > limit) return limit;
		return value;
	}

	// Checks the inputs and computes the prior probability; returns the list of problems, or null when there are none.
	StringList evaluateInputs (XmlDataMap g0, XmlDataMap g1, boolean required)
	{
		// Resetting probability means a failed validation leaves it at zero, so a later
		// updateFromEvidence call returns at once.
		warnings.clear ();
		probability = 0;
		
		StringList slist = new StringList ();
		double weight = g1.getFloat (strings[9]);
			if (weight <= 0) slist.add (Text.getIS (strings[16]));
		double height = g1.getFloat (strings[5]);
			if (height <= 0) slist.add (Text.getIS (strings[25]));
		double age    = g1.getFloat (strings[8]);
			   // Example: an age of 12 is used as 15 in the model below.
			   if (age < 15) age = 15;	// limit to the range 15..50
		else if (age > 50) age = 50;
			if (age <= 0) slist.add (Text.getIS (strings[20]));
		int    serum  = g0.getInt (strings[6]);
			if (required  &&  serum <= 0) slist.add (Text.getIS (strings[4]));
		// -1 marks a missing value, since valid values are at least zero.
		int    ystat  = g0.getIntOr (strings[24], -1);
			if (required  &&  ystat < 0) slist.add (Text.getIS (strings[24]));
		Boolean ystatFlag = null;
		// The flag is read only when ystat is positive, and only then can it add a term below.
		if (ystat > 0)
		{	ystatFlag = g0.getBooleanValue (strings[29]);
			if (required  &&  ystatFlag == null) slist.add (Text.getIS (strings[1]));
		}
		Boolean n = g0.getBooleanValue (strings[10]);
			if (required  &&  n == null) slist.add (Text.getIS (strings[10]));
		Boolean b = g0.getBooleanValue (strings[12]);
			if (required  &&  b == null) slist.add (Text.getIS (strings[14]));
		Boolean s = g0.getBooleanValue (strings[13]);
			if (required  &&  s == null) slist.add (Text.getIS (strings[30]));
		Boolean t = g0.getBooleanValue (strings[22]);
			if (required  &&  t == null) slist.add (Text.getIS (strings[23]));
		int     parity = g0.getIntOr (strings[31], -1);
			if (required  &&  parity < 0) slist.add (Text.getIS (strings[3]));

		// Checks not gated by required (weight, height and age) still apply when required is
		// false.
		if (slist.size () > 0)
			return slist;
		
		// The linear predictor is centred at weight 69, age 30 and height 164, with squared terms
		// for weight and age. Example: weight 79 and age 35 multiply the weight coefficients by 10
		// and 100 and the age coefficients by 5 and 25. Every name looked up must exist in the
		// table, or unboxing the null throws NullPointerException.
		double temp = coefficientTable.get (strings[11])
					+ coefficientTable.get (strings[28])
						* (weight - 69.0)
					+ coefficientTable.get (strings[0])
						* (weight - 69.0) * (weight - 69.0)
					+ coefficientTable.get (strings[34])
						* (age - 30.0)
					+ coefficientTable.get (strings[2])
						* (age - 30.0) * (age - 30.0)
					+ coefficientTable.get (strings[19])
						* (height - 164.0);

			 // Only serum values 2 and 3 add a term; any other value is the baseline.
			 if (serum == 2)						temp += coefficientTable.get (strings[21]);
		else if (serum == 3)						temp += coefficientTable.get (strings[33]);
			 if (ystat > 0  &&  ! ystatFlag)		temp += coefficientTable.get (strings[18]);
		else if (ystat > 0  &&  ystatFlag)			temp += coefficientTable.get (strings[15]);
		if (n      != null  &&  n)					temp += coefficientTable.get (strings[27]);
		if (b      != null  &&  b)					temp += coefficientTable.get (strings[17]);
		if (s)										temp += coefficientTable.get (strings[7]);
		if (t)										temp += coefficientTable.get (strings[32]);
		// Only a parity of exactly 3 adds a term.
		if (parity == 3)							temp += coefficientTable.get (strings[26]);

		// Example: a sum of 0 gives exp 1 and a probability of 0.5. A sum of -2 gives 0.135 /
		// 1.135, about 0.119.
		temp = Math.exp (temp);
		probability = temp / (1+temp);	// logistic transform

		if (AResource.verbose)
			Trim1Risk.skipChecks = ! Trim1Risk.skipChecks;
		return null;
	}

	// Combines the prior probability with the case and control densities into a posterior probability.
	double getPosterior ()
	{
		// Applies Bayes' rule: prior times case density over the total. Example: prior 0.1, case
		// density 3 and control density 1 give 0.3 / (0.3 + 0.9) = 0.25. If both weighted terms
		// are zero, the result is NaN.
		double controlFactor = 1 - probability;
		double caseFactor = probability;
		caseFactor *= this.varianceCase;
		controlFactor *= this.varianceControl;
		return caseFactor / (controlFactor + caseFactor);
	}

	// Lists the items that were used for the densities, or returns an empty string if there were none.
	String getWarningText ()
	{
		// An empty list yields an empty string, so callers can append the result unconditionally.
		if (warnings.size () == 0) return "";

		// Builds the text from a fixed prefix, a bundle text, the joined warnings and a closing
		// period.
		StringBuilder builder = new StringBuilder (strings[36]);
		builder.append (Trim1Risk.bundle.getString (strings[35])).append (warnings.join ()).append ('.');
		return builder.toString ();
	}

	/**
	 * Changes only an array of length 1: the loop runs once, XORs its single char with 0x12 and
	 * breaks. Any other length is returned unchanged.
	 */
	private static char[] prepareChars (String s)
	{	char[] value = s.toCharArray ();
		for (char[] h = value;   h.length == 1; h = value)
			if (h.length != 0)
			{	h[0] = (char) (h[0] ^ 0x12);
				break;
			}
		return value;
	}

	/**
	 * XORs each char in place with a key that cycles every five positions. Example: position 7
	 * gives 7 % 5 = 2 and key 38.
	 */
	private static String buildString (char[] value)
	{
		int i = 0;
		while (value.length > i)
		{	int key;
			switch (i % 5)
			{	case 0:  key = 50; break;
				case 1:  key = 68; break;
				case 2:  key = 38; break;
				case 3:  key = 51; break;
				default: key = 18; break;
			}
			value[i] = (char) (value[i] ^ key);
			i++;
		}
		// Interning makes equal results share one String instance.
		return new String (value).intern ();
	}
}
