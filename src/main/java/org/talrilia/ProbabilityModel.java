/*
 * Turns up to two marker results into likelihood factors for four conditions and multiplies them
 * into the values held by the base model. A static block loads two seven-entry coefficient tables
 * from an XML document once per class. predict checks its inputs, resets the stored values and
 * applies the logistic step per marker through applyLogistic. It then copies the unaffected value
 * into the pe and fgr entries.
 */
package org.talrilia;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.XSDDocReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ProbabilityModel extends BaseModel {
    private final static String[] strings;
    private static double[] coefficientsA;
    private static double[] coefficientsB;

    /**
     * Never assigned, so it keeps the default 0; a marker code read as 0 therefore counts as
     * absent.
     */
    static int absentCode;
    static int negatedCode;
    static int presentCode;

    static {
        String[] decoded = {decode(prepare("")), decode(prepare(""))};
        strings = decoded;
        negatedCode = 0x1;
        presentCode = 0x2;
        coefficientsA = new double[7];
        coefficientsB = new double[7];
        // If the reader returns null, both tables stay all zeros, which makes every logit 0 and
        // every factor 0.5.
        Document document = XSDDocReader.read(decode(prepare("")), decode(prepare("")));
        if (document != null) {
            Element root = document.getDocumentElement();
            // One AttributeMap is built from the root and then re-pointed at each matching child
            // with setNamedNodeMap, so getDouble reads the child's attributes rather than the
            // root's.
            AttributeMap attrs = new AttributeMap(root.getAttributes());
            NodeList children = root.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                String name = child.getNodeName();

                if (name.equals(decode(prepare("")))) {
                    attrs.setNamedNodeMap(child.getAttributes());
                    for (int j = 0; j < 7; j++) {
                        // Entries come from attributes named "0" through "6", matching the
                        // coefficient indexes used in applyLogistic.
                        coefficientsB[j] = attrs.getDouble(String.valueOf(j));
                    }
                } else if (name.equals(decode(prepare("")))) {
                    attrs.setNamedNodeMap(child.getAttributes());
                    for (int j = 0; j < 7; j++) {
                        coefficientsA[j] = attrs.getDouble(String.valueOf(j));
                    }
                }
            }
        }
    }

    boolean predict(XmlDataMap xmlData, MeasurementFlags metricsModel, TrimesterRiskModel trimesterModel,
                    boolean combined, ResourceMessageBuilder messageBuilder) {
        boolean result = Trim1Risk.skipChecks;

        if (!result) {
            if (trimesterModel == null) {
                return false;
            }
        }

        double ntValue = trimesterModel.getNuchalTranslucency();
        // The sign is folded into -1, 0 or 1; a negative value rejects the input below, while zero
        // and positive values go on.
        int ntSign = ntValue < 0.0 ? -1 : ntValue == 0.0 ? 0 : 1;

        if (result) {
            return (ntSign & 1) != 0;
        }
        if (ntSign < 0) {
            return false;
        }

        if (!result) {
            if (metricsModel == null) {
                return false;
            }
        }

        int codeA = metricsModel.hasFirstMarker ? 1 : 0;
        if (!result) {
            // With the flag set, the code comes from the XML data under strings[0]; otherwise it
            // is forced to absentCode, so applyLogistic later leaves this marker out.
            codeA = codeA != 0 ? xmlData.getInt(strings[0]) : absentCode;
        }

        int codeB = metricsModel.hasSecondMarker ? 1 : 0;
        if (!result) {
            codeB = codeB != 0 ? xmlData.getInt(strings[1]) : absentCode;
        }

        // This must run before any applyLogistic call, because that method multiplies into the
        // stored values instead of assigning them.
        resetAll(1.0);

        int flag = codeA;

        if (!result) {
            if (flag == absentCode) {
                flag = codeB;
                if (!result) {
                    // nothing to apply when neither marker is present
                    if (flag == absentCode) {
                        return false;
                    }
                    // Reached only when codeA is absent, so this call changes nothing and returns
                    // false, leaving flag 0 and keeping resourceKey6 out.
                    flag = applyLogistic(codeA, coefficientsA,
                            trimesterModel.getCrownRumpLength(),
                            trimesterModel.getNuchalTranslucency(),
                            combined) ? 1 : 0;
                }
            } else {
                flag = applyLogistic(codeA, coefficientsA,
                        trimesterModel.getCrownRumpLength(),
                        trimesterModel.getNuchalTranslucency(),
                        combined) ? 1 : 0;
            }
        }
        if (!result) {
            if (flag != 0) {
                messageBuilder.add(ResourceMessageBuilder.resourceKey6);
            }
            // The return value of the second marker's step decides whether resourceKey5 is added.
            flag = applyLogistic(codeB, coefficientsB,
                    trimesterModel.getCrownRumpLength(),
                    trimesterModel.getNuchalTranslucency(),
                    combined) ? 1 : 0;
        }
        if (!result) {
            if (flag != 0) {
                messageBuilder.add(ResourceMessageBuilder.resourceKey5);
            }
            // pe and fgr take the unaffected value after both markers are applied, so all three
            // carry the same product. The method then returns true whenever at least one marker
            // code was not absent.
            put(Condition.pe, get(Condition.unaffected));
            put(Condition.fgr, get(Condition.unaffected));
            flag = 1;
        }

        return (flag & 1) != 0;
    }

    private boolean applyLogistic(int type, double[] coeffs, double crl, double nt, boolean combined) {
        boolean skip = Trim1Risk.skipChecks;

        if (!skip) {
            if (type != absentCode) {
                // All four logits share coeffs[0] + coeffs[1]*nt + coeffs[2]*crl, plus coeffs[6]
                // only when combined. tr21 adds coeffs[3], tr18 and tr13 add coeffs[5], and all
                // three add coeffs[4]*nt.
                double logitUnaffected = coeffs[0] + coeffs[1] * nt + coeffs[2] * crl + (combined ? coeffs[6] : 0.0);
                double logitTr21 = logitUnaffected + coeffs[3] + coeffs[4] * nt;
                double logitTr18 = coeffs[0] + coeffs[1] * nt + coeffs[2] * crl + (combined ? coeffs[6] : 0.0) + coeffs[5] + coeffs[4] * nt;
                double logitTr13 = coeffs[0] + coeffs[1] * nt + coeffs[2] * crl + (combined ? coeffs[6] : 0.0) + coeffs[5] + coeffs[4] * nt;

                // Logistic transform: a logit of 0 gives 0.5 and a logit of 2 gives about 0.881.
                double pUnaffected = 1.0 / (1.0 + Math.exp(-logitUnaffected));
                double pTr21 = 1.0 / (1.0 + Math.exp(-logitTr21));
                double pTr18 = 1.0 / (1.0 + Math.exp(-logitTr18));
                double pTr13 = 1.0 / (1.0 + Math.exp(-logitTr13));

                int typeCheck = type;

                // For negatedCode each factor becomes its complement, so 0.881 turns into about
                // 0.119. Any other non-absent code, presentCode included, keeps the raw
                // probability.
                if (typeCheck == negatedCode) {
                    pUnaffected = 1.0 - pUnaffected;
                    pTr21 = 1.0 - pTr21;
                    pTr18 = 1.0 - pTr18;
                    pTr13 = 1.0 - pTr13;
                }
                put(Condition.unaffected, get(Condition.unaffected) * pUnaffected);
                put(Condition.tr21, get(Condition.tr21) * pTr21);
                put(Condition.tr18, get(Condition.tr18) * pTr18);
                put(Condition.tr13, get(Condition.tr13) * pTr13);
                return true;
            }
            return false;
        }
        return (type & 1) != 0;
    }

    // Single-character strings get an extra mask before decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length != 1) {
            return chars;
        }
        chars[0] ^= 0x6f;
        return chars;
    }

    // Decodes a string by XOR with a five-value repeating key.
    private static String decode(char[] data) {
        // Characters are XORed in place in the passed array, which then becomes the interned
        // result; each call in this class passes the fresh array that prepare returns.
        char[] keyState = data;
        int len = data.length;
        int pos = 0;
        boolean more = len != 1;
        while (true) {
            if (more) {
                if (len > pos) {
                    more = false;
                } else {
                    return new String(data).intern();
                }
            } else {
                char[] view = keyState;
                int idx = pos;
                while (true) {
                    char c = view[idx];
                    int key;
                    switch (pos % 5) {
                        case 0: key = 0x52; break;
                        case 1: key = 0x9; break;
                        case 2: key = 0x1e; break;
                        case 3: key = 0x29; break;
                        default: key = 0x6f; break;
                    }
                    view[idx] = (char) (c ^ key);
                    pos++;
                    if (len != 0) break;
                    view = keyState;
                    idx = len;
                }
                more = true;
            }
        }
    }
}
