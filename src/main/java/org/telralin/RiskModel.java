/*
 * Computes three period risk probabilities and three standalone marker ratios from values read out
 * of three NodeDataMap records and a list of Estimate objects. A caller first runs loadInputs,
 * which fills the fields and zeroes the previous results, and then evaluateRisk, which checks
 * ranges and fits a logistic base model. That model is then refined with whichever markers are
 * present. The percentage getters and getRiskDescription read the probabilities array and notes
 * list that evaluateRisk leaves behind. The map keys and message keys come from a string table
 * that the static initializer builds once, when the class loads.
 */
package org.telralin;

import com.miroria.api.utils.DateDiff;

import java.sql.Date;
import java.util.ArrayList;

class RiskModel implements Keys {
    protected int category;
    protected double durationYears;
    protected double levelA;
    protected double ratio;
    /**
     * -1 marks an absent value; loadInputs uses it as the default, and isFlagged rejects any
     * negative stage.
     */
    protected int stage = -1;
    protected int modifierF;
    protected int modifierG;
    protected int modifierH;
    protected int modifierI;
    /**
     * 0 means unset; loadInputs maps the boolean flag to 2 for true and 1 for false, and every
     * model checks genderCode < 1 before using it.
     */
    protected int genderCode;
    protected double age;
    protected double biomarkerL;
    protected double biomarkerM;
    protected double inputN;
    protected double baselineO;
    /**
     * Indexes 0, 1 and 2 hold the probability for each period; the cumulative getters add them up.
     */
    protected double[] probabilities = new double[3];
    /**
     * Holds message keys in the order evaluateRisk adds them, so getRiskDescription lists the
     * applied refinements in that order.
     */
    protected ArrayList<String> notes = new ArrayList<String>();

    /**
     * Must run before evaluateRisk, since it resets probabilities and notes; a null gender flag
     * leaves genderCode as it was, and a missing stage becomes -1.
     */
    void loadInputs(NodeDataMap p1, NodeDataMap p2, NodeDataMap ldl, ArrayList<Estimate> estimates) {
        category = p1.getInt(lookupStrings[1]);
        levelA = p2.getDouble(lookupStrings[5]);
        stage = p1.getIntOr(lookupStrings[11], -1);
        Boolean gender = p1.getBoolean(lookupStrings[7]);
        if( gender != null )
            genderCode = gender.booleanValue() ? 2 : 1;
        modifierI = p1.getInt(lookupStrings[10]);
        modifierF = p1.getInt(lookupStrings[14]);
        modifierG = p1.getInt(lookupStrings[3]);
        modifierH = p1.getInt(lookupStrings[0]);
        age = ldl.getDouble(lookupStrings[8]);
        // When either date is missing, durationYears becomes 0, which fails every durationYears >=
        // 10 range check.
        durationYears = yearsBetween(p1.getDate(lookupStrings[6]), p2.getDate(lookupStrings[9]));
        ratio = p2.getDouble(lookupStrings[13]);
        biomarkerL = p2.getDouble(lookupStrings[2]);
        biomarkerM = p2.getDouble(lookupStrings[12]);

        // only the first matching estimate is taken
        for( Estimate e : estimates) {
            if( e.name.equals(lookupStrings[4]) ) {
                inputN = e.value;
                break;
            }
        }
        // Zeroing here means that if evaluateRisk later returns false, every getter reports 0.
        probabilities[0] = probabilities[1] = probabilities[2] = 0.0d;
        notes = new ArrayList<String>();
    }

    /**
     * Returns the measured biomarkerL divided by its expected value, so 1.0 means the measurement
     * matches the expectation. Out-of-range inputs give 0 rather than a ratio.
     */
    double calcRiskOne() {
        if( category <= 0
         || levelA < 10.d || levelA > 50.d
         || age < 45.d || age > 84.d
         || durationYears < 10.d || durationYears > 60.d
        ) return 0.d;
        return Math.pow(10.d, computeLogAdjustmentA());
    }

