// Stand-in for the commercial DICOM toolkit com.archimed.dicom: SOPClass, the constants of the SOP class UIDs and adding more.
package com.archimed.dicom;

/** The SOP classes by constant (their order is this stand-in's own, except where the program names a constant); addEntry adds one. */
public class SOPClass extends UID {

    /** 1.2.840.10008.1.1 Verification SOP Class */
    public static final int Verification = 4097;
    /** 1.2.840.10008.1.20.1 Storage Commitment Push Model SOP Class */
    public static final int StorageCommitmentPushModel = 4098;
    /** 1.2.840.10008.5.1.4.1.2.1.1 Patient Root Query/Retrieve Information Model - FIND */
    public static final int PatientRootQueryRetrieveFind = 4099;
    /** 1.2.840.10008.5.1.4.1.2.1.2 Patient Root Query/Retrieve Information Model - MOVE */
    public static final int PatientRootQueryRetrieveMove = 4100;
    /** 1.2.840.10008.5.1.4.1.2.1.3 Patient Root Query/Retrieve Information Model - GET */
    public static final int PatientRootQueryRetrieveGet = 4101;
    /** 1.2.840.10008.5.1.4.1.2.2.1 Study Root Query/Retrieve Information Model - FIND */
    public static final int StudyRootQueryRetrieveFind = 4102;
    /** 1.2.840.10008.5.1.4.1.2.2.2 Study Root Query/Retrieve Information Model - MOVE */
    public static final int StudyRootQueryRetrieveMove = 4103;
    /** 1.2.840.10008.5.1.4.1.2.2.3 Study Root Query/Retrieve Information Model - GET */
    public static final int StudyRootQueryRetrieveGet = 4104;
    /** 1.2.840.10008.5.1.4.1.2.3.1 Patient/Study Only Query/Retrieve Information Model - FIND */
    public static final int PatientStudyOnlyQueryRetrieveFind = 4105;
    /** 1.2.840.10008.5.1.4.1.2.3.2 Patient/Study Only Query/Retrieve Information Model - MOVE */
    public static final int PatientStudyOnlyQueryRetrieveMove = 4106;
    /** 1.2.840.10008.5.1.4.1.2.3.3 Patient/Study Only Query/Retrieve Information Model - GET */
    public static final int PatientStudyOnlyQueryRetrieveGet = 4107;
    /** 1.2.840.10008.5.1.4.31 Modality Worklist Information Model - FIND */
    public static final int ModalityWorklistFind = 4108;
    /** 1.2.840.10008.3.1.2.3.3 Modality Performed Procedure Step SOP Class */
    public static final int ModalityPerformedProcedureStep = 4109;
    /** 1.2.840.10008.1.3.10 Media Storage Directory Storage */
    public static final int MediaStorageDirectoryStorage = 4110;
    /** 1.2.840.10008.5.1.1.1 Basic Film Session SOP Class */
    public static final int BasicFilmSession = 4111;
    /** 1.2.840.10008.5.1.1.2 Basic Film Box SOP Class */
    public static final int BasicFilmBox = 4112;
    /** 1.2.840.10008.5.1.1.4 Basic Grayscale Image Box SOP Class */
    public static final int BasicGrayscaleImageBox = 4113;
    /** 1.2.840.10008.5.1.1.4.1 Basic Color Image Box SOP Class */
    public static final int BasicColorImageBox = 4114;
    /** 1.2.840.10008.5.1.1.9 Basic Grayscale Print Management Meta SOP Class */
    public static final int BasicGrayscalePrintManagementMeta = 4115;
    /** 1.2.840.10008.5.1.1.18 Basic Color Print Management Meta SOP Class */
    public static final int BasicColorPrintManagementMeta = 4116;
    /** 1.2.840.10008.5.1.1.16 Printer SOP Class */
    public static final int Printer = 4117;
    /** 1.2.840.10008.5.1.4.1.1.1 Computed Radiography Image Storage */
    public static final int ComputedRadiographyImageStorage = 4118;
    /** 1.2.840.10008.5.1.4.1.1.1.1 Digital X-Ray Image Storage - For Presentation */
    public static final int DigitalXRayImageStorageForPresentation = 4119;
    /** 1.2.840.10008.5.1.4.1.1.1.1.1 Digital X-Ray Image Storage - For Processing */
    public static final int DigitalXRayImageStorageForProcessing = 4120;
    /** 1.2.840.10008.5.1.4.1.1.2 CT Image Storage */
    public static final int CTImageStorage = 4121;
    /** 1.2.840.10008.5.1.4.1.1.6.1 Ultrasound Image Storage */
    public static final int UltrasoundImageStorage = 4122;
    /** 1.2.840.10008.5.1.4.1.1.6 Ultrasound Image Storage (Retired) */
    public static final int UltrasoundImageStorageRetired = 4123;
    /** 1.2.840.10008.5.1.4.1.1.3 Ultrasound Multi-frame Image Storage (Retired) */
    public static final int UltrasoundMultiframeImageStorageRetired = 4124;
    /** 1.2.840.10008.5.1.4.1.1.4 MR Image Storage */
    public static final int MRImageStorage = 4125;
    /** 1.2.840.10008.5.1.4.1.1.20 Nuclear Medicine Image Storage */
    public static final int NuclearMedicineImageStorage = 4126;
    /** 1.2.840.10008.5.1.4.1.1.7 Secondary Capture Image Storage */
    public static final int SecondaryCaptureImageStorage = 4127;
    /** 1.2.840.10008.5.1.4.1.1.7.1 Multi-frame Single Bit Secondary Capture Image Storage */
    public static final int MultiframeSingleBitSecondaryCaptureImageStorage = 4128;
    /** 1.2.840.10008.5.1.4.1.1.7.2 Multi-frame Grayscale Byte Secondary Capture Image Storage */
    public static final int MultiframeGrayscaleByteSecondaryCaptureImageStorage = 4129;
    /** 1.2.840.10008.5.1.4.1.1.7.3 Multi-frame Grayscale Word Secondary Capture Image Storage */
    public static final int MultiframeGrayscaleWordSecondaryCaptureImageStorage = 4130;
    /** 1.2.840.10008.5.1.4.1.1.7.4 Multi-frame True Color Secondary Capture Image Storage */
    public static final int MultiframeTrueColorSecondaryCaptureImageStorage = 4131;
    /** 1.2.840.10008.5.1.4.1.1.12.1 X-Ray Angiographic Image Storage */
    public static final int XRayAngiographicImageStorage = 4132;
    /** 1.2.840.10008.5.1.4.1.1.12.2 X-Ray Radiofluoroscopic Image Storage */
    public static final int XRayRadiofluoroscopicImageStorage = 4133;
    /** 1.2.840.10008.5.1.4.1.1.128 Positron Emission Tomography Image Storage */
    public static final int PositronEmissionTomographyImageStorage = 4134;
    /** 1.2.840.10008.5.1.4.1.1.481.1 RT Image Storage */
    public static final int RTImageStorage = 4135;
    /** 1.2.840.10008.5.1.4.1.1.481.2 RT Dose Storage */
    public static final int RTDoseStorage = 4136;
    /** 1.2.840.10008.5.1.4.1.1.481.3 RT Structure Set Storage */
    public static final int RTStructureSetStorage = 4137;
    /** 1.2.840.10008.5.1.4.1.1.481.5 RT Plan Storage */
    public static final int RTPlanStorage = 4138;
    /** 1.2.840.10008.5.1.4.1.1.11.1 Grayscale Softcopy Presentation State Storage */
    public static final int GrayscaleSoftcopyPresentationStateStorage = 4139;
    /** 1.2.840.10008.5.1.4.1.1.77.1.1 VL Endoscopic Image Storage */
    public static final int VLEndoscopicImageStorage = 4140;
    /** 1.2.840.10008.5.1.4.1.1.77.1.2 VL Microscopic Image Storage */
    public static final int VLMicroscopicImageStorage = 4141;
    /** 1.2.840.10008.5.1.4.1.1.77.1.3 VL Slide-Coordinates Microscopic Image Storage */
    public static final int VLSlideCoordinatesMicroscopicImageStorage = 4142;
    /** 1.2.840.10008.5.1.4.1.1.77.1.4 VL Photographic Image Storage */
    public static final int VLPhotographicImageStorage = 4143;
    /** 1.2.840.10008.5.1.4.1.1.1.2 Digital Mammography X-Ray Image Storage - For Presentation */
    public static final int DigitalMammographyXRayImageStorageForPresentation = 4144;
    /** 1.2.840.10008.5.1.4.1.1.1.2.1 Digital Mammography X-Ray Image Storage - For Processing */
    public static final int DigitalMammographyXRayImageStorageForProcessing = 4145;
    /** 1.2.840.10008.5.1.4.1.1.1.3 Digital Intra-oral X-Ray Image Storage - For Presentation */
    public static final int DigitalIntraoralXRayImageStorageForPresentation = 4146;
    /** 1.2.840.10008.5.1.4.1.1.1.3.1 Digital Intra-oral X-Ray Image Storage - For Processing */
    public static final int DigitalIntraoralXRayImageStorageForProcessing = 4147;
    /** 1.2.840.10008.5.1.4.1.1.8 Standalone Overlay Storage */
    public static final int StandaloneOverlayStorage = 4148;
    /** 1.2.840.10008.5.1.4.1.1.9 Standalone Curve Storage */
    public static final int StandaloneCurveStorage = 4149;
    /** 1.2.840.10008.5.1.4.1.1.9.1.1 12-lead ECG Waveform Storage */
    public static final int TwelveLeadECGWaveformStorage = 4150;
    /** 1.2.840.10008.5.1.4.1.1.9.1.2 General ECG Waveform Storage */
    public static final int GeneralECGWaveformStorage = 4151;
    /** 1.2.840.10008.5.1.4.1.1.9.1.3 Ambulatory ECG Waveform Storage */
    public static final int AmbulatoryECGWaveformStorage = 4152;
    /** 1.2.840.10008.5.1.4.1.1.9.2.1 Hemodynamic Waveform Storage */
    public static final int HemodynamicWaveformStorage = 4153;
    /** 1.2.840.10008.5.1.4.1.1.9.3.1 Cardiac Electrophysiology Waveform Storage */
    public static final int CardiacElectrophysiologyWaveformStorage = 4154;
    /** 1.2.840.10008.5.1.4.1.1.9.4.1 Basic Voice Audio Waveform Storage */
    public static final int BasicVoiceAudioWaveformStorage = 4155;
    /** 1.2.840.10008.5.1.4.1.1.10 Standalone Modality LUT Storage */
    public static final int StandaloneModalityLUTStorage = 4156;
    /** 1.2.840.10008.5.1.4.1.1.11 Standalone VOI LUT Storage */
    public static final int StandaloneVOILUTStorage = 4157;
    /** 1.2.840.10008.5.1.4.1.1.12.3 X-Ray Angiographic Bi-Plane Image Storage */
    public static final int XRayAngiographicBiPlaneImageStorage = 4158;
    /** 1.2.840.10008.5.1.4.1.1.3.1 Ultrasound Multi-frame Image Storage */
    public static final int UltrasoundMultiframeImageStorage = 4159;
    /** 1.2.840.10008.5.1.4.1.1.4.1 Enhanced MR Image Storage */
    public static final int EnhancedMRImageStorage = 4160;
    /** 1.2.840.10008.5.1.4.1.1.4.2 MR Spectroscopy Storage */
    public static final int MRSpectroscopyStorage = 4161;
    /** 1.2.840.10008.5.1.4.1.1.2.1 Enhanced CT Image Storage */
    public static final int EnhancedCTImageStorage = 4162;
    /** 1.2.840.10008.5.1.4.1.1.66 Raw Data Storage */
    public static final int RawDataStorage = 4163;
    /** 1.2.840.10008.5.1.4.1.1.88.59 Key Object Selection Document Storage */
    public static final int KeyObjectSelectionDocumentStorage = 4164;
    /** 1.2.840.10008.5.1.4.1.1.88.50 Mammography CAD SR Storage */
    public static final int MammographyCADSRStorage = 4165;
    /** 1.2.840.10008.5.1.4.1.1.88.11 Basic Text SR Storage */
    public static final int BasicTextSRStorage = 4166;
    /** 1.2.840.10008.5.1.4.1.1.88.22 Enhanced SR Storage */
    public static final int EnhancedSRStorage = 4167;
    /** 1.2.840.10008.5.1.4.1.1.88.33 Comprehensive SR Storage */
    public static final int ComprehensiveSRStorage = 4168;
    /** 1.2.840.10008.5.1.4.1.1.88.40 Procedure Log Storage */
    public static final int ProcedureLogStorage = 4169;
    /** 1.2.840.10008.5.1.4.1.1.88.65 Chest CAD SR Storage */
    public static final int ChestCADSRStorage = 4170;
    /** 1.2.840.10008.5.1.4.1.1.88.67 X-Ray Radiation Dose SR Storage */
    public static final int XRayRadiationDoseSRStorage = 4171;
    /** 1.2.840.10008.5.1.4.1.1.104.1 Encapsulated PDF Storage */
    public static final int EncapsulatedPDFStorage = 4172;
    /** 1.2.840.10008.5.1.4.1.1.11.2 Color Softcopy Presentation State Storage */
    public static final int ColorSoftcopyPresentationStateStorage = 4173;
    /** 1.2.840.10008.5.1.4.1.1.66.1 Spatial Registration Storage */
    public static final int SpatialRegistrationStorage = 4174;
    /** 1.2.840.10008.5.1.4.1.1.77.1.5.1 Ophthalmic Photography 8 Bit Image Storage */
    public static final int OphthalmicPhotography8BitImageStorage = 4175;

