// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: Response, the answer to an association request (Acknowledge or Reject).
package com.archimed.dicom.network;

/** An answer to an association request: an Acknowledge or a Reject. */
public abstract class Response extends AssociateMessage {

    protected Response() {
    }
}
