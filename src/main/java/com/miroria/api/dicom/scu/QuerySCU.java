package com.miroria.api.dicom.scu;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.SOPClass;
import com.archimed.dicom.TransferSyntax;
import com.archimed.dicom.network.Acknowledge;
import com.archimed.dicom.network.Command;
import com.archimed.dicom.network.Dimse;
import com.archimed.dicom.network.ReleaseRequest;
import com.archimed.dicom.network.ULServiceMessage;
import com.miroria.api.dicom.DAssociation;
import com.miroria.api.dicom.QueryInfo;
import com.miroria.api.setup.AProperties;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Queries the image archive (C-FIND on the image level of the patient root) and retrieves images from it (C-MOVE to
 * this program, which receives the images on its listener port through ConnectionHandler).
 * <p>
 * The archive is set by the properties dicom.host, dicom.port and dicom.calledAET.
 */
public class QuerySCU implements ConnectionListener {

    /** The images that the listener received and that no retrieval has taken yet. */
    public static final List<DicomObject> receivedObjects = new Vector<DicomObject>();

    /** Private attributes the program adds to the images it keeps: a marker and the path of the image file. */
    public static final int MARKER_TAG = DDict.lookupDDict(0x0009, 0x1010);
    public static final int IMAGE_PATH_TAG = DDict.lookupDDict(0x0009, 0x1011);

    /** How long a retrieval waits for its image, in ms. */
    private static final long RETRIEVE_TIMEOUT = 30000;

    /** The title this program calls under, for every service (echo and store too); the broker sets it. */
    static String callingAET = "MIRORIA";
    private int listenerPort = 1104;
    private ServerSocket listener;

    public void setCallingAET(String aet) {
        callingAET = aet;
    }

    public void setListenerPort(int port) {
        listenerPort = port;
    }

    /** Opens an association to the archive for one SOP class; null if the archive does not accept it. */
    static DAssociation connect(String callingAET, int sopClass) throws Exception {
        String host = AProperties.get("dicom.host", "localhost");
        int port = AProperties.getInt("dicom.port", 104);
        DAssociation association = new DAssociation(new Socket(host, port));
        ULServiceMessage answer;
        try {
            com.archimed.dicom.network.Request request = association.getRequest();
            request.setCalledTitle(AProperties.get("dicom.calledAET", "ARCHIVE"));
            request.setCallingTitle(callingAET);
            request.addPresentationContext(sopClass,
                    new int[] {TransferSyntax.ImplicitVRLittleEndian, TransferSyntax.ExplicitVRLittleEndian});
            association.write(request);
            answer = association.read();
        } catch (Exception e) {
            association.close();
            throw e;
        }
        if (!(answer instanceof Acknowledge)) {
            association.close();
            return null;
        }
        association.setAcknowledge((Acknowledge) answer);
        if (association.getPresentationContext(sopClass) < 0) {
            association.close();
            return null;
        }
        return association;
    }

    /** Releases an association and closes it. */
    static void release(DAssociation association) {
        try {
            association.write(new ReleaseRequest());
            association.read();
        } catch (Exception e) {
            // the archive may close first
        }
        association.close();
    }

    /**
     * Sends a request and collects the data sets of its responses until the final one; null if the final status
     * is not success.
     */
    static List<DicomObject> exchange(DAssociation association, int sopClass, Command command, DicomObject data)
            throws Exception {
        int context = association.getPresentationContext(sopClass);
        association.write(new Dimse(context, command, data));
        List<DicomObject> results = new ArrayList<DicomObject>();
        while (true) {
            ULServiceMessage message = association.read();
            if (!(message instanceof Dimse))
                return null;
            Dimse response = (Dimse) message;
            int status = response.getCommand().getStatus();
            if (status == Command.STATUS_PENDING || status == Command.STATUS_PENDING_WARNING) {
                if (response.getCommand().hasData())
                    results.add(response.getDataSet());
                continue;
            }
            return status == Command.STATUS_SUCCESS ? results : null;
        }
    }

