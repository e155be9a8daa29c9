// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: Dimse, a DIMSE message (command and data set) in a presentation context, as P-DATA-TF carries it.
package com.archimed.dicom.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

/**
 * A DIMSE message: a command and, if the command says so, a data set, in a presentation
 * context. A received message keeps its data set coded until getDataSet decodes it.
 */
public class Dimse extends ULServiceMessage {

    private final int presentationContextId;
    private final Command command;
    private DicomObject dataSet;
    private byte[] codedDataSet;
    private int transferSyntax;

    /** A message to send: the data set may be null. */
    public Dimse(int presentationContextId, Command command, DicomObject dataSet) {
        this.presentationContextId = presentationContextId;
        this.command = command;
        this.dataSet = dataSet;
    }

    /** A received message whose data set (if any) is coded in the transfer syntax. */
    Dimse(int presentationContextId, Command command, byte[] codedDataSet, int transferSyntax) {
        this(presentationContextId, command, null);
        this.codedDataSet = codedDataSet;
        this.transferSyntax = transferSyntax;
    }

    public Command getCommand() {
        return command;
    }

    public int getPresentationContextId() {
        return presentationContextId;
    }

    /** The data set, or null when the message has none. */
    public DicomObject getDataSet() throws IOException, DicomException {
        if (dataSet == null && codedDataSet != null) {
            DicomObject decoded = new DicomObject();
            decoded.readDataSet(new ByteArrayInputStream(codedDataSet), transferSyntax);
            dataSet = decoded;
        }
        return dataSet;
    }

    /** The coded bytes of a received data set (in the presentation context's transfer syntax), or null. */
    public InputStream getDataSetInputStream() {
        return codedDataSet == null ? null : new ByteArrayInputStream(codedDataSet);
    }

    @Override
    public int getMessageType() {
        return P_DATA_TF;
    }

    @Override
    public String toString() {
        return "P-DATA-TF context " + presentationContextId + ", " + command
                + (codedDataSet != null ? ", data set of " + codedDataSet.length + " bytes"
                        : dataSet != null ? ", with data set" : "");
    }
}
