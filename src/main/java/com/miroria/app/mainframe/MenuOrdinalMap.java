package com.miroria.app.mainframe;

/* Maps MainMenuItem constants to the case numbers of a switch() statement */

class MenuOrdinalMap
{
static final int[] map;

static
	{
	// initialize the map
	map = new int[MainMenuItem.values().length];
	try
		{
		map[MainMenuItem.SELECT_PATIENT.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }
	try
		{
		map[MainMenuItem.QUERY.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }
	try
		{
		map[MainMenuItem.AUDIT.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }
	try
		{
		map[MainMenuItem.DIARY.ordinal()] = 4;
		} catch (NoSuchFieldError ex) { }
	try
		{
		map[MainMenuItem.SETUP.ordinal()] = 5;
		} catch (NoSuchFieldError ex) { }
	try
		{
		map[MainMenuItem.EXIT.ordinal()] = 6;
		} catch (NoSuchFieldError ex) { }
	}

} // MenuOrdinalMap
