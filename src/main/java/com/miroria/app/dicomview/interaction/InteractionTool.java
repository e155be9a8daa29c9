package com.miroria.app.dicomview.interaction;

import com.miroria.app.dicomview.DCMViewport;

import javax.swing.Icon;

/**
 * @purpose This is the interface that the interaction tools (eg., zoom) implement
 **/
public interface InteractionTool
{
	//The user selected the tool in the UI. Attach the tool to the viewport passed as parameter
	public void activate(DCMViewport pan);

	//Reset the state of the tool using the viewport passed in as parameter
	public void reset(DCMViewport pan);

	//Deactivate the tool. This will be called if the user selects another tool
	public void deActivate();

	//Return an icon to display on the application button bar for the tool
	public Icon getIcon();

}
