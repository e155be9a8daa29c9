// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: ReleaseRequest, the A-RELEASE-RQ that ends an association in order.
package com.archimed.dicom.network;

/** Asks the peer to end the association; it answers with a ReleaseResponse. */
public class ReleaseRequest extends ULServiceMessage {

    public ReleaseRequest() {
    }

    @Override
    public int getMessageType() {
        return A_RELEASE_RQ;
    }

    @Override
    public String toString() {
        return "A-RELEASE-RQ";
    }
}
