/*
 * Builds minimal images implementing ImageComparisonAdapter and sorts them with
 * ImageCollection.compare, so each image differs from its neighbour in just the field that should
 * decide between them.
 */
package com.miroria.app.dicomview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.api.utils.SDate;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** ImageCollection orders images by study date (or time), then creation time, then acquisition time. */
public class ImageCollectionOrderTest {

    /**
     * Holds fixed values for the fields compare reads; getStudyDate returns an SDate where a Date
     * is expected, and toString gives the name so a failed list check shows readable names.
     */
    static class Image implements ImageComparisonAdapter {
        final String name;
        final SDate studyTime, studyDate, created;
        final Timestamp acquired;
        Image(String name, SDate studyTime, SDate studyDate, SDate created, Timestamp acquired) {
            this.name = name; this.studyTime = studyTime; this.studyDate = studyDate;
            this.created = created; this.acquired = acquired;
        }
        public SDate getInstanceCreationTime() { return created; }
        public SDate getStudyTime() { return studyTime; }
        public Date getStudyDate() { return studyDate; }
        public String getSopInstance() { return name; }
        public Timestamp getAcquisitionDateTime() { return acquired; }
        @Override public String toString() { return name; }
    }

    /**
     * Only day, hour and minute vary between the images.
     */
    static SDate at(int day, int hour, int minute) {
        return new SDate(2020, 3, day, hour, minute, 0, 0);
    }

    @Test
    public void ordersByStudyThenCreationThenAcquisition() {
        // later has the latest study date and so sorts last, although its creation hour of 8:00 is
        // the earliest.
        Image later = new Image("later study", null, at(2, 0, 0), at(2, 8, 0), null);
        // created10 shares its study date with the next two, but its creation time of 10:00 puts
        // it after both, although its acquisition time of 9:00 is the earliest.
        Image created10 = new Image("created 10:00", null, at(1, 0, 0), at(1, 10, 0), new Timestamp(at(1, 9, 0).getTime()));
        Image acquired5 = new Image("acquired 09:05", null, at(1, 0, 0), at(1, 9, 0), new Timestamp(at(1, 9, 5).getTime()));
        // acquired5 and acquired1 tie on study date and creation time, so acquisition decides:
        // 9:01 before 9:05.
        Image acquired1 = new Image("acquired 09:01", null, at(1, 0, 0), at(1, 9, 0), new Timestamp(at(1, 9, 1).getTime()));
        // both study times known: they decide, ahead of the dates
        Image timed14 = new Image("study 14:00", at(1, 14, 0), at(3, 0, 0), null, null);
        // timed13 has the later study date, day 4 against day 3, yet sorts first because its study
        // time of 13:00 is earlier.
        Image timed13 = new Image("study 13:00", at(1, 13, 0), at(4, 0, 0), null, null);

        List<ImageComparisonAdapter> images = new ArrayList<>(Arrays.asList(later, created10, acquired5, acquired1));
        images.sort(ImageCollection::compare);
        assertEquals(Arrays.asList(acquired1, acquired5, created10, later), images);
        assertTrue(ImageCollection.compare(timed13, timed14) < 0);
    }
}
