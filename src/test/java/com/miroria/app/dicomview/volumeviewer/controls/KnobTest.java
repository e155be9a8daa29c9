package com.miroria.app.dicomview.volumeviewer.controls;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class KnobTest
{
	private static void mouse(Knob knob, int id, int x, int y)
	{
		knob.dispatchEvent(new MouseEvent(knob, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Turning on clockwise past the bottom of the dial keeps the value at the top of the range. */
	@Test
	public void turningPastTheBottomKeepsTheValue()
	{
		Knob knob = new Knob();
		knob.center = 50;
		knob.setValue(0.95f);
		mouse(knob, MouseEvent.MOUSE_PRESSED, 55, 90);
		mouse(knob, MouseEvent.MOUSE_DRAGGED, 45, 90);
		assertEquals(1.0f, knob.getValue(), 0.0f);
	}
}
