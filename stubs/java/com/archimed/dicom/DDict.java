// Stand-in for the commercial DICOM toolkit com.archimed.dicom: DDict, the data dictionary that numbers the attributes (the integer indices the callers use).
package com.archimed.dicom;

import java.util.HashMap;
import java.util.Map;

/**
 * The data dictionary. Every attribute has an index, and the program names attributes by
 * these indices. The indices that the program's code uses are kept, each matched to the DICOM
 * tag that its use shows (147 Patient's Name, 1184 Pixel Data, 1451 Content Sequence ...);
 * the other indices below 2000 follow the order of the dictionary around them; those from 2000
 * up are this stand-in's own: the rest of the standard dictionary (PS3.6) has 3000 and up, in
 * tag order. An attribute that is not in the dictionary (a private one, say) gets a new index,
 * 10000 and up, the first time lookupDDict meets it; its VR is then unknown (UN) unless the
 * coding gives it.
 */
public final class DDict {

    /** (0000,0000) UL Command Group Length */
    public static final int dCommandGroupLength = 0;
    /** (0000,0001) UL Command Length To End */
    public static final int dCommandLengthToEnd = 1;
    /** (0000,0002) UI Affected SOP Class UID */
    public static final int dAffectedSOPClassUID = 2;
    /** (0000,0003) UI Requested SOP Class UID */
    public static final int dRequestedSOPClassUID = 3;
    /** (0000,0010) SH Command Recognition Code */
    public static final int dCommandRecognitionCode = 4;
    /** (0000,0100) US Command Field */
    public static final int dCommandField = 5;
    /** (0000,0110) US Message ID */
    public static final int dMessageID = 6;
    /** (0000,0120) US Message ID Being Responded To */
    public static final int dMessageIDBeingRespondedTo = 7;
    /** (0000,0600) AE Move Destination */
    public static final int dMoveDestination = 8;
    /** (0000,0700) US Priority */
    public static final int dPriority = 9;
    /** (0000,0800) US Command Data Set Type */
    public static final int dCommandDataSetType = 10;
    /** (0000,0900) US Status */
    public static final int dStatus = 11;
    /** (0000,0901) AT Offending Element */
    public static final int dOffendingElement = 12;
    /** (0000,0902) LO Error Comment */
    public static final int dErrorComment = 13;
    /** (0000,0903) US Error ID */
    public static final int dErrorID = 14;
    /** (0000,1000) UI Affected SOP Instance UID */
    public static final int dAffectedSOPInstanceUID = 15;
    /** (0000,1001) UI Requested SOP Instance UID */
    public static final int dRequestedSOPInstanceUID = 16;
    /** (0000,1002) US Event Type ID */
    public static final int dEventTypeID = 17;
    /** (0000,1005) AT Attribute Identifier List */
    public static final int dAttributeIdentifierList = 18;
    /** (0000,1008) US Action Type ID */
    public static final int dActionTypeID = 19;
    /** (0000,1020) US Number Of Remaining Suboperations */
    public static final int dNumberOfRemainingSuboperations = 20;
    /** (0000,1021) US Number Of Completed Suboperations */
    public static final int dNumberOfCompletedSuboperations = 21;
    /** (0000,1022) US Number Of Failed Suboperations */
    public static final int dNumberOfFailedSuboperations = 22;
    /** (0000,1023) US Number Of Warning Suboperations */
    public static final int dNumberOfWarningSuboperations = 23;
    /** (0000,1030) AE Move Originator Application Entity Title */
    public static final int dMoveOriginatorApplicationEntityTitle = 24;
    /** (0000,1031) US Move Originator Message ID */
    public static final int dMoveOriginatorMessageID = 25;
    /** (0002,0000) UL File Meta Information Group Length */
    public static final int dFileMetaInformationGroupLength = 27;
    /** (0002,0001) OB File Meta Information Version */
    public static final int dFileMetaInformationVersion = 28;
    /** (0002,0002) UI Media Storage SOP Class UID */
    public static final int dMediaStorageSOPClassUID = 29;
    /** (0002,0003) UI Media Storage SOP Instance UID */
    public static final int dMediaStorageSOPInstanceUID = 30;
    /** (0002,0010) UI Transfer Syntax UID */
    public static final int dTransferSyntaxUID = 31;
    /** (0002,0012) UI Implementation Class UID */
    public static final int dImplementationClassUID = 32;
    /** (0002,0013) SH Implementation Version Name */
    public static final int dImplementationVersionName = 33;
    /** (0002,0016) AE Source Application Entity Title */
    public static final int dSourceApplicationEntityTitle = 34;
    /** (0008,0005) CS Specific Character Set */
    public static final int dSpecificCharacterSet = 56;
    /** (0008,0008) CS Image Type */
    public static final int dImageType = 57;
    /** (0008,0012) DA Instance Creation Date */
    public static final int dInstanceCreationDate = 59;
    /** (0008,0013) TM Instance Creation Time */
    public static final int dInstanceCreationTime = 60;
    /** (0008,0014) UI Instance Creator UID */
    public static final int dInstanceCreatorUID = 61;
    /** (0008,0016) UI SOP Class UID */
    public static final int dSOPClassUID = 62;
    /** (0008,0018) UI SOP Instance UID */
    public static final int dSOPInstanceUID = 63;
    /** (0008,0020) DA Study Date */
    public static final int dStudyDate = 64;
    /** (0008,0021) DA Series Date */
    public static final int dSeriesDate = 65;
    /** (0008,0022) DA Acquisition Date */
    public static final int dAcquisitionDate = 66;
    /** (0008,0023) DA Content Date */
    public static final int dContentDate = 67;
    /** (0008,0030) TM Study Time */
    public static final int dStudyTime = 70;
    /** (0008,0031) TM Series Time */
    public static final int dSeriesTime = 71;
    /** (0008,0032) TM Acquisition Time */
    public static final int dAcquisitionTime = 72;
    /** (0008,0033) TM Content Time */
    public static final int dContentTime = 73;
    /** (0008,0050) SH Accession Number */
    public static final int dAccessionNumber = 77;
    /** (0008,0052) CS Query Retrieve Level */
    public static final int dQueryRetrieveLevel = 78;
    /** (0008,0054) AE Retrieve AE Title */
    public static final int dRetrieveAETitle = 79;
    /** (0008,0058) UI Failed SOP Instance UID List */
    public static final int dFailedSOPInstanceUIDList = 80;
    /** (0008,0060) CS Modality */
    public static final int dModality = 81;
    /** (0008,0061) CS Modalities In Study */
    public static final int dModalitiesInStudy = 82;
    /** (0008,0070) LO Manufacturer */
    public static final int dManufacturer = 84;
    /** (0008,0080) LO Institution Name */
    public static final int dInstitutionName = 85;
    /** (0008,0090) PN Referring Physician Name */
    public static final int dReferringPhysicianName = 88;
    /** (0008,0100) SH Code Value */
    public static final int dCodeValue = 91;
    /** (0008,0102) SH Coding Scheme Designator */
    public static final int dCodingSchemeDesignator = 92;
    /** (0008,0104) LO Code Meaning */
    public static final int dCodeMeaning = 93;
    /** (0010,0010) PN Patient Name */
    public static final int dPatientName = 147;
    /** (0010,0020) LO Patient ID */
    public static final int dPatientID = 148;
    /** (0010,0021) LO Issuer Of Patient ID */
    public static final int dIssuerOfPatientID = 149;
    /** (0010,0030) DA Patient Birth Date */
    public static final int dPatientBirthDate = 150;
    /** (0010,0032) TM Patient Birth Time */
    public static final int dPatientBirthTime = 151;
    /** (0010,0040) CS Patient Sex */
    public static final int dPatientSex = 152;
    /** (0010,1000) LO Other Patient I Ds */
    public static final int dOtherPatientIDs = 154;
    /** (0010,1001) PN Other Patient Names */
    public static final int dOtherPatientNames = 155;
    /** (0010,1005) PN Patient Birth Name */
    public static final int dPatientBirthName = 156;
    /** (0010,1010) AS Patient Age */
    public static final int dPatientAge = 157;
    /** (0010,1020) DS Patient Size */
    public static final int dPatientSize = 158;
    /** (0010,1030) DS Patient Weight */
    public static final int dPatientWeight = 159;
    /** (0010,1040) LO Patient Address */
    public static final int dPatientAddress = 160;
    /** (0010,1060) PN Patient Mother Birth Name */
    public static final int dPatientMotherBirthName = 161;
    /** (0010,2154) SH Patient Telephone Numbers */
    public static final int dPatientTelephoneNumbers = 169;
    /** (0010,4000) LT Patient Comments */
    public static final int dPatientComments = 177;
    /** (0018,1063) DS Frame Time */
    public static final int dFrameTime = 254;
    /** (0018,1065) DS Frame Time Vector */
    public static final int dFrameTimeVector = 256;
    /** (0018,1164) DS Imager Pixel Spacing */
    public static final int dImagerPixelSpacing = 308;
    /** (0018,6011) SQ Sequence Of Ultrasound Regions */
    public static final int dSequenceOfUltrasoundRegions = 385;
    /** (0018,6012) US Region Spatial Format */
    public static final int dRegionSpatialFormat = 386;
    /** (0018,6014) US Region Data Type */
    public static final int dRegionDataType = 387;
    /** (0018,6016) UL Region Flags */
    public static final int dRegionFlags = 388;
    /** (0018,6018) UL Region Location Min X0 */
    public static final int dRegionLocationMinX0 = 389;
    /** (0018,601A) UL Region Location Min Y0 */
    public static final int dRegionLocationMinY0 = 390;
    /** (0018,601C) UL Region Location Max X1 */
    public static final int dRegionLocationMaxX1 = 391;
    /** (0018,601E) UL Region Location Max Y1 */
    public static final int dRegionLocationMaxY1 = 392;
    /** (0018,6020) SL Reference Pixel X0 */
    public static final int dReferencePixelX0 = 393;
    /** (0018,6022) SL Reference Pixel Y0 */
    public static final int dReferencePixelY0 = 394;
    /** (0018,6024) US Physical Units X Direction */
    public static final int dPhysicalUnitsXDirection = 395;
    /** (0018,6026) US Physical Units Y Direction */
    public static final int dPhysicalUnitsYDirection = 396;
    /** (0018,6028) FD Reference Pixel Physical Value X */
    public static final int dReferencePixelPhysicalValueX = 397;
    /** (0018,602A) FD Reference Pixel Physical Value Y */
    public static final int dReferencePixelPhysicalValueY = 398;
    /** (0018,602C) FD Physical Delta X */
    public static final int dPhysicalDeltaX = 399;
    /** (0018,602E) FD Physical Delta Y */
    public static final int dPhysicalDeltaY = 400;
    /** (0020,000D) UI Study Instance UID */
    public static final int dStudyInstanceUID = 425;
    /** (0020,000E) UI Series Instance UID */
    public static final int dSeriesInstanceUID = 426;
    /** (0020,0010) SH Study ID */
    public static final int dStudyID = 427;
    /** (0020,0011) IS Series Number */
    public static final int dSeriesNumber = 428;
    /** (0020,0012) IS Acquisition Number */
    public static final int dAcquisitionNumber = 429;
    /** (0020,0013) IS Instance Number */
    public static final int dInstanceNumber = 430;
    /** (0028,0002) US Samples Per Pixel */
    public static final int dSamplesPerPixel = 461;
    /** (0028,0004) CS Photometric Interpretation */
    public static final int dPhotometricInterpretation = 462;
    /** (0028,0006) US Planar Configuration */
    public static final int dPlanarConfiguration = 463;
    /** (0028,0008) IS Number Of Frames */
    public static final int dNumberOfFrames = 464;
    /** (0028,0009) AT Frame Increment Pointer */
    public static final int dFrameIncrementPointer = 465;
    /** (0028,0010) US Rows */
    public static final int dRows = 466;
    /** (0028,0011) US Columns */
    public static final int dColumns = 467;
    /** (0028,0030) DS Pixel Spacing */
    public static final int dPixelSpacing = 470;
    /** (0028,0100) US Bits Allocated */
    public static final int dBitsAllocated = 475;
    /** (0028,0101) US Bits Stored */
    public static final int dBitsStored = 476;
    /** (0028,0102) US High Bit */
    public static final int dHighBit = 477;
    /** (0028,0103) US Pixel Representation */
    public static final int dPixelRepresentation = 478;
    /** (0028,1050) DS Window Center */
    public static final int dWindowCenter = 487;
    /** (0028,1051) DS Window Width */
    public static final int dWindowWidth = 488;
    /** (0028,1052) DS Rescale Intercept */
    public static final int dRescaleIntercept = 489;
    /** (0028,1053) DS Rescale Slope */
    public static final int dRescaleSlope = 490;
    /** (7FE0,0010) OX Pixel Data */
    public static final int dPixelData = 1184;
    /** (FFFE,E000) UN Item */
    public static final int dItem = 1186;
    /** (FFFE,E00D) UN Item Delimitation Item */
    public static final int dItemDelimitationItem = 1187;
    /** (FFFE,E0DD) UN Sequence Delimitation Item */
    public static final int dSequenceDelimitationItem = 1188;
    /** (0040,08EA) SQ Measurement Units Code Sequence */
    public static final int dMeasurementUnitsCodeSequence = 1321;
    /** (0040,A043) SQ Concept Name Code Sequence */
    public static final int dConceptNameCodeSequence = 1322;
    /** (0040,A160) UT Text Value */
    public static final int dTextValue = 1327;
    /** (0040,A168) SQ Concept Code Sequence */
    public static final int dConceptCodeSequence = 1328;
    /** (0040,A30A) DS Numeric Value */
    public static final int dNumericValue = 1329;
    /** (0040,A010) CS Relationship Type */
    public static final int dRelationshipType = 1425;
    /** (0040,A040) CS Value Type */
    public static final int dValueType = 1429;
    /** (0040,A300) SQ Measured Value Sequence */
    public static final int dMeasuredValueSequence = 1440;
    /** (0040,A730) SQ Content Sequence */
    public static final int dContentSequence = 1451;
    /** (0008,002A) DT Acquisition Date Time */
    public static final int dAcquisitionDateTime = 1459;
    /** (0008,1010) SH Station Name */
    public static final int dStationName = 2000;
    /** (0008,1030) LO Study Description */
    public static final int dStudyDescription = 2001;
    /** (0008,103E) LO Series Description */
    public static final int dSeriesDescription = 2002;
    /** (0020,1206) IS Number Of Study Related Series */
    public static final int dNumberOfStudyRelatedSeries = 2003;
    /** (0020,1208) IS Number Of Study Related Instances */
    public static final int dNumberOfStudyRelatedInstances = 2004;
    /** (0020,1209) IS Number Of Series Related Instances */
    public static final int dNumberOfSeriesRelatedInstances = 2005;
    /** (0008,1140) SQ Referenced Image Sequence */
    public static final int dReferencedImageSequence = 2006;
    /** (0008,1150) UI Referenced SOP Class UID */
    public static final int dReferencedSOPClassUID = 2007;
    /** (0008,1155) UI Referenced SOP Instance UID */
    public static final int dReferencedSOPInstanceUID = 2008;

