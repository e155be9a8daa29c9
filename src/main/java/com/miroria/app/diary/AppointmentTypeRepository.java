/*
 * Thin layer over the diary source for appointment types: listing them, finding the highest id,
 * checking use, deleting all and storing one.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.models.AppointmentType;

import java.util.ArrayList;
import java.util.List;

/** The stored appointment types, read and written through the diary's data source. */
class AppointmentTypeRepository {

    void getEntryList(List<AppointmentType> list) {
        // Cleared first, so after the call the list holds only the source's types.
        list.clear();
        DiaryFrame.diarySource.getAppointmentTypesFromDiaryTypes(list);
    }

    int getMaxId() {
        List<AppointmentType> list = new ArrayList<>();
        getEntryList(list);
        // Starts at 0, so with no types, or only negative ids, the result is 0.
        int maxId = 0;
        for (AppointmentType type : list) {
            maxId = Math.max(maxId, type.getId());
        }
        return maxId;
    }

    boolean isAppointmentTypeInUse(int id) {
        return DiaryFrame.diarySource.isAppointmentTypeInUse(id);
    }

    boolean deleteAllEntries() {
        return DiaryFrame.diarySource.deleteFromDiaryTypeEntries();
    }

    int putEntry(AppointmentType type) {
        return DiaryFrame.diarySource.storeAppointmentEntryType(type);
    }
}
