/*
 * Loads dose-response models, and rules relating them, from two XML documents into static tables
 * shared by every instance. It then uses those models to turn measured values into estimates and
 * to produce four density values. parseDocuments must run first: it builds one model per named
 * analyte from the factor sections and attaches responses and sensitivities to models that already
 * exist. It also collects rules and rejects the data unless every pair of distinct analytes is
 * covered by a rule. Each instance keeps its own four density values, which computePdfs or useLR
 * set and the PDFCalc getters read back.
 */
package org.telralin;

import com.miroria.api.data.DataMap;
import com.miroria.api.utils.AttributeMap;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Biochemistry implements PDFCalc {
    static DataMap<DoseResponseModel> analytes;                  // The internal list of biochemical analytes we understand
    static ArrayList<ChemicalSpecies> rules;                            // The internal list of rules relating analytes

    private double pdf21=1,pdf18=1,pdf13=1,pdfU=1;              // The PDFs returned by getPdf21, getPdf18, getPdf13 and getPdfU
    private static final String strings[];
    static {
        // Obfuscated string constants, XOR-decoded at class load
        String[] jgq = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        // Each entry is rewritten character by character, XOR-ing with a mask chosen by the
        // character's position modulo 5, then interned; the results form the table used below for
        // element names and error-message fragments.
        for (int n = 0; n < jgq.length; n++) {
            char[] chars = jgq[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0: mask = 60; break;
                    case 1: mask = 25; break;
                    case 2: mask = 99; break;
                    case 3: mask = 47; break;
                    default: mask = 99; break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            jgq[n] = new String(chars).intern();
        }
        strings=jgq;
        analytes = new DataMap<>();                // The internal list of biochemical analytes we understand
        rules = new ArrayList<>();  
    }

    /**
     * The responses document is read before the species document because sensitivities, rules and
     * the final coverage check all look up models that only the factor elements of the first
     * document create. Results accumulate in the static tables, so a second call adds to them
     * rather than replacing them; the method returns true or throws, never false.
     */
    static boolean parseDocuments(Document documentResponses,Document documentSpecies) throws Exception {
        Element rootResponses = documentResponses.getDocumentElement();
        // Merges adjacent text nodes so the child list has no split text fragments; only element
        // names are matched below.
        rootResponses.normalize();
        NodeList l1=rootResponses.getChildNodes();
        String modelName;
        String sampleName;
        // Read the factors and the responses of every model
        for(int i=0;i<l1.getLength();i++){
            Node node=l1.item(i);
            boolean match=node.getNodeName().equals(strings[2]);
            if(match){
                DoseResponseModel dEA;
                // The sample element's name goes to every model loaded inside it, tying those
                // factors to that sample.
                sampleName = new AttributeMap(node.getAttributes()).getString(strings[11]);
                NodeList l2=node.getChildNodes();
                for(int j=0;j<l2.getLength();j++){
                    Node node2=l2.item(j);
                    match=node2.getNodeName().equals(strings[5]);
                    if(match){
                        modelName = new AttributeMap(node2.getAttributes()).getString(strings[11]);
                        dEA = analytes.get(modelName);
                        // The first factor element naming a model creates it; later ones, from
                        // other samples, load further factors into the same model.
                        if(dEA==null) { dEA=new DoseResponseModel(modelName); analytes.put(modelName, dEA); }
                        if(!dEA.loadFactor(node2,sampleName)){
                            throw new Exception(strings[12]+modelName+strings[10]+sampleName);
                        }
                    }
                }
            } else if(node.getNodeName().equals(strings[6])){
                DoseResponseModel dEA;
                sampleName=new AttributeMap(node.getAttributes()).getString(strings[11]);
                NodeList l2=node.getChildNodes();
                for(int j=0;j<l2.getLength();j++){
                    Node node2=l2.item(j);
                    match=node2.getNodeName().equals(strings[5]);
                    if(match){
                        modelName=new AttributeMap(node2.getAttributes()).getString(strings[11]);
                        dEA=analytes.get(modelName);
                        // A response may only name a model already created by a factor element
                        // earlier in document order; otherwise parsing stops with an exception.
                        if(dEA==null) throw new Exception(strings[7]+modelName+strings[3]);
                        if(!dEA.loadResponse(node2,sampleName)) {
                            throw new Exception(strings[9]+modelName);
                        }
                    }
                }
            }
        }
        // Time to read the sensitivities and the rules
        Element root=documentSpecies.getDocumentElement();
        root.normalize();
        l1=root.getChildNodes();
        for(int i=0;i<l1.getLength();i++){
            Node node=l1.item(i);
            boolean match=node.getNodeName().equals(strings[4]);
            if(match){
                NodeList l2=node.getChildNodes();
                for(int j=0;j<l2.getLength();j++){
                    Node node2=l2.item(j);
                    match=node2.getNodeName().equals(strings[5]);
                    if(match){
                        DoseResponseModel dEA;
                        modelName = new AttributeMap(node2.getAttributes()).getString(strings[11]);
                        dEA=analytes.get(modelName);
                        if(dEA==null) throw new Exception(strings[7]+modelName+strings[3]);
                        if(!dEA.loadSensitivity(node2)) {
                            throw new Exception(strings[13]+modelName);
                        }
                    }
                }
            } else if(node.getNodeName().equals(strings[8])){
                NodeList l2=node.getChildNodes();
                for(int j=0;j<l2.getLength();j++){
                    Node node2=l2.item(j);
                    match=node2.getNodeName().equals(strings[0]);
                    if(match){
                        // Got a Rule
                        ChemicalSpecies rule=new ChemicalSpecies();
                        // A rule whose load returns false is dropped without failing the parse.
                        if(rule.load(node2)) rules.add(rule);
                    }
                }
            }
        }
        // Ordered pairs are checked, so some rule must match (a, b) and some rule must match (b,
        // a); three analytes give six checks, and an empty or single-model table passes.
        for(Object key:analytes.keySet()){
            DoseResponseModel first=analytes.get(key);
            // Every pair of distinct analytes must be covered by a rule
            for(Object key2:analytes.keySet()){
                DoseResponseModel second=analytes.get(key2);
                if(second.name.equals(first.name)) continue;
                boolean same=false;
                for (final ChemicalSpecies speciesList : rules) {
                    if (speciesList.matches(first.name, second.name)) {
                        same=true;
                        break;
                    }
                }
                if(!same) throw new Exception(strings[14]+first.name+strings[1]+second.name);
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any loaded model's factor map has the key p, and false when none
     * does or nothing is loaded.
     */
    static boolean hasParameter(String p){
        for(DoseResponseModel curveModel : analytes.values()){
            if(!curveModel.factors.containsKey(p)) continue;
            return true;
        }
        return false;
    }

    /**
     * Restores the neutral value 1 that each density holds before any calculation.
     */
    void reset(){
        pdf21=pdf18=pdf13=pdfU=1;
    }
    
    /**
     * Divides fetalRisk by the model's factor for the mother and weight, then by the curve value
     * at trunc when trunc is positive, then by one response per species. It returns null for an
     * unknown analyte or a non-positive factor, which would otherwise divide by zero or flip the
     * sign. Example: fetalRisk 2, factor 4, trunc 0 and no species give 0.5, which reaches the
     * Estimate both clamped and unclamped.
     */
    Estimate estimate(String mother,String analyteName, double fetalRisk, double motherWeight, double trunc, Collection<String> species){
		double	fetalCurveResponse;
        DoseResponseModel curve=analytes.get(analyteName);
        if(curve==null) return null;
        fetalCurveResponse = curve.computeFactor(mother,motherWeight);
        if(fetalCurveResponse<=0) return null;
        fetalRisk /= fetalCurveResponse;
        if (trunc>0){
            fetalRisk /= curve.computeCurve(mother,trunc);
        }
        for (final String speciesNow : species)
            fetalRisk/=curve.computeResponse(speciesNow,motherWeight);
        return new Estimate(analyteName,curve.computeClamped(mother,fetalRisk),fetalRisk,motherWeight,true);
    }
    
    /**
     * The value is narrowed to float before the model sees it; an unknown analyte yields 0 rather
     * than an exception.
     */
    double evaluate(String analyteName,String speciesName,double value){
        DoseResponseModel curveModel=analytes.get(analyteName);
        if(curveModel==null) return 0;
        return curveModel.computeFactor(speciesName,(float)value);
    }
    
    /**
     * results must hold at least two slots: the baseline response goes in index 0 and the baseline
     * constant in index 1, both zero for an unknown analyte.
     */
    public void getNormalDistribution(String analyte,double[] results){
    	DoseResponseModel curve=analytes.get(analyte);
    	if (curve==null) {
            results[0]=0;
            results[1]=0;
            return;
    	}
        results[0]=curve.getBaselineResponse();
        results[1]=curve.getBaselineConstant();
    }

    
    void computePdfs(ArrayList<Estimate> estimates,Collection<String> species){
        // Resetting first means a failed calculation leaves all four densities at 1 after the
        // stack trace is printed, and no clamping runs.
        pdfU=pdf21=pdf18=pdf13=1;
        MultiVariateCalculator mva=new MultiVariateCalculator();
        try {
        	// The calculator's array gives pdfU first, then the three other densities in the order
        	// stored below.
        	double[] results=mva.pdf(estimates,analytes,rules,species,null);
            pdfU=results[0];
            pdf21=results[1];
            pdf18=results[2];
            pdf13=results[3];
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        // Clamp each PDF's ratio to pdfU into [0.14, 60]
        if ((pdf21/pdfU)<0.14)  pdf21=pdfU*0.14;
        else if ((pdf21/pdfU)>60)  pdf21=pdfU*60;
        if ((pdf18/pdfU)<0.14)  pdf18=pdfU*0.14;
        else if ((pdf18/pdfU)>60)  pdf18=pdfU*60;
        if ((pdf13/pdfU)<0.14)  pdf13=pdfU*0.14;
        else if ((pdf13/pdfU)>60)  pdf13=pdfU*60;
    }

    /**
     * Sets pdf21 directly from lr21 and lr18 while pdf18, pdf13 and pdfU stay 1, so the ratio
     * clamp acts on pdf21 itself. Example: lr21 3 and lr18 2 give (3-1)/(2-1) = 2, which lies
     * inside the range.
     */
    public void useLR(double lr21,double lr18){
        pdf21=pdf18=pdf13=pdfU=1;
        pdf21=(lr21-1)/(lr18-1);
        if ((pdf21/pdfU)<0.14)  pdf21=0.14;
        if ((pdf21/pdfU)>60)  pdf21=60;
    }

    @Override
    public double getPdf21(){
        return pdf21;
    }

    @Override
    public double getPdf18(){
        return this.pdf18;
    }

    @Override
    public double getPdf13(){
        return pdf13;
    }
    
    @Override
    public double getPdfU(){
        return pdfU;
    }

    /**
     * Sums coefficients[i] times n to the power i, lowest order first; {1, 2, 3} at n = 2 gives 1
     * + 4 + 12 = 17, and an empty array gives 0.
     */
    static double evaluatePolynomial(double[] coefficients, double n){
        double result=0;
        for(int cf=0;cf<coefficients.length;cf++)
            result+=coefficients[cf]*Math.pow(n,cf);
        return result;
    }
}
