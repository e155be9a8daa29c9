/*
 * A non-modal dialog that turns an on-screen length into a calibration for the viewport's
 * measurement target. The user draws a line with the CalibrationTool that getTool returns, which
 * reports its length through setMeasuredLength, and types the real length into the numeric field.
 * The field's document listener, both buttons and the window listener each receive this dialog. OK
 * is enabled once both lengths are positive. Applying or cancelling reactivates the tool passed to
 * the constructor and disposes the dialog.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.utils.AResource;
import com.miroria.app.dicomview.DCMViewport;

import java.awt.BorderLayout;
import java.text.ParseException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.hs.formlayout.FormPanel;

public class Calibrator extends JDialog
  {
  /**
   * Holds the dialog title, the layout constraints, the labels and the button captions, all filled
   * by the static block below.
   */
  private static final String[] strings;

  /**
   * Fills the nine slots in order, XORing each literal with a key that cycles every five
   * characters; step 7 publishes the array.
   */
  static
    {
    String[] decoded = new String[9];
    String it = "";
    decoding:
    for (int step = -1; ; )
      {
      int currentStep = step;
      char[] chars = it.toCharArray();
      int index = 0;
      while (index < chars.length)
        {
        int key = index % 5;
        chars[index] = (char) (chars[index] ^ (key == 0 ? 70 : key == 1 ? 36 : key == 2 ? 123 : key == 3 ? 29 : 14));
        index++;
        }
      String s = new String(chars).intern();
      switch (currentStep)
        {
        case 0:
          decoded[1] = s;
          it = "";
          step = 1;
          break;
        case 1:
          decoded[2] = s;
          it = "";
          step = 2;
          break;
        case 2:
          decoded[3] = s;
          it = "";
          step = 3;
          break;
        case 3:
          decoded[4] = s;
          it = "";
          step = 4;
          break;
        case 4:
          decoded[5] = s;
          it = "";
          step = 5;
          break;
        case 5:
          decoded[6] = s;
          it = "";
          step = 6;
          break;
        case 6:
          decoded[7] = s;
          it = "";
          step = 7;
          break;
        case 7:
          decoded[8] = s;
          strings = decoded;
          break decoding;
        default:
          decoded[0] = s;
          it = "";
          step = 0;
          break;
        }
      }
    }

  DCMViewport viewport;
  MeasurementTool tool;
  CalibrationTool calibrationTool;
  /**
   * Both lengths start at zero, which keeps OK disabled until each one has been set to a positive
   * value.
   */
  double measuredLength = 0.0;
  double realLength = 0.0;
  NumericTextField realLengthField = new NumericTextField("", 4);
  AButton okButton = new AButton();
  AButton cancelButton = new AButton();

  public Calibrator(JDialog parent,
                    DCMViewport viewport,
                    MeasurementTool tool)
  {
  super(parent, strings[1], false);
  int state = Measurement.mode;
  this.viewport = viewport;
  this.tool = tool;
  setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  FormPanel formPanel1 = new FormPanel(6, 6, 10, 10);
  getContentPane().setLayout(new BorderLayout());
  getContentPane().add(formPanel1, strings[0]);
  formPanel1.add(new JLabel(strings[4]), 1, 1);
  formPanel1.add(new JLabel(strings[8]), 2, 1);
  formPanel1.add(new JLabel(" "), 3, 1);
  formPanel1.add(new JLabel(strings[6]), realLengthField, 4, 1);
  formPanel1.add(new JLabel(strings[2]), 4, 1);
  JPanel panel = new JPanel();
  okButton.setText(strings[5]);
  cancelButton.setText(strings[3]);
  panel.add(okButton);
  panel.add(cancelButton);
  getContentPane().add(panel, strings[7]);
  // Stays disabled until updateOkState or setMeasuredLength sees both lengths positive.
  okButton.setEnabled(false);
  okButton.addActionListener(new CalibratorConfirmListener(this));
  cancelButton.addActionListener(new CalibratorResetListener(this));
  realLengthField.getDocument().addDocumentListener(new CalibratorDocumentListener(this));
  addWindowListener(new CalibratorCloseListener(this));
  pack();
  if (AResource.verbose)
    Measurement.mode = state + 1;
  }

  /**
   * Creates a new tool on every call and keeps a reference to it so that cancel can detach it.
   */
  public CalibrationTool getTool()
  {
  calibrationTool = new CalibrationTool(this);
  return calibrationTool;
  }

  final void updateOkState()
  {
    int state = Measurement.mode;
    try
      {
      // The field's long value is narrowed to int before it becomes the real length; an entry of
      // 120 gives a realLength of 120.0.
      this.realLength = this.realLengthField.getLongValue().intValue();
      }
     catch (ParseException e)
      {
      // an unparsable entry keeps the previous value
      }
    if (!(measuredLength > 0.0))
      return;
    if (state == 0 && !(realLength > 0.0))
      return;
    okButton.setEnabled(true);
  }

  void setMeasuredLength(double measuredLength)
  {
  if (Measurement.mode == 0)
    {
    this.measuredLength = measuredLength;
    // With both lengths ready, focus moves to OK; otherwise it goes to the field so the real
    // length can be typed.
    if (measuredLength > 0.0 && realLength > 0.0)
      {
      okButton.setEnabled(true);
      okButton.requestFocus();
      return;
      }
    }
    realLengthField.requestFocus();
    }

  void applyCalibration()
  {
  // The same factor is used for both axes, in real units per image unit; a 200-unit line entered
  // as 50 gives 0.25.
  viewport.getMeasurementTarget().calibrate(realLength / measuredLength, realLength / measuredLength);
  tool.activate(viewport);
  calibrationTool = null;
  dispose();
  }

  void cancel()
  {
  // getTool must have run before this, because calibrationTool is dereferenced here to detach its
  // listeners before the previous tool takes the viewport back.
  calibrationTool.deActivate();
  tool.activate(viewport);
  calibrationTool = null;
  dispose();
  }
  }
