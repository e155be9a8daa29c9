package com.miroria.api.data;

/**
 * Class to hold the composition of a reportField
 * <p/>
 */
class Descriptor
{
	String name;
	boolean active;
	String label;
	int size;
	int index;
	boolean locked;

	/**
	 * Constructor
	 *
	 * @param Sn - the name of the Descriptor
	 */
	Descriptor(String Sn)
	{
		name = Sn;
	}

}