    /**
     * Same range gate as calcRiskOne plus a set genderCode, then returns biomarkerM as a ratio to
     * its expected value.
     */
    double calcRiskTwo() {
        if( category <= 0
         || levelA < 10.d || levelA > 50.d
         || age < 45.d || age > 84.d
         || durationYears < 10.d || durationYears > 60.d
        ) return 0.d;
        if( genderCode < 1 ) return 0.d;
        return Math.pow(10.d, computeLogAdjustmentB());
    }

    /**
     * Unlike the other two, this ignores levelA and durationYears and instead needs a positive
     * ratio, since the ratio enters the expected value of baselineO.
     */
    double calcRiskThree() {
        if( category <= 0
        ) return 0.d;
        if( genderCode < 1 ) return 0.d;
        if( age < 45.d || age > 84.d
        || ratio <= 0.0d
        ) return 0.d;
        return Math.pow(10.d, computeLogAdjustmentC());
    }

    private double yearsBetween(Date start, Date end) {
        if( start == null || end == null)
            return 0.0d;
        // The DateDiff result is divided by 365.25 so that durationYears is in years, averaging
        // over leap years.
        return DateDiff.getDiff( 5, start, end) / 365.25d;
    }

    // checks that all inputs lie in the ranges the regression is defined for
    private boolean isFlagged() {
        // Besides checking, the method clamps modifierG to 1 when it is below 1, so later
        // comparisons with 2 see a defined value; modifierF is only required when stage > 0.
        if(category <= 0 || levelA < 10.d || levelA > 50.d) return false;
        if(stage < 0
        || modifierH < 1
        || modifierI < 1 || genderCode < 1) return false;
        if(modifierF < 1 && stage > 0) return false;
        if(modifierG < 1)
            modifierG = 1;
        if( age < 45.d || age > 84.d
         || durationYears < 10.d)
            return false;
        return !(durationYears > 60.d);
    }

    /**
     * Gives log10 of observed biomarkerL minus the expected log10 from age, levelA, durationYears
     * and category. For example, age 50, levelA 20 and durationYears 20 give an expected value of
     * 0.34779 - 0.10392 - 0.04745 - 0.01299 = 0.1834. So biomarkerL = 10^0.1834 ≈ 1.526 yields 0,
     * and calcRiskOne returns 1.
     */
    private double computeLogAdjustmentA() {
        double a1 = Math.log10( biomarkerL)
            - (0.347790190662548d - 0.00207842060982794d * age
            - 0.00237247175609344d * levelA - 0.000649661812089724d * durationYears);
        if( category == 2) a1 -= 0.0345245446026947d;
        if( category == 5) a1 -= 0.0228449740562739d;
        return a1;
    }
    /**
     * Same form as the A adjustment for biomarkerM, with its own coefficients plus gender and
     * per-category offsets.
     */
    private double computeLogAdjustmentB() {
        double a2 = Math.log10( biomarkerM)
            - (1.86131306208096d - 0.000178067364993737d * age
            + 0.00257181721686986d * levelA + 0.00042608908070573d * durationYears);
        if( genderCode == 2) a2 += 0.00844015045880925d;
        if( category == 2) a2 += 0.00458295107557782d;
        if( category == 3) a2 += 0.00444865872789274d;
        if( category == 4) a2 += 0.0100785359139576d;
        if( category == 5) a2 += 0.00625536869402362d;
        return a2;
    }
    /**
     * Returns log10(baselineO) minus an expected value built from age, ratio, gender and category
     * 2; calcRiskThree and the baseline refinement both use it.
     */
    private double computeLogAdjustmentC() {
        double log10 = Math.log10( baselineO);
        double offset = 1.1658840949678d + 0.00868411117709701d * age
            - 0.00300168644580221d * ratio;
        if( genderCode == 2) offset += 0.199684666319322d;
        if( category == 2) offset += 0.159232661102819d;
        return log10 - offset;
    }

