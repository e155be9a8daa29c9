/*
 * Callback used by AlokaMeasurement.main: each dataReceived prints a fixed message, dumps the
 * measurement and returns true.
 */
package com.miroria.api.mdata.aloka;

import com.miroria.api.mdata.MeasurementUser;

class AlokaUser implements MeasurementUser
{
    AlokaMeasurement measurement;
    private static final String message;

    AlokaUser(AlokaMeasurement measurement)
    {
        this.measurement = measurement;
    }

    @Override
    public boolean dataReceived()
    {
        System.out.println(message);
        measurement.dump();
        return true;
    }
    
    static
    {
    	// message is built once, when the class loads, by XORing each character with a key chosen
    	// by its position modulo 5.
    	String s = "";
    	char ac[] = s.toCharArray();
    	int i = 0;
    	// each character is decoded while in range
    	while (i < ac.length)
    	{
    		int j;
    		switch(i % 5)
    		{
    		case 0: // '\0'
    			j = 105;
    			break;

    		case 1: // '\001'
    			j = 50;
    			break;

    		case 2: // '\002'
    			j = 11;
    			break;

    		case 3: // '\003'
    			j = 53;
    			break;

    		default:
    			j = 53;
    			break;
    			
    		}
    		ac[i] = (char)(ac[i] ^ j);
    		i++;
    	}
    	s = new String(ac).intern();
    	message = s;
    }
}
