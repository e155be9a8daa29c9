package com.miroria.api.diary;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.miroria.api.diary.models.AppointmentType;
import com.miroria.api.diary.models.SimpleDiaryEntry;
import com.miroria.api.diary.models.SimplePatient;
import com.miroria.api.diary.models.SimplePatientDemographics;
import com.miroria.api.diary.models.TimeSlice;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;
import com.miroria.api.dicom.WorkList;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.SDate;

/**
 * An appointment of the diary as a clinic page shows it: read, written, moved and deleted
 * through the diary source, drawn one pixel for each minute.
 */
public class ApptData extends SimpleDiaryEntry implements Drawable, TimeSlice
{
	static DiarySource source = new SQLSource();

	private static final int DELETE_SIZE = 10;

	private boolean highlight = false;

	private boolean delPressed = false;

	public ApptData(SimpleDiaryEntry entry)
	{
		super(entry);
	}

	public ApptData(int appntId, int clinicId, Date date, ATime start, int duration, AppointmentType type)
	{
		super(appntId, clinicId, date == null ? null : new SDate(date.getTime()), start, duration, type,
			new SimplePatientDemographics());
	}

	/** Reads the appointments of the clinic on the date into the list, in time order. */
	public static boolean read(Date date, Integer clinicId, ArrayList<ApptData> list)
	{
		list.clear();
		return source.populateAppointmentList(date, clinicId, list);
	}

	public int getId()
	{
		return getAppntId();
	}

	public int getDuration()
	{
		return getAppntDuration();
	}

	/** Reads the patient's details again from the diary source, by the patient's id. */
	public void loadSQL()
	{
		SimplePatient patient = getPatientDetails().getPatient();
		if (patient.getId() == 0)
			return;
		SimplePatientDemographics d = source.getPatientDemographicsByPatientId(patient.getId());
		if (d == null)
			return;
		SimplePatient p = d.getPatient();
		if (p != null)
			patient.set(p.getSurname(), p.getFirstnames(), p.getDOB(), p.getId(), p.getHospitalPid());
		getPatientDetails().set(d.getAddress(), d.getTown(), d.getPostcode(), d.getTelNumber(), d.getEmailAddress());
	}

	/** Stores the appointment; a new one gets its id. */
	public boolean write()
	{
		return source.storeAppointment(this);
	}

	public boolean delete()
	{
		return source.deleteFromDiary(this);
	}

	public boolean move(int clinicId, ATime time)
	{
		return move(clinicId, time, getAppntDate());
	}

	/** Moves the appointment to the clinic, time and date, unless it would overlap another there. */
	public boolean move(int clinicId, ATime time, Date date)
	{
		java.sql.Date day = new java.sql.Date(date.getTime());
		ApptData moved = new ApptData(this);
		moved.setClinicId(clinicId);
		moved.setAppntTime(time);
		moved.setAppntDate(day);
		if (moved.isOverlapping())
			return false;
		if (!source.moveDiaryAppointmentDate(this, clinicId, time, day))
			return false;
		setClinicId(clinicId);
		setAppntTime(time);
		setAppntDate(day);
		return true;
	}

	/** Whether another appointment of the clinic on the day overlaps this one. */
	public boolean isOverlapping()
	{
		ArrayList<ApptData> day = new ArrayList<ApptData>();
		read(getAppntDate(), getClinicId(), day);
		int s = getAppntTime().getMinutes(), e = s + getAppntDuration();
		for (ApptData a : day)
		{
			if (a.getAppntId() == getAppntId())
				continue;
			int as = a.getAppntTime().getMinutes();
			if (as < e && s < as + a.getAppntDuration())
				return true;
		}
		return false;
	}

	/** Whether the patient of the hospital number already has an appointment in the clinic that day. */
	public boolean isDuplicatedPatient(String hospitalPid)
	{
		if (hospitalPid == null || hospitalPid.length() == 0)
			return false;
		ArrayList<ApptData> day = new ArrayList<ApptData>();
		read(getAppntDate(), getClinicId(), day);
		for (ApptData a : day)
			if (a.getAppntId() != getAppntId()
				&& hospitalPid.equals(a.getPatientDetails().getPatient().getHospitalPid()))
				return true;
		return false;
	}

	/** Sends the appointment to the worklist of the modality. */
	public boolean worklist(WorkList worklist, String modality)
	{
		SimplePatient p = getPatientDetails().getPatient();
		AppointmentType type = getAppointmentType();
		return worklist.send(p.getHospitalPid(), p.getFirstnames(),
			p.getDOB() == null ? null : new java.sql.Date(p.getDOB().getTime()),
			new java.sql.Date(getAppntDate().getTime()), getAppntTime(), type == null ? "" : type.getName(), modality);
	}