    /** The index lookupDDict gives no tag. */
    public static final int dUndefined = -1;

    /** {index, group, element, type code} */
    private static final int[][] TABLE = {
        {0, 0x0000, 0x0000, VR.UL}, // CommandGroupLength
        {1, 0x0000, 0x0001, VR.UL}, // CommandLengthToEnd
        {2, 0x0000, 0x0002, VR.UI}, // AffectedSOPClassUID
        {3, 0x0000, 0x0003, VR.UI}, // RequestedSOPClassUID
        {4, 0x0000, 0x0010, VR.SH}, // CommandRecognitionCode
        {5, 0x0000, 0x0100, VR.US}, // CommandField
        {6, 0x0000, 0x0110, VR.US}, // MessageID
        {7, 0x0000, 0x0120, VR.US}, // MessageIDBeingRespondedTo
        {8, 0x0000, 0x0600, VR.AE}, // MoveDestination
        {9, 0x0000, 0x0700, VR.US}, // Priority
        {10, 0x0000, 0x0800, VR.US}, // CommandDataSetType
        {11, 0x0000, 0x0900, VR.US}, // Status
        {12, 0x0000, 0x0901, VR.AT}, // OffendingElement
        {13, 0x0000, 0x0902, VR.LO}, // ErrorComment
        {14, 0x0000, 0x0903, VR.US}, // ErrorID
        {15, 0x0000, 0x1000, VR.UI}, // AffectedSOPInstanceUID
        {16, 0x0000, 0x1001, VR.UI}, // RequestedSOPInstanceUID
        {17, 0x0000, 0x1002, VR.US}, // EventTypeID
        {18, 0x0000, 0x1005, VR.AT}, // AttributeIdentifierList
        {19, 0x0000, 0x1008, VR.US}, // ActionTypeID
        {20, 0x0000, 0x1020, VR.US}, // NumberOfRemainingSuboperations
        {21, 0x0000, 0x1021, VR.US}, // NumberOfCompletedSuboperations
        {22, 0x0000, 0x1022, VR.US}, // NumberOfFailedSuboperations
        {23, 0x0000, 0x1023, VR.US}, // NumberOfWarningSuboperations
        {24, 0x0000, 0x1030, VR.AE}, // MoveOriginatorApplicationEntityTitle
        {25, 0x0000, 0x1031, VR.US}, // MoveOriginatorMessageID
        {27, 0x0002, 0x0000, VR.UL}, // FileMetaInformationGroupLength
        {28, 0x0002, 0x0001, VR.OB}, // FileMetaInformationVersion
        {29, 0x0002, 0x0002, VR.UI}, // MediaStorageSOPClassUID
        {30, 0x0002, 0x0003, VR.UI}, // MediaStorageSOPInstanceUID
        {31, 0x0002, 0x0010, VR.UI}, // TransferSyntaxUID
        {32, 0x0002, 0x0012, VR.UI}, // ImplementationClassUID
        {33, 0x0002, 0x0013, VR.SH}, // ImplementationVersionName
        {34, 0x0002, 0x0016, VR.AE}, // SourceApplicationEntityTitle
        {56, 0x0008, 0x0005, VR.CS}, // SpecificCharacterSet
        {57, 0x0008, 0x0008, VR.CS}, // ImageType
        {59, 0x0008, 0x0012, VR.DA}, // InstanceCreationDate
        {60, 0x0008, 0x0013, VR.TM}, // InstanceCreationTime
        {61, 0x0008, 0x0014, VR.UI}, // InstanceCreatorUID
        {62, 0x0008, 0x0016, VR.UI}, // SOPClassUID
        {63, 0x0008, 0x0018, VR.UI}, // SOPInstanceUID
        {64, 0x0008, 0x0020, VR.DA}, // StudyDate
        {65, 0x0008, 0x0021, VR.DA}, // SeriesDate
        {66, 0x0008, 0x0022, VR.DA}, // AcquisitionDate
        {67, 0x0008, 0x0023, VR.DA}, // ContentDate
        {70, 0x0008, 0x0030, VR.TM}, // StudyTime
        {71, 0x0008, 0x0031, VR.TM}, // SeriesTime
        {72, 0x0008, 0x0032, VR.TM}, // AcquisitionTime
        {73, 0x0008, 0x0033, VR.TM}, // ContentTime
        {77, 0x0008, 0x0050, VR.SH}, // AccessionNumber
        {78, 0x0008, 0x0052, VR.CS}, // QueryRetrieveLevel
        {79, 0x0008, 0x0054, VR.AE}, // RetrieveAETitle
        {80, 0x0008, 0x0058, VR.UI}, // FailedSOPInstanceUIDList
        {81, 0x0008, 0x0060, VR.CS}, // Modality
        {82, 0x0008, 0x0061, VR.CS}, // ModalitiesInStudy
        {84, 0x0008, 0x0070, VR.LO}, // Manufacturer
        {85, 0x0008, 0x0080, VR.LO}, // InstitutionName
        {88, 0x0008, 0x0090, VR.PN}, // ReferringPhysicianName
        {91, 0x0008, 0x0100, VR.SH}, // CodeValue
        {92, 0x0008, 0x0102, VR.SH}, // CodingSchemeDesignator
        {93, 0x0008, 0x0104, VR.LO}, // CodeMeaning
        {147, 0x0010, 0x0010, VR.PN}, // PatientName
        {148, 0x0010, 0x0020, VR.LO}, // PatientID
        {149, 0x0010, 0x0021, VR.LO}, // IssuerOfPatientID
        {150, 0x0010, 0x0030, VR.DA}, // PatientBirthDate
        {151, 0x0010, 0x0032, VR.TM}, // PatientBirthTime
        {152, 0x0010, 0x0040, VR.CS}, // PatientSex
        {154, 0x0010, 0x1000, VR.LO}, // OtherPatientIDs
        {155, 0x0010, 0x1001, VR.PN}, // OtherPatientNames
        {156, 0x0010, 0x1005, VR.PN}, // PatientBirthName
        {157, 0x0010, 0x1010, VR.AS}, // PatientAge
        {158, 0x0010, 0x1020, VR.DS}, // PatientSize
        {159, 0x0010, 0x1030, VR.DS}, // PatientWeight
        {160, 0x0010, 0x1040, VR.LO}, // PatientAddress
        {161, 0x0010, 0x1060, VR.PN}, // PatientMotherBirthName
        {169, 0x0010, 0x2154, VR.SH}, // PatientTelephoneNumbers
        {177, 0x0010, 0x4000, VR.LT}, // PatientComments
        {254, 0x0018, 0x1063, VR.DS}, // FrameTime
        {256, 0x0018, 0x1065, VR.DS}, // FrameTimeVector
        {308, 0x0018, 0x1164, VR.DS}, // ImagerPixelSpacing
        {385, 0x0018, 0x6011, VR.SQ}, // SequenceOfUltrasoundRegions
        {386, 0x0018, 0x6012, VR.US}, // RegionSpatialFormat
        {387, 0x0018, 0x6014, VR.US}, // RegionDataType
        {388, 0x0018, 0x6016, VR.UL}, // RegionFlags
        {389, 0x0018, 0x6018, VR.UL}, // RegionLocationMinX0
        {390, 0x0018, 0x601A, VR.UL}, // RegionLocationMinY0
        {391, 0x0018, 0x601C, VR.UL}, // RegionLocationMaxX1
        {392, 0x0018, 0x601E, VR.UL}, // RegionLocationMaxY1
        {393, 0x0018, 0x6020, VR.SL}, // ReferencePixelX0
        {394, 0x0018, 0x6022, VR.SL}, // ReferencePixelY0
        {395, 0x0018, 0x6024, VR.US}, // PhysicalUnitsXDirection
        {396, 0x0018, 0x6026, VR.US}, // PhysicalUnitsYDirection
        {397, 0x0018, 0x6028, VR.FD}, // ReferencePixelPhysicalValueX
        {398, 0x0018, 0x602A, VR.FD}, // ReferencePixelPhysicalValueY
        {399, 0x0018, 0x602C, VR.FD}, // PhysicalDeltaX
        {400, 0x0018, 0x602E, VR.FD}, // PhysicalDeltaY
        {425, 0x0020, 0x000D, VR.UI}, // StudyInstanceUID
        {426, 0x0020, 0x000E, VR.UI}, // SeriesInstanceUID
        {427, 0x0020, 0x0010, VR.SH}, // StudyID
        {428, 0x0020, 0x0011, VR.IS}, // SeriesNumber
        {429, 0x0020, 0x0012, VR.IS}, // AcquisitionNumber
        {430, 0x0020, 0x0013, VR.IS}, // InstanceNumber
        {461, 0x0028, 0x0002, VR.US}, // SamplesPerPixel
        {462, 0x0028, 0x0004, VR.CS}, // PhotometricInterpretation
        {463, 0x0028, 0x0006, VR.US}, // PlanarConfiguration
        {464, 0x0028, 0x0008, VR.IS}, // NumberOfFrames
        {465, 0x0028, 0x0009, VR.AT}, // FrameIncrementPointer
        {466, 0x0028, 0x0010, VR.US}, // Rows
        {467, 0x0028, 0x0011, VR.US}, // Columns
        {470, 0x0028, 0x0030, VR.DS}, // PixelSpacing
        {475, 0x0028, 0x0100, VR.US}, // BitsAllocated
        {476, 0x0028, 0x0101, VR.US}, // BitsStored
        {477, 0x0028, 0x0102, VR.US}, // HighBit
        {478, 0x0028, 0x0103, VR.US}, // PixelRepresentation
        {487, 0x0028, 0x1050, VR.DS}, // WindowCenter
        {488, 0x0028, 0x1051, VR.DS}, // WindowWidth
        {489, 0x0028, 0x1052, VR.DS}, // RescaleIntercept
        {490, 0x0028, 0x1053, VR.DS}, // RescaleSlope
        {1184, 0x7FE0, 0x0010, VR.OX}, // PixelData
        {1186, 0xFFFE, 0xE000, VR.UN}, // Item
        {1187, 0xFFFE, 0xE00D, VR.UN}, // ItemDelimitationItem
        {1188, 0xFFFE, 0xE0DD, VR.UN}, // SequenceDelimitationItem
        {1321, 0x0040, 0x08EA, VR.SQ}, // MeasurementUnitsCodeSequence
        {1322, 0x0040, 0xA043, VR.SQ}, // ConceptNameCodeSequence
        {1327, 0x0040, 0xA160, VR.UT}, // TextValue
        {1328, 0x0040, 0xA168, VR.SQ}, // ConceptCodeSequence
        {1329, 0x0040, 0xA30A, VR.DS}, // NumericValue
        {1425, 0x0040, 0xA010, VR.CS}, // RelationshipType
        {1429, 0x0040, 0xA040, VR.CS}, // ValueType
        {1440, 0x0040, 0xA300, VR.SQ}, // MeasuredValueSequence
        {1451, 0x0040, 0xA730, VR.SQ}, // ContentSequence
        {1459, 0x0008, 0x002A, VR.DT}, // AcquisitionDateTime
        {2000, 0x0008, 0x1010, VR.SH}, // StationName
        {2001, 0x0008, 0x1030, VR.LO}, // StudyDescription
        {2002, 0x0008, 0x103E, VR.LO}, // SeriesDescription
        {2003, 0x0020, 0x1206, VR.IS}, // NumberOfStudyRelatedSeries
        {2004, 0x0020, 0x1208, VR.IS}, // NumberOfStudyRelatedInstances
        {2005, 0x0020, 0x1209, VR.IS}, // NumberOfSeriesRelatedInstances
        {2006, 0x0008, 0x1140, VR.SQ}, // ReferencedImageSequence
        {2007, 0x0008, 0x1150, VR.UI}, // ReferencedSOPClassUID
        {2008, 0x0008, 0x1155, VR.UI}, // ReferencedSOPInstanceUID
    };

