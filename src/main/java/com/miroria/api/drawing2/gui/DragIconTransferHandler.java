package com.miroria.api.drawing2.gui;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A <em>TransferHandler</em> to manage the transfer mechanism associated with
 * <em>DragIcon</em> operations such as moving or copying icons.  Assigning this
 * <em>TransferHandler</em> to <em>DragIcon</em>s lets their images be dragged
 * from one icon and dropped onto another.
 */
public class DragIconTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 3198058339555093801L;

	DataFlavor imageFlavor=DataFlavor.imageFlavor;
	DragIcon sourceIcon;
	boolean dragging;
	
	private static final String[] errorMessages;

	static {
		String[] encoded={"", ""};
		String[] errMsgs=new String[encoded.length];
		for (int index=0; index<encoded.length; index++) {
			char[] msgArray=encoded[index].toCharArray();
			for (int i=0; i<msgArray.length; i++)
				msgArray[i]^=(i%5==0)?42:((i%5==1)?108:((i%5==2)?123:((i%5==3)?1:68)));
			errMsgs[index]=new String(msgArray).intern();
		}
		errorMessages=errMsgs;
	}

	@Override
	public boolean importData(JComponent c, Transferable t) {
		if (!canImport(c, t.getTransferDataFlavors()))
			return false;

		DragIcon destIcon=(DragIcon)c;

		// dropping an icon onto itself changes nothing
		if (sourceIcon==destIcon) {
			dragging=false;
			return true;
		}
		try {
			Object transferData=t.getTransferData(imageFlavor);
			destIcon.setImage((Image)transferData);
			return true;
		} catch (UnsupportedFlavorException ufe) {
			System.out.println(errorMessages[0]);
		} catch (IOException ieo) {
			System.out.println(errorMessages[1]);
		}

		// if we got here, we failed!
		return false;
	}

	// remember the icon being dragged so that a move can clear it afterwards
	@Override
	protected Transferable createTransferable(JComponent c) {
		sourceIcon=(DragIcon)c;
		dragging=true;
		return new DragIconTransferable(this, sourceIcon);
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	@Override
	protected void exportDone(JComponent c, Transferable data, int action) {
		if (dragging && action==MOVE) {
			sourceIcon.setImage(null);
		}
		sourceIcon=null;
	}

	// accept only image data
	@Override
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		boolean flag=false;
		for (int i = 0; i < flavors.length; i++) {
			flag=imageFlavor.equals(flavors[i]);
			if (flag)
				break;
		}
		return flag;
	}
}
