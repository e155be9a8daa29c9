package com.miroria.app.diary;

import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.CriterionItem;

import java.util.List;

/** The stored items of the diary setup's table: the clinics. */
interface ItemProvider {
    int getItems(List<Clinic> list);

    CriterionItem getItem(int id);

    int getMaxId();

    boolean deleteAllEntries();

    boolean isItemReferringToId(int id);
}