    private static final String[] DESCRIPTIONS = {
        "Command Group Length",
        "Command Length To End",
        "Affected SOP Class UID",
        "Requested SOP Class UID",
        "Command Recognition Code",
        "Command Field",
        "Message ID",
        "Message ID Being Responded To",
        "Move Destination",
        "Priority",
        "Command Data Set Type",
        "Status",
        "Offending Element",
        "Error Comment",
        "Error ID",
        "Affected SOP Instance UID",
        "Requested SOP Instance UID",
        "Event Type ID",
        "Attribute Identifier List",
        "Action Type ID",
        "Number Of Remaining Suboperations",
        "Number Of Completed Suboperations",
        "Number Of Failed Suboperations",
        "Number Of Warning Suboperations",
        "Move Originator Application Entity Title",
        "Move Originator Message ID",
        "File Meta Information Group Length",
        "File Meta Information Version",
        "Media Storage SOP Class UID",
        "Media Storage SOP Instance UID",
        "Transfer Syntax UID",
        "Implementation Class UID",
        "Implementation Version Name",
        "Source Application Entity Title",
        "Specific Character Set",
        "Image Type",
        "Instance Creation Date",
        "Instance Creation Time",
        "Instance Creator UID",
        "SOP Class UID",
        "SOP Instance UID",
        "Study Date",
        "Series Date",
        "Acquisition Date",
        "Content Date",
        "Study Time",
        "Series Time",
        "Acquisition Time",
        "Content Time",
        "Accession Number",
        "Query Retrieve Level",
        "Retrieve AE Title",
        "Failed SOP Instance UID List",
        "Modality",
        "Modalities In Study",
        "Manufacturer",
        "Institution Name",
        "Referring Physician Name",
        "Code Value",
        "Coding Scheme Designator",
        "Code Meaning",
        "Patient Name",
        "Patient ID",
        "Issuer Of Patient ID",
        "Patient Birth Date",
        "Patient Birth Time",
        "Patient Sex",
        "Other Patient I Ds",
        "Other Patient Names",
        "Patient Birth Name",
        "Patient Age",
        "Patient Size",
        "Patient Weight",
        "Patient Address",
        "Patient Mother Birth Name",
        "Patient Telephone Numbers",
        "Patient Comments",
        "Frame Time",
        "Frame Time Vector",
        "Imager Pixel Spacing",
        "Sequence Of Ultrasound Regions",
        "Region Spatial Format",
        "Region Data Type",
        "Region Flags",
        "Region Location Min X0",
        "Region Location Min Y0",
        "Region Location Max X1",
        "Region Location Max Y1",
        "Reference Pixel X0",
        "Reference Pixel Y0",
        "Physical Units X Direction",
        "Physical Units Y Direction",
        "Reference Pixel Physical Value X",
        "Reference Pixel Physical Value Y",
        "Physical Delta X",
        "Physical Delta Y",
        "Study Instance UID",
        "Series Instance UID",
        "Study ID",
        "Series Number",
        "Acquisition Number",
        "Instance Number",
        "Samples Per Pixel",
        "Photometric Interpretation",
        "Planar Configuration",
        "Number Of Frames",
        "Frame Increment Pointer",
        "Rows",
        "Columns",
        "Pixel Spacing",
        "Bits Allocated",
        "Bits Stored",
        "High Bit",
        "Pixel Representation",
        "Window Center",
        "Window Width",
        "Rescale Intercept",
        "Rescale Slope",
        "Pixel Data",
        "Item",
        "Item Delimitation Item",
        "Sequence Delimitation Item",
        "Measurement Units Code Sequence",
        "Concept Name Code Sequence",
        "Text Value",
        "Concept Code Sequence",
        "Numeric Value",
        "Relationship Type",
        "Value Type",
        "Measured Value Sequence",
        "Content Sequence",
        "Acquisition Date Time",
        "Station Name",
        "Study Description",
        "Series Description",
        "Number Of Study Related Series",
        "Number Of Study Related Instances",
        "Number Of Series Related Instances",
        "Referenced Image Sequence",
        "Referenced SOP Class UID",
        "Referenced SOP Instance UID",
    };

