/*
 * Shows a block of text in a dialog, as wrapped plain text or as HTML, inside a scroll pane with
 * no horizontal bar. Below it sit a message label and the inherited button panel. The constructor
 * builds this layout. Each show call puts a new read-only component in the viewport, packs the
 * dialog to it and makes it visible. Captions and layout constraints come from a string table that
 * the static initializer fills by running each string through unmask and then decode.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

public class TermsAndConditions extends BasicDialog {
	JScrollPane scrollPane;
	private JTextArea textArea;
	private JEditorPane editorPane;
	JLabel messageLabel = new JLabel();
	boolean accepted = false;
	
	static String termsText;
	private static final String strings[];

	static {
		String[] decoded = new String[9];
		decoded[0] = decode(unmask(""));
		decoded[1] = decode(unmask(""));
		decoded[2] = decode(unmask(""));
		decoded[3] = decode(unmask(""));
		decoded[4] = decode(unmask(""));
		decoded[5] = decode(unmask(""));
		decoded[6] = decode(unmask(""));
		decoded[7] = decode(unmask(""));
		decoded[8] = decode(unmask(""));
		strings = decoded;
		termsText = decode(unmask(""));
	}

	public TermsAndConditions(String title) {
		super(AGlobal.getFrame(), title, false);
		
		JPanel mainPanel = new JPanel();
		getContentPane().add(mainPanel, strings[4]);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
		scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER); 
		mainPanel.add(scrollPane);
		scrollPane.getViewport().addChangeListener(new TermsScrollListener(this));
		
		JPanel controlPanel = new JPanel();
		controlPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 2, 12));
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(messageLabel, strings[7]);
		// The inherited control panel is taken off the content pane and re-added inside
		// controlPanel, so it shares a row with messageLabel.
		getContentPane().remove(getControlPanel());
		getContentPane().add(controlPanel, strings[6]);
		controlPanel.add(getControlPanel(), strings[5]);
		ok.setText(res.getString(strings[8]));
	}

	public boolean showText(String s) {
		// 30 rows by 50 columns sets the preferred size that pack uses, and word wrapping keeps
		// lines within the scroll pane, which has no horizontal bar.
		textArea = new JTextArea(30, 50);
		textArea.setMargin(new Insets(4, 4, 4, 4));
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		scrollPane.setViewportView(textArea);
		textArea.setText(s);
		textArea.setEditable(false);
		this.pack();
	    setVisible(true);
	    // Returns true exactly when isCancelled() matches BasicFreeDialog.bypassFlag; with the
	    // flag false, that means the dialog was not cancelled.
	    return isCancelled() == BasicFreeDialog.bypassFlag;
	}
	
	public boolean showHTMLText(String s) {
		editorPane = new JTextPane();
		editorPane.setContentType(strings[3]);
		editorPane.setText(s);
		editorPane.setPreferredSize(new Dimension(400, 400));
		editorPane.setMargin(new Insets(4, 4, 4, 4));
		scrollPane.setViewportView(editorPane);
		editorPane.setEditable(false);
		this.pack();
	    setVisible(true);
	    return isCancelled() == BasicFreeDialog.bypassFlag;
	}
	
	public static void main(String[] args) throws Exception {
		TermsAndConditions tc = new TermsAndConditions(strings[2]);
		String theText = termsText + termsText + termsText + termsText + termsText + termsText + termsText + 
			termsText + termsText + termsText + termsText + termsText;
		System.out.println(strings[1] + tc.showText(theText));
		System.out.println(strings[1] + tc.showHTMLText(strings[0]));
		System.exit(0);
	}

	// First stage of decoding the string constants: single characters get an extra mask.
	private static char[] unmask(String s) {
		char[] chars = s.toCharArray();
		// Only one-character strings get this extra XOR with 0x6c, so a single character is XORed
		// with 0x6c here and then with 66 in decode, because index 0 maps to key 66.
		if (chars.length == 1) {
			chars[0] ^= 0x6c;
		}
		return chars;
	}

	// Second stage of decoding the string constants: a repeating five-value XOR key.
	private static String decode(char[] chars) {
		int i = 0;
		while (i < chars.length) {
			int key;
			// The key cycles with the index modulo 5: index 7 gives 7 % 5 = 2 and key 38, and
			// index 10 starts over at key 66.
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 108;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}
