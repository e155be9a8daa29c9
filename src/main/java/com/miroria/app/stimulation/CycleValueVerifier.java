/*
 * Checks a numeric field when focus leaves it, using the field's label to choose a range. On a
 * failed range check it shows a localized error and returns false. When the range check passes, it
 * writes the value into the current cycle's DayValues in the tracker's value chart. It then stores
 * the value in the tracker's records if positive, or removes it if not.
 */
package com.miroria.app.stimulation;

import com.miroria.app.datascreen.DataFrame;

import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class CycleValueVerifier extends InputVerifier {

    final CycleValueField field;
    final CycleTracker tracker;
    private static final String[] strings;

    static {
        // Decodes the resource keys and field labels used by verify
        final String[] as = new String[5];
        final String[] encoded = { "", "", "", "", "" };
        for (int k = 0; k < encoded.length; k++) {
            final char[] ac = encoded[k].toCharArray();
            for (int j1 = 0; j1 < ac.length; j1++) {
                final int i2 = ac[j1];
                byte byte2;
                switch (j1 % 5) {
                case 0:
                    byte2 = 3;
                    break;

                case 1:
                    byte2 = 10;
                    break;

                case 2:
                    byte2 = 48;
                    break;

                case 3:
                    byte2 = 31;
                    break;

                default:
                    byte2 = 25;
                    break;
                }
                ac[j1] = (char) (i2 ^ byte2);
            }
            as[k] = new String(ac).intern();
        }
        strings = as;
    }

    CycleValueVerifier(CycleValueField cyclevaluefield, CycleTracker celltracker) {
        super();
        field = cyclevaluefield;
        tracker = celltracker;
    }

    @Override
    public boolean verify(final JComponent jcomponent) {
        final boolean flag = CycleTracker.guard;
        float f = 0.0F;
        try {
            // Writes the parsed value back into the field. A ParseException leaves f at 0, so the
            // record for this label is then removed.
            field.setValue(field.getDoubleValue());
            f = (float) field.getDoubleValue();
        } catch (final ParseException parseexception) {
            // unparsable input counts as zero
        }
        // When guard is false, labels matching strings[4] or strings[3] are capped at 99.99.
        // Labels matching strings[1] are checked against 100.0 below.
        int i = field.label.equalsIgnoreCase(strings[4]) ? 1 : 0;
        validated:
        {
            hundredCheck:
            {
                narrowCheck:
                {
                    if (!flag) {
                        if (i == 0) {
                            i = field.label.equalsIgnoreCase(strings[3]) ? 1 : 0;
                            if (flag)
                                break hundredCheck;
                            if (i == 0)
                                break narrowCheck;
                        }
                        // i becomes 1 only when f exceeds 99.99; for example 150 is rejected,
                        // while exactly 99.99 yields 0 and passes.
                        i = f > 99.99F ? 1 : f == 99.99F ? 0 : -1;
                    }
                    if (flag)
                        break hundredCheck;
                    if (i > 0) {
                        final MessageFormat messageformat = new MessageFormat(DataFrame.getResource().getString(
                                strings[2]));
                        final Object aobj[] = {
                            0.01F, 99.99F
                        };
                        final String s1 = DataFrame.getResource().getString(strings[0]);
                        final String s = messageformat.format(aobj);
                        field.showError(s, s1, 1);
                        if (!flag) {
                            // Rejection happens either way: the method returns false at once if a
                            // verifier is still set, and otherwise first installs field.tester.
                            if (field.getInputVerifier() != null) {
                                return false;
                            }
                        }
                        field.setInputVerifier(field.tester);
                        return false;
                    }
                }
                if (flag)
                    break validated;
                // Reached only after the 99.99 check passed or was skipped; it re-targets i to the
                // 100.0 rule for strings[1] labels.
                i = field.label.equalsIgnoreCase(strings[1]) ? 1 : 0;
            }
            // Only a value above 100.0 fails here, so 100.0 itself is accepted.
            if (i != 0 && f > 100.0F) {
                final MessageFormat messageformat = new MessageFormat(DataFrame.getResource().getString(
                        strings[2]));
                final Object aobj[] = {
                    0.1F, 100.0F
                };
                final String s1 = DataFrame.getResource().getString(strings[0]);
                final String s = messageformat.format(aobj);
                field.showError(s, s1, 1);
                if (!flag) {
                    if (field.getInputVerifier() != null) {
                        return false;
                    }
                }
                field.setInputVerifier(field.tester);
                return false;
            }
        }
        // The matching slot is chosen by label: strings[4] writes first, strings[3] writes second
        // and strings[1] writes third. The object is then handed back through setDay.
        final DayValues dayvalues = field.tracker.valueChart.getDay(field.tracker.currentCycle);
        int j = field.label.equalsIgnoreCase(strings[4]) ? 1 : 0;
        stored:
        {
            assigned:
            {
                if (!flag) {
                    if (j != 0) {
                        dayvalues.first = f;
                        if (!flag)
                            break assigned;
                    }
                    j = field.label.equalsIgnoreCase(strings[3]) ? 1 : 0;
                }
                if (!flag) {
                    if (j != 0) {
                        dayvalues.second = f;
                        if (!flag)
                            break assigned;
                    }
                    j = field.label.equalsIgnoreCase(strings[1]) ? 1 : 0;
                }
                if (flag)
                    break stored;
                if (j != 0) {
                    dayvalues.third = f;
                }
            }
            // With guard true the record is removed and the method returns true without calling
            // setDay.
            if (flag) {
                field.tracker.records.remove(field.label, null);
                return true;
            }
            field.tracker.valueChart.setDay(field.tracker.currentCycle, dayvalues);
            j = f > 0.0F ? 1 : f == 0.0F ? 0 : -1;
        }
        // Only a positive f is stored; zero or a negative value removes the label's record, and
        // both paths accept the input.
        if (j > 0) {
            field.tracker.records.store(field.label, f, null);
            if (!flag) {
                return true;
            }
        }
        field.tracker.records.remove(field.label, null);
        return true;
    }
}