    // logistic regression for the three risk periods, refined by the available markers
    boolean evaluateRisk() {
        // Clearing first means a failed range check leaves no notes, so getRiskDescription then
        // returns null.
        notes.clear();
        if(!isFlagged()) return false;

        // Each period starts with its own intercept, and categorical terms are added. For example,
        // category 2 with modifierH 2 gives -5.6736 + 1.2674 + 2.1931 = -2.2131; exp gives 0.1094,
        // and 0.1094 / 1.1094 ≈ 0.0986.
        double eq = -5.67356494315397d;         // step 0
        if(category == 2) eq += 1.2673950084338d;
        if(modifierH == 2) eq += 2.19313724110618d;
        if(stage > 0) {
            if(modifierF == 1) eq -= 1.18352348982028d;
            if(modifierF == 2) eq += 1.36193535836528d;
        }
        if(modifierI == 2) eq += 1.53687411788488d;
        double p = Math.exp(eq);
        // The form p / (1 + p) applied to exp(eq) turns the linear score into a probability
        // between 0 and 1.
        probabilities[0] = p / (1.d + p);
        eq = -7.85994540744498d + 0.0344155296445122d * durationYears + 0.0957426836846671d * levelA;    // step 1
        if(category == 2) eq += 1.08942369097294d;
        if(category == 3) eq += 0.979737932523758d;
        if(category == 5) eq += 1.19557340250662d;
        if(modifierG == 2) eq += 1.06951646136d;

        if(stage > 0) {
            if(modifierF == 1) eq -= 1.41347374038684d;
            if(modifierF == 2) eq += 0.77966047820229d;
        }

        p = Math.exp(eq);
        probabilities[1] = p / (1.d + p);
        eq = -7.53226803642218d + 0.0402141556986499d * durationYears + 0.0980198277769436d * levelA;    // step 2
        if(modifierG == 2) eq += 0.971082183722927d;

        if(stage > 0) {
            if(modifierF == 1) eq -= 1.24016914265904d;
        }
        p = Math.exp(eq);
        probabilities[2] = p / (1.d + p);

        // noteKey1 is always added once the base model has run, so every description starts with
        // it.
        notes.add(noteKey1);
        double x, y, z;

        // Only positive markers count as present. With both, log10 of each base probability is
        // combined with both adjustments; otherwise only the one present marker is used. The note
        // keys record which markers took part.
        if( biomarkerM > 0.d) {
            if( biomarkerL > 0.d) {
                x = computeLogAdjustmentA();
                y = computeLogAdjustmentB();
                // Each refinement feeds log10 of the current probability back into a new logistic
                // score, so the result stays between 0 and 1.
                eq = -3.65731200777535d + 1.59168750904579d*Math.log10(probabilities[0]) + 31.3956296177881d*y + 13.3223088802853d*x;
                probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                eq = -0.46783079217035d + 2.27189318341827d*Math.log10(probabilities[1]) + 21.1472848182039d*y + 3.53734568077147d*x;
                probabilities[1] = Math.exp(eq) / (1.d + Math.exp(eq));
                eq = -0.356932211893118d + 2.25294940182332d*Math.log10(probabilities[2]) + 18.952796225496d*y + 1.86850068683262d*x;
                probabilities[2] = Math.exp(eq) / (1.d + Math.exp(eq));
                notes.add(noteKey2);
                notes.add(noteKey3);
            }
            else {
                y = computeLogAdjustmentB();
                eq = -1.83565640140182d + 1.71997680748947d*Math.log10(probabilities[0]) + 24.1689772993452d*y;
                probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                eq = -0.287104810976467d + 2.30734331858172d*Math.log10(probabilities[1]) + 20.2092953982727d*y;
                probabilities[1] = Math.exp(eq) / (1.d + Math.exp(eq));
                eq = -0.30280470773112d + 2.26559625998838d*Math.log10(probabilities[2]) + 18.4202291113483d*y;
                probabilities[2] = Math.exp(eq) / (1.d + Math.exp(eq));
                notes.add(noteKey3);
            }
        }
        else if( biomarkerL > 0.d) {
            x = computeLogAdjustmentA();
            eq = -0.903299097204742d + 2.35420032770757d*Math.log10(probabilities[0]) + 11.1935810657849d*x;
            probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
            eq = 0.155122406905006d + 2.42866619709923d*Math.log10(probabilities[1]) + 3.18247824948429d*x;
            probabilities[1] = Math.exp(eq) / (1.d + Math.exp(eq));
            eq = 0.160375828070862d + 2.3915355846064d*Math.log10(probabilities[2]) + 1.48270805925661d*x;
            probabilities[2] = Math.exp(eq) / (1.d + Math.exp(eq));
            notes.add(noteKey2);
        }

        // a baseline value takes precedence over inputN
        if( baselineO > 0.d) {
            z = computeLogAdjustmentC();
            if( biomarkerL == 0.d && biomarkerM == 0.d) {
                eq = 2.72204203055127d + 2.32402498174534d*Math.log10(probabilities[0]) - 5.80476159825647d*z;
                probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                eq = 4.09732176327829d + 2.76868320261066d*Math.log10(probabilities[1]) - 2.51602958540242d*z;
                probabilities[1] = Math.exp(eq) / (1.d + Math.exp(eq));
            }
            else if( biomarkerL > 0.d) {
                if( biomarkerM > 0.d) {
                    eq = 2.54719016717904d + 2.51823823525459d*Math.log10(probabilities[0]) - 6.01221135302101d*z;
                    probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                    eq = 3.80107567028441d + 2.66061127604763d*Math.log10(probabilities[1]) - 2.4824188386815d*z;
                    probabilities[1] = Math.exp(eq) / (1.d + Math.exp(eq));
                }
                else {
                    eq = 2.40634343182592d + 2.29063489735934d*Math.log10(probabilities[0]) - 5.97870479246582d*z;
                    probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                    eq = 3.4708496400288d + 2.44381668480916d*Math.log10(probabilities[1]) - 2.01888810393447d*z;
                    probabilities[1] = Math.exp(eq) / (1.d + Math.exp(eq));
                }
            }
            else if( biomarkerM > 0.d) {
                eq = 4.23060062357045d + 3.09057366583021d*Math.log10(probabilities[0]) - 5.67977209098995d*z;
                probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                eq = 4.35304611130275d + 2.93322435910974d*Math.log10(probabilities[1]) - 3.012549099478d*z;
                probabilities[1] = Math.exp(eq) / (1.d + Math.exp(eq));
            }
            notes.add(noteKey5);
            return true;
        }

        // With both markers present, only period 0 is adjusted, and with only biomarkerL, likewise
        // only period 0. Period 2 keeps its earlier value in every inputN branch.
        if( inputN > 0.d) {
            double logN = Math.log10( inputN);
            if( biomarkerL == 0.d && biomarkerM == 0.d) {
                eq = 0.0658535319252097d + 2.49012647064118d*Math.log10(probabilities[0]) - 3.43809696220613d*logN;
                probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                eq = 0.27335067276013d + 2.46905116862384d*Math.log10(probabilities[1]) - 0.96441442145983d*logN;
                probabilities[1] = Math.exp(eq) / (1.d + Math.exp(eq));
            }
            else if( biomarkerL > 0.d) {
                if( biomarkerM > 0.d) {
                    eq = 0.154192912923947d + 2.54608660677554d*Math.log10(probabilities[0]) - 2.60284719550954d*logN;
                    probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                }
                else {
                    eq = -0.133673210499957d + 2.39277444680192d*Math.log10(probabilities[0]) - 2.77528987756043d*logN;
                    probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                }
            }
            else if( biomarkerM > 0.d) {
                eq = 0.246617721136452d + 2.59316688944111d*Math.log10(probabilities[0]) - 3.50978013147054d*logN;
                probabilities[0] = Math.exp(eq) / (1.d + Math.exp(eq));
                eq = 0.447438802932334d + 2.57997267804241d*Math.log10(probabilities[1]) - 0.941446096006342d*logN;
                probabilities[1] = Math.exp(eq) / (1.d + Math.exp(eq));
            }
            notes.add(noteKey4);
        }
        return true;
    }

