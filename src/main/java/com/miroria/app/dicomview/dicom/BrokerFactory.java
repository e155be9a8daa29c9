package com.miroria.app.dicomview.dicom;

import com.miroria.api.utils.ImageArchiveType;
import com.miroria.app.dicomview.Broker;

public class BrokerFactory
{
	/**
	 * Creates the broker for the current image archive type.  
	 * @return The appropriate broker 
	 */
	public static Broker getBroker()
	{
		Broker retVal = null;
		switch(ImageArchiveTypeIndex.ordinals[ImageArchiveType.getCurrentType().ordinal()])
		{
			default:
				retVal = new DicomBroker();
				break;
			
			/** Creating the FileBroker */
			case 3: 
				retVal = new FileBroker();
				break;
			case 2:
				retVal = new MiroriaBroker();
				break;
			/** Creating the DicomBroker */
			case 1:
				retVal = new DicomBroker();
				break;
		}
		
		return retVal;
	}
}
