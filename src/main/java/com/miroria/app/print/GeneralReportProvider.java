package com.miroria.app.print;

import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.framework.report.CreationParameters;
import com.miroria.api.framework.report.ReportGenerator;
import com.miroria.api.framework.report.ReportProvider;
import com.miroria.api.framework.report.ReportUnavailableException;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.app.datascreen.DataFrame;

import java.io.OutputStream;

/**
 * this is the factory for all report objects.
 */
public class GeneralReportProvider implements ReportProvider
{
	
	/**
	 * create a report object without a data frame or creation parameters.
	 * @param tree the associated data tree containing report values
	 * @param name the report name
	 * @throws ReportUnavailableException if the report cannot be read
	 */
	@Override
	public ReportGenerator createReport (RecordTree tree, String name)
			throws ReportUnavailableException
	{
		return createReport (null, tree, name, null);
	}
	
	@Override
	public ReportGenerator createReport (DFrame dataFrame, RecordTree tree, String name, CreationParameters params)
			throws ReportUnavailableException
	{
		PFDocument doc;
		ReportPrinter printer;
		if (dataFrame instanceof DataFrame)
			printer = new ReportPrinter ((DataFrame)dataFrame, tree, tree.getCalculator ());
		else
			printer = new ReportPrinter (tree, tree.getCalculator ());
		if (!Printer.skipChecks && params != null) {
			printer.setPrintImages (params.printImages);
			printer.setPrintCharts (params.printCharts);
			if (params.printCharts) {
				ChartSelector selector = printer.setUseAlternateChartSelector ();
				selector.load (tree);
				selector.setVisible (true);
			}
		}
		if (Printer.skipChecks ? params.printCharts : printer.read (name))
			doc = printer.createReport ().getDocument ();
		else
			throw new ReportUnavailableException (unavailableMessage + name);
		return new GeneralReport (doc);
	}
	
	/**
	 * a report generator writing out a PFDocument
	 */
	public class GeneralReport implements ReportGenerator
	{
		/**
		 * constructor
		 * @param document the PFDocument used for printing
		 */
		protected GeneralReport (PFDocument document)
		{
			this.document = document;
		}
		
		/**
		 * generate HTML for the current document
		 * @param p the output stream to which the report will be written
		 */
		@Override
		public void generateHTML (OutputStream p) throws Exception
		{
			document.printHTML (p);
		}
		
		/**
		 * generate PDF for the current document
		 * @param p the output stream to which the report will be written
		 */
		@Override
		public void generatePDF (OutputStream p) throws Exception
		{
			document.printPDF (p);
		}
		
		/**
		 * generate plain text for the current document
		 * @param p the output stream to which the report will be written
		 */
		@Override
		public void generateText (OutputStream p) throws Exception
		{
			document.printTXT (p);
		}
		
		/** the actual document
		 */
		PFDocument document = null;
	}
	
	static private final String unavailableMessage;
	static {
		unavailableMessage = decode ("");
	}
	
	/**
	 * undoes the character masking of a string constant
	 */
	private static String decode (String text)
	{
		char[] chars = text.toCharArray ();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 101;
				break;
			case 1:
				mask = 56;
				break;
			case 2:
				mask = 83;
				break;
			case 3:
				mask = 44;
				break;
			default:
				mask = 54;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String (chars).intern ();
	}
}
