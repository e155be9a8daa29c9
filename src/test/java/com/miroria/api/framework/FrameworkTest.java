/*
 * Swaps DiaryAccessController's private static diarySource, by reflection, for a proxy that gives
 * back a fixed patient from any method returning SimplePatient and null from every other method.
 * It checks that a diary entry started for that patient, found by number or by string, gets the 45
 * minutes asked for. The old source is put back in finally because the field is static.
 */
package com.miroria.api.framework;

import static org.junit.Assert.assertEquals;

import com.miroria.api.diary.models.SimpleClinic;
import com.miroria.api.diary.models.SimplePatient;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.framework.diary.DiaryAccessController;
import com.miroria.api.utils.ATime;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class FrameworkTest {

    @Test
    public void anEntryForAKnownPatientGetsTheSlotCountAskedFor() throws Exception {
        SimplePatient patient = new SimplePatient("Smith", "Ann", null, 42, "H42");
        DiarySource source = (DiarySource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DiarySource.class }, (proxy, method, args) ->
                        method.getReturnType() == SimplePatient.class ? patient : null);
        // setAccessible is needed because diarySource is private; passing null to get and set
        // works because the field is static.
        Field field = DiaryAccessController.class.getDeclaredField("diarySource");
        field.setAccessible(true);
        Object saved = field.get(null);
        field.set(null, source);
        try {
            DiaryAccessController access = DiaryAccessController.getDiaryAccess();
            SimpleClinic clinic = new SimpleClinic(3, "Scan");
            // ATime(600) is 10:00; the last argument, 45, is the duration expected back from the
            // entry.
            assertEquals(45, access.initiateDiaryEntry(42L, clinic, new ATime(600), 45).getAppntDuration());
            assertEquals(45, access.initiateDiaryEntry("H42", clinic, new ATime(600), 45).getAppntDuration());
        } finally {
            field.set(null, saved);
        }
    }
}
