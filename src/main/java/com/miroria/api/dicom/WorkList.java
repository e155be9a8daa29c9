/*
 * Contract for a worklist manager: initialization, name, modalities, and two boolean send
 * overloads, one taking a record tree, the other explicit fields.
 */
package com.miroria.api.dicom;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.ATime;

import java.sql.Date;

/**
 * Basic interface for WorkList Manager
 */
public interface WorkList {
	public boolean init();

	public String getName();

	public String getModalities();

	public boolean send(RecordTree rt, String mod);

	public boolean send(String mssNo, String firstname, Date birthday,
			Date todayutil, ATime time, String typ, String modality);
}
