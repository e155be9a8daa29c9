package com.miroria.api.calculator;

public class PULPrediction implements Function {
    final int firstWeight = 1;
    final int secondWeight = 1;
    final int thirdWeight = 6;
    private static final String[] lookupKeys = new String[]{"n\u0003Z.j?Y\u001fk", ";#,>'I>:7<5;1", ""};

    @Override
    public boolean execute(String input, Variable vars) throws CalcException {
        double dP;
        vars.Assign();
        Variable field10 = vars.getData().get(lookupKeys[2], null);
        Variable field01 = vars.getData().get(lookupKeys[0], null);
        if (field10 == null || field01 == null) {
            return true;
        }
        double t1 = field10.toDouble();
        double t0 = field01.toDouble();
        if (t1 > 0.0 && t0 > 0.0) {
            int trim = Integer.parseInt(input);
            if (trim > 0 && trim <= 4) {
                double mtl = t0 / t1;
                double gestationWeek = Math.log((t1 + t0) / 2.0);
                double p11m00 = 1.0 * Math.exp(5.8803 - 1.1795 * gestationWeek - 5.5594 * (mtl - 1.17) + 2.0504 * (mtl - 1.17) * (mtl - 1.17)) / (Math.exp(5.8803 - 1.1795 * gestationWeek - 5.5594 * (mtl - 1.17) + 2.0504 * (mtl - 1.17) * (mtl - 1.17)) + Math.exp(0.3857 - 0.0572 * gestationWeek - 0.2627 * (mtl - 1.17) - 3.9319 * (mtl - 1.17) * (mtl - 1.17)) + 1.0);
                double p10m00 = 1.0 * 1.0 / (Math.exp(5.8803 - 1.1795 * gestationWeek - 5.5594 * (mtl - 1.17) + 2.0504 * (mtl - 1.17) * (mtl - 1.17)) + Math.exp(0.3857 - 0.0572 * gestationWeek - 0.2627 * (mtl - 1.17) - 3.9319 * (mtl - 1.17) * (mtl - 1.17)) + 1.0);
                double p01m00 = 1.0 * Math.exp(0.3857 - 0.0572 * gestationWeek - 0.2627 * (mtl - 1.17) - 3.9319 * (mtl - 1.17) * (mtl - 1.17)) / (Math.exp(5.8803 - 1.1795 * gestationWeek - 5.5594 * (mtl - 1.17) + 2.0504 * (mtl - 1.17) * (mtl - 1.17)) + Math.exp(0.3857 - 0.0572 * gestationWeek - 0.2627 * (mtl - 1.17) - 3.9319 * (mtl - 1.17) * (mtl - 1.17)) + 1.0);
                if (trim == 1) {
                    dP = 100.0 * (1.0 * p11m00 / (p11m00 * 1.0 + p10m00 * 1.0 + p01m00 * 6.0));
                    vars.Assign(dP);
                    return true;
                }
                if (trim == 2) {
                    dP = 100.0 * (1.0 * p10m00 / (p11m00 * 1.0 + p10m00 * 1.0 + p01m00 * 6.0));
                    vars.Assign(dP);
                    return true;
                }
                if (trim == 3) {
                    dP = 100.0 * (6.0 * p01m00 / (p11m00 * 1.0 + p10m00 * 1.0 + p01m00 * 6.0));
                    vars.Assign(dP);
                    return true;
                }
                double maxDP = 0.0;
                double p11m0 = 1.0 * p11m00 / (p11m00 * 1.0 + p10m00 * 1.0 + p01m00 * 6.0);
                double p10m0 = 1.0 * p10m00 / (p11m00 * 1.0 + p10m00 * 1.0 + p01m00 * 6.0);
                double p01m0 = 6.0 * p01m00 / (p11m00 * 1.0 + p10m00 * 1.0 + p01m00 * 6.0);
                if (p11m0 > p10m0 && p11m0 > p01m0) {
                    maxDP = 1.0;
                } else if (p10m0 > p11m0 && p10m0 > p01m0) {
                    maxDP = 2.0;
                } else {
                    maxDP = 3.0;
                }
                vars.Assign(maxDP);
                return true;
            } else {
                throw new CalcException(lookupKeys[1]);
            }
        }
        return true;
    }
}
