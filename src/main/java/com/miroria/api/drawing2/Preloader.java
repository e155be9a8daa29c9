/*
 * Loads a fixed list of property, tool and AVG classes ahead of use by touching each class and
 * building one throwaway instance of it, then records that the pass finished. load runs every step
 * each time it is called, and isLoaded only tells whether some call has reached its end.
 */
package com.miroria.api.drawing2;

import com.miroria.api.drawing2.core.avg.AVGLayer;
import com.miroria.api.drawing2.core.avg.AVGNode;
import com.miroria.api.drawing2.core.avg.properties.ClipartProp;
import com.miroria.api.drawing2.core.avg.properties.ColorProp;
import com.miroria.api.drawing2.core.avg.properties.FillMethodProp;
import com.miroria.api.drawing2.core.avg.properties.FontProp;
import com.miroria.api.drawing2.core.avg.properties.StrokeProp;
import com.miroria.api.drawing2.core.avg.tools.ArrowTool;
import com.miroria.api.drawing2.core.avg.tools.ClipartTool;
import com.miroria.api.drawing2.core.avg.tools.ClosedPathTool;
import com.miroria.api.drawing2.core.avg.tools.EllipseTool;
import com.miroria.api.drawing2.core.avg.tools.FreehandTool;
import com.miroria.api.drawing2.core.avg.tools.GeneralPathTool;
import com.miroria.api.drawing2.core.avg.tools.LineTool;
import com.miroria.api.drawing2.core.avg.tools.PointerTool;
import com.miroria.api.drawing2.core.avg.tools.TextTool;
import com.miroria.api.drawing2.xml.XMLSerializableImpl;

public class Preloader {
	/**
	 * This is set only after every instantiate call has returned, so it stays false if a
	 * constructor throws an unchecked exception.
	 */
	private static boolean bloaded = false;
	
	public static void load() {
	    instantiate(ClipartProp.class); 
	    instantiate(ColorProp.class);
	    instantiate(FillMethodProp.class);
	    instantiate(FontProp.class);
	    instantiate(StrokeProp.class);
	    
	    instantiate(ClipartTool.class);
	    instantiate(ClosedPathTool.class);
	    instantiate(EllipseTool.class);
	    instantiate(FreehandTool.class);
	    instantiate(GeneralPathTool.class);
	    instantiate(LineTool.class);
	    instantiate(PointerTool.class);
	    instantiate(TextTool.class);
	    instantiate(ArrowTool.class);
	    instantiate(AVGLayer.class);
	    instantiate(AVGNode.class);
	    
		bloaded = true;
	}
	
	public static boolean isLoaded() {
		return bloaded;
	}
	
	/**
	 * Creating an instance also initializes the class, so its static initializers run here rather
	 * than on its first real use.
	 */
	private static void instantiate(Class<? extends XMLSerializableImpl> clazz) {
		// touch the class so that it gets loaded and initialized
		clazz.getInterfaces();
		// create one instance of it, ignoring failures
		try {
			// Class.newInstance needs an accessible no-argument constructor, and classes without
			// one fall into the two empty catches, while anything the constructor itself throws
			// passes straight out of load.
			clazz.newInstance();
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
	}
}
