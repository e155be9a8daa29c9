package com.miroria.api.utils;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;

/**
 * ResourceUnpacker for packages contained in URLClassLoader
 * 
 */

public class URLResourceUnpacker extends ResourceUnpacker
{

    /**
     * Creates a new instance of URLResourceUnpacker
     * @param classLoader The ClassLoader object to use for 
     * Unpacking the Resources
     */
    public URLResourceUnpacker(URLClassLoader classLoader)
    {
        super(classLoader);					
    }
		
    /**
     * Unpacks Resources from the given source paths based on the 
     * class path
     * @param packageName The name of the source package used to
     * locate the Resources
     * @param overwrite flag designating whether or not 
     * to overwrite pre-existent Resources
     * @throws Exception indicating that a failure occured
     * trying to retrieve valid absolute paths for the source file
     */
    public void unpackPath(String packageName, boolean overwrite) 
    throws Exception, IOException
    {
        URL packageURL = toURL(packageName);
        String absolutePath = packageURL.getFile();
				
        ClassLoader cl = super.classLoader;
        if(cl instanceof URLClassLoader)								
            cl = super.classLoader;
        else
        	return;
								
			URL[] urls = ((URLClassLoader)cl).getURLs();
											
			for(int i = 0; i < urls.length; i++)
			{
				if(absolutePath.contains(urls[i].getFile()))
				{
					if(urls[i].getFile().endsWith(lookupStrings[2]))
	            	{
	            		Enumeration entries = ((JarURLConnection)packageURL.openConnection()).getJarFile().entries();
	            	
	            		while(entries.hasMoreElements())
	            		{
	        	    		JarEntry jarEntry = (JarEntry)entries.nextElement();
	        	    		
	        	    		if(!jarEntry.isDirectory() && jarEntry.getName().contains(packageName))
	        	    		{
	        	    			unpack(jarEntry.getName(), packageName, overwrite);
	        	    		}	
	            		}		    	
	                }
	            	else if(urls[i].getProtocol().equals(lookupStrings[0]))
	            	{
	            		File f = new File(absolutePath);
	            		
	            		if(f.isDirectory())
	            			failOnDirectory(new File(urls[i].getFile()));
	            		else if(f.isFile())            		
	            			unpack(absolutePath, urls[i].getFile(), overwrite);
	            		else
	            			throw new Exception(lookupStrings[1]);
	            		
	            	}
					// only the first class path entry containing the path is handled
					break;
				}
							
			}		
    }
		/*
     * Directories cannot be unpacked; always fails.
     * 
     */
    private static void failOnDirectory(File file) 
    throws Exception
    {
    	throw new Exception(lookupStrings[3]);
		}

    private static final String[] lookupStrings;

    static
    {
        // each string is stored XOR-ed with a repeating five-character key
        final String[] encoded = {"", "", "", ""};
        final char[] keys = {'|', '\'', 'u', 'L', '\24'};
        final String[] lookupStringsImp = new String[encoded.length];

        for (int index = 0; index < encoded.length; index++)
        {
            char[] comp = encoded[index].toCharArray();

            for (int iterator = 0; iterator < comp.length; iterator++)
            {
                comp[iterator] = (char) (comp[iterator] ^ keys[iterator % keys.length]);
            }

            lookupStringsImp[index] = new String(comp).intern();
        }

        lookupStrings = lookupStringsImp;
    }

} // end class URLResourceUnpacker
