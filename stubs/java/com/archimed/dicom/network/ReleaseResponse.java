// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: ReleaseResponse, the A-RELEASE-RP that confirms the end of an association.
package com.archimed.dicom.network;

/** Confirms a ReleaseRequest. */
public class ReleaseResponse extends ULServiceMessage {

    public ReleaseResponse() {
    }

    @Override
    public int getMessageType() {
        return A_RELEASE_RP;
    }

    @Override
    public String toString() {
        return "A-RELEASE-RP";
    }
}
