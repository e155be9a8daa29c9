/*
 * Paints one day cell of a month grid and lets a dragged appointment be dropped on it to move the
 * appointment to that day. Unless MonthPanel.browserMode is set, the first constructor call builds
 * the class-wide strokes and bold font, and each button registers itself as its own drop target.
 * paintComponent fills the cell by the marked state, draws a red bar scaled by progress and a blue
 * frame while dropAllowed, then the day number. On a drop the button reads the dragged appointment
 * and source page from ClinicPage statics, finds a free interval on this day, takes a day lock
 * under a network license and moves the appointment.
 */
package com.miroria.app.diary.daychooser;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.DayLock;
import com.miroria.api.diary.models.Interval;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.app.diary.ClinicPage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

class DayButton extends AbstractButton implements DropTargetListener {
	private static final long serialVersionUID = 1L;
	protected int margin;
	protected int day;
	boolean highlighted = false, marked = false, active = false;
	/**
	 * Bar length factor: 1.0 gives a 32-pixel red bar in paintComponent.
	 */
	float progress;
	/**
	 * Shared by every button, so they are built only by the first constructor call made outside
	 * browser mode.
	 */
	private static Stroke focusStroke, plainStroke, barStroke;
	private static Color idleColor, selectedColor;
	private static Font boldFont;
	/**
	 * Gates acceptance in dragEnter and dragOver and the blue frame, and is cleared after each
	 * drop outside browser mode.
	 */
	boolean dropAllowed = false;
	MonthPanel monthPanel;
	DropTarget dropTarget;

