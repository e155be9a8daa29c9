/*
 * Checks the expression calculator that a RecordTree hands out: fields stored under dotted names,
 * arithmetic, the Floor, Max and Min functions, date literals between # signs with date arithmetic
 * in days, AND, and the error flag that a malformed or throwing expression sets. Each test builds
 * its own tree and calculator, so one test's error flag can't carry into another. The Sum test
 * also checks that walking the records leaves the current record where it was.
 */
package com.miroria.api.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.SDate;

import org.junit.Test;

public class CalculatorTest {

    @Test
    public void evaluatesNumbersDatesFieldsAndFunctions() throws Exception {
        RecordTree tree = new RecordTree();
        tree.store("exam.weight", 3.7, null);
        tree.store("exam.scan", new SDate("2020-01-31", "yyyy-MM-dd"), null);
        Calculator calc = tree.getCalculator();

        assertEquals(14.0, calc.eval("2 + 3 * 4").toDouble(), 1e-9);
        assertEquals(3.0, calc.eval("Floor(exam.weight)").toDouble(), 1e-9);
        assertEquals(8.0, calc.eval("Max(1, Floor(exam.weight) + 5, 2)").toDouble(), 1e-9);
        assertEquals(-1.0, calc.eval("Min(4, -1, 2)").toDouble(), 1e-9);

        // Adding 1 to a date moves it on one day, so 2020-01-31 becomes 2020-02-01, and the result
        // carries type code 3.
        Variable date = calc.eval("exam.scan + 1");
        assertEquals(3, date.getType());
        assertEquals(new SDate("2020-02-01", "yyyy-MM-dd").getTime(), date.toDate().getTime());
        // Subtracting two dates counts the days between them: 2019-12-31 to 2020-01-31 is 31.
        assertEquals(31.0, calc.eval("exam.scan - #2019-12-31#").toDouble(), 1e-9);
        assertTrue(calc.eval("exam.scan > #2020-01-01# AND exam.weight < 4").isTrue());
        // This is checked before the malformed expression below, because that one sets the flag.
        assertFalse(calc.getError());

        // "2 +" is incomplete, so eval gives a value of type 0 and sets the calculator's error
        // flag.
        assertEquals(0, calc.eval("2 +").getType());
        assertTrue(calc.getError());
    }

    @Test
    public void aFunctionThatThrowsFailsTheEvaluation() {
        Calculator calc = new RecordTree().getCalculator();
        // Month of a string throws: the whole expression fails
        assertFalse(new Variable(calc).Evaluate("Month('x') OR TRUE"));
        assertTrue(calc.getError());
        // FullName returns false with its result, which is no failure
        assertTrue(new Variable(calc).Evaluate("FullName()"));
    }

    @Test
    public void dateFunctionsTakeTheDateOfTheirArgument() {
        RecordTree tree = new RecordTree();
        tree.store("exam.weight", 3.7, null);
        Calculator calc = tree.getCalculator();
        // DateFormat of a value that is no date stays empty
        assertEquals(0, calc.eval("DateFormat(exam.weight, dd/MM/yyyy)").getType());
        // Month counts from January as 1
        assertEquals(1, calc.eval("Month(#2020-01-31#)").toInt());
        assertFalse(calc.getError());
    }

    @Test
    public void sumAddsAFieldOverEveryRecordAndRestoresTheCurrentOne() {
        RecordTree tree = new RecordTree();
        tree.addRecord("fetus");
        // Each store lands in the record that addRecord has just made, so Sum should see 1200 +
        // 1350.5 = 2550.5.
        tree.store("fetus.weight", 1200, null);
        tree.addRecord("fetus");
        tree.store("fetus.weight", 1350.5, null);
        tree.setCurrentRecord("fetus", 0);

        Variable sum = tree.getCalculator().eval("Sum(fetus, fetus.weight)");
        assertEquals(2550.5, sum.toDouble(), 1e-9);
        // Sum moves through the records as it adds, so the current record must be back at 0
        // afterwards.
        assertEquals(0, tree.getCurrentRecord("fetus"));
    }

    @Test
    public void serialBhCGOfNoRecordsGivesNoDays() {
        Calculator calc = new RecordTree().getCalculator();
        // With no records, SerialBhCG gives the text "0" and sets no error.
        assertEquals("0", calc.eval("SerialBhCG()").toString());
        assertFalse(calc.getError());
    }
}
