package com.miroria.app.diary.daychooser;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.models.TimeSlice;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;
import com.miroria.api.utils.ErrorReport;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Data Layer for Miroria Day Chooser
 */
public class MiroriaDayChooserDataLayer implements DayChooserDataLayer {	
	//--------------------------------------------------------
	// Variables
	//--------------------------------------------------------

	/**
	 * The first day that this data represents
	 */
	Calendar startDay;
	
	/**
	 * The span (in days, weeks, months or years) that is represented
	 */
	int span;
	
	/**
	 * The number of criteria used to filter time slices
	 */
	static int criterionCount = 1;
	
	ArrayList<DayChooserDataLayer> parentLayers = new ArrayList<DayChooserDataLayer>();
	ArrayList<DayChooserDataLayer> childLayers = new ArrayList<DayChooserDataLayer>();
	

	
	private static DiarySource diarySource = new SQLSource();
	
	/**
	 * 0 Day
	 * 1 Week
	 * 2 Month
	 * 3 Year
	 */
	int layerType;
	/**
	 * The number of days that this layer represents
	 */
	int dayCount;
	
	/**
	 * used to hold chosen values of criterion
	 * key: int XXX = criterion number
	 * value: ArrayList<Integer> of criterion NAME (Index)
	 */
	HashMap<Integer,ArrayList<Integer>> criteria = new HashMap<Integer,ArrayList<Integer>>();

	/**
	 * used to hold possible values of criterion
	 * key: int XXX = criterion number
	 * value: ArrayList<Integer> of criterion NAME (Index) possibilities
	 */
	HashMap<Integer,ArrayList<Integer>> criterionPossibilities = new HashMap<Integer,ArrayList<Integer>>();
	
	/**
	 * A label for this layer
	 */
	String label;
	
	EventListenerList listeners = new EventListenerList();
	HashMap<String, DayChooserDataLayer> actionLayers = new HashMap<String, DayChooserDataLayer>();
	
	//--------------------------------------------------------
	// Methods
	//--------------------------------------------------------
	/**
	 * Constructor
	 * 
	 * @param startDay the start day of the span captured by this layer
	 * @param span the number of days, weeks, months or years covered by this layer
	 * @param type what type of layer: 0: Day, 1: Week, 2: Month, 3: Year
	 */
	public MiroriaDayChooserDataLayer(Calendar startDay, int span, int type, String label, DayChooserDataLayer actionLayer){
		this.startDay = (Calendar) startDay.clone();
		this.span=span;
		this.layerType = type;
		actionLayers.put(strings[0],actionLayer);
		updateDayCount();
		this.label=label;
		loadPossibilities(0);
	}

