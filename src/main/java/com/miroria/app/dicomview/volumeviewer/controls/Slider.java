/*
 * A JSlider preset to a 120x80 preferred size, with tick marks at the given major spacing and no
 * track.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.Dimension;

import javax.swing.JSlider;

public class Slider extends JSlider {

	public Slider(int lower, int upper, int majorTick) {
		super(lower, upper);
		setPreferredSize(new Dimension(120, 80));
		setPaintTrack(false);
		setPaintTicks(true);
		setMajorTickSpacing(majorTick);
	}

}
