package com.miroria.app.mainframe;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** Refreshes the frame's model whenever the internal frame becomes activated */

class FrameActivationAdapter extends InternalFrameAdapter
{
final ArchiveDiffFrame frame;

FrameActivationAdapter(ArchiveDiffFrame frame)
	{
	this.frame = frame;
	}

@Override
public void internalFrameActivated(InternalFrameEvent e)
	{
	frame.model.reload();
	}
}
