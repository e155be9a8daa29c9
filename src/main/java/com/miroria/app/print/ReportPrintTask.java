package com.miroria.app.print;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AFileChooser;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.ExtensionFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JFileChooser;

/**
 * Task to load records, create the reports and then print, save, e-mail or fax them
 */
class ReportPrintTask extends Thread {

	ReportPrinter printer;

	final boolean autoPrint;

	final ReportPrinter target;

	@Override
	public void run() {

		try {
			// Create an array list of non NULL documents
			ArrayList<PFDocument> reportDocuments = new ArrayList<>();

			// Also create an array of record IDs for host system processing
			HashSet<Long> updatedRecords = new HashSet<>();

			// Create Reports
			int mode = target.reportSelector.getMode();

			// Loop through all files selected
			for (final Iterator i = target.reportSelector.getFiles(); i.hasNext(); ) {

				// Get the report descriptor
				final ReportDescriptor desc = (ReportDescriptor) i.next();

				// Read the report
				final boolean readOK = target.read(desc.getFilename());

				if (readOK) {

					// Pass the description to the reportPrinter
					target.mailSubject = desc.getDescription();

					// Pass the correspondent record indices to the reportPrinter
					target.pageRecordIndexes = target.reportSelector.getCorrespondents();

					final int max = target.pageRecordIndexes.size();

					// Set record for report
					if (max > 0) {

						// Get the 1st correspondent
						final int pri = target.pageRecordIndexes.get(0).intValue();

						if (pri <= 0) {

							// Set current record at origin
							target.recordTree.setCurrentRecord(STRINGS[7], -1);
						} else {

							// Load the correspondent record
							target.recordTree.loadRecord(STRINGS[7], pri);
						}
					}

					// Preview the report, then continue as a normal print
					if (mode == 2) {

						// Create current report and close file
						target.createReport();

						// Hide splash before show.
						Printer.hideSplash();

						try {
							final boolean ret = target.report.getDocument().printPreview(target.recordTree);
							if (!ret) return;
						} catch (final Exception e) {
							ErrorReport.process(e);
						} finally {
							// Trigger printer close event
							if (target.listeners != null && target.listeners.size() > 0) {
								for (final Iterator j = target.listeners.iterator(); j.hasNext(); ) {
									final ReportPrinterListener l = (ReportPrinterListener) j.next();
									if (l != null) l.event(printer, ReportPrinterListener.EventType.PRINT_PREVIEW_CLOSE);
								}
							}
						}

						mode = 1;
					}

					// Print or fax the report, once per correspondent if it defines correspondents
					if (mode == 1 || mode == 5) {

						final boolean hasCorrespondents = desc.hasCorrespondents();

						// Loop through all correspondents
						if (hasCorrespondents && target.pageRecordIndexes.size() > 0) {
							for (target.currentIndex = 0; target.currentIndex < target.pageRecordIndexes.size(); target.currentIndex++) {

								// Get current record
								final int ind = target.pageRecordIndexes.get(target.currentIndex).intValue();

								// set current record
								if (ind <= 0) {
									target.recordTree.setCurrentRecord(STRINGS[7], -1);

									// add record of 0
									updatedRecords.add((long) ind);
								} else {
									target.recordTree.loadRecord(STRINGS[7], ind);

									final Variable fax = target.recordTree.get(STRINGS[5], null);
									if (mode == 5) {

										// Don't add the correspondent without a fax.
										if (fax == null) continue;

										// Add correspondent to list if not already added
										final boolean alreadyAdded = target.recordList.contains(target.pageRecordIndexes.get(target.currentIndex));
										if (!alreadyAdded) target.recordList.add(target.pageRecordIndexes.get(target.currentIndex));
									}

									// Add the record id of this correspondent
									if (AGlobal.getHostSystem() != null) {
										final Variable id = target.recordTree.get(STRINGS[10], null);
										if (id != null) updatedRecords.add((long) id.toDouble());
									}
								}

								addDocument(reportDocuments, desc);
							}
						} else {

							// Add this document to the list of documents to print.
							addDocument(reportDocuments, desc);
						}
					}

					if (mode == 3) {

						target.emailReport(desc);
					}

					// Save the report to a PDF file
					if (mode == 4) {

						target.report = target.createReport();

						// Hide splash before show.
						Printer.hideSplash();

						final String path = desc.getFilename();
						int inx;
						final String name = target.replaceTokens(target.fileNamePattern, path);
						String fname;
						if (target.useMachineProperty) {

							// Allow user to change save file name
							final AFileChooser fc = new AFileChooser();

							// Create the directory if it does not exist
							final File dir = new File(target.machineProperty, name + STRINGS[1]).getParentFile();
							if (!dir.exists()) dir.mkdir();

							// Set file
							fc.setSelectedFile(new File(target.machineProperty, name + STRINGS[1]));

							// Set file filter
							final ExtensionFileFilter filter = new ExtensionFileFilter(STRINGS[3]);
							filter.setDescription(STRINGS[4]);
							fc.setFileFilter(filter);

							// Prompt user
							final int opt = fc.showSaveDialog(AGlobal.getFrame());
							if (opt != JFileChooser.APPROVE_OPTION) return;

							// Continue saving
							final File file = fc.getSelectedFile();
							fname = file.getAbsolutePath();

							// Remember the chosen directory as a machine property
							target.machineProperty = file.getParent();
							AProperties.setMachineProperty(STRINGS[8], target.machineProperty);
						} else {

							// Create automatic name
							final File newFile = new File(target.machineProperty, name);
							fname = newFile.getPath();
						}

						// Add the extension if the file name has none
						inx = fname.lastIndexOf('\\');
						final int ind = fname.lastIndexOf('/');
						inx = ind > inx ? ind : inx;
						inx = inx < 0 ? 0 : inx;
						final String fn = fname.substring(inx + 1);
						inx = fn.indexOf('.');
						if (inx < 0) fname += STRINGS[1];

						// Save to PDF
						final File file = new File(fname);
						if (!file.exists())
							target.report.getDocument().printPDF(fname);
						else
							ErrorReport.write(fname + STRINGS[0], STRINGS[11]);
					}
				}
			}

			// Print the report(s)
			if (mode == 1) {

				final int count = reportDocuments.size();

				if (count > 0) {

					// Hide splash before show.
					Printer.hideSplash();

					final boolean printOK = PFDocument.print(reportDocuments.iterator(), autoPrint);

					// If we successfully printed then tell host system
					if (printOK) {

						final HostSystem host = AGlobal.getHostSystem();
						if (host != null) host.reportPrinted(updatedRecords);
					}

					if (mode == 1) {

						if (reportDocuments.size() > 0) {

							// Check for PDF folder
							if (AProperties.get(STRINGS[9], STRINGS[6]).equalsIgnoreCase(STRINGS[2]) && AProperties.get(STRINGS[8], "").trim().length() > 0) {
								for (final Iterator d = reportDocuments.iterator(); d.hasNext(); ) {

									final PFDocument pfDoc = (PFDocument) d.next();

									final String docName = pfDoc.getDocumentName();
									final String namePDF = target.replaceTokens(target.fileNamePattern, docName);
									final File pdfFile = new File(AProperties.get(STRINGS[8], ""), namePDF);

									String fname = pdfFile.getPath();

									// Add the extension if the file name has none
									int inx = fname.lastIndexOf('\\');
									final int ind = fname.lastIndexOf('/');

									inx = ind > inx ? ind : inx;

									inx = inx < 0 ? 0 : inx;
									final String fn = fname.substring(inx + 1);

									inx = fn.indexOf('.');
									if (inx < 0) fname += STRINGS[1];

									// Save Report to PDF
									final File svFile = new File(fname);
									if (!svFile.exists())
										pfDoc.printPDF(fname);
									else
										ErrorReport.write(fname + STRINGS[0], STRINGS[11]);
								}
							}
						}
					}
				}
			}

			// Create Faxes
			if (mode == 5) {

				if (reportDocuments.size() > 0) {

					// Hide splash before show.
					Printer.hideSplash();

					// Prompt to fax
					final FaxDialog dialog = new FaxDialog(reportDocuments, target.recordList, target.recordTree);
					if (dialog.showDialog()) {
						final HostSystem host = AGlobal.getHostSystem();
						if (host != null) host.reportPrinted(updatedRecords);
					}
				}
			}
		} catch (final Throwable t) {

			ErrorReport.process(t, STRINGS[11]);
		} finally {

			// Hide splash before show.
			Printer.hideSplash();
		}
	}

	// Creates a report and adds its document to the list of documents to print
	private void addDocument(ArrayList<PFDocument> reportDocuments, ReportDescriptor desc) {

		target.createReport();
		target.report.getDocument().setDocumentName(desc.getFilename());
		target.report.getDocument().setPrinterName(desc.getPrinter());
		reportDocuments.add(target.report.getDocument());
	}

	// Constructor
	ReportPrintTask(ReportPrinter rp, ReportPrinter t, boolean auto) {

		target = rp;
		autoPrint = auto;
		this.printer = t;

	}

	private static final String[] STRINGS = new String[12];

	static {
		// Encoded texts, decoded once when the class is loaded
		final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			STRINGS[n] = decode(encoded[n]);
		}
	}

	private static String decode(String s) {
		final char[] chars = s.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			final int key;
			switch (n % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 61;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}

}
