package com.miroria.app.plist;

import com.miroria.api.controls.DateField;
import com.miroria.api.framework.PatientSelector;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.app.plist.resource.Resource;

import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.JDialog;

/**
 * The modal dialog shared by the patient lists: it holds the date of birth field, the resources
 * and the focus rule that the hospital number verifiers use.
 */
public abstract class AbstractPatientList extends JDialog implements PatientListFrame, PatientSelector
{
    /** Flow flag of the patient list classes; 0 in normal operation. */
    public static int controlFlag;

    /** The valid date of birth typed into the date of birth field, or null. */
    java.sql.Date dateOfBirth;

    DateField dateOfBirthField = new DateField();

    boolean focusCanChange = true;

    AResource res = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());

    protected AbstractPatientList()
    {
        super(AGlobal.getFrame(), true);
        dateOfBirthField.addDateChangeListener(new DateOfBirthListener(this));
    }

    /** A date of birth is valid from 1900 up to today. */
    boolean isValidDate(java.util.Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) >= 1900 && !date.after(new java.util.Date());
    }

    /** Enables the buttons that suit the fields typed so far. */
    abstract void updateControls();

    public java.sql.Date getUnderlyingDOBDate()
    {
        return dateOfBirth;
    }

    public DateField getDOBDateField()
    {
        return dateOfBirthField;
    }

    public void setFocusCanChange(boolean canChange)
    {
        focusCanChange = canChange;
    }

    public AResource getResources()
    {
        return res;
    }
}
