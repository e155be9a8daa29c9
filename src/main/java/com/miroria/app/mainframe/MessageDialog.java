package com.miroria.app.mainframe;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the message kept with a patient record when the record is opened,
 * and lets the user write it from the Record menu (editable). The text is
 * limited to 4000 characters by LimitedPlainDocument.
 */
public class MessageDialog extends JDialog implements ActionListener
{
	/** The record field that holds the message. */
	static final String MESSAGE_FIELD = "message";

	final RecordTree recordTree;
	final boolean editable;
	final JTextArea messageArea = new JTextArea(10, 40);
	final JButton okButton = new JButton("OK");
	final JButton clearButton = new JButton("Clear");
	final JButton cancelButton = new JButton("Cancel");

	public MessageDialog(Frame owner, RecordTree recordTree, boolean editable)
	{
		super(owner, "Message", true);
		this.recordTree = recordTree;
		this.editable = editable;
		messageArea.setDocument(new LimitedPlainDocument(this));
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setEditable(editable);
		Variable message = recordTree.get(MESSAGE_FIELD, (String)null);
		if(message != null)
		{
			messageArea.setText(message.toString());
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		okButton.addActionListener(this);
		if(editable)
		{
			buttons.add(clearButton);
			buttons.add(cancelButton);
			clearButton.addActionListener(new ClearMessageListener(this));
			cancelButton.addActionListener(this);
		}
		JScrollPane scroller = new JScrollPane(messageArea);
		scroller.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		addWindowListener(new DialogOpenedAdapter(this));
		pack();
		setLocationRelativeTo(owner);
	}

	/** Whether the record holds a message to show. */
	public static boolean hasMessage(RecordTree recordTree)
	{
		if(recordTree == null)
		{
			return false;
		}
		Variable message = recordTree.get(MESSAGE_FIELD, (String)null);
		return message != null && message.toString().trim().length() > 0;
	}

	/** Called once the dialog is shown: the focus goes to the text or the OK button. */
	void onOpened()
	{
		if(editable)
		{
			messageArea.requestFocus();
		}
		else
		{
			okButton.requestFocus();
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == okButton && editable)
		{
			recordTree.store(MESSAGE_FIELD, messageArea.getText(), true);
		}
		setVisible(false);
		dispose();
	}
}
