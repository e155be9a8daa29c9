/*
 * Computes a probability in two stages. evaluate fits a logistic model whose coefficients, and a
 * set of per-name range statistics, are loaded once by the static initializer from an XML
 * document. posterior then updates that probability with a ratio of two densities of a measured
 * value. The static block first fills a 34-entry string table by passing each input through
 * toXorChars and decodeString, and evaluate uses those entries as input field names, message keys
 * and coefficient names. evaluate returns the message list when any check fails; otherwise it
 * stores probability, scale and spread on the instance for posterior to combine.
 */
package org.talrilia;

import com.miroria.api.data.Text;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.XSDDocReader;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The static tables are shared by every instance and loaded once when the class initializes. The
 * three double fields belong to each instance and are overwritten by each evaluate call.
 */
public class Preterm_Likelihood implements Keys {

    /**
     * Filled once by the static initializer with 34 entries, indices 0 to 33. evaluate reads field
     * names, message keys and coefficient names from it by fixed index.
     */
    private static final String[] strings;
    /**
     * Maps a coefficient name to its value, loaded in the static block. evaluate unboxes each
     * coefficient it fetches, so every name it asks for must have been loaded.
     */
    static Hashtable<String, Double> coefficients;
    /**
     * Range statistics per name, each built by RangeReader from one XML node. evaluate reads the
     * entry at strings[11]: minX and minY as the two means, and maxX and maxY squared as the two
     * variances.
     */
    static Hashtable<String, RangeReader> nodeStats;
    /**
     * Logistic probability from the last evaluate call. It is reset to 0.0 at the start of each
     * call, so it stays 0.0 when inputs are rejected.
     */
    double probability;
    /**
     * Density of the measured value under the first distribution. The initial 1 holds until
     * evaluate reaches the density step.
     */
    double scale = 1;
    /**
     * Density under the second distribution, possibly clamped against scale. posterior uses
     * spread/scale as the likelihood ratio.
     */
    double spread = 1;