    /**
     * Reports a percentage between 0.01 and 99. For example, 0.995 is capped to 99, and 0.00005
     * (0.005%) is raised to 0.01; a zero probability stays 0.
     */
    public double getRiskEarlyPET() {
        if(probabilities[0] <= 0.d) return 0.d;
        return Math.max((probabilities[0] > 0.99d ? 0.99d : probabilities[0]) * 100., 0.01d);
    }

    /**
     * Adds period 0 to period 1 for a cumulative percentage. For example, 0.3 + 0.5 gives 80; any
     * sum of 0.99 or more gives 99.
     */
    double getCumulativeRisk2() {
        if(probabilities[1] <= 0.d) return 0.d;
        if(probabilities[1] + probabilities[0] >= 0.99d) return 99.d;
        return Math.max((probabilities[1] + probabilities[0]) * 100., 0.01d);
    }
    /**
     * Adds up all three periods; it returns 0 whenever period 2 is not positive, even if the
     * earlier periods are.
     */
    double getCumulativeRisk3() {
        if(probabilities[2] <= 0.d) return 0.d;
        if(probabilities[0] + probabilities[1] + probabilities[2] >= 0.99d) return 99.d;
        return Math.max((probabilities[2] + probabilities[0] + probabilities[1]) * 100., 0.01d);
    }

