/*
 * Holds one examination record of the first-trimester audit as public fields that loaders and
 * charts read and write directly. It writes a subset of those fields to CSV and parses coded text
 * fields into numbers.
 */
package com.miroria.app.audit;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** One examination record of the first-trimester audit, as loaded from the database or a saved CSV file. */
public class DataItem
{
    public int adjustedDays, caseId, code, consultationId, day, days, enabled, episodeId;
    public int examId, externalId, externalStatus, externalType, fetusCount, fetusNumber, flagLevel;
    public int flagValue, gestationDays, groupId, hba1cBand, id, index, kind, labelNumber;
    public int markerFlag, markerType, markerVariant, mode, operatorCode, outcomeIndex, pastSmokingStatus;
    public int patientId, period, phase, primaryGrade, quartile, recordId, remaining, resultState;
    public int riskLevel, score, secondaryGrade, severity, smokingStatus, statusCode, subKind, tag;
    public int typeA, typeB, visitCount, visitType;
    public float adjust, adjustedEstimate, age, backgroundEstimate, bias, bonus, combinedEstimate;
    public float correction, crl, extra, factor, flow, leftRatio, leftValue, level;
    public float limit, lowerScore, margin, maxValue, measure, middleScore, minValue, offset;
    public float percent, priorEstimate, rate, rightRatio, rightValue, riskEstimate, scoreA, thickness;
    public float totalScore, upperScore, version, weight, xValue, yValue, years;
    /**
     * The two marker values start as NaN, meaning not measured, and CalcMoMs then yields a NaN MoM
     * for them.
     */
    public float firstValue = Float.NaN, secondValue = Float.NaN;
    public double adjustedRisk, balance, baseRisk, charge, deltaIValue, divisor, firstMarker;
    public double firstMeasurement, fraction, hba1cValue, measurement, nt, operatorValue, ratio, riskValue;
    public double secondMarker, secondMeasurement, seriesValue, total, value;
    /**
     * Computed results start as NaN until a calculation sets them.
     */
    public double area = Double.NaN, bp = Double.NaN, countResult = Double.NaN, firstCurveValue = Double.NaN, firstMoM = Double.NaN, fourthCurveValue = Double.NaN, glucose = Double.NaN, menRisk2514 = Double.NaN;
    public double menRisk4650 = Double.NaN, rateResult = Double.NaN, risk = Double.NaN, secondCurveValue = Double.NaN, secondMoM = Double.NaN, thirdCurveValue = Double.NaN, valueResult = Double.NaN, volume = Double.NaN;
    public double womenRisk2514 = Double.NaN, womenRisk4650 = Double.NaN;
    public String analyteGroup, caption, category, comment, detail, kit, label, locationName, note, operator, operatorName;
    public String primaryCode, secondaryCode, seriesKit, status, subgroup, temporaryId, type;
    /**
     * The labels start as empty strings, so they are never null.
     */
    public String groupName = "", firstCurveLabel = "", secondCurveLabel = "", thirdCurveLabel = "", fourthCurveLabel = "";
    public Date birthDate, date, endDate, eventDate, examDate, externalDate, scanDate, startDate;
    public boolean flagged, outOfDate;
    public Object key;

    /** Writes the column header of the CSV file that writeTo fills. */
    public static void writeHeader(PrintStream out)
    {
        // The column order must match the field order written by writeTo.
        out.println("index,groupId,date,years,value,operatorName,operatorCode,kind,rate,period,weight");
    }

    /** Writes this record as one CSV line in the column order of writeHeader. */
    public void writeTo(PrintStream out)
    {
        // Dates are written as yyyy-MM-dd, and a null date or a null operator name becomes an
        // empty field. The name is quoted and NaN floats print as NaN.
        out.println(index + "," + groupId + "," + (date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date)) + "," + years + ","
                + value + ",\"" + (operatorName == null ? "" : operatorName) + "\"," + operatorCode + "," + kind + "," + rate + "," + period
                + "," + weight);
    }

    /** Code of a coded text field: the number it holds, else 0. */
    public static int parseCode(String text)
    {
        // The four parse methods all return leadingNumber of the text, so they accept the same
        // formats.
        return leadingNumber(text);
    }

    public static int parseTag(String text)
    {
        return leadingNumber(text);
    }

    public static int parseRisk(String text)
    {
        return leadingNumber(text);
    }

    public static int parseSeverity(String text)
    {
        return leadingNumber(text);
    }

    /**
     * Returns the first run of digits in the text, for example "A12-3" gives 12, and returns 0
     * when there is none. The text must not be null, and a run too long for int wraps around.
     */
    private static int leadingNumber(String text)
    {
        int value = 0;
        boolean found = false;
        for (char c : text.toCharArray())
        {
            if (Character.isDigit(c))
            {
                value = value * 10 + (c - '0');
                found = true;
            } else if (found)
                break;
        }
        return value;
    }
}