	public DayButton(MonthPanel m, int d, int mg, float p) {
		margin = mg;
		day = d;
		progress = p;
		monthPanel = m;
		setFocusable(false);
		addMouseListener(new DayButtonMouseListener(this));
		addFocusListener(new DayButtonFocusListener(this));
		addKeyListener(new DayButtonKeyListener(this));

		// The same array is changed to 2-pixel dashes after the focus stroke is built, for the bar
		// stroke.
		float dash[] = { 4f, 4f };
		// In browser mode no strokes or font are built and no drop target is registered.
		if (!MonthPanel.browserMode) {
			if (focusStroke == null) {
				// init only once
				focusStroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_ROUND, 1, dash, 1);

				dash[0] = 2f;
				dash[1] = 2f;
				barStroke = new BasicStroke(4, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_BEVEL, 1, dash, 0);

				plainStroke = new BasicStroke(1);

				Font f = m.getFont();
				boldFont = new Font(f.getName(), Font.BOLD, f.getSize() + 1);
			}

			dropTarget = new DropTarget(this, this);
			// A non-null tooltip text registers the button with the Swing tooltip manager.
			setToolTipText("");
		}
	}

	public DayButton(MonthPanel m, int d) {
		this(m, d, 2, 0);
	}

	public void setProps(float prog, boolean mark) {
		progress = prog;
		marked = mark;
		repaint();
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		// Square size from the font height, e.g. a height of 16 gives 26 by 26.
		int w = fm.getHeight() + 10;
		return new Dimension(w, w);
	}

	public boolean isOpaque() {
		return true;
	}

	public void paintComponent(Graphics g) {
		boolean browser = MonthPanel.browserMode;
		Graphics2D g2 = (Graphics2D) g;

		int w = getSize().width;
		int h = getSize().height;
		if (!browser) {
			if (marked)
				g2.setColor(selectedColor);
			else
				g2.setColor(idleColor);
		}
		if (browser)
			g2.setColor(selectedColor);
		g2.fillRect(0, 0, w, h);

		g2.setStroke(barStroke);
		g2.setPaint(Color.red);
		// Runs from x=4 to 4+ceil(32*progress) at y=6, e.g. progress 0.5 ends at x=20.
		g2.drawLine(4, 6, (int) (4 + Math.ceil(32 * progress)), 6);

		if (!browser) {
			if (dropAllowed) {
				g2.setPaint(Color.blue);
				g2.setStroke(new BasicStroke(2));
				g2.drawRect(1, 1, 38, 38);
			}

			g2.setStroke(plainStroke);
		}
		if (browser)
			g2.setPaint(Color.black);
		else {
			g2.setFont(boldFont);
			if (highlighted)
				g2.setPaint(Color.blue);
			else
				g2.setPaint(Color.black);
		}
		// The focus rectangle is drawn only when the button has focus.
		drawCenteredText(g2, new Rectangle(0, 0, w, h), String
				.valueOf(day), hasFocus());
	}

	void drawCenteredText(Graphics g, Shape bounds, String text, boolean b) {
		Graphics2D g2 = (Graphics2D) g;
		Font f = g2.getFont();
		FontRenderContext frc = g2.getFontRenderContext();
		LineMetrics lm = f.getLineMetrics(text, frc);
		float width = (float) f.getStringBounds(text, frc).getWidth();

		float height = lm.getDescent();
		int cw = bounds.getBounds().width;
		int ch = bounds.getBounds().height;

		// Centres horizontally, e.g. a cell 40 wide with text 14 wide gives px 13.
		float px = (cw - width) / 2.0f;
		// Baseline that centres the line box: height 40, line height 16 and descent 4 give 24.
		float py = (ch + lm.getHeight()) / 2.0f - height;
		g2.drawString(text, px, py);
		if (!MonthPanel.browserMode) {
			if (!b)
				return;
			g2.setStroke(focusStroke);

			// Frames the text line with 4 pixels on each side, from the top of the line box.
			int left = (int) (px - 4), top = (int) (py - lm.getHeight() + height), right = (int) (width + 8);

			g2.drawRect(left, top, right, (int) lm.getHeight());
		}
		g2.setStroke(plainStroke);
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		boolean b = MonthPanel.browserMode;
		if (!b)
			if (!dropAllowed) {
				dtde.rejectDrag();
				return;
			}
		if (!b)
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		if (!b)
			return;

		dtde.rejectDrag();
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void drop(DropTargetDropEvent dtde) {
		boolean b = MonthPanel.browserMode;
		ApptData draggedAppt = ClinicPage.draggedAppt;
		DayButton dayButton = this;
		if (!b) {
			// Any break out of this labelled block continues at the reset of dropAllowed and the
			// rejectDrop call below.
			attempt: if (dayButton.monthPanel != null && draggedAppt != null) {
				if (ClinicPage.sourcePage == null)
					break attempt;
				// Cloned so setting the day does not alter the data layer's start day.
				Calendar moveDate = (Calendar) monthPanel.getDataLayer()
						.getStartDay().clone();
				// Field 5 is Calendar.DAY_OF_MONTH, so the target keeps the start day's month and
				// year.
				moveDate.set(5, day);
				Clinic c = ClinicPage.sourcePage.getClinic();
				Interval moveInterval = c.getFirstFreeInterval(moveDate,
						draggedAppt.getDuration(),
						ClinicPage.sourcePage.getDayInterval().getStart(), true,
						draggedAppt.getId());

				if (moveInterval == null)
					break attempt;
				Date sqlDate = new Date(moveDate.getTime().getTime());
				DayLock dl = null;
				boolean canMove = true;
				// Without a network license no lock is taken and canMove stays true.
				if (MiroriaLicense.isNetworkLicense()) {
					dl = new DayLock(sqlDate, c.getId());
					dl.lock();
					int lock = dl.getLastestLockState();
					// state 0 means the day lock is held
					if (lock != 0) {
						// One wait, then the state is read again; a still non-zero state blocks
						// the move.
						dl.waitForLock(60);
					}
					lock = dl.getLastestLockState();
					canMove = lock == 0;

					if (!canMove) {
						// strings[0] is the message and strings[1] the title.
						JOptionPane.showMessageDialog(
								null,
								strings[0],
								strings[1],
								JOptionPane.ERROR_MESSAGE);
					}
				}
				if (!canMove)
					break attempt;

				canMove = draggedAppt.move(c.getId(), moveInterval
						.getStart(), sqlDate);

				if (canMove) {
					if (dl != null)
						dl.release();
					dtde.getDropTargetContext().dropComplete(true);
					// A marked day reports the change as a DayChooseEvent with code 1 and the
					// clinic; otherwise an action event carries the day number as its command.
					if (marked) {
						DayChooseEvent e = new DayChooseEvent(this,
								1, c);
						monthPanel.getDataLayer().getActionLayer()
								.fireDCLayerChanged(e);
						break attempt;
					}
					dayButton.fireActionPerformed(new ActionEvent(this,
							ActionEvent.ACTION_PERFORMED, String
									.valueOf(day)));
					break attempt;
				}
				if (dl != null)
					dl.release();
			}
			dayButton.dropAllowed = false;

			dtde.rejectDrop();
		}
		// Repaints in both modes so a cleared drop frame disappears.
		dayButton.repaint();
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		super.fireActionPerformed(event);
	}

	/**
	 * Checked again on each move, so a change to dropAllowed during a drag takes effect.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		boolean b = MonthPanel.browserMode;
		if (!b)
			if (!dropAllowed) {
				dtde.rejectDrag();
				return;
			}
		if (!b)
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		if (!b)
			return;

		dtde.rejectDrag();
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void setDropAllowed(boolean b) {
		dropAllowed = b;
		repaint();
	}

	/**
	 * Filled by the static block below.
	 */
	private static final String[] strings = new String[2];
	static {
		// the dialog texts are stored XOR-encoded
		String[] encoded = { "", "" };
		int[] key = { 30, 80, 121, 115, 107 };
		for (int n = 0; n < encoded.length; n++) {
			char[] cs = encoded[n].toCharArray();
			for (int i = 0; i < cs.length; i++)
				cs[i] ^= key[i % 5];
			strings[n] = new String(cs).intern();
		}
		idleColor = Color.lightGray;
		selectedColor = new Color(102, 102, 255);
	}
}
