// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: Command, the command set of a DIMSE message (C-ECHO, C-FIND, C-MOVE, C-STORE requests; C-ECHO and C-STORE responses).
package com.archimed.dicom.network;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.UID;
import com.archimed.dicom.UIDEntry;
import com.archimed.dicom.UnknownUIDException;

/**
 * A DIMSE command set: group 0000 attributes (DDict indices dCommandField, dMessageID,
 * dAffectedSOPClassUID, dStatus ...). The create methods make the commands of the C-ECHO,
 * C-FIND, C-MOVE and C-STORE services.
 */
public class Command extends DicomObject {

    public static final int C_STORE_RQ = 0x0001;
    public static final int C_STORE_RSP = 0x8001;
    public static final int C_GET_RQ = 0x0010;
    public static final int C_GET_RSP = 0x8010;
    public static final int C_FIND_RQ = 0x0020;
    public static final int C_FIND_RSP = 0x8020;
    public static final int C_MOVE_RQ = 0x0021;
    public static final int C_MOVE_RSP = 0x8021;
    public static final int C_ECHO_RQ = 0x0030;
    public static final int C_ECHO_RSP = 0x8030;
    public static final int C_CANCEL_RQ = 0x0FFF;

    public static final int PRIORITY_MEDIUM = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_LOW = 2;

    public static final int STATUS_SUCCESS = 0x0000;
    public static final int STATUS_CANCEL = 0xFE00;
    public static final int STATUS_PENDING = 0xFF00;
    public static final int STATUS_PENDING_WARNING = 0xFF01;

    /** The Command Data Set Type that says no data set follows. */
    public static final int NO_DATA_SET = 0x0101;

    public Command() {
    }

    public static Command createCEchoReq(int messageId) {
        Command c = new Command();
        c.put(DDict.dAffectedSOPClassUID, uid(com.archimed.dicom.SOPClass.Verification));
        c.put(DDict.dCommandField, C_ECHO_RQ);
        c.put(DDict.dMessageID, messageId);
        c.put(DDict.dCommandDataSetType, NO_DATA_SET);
        return c;
    }

    /** A C-STORE request for the instance (its identifier data set is the instance). */
    public static Command createCStoreReq(int messageId, String sopClassUid, String sopInstanceUid, int priority) {
        Command c = createCFindReq(messageId, sopClassUid, priority);
        c.put(DDict.dCommandField, C_STORE_RQ);
        c.put(DDict.dAffectedSOPInstanceUID, sopInstanceUid);
        return c;
    }

    /** A C-FIND request of the information model (a SOP class UID); the identifier follows as data set. */
    public static Command createCFindReq(int messageId, String sopClassUid, int priority) {
        Command c = new Command();
        c.put(DDict.dAffectedSOPClassUID, sopClassUid);
        c.put(DDict.dCommandField, C_FIND_RQ);
        c.put(DDict.dMessageID, messageId);
        c.put(DDict.dPriority, priority);
        c.put(DDict.dCommandDataSetType, 0);
        return c;
    }

    /** A C-MOVE request to send what the identifier (the data set) matches to the AE moveDestination. */
    public static Command createCMoveReq(int messageId, String sopClassUid, int priority, String moveDestination) {
        Command c = createCFindReq(messageId, sopClassUid, priority);
        c.put(DDict.dCommandField, C_MOVE_RQ);
        c.put(DDict.dMoveDestination, moveDestination);
        return c;
    }

    public static Command createCEchoRes(Command request, int status) {
        return response(request, C_ECHO_RSP, status);
    }

    public static Command createCStoreRes(Command request, int status) {
        Command c = response(request, C_STORE_RSP, status);
        Object instance = request.get(DDict.dAffectedSOPInstanceUID);
        if (instance != null) {
            c.put(DDict.dAffectedSOPInstanceUID, instance);
        }
        return c;
    }

    private static Command response(Command request, int field, int status) {
        Command c = new Command();
        Object sopClass = request.get(DDict.dAffectedSOPClassUID);
        if (sopClass != null) {
            c.put(DDict.dAffectedSOPClassUID, sopClass);
        }
        c.put(DDict.dCommandField, field);
        c.put(DDict.dMessageIDBeingRespondedTo, request.get(DDict.dMessageID));
        c.put(DDict.dCommandDataSetType, NO_DATA_SET);
        c.put(DDict.dStatus, status);
        return c;
    }

    /** The command field: C_ECHO_RQ, C_STORE_RQ, C_FIND_RSP ... */
    public int getCommandType() {
        return number(DDict.dCommandField);
    }

    /** The constant of the affected SOP class (a UID the table lacks gets one); -1 when there is none. */
    public int getAffectedSOPClass() {
        Object uid = get(DDict.dAffectedSOPClassUID);
        if (uid == null) {
            return -1;
        }
        return UID.lookupOrAdd(uid.toString(), UIDEntry.SOP_CLASS).getConstant();
    }

    public int getMessageID() {
        return number(DDict.dMessageID);
    }

    public int getMessageIDBeingRespondedTo() {
        return number(DDict.dMessageIDBeingRespondedTo);
    }

    public int getStatus() {
        return number(DDict.dStatus);
    }

    /** Whether a data set follows the command. */
    public boolean hasData() {
        Object type = get(DDict.dCommandDataSetType);
        return type instanceof Number && ((Number) type).intValue() != NO_DATA_SET;
    }

    private int number(int dname) {
        Object value = get(dname);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    /** Sets an attribute that the command's own making gives a fitting value. */
    void put(int dname, Object value) {
        try {
            set(dname, value);
        } catch (DicomException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static String uid(int constant) {
        try {
            return UID.getUIDEntry(constant).getValue();
        } catch (UnknownUIDException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return String.format("command 0x%04X, message %d", getCommandType(),
                getCommandType() >= 0x8000 ? getMessageIDBeingRespondedTo() : getMessageID())
                + (getCommandType() >= 0x8000 ? String.format(", status 0x%04X", getStatus()) : "");
    }
}
