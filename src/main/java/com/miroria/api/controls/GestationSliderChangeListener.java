package com.miroria.api.controls;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listener for the slider. Updates the displayed date and gestation period.
 */
class GestationSliderChangeListener implements ChangeListener {

	/**
	 * Parent PressHandler for the associated slider.
	 */
	final GestationSliderPressHandler pressHandler;
	
	/**
	 * Creates a new listener watching the state of the specified parent.
	 *
	 * @param pressHandler PressHandler for the slider being watched
	 */
	
	GestationSliderChangeListener(GestationSliderPressHandler pressHandler) {
		super();
		this.pressHandler=pressHandler;
		}

	/**
	 * Updates the gestation period and displayed date of the associated slider when
	 * the knob in the slider is moved.
	 * 
	 * @param e the event triggering this method call
	 */

	@Override
	public void stateChanged(ChangeEvent e) {
		int value=pressHandler.owner.slider.getValue();
		Calendar cal=new GregorianCalendar();
		cal.setTime(pressHandler.owner.date);
		cal.add(Calendar.DAY_OF_MONTH,value-pressHandler.owner.days);
		String ds=DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
		pressHandler.owner.dateField.setText(ds);
		pressHandler.owner.updateLabel(value);
		}
	}
