/*
 * Assigns the current user's name, taken from the global user, to the result.
 */
package com.miroria.api.calculator;

import com.miroria.api.utils.AGlobal;

class CurrentUserNameFunction implements Function
{
	@Override
	public boolean execute(String data, Variable result) throws CalcException
	{
		result.Assign(AGlobal.getCurrentUser().getUserName());
		return true;
	}
	
}
