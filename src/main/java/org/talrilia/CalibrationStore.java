/*
 * Keeps a static map of CurveModel objects keyed by name and moves it to and from two XML
 * documents. parseDocuments fills the models, and through SimilarityTable and ConditionWeight also
 * the similarity and weight data, from a variable document and a risk document. saveDocuments
 * writes them back under the element names parseDocuments looks for. As a RiskProfile,
 * calculateResult turns a model's log median, adjustments and interactions into a ratio. calibrate
 * fits one value per condition with an Optimizer and clamps three of them. The element and
 * attribute names come from a string table decoded when the class loads.
 */
package org.talrilia;

import com.miroria.api.data.DataMap;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class CalibrationStore extends RiskProfile {
   /**
    * Static, so every instance sees the same models. It is filled by parseDocuments, which never
    * clears it, so repeated parses add to the models already present.
    */
   static DataMap<CurveModel> models;
   /**
    * Built from table entry 42. formatNumber depends on it for all numeric output.
    */
   private static DecimalFormat formatter;
   private static final String[] strings;

   //  the string table is stored encoded and decoded once when the class is loaded
   static {
      String[] encoded = {
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "",
         "", "", ""
      };
      // The table must be decoded before the formatter is built, because the formatter's pattern
      // is one of its entries. That is why the formatter is created after the loop.
      strings = new String[encoded.length];
      for(int idx =0; idx < encoded.length; idx++){
         strings[idx] = decode(encoded[idx]);
      }
      models = new DataMap<CurveModel>();
      formatter = new DecimalFormat(strings[42]);
   }

   /**
    * XORs each character with a mask picked by its position modulo 5; for example, the character
    * at index 6 uses the mask of case 1, 55. XOR is its own inverse, so applying this twice
    * returns the input. The result is interned.
    */
   private static String decode(String text) {
      char[] chars =text.toCharArray();
      for(int idx =0; idx < chars.length; idx++){
         int mask;
         switch (idx % 5) {
            case 0:
               mask = 83;
               break;
            case 1:
               mask = 55;
               break;
            case 2:
               mask = 98;
               break;
            case 3:
               mask = 12;
               break;
            default:
               mask = 76;
               break;
         }
         chars[idx] = (char) (chars[idx] ^ mask);
      }
      return new String(chars).intern();
   }

   /**
    * Reads the variable document first. Its sample sections (entry 19) create models on first
    * mention; its curve sections (entry 32) need each model to exist already, from an earlier
    * sample section or an earlier call. Only then is the risk document read. Every failure,
    * including the exceptions thrown inside, is caught below, so callers get false rather than an
    * exception.
    */
   static boolean parseDocuments(Document varDocument, Document riskDocument) throws Exception {
      try {
         final Element varElement =varDocument.getDocumentElement();
         // Normalizing merges adjacent text nodes. The loops compare node names, so text nodes
         // among the children are skipped.
         varElement.normalize();
         final NodeList varNodes =varElement.getChildNodes();

         Node varNode;
         NodeList xmlNodes;

         for(int idx =0; idx < varNodes.getLength(); idx++){
            Node node =varNodes.item(idx);
            String modelKey;

            if (node.getNodeName().equals(strings[19])) {
               // The section's key attribute (entry 34) is passed with every child to loadSample.
               // The child's own key attribute names the model.
               modelKey = (new AttributeMap(node.getAttributes())).getString(strings[34]);
               xmlNodes =node.getChildNodes();

               for(int idx22 =0; idx22 < xmlNodes.getLength(); idx22++){
                  varNode =xmlNodes.item(idx22);
                  if (varNode.getNodeName().equals(strings[20])) {
                     String refSample = (new AttributeMap(varNode.getAttributes())).getString(strings[34]);
                     CurveModel curveModel = models.get(refSample);
                     //  models are created when first mentioned
                     if (curveModel == null) {
                        curveModel = new CurveModel(refSample);
                        models.put(refSample, curveModel);
                     }

                     // A false return aborts the whole parse. Models created before that point
                     // stay in the map.
                     if (!curveModel.loadSample(varNode, modelKey)) throw new Exception(strings[41] + refSample + strings[36] + modelKey);
                  }
               }

               continue;
            }

            if (node.getNodeName().equals(strings[32])) {
               modelKey = (new AttributeMap(node.getAttributes())).getString(strings[34]);
               xmlNodes =node.getChildNodes();

               for(int idx2 =0; idx2 < xmlNodes.getLength(); idx2++){
                  varNode =xmlNodes.item(idx2);
                  if (varNode.getNodeName().equals(strings[20])) {
                     String refSample = (new AttributeMap(varNode.getAttributes())).getString(strings[34]);
                     CurveModel curveModel = models.get(refSample);
                     // Curves are never loaded into a new model. A model unknown at this point
                     // ends the parse.
                     if (curveModel == null) throw new Exception(strings[38] + refSample + strings[39]);

                     if (!curveModel.loadCurve(varNode, modelKey)) throw new Exception(strings[37] + refSample);
                  }
               }
            }
         }

         // Reached only when the whole variable document loaded without error.
         final Element elemRisk =riskDocument.getDocumentElement();
         elemRisk.normalize();
         final NodeList header =elemRisk.getChildNodes();

         Node node;
         for(int idx =0; idx < header.getLength(); idx++){
            node =header.item(idx);
            if (node.getNodeName().equals(strings[4])) {
               xmlNodes =node.getChildNodes();

               for(int idx3 =0; idx3 < xmlNodes.getLength(); idx3++){
                  varNode =xmlNodes.item(idx3);
                  if (varNode.getNodeName().equals(strings[20])) {
                     String refSample = (new AttributeMap(varNode.getAttributes())).getString(strings[34]);
                     CurveModel curveModel = models.get(refSample);
                     if (curveModel == null) throw new Exception(strings[38] + refSample + strings[39]);

                     if (!curveModel.loadConditionCurves(varNode)) throw new Exception(strings[40] + refSample);
                  }
               }

               continue;
            }

            if (node.getNodeName().equals(strings[23])) {
               // saveDocuments writes two sections with this name, and each is handed over whole.
               SimilarityTable.loadTable(node);
               continue;
            }

            if (node.getNodeName().equals(strings[14])) ConditionWeight.loadEntries(node);
         }
      } catch (Throwable throwable) {
         // Also catches the exceptions thrown above, so a parse error reports and returns false.
         ErrorReport.process(throwable);
         return false;
      }

      return true;
   }

   /**
    * Builds and writes the variable document to varFile, then builds and writes the risk document
    * to riskFile. Any exception reports and returns false. A failure while building the risk
    * document leaves varFile already written.
    */
   static boolean saveDocuments(File varFile, File riskFile) {
      try {
         DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();

         //  Create a Document to store the Curves
         DocumentBuilder builder =factory.newDocumentBuilder();
         DOMImplementation impl =builder.getDOMImplementation();
         Document varDocument =impl.createDocument(null, null, null);

         Element alertNode =varDocument.createElement(strings[29]);
         varDocument.appendChild(alertNode);
         // Collects the distinct sample keys of all models in first-seen order. contains is a
         // linear scan, so this grows with the square of the number of keys.
         ArrayList<String> compoundList =new ArrayList<String>();
         Iterator<CurveModel> cvmIter =models.values().iterator();

         while(cvmIter.hasNext()){
            Iterator<?> keyIter =cvmIter.next().samples.keySet().iterator();

            while(keyIter.hasNext()){
               String compound =keyIter.next().toString();
               if (!compoundList.contains(compound)) compoundList.add(compound);
            }
         }

         Iterator<String> strIter =compoundList.iterator();

         // Output is grouped by compound, then by model. This matches parseDocuments, which takes
         // the compound from the section and the model name from each child.
         while(strIter.hasNext()){
            String compound =strIter.next();
            Element varNode =varDocument.createElement(strings[19]);
            varNode.setAttribute(strings[34], compound);
            alertNode.appendChild(varNode);
            cvmIter =models.values().iterator();

            while(cvmIter.hasNext()){
               CurveModel model =cvmIter.next();
               CurveSample cv = model.samples.get(compound);
               if (cv == null) continue;

               Element xmlNode =varDocument.createElement(strings[20]);
               xmlNode.setAttribute(strings[34], model.name);
               varNode.appendChild(xmlNode);
               Element sampleNode =varDocument.createElement(strings[24]);
               xmlNode.appendChild(sampleNode);
               // Values go under attributes named by index. For example, {2.5, 0, 1, 0, 0} trims
               // to {2.5, 0, 1} and becomes attributes "0", "1" and "2".
               double samples[] = trimTrailingZeros(cv.samples);

               for(int idx =0; idx < samples.length; idx++){
                  sampleNode.setAttribute(idx + "", formatNumber(samples[idx]));
               }

               sampleNode.setAttribute(strings[21], formatNumber(cv.deviation));
               sampleNode.setAttribute(strings[12], cv.mode + "");
               sampleNode = varDocument.createElement(strings[5]);
               xmlNode.appendChild(sampleNode);
               sampleNode.setAttribute(strings[7], formatNumber(cv.start));
               sampleNode.setAttribute(strings[13], formatNumber(cv.end));

               //  correction terms are written from index 1 on
               if (anyNonZero(cv.firstCorrection)) {
                  sampleNode = varDocument.createElement(strings[1]);
                  xmlNode.appendChild(sampleNode);
                  samples = trimTrailingZeros(cv.firstCorrection);

                  // Index 0 is skipped, so {7, 0.3, 0} writes only attribute "1". If only index 0
                  // is non-zero, the element is written with no attributes.
                  for(int idx2 =1; idx2 < samples.length; idx2++){
                     sampleNode.setAttribute(idx2 + "", formatNumber(samples[idx2]));
                  }
               }

               if (anyNonZero(cv.secondCorrection)) {
                  sampleNode = varDocument.createElement(strings[3]);
                  xmlNode.appendChild(sampleNode);
                  samples = trimTrailingZeros(cv.secondCorrection);

                  for(int idx =1; idx < samples.length; idx++){
                     sampleNode.setAttribute(idx + "", formatNumber(samples[idx]));
                  }
               }
            }
         }

         // A second pass repeats the same grouping for curves.
         compoundList =new ArrayList<String>();
         cvmIter =models.values().iterator();

         while(cvmIter.hasNext()){
            Iterator<?> keyIter =cvmIter.next().curves.keySet().iterator();

            while(keyIter.hasNext()){
               String compound =keyIter.next().toString();
               if (!compoundList.contains(compound)) compoundList.add(compound);
            }
         }

         strIter =compoundList.iterator();

         while(strIter.hasNext()){
            String compound =strIter.next();
            Element varNode =varDocument.createElement(strings[32]);
            varNode.setAttribute(strings[34], compound);
            alertNode.appendChild(varNode);
            cvmIter =models.values().iterator();

            while(cvmIter.hasNext()){
               CurveModel model =cvmIter.next();
               Curve curve = model.curves.get(compound);
               if (curve != null) {
                  Element xmlNode =varDocument.createElement(strings[20]);
                  xmlNode.setAttribute(strings[34], model.name);
                  varNode.appendChild(xmlNode);
                  Element sampleNode =varDocument.createElement(strings[24]);
                  xmlNode.appendChild(sampleNode);

                  // Knots are written in full, without trimming.
                  for(int idx =0; idx < curve.knots.length; idx++){
                     sampleNode.setAttribute(idx + "", formatNumber(curve.knots[idx]));
                  }
               }
            }
         }

         //  Save the new XML document
         TransformerFactory tranformFactory =TransformerFactory.newInstance();
         tranformFactory.setAttribute(strings[31], 4);
         // This transformer and its output properties are reused below for the risk document.
         Transformer xmlTransformer =tranformFactory.newTransformer();
         xmlTransformer.setOutputProperty(strings[33], strings[16]);
         xmlTransformer.setOutputProperty(strings[18], "");
         DOMSource src =new DOMSource(varDocument);
         // The stream is closed in the finally block even when transform throws.
         FileOutputStream prmStream =new FileOutputStream(varFile);
         try {
            xmlTransformer.transform(src, new StreamResult(prmStream));
            prmStream.flush();
         } finally {
            prmStream.close();
         }

         //  Create another Document to store risk curves
         Document riskDocument =impl.createDocument(null, null, null);

         Element riskNode =riskDocument.createElement(strings[2]);
         riskDocument.appendChild(riskNode);

         Element condNode =riskDocument.createElement(strings[4]);
         riskNode.appendChild(condNode);

         //  models that have condition curves
         ArrayList<String> sampleList =new ArrayList<String>();
         cvmIter =models.values().iterator();

         while(cvmIter.hasNext()){
            CurveModel model =cvmIter.next();
            // Only models with condition curves take part in any risk section. The similarity and
            // weight output leaves out all other models.
            if (model.conditionCurves.size() > 0) sampleList.add(model.name);
         }

         //  three conditions plus unaffected
         Condition condArray[] =new Condition[4];
         // This order fixes the element order in the file, and matches the order in which
         // calibrate reads the optimizer's roots.
         condArray[0] = Condition.unaffected;
         condArray[1] = Condition.tr21;
         condArray[2] = Condition.tr18;
         condArray[3] = Condition.tr13;
         strIter =sampleList.iterator();

         while(strIter.hasNext()){
            String sample =strIter.next();
            CurveModel sampleModel =models.get(sample);
            Element sampleElem =riskDocument.createElement(strings[20]);
            condNode.appendChild(sampleElem);
            sampleElem.setAttribute(strings[34], sampleModel.name);

            for(int idx =0; idx < condArray.length; idx++){
               Condition condition =condArray[idx];
               // Every listed model needs a curve for all four conditions. A missing one leaves cv
               // null, and the resulting exception ends the save with false after varFile is
               // already written.
               ConditionCurve cv =sampleModel.conditionCurves.get(condition);
               Element condNode2 =riskDocument.createElement(strings[27]);
               sampleElem.appendChild(condNode2);
               condNode2.setAttribute(strings[19], condition.toString());
               double samples[] =trimTrailingZeros(cv.coefficients);

               for(int idx4 =0; idx4 < samples.length; idx4++){
                  //  the first coefficient's attribute name carries no index
                  StringBuilder bldr =new StringBuilder();
                  bldr.append(strings[11]);
                  // The attribute names run entry 11, entry 11 + "1", entry 11 + "2", and so on.
                  bldr.append((idx4 > 0) ? "" + idx4 : "");
                  condNode2.setAttribute(bldr.toString(), formatNumber(samples[idx4]));
               }

               condNode2.setAttribute(strings[25], formatNumber(cv.deviation));
               condNode2.setAttribute(strings[28], formatNumber(cv.offset));
            }
         }

         // Two similarity sections follow, told apart by the value of attribute entry 8: this one
         // holds lookups with flag false, the next with flag true. Each ordered pair of distinct
         // models is written, so 3 models give 6 pair elements of 4 condition entries each.
         condNode =riskDocument.createElement(strings[23]);
         condNode.setAttribute(strings[8], strings[10]);
         riskNode.appendChild(condNode);
         strIter =sampleList.iterator();

         while(strIter.hasNext()){
            String compound =strIter.next();
            Iterator<String> strIter3 =sampleList.iterator();

            while(strIter3.hasNext()){
               String strData =strIter3.next();
               if (compound.equals(strData)) continue;

               Element condNode3 =riskDocument.createElement(strings[9]);
               condNode.appendChild(condNode3);
               condNode3.setAttribute(strings[15], compound);
               condNode3.setAttribute(strings[17], strData);
               Condition arry[] = condArray;

               for(int idx5 =0; idx5 < arry.length; idx5++){
                  Condition condict =arry[idx5];
                  Element condNode4 =riskDocument.createElement(strings[22]);
                  condNode3.appendChild(condNode4);
                  condNode4.setAttribute(strings[19], condict.toString());
                  double similarity =SimilarityTable.getSimilarity(compound, strData, condict, false);
                  condNode4.setAttribute(strings[30], formatNumber(similarity));
               }
            }
         }

         condNode =riskDocument.createElement(strings[23]);
         condNode.setAttribute(strings[8], strings[6]);
         riskNode.appendChild(condNode);
         strIter =sampleList.iterator();

         while(strIter.hasNext()){
            String compound =strIter.next();
            Iterator<String> strIter4 =sampleList.iterator();

            while(strIter4.hasNext()){
               String strData =strIter4.next();
               if (compound.equals(strData)) continue;

               Element condNode3 =riskDocument.createElement(strings[9]);
               condNode.appendChild(condNode3);
               condNode3.setAttribute(strings[15], compound);
               condNode3.setAttribute(strings[17], strData);
               Condition conditions[] = condArray;

               for(int idx4 =0; idx4 < conditions.length; idx4++){
                  Condition condict =conditions[idx4];
                  Element condNode4 =riskDocument.createElement(strings[22]);
                  condNode3.appendChild(condNode4);
                  condNode4.setAttribute(strings[19], condict.toString());
                  double similarity =SimilarityTable.getSimilarity(compound, strData, condict, true);
                  condNode4.setAttribute(strings[30], formatNumber(similarity));
               }
            }
         }

         condNode =riskDocument.createElement(strings[14]);
         riskNode.appendChild(condNode);
         Condition arr[] = condArray;

         for(int idx4 =0; idx4 < arr.length; idx4++){
            Condition condict =arr[idx4];
            // Per condition, the table maps a sample name to its list of weights. Samples without
            // a list are skipped below.
            Hashtable<?, ?> condHash =(Hashtable<?, ?>)ConditionWeight.conditionTable.get(condict);
            Element condWtNode =riskDocument.createElement(strings[26]);
            condNode.appendChild(condWtNode);
            condWtNode.setAttribute(strings[19], condict.toString());
            Iterator<String> sampleIter =sampleList.iterator();

            while(sampleIter.hasNext()){
               String sample =sampleIter.next();
               ArrayList<ConditionWeight> arr3 =(ArrayList<ConditionWeight>)condHash.get(sample);
               if (arr3 == null) continue;

               Element sampleWtNode =riskDocument.createElement(strings[20]);
               condWtNode.appendChild(sampleWtNode);
               sampleWtNode.setAttribute(strings[34], sample);

               for(int idx6 =0; idx6 < arr3.size(); idx6++){
                  ConditionWeight hw = arr3.get(idx6);
                  Element weightNode =riskDocument.createElement(strings[35]);
                  sampleWtNode.appendChild(weightNode);
                  weightNode.setAttribute(strings[34], hw.key);
                  weightNode.setAttribute(strings[32], formatNumber(hw.weight));
               }
            }
         }

         DOMSource tmpSrc =new DOMSource(riskDocument);
         // riskFile is opened only after varFile is fully written and closed.
         FileOutputStream tmpStream =new FileOutputStream(riskFile);
         try {
            xmlTransformer.transform(tmpSrc, new StreamResult(tmpStream));
            tmpStream.flush();
         } finally {
            tmpStream.close();
         }
      }
      catch (Exception e) {
         ErrorReport.process(e);
         return false;
      }

      return true;
   }

   /**
    * An empty array gives false. Since -0.0 != 0.0 is false, negative zero counts as zero, while
    * NaN counts as non-zero.
    */
   private static boolean anyNonZero(double array[]) {
      double arr[] =array;

      int len =arr.length;

      for(int idx =0; idx < len; idx++){
         double pp =arr[idx];
         if (pp != 0.0) return true;
      }

      return false;
   }

   /**
    * Scans down from the end but never past index 0, so a non-empty input keeps at least one
    * element. {1, 2, 0, 0} gives {1, 2}; {0, 0, 0} gives {0}. An empty array leaves len at -1 and
    * yields an empty array. The input is not modified.
    */
   private static double[] trimTrailingZeros(double array[]) {
      int len;

      for(len =array.length-1; len > 0; len--){
         if (array[len] != 0.0) break;
      }

      len += 1;
      double arr[] =new double[len];
      System.arraycopy(array, 0, arr, 0, arr.length);
      return arr;
   }

   /**
    * Only strings containing '.' (char 46) are trimmed: trailing '0' characters (48) are removed,
    * then a trailing '.'. So "2.500" becomes "2.5" and "3.000" becomes "3". If the default
    * locale's decimal separator is not '.', no '.' is found and the string is returned untrimmed.
    */
   private static String formatNumber(double number) {
      String str =formatter.format(number);
      int len =str.indexOf(46);
      if (len < 0) return str;
      len = str.length() - 1;

      //  drop trailing zeros and then a trailing decimal point
      while(len > 0 && str.charAt(len) == 48) --len;

      if (str.charAt(len) == 46) --len;

      return str.substring(0, len + 1);
   }

   /**
    * True when any model holds a sample under this key.
    */
   static boolean containsName(String compound) {
      for (CurveModel model : models.values()) {
         if (model.samples.containsKey(compound)) return true;
      }

      return false;
   }

    /**
     * Returns null for an unknown model or a NaN log median. Works in log10 space: exponent =
     * log10(alertMin) − log median − adjustments − the sum of interactions. For example, alertMin
     * 100 with log median 1 and nothing else gives exponent 1, a ratio of 10.
     */
    @Override
    Result calculateResult(String compound, String modelID, double alertMin, double riskE, double riskF, double riskX, final Collection<String> elements) {
        CurveModel model =models.get(modelID);
        if (model == null) return null;

        double logValue =model.logMedian(compound, riskE);
        if (Double.isNaN(logValue)) return null;

        // An adjustment applies only when its input is positive.
        if (riskF > 0.0) logValue += model.firstAdjustment(compound, riskF);
        if (riskX > 0.0) logValue += model.secondAdjustment(compound, riskX);

        double total =0.0;
        Iterator<String> i =elements.iterator();
        while(i.hasNext()){
            String varCompound =i.next();
            // Each element's interaction is taken at riskE. An empty collection adds nothing.
            total += model.interaction(varCompound, riskE);
        }

        double exponent =Math.log10(alertMin) - logValue - total;
        return new Result(modelID, Math.pow(10.0, exponent), riskE, true);
    }


   double estimate(String modelID, String property, double value) {
      CurveModel model = models.get(modelID);
      if (model == null) return 0.0;
      // The value is narrowed to float before the lookup. An unknown model gives 0.0.
      double logValue =model.logMedian(property, (float)value);
      return Math.pow(10.0, logValue);
   }

   /**
    * arry needs at least two slots. An unknown model writes zeros to both.
    */
   void fillBounds(String modelID, double arry[]) {
      CurveModel model =models.get(modelID);
      if (model == null) {
         arry[0] = 0.0;
         arry[1] = 0.0;
         return;
      }

      arry[0] = model.lowerBound();
      arry[1] = model.upperBound();
   }

    /**
     * Resets all values to 1, then keeps only results whose model exists and has condition curves,
     * skipping the id in entry 0. The roots are read in the order unaffected, tr21, tr18, tr13. If
     * solving throws, the stack trace prints, any values not yet set stay at 1, and nothing is
     * clamped. The three trisomy conditions are held within 0.14 to 60; unaffected is not clamped.
     */
    @Override
    void calibrate(ArrayList<Result> testResults, final ArrayList<Result> declinedResults, Collection<String> samples) {
        reset(1.0);
        ArrayList<Result> subset = new ArrayList<Result>();
        for (Result r : testResults) {
            if (r.modelId.equals(strings[0])) continue;

            CurveModel model = models.get(r.modelId);
            if (model != null && model.conditionCurves.size() > 0) {
                subset.add(r);
            }
        }
        Optimizer optimizer = new Optimizer();
        try {
            double[] roots = optimizer.solve(subset, declinedResults, models, samples, null);
            put(Condition.unaffected, roots[0]);
            put(Condition.tr21, roots[1]);
            put(Condition.tr18, roots[2]);
            put(Condition.tr13, roots[3]);

        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        clamp(Condition.tr21, 0.14D, 60.0D);
        clamp(Condition.tr18, 0.14D, 60.0D);
        clamp(Condition.tr13, 0.14D, 60.0D);
    }

   void calibrateRatio(double varBack1, double varBack2) {
      reset(1.0);
      // The ratio is (varBack1 − 1) / (varBack2 − 1), so 3 and 5 give 0.5. A varBack2 of 1 divides
      // by zero before the clamp. Only tr21 changes; all other values stay at 1.
      varBack1 = (varBack1 - 1.0) / (varBack2 - 1.0);
      put(Condition.tr21, varBack1);
      clamp(Condition.tr21, 0.14, 60.0);
   }

   /**
    * Sums coef[i]·x^i with coef[0] as the constant term, so {1, 2, 3} at x = 2 gives 1 + 4 + 12 =
    * 17. An empty array gives 0. Math.pow(0, 0) is 1, so at x = 0 the result is coef[0].
    */
   static double evaluatePolynomial(double coef[], double x) {
      double retVal =0.0;
      int ix =0;

      while(ix < coef.length) {
         retVal += coef[ix] * Math.pow(x, ix);
         ix++;
      }

      return retVal;
   }

}