    private static final Map<Integer, Entry> BY_INDEX = new HashMap<>();
    private static final Map<Integer, Entry> BY_TAG = new HashMap<>();
    /** attributes of the repeating groups 50xx and 60xx, by (group & 0xFF00) and element */
    private static final Map<Integer, Entry> REPEATING = new HashMap<>();
    private static int nextIndex = 10000;

    private static final class Entry {
        final int index;
        final int tag;
        final int vr;
        final String description;

        Entry(int index, int tag, int vr, String description) {
            this.index = index;
            this.tag = tag;
            this.vr = vr;
            this.description = description;
        }
    }

    static {
        for (int i = 0; i < TABLE.length; i++) {
            int[] row = TABLE[i];
            add(new Entry(row[0], row[1] << 16 | row[2], row[3], DESCRIPTIONS[i]));
        }
        int index = 3000;
        for (String chunk : DictionaryData.CHUNKS) {
            int start = 0;
            while (start < chunk.length()) {
                int end = chunk.indexOf('\n', start);
                String line = chunk.substring(start, end);
                start = end + 1;
                int number = index++;
                String keyword = line.substring(10);
                String description = words(keyword.endsWith("*") ? keyword.substring(0, keyword.length() - 1) : keyword)
                        + (keyword.endsWith("*") ? " (Retired)" : "");
                String vrName = line.substring(8, 10);
                int vr = vrName.equals("OX") ? VR.OX : VR.code(vrName);
                int element = Integer.parseInt(line.substring(4, 8), 16);
                if (line.startsWith("XX", 2)) {
                    int group = Integer.parseInt(line.substring(0, 2), 16) << 8;
                    REPEATING.put(group << 16 | element, new Entry(-1, group << 16 | element, vr, description));
                    continue;
                }
                int tag = Integer.parseInt(line.substring(0, 4), 16) << 16 | element;
                if (!BY_TAG.containsKey(tag)) {
                    add(new Entry(number, tag, vr, description));
                }
            }
        }
    }