	public Rectangle getRect(int topMinutes, int width)
	{
		return new Rectangle(2, getAppntTime().getMinutes() - topMinutes, width - 4, getAppntDuration());
	}

	/** The small box at the top right of the appointment that deletes it. */
	public Rectangle getDeleteRect(int topMinutes, int width)
	{
		Rectangle r = getRect(topMinutes, width);
		return new Rectangle(r.x + r.width - DELETE_SIZE - 2, r.y + 2, DELETE_SIZE, DELETE_SIZE);
	}

	/** The marker of an appointment type: a triangle in the top left corner of the rectangle. */
	public static Shape getTypeMarker(Rectangle r)
	{
		int s = Math.min(r.height, 12);
		return new Polygon(new int[] { r.x, r.x + s, r.x }, new int[] { r.y, r.y, r.y + s }, 3);
	}

	public void setHighlight(boolean highlight)
	{
		this.highlight = highlight;
	}

	public void setDelPressed(boolean pressed)
	{
		delPressed = pressed;
	}

	public void draw(Graphics g, int topMinutes, int width)
	{
		Rectangle r = getRect(topMinutes, width);
		AppointmentType type = getAppointmentType();
		g.setColor(GlobalStaticFields.DiaryConf.defaultBoxFillColor);
		g.fillRect(r.x, r.y, r.width, r.height);
		if (type != null && type.getColor() != null)
		{
			g.setColor(type.getColor());
			((java.awt.Graphics2D) g).fill(getTypeMarker(r));
		}
		g.setColor(highlight ? Color.blue : Color.black);
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		Rectangle d = getDeleteRect(topMinutes, width);
		g.setColor(delPressed ? Color.red : Color.gray);
		g.drawRect(d.x, d.y, d.width, d.height);
		g.drawLine(d.x + 2, d.y + 2, d.x + d.width - 2, d.y + d.height - 2);
		g.drawLine(d.x + 2, d.y + d.height - 2, d.x + d.width - 2, d.y + 2);
		g.setColor(Color.black);
		SimplePatient p = getPatientDetails().getPatient();
		String text = getAppntTime() + " " + nz(p.getSurname()) + " " + nz(p.getFirstnames());
		g.drawString(text.trim(), r.x + 14, r.y + Math.min(r.height - 2, 12));
	}

	/** Whether the appointment has a patient to show in a tip. */
	public boolean needDataTip()
	{
		SimplePatient p = getPatientDetails().getPatient();
		return nz(p.getSurname()).length() > 0 || nz(p.getHospitalPid()).length() > 0;
	}

	public String toHTML()
	{
		SimplePatient p = getPatientDetails().getPatient();
		AppointmentType type = getAppointmentType();
		StringBuilder b = new StringBuilder("<html>");
		b.append(esc(nz(p.getSurname()))).append(", ").append(esc(nz(p.getFirstnames())));
		b.append("<br>").append(esc(nz(p.getHospitalPid())));
		b.append("<br>").append(getAppntTime()).append(" (").append(getAppntDuration()).append(")");
		if (type != null)
			b.append("<br>").append(esc(nz(type.getName())));
		return b.append("</html>").toString();
	}

	private static String nz(String s)
	{
		return s == null ? "" : s;
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The criteria of the day chooser: 0 is the clinic; then length, hospital number, names, type (and birth date). */
	public Object getInformation(int column)
	{
		SimplePatient p = getPatientDetails().getPatient();
		switch (column)
		{
		case 0:
			return getClinicId();
		case 1:
			return getAppntDuration();
		case 2:
			return p.getHospitalPid();
		case 3:
			return p.getSurname();
		case 4:
			return p.getFirstnames();
		case 5:
			return getAppointmentType() == null ? null : getAppointmentType().getName();
		default:
			return p.getDOB();
		}
	}

	private Calendar day()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(getAppntDate());
		return c;
	}

	public long getStart()
	{
		Calendar c = day();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() + getAppntTime().getMinutes() * 60000L;
	}

	public int getStartHour()
	{
		return getAppntTime().getHour();
	}

	public int getStartMinute()
	{
		return getAppntTime().getMinute();
	}

	public int getStartSecond()
	{
		return getAppntTime().getSecond();
	}

	public int getYear()
	{
		return day().get(Calendar.YEAR);
	}

	public int getMonth()
	{
		return day().get(Calendar.MONTH);
	}

	public int getDay()
	{
		return day().get(Calendar.DAY_OF_MONTH);
	}
}