    static {
        // Has 34 slots; each loop pass decodes input and stores the result at index.
        String[] buffer = new String[34];
        String[] target = buffer;
        int index = 0;
        String input = "";
        // step starts at -1, which hits the default case and fills slot 0; after that, case k
        // fills slot k+1 and moves to step k+1.
        int step = -1;
        while (true) {
            String decoded = decodeString(toXorChars(input));
            switch (step) {
                case 0:
                    target[index] = decoded;
                    target = buffer;
                    index = 2;
                    input = "";
                    step = 1;
                    continue;
                case 1:
                    target[index] = decoded;
                    target = buffer;
                    index = 3;
                    input = "";
                    step = 2;
                    continue;
                case 2:
                    target[index] = decoded;
                    target = buffer;
                    index = 4;
                    input = "";
                    step = 3;
                    continue;
                case 3:
                    target[index] = decoded;
                    target = buffer;
                    index = 5;
                    input = "";
                    step = 4;
                    continue;
                case 4:
                    target[index] = decoded;
                    target = buffer;
                    index = 6;
                    input = "";
                    step = 5;
                    continue;
                case 5:
                    target[index] = decoded;
                    target = buffer;
                    index = 7;
                    input = "";
                    step = 6;
                    continue;
                case 6:
                    target[index] = decoded;
                    target = buffer;
                    index = 8;
                    input = "";
                    step = 7;
                    continue;
                case 7:
                    target[index] = decoded;
                    target = buffer;
                    index = 9;
                    input = "";
                    step = 8;
                    continue;
                case 8:
                    target[index] = decoded;
                    target = buffer;
                    index = 10;
                    input = "";
                    step = 9;
                    continue;
                case 9:
                    target[index] = decoded;
                    target = buffer;
                    index = 11;
                    input = "";
                    step = 10;
                    continue;
                case 10:
                    target[index] = decoded;
                    target = buffer;
                    index = 12;
                    input = "";
                    step = 11;
                    continue;
                case 11:
                    target[index] = decoded;
                    target = buffer;
                    index = 13;
                    input = "";
                    step = 12;
                    continue;
                case 12:
                    target[index] = decoded;
                    target = buffer;
                    index = 14;
                    input = "";
                    step = 13;
                    continue;
                case 13:
                    target[index] = decoded;
                    target = buffer;
                    index = 15;
                    input = "";
                    step = 14;
                    continue;
                case 14:
                    target[index] = decoded;
                    target = buffer;
                    index = 16;
                    input = "";
                    step = 15;
                    continue;
                case 15:
                    target[index] = decoded;
                    target = buffer;
                    index = 17;
                    input = "";
                    step = 16;
                    continue;
                case 16:
                    target[index] = decoded;
                    target = buffer;
                    index = 18;
                    input = "";
                    step = 17;
                    continue;
                case 17:
                    target[index] = decoded;
                    target = buffer;
                    index = 19;
                    input = "";
                    step = 18;
                    continue;
                case 18:
                    target[index] = decoded;
                    target = buffer;
                    index = 20;
                    input = "";
                    step = 19;
                    continue;
                case 19:
                    target[index] = decoded;
                    target = buffer;
                    index = 21;
                    input = "";
                    step = 20;
                    continue;
                case 20:
                    target[index] = decoded;
                    target = buffer;
                    index = 22;
                    input = "";
                    step = 21;
                    continue;
                case 21:
                    target[index] = decoded;
                    target = buffer;
                    index = 23;
                    input = "";
                    step = 22;
                    continue;
                case 22:
                    target[index] = decoded;
                    target = buffer;
                    index = 24;
                    input = "";
                    step = 23;
                    continue;
                case 23:
                    target[index] = decoded;
                    target = buffer;
                    index = 25;
                    input = "";
                    step = 24;
                    continue;
                case 24:
                    target[index] = decoded;
                    target = buffer;
                    index = 26;
                    input = "";
                    step = 25;
                    continue;
                case 25:
                    target[index] = decoded;
                    target = buffer;
                    index = 27;
                    input = "";
                    step = 26;
                    continue;
                case 26:
                    target[index] = decoded;
                    target = buffer;
                    index = 28;
                    input = "";
                    step = 27;
                    continue;
                case 27:
                    target[index] = decoded;
                    target = buffer;
                    index = 29;
                    input = "";
                    step = 28;
                    continue;
                case 28:
                    target[index] = decoded;
                    target = buffer;
                    index = 30;
                    input = "";
                    step = 29;
                    continue;
                case 29:
                    target[index] = decoded;
                    target = buffer;
                    index = 31;
                    input = "";
                    step = 30;
                    continue;
                case 30:
                    target[index] = decoded;
                    target = buffer;
                    index = 32;
                    input = "";
                    step = 31;
                    continue;
                case 31:
                    target[index] = decoded;
                    target = buffer;
                    index = 33;
                    input = "";
                    step = 32;
                    continue;
                case 32:
                    target[index] = decoded;
                    // Only this case assigns the field and leaves the loop, so the table is
                    // published only after all 34 slots are set.
                    strings = buffer;
                    break;
                default:
                    target[index] = decoded;
                    target = buffer;
                    index = 1;
                    input = "";
                    step = 0;
                    continue;
            }
            break;
        }
        // Both tables are created before the document is read, so they exist but stay empty if
        // reading returns null.
        coefficients = new Hashtable<String, Double>();
        nodeStats = new Hashtable<String, RangeReader>();

        // read the coeff from the file
        Document doc = XSDDocReader.read(decodeString(toXorChars("")),
                decodeString(toXorChars("")));
        // With a null document no entries are loaded, and evaluate has no coefficients or
        // statistics to read.
        if (doc != null) {
            Element root = doc.getDocumentElement();

            AttributeMap amap = new AttributeMap(root.getAttributes());

            NodeList list = root.getChildNodes();

            // Walks the root's children in document order. Nodes whose name matches neither
            // expected name are skipped.
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                String nodeName = node.getNodeName();

                if (nodeName.equals(decodeString(toXorChars("")))) {
                    // Replaces the map built from the root's attributes, so each node is read
                    // through its own attributes.
                    amap = new AttributeMap(node.getAttributes());

                    // The key comes from one attribute and RangeReader reads the rest from the
                    // node itself. A repeated key replaces the earlier entry, because
                    // Hashtable.put overwrites.
                    nodeStats.put(amap.getString(decodeString(toXorChars(""))), new RangeReader(node));
                } else if (nodeName.equals(decodeString(toXorChars("")))) {
                    amap = new AttributeMap(node.getAttributes());

                    NodeList nodes = node.getChildNodes();

                    for (int j = 0; j < nodes.getLength(); j++) {
                        Node child = nodes.item(j);

                        // Only children with the expected name contribute. The same AttributeMap
                        // is rebound to each child's attributes instead of being recreated.
                        if (child.getNodeName().equals(decodeString(toXorChars("")))) {
                            amap.setNamedNodeMap(child.getAttributes());

                            // One attribute gives the key and another, read as a double, gives the
                            // value. A key seen again, in this group or a later one, keeps the
                            // last value read.
                            coefficients.put(amap.getString(decodeString(toXorChars(""))),
                                    amap.getDouble(decodeString(toXorChars(""))));
                        }
                    }
                }
            }
        }
    }

    /**
     * Validates the inputs, then computes the model probability and the two densities. The return
     * value is the message list when any check fails, and null otherwise, including when the
     * measured value at strings[11] is not positive. checkInputs adds the checks on category,
     * counts and flags. Without it, missing integers read as -1 and missing flags read as null,
     * and both simply add no term. Every step reads Trim1Risk.skipChecks; the comments below trace
     * the path with it false.
     */
    StringList evaluate(XmlDataMap xmlDataMap, XmlDataMap phenoData, boolean checkInputs) {
        boolean skipChecks = Trim1Risk.skipChecks;
        this.probability = 0.0;
        StringList stringList = new StringList();
        // baseValue goes into the logit unclamped; a value at or below zero only adds a message.
        double baseValue = phenoData.getFloat(strings[19]);
        double rangedValue = baseValue;
        if (!skipChecks) {
            if (rangedValue <= 0.0) {
                stringList.add(Text.getIS(strings[6]));
            }
            // rangedValue is replaced by a second field, and that field is the one clamped below.
            rangedValue = phenoData.getFloat(strings[4]);
        }
        // Sign of rangedValue as -1, 0 or 1, used by the first range test.
        int result = rangedValue < 0.0 ? -1 : rangedValue == 0.0 ? 0 : 1;
        // the value is kept within 15..50
        range: {
            if (!skipChecks) {
                if (result <= 0) {
                    stringList.add(Text.getIS(strings[14]));
                    // Every exit from this block loads the category from strings[1] into result,
                    // so category is set on every path.
                    result = xmlDataMap.getInt(strings[1]);
                    break range;
                }
                result = rangedValue < 15.0 ? -1 : rangedValue == 15.0 ? 0 : 1;
            }
            if (!skipChecks) {
                if (result < 0) {
                    rangedValue = 15.0;
                    result = xmlDataMap.getInt(strings[1]);
                    break range;
                }
                result = rangedValue > 50.0 ? 1 : rangedValue == 50.0 ? 0 : -1;
            }
            if (!skipChecks) {
                if (result > 0) {
                    rangedValue = 50.0;
                }
                result = xmlDataMap.getInt(strings[1]);
            }
        }
        // category later selects at most one of three coefficients, for the values 2, 3 or 5; any
        // other value adds nothing.
        int category = result;
        // checkInputs only decides whether a category of zero or less is reported. Either way,
        // result then becomes the value at strings[28].
        result = checkInputs ? 1 : 0;
        if (!skipChecks) {
            if (result != 0) {
                result = category;
                if (!skipChecks) {
                    if (result <= 0) {
                        stringList.add(Text.getIS(strings[9]));
                    }
                    // The default -1 makes a missing field look negative, so under checkInputs it
                    // is reported.
                    result = xmlDataMap.getIntOr(strings[28], -1);
                }
            } else {
                result = xmlDataMap.getIntOr(strings[28], -1);
            }
        }
        // Gates the two counts below: they are read only when this value is positive, and
        // otherwise they stay 0.
        int nuhOhSpaghettiOhs = result;
        // count defaults to -1. A negative count matches none of the count branches, so without
        // checkInputs it adds no term.
        int count = xmlDataMap.getIntOr(strings[8], -1);
        // state is a scratch value reused by each check; here it first carries checkInputs and
        // then count.
        int state = checkInputs ? 1 : 0;
        if (!skipChecks) {
            if (state != 0) {
                state = count;
                if (!skipChecks) {
                    if (state < 0) {
                        stringList.add(Text.getIS(strings[24]));
                    }
                    state = checkInputs ? 1 : 0;
                }
            } else {
                state = checkInputs ? 1 : 0;
            }
        }
        // On every branch state ends equal to nuhOhSpaghettiOhs; only under checkInputs is a
        // negative value reported.
        if (!skipChecks) {
            if (state != 0) {
                state = nuhOhSpaghettiOhs;
                if (!skipChecks) {
                    if (state < 0) {
                        stringList.add(Text.getIS(strings[28]));
                    } else {
                        state = nuhOhSpaghettiOhs;
                    }
                }
            } else {
                state = nuhOhSpaghettiOhs;
            }
        }
        int firstCount = 0;
        int secondCount = 0;
        if (!skipChecks) {
            if (state > 0) {
                // firstCount and secondCount default to -1 when missing. Their messages reuse the
                // key strings[24], the same one used for count.
                firstCount = xmlDataMap.getIntOr(strings[13], -1);
                state = checkInputs ? 1 : 0;
                if (!skipChecks) {
                    if (state != 0) {
                        state = firstCount;
                        if (!skipChecks) {
                            if (state < 0) {
                                stringList.add(Text.getIS(strings[24]));
                            }
                        }
                    }
                    secondCount = xmlDataMap.getIntOr(strings[22], -1);
                    state = checkInputs ? 1 : 0;
                }
                if (!skipChecks) {
                    if (state != 0 && (!skipChecks && secondCount < 0)) {
                        stringList.add(Text.getIS(strings[24]));
                    }
                }
            }
        }
        // Each flag is a nullable Boolean; a null flag later leaves out its coefficient instead of
        // failing.
        Boolean firstFlag = xmlDataMap.getBooleanValue(strings[20]);
        Boolean secondFlag;
        // Under checkInputs a null firstFlag is reported; secondFlag is read from strings[15] on
        // either branch.
        if (checkInputs) {
            secondFlag = firstFlag;
            if (!skipChecks) {
                if (secondFlag == null) {
                    stringList.add(Text.getIS(strings[20]));
                }
                secondFlag = xmlDataMap.getBooleanValue(strings[15]);
            }
        } else {
            secondFlag = xmlDataMap.getBooleanValue(strings[15]);
        }
        Boolean thirdFlag;
        if (checkInputs) {
            thirdFlag = secondFlag;
            if (!skipChecks) {
                if (thirdFlag == null) {
                    stringList.add(Text.getIS(strings[26]));
                }
                thirdFlag = xmlDataMap.getBooleanValue(strings[12]);
            }
        } else {
            thirdFlag = xmlDataMap.getBooleanValue(strings[12]);
        }
        state = checkInputs ? 1 : 0;
        if (!skipChecks) {
            if (state != 0 && secondFlag == null) {
                stringList.add(Text.getIS(strings[3]));
            }
            // state becomes the number of messages, so a message from any check returns the list
            // here, before any coefficient is read.
            state = stringList.size();
        }
        if (state > 0) {
            return stringList;
        }
        // Linear part of the model: an intercept, plus one coefficient times the clamped field,
        // plus one times the unclamped baseValue. Example with coefficients -3, 0.02 and 0.01,
        // rangedValue 30 and baseValue 60: -3 + 0.6 + 0.6 = -1.8.
        double logit = coefficients.get(strings[33]) + coefficients.get(strings[16]) * rangedValue
                + coefficients.get(strings[31]) * baseValue;

        state = category;
        int expected = 2;
        // Categories 2, 3 and 5 add strings[21], strings[23] and strings[25] respectively; the
        // labelled break stops after the first match.
        categoryTerm: {
            if (!skipChecks) {
                if (state == expected) {
                    logit += coefficients.get(strings[21]).doubleValue();
                    break categoryTerm;
                }
                expected = 3;
            }
            if (!skipChecks) {
                if (state == expected) {
                    logit += coefficients.get(strings[23]).doubleValue();
                    break categoryTerm;
                }
                expected = 5;
            }
            if (state == expected) {
                logit += coefficients.get(strings[25]).doubleValue();
            }
        }
        // Each flag adds its coefficient only when it is non-null and true: firstFlag adds
        // strings[27], secondFlag adds strings[5] and thirdFlag adds strings[17]. A null flag
        // moves straight on to the next flag.
        Boolean flag = firstFlag;
        if (!skipChecks) {
            if (flag != null) {
                flag = firstFlag;
                if (!skipChecks) {
                    if (flag.booleanValue()) {
                        logit += coefficients.get(strings[27]).doubleValue();
                    }
                    flag = secondFlag;
                }
            } else {
                flag = secondFlag;
            }
        }
        if (!skipChecks) {
            if (flag != null) {
                flag = secondFlag;
                if (!skipChecks) {
                    if (flag.booleanValue()) {
                        logit += coefficients.get(strings[5]).doubleValue();
                    }
                    flag = thirdFlag;
                }
            } else {
                flag = thirdFlag;
            }
        }
        thirdFlagTerm: {
            if (!skipChecks) {
                if (flag == null) {
                    state = count;
                    break thirdFlagTerm;
                }
                flag = thirdFlag;
            }
            state = flag.booleanValue() ? 1 : 0;
            if (!skipChecks) {
                if (state != 0) {
                    logit += coefficients.get(strings[17]).doubleValue();
                }
                // state is left equal to count for the count branches below.
                state = count;
            }
        }
        // at most one of the count combinations adds its coefficient
        countTerms: {
            // Tests in order, with f for firstCount and s for secondCount. Count 1 with f 0 and s
            // 0 adds strings[32]. Count above 1 with s 0 adds strings[18]. Count 1 with f positive
            // and s 0 adds strings[29]. Count 1 with s positive adds strings[10]. Count above 1
            // with s positive adds strings[30]. Count 0 with f and s positive adds strings[7].
            // Count 0 with f positive and s 0 adds strings[0]. Count 0 with f 0 and s positive
            // adds strings[2].
            if (!skipChecks) {
                if (state == 1) {
                    state = firstCount;
                    if (state == 0) {
                        state = secondCount;
                        if (state == 0) {
                            logit += coefficients.get(strings[32]).doubleValue();
                            break countTerms;
                        }
                        state = count;
                    } else {
                        state = count;
                    }
                } else {
                    state = count;
                }
            }
            if (!skipChecks) {
                // Each failed test resets state to count, so the next test starts from the same
                // value. Example: count 2, f 1, s 3 fails here because s is not 0, then matches
                // the strings[30] test.
                if (state > 1) {
                    state = secondCount;
                    if (state == 0) {
                        logit += coefficients.get(strings[18]).doubleValue();
                        break countTerms;
                    }
                    state = count;
                } else {
                    state = count;
                }
            }
            if (!skipChecks) {
                if (state == 1) {
                    state = firstCount;
                    if (state > 0) {
                        state = secondCount;
                        if (state == 0) {
                            logit += coefficients.get(strings[29]).doubleValue();
                            break countTerms;
                        }
                        state = count;
                    } else {
                        state = count;
                    }
                } else {
                    state = count;
                }
            }
            if (!skipChecks) {
                if (state == 1) {
                    state = secondCount;
                    if (state > 0) {
                        logit += coefficients.get(strings[10]).doubleValue();
                        break countTerms;
                    }
                    state = count;
                } else {
                    state = count;
                }
            }
            if (state > 1) {
                state = secondCount;
                if (!skipChecks) {
                    if (state > 0) {
                        logit += coefficients.get(strings[30]).doubleValue();
                        break countTerms;
                    }
                    state = count;
                }
            } else {
                state = count;
            }
            if (!skipChecks) {
                if (state == 0) {
                    state = firstCount;
                    if (state > 0) {
                        state = secondCount;
                        if (state > 0) {
                            logit += coefficients.get(strings[7]).doubleValue();
                            break countTerms;
                        }
                        state = count;
                    } else {
                        state = count;
                    }
                } else {
                    state = count;
                }
            }
            if (!skipChecks) {
                if (state == 0) {
                    state = firstCount;
                    if (state > 0) {
                        state = secondCount;
                        if (state == 0) {
                            logit += coefficients.get(strings[0]).doubleValue();
                            break countTerms;
                        }
                        state = count;
                    } else {
                        state = count;
                    }
                } else {
                    state = count;
                }
            }
            // When nuhOhSpaghettiOhs is not positive, f and s are both 0, so a count of 0 reaches
            // this point and adds nothing.
            if (!skipChecks) {
                if (state != 0) {
                    break countTerms;
                }
                state = firstCount;
            }
            if (!skipChecks) {
                if (state != 0) {
                    break countTerms;
                }
                state = secondCount;
            }
            if (state > 0) {
                logit += coefficients.get(strings[2]).doubleValue();
            }
        }
        // Logistic link: p = e^logit / (1 + e^logit). Example: a logit of -1.8 gives e^-1.8 ≈
        // 0.1653 and p ≈ 0.1419.
        logit = Math.exp(logit);
        this.probability = logit / (1.0 + logit);
        // The measured value must be positive: zero, negatives and NaN all fail !(point > 0.0).
        // The method then returns with probability set, while scale and spread keep their previous
        // values.
        double point = phenoData.getDouble(strings[11]);
        if (!skipChecks) {
            if (!(point > 0.0)) {
                return null;
            }
            // Densities are taken on the base-10 log, so 100 becomes 2.
            point = Math.log10(point);
        }
        double[] values = new double[]{point};
        // Uses one-element mean arrays and 1x1 covariance matrices. minX and minY are the means,
        // and maxX and maxY are squared into variances, so they act as standard deviations.
        double[] firstMean = new double[]{Preterm_Likelihood.nodeStats.get(strings[11]).minX};
        double[] secondMean = new double[]{Preterm_Likelihood.nodeStats.get(strings[11]).minY};
        double[][] firstCovariance = new double[1][1];
        firstCovariance[0][0] = Preterm_Likelihood.nodeStats.get(strings[11]).maxX * Preterm_Likelihood.nodeStats.get(strings[11]).maxX;
        double[][] secondCovariance = new double[1][1];
        secondCovariance[0][0] = Preterm_Likelihood.nodeStats.get(strings[11]).maxY * Preterm_Likelihood.nodeStats.get(strings[11]).maxY;
        MultivariateNormal firstNormal = new MultivariateNormal(firstMean, firstCovariance);
        MultivariateNormal secondNormal = new MultivariateNormal(secondMean, secondCovariance);
        // scale and spread receive the densities from the first and second MultivariateNormal;
        // posterior applies their ratio, spread/scale.
        this.scale = firstNormal.density(values);
        this.spread = secondNormal.density(values);
        // the likelihood ratio is limited to 0.05..50
        double ratio = this.spread / this.scale;
        // Example: scale 0.2 and spread 12 give a ratio of 60, so spread becomes 10 and the method
        // returns. Scale 0.4 and spread 0.01 give 0.025, so spread becomes 0.02.
        int ratioSign = ratio > 50.0 ? 1 : ratio == 50.0 ? 0 : -1;
        if (!skipChecks) {
            if (ratioSign > 0) {
                this.spread = this.scale * 50.0;
                return null;
            }
            double lowerRatio = this.spread / this.scale;
            ratioSign = lowerRatio < 0.05 ? -1 : lowerRatio == 0.05 ? 0 : 1;
        }
        // A ratio from 0.05 up to 50 returns with spread unchanged.
        if (ratioSign >= 0) {
            return null;
        }
        this.spread = this.scale * 0.05;
        return null;
    }

    /**
     * Bayes update in odds form: the posterior odds equal the prior odds p/(1-p) times
     * spread/scale. Example: p 0.1, scale 1 and spread 4 give 0.4 / (0.9 + 0.4) ≈ 0.308. It reads
     * only the fields that evaluate sets; after rejected inputs probability is 0.0, so the result
     * is 0 whenever scale is nonzero.
     */
    double posterior() {
        return this.probability * this.spread / ((1.0 - this.probability) * this.scale + this.probability * this.spread);
    }

    /**
     * Produces a new char array from the string, which decodeString then rewrites in place.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        int length;
        // a single character is flipped with 0x7f; longer input is returned unchanged
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] = (char) (chars[0] ^ 127);
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5, cycling through 7, 96,
     * 101, 110 and 127; position 6, for example, uses 96. Running the same pass again restores the
     * input.
     */
    private static String decodeString(char[] chars) {
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0: {
                    key = 7;
                    break;
                }
                case 1: {
                    key = 96;
                    break;
                }
                case 2: {
                    key = 101;
                    break;
                }
                case 3: {
                    key = 110;
                    break;
                }
                default: {
                    key = 127;
                    break;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
            ++index;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

}
