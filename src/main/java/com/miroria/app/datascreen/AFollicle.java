package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.datascreen.DScreen;
import com.miroria.app.stimulation.CycleTracker;

import javax.swing.SwingUtilities;

/**
 * Cycle tracker field for data screens.
 */
public class AFollicle extends CycleTracker implements AField {

	//the parent screen
	DScreen screen;

	/**
	 * Constructor.
	 * @param parent The parent DScreen instance.
	 */
	AFollicle(DScreen parent) {
		super();

		//store parent screen
		screen=parent;
		}

	/**
	 * Constructor.
	 */
	public AFollicle() {
		super();

		//allow printing
		setPrinting(true);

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

		//read the data
		boolean flag = readData(record);
		if(flag) {

			//update parent screen
			screen.CheckScreen(true);
			}

		//continue validation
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
		return false;
		}

	@Override
    public void setStyle(String style) {}

	/**
	 * Stores the field data.
	 * @param batch Whether the validation is triggered by batching.
	 * @return {@code boolean}
	 * @see AField
	 */
	@Override
    public boolean Validate(boolean batch) {

		//call method to store follicles
		store();

		//return done
		return true;
		}

	/**
	 * Returns whether the field has a value.
	 * @return {@code boolean}
	 * @see AField
	 */
	@Override
    public boolean isFilled() {

		//test follicles
		boolean b = check();
		if(b) {

			//run the screen check later
			SwingUtilities.invokeLater(new ScreenCheckTask(this));
			}

		//return whether has follicle data
		return hasData();
		}

	@Override
    public void setChangeable(boolean on) {
		super.setChangeable(on);
		}

	@Override
    public boolean isChangeable() {
		return super.isChangeable();
		}

    /**
	 * Sets the row of the field.
	 * @param row The row number.
	 * @see AField
	 */
    @Override
    public void setRow( int row ){}

	@Override
    public void cleanup() {
		this.screen=null;
		}

	@Override
    public void notifyScreen() {

		//check for valid screen
		if(screen==null)
			return;
		DFrame frame = screen.getFrame();
		if(frame==null)
			return;

		//set flag while the screens are checked
		try{
			loading = true;

			//update screen
			screen.getFrame().CheckScreens(true,false);

			}

		//clear flag
		finally {
			loading = false;
			}

		}

	}
