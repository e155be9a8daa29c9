/*
 * Declares four parameterless accessors returning double, supplied by implementers.
 */
package org.telralin;

public interface PDFCalc {
	public double getPdf21();
	public double getPdf18();
	public double getPdf13();
	public double getPdfU();
}
