package com.miroria.app.datascreen;

/**
 * An auxiliary mapping class.
 */
class RiskOrdinalMap {
    static final int[] ordinals = new int[RiskType.values().length];

static
{
	try
	{
		ordinals[RiskType.RISK1.ordinal()] = 1;
	}
	catch (NoSuchFieldError ex) { /* Do Nothing */ }

	try
	{
		ordinals[RiskType.RISK2.ordinal()] = 2;
	}
	catch (NoSuchFieldError ex) { /* Do Nothing */ }

	try
	{
		ordinals[RiskType.RISKCERVIX.ordinal()] = 3;
	}
	catch (NoSuchFieldError ex) { /* Do Nothing */ }

	try
	{
		ordinals[RiskType.RISK2B.ordinal()] = 4;
	}
	catch (NoSuchFieldError ex) { /* Do Nothing */ }

	try
	{
		ordinals[RiskType.RISKMASS.ordinal()] = 5;
	}
	catch (NoSuchFieldError ex) { /* Do Nothing */ }
}
}