	/**
	 * determine the number of days in the span covered
	 */
	void updateDayCount(){
		switch (this.layerType) {
		case 0: //days
			this.dayCount = this.span;
			break;
		case 1: //weeks
			this.dayCount = this.span * 7;
			break;
		case 2: //months
			this.dayCount = 0;
			Calendar tmpCal = (Calendar) this.startDay.clone();
			for (int i=0;;i++){
				if (i>=this.span)break;
				this.dayCount+=tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH);
				tmpCal.add(Calendar.MONTH, 1);
			}
			break;
		case 3: //years:
			this.dayCount = 0;
			Calendar tempCal = (Calendar) this.startDay.clone();
			for (int i=0;;i++){
				if (i>=this.span)break;
				this.dayCount+=tempCal.getActualMaximum(Calendar.DAY_OF_YEAR);
				tempCal.add(Calendar.YEAR, 1);
			}
			break;
		}
	}

	void loadPossibilities(int criterion) {
		switch (criterion) {
		case 0: //clinics
			HashMap clinics = diarySource.getClinicNamesAndIds();
			if (clinics.size()>0) {
				ArrayList<Integer> possibilities = new ArrayList<Integer>(clinics.keySet());
				this.criterionPossibilities.put(criterion, possibilities);
			}else {ErrorReport.write(strings[1]);}
			break;
		}
	}
	/**
	 * @param criterion The number of the criterion for which to get information about.
	 * @param criterionNamesAndIds A HashMap<Integer(criterion Id), String(criterion text label)>, filled
	 * 	from the DiarySource with the possible values of the criterion
	 * @return ArrayList of possible values that can be added to the criterion arraylist.
	 */
	public static ArrayList<Integer> getCriterionPossibilities(int criterion, 
			HashMap<Integer, String> criterionNamesAndIds) {
		ArrayList<Integer> possibilities = null;
		switch (criterion) {
		case 0: diarySource.getClinicNamesAndIds(criterionNamesAndIds);
			if (criterionNamesAndIds.size()>0) {
				possibilities = new ArrayList<Integer>(criterionNamesAndIds.keySet());
			}else {ErrorReport.write(strings[2]);}break;
		}
		return possibilities;
	}
	
	/**
	 * Adds a listener to inform when the day chooser model changes.
	 * @param l the listener to add
	 */
	@Override
	public void addDayChooseListener (DayChooseListener l){
		listeners.add(DayChooseListener.class, l);
	}
	
	/**
	 * Removes a listener that used to inform when the day chooser model changes.
	 * @param l the listener to remove
	 */
	@Override
	public void removeChangeListener (DayChooseListener l){
		listeners.remove(DayChooseListener.class, l);
	}
	
	/**
	 * Inform listeners that the day chooser model has changed.
	 * 
	 * @param type the type of change
	 * 0: start day
	 * 1: informaion
	 * 2: criterion
	 * 3: criterion Possibilities
	 */
	@Override
	public void fireDCLayerChanged(int type, int number){
		DayChooseEvent e = new DayChooseEvent(this,type,number);
		Object[] dcListeners = this.listeners.getListenerList();
		for (int i=dcListeners.length-2; i>=0; i-=2) {
			if (dcListeners[i]==DayChooseListener.class) {
				((DayChooseListener)dcListeners[i+1]).DCLayerChanged(e);
			}
		}
	}
	
	@Override
	public void fireDCLayerChanged(int type){
		fireDCLayerChanged(type,0);
	}
	
	@Override
	public void fireDCLayerChanged(DayChooseEvent event){
		Object[] dcListeners = this.listeners.getListenerList();
		for (int i=dcListeners.length-2; i>=0; i-=2) {
			if (dcListeners[i]==DayChooseListener.class) {
				((DayChooseListener)dcListeners[i+1]).DCLayerChanged(event);
			}
		}
	}

	/**
	 * Inform parent layers that the day chooser model has changed.
	 * 
	 * @param type the type of change
	 * 0: start day
	 * 1: informaion
	 * 2: criterion
	 * 3: criterion Possibilities
	 */
	@Override
	public void notifyParents(int type, int number){
		DayChooseEvent e = new DayChooseEvent(this,type,number);
		for (DayChooserDataLayer parent:this.parentLayers) {
			parent.DCLayerChanged(e);
		}
	}
	
	@Override
	public void notifyParents(int type){
		notifyParents(type,0);
	}
	
	@Override
	public void notifyParents(DayChooseEvent event){
		for (DayChooserDataLayer parent:this.parentLayers) {
			parent.DCLayerChanged(event);
		}
	}

	/**
	 * gets a list of TimeSlices for a particular day.
	 * 
	 * @param day the number of days from the layers' startDay of the day for which we are getting information
	 * @param returnSlices an ArrayList to contain the TimeSlices for a particular day
	 * @return the number of slices that meet that criteria
	 */
	@Override
	public int getDaysTimeSlices(int day, List<TimeSlice> returnSlices) {
		//get criteria to pass to DiarySource
		HashMap<Integer,ArrayList<Integer>> mySelectedCriteria = new HashMap<Integer, ArrayList<Integer>>();
		for (int criterionID = 0; criterionID<criterionCount;criterionID++){
			Integer criterionKey = new Integer(criterionID);
			ArrayList<Integer> criterionValues = this.criteria.get(criterionKey);
			if (criterionValues != null) {
				mySelectedCriteria.put(criterionKey,criterionValues);
			}else {
				criterionValues = this.criterionPossibilities.get(criterionKey);
				if (criterionValues == null) return 0;
				mySelectedCriteria.put(criterionKey,criterionValues);
			}
		}
		//deal with non existant days.
		if (day > this.dayCount - 1) return 0;
		//get Date of this day
		Calendar dayCal = (Calendar) this.startDay.clone();
		dayCal.add(Calendar.DAY_OF_MONTH, day);
		Date myDate = new Date(dayCal.getTime().getTime());
		ArrayList<Integer> clinics = this.criteria.get(new Integer(0));
		if (clinics == null) {
			return 0;
		}
		returnSlices.clear();
		ArrayList<ApptData> appts = new ArrayList<ApptData>();
		//get all slices for those clinics
		for (Integer clinic : clinics) {
			if (!ApptData.read(myDate, clinic, appts)) return 0;
			//add slices that meet every criterion to return ArrayList
			for (ApptData appt: appts){
				boolean data = true;
				for (int criterionID=0;criterionID<criterionCount;criterionID++){
					//get criterion possibilities
					ArrayList<Integer> criterionPossibilities = mySelectedCriteria.get(criterionID);
					//get appointment Data
					Object criterionObject = appt.getInformation(criterionID);
					int index = Arrays.binarySearch(criterionPossibilities.toArray(), criterionObject);
					if (index < 0){ 
						data=false;
					}
				}
				if(data==true)returnSlices.add(appt);
			}
		}
		return returnSlices.size();
	}
	
	@Override
	public int getDaysOccupiedMinutes(int day) {
		ArrayList<TimeSlice> slices = new ArrayList<TimeSlice>();
		int numberOfSlices = getDaysTimeSlices(day, slices);
		if (numberOfSlices == 0)return 0;
		
		int totalDuration = 0;
		for (TimeSlice slice:slices){
			totalDuration+=slice.getDuration();
		}
		return totalDuration;
	}
	
	/**
	 * Add a daychooser data layer as a child to this one!
	 * @param layer
	 */
	@Override
	public void addChildLayer(DayChooserDataLayer layer){
		this.childLayers.add(layer);
		layer.addParentLayer(this);
	}
	
	/**
	 * Add a daychooser data layer as a parent to this one!
	 * @param layer
	 */
	@Override
	public void addParentLayer(DayChooserDataLayer layer){
		this.parentLayers.add(layer);
	}
	
	/**
	 * Add an action keypair to the action HashMap
	 * @param actionKey
	 * @param layer
	 */
	@Override
	public void addActionLayer(String actionKey, DayChooserDataLayer layer){
		this.actionLayers.put(actionKey,layer);
	}
	
	/**
	 * Gets the data layer associated with the actionString key.
	 * @param actionKey
	 * @return
	 */
	@Override
	public DayChooserDataLayer getActionLayer(String actionKey){
		return this.actionLayers.get(actionKey);
	}

	/**
	 * Gets the layer stored under the default action key.
	 * @return
	 */
	@Override
	public DayChooserDataLayer getActionLayer(){
		return this.actionLayers.get(strings[0]);
	}


	/**
	 * @return the startDay
	 */
	@Override
	public Calendar getStartDay() {
		return startDay;
	}

	/**
	 * @param startDay the startDay to set
	 */
	@Override
	public void setStartDay(Calendar startDay) {
		this.startDay = (Calendar)startDay.clone();
		this.updateDayCount();
		fireDCLayerChanged(0);
		notifyParents(new DayChooseEvent(this, 0, startDay));
	}
	
	@Override
	public void setStartDaysYear(int year) {
		this.startDay.set(Calendar.YEAR, year);
		this.updateDayCount();
		fireDCLayerChanged(0);
		notifyParents(new DayChooseEvent(this, 0, startDay));
	}
	
	@Override
	public void setStartDaysMonth(int month) {
		this.startDay.set(Calendar.MONTH, month);
		this.updateDayCount();
		fireDCLayerChanged(0);
		notifyParents(new DayChooseEvent(this, 0, startDay));
	}
	
	@Override
	public void setStartDaysDOM(int dom) {
		this.startDay.set(Calendar.DAY_OF_MONTH, dom);
		this.updateDayCount();
		fireDCLayerChanged(0);
		notifyParents(new DayChooseEvent(this, 0, startDay));
	}

	/**
	 * This MiroriaDayChooserDataLayer can listen and act upon what layer above it has done.
	 * 
	 * Types of events:
	 * 0: start Day
	 * 1: information
	 * 2: criterion
	 * 3: criterion possibilities
	 */
	@Override
	public void DCLayerChanged(DayChooseEvent event) {
		if (event.getType()==0) {
			if (event.getInfo()!=null) {
				this.startDay = (Calendar)((Calendar)event.getInfo()).clone();
			}
		}
		fireDCLayerChanged(event);
		notifyParents(event);
	}
	
	/**
	 * Setting a new criterion!
	 * @param criterion
	 * @param values
	 */
	@Override
	public void setCriterion(int criterion, Integer[] values) {
		if (criterion>this.criterionCount-1) return;
		ArrayList<Integer> arrayValues = new ArrayList<Integer>();
		for (int i=0;i<values.length;i++){
			if (values[i]!=null)arrayValues.add(values[i]);
		}
		this.criteria.put(new Integer(criterion), arrayValues);	
		fireDCLayerChanged(2);
	}
	
	@Override
	public void updateInfo (Object info){
		DayChooseEvent event = new DayChooseEvent (this, 1, info);
		fireDCLayerChanged(event);
		notifyParents(event);
	}
	
	@Override
	public void updateCriterionPossibilities(int criterion){
		//pass on event up congo line
		loadPossibilities(criterion);
		fireDCLayerChanged(3,criterion);
		notifyParents(3,criterion);
	}
	
	/**
	 * gets the number of days that this layer covers.
	 */
	@Override
	public int getDayNumber(){
		return this.dayCount;
	}
	
	/**
	 * see layerType variable declaration: 0: days, 1: weeks, 2: months, 3: years
	 * @return
	 */
	@Override
	public int getType() {
		return this.layerType;
	}
	
	/**
	 * Reverses the XOR encoding of the string constants.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 38;
				break;
			case 3:
				key = 32;
				break;
			default:
				key = 65;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = {
		decode(""),	//0.
		decode(""),	//1.
		decode(""),	//2.
	};
	}
