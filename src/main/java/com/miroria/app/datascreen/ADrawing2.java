package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.ADrawing;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.drawing2.AVGDocumentListener;
import com.miroria.api.utils.ErrorReport;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A drawing field that stores its document as XML.
 */
public class ADrawing2 extends ADrawing implements AField, AVGDocumentListener {

	//the parent screen
	protected DScreen screen;

	//the output character set
	private static final String charset;

	static {

		//decode the stored string
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0: key = 94; break;
				case 1: key = 94; break;
				case 2: key = 126; break;
				case 3: key = 15; break;
				default: key = 61; break;
				}
			chars[i] = (char) (chars[i] ^ key);
			i++;
			}
		charset = new String(chars).intern();
		}

	/**
	 * Constructor.
	 * @param screen The DScreen instance.
	 * @param name The field resource.
	 */
	public ADrawing2(DScreen screen, String name) {
		super(name);

		//store instance
		this.screen=screen;

		}

	/**
	 * Constructor.
	 * @param db the record tree
	 * @param name The field resource.
	 */
	public ADrawing2(RecordTree db, String name) {
		super(db, name);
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

		//check for inherited method
		boolean f=super.setValue(record,sep,calc,p);
		if(f)
			document.addDocumentListener(this);
		return f;
		}

	/**
	 * Stores the drawing.
	 * @param batch Whether the validation is triggered by batching.
	 * @return {@code boolean}
	 */
	@Override
    public boolean Validate(boolean batch) {
		try {

			//check if there are Elements
			if(this.isFilled()){

				//create output
				String v = document.toXMLString();
				ByteArrayInputStream s = new ByteArrayInputStream(v.getBytes(ADrawing2.charset));
				screen.getFrame().getRecordTree().store(getName(),s);
				} else {
				//no drawings
				screen.getFrame().getRecordTree().store(getName(),null);
				}

			return true;
			}

		//Exception handling
		catch(IOException ex) {

			//error message
			ErrorReport.process(ex);
			}

		//return error
		return false;

		}

	@Override
    public void cleanup() {
		this.screen=null;
	}

	@Override
    public void documentChanged() {
		try {

			//check if there are Elements
			if(this.isFilled()){

				//create output
				String v = document.toXMLString();
				ByteArrayInputStream s = new ByteArrayInputStream(v.getBytes(ADrawing2.charset));
				this.screen.getFrame().getRecordTree().store(getName(),s);
				((DataFrame)this.screen.getFrame()).setFilled(screen, true);
					}
				else {
				//no drawings
				this.screen.getFrame().getRecordTree().store(getName(),null);
					}
			}

		//Exception handling
		catch(Exception ex) {

			//process error
			ErrorReport.process(ex);
			}
		}

	/** Height over width of the drawing, 1 without a drawing. */
	public double getAspectRatio() {
		java.awt.Dimension size = document == null ? null : document.getSize();
		if (size == null || size.width == 0)
			return 1.0;
		return (double) size.height / size.width;
	}
}