    /** "PatientBirthDate" as "Patient Birth Date". */
    private static String words(String keyword) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && (Character.isLowerCase(keyword.charAt(i - 1))
                    || (i + 1 < keyword.length() && Character.isLowerCase(keyword.charAt(i + 1))))) {
                s.append(' ');
            }
            s.append(c);
        }
        return s.toString();
    }

    private DDict() {
    }

    private static void add(Entry entry) {
        BY_INDEX.put(entry.index, entry);
        BY_TAG.put(entry.tag, entry);
    }

    /** The index of the attribute (group, element); an unlisted one is given a new index. */
    public static synchronized int lookupDDict(int group, int element) {
        int tag = (group & 0xffff) << 16 | (element & 0xffff);
        Entry entry = BY_TAG.get(tag);
        if (entry == null) {
            int vr = VR.UN;
            String description = "Unknown";
            Entry repeating = REPEATING.get((group & 0xFF00) << 16 | (element & 0xffff));
            if (repeating != null && ((group & 0xFF00) == 0x5000 || (group & 0xFF00) == 0x6000) && (group & 1) == 0) {
                vr = repeating.vr;
                description = repeating.description;
            } else if ((element & 0xffff) == 0) {
                vr = VR.UL;
                description = "Group Length";
            } else if ((group & 1) == 1 && (element & 0xffff) >= 0x10 && (element & 0xffff) <= 0xff) {
                vr = VR.LO;
                description = "Private Creator";
            } else if ((group & 1) == 1) {
                description = "Private";
            }
            entry = new Entry(nextIndex++, tag, vr, description);
            add(entry);
        }
        return entry.index;
    }

    /**
     * The type code of the attribute's VR: 0 UN, 1 UL, 2 UI, 3 US, 4 AE, 5 AS, 6 AT, 7 CS, 8 OB,
     * 9 LO, 10 SQ, 11 DA, 12 DT, 13 LT, 14 PN, 15 IS, 16 DS, 17 SH, 18 ST, 19 SL, 20 FD, 21 TM,
     * 22 UT, 23 SS, 24 OW, 25 OF, 26 FL, 27 OB or OW (pixel data).
     */
    public static int getTypeCode(int index) {
        return entry(index).vr;
    }

    public static int getGroup(int index) {
        return entry(index).tag >>> 16;
    }

    public static int getElement(int index) {
        return entry(index).tag & 0xffff;
    }

    public static String getDescription(int index) {
        return entry(index).description;
    }

    /** The (group << 16 | element) of the index. */
    static int getTag(int index) {
        return entry(index).tag;
    }

    /** Whether the index is in the dictionary. */
    static synchronized boolean isKnown(int index) {
        return BY_INDEX.containsKey(index);
    }

    private static synchronized Entry entry(int index) {
        Entry entry = BY_INDEX.get(index);
        if (entry == null) {
            throw new IllegalArgumentException("no attribute has the index " + index);
        }
        return entry;
    }
}
