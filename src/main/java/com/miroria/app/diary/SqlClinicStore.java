/*
 * Supplies clinics through a static SQL-backed DiarySource that all instances share. It replaces a
 * list's contents with freshly loaded clinics and hands deletion and reference checks to that
 * source.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.CriterionItem;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;

import java.util.List;

class SqlClinicStore implements ItemProvider {

	private static DiarySource source = new SQLSource();
	
	public int getItems(List<Clinic> list) {
		// A null list gives 0 and touches nothing. Otherwise the previous contents are cleared
		// before loading, so nothing is duplicated.
		if (list != null) {
			list.clear();
			source.loadClinicsFromDataSource(list);
			return list.size();
		}
		return 0;
	}

	public CriterionItem getItem(int id) {
		// Builds a Clinic carrying only the id, with a null name, and does not query the source.
		return new Clinic(id, null);
	}

	public int getMaxId() {
		return Clinic.getMaxId();
	}

	public boolean deleteAllEntries() {
		return source.deleteFromDiaryClinic();
	}

	public boolean isItemReferringToId(int id) {
		return source.existsDiaryEntryById(id);
	}
}
