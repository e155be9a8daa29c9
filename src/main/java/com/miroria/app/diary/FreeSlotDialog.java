/*
 * Modal dialog that finds the first free appointment slot for a clinic, date and duration. The
 * clinic box holds a placeholder at index 0 followed by the stored clinics. searchFreeInterval
 * walks forward from the chosen date for up to 60 days, asking each candidate clinic for its first
 * free interval. On success it stores the clinic, date and interval in public fields and writes a
 * summary to resultLabel. Three pending flags are raised at the start of each search and cleared
 * only on success; updateOkButton enables OK only when all three are clear. Cancel clears
 * confirmed, and Escape is bound on the root pane.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.APanel;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.DateField;
import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.models.Interval;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.hs.formlayout.FormPanel;

class FreeSlotDialog extends BasicDialog {

	private static final long serialVersionUID = 1L;
	JComboBox clinicBox = new AComboBox();
	/**
	 * The initial text is replaced by every search.
	 */
	JLabel resultLabel = new JLabel(strings[4]);

	/**
	 * These are written by searchFreeInterval. clinic is overwritten as each candidate is tried,
	 * so after a failed search it holds the last clinic tried, while date and interval keep the
	 * previous result.
	 */
	public Clinic clinic = null;
	public Date date = null;
	public Interval interval = null;
	public int duration = 0;
	/**
	 * Length of the last found interval, or 0 after a search that found nothing.
	 */
	int intervalLength;
	public boolean confirmed = false;

	/**
	 * True when the selected item was not a Clinic (the placeholder), so every stored clinic was
	 * searched.
	 */
	boolean allClinics = false;

	AButton okButton;
	AButton cancelButton;
	AButton infoButton;

	Calendar startCalendar;
	/**
	 * All three start raised, so OK stays disabled until a search succeeds.
	 */
	boolean clinicPending = true;
	boolean intervalPending = true;
	boolean datePending = true;

	public ACheckBox optionCheckBox = new ACheckBox();
	public DateField dateField = new DateField();

	public AComboBox optionBox = new AComboBox();
	public JLabel dateLabel = new JLabel(DiaryFrame.getResource().getString(
			strings[1]));

	public boolean ready = false;

	/**
	 * Shared by the date chooser and the duration field.
	 */
	Action searchAction = new InvokePanelAction(this, strings[5]);

	FocusListener focusHandler = new FocusSaveListener(this);

	EnterKeyDateField dateChooser = new EnterKeyDateField(this, searchAction);

	ChangeNotifyingNumericField durationField = new ChangeNotifyingNumericField(
			this, "", 3, searchAction);

	private static final String[] strings;

	static {
		// XOR-decode the string table
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "" };
		String[] values = new String[encoded.length];
		for (int idx = 0; idx < encoded.length; idx++) {
			char[] chars = encoded[idx].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 112;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 42;
					break;
				default:
					key = 8;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			values[idx] = new String(chars).intern();
		}
		strings = values;
	}

	public FreeSlotDialog(Clinic source, Calendar start) {
		super(AGlobal.getFrame(), DiaryFrame.getResource().getString(strings[12]),
				true);
		// The clinic model, the default date and duration, and the focus listeners are set up only
		// when this is 0.
		int localDatePending = DiaryFrame.state;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		startCalendar = start;

		ArrayList items = new ArrayList();
		new SqlClinicStore().getItems(items);

		String selectClinic = DiaryFrame.getResource().getString(strings[3]);

		// Index 0 is never a Clinic, so choosing it makes searchFreeInterval search all clinics.
		items.add(0, selectClinic);

		DefaultComboBoxModel clinicModel = new DefaultComboBoxModel(items.toArray());

		if (localDatePending == 0) {

			if (source != null) {

				// Without a source, DefaultComboBoxModel keeps its first element selected, which
				// is the placeholder, so the first search covers every clinic.
				clinicModel.setSelectedItem(source);
			}

			clinicBox.setModel(clinicModel);
		}
		FreeSlotDialog self;

		if (localDatePending == 0) {

			if (startCalendar != null) {
				dateChooser.setDate(startCalendar.getTime());
			}

			// Matches the 30-minute fallback that searchFreeInterval uses when the field cannot be
			// read.
			durationField.setValue(new Long(30L));
			
			durationField.addFocusListener(focusHandler);

			dateChooser.addFocusListener(focusHandler);
			self = this;
		} else {
			self = this;
		}

		self.clinicBox.addItemListener(new ClinicFilterItemListener(this));

		FormPanel top = new FormPanel(8, 8, 12, 12);

		top.add(new JLabel(DiaryFrame.getResource().getString(strings[16])),
				clinicBox, 1, 1);
		optionCheckBox.setText(DiaryFrame.getResource().getString(strings[14]));
		top.add(optionCheckBox, 2, 1);
		top.add(dateLabel, dateField, 3, 1);
		top.add(optionBox, 3, 2);
		top
				.add(new JLabel(DiaryFrame.getResource().getString(strings[8])),
						dateChooser, 4, 1);

		top.add(
				new JLabel(DiaryFrame.getResource().getString(strings[13]) ),
				durationField, 5, 1);
		top.add(new JLabel(DiaryFrame.getResource().getString(strings[11])), 5, 1);

		dateField.setEditable(false);
		optionBox.setEnabled(false);

		dateField.addFocusListener(new DueDateFocusListener(this));
		optionCheckBox.addActionListener(new EditToggleListener(this));
		optionBox.addItemListener(new WeekSelectionListener(this));

		JPanel middle = new JPanel(new BorderLayout());

		middle.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(DiaryFrame.getResource().getString(strings[0])),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		middle.add(resultLabel, strings[6]);

		setContentPane(new APanel());
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(top, strings[7]);

		JPanel lowerPanel = new JPanel();

		getContentPane().add(lowerPanel);

		okButton = new AButton(strings[10]);

		lowerPanel.add(okButton);

		cancelButton = new AButton(DiaryFrame.getResource().getString(
				strings[15]));
		cancelButton.setMnemonic(DiaryFrame.getResource().getString(
				strings[15]).charAt(0));
		lowerPanel.add(cancelButton);

		infoButton = new AButton();

		ImageIcon icon0 = new ImageIcon(getClass().getResource(strings[9]));
		infoButton.setIcon(icon0);
		lowerPanel.add(infoButton);

		JPanel textPanel = new JPanel(new BorderLayout());

		textPanel.add(middle, strings[7]);
		textPanel.add(lowerPanel, strings[2]);

		getContentPane().add(textPanel, strings[2]);

		okButton.addActionListener(new OkAction(this));
		okButton.addMouseListener(new OkButtonMouseListener(this));

		cancelButton.addActionListener(new CancelActionListener(this));
		infoButton.addActionListener(new DialogCloseActionListener(this));

		clinicBox.addActionListener(new ClinicSelectionListener(this));
		dateChooser.addDateChangeListener(new DateChangeHandler(this));
		durationField.setChangeListener(new SpinnerChangeListener(
				this));

		// The first search runs before pack so the dialog is sized around the first result text.
		searchFreeInterval();

		applyComponentOrientation(ComponentOrientation.getOrientation(Lang
				.getCurrentLocale()));

		pack();
		Dimension screenSize = getToolkit().getScreenSize();
		Dimension dialogSize = getSize();
		// Centers the dialog; for example, a 1920x1080 screen and a 400x300 dialog give a location
		// of (760, 390).
		setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);

		addWindowListener(new FreeSlotWindowListener(this));
	}

	@Override
	protected JRootPane createRootPane() {
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

		JRootPane rootPne = new JRootPane();

		// WHEN_IN_FOCUSED_WINDOW makes Escape trigger the cancel action whichever child component
		// has focus.
		rootPne.registerKeyboardAction(
				new CancelButtonAction(this,
						strings[17]), stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		return rootPne;
	}

	void searchFreeInterval() {

		int localClinicPending = DiaryFrame.state;

		datePending = true;

		clinicPending = true;

		intervalPending = true;

		// The flags are raised and OK is disabled first, so a search that finds nothing leaves OK
		// disabled.
		updateOkButton();

		Object selectedKey = clinicBox.getSelectedItem();

		SqlClinicStore clinicStorage = new SqlClinicStore();

		ArrayList clinics = new ArrayList();
		Calendar searchStart;
		Interval interval;
		int counter;
		Iterator iter;
		if (localClinicPending == 0) {
			// Any selection other than a Clinic, such as the placeholder, loads every clinic from
			// the store as candidates.
			boolean isClinic = selectedKey instanceof Clinic;

			if (isClinic) {

				clinic = (Clinic) selectedKey;
				clinics.add(clinic);
				allClinics = false;
			} else {
				// no single clinic selected: search all clinics
				clinicStorage.getItems(clinics);

				clinic = null;
				allClinics = true;
			}
		}
		if (localClinicPending != 0) {
			clinic = (Clinic) selectedKey;
			clinics.add(clinic);
			allClinics = false;
		}

		Date date = dateChooser.getDate();
		if (localClinicPending == 0) {
			if (date == null) {
				if (localClinicPending == 0) {
					// With no date in the chooser, the search starts from startCalendar's time.
					if (startCalendar != null) {

						date = startCalendar.getTime();
					}
					// The walk steps a clone, so startCalendar itself is not moved by the
					// day-by-day search.
					searchStart = (Calendar) startCalendar.clone();
				} else {
					searchStart = startCalendar;
				}
			} else {
				searchStart = (Calendar) startCalendar.clone();
			}
		} else {
			searchStart = startCalendar;
		}

		Calendar currentDate = searchStart;

		currentDate.setTime(date);

		int currentDuration = 30;
		// A value that cannot be read (the call throws) falls back to 30.
		try {
			currentDuration = durationField.getNumberValue().intValue();
		} catch (Exception e) {
			currentDuration = 30;
		}

		duration = currentDuration;

		// This clears the local result, not the field, so this.interval keeps its last value until
		// a search succeeds.
		interval = null;

		counter = 0;

		// look day by day, up to 60 days, for the first clinic with a free interval
		while (interval == null && counter < 60) {
			if (localClinicPending != 0) {
				break;
			}
			iter = clinics.iterator();
			// Clinics are tried in list order for the current day, and the first non-null interval
			// ends both loops.
			while (interval == null && iter.hasNext()) {
				clinic = (Clinic) iter.next();
				interval = clinic.getFirstFreeInterval(currentDate, currentDuration,
						new ATime(0), false, -1);
			}

			// Field 5 is Calendar.DATE, so this advances one day.
			currentDate.add(5, 1);

			counter++;
		}
			// The outer loop always advances one day past the day it last checked, so this steps
			// back to it. For example, a slot found on the first pass moves the date to day+1 and
			// then back to day.
			currentDate.add(5, -1);

			if (localClinicPending == 0) {
				if (interval == null) {

					// The failure message is formatted with 60, the number of days scanned.
					Object[] args = { new Integer(60) };
					StringBuffer sb = new StringBuffer();

					sb.append(strings[29]);
					sb.append(Lang.isRTL() ? strings[22] : strings[24]);
					sb.append(MessageFormat.format(DiaryFrame.getResource()
							.getString(strings[21]),
							args));

					sb.append(strings[19]);
					sb.append(strings[26]);

					resultLabel.setText(sb.toString());

					intervalLength = 0;

					return;
				}
				// On success the date, interval and flags are committed and OK is enabled
				// directly.
				this.date = currentDate.getTime();

				this.interval = interval;

				intervalPending = false;

				clinicPending = false;

				datePending = false;

				okButton.setEnabled(true);
			}

			// Style 0 is DateFormat.FULL, so the date includes the weekday and the month name.
			DateFormat format0 = DateFormat.getDateInstance(0);
			StringBuffer sb = new StringBuffer();
			sb.append(strings[29]);
			sb.append(Lang.isRTL() ? strings[22] : strings[24]);
			sb.append(clinic.getName());
			sb.append(strings[18]);
			sb.append(format0.format(this.date));

			sb.append(strings[23]);

			sb.append(interval.getStart().toString());

			sb.append(strings[27]);

			sb.append(DiaryFrame.getResource().getString(strings[13]));

			sb.append(strings[28]);

			// The interval's length is shown next to the resource string used for the duration
			// label.
			sb.append(interval.length());

			sb.append(strings[20]);

			sb.append(strings[25]);
			sb.append(strings[26]);
			

		
		intervalLength = interval.length();

		resultLabel.setText(sb.toString());
	}

	/**
	 * With state 0, OK is enabled only when the clinic, interval and date flags are all false;
	 * every other path disables it.
	 */
	void updateOkButton() {
		int pushedButton = DiaryFrame.state;

		if (pushedButton == 0) {
			if (!clinicPending) {
				if (pushedButton == 0) {
					if (!intervalPending) {
						if (pushedButton == 0) {
							if (!datePending) {
								okButton.setEnabled(true);
								if (pushedButton == 0) {
									return;
								}
							}
						}
					}
				}
			}
		}

		okButton.setEnabled(false);
	}
}