    /** The images of a patient in the archive. */
    public ArrayList<QueryInfo> find(String patientID) {
        ArrayList<QueryInfo> found = new ArrayList<QueryInfo>();
        DAssociation association = null;
        try {
            int sopClass = SOPClass.PatientRootQueryRetrieveFind;
            association = connect(callingAET, sopClass);
            if (association == null)
                return found;
            DicomObject keys = new DicomObject();
            keys.set(DDict.dQueryRetrieveLevel, "IMAGE");
            keys.set(DDict.dPatientID, patientID);
            keys.set(DDict.dStudyInstanceUID, "");
            keys.set(DDict.dSeriesInstanceUID, "");
            keys.set(DDict.dSOPInstanceUID, "");
            keys.set(DDict.dStudyDate, "");
            keys.set(DDict.dStudyTime, "");
            keys.set(DDict.dInstanceCreationDate, "");
            keys.set(DDict.dInstanceCreationTime, "");
            keys.set(DDict.dAcquisitionDateTime, "");
            Command command = Command.createCFindReq(association.nextMessageId(), SOPClass.getUIDEntry(sopClass).getValue(),
                    Command.PRIORITY_MEDIUM);
            List<DicomObject> results = exchange(association, sopClass, command, keys);
            if (results == null)
                return found;
            for (DicomObject d : results) {
                QueryInfo info = new QueryInfo();
                info.setStudyInstanceUID(d.getS(DDict.dStudyInstanceUID));
                info.setSeriesInstanceUID(d.getS(DDict.dSeriesInstanceUID));
                info.setSOPInstanceUID(d.getS(DDict.dSOPInstanceUID));
                info.setStudyDate(getDate(d.get(DDict.dStudyDate)));
                info.setStudyTime(d.getS(DDict.dStudyTime));
                info.setInstanceCreationDate(getDate(d.get(DDict.dInstanceCreationDate)));
                info.setInstanceCreationTime(d.getS(DDict.dInstanceCreationTime));
                info.setAcquisitionDateTime(getDateTime(d.get(DDict.dAcquisitionDateTime)));
                found.add(info);
            }
        } catch (Exception e) {
            com.miroria.api.utils.ErrorReport.process(e);
        } finally {
            if (association != null)
                release(association);
        }
        return found;
    }

    /** Starts listening for the images that the archive sends. */
    public boolean open() {
        if (listener != null)
            return true;
        try {
            listener = new ServerSocket(listenerPort);
        } catch (IOException e) {
            com.miroria.api.utils.ErrorReport.process(e);
            return false;
        }
        final ServerSocket socket = listener;
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    new ConnectionHandler(this, socket.accept()).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return true;
    }

    /** Stops listening. */
    public void close() {
        if (listener != null) {
            try {
                listener.close();
            } catch (IOException e) {
                // already closed
            }
        }
        listener = null;
    }

    /**
     * Retrieves the image that the keys (study, series and SOP instance UID) name: the archive is asked to send it
     * to this program, and the image is taken from the received ones. Null if it does not arrive.
     */
    public DicomObject get(DicomObject keys) {
        DAssociation association = null;
        try {
            String uid = keys.getS(DDict.dSOPInstanceUID);
            int sopClass = SOPClass.PatientRootQueryRetrieveMove;
            association = connect(callingAET, sopClass);
            if (association == null)
                return null;
            keys.set(DDict.dQueryRetrieveLevel, "IMAGE");
            Command command = Command.createCMoveReq(association.nextMessageId(), SOPClass.getUIDEntry(sopClass).getValue(),
                    Command.PRIORITY_MEDIUM, callingAET);
            if (exchange(association, sopClass, command, keys) == null)
                return null;
            long end = System.currentTimeMillis() + RETRIEVE_TIMEOUT;
            while (System.currentTimeMillis() < end) {
                synchronized (receivedObjects) {
                    for (Iterator<DicomObject> it = receivedObjects.iterator(); it.hasNext(); ) {
                        DicomObject d = it.next();
                        if (uid == null || uid.equals(d.getS(DDict.dSOPInstanceUID))) {
                            it.remove();
                            return d;
                        }
                    }
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            com.miroria.api.utils.ErrorReport.process(e);
        } finally {
            if (association != null)
                release(association);
        }
        return null;
    }

    /** The date of a DICOM date value; null if there is none. */
    public static Date getDate(Object value) {
        if (value instanceof DDate)
            return ((DDate) value).isEmpty() ? null : ((DDate) value).toDate();
        if (value instanceof String && ((String) value).trim().length() > 0)
            return new DDate(((String) value).trim()).toDate();
        return null;
    }

    public static java.sql.Date getSQLDate(DDate value) {
        Date date = getDate(value);
        return date == null ? null : new java.sql.Date(date.getTime());
    }

    /** The time of a DICOM date time value (YYYYMMDDHHMMSS with optional fraction); null if there is none. */
    public static Timestamp getDateTime(Object value) {
        if (value == null)
            return null;
        String text = value.toString().trim();
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end)) && end < 14)
            end++;
        if (end < 8)
            return null;
        String digits = (text.substring(0, end) + "000000").substring(0, 14);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setLenient(false);
            return new Timestamp(format.parse(digits).getTime());
        } catch (ParseException e) {
            return null;
        }
    }
}
