/*
 * Shows one tip in an undecorated window that is half the screen's width and height and centred on
 * it. Tip texts are read once from the database, for the current locale's language, into a cache.
 * One tip is picked at random and split at newlines, and each line gets a bold font two points
 * larger than the user text font, for the banner panel to draw. A one-shot ten-second timer, a key
 * listener and a mouse listener are wired to exit handlers. MiroriaFrame.bypass skips showing the
 * frame, the database load and the random pick.
 */
package com.miroria.app.mainframe;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.plaf.metal.MetalLookAndFeel;

class RandomTipFrame extends JFrame {
	Timer tipTimer;
	/**
	 * Styled lines of the current tip, cleared and rebuilt on each loadRandomTip call.
	 */
	ArrayList<AttributedString> tipLines = new ArrayList<>();
	/**
	 * Cached tip texts, read from the database only while the list is empty.
	 */
	ArrayList<String> tips = new ArrayList<>();
	/**
	 * The seed is the current time, so the order of picks differs between runs.
	 */
	Random random = new Random(System.currentTimeMillis());

	public RandomTipFrame() {
		super();

		setUndecorated(true);

		Dimension d = getToolkit().getScreenSize();

		// For example, a 1920x1080 screen gives a 960x540 frame placed at (480, 270).
		setSize(d.width / 2, d.height / 2);
		setLocation(d.width / 4, d.height / 4);
		setContentPane(new BannerPanel(this));

		// The timer fires once, 10000 ms after setVisible starts it, because it is set not to
		// repeat.
		tipTimer = new Timer(10000, new ExitListener(this));
		tipTimer.setRepeats(false);
		addKeyListener(new ExitKeyAdapter(this));
		addMouseListener(new ControlClickExitAdapter(this));
	}

	/**
	 * Hiding returns before the timer starts, and showing starts it. Under bypass the frame is
	 * never shown, but the timer still starts.
	 */
	public void setVisible(boolean visible) {
		if (!MiroriaFrame.bypass) {
			super.setVisible(visible);

			if (!visible) {
				return;
			}
		}

		tipTimer.start();
	}

	/**
	 * Returns false when the query throws or returns no rows, and true when the chosen tip yields
	 * at least one line.
	 */
	boolean loadRandomTip() {
		boolean readTipFile = false;
		int tipIndex = tips.size();

		if (!MiroriaFrame.bypass && tips.size() == 0) {
			try {
				Statement stmt;
				ResultSet rs;

				stmt = AGlobal.getConnection().createStatement();
				// The query text is the stored string at index 1, then the current language code,
				// then the stored string at index 0.
				rs = stmt.executeQuery(decodedStrings[1] + Lang.getCurrentLocale().getLanguage() + decodedStrings[0]);

				while (!MiroriaFrame.bypass && rs.next()) {
					// Only the first column of each row is kept.
					tips.add(rs.getString(1));
				}

				rs.close();
				stmt.close();

				// Returning here avoids calling nextInt with a bound of zero, which would throw.
				if (!MiroriaFrame.bypass && tips.size() == 0) {
					return false;
				}
			}
			catch (Exception e) {
				return false;
			}

			// With 12 cached tips, the index falls in the range 0 to 11.
			tipIndex = random.nextInt(tips.size());
		}
		else if (!MiroriaFrame.bypass) {
			tipIndex = random.nextInt(tips.size());
		}

		String curTip = (tips.get(tipIndex));
		// StringTokenizer skips empty tokens, so blank lines inside a tip are dropped.
		StringTokenizer st = new StringTokenizer(curTip, "\n");

		tipLines.clear();

		Font defaultFont = MetalLookAndFeel.getUserTextFont();

		// A 12-point user text font becomes 14 points here and is then made bold.
		defaultFont = defaultFont.deriveFont((float) (defaultFont.getSize() + 2));
		defaultFont = defaultFont.deriveFont(Font.BOLD);
		while (st.hasMoreTokens()) {
			String curLine = st.nextToken();

			AttributedString cal = new AttributedString(curLine);

			cal.addAttribute(TextAttribute.FONT, defaultFont);
			tipLines.add(cal);
			if (MiroriaFrame.bypass) {
				break;
			}
		}

		// A tip made only of newlines gives no lines, so this is false.
		readTipFile = (tipLines.size() > 0) ? true : false;

		return readTipFile;
	}

	/**
	 * Key values, used in turn by character position, when the static block builds each stored
	 * string.
	 */
	private static final int charTable[] = new int[]{66, 107, 23, 84, 49, };
	/**
	 * Filled by the static block at the same indexes as the entries below.
	 */
	private static final String[] decodedStrings = new String[2];
	private static final String[] encodedStrings = {
	    "",
	    "",
	};

	/*
	 * Decodes the XOR-encoded string constants.
	 */
	static {
	    // Runs as a three-state loop. PREPARE_DECODE copies the next entry into a char array.
	    // DECODING XORs each character with charTable[index % 5]. DECODE_AND_MOVE interns the
	    // result into decodedStrings and moves on to the next entry. The loop ends once the last
	    // entry is stored.
	    String diff = encodedStrings[0];
	    int decodedStringIndex = 0;
	    final int DECODE_AND_MOVE = 0, DECODING = 1, PREPARE_DECODE = 2;
	    String decodedStringStore = "";
	    char[] charValues = null;
	    int state = PREPARE_DECODE, index = 0;
	    do {
	        switch (state) {
	            case PREPARE_DECODE :
	                decodedStringStore = diff;
	                charValues = decodedStringStore.toCharArray();
	                index = 0;
	                state = DECODING;
	                //$FALL-THROUGH$
	            case DECODING :
	                // Past the last character, the state becomes DECODE_AND_MOVE, and continue
	                // loops back into the switch.
	                state = (index <= charValues.length - 1) ? state : DECODE_AND_MOVE;
	                if (state == DECODING) {
	                    break;
	                }
	                continue;
	            default :    //DECODE_AND_MOVE
	                diff = new String(charValues).intern();
	                decodedStrings[decodedStringIndex++] = diff;
	                if (decodedStringIndex < encodedStrings.length) {
	                    diff = encodedStrings[decodedStringIndex];
	                    state = PREPARE_DECODE;
	                }
	                continue;
	        }
	        // The key repeats every five characters, so the character at index 7 uses
	        // charTable[2].
	        charValues[index] = (char) (charValues[index] ^ (char) (charTable[index % charTable.length]));
	        index++;
	    } while (decodedStringIndex < encodedStrings.length);
	}
}
