package com.miroria.api.drawing2.gui;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Transferable carrying the image of a drag icon.
 * 
 */
class DragIconTransferable implements Transferable {
	private Image image;

	final DragIconTransferHandler handler;

	/**
	 * 
	 * @param dragIconTransferHandler the handler providing the data flavor
	 * @param ti the drag icon whose image is transferred
	 */
	DragIconTransferable(DragIconTransferHandler dragIconTransferHandler,
		DragIcon ti) {
		super();
		handler = dragIconTransferHandler;
		image = ti.image;
	}

	/**
	 * Get the transfer data.
	 */
	@Override
	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException {
		if(DragIcon.stateFlag == false) {
			if (isDataFlavorSupported(flavor)) {
				return image;
			} else {
				throw (new UnsupportedFlavorException(flavor));
			}
		}

		return image;
	}

	/**
	 * Get the data flavors.
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {handler.imageFlavor};
	}

	/**
	 * Determine whether flavor is supported.
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return handler.imageFlavor.equals(flavor);
	}
}
