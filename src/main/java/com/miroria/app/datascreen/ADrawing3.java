package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;
import com.miroria.app.mdrawing.MDrawingListener;
import com.miroria.app.mdrawing.MammaDrawing;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ADrawing3 extends JPanel implements AField,MDrawingListener {

	//the editor
	private MammaDrawing drawing;

	//the state panel
	private JPanel panel;

	//the drawing layout constraint
	private static final String constraint;

	static {

		//decode the stored string
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0: key = 71; break;
				case 1: key = 106; break;
				case 2: key = 43; break;
				case 3: key = 60; break;
				default: key = 68; break;
				}
			chars[i] = (char) (chars[i] ^ key);
			i++;
			}
		constraint = new String(chars).intern();
		}

	/**
	 * Constructor.
	 * @param name The field resource.
	 */
	public ADrawing3(String name) {
		super();

		//create drawing
		drawing = new MammaDrawing(name);

		//set layout
		this.setLayout(new BorderLayout());
		}

	/**
	 * Receives a database value.
	 * @param record The current database record.
	 * @param sep The separator if a list of items.
	 * @param calc The calculator.
	 * @return {@code boolean} for processing next field.
	 */
	@Override
    public boolean setValue(RecordTree record, String sep, Calculator calc, boolean p) {

		//check for existing panel
		if(panel!=null) {
			drawing.updateState(record);
			return true;
			}

		//create the component
		panel = drawing.initState(record);
		if(panel!=null)
			ADrawing3.this.add(panel,ADrawing3.constraint);
		return true;
		}

	@Override
    public void setValue(RecordTree rec, Variable value) {}

	@Override
    public void setValue(RecordTree rec, String value) {}

	/**
	 * Reads results after an editor terminates.
   	 * @param list The target actionCommand.
   	 * @param idx The selected index.
   	 * @return {@code boolean} for processing next field.
	 */
	@Override
    public boolean ReadList(String list, int idx) {

		return true;
		}

	@Override
    public void setStyle(String style) {}

	/**
	 * Validates the field.
	 * @param batch Whether the validation is triggered by batching.
	 * @return {@code boolean}
	 * @see AField
	 */
	@Override
    public boolean Validate(boolean batch) {
		return true;
		}

	/**
	 * Returns whether the field has a value.
	 * @return {@code boolean}
	 * @see AField
	 */
	@Override
    public boolean isFilled() {
		return panel!=null;
		}

	@Override
    public void setChangeable(boolean on) {}

	/**
	 * Returns whether the field can be changed.
	 * @return {@code boolean}
	 * @see AField
	 */
	@Override
    public boolean isChangeable() {
		return true;
		}

    /**
	 * Sets the row of the field.
	 * @param row The row number.
	 * @see AField
	 */
    @Override
    public void setRow( int row ){}

	@Override
    public void cleanup() {}

	@Override
    public void documentChanged() {

	}

}
