package com.miroria.api.utils;

import com.miroria.api.data.RecordTree;

/**
 * Provides methods for other classes to obtain information about the application
 * without directly subscribing to the framework.
 */
public interface ApplicationInformationProvider
{
/**
 * Indicates of the user is logged in and in AUTO_CLOSE_MODE
 *
 * @return a boolean indicate mode.
 */
    public boolean isCurrentlyAutoCloseMode();

	/**
	 * Accesses the RecordTree of the active user's application.
	 */
	public RecordTree getCurrentRecordTree();
    
}
