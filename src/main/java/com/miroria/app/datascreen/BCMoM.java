/*
 * A calculator function that asks Risk1Handler for the value of the given code on the variable's
 * record tree. It stores that value only when it is positive.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.CalcException;
import com.miroria.api.calculator.Function;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.risk.Risk1Handler;

public class BCMoM
	implements Function
{
	private static final String errorContext = decode("");

	/** Decodes a string stored in obfuscated form. */
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			int key;

			switch (i % 5)
			{
				case 0: key = 8; break;
				case 1: key = 63; break;
				case 2: key = 49; break;
				case 3: key = 99; break;
				default: key = 126; break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	@Override
	public boolean execute(String code, Variable var)
		throws CalcException
	{
		RecordTree dataModel = var.getData();

		// The no-argument Assign runs before the lookup, so a zero, negative or failed result
		// leaves var as that call set it.
		var.Assign();

		try
		{
			Risk1Handler r1handler = new Risk1Handler(dataModel);

			double mom = r1handler.getMoM(code);

			if (mom > 0.)
				var.Assign(mom);
		}
		catch (Exception ex)
		{
			// Errors are reported with this class's context and swallowed, and the method still
			// returns true.
			ErrorReport.process(ex, errorContext);
		}

		return true;
	}
}
