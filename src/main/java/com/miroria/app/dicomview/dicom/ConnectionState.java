package com.miroria.app.dicomview.dicom;

/** Whether DicomBroker asks again when the archive does not answer. */
enum ConnectionState { OPEN, KEEPCHECKING, STOPCHECKING }