    protected SOPClass() {
    }

    /** Adds (or replaces) a SOP class; returns its constant. */
    public static int addEntry(UIDEntry entry) {
        UID.add(entry);
        return entry.getConstant();
    }

    /** Puts these UIDs into the table (called once, by UID). */
    static void addAll() {
        UID.add(new UIDEntry(Verification, "1.2.840.10008.1.1", "Verification SOP Class", "Verification", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(StorageCommitmentPushModel, "1.2.840.10008.1.20.1", "Storage Commitment Push Model SOP Class", "StorageCommitmentPushModel", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(PatientRootQueryRetrieveFind, "1.2.840.10008.5.1.4.1.2.1.1", "Patient Root Query/Retrieve Information Model - FIND", "PatientRootQueryRetrieveFind", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(PatientRootQueryRetrieveMove, "1.2.840.10008.5.1.4.1.2.1.2", "Patient Root Query/Retrieve Information Model - MOVE", "PatientRootQueryRetrieveMove", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(PatientRootQueryRetrieveGet, "1.2.840.10008.5.1.4.1.2.1.3", "Patient Root Query/Retrieve Information Model - GET", "PatientRootQueryRetrieveGet", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(StudyRootQueryRetrieveFind, "1.2.840.10008.5.1.4.1.2.2.1", "Study Root Query/Retrieve Information Model - FIND", "StudyRootQueryRetrieveFind", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(StudyRootQueryRetrieveMove, "1.2.840.10008.5.1.4.1.2.2.2", "Study Root Query/Retrieve Information Model - MOVE", "StudyRootQueryRetrieveMove", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(StudyRootQueryRetrieveGet, "1.2.840.10008.5.1.4.1.2.2.3", "Study Root Query/Retrieve Information Model - GET", "StudyRootQueryRetrieveGet", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(PatientStudyOnlyQueryRetrieveFind, "1.2.840.10008.5.1.4.1.2.3.1", "Patient/Study Only Query/Retrieve Information Model - FIND", "PatientStudyOnlyQueryRetrieveFind", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(PatientStudyOnlyQueryRetrieveMove, "1.2.840.10008.5.1.4.1.2.3.2", "Patient/Study Only Query/Retrieve Information Model - MOVE", "PatientStudyOnlyQueryRetrieveMove", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(PatientStudyOnlyQueryRetrieveGet, "1.2.840.10008.5.1.4.1.2.3.3", "Patient/Study Only Query/Retrieve Information Model - GET", "PatientStudyOnlyQueryRetrieveGet", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(ModalityWorklistFind, "1.2.840.10008.5.1.4.31", "Modality Worklist Information Model - FIND", "ModalityWorklistFind", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(ModalityPerformedProcedureStep, "1.2.840.10008.3.1.2.3.3", "Modality Performed Procedure Step SOP Class", "ModalityPerformedProcedureStep", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(MediaStorageDirectoryStorage, "1.2.840.10008.1.3.10", "Media Storage Directory Storage", "MediaStorageDirectoryStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(BasicFilmSession, "1.2.840.10008.5.1.1.1", "Basic Film Session SOP Class", "BasicFilmSession", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(BasicFilmBox, "1.2.840.10008.5.1.1.2", "Basic Film Box SOP Class", "BasicFilmBox", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(BasicGrayscaleImageBox, "1.2.840.10008.5.1.1.4", "Basic Grayscale Image Box SOP Class", "BasicGrayscaleImageBox", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(BasicColorImageBox, "1.2.840.10008.5.1.1.4.1", "Basic Color Image Box SOP Class", "BasicColorImageBox", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(BasicGrayscalePrintManagementMeta, "1.2.840.10008.5.1.1.9", "Basic Grayscale Print Management Meta SOP Class", "BasicGrayscalePrintManagementMeta", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(BasicColorPrintManagementMeta, "1.2.840.10008.5.1.1.18", "Basic Color Print Management Meta SOP Class", "BasicColorPrintManagementMeta", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(Printer, "1.2.840.10008.5.1.1.16", "Printer SOP Class", "Printer", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(ComputedRadiographyImageStorage, "1.2.840.10008.5.1.4.1.1.1", "Computed Radiography Image Storage", "ComputedRadiographyImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(DigitalXRayImageStorageForPresentation, "1.2.840.10008.5.1.4.1.1.1.1", "Digital X-Ray Image Storage - For Presentation", "DigitalXRayImageStorageForPresentation", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(DigitalXRayImageStorageForProcessing, "1.2.840.10008.5.1.4.1.1.1.1.1", "Digital X-Ray Image Storage - For Processing", "DigitalXRayImageStorageForProcessing", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(CTImageStorage, "1.2.840.10008.5.1.4.1.1.2", "CT Image Storage", "CTImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(UltrasoundImageStorage, "1.2.840.10008.5.1.4.1.1.6.1", "Ultrasound Image Storage", "UltrasoundImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(UltrasoundImageStorageRetired, "1.2.840.10008.5.1.4.1.1.6", "Ultrasound Image Storage (Retired)", "UltrasoundImageStorageRetired", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(UltrasoundMultiframeImageStorageRetired, "1.2.840.10008.5.1.4.1.1.3", "Ultrasound Multi-frame Image Storage (Retired)", "UltrasoundMultiframeImageStorageRetired", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(MRImageStorage, "1.2.840.10008.5.1.4.1.1.4", "MR Image Storage", "MRImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(NuclearMedicineImageStorage, "1.2.840.10008.5.1.4.1.1.20", "Nuclear Medicine Image Storage", "NuclearMedicineImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(SecondaryCaptureImageStorage, "1.2.840.10008.5.1.4.1.1.7", "Secondary Capture Image Storage", "SecondaryCaptureImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(MultiframeSingleBitSecondaryCaptureImageStorage, "1.2.840.10008.5.1.4.1.1.7.1", "Multi-frame Single Bit Secondary Capture Image Storage", "MultiframeSingleBitSecondaryCaptureImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(MultiframeGrayscaleByteSecondaryCaptureImageStorage, "1.2.840.10008.5.1.4.1.1.7.2", "Multi-frame Grayscale Byte Secondary Capture Image Storage", "MultiframeGrayscaleByteSecondaryCaptureImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(MultiframeGrayscaleWordSecondaryCaptureImageStorage, "1.2.840.10008.5.1.4.1.1.7.3", "Multi-frame Grayscale Word Secondary Capture Image Storage", "MultiframeGrayscaleWordSecondaryCaptureImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(MultiframeTrueColorSecondaryCaptureImageStorage, "1.2.840.10008.5.1.4.1.1.7.4", "Multi-frame True Color Secondary Capture Image Storage", "MultiframeTrueColorSecondaryCaptureImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(XRayAngiographicImageStorage, "1.2.840.10008.5.1.4.1.1.12.1", "X-Ray Angiographic Image Storage", "XRayAngiographicImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(XRayRadiofluoroscopicImageStorage, "1.2.840.10008.5.1.4.1.1.12.2", "X-Ray Radiofluoroscopic Image Storage", "XRayRadiofluoroscopicImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(PositronEmissionTomographyImageStorage, "1.2.840.10008.5.1.4.1.1.128", "Positron Emission Tomography Image Storage", "PositronEmissionTomographyImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(RTImageStorage, "1.2.840.10008.5.1.4.1.1.481.1", "RT Image Storage", "RTImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(RTDoseStorage, "1.2.840.10008.5.1.4.1.1.481.2", "RT Dose Storage", "RTDoseStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(RTStructureSetStorage, "1.2.840.10008.5.1.4.1.1.481.3", "RT Structure Set Storage", "RTStructureSetStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(RTPlanStorage, "1.2.840.10008.5.1.4.1.1.481.5", "RT Plan Storage", "RTPlanStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(GrayscaleSoftcopyPresentationStateStorage, "1.2.840.10008.5.1.4.1.1.11.1", "Grayscale Softcopy Presentation State Storage", "GrayscaleSoftcopyPresentationStateStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(VLEndoscopicImageStorage, "1.2.840.10008.5.1.4.1.1.77.1.1", "VL Endoscopic Image Storage", "VLEndoscopicImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(VLMicroscopicImageStorage, "1.2.840.10008.5.1.4.1.1.77.1.2", "VL Microscopic Image Storage", "VLMicroscopicImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(VLSlideCoordinatesMicroscopicImageStorage, "1.2.840.10008.5.1.4.1.1.77.1.3", "VL Slide-Coordinates Microscopic Image Storage", "VLSlideCoordinatesMicroscopicImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(VLPhotographicImageStorage, "1.2.840.10008.5.1.4.1.1.77.1.4", "VL Photographic Image Storage", "VLPhotographicImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(DigitalMammographyXRayImageStorageForPresentation, "1.2.840.10008.5.1.4.1.1.1.2", "Digital Mammography X-Ray Image Storage - For Presentation", "DigitalMammographyXRayImageStorageForPresentation", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(DigitalMammographyXRayImageStorageForProcessing, "1.2.840.10008.5.1.4.1.1.1.2.1", "Digital Mammography X-Ray Image Storage - For Processing", "DigitalMammographyXRayImageStorageForProcessing", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(DigitalIntraoralXRayImageStorageForPresentation, "1.2.840.10008.5.1.4.1.1.1.3", "Digital Intra-oral X-Ray Image Storage - For Presentation", "DigitalIntraoralXRayImageStorageForPresentation", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(DigitalIntraoralXRayImageStorageForProcessing, "1.2.840.10008.5.1.4.1.1.1.3.1", "Digital Intra-oral X-Ray Image Storage - For Processing", "DigitalIntraoralXRayImageStorageForProcessing", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(StandaloneOverlayStorage, "1.2.840.10008.5.1.4.1.1.8", "Standalone Overlay Storage", "StandaloneOverlayStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(StandaloneCurveStorage, "1.2.840.10008.5.1.4.1.1.9", "Standalone Curve Storage", "StandaloneCurveStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(TwelveLeadECGWaveformStorage, "1.2.840.10008.5.1.4.1.1.9.1.1", "12-lead ECG Waveform Storage", "TwelveLeadECGWaveformStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(GeneralECGWaveformStorage, "1.2.840.10008.5.1.4.1.1.9.1.2", "General ECG Waveform Storage", "GeneralECGWaveformStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(AmbulatoryECGWaveformStorage, "1.2.840.10008.5.1.4.1.1.9.1.3", "Ambulatory ECG Waveform Storage", "AmbulatoryECGWaveformStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(HemodynamicWaveformStorage, "1.2.840.10008.5.1.4.1.1.9.2.1", "Hemodynamic Waveform Storage", "HemodynamicWaveformStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(CardiacElectrophysiologyWaveformStorage, "1.2.840.10008.5.1.4.1.1.9.3.1", "Cardiac Electrophysiology Waveform Storage", "CardiacElectrophysiologyWaveformStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(BasicVoiceAudioWaveformStorage, "1.2.840.10008.5.1.4.1.1.9.4.1", "Basic Voice Audio Waveform Storage", "BasicVoiceAudioWaveformStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(StandaloneModalityLUTStorage, "1.2.840.10008.5.1.4.1.1.10", "Standalone Modality LUT Storage", "StandaloneModalityLUTStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(StandaloneVOILUTStorage, "1.2.840.10008.5.1.4.1.1.11", "Standalone VOI LUT Storage", "StandaloneVOILUTStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(XRayAngiographicBiPlaneImageStorage, "1.2.840.10008.5.1.4.1.1.12.3", "X-Ray Angiographic Bi-Plane Image Storage", "XRayAngiographicBiPlaneImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(UltrasoundMultiframeImageStorage, "1.2.840.10008.5.1.4.1.1.3.1", "Ultrasound Multi-frame Image Storage", "UltrasoundMultiframeImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(EnhancedMRImageStorage, "1.2.840.10008.5.1.4.1.1.4.1", "Enhanced MR Image Storage", "EnhancedMRImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(MRSpectroscopyStorage, "1.2.840.10008.5.1.4.1.1.4.2", "MR Spectroscopy Storage", "MRSpectroscopyStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(EnhancedCTImageStorage, "1.2.840.10008.5.1.4.1.1.2.1", "Enhanced CT Image Storage", "EnhancedCTImageStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(RawDataStorage, "1.2.840.10008.5.1.4.1.1.66", "Raw Data Storage", "RawDataStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(KeyObjectSelectionDocumentStorage, "1.2.840.10008.5.1.4.1.1.88.59", "Key Object Selection Document Storage", "KeyObjectSelectionDocumentStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(MammographyCADSRStorage, "1.2.840.10008.5.1.4.1.1.88.50", "Mammography CAD SR Storage", "MammographyCADSRStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(BasicTextSRStorage, "1.2.840.10008.5.1.4.1.1.88.11", "Basic Text SR Storage", "BasicTextSRStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(EnhancedSRStorage, "1.2.840.10008.5.1.4.1.1.88.22", "Enhanced SR Storage", "EnhancedSRStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(ComprehensiveSRStorage, "1.2.840.10008.5.1.4.1.1.88.33", "Comprehensive SR Storage", "ComprehensiveSRStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(ProcedureLogStorage, "1.2.840.10008.5.1.4.1.1.88.40", "Procedure Log Storage", "ProcedureLogStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(ChestCADSRStorage, "1.2.840.10008.5.1.4.1.1.88.65", "Chest CAD SR Storage", "ChestCADSRStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(XRayRadiationDoseSRStorage, "1.2.840.10008.5.1.4.1.1.88.67", "X-Ray Radiation Dose SR Storage", "XRayRadiationDoseSRStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(EncapsulatedPDFStorage, "1.2.840.10008.5.1.4.1.1.104.1", "Encapsulated PDF Storage", "EncapsulatedPDFStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(ColorSoftcopyPresentationStateStorage, "1.2.840.10008.5.1.4.1.1.11.2", "Color Softcopy Presentation State Storage", "ColorSoftcopyPresentationStateStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(SpatialRegistrationStorage, "1.2.840.10008.5.1.4.1.1.66.1", "Spatial Registration Storage", "SpatialRegistrationStorage", UIDEntry.SOP_CLASS));
        UID.add(new UIDEntry(OphthalmicPhotography8BitImageStorage, "1.2.840.10008.5.1.4.1.1.77.1.5.1", "Ophthalmic Photography 8 Bit Image Storage", "OphthalmicPhotography8BitImageStorage", UIDEntry.SOP_CLASS));
    }
}
