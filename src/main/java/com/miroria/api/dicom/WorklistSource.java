/*
 * Single-method contract that sends one worklist entry built from explicit text, date, time, flag
 * and numeric fields, reporting success as a boolean.
 */
package com.miroria.api.dicom;

import java.sql.Date;
import java.sql.Time;

public interface WorklistSource {
	public boolean send(String mssNo, String firstname, Date birthday,
			Date todayutil, Time time, String typ, String modality, String typ2, String username, Date today2util, boolean flag, String firstText, String secondText, String thirdText, double firstValue, double secondValue, String fourthText, String fifthText);
}