    /**
     * Builds the header message followed by the notes' messages. Items after the first are joined
     * with the separator, except the last, which gets the conjunction message. So three notes read
     * as first, separator, second, conjunction, third, and then a full stop.
     */
    String getRiskDescription() {
        if( notes.size() == 0)
            return null;
        StringBuilder tail = new StringBuilder();
        for(int i=0; i<notes.size(); i++) {
            // the last item gets the closing conjunction instead of the separator
            if( i > 0 && i == notes.size()-1)
                tail.append( Trim1Risk.messages.getString( lookupStrings[15]));
            else if( i > 0)
                tail.append(lookupStrings[16]);
            tail.append( Trim1Risk.messages.getString( notes.get( i) ) );
        }
        tail.append('.');
        return Trim1Risk.messages.getString( headerKey) + tail.toString();
    }

    // - - - Constants - - -
    private static String headerKey;
    private static String noteKey1, noteKey2, noteKey3, noteKey4, noteKey5;
    /**
     * Indexes 0 to 14 are the keys used for map and estimate lookups in loadInputs; 15 and 16 are
     * the closing conjunction and separator for getRiskDescription.
     */
    private static final String[] lookupStrings;

    static {
        // Runs once at class load, before any instance exists, so every lookup in loadInputs and
        // getRiskDescription sees the finished table.
        String[] lookup = new String[17];
        lookup[0] = unmask(prepareChars(""));
        lookup[1] = unmask(prepareChars(""));
        lookup[2] = unmask(prepareChars(""));
        lookup[3] = unmask(prepareChars(""));
        lookup[4] = unmask(prepareChars(""));
        lookup[5] = unmask(prepareChars(""));
        lookup[6] = unmask(prepareChars(""));
        lookup[7] = unmask(prepareChars(""));
        lookup[8] = unmask(prepareChars(""));
        lookup[9] = unmask(prepareChars(""));
        lookup[10] = unmask(prepareChars(""));
        lookup[11] = unmask(prepareChars(""));
        lookup[12] = unmask(prepareChars(""));
        lookup[13] = unmask(prepareChars(""));
        lookup[14] = unmask(prepareChars(""));
        lookup[15] = unmask(prepareChars(""));
        lookup[16] = unmask(prepareChars(""));
        lookupStrings = lookup;
        headerKey = unmask(prepareChars(""));
        noteKey1 = unmask(prepareChars(""));
        noteKey2 = unmask(prepareChars(""));
        noteKey3 = unmask(prepareChars(""));
        noteKey4 = unmask(prepareChars(""));
        noteKey5 = unmask(prepareChars(""));
    }

    // values of one character get that character flipped
    private static char[] prepareChars(String value) {
        // toCharArray gives the array that unmask then changes in place, so the flipped character
        // is XORed a second time there.
        char[] chars = value.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x20;
        return chars;
    }

    /**
     * XORs each character with one of five keys picked by its position modulo 5, so the same text
     * decodes differently at different offsets. The result is interned, so equal strings share one
     * instance.
     */
    private static String unmask(char[] chars) {
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
