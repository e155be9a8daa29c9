// Part of the stand-in for the commercial DICOM toolkit com.archimed.dicom.network: what the A-ASSOCIATE messages (Request and its Response) hold in common.
package com.archimed.dicom.network;

import com.archimed.dicom.Jdt;

/**
 * An A-ASSOCIATE message: the request and its answers. The request and the acceptance carry the
 * called and calling AE titles, the largest PDU taken and the implementation of their side.
 */
abstract class AssociateMessage extends ULServiceMessage {

    private String calledTitle = "ANY-SCP";
    private String callingTitle = "ANY-SCU";
    private int maxPduSize = 16384;
    private String implementationClassUID = Jdt.getImplementationClassUID();
    private String implementationVersionName = Jdt.getImplementationVersionName();

    public String getCalledTitle() {
        return calledTitle;
    }

    public void setCalledTitle(String title) {
        this.calledTitle = title;
    }

    public String getCallingTitle() {
        return callingTitle;
    }

    public void setCallingTitle(String title) {
        this.callingTitle = title;
    }

    /** The largest P-DATA PDU this side takes (0: no limit). */
    public int getMaxPduSize() {
        return maxPduSize;
    }

    public void setMaxPduSize(int size) {
        this.maxPduSize = size;
    }

    public String getImplementationClassUID() {
        return implementationClassUID;
    }

    public String getImplementationVersionName() {
        return implementationVersionName;
    }

    void setImplementation(String classUID, String versionName) {
        this.implementationClassUID = classUID;
        this.implementationVersionName = versionName;
    }
}
