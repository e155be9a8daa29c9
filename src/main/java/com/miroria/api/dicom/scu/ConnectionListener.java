package com.miroria.api.dicom.scu;

/**
 * Accepts the associations that a DICOM node opens to this program, handing each connection to a ConnectionHandler.
 */
interface ConnectionListener {
}
