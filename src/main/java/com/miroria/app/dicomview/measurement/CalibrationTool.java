/*
 * Measures a reference line for the Calibrator dialog. It hooks the viewport's mouse events itself
 * and takes two left clicks as the line's ends. It hands the Euclidean length of the transformed
 * points to the calibrator, then detaches.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.app.dicomview.DCMViewport;

import java.awt.event.MouseEvent;

public class CalibrationTool extends DistanceTool
  {
  Calibrator calibrator;

  public CalibrationTool(Calibrator calibrator)
  {
  this.calibrator = calibrator;
  }

  @Override
  public void activate(DCMViewport viewport)
  {
  // Sets up the viewport, cursor and listeners directly rather than through the inherited
  // activate.
  this.viewport = viewport;
  target = this.viewport.getMeasurementTarget();
  this.viewport.setCursor(cursor);
  this.viewport.addMouseListener(this);
  this.viewport.addMouseMotionListener(this);
  }

  @Override
  public void deActivate()
  {
  super.deActivate();
  // Each instance serves a single measurement; Calibrator.getTool builds a new one for the next.
  calibrator = null;
  viewport = null;
  }

  @Override
  public void mousePressed(MouseEvent event)
  {
  int state = Measurement.mode;
  int button = event.getButton();
  int deltaX = button;
  if (state == 0)
    {
    if (button != MouseEvent.BUTTON1 || event.isConsumed())
      return;
    // the first click starts the line, the second one ends it
    if (!dragging)
      {
      start = toImagePoint(event.getPoint());
      end = start;
      dragging = true;
      drawRubberBand();
      return;
      }
    drawRubberBand();
    dragging = false;
    viewport.transformPoint(start);
    viewport.transformPoint(end);
    deltaX = Math.abs(start.x - end.x);
    }
        double temp1 = deltaX;
        double temp2 = Math.abs(start.y - end.y);
        // For example, ends at (10,10) and (13,14) give sqrt(9 + 16) = 5.
        length = Math.sqrt(temp1 * temp1 + temp2 * temp2);
        calibrator.setMeasuredLength(length);
        event.consume();
        deActivate();
  }
  }
