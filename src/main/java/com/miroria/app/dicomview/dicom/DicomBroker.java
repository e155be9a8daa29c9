/*
 * Queries a DICOM archive for a patient's studies, reduces the results to distinct study dates,
 * and builds DCMImage objects for a chosen date. Thumbnails come from a shared local image source
 * first; images missing there are fetched from the archive and then written back to it.
 * getPatientDates must run before getDCMImages is called with a PatientDate, because the latter
 * walks the queryResults list the former stores. Every public operation runs between acquire and
 * release, so one broker performs one archive operation at a time. testAvailability also tracks a
 * connection state that a yes/no dialog can switch to stop further checks.
 */
package com.miroria.app.dicomview.dicom;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.miroria.api.controls.Messages;
import com.miroria.api.dicom.QueryInfo;
import com.miroria.api.dicom.scu.QuerySCU;
import com.miroria.api.dicom.scu.StorageSCU;
import com.miroria.api.dicom.scu.VerifySCU;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.AbstractBroker;
import com.miroria.app.dicomview.Broker;
import com.miroria.app.dicomview.DCMImage;
import com.miroria.app.dicomview.DCMViewSource;
import com.miroria.app.dicomview.PatientDate;
import com.miroria.app.dicomview.QueryData;
import com.miroria.app.dicomview.resource.Resource;
import com.miroria.app.dicomview.source.SQLSource;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

public class DicomBroker extends AbstractBroker {
   /**
    * Guarded by this object's monitor in acquire and release; true while a public operation is in
    * progress.
    */
   private boolean busy;
   private QuerySCU querySCU;
   /**
    * Result of the last find. getDCMImages and hasChanged read it, and testAvailability empties it
    * when verification fails.
    */
   protected ArrayList<QueryInfo> queryResults;
   /**
    * Static, so all brokers share one local source; it is created in the static initializer after
    * strings is filled.
    */
   private static DCMViewSource imageSource;
   /**
    * Starts OPEN; only testAvailability changes it, and once it reaches STOPCHECKING nothing here
    * sets it back.
    */
   private ConnectionState state;
   private static final String[] strings;

   public DicomBroker() {
      super();
      this.busy = false;
      this.state = ConnectionState.OPEN;
      this.querySCU = new QuerySCU();
      // The calling AE title comes from a property with a default, and a machine-specific property
      // replaces it when one is set.
      String callingAET = AProperties.get(strings[12], strings[14]);
      String machineAET = AProperties.getMachineProperty(strings[12]);
      if (machineAET != null) {
         callingAET = machineAET;
      }

      this.querySCU.setCallingAET(callingAET);
      // The listener port falls back to 1104 when the property is absent.
      this.querySCU.setListenerPort(AProperties.getInt(strings[13], 1104));
   }

   @Override
   public PatientDate[] getPatientDates(String id) {
      // Returns null if the wait for the lock is interrupted or the find returns nothing.
      if (!this.acquire()) {
         return null;
      }

      try {
         this.queryResults = this.querySCU.find(id);
         if (this.queryResults == null || this.queryResults.size() == 0) {
            return null;
         }
         List<Date> dateList = new ArrayList<>();
         Iterator<QueryInfo> iterator = this.queryResults.iterator();

         while (iterator.hasNext()) {
            QueryInfo info = iterator.next();
            Date date = info.getStudyDate();
            int i = 0;

            // Linear duplicate scan: datesMatch compares calendar days only, so results on 3 Mar
            // at 09:00 and 15:00 plus one on 4 Mar yield two entries.
            while (i < dateList.size() && !this.datesMatch(dateList.get(i), date)) {
               i++;
            }

            // datesMatch is false for null, so a null date always reaches the end of the scan;
            // this null check is what keeps it out.
            if (i == dateList.size() && date != null) {
               dateList.add(date);
            }
         }

         PatientDate[] dates = new PatientDate[dateList.size()];
         int i = 0;

         for (Iterator<Date> dateIterator = dateList.iterator(); dateIterator.hasNext(); ) {
            Date date = dateIterator.next();
            dates[i++] = new PatientDate(id, date);
         }

         // Object sorting requires PatientDate to be Comparable; the order is whatever PatientDate
         // defines.
         Arrays.sort(dates);
         return dates;
      } finally {
         this.release();
      }
   }

   @Override
   public DCMImage[] getDCMImages(QueryData query) {
      // Returns null rather than an empty array when nothing is found or an exception is reported.
      if (!this.acquire()) {
         return null;
      }

      try {
         ArrayList<DCMImage> images = new ArrayList<>();
         if (query instanceof PatientDate) {
            PatientDate pd = (PatientDate)query;

            for(QueryInfo info : this.queryResults) {
               // A PatientDate with a null date selects every cached result, as main does;
               // otherwise only results on the same day are kept.
               if (pd.getDate() != null && !this.datesMatch(info.getStudyDate(), pd.getDate())) {
                  continue;
               }

               MiroriaLogger.log(Level.FINEST, strings[9] + info.getSOPInstanceUID());
               DCMImage image = this.imageSource.getImageThumb(info.getSOPInstanceUID(), this);
               // Records whether a local entry existed at all, which later decides between storing
               // full information and storing only a thumbnail.
               boolean thumbAvailable = image != null;
               if (image != null && image.getThumbnail() != null) {
                  images.add(image);
                  continue;
               }

               // not stored locally or without thumbnail: fetch the image from the archive
               if (!this.querySCU.open()) {
                  // Failing to open the association abandons the whole call, including images
                  // already collected.
                  return null;
               }

               DicomObject dcmObj = new DicomObject();
               dcmObj.set(63, info.getSOPInstanceUID());
               // The study UID is added only when this boolean property is set, which it is by
               // default.
               if (AProperties.getBool(strings[8], true)) {
                  dcmObj.set(425, info.getStudyInstanceUID());
               }

               dcmObj.set(426, info.getSeriesInstanceUID());
               dcmObj = this.querySCU.get(dcmObj);
               // Closed after each retrieval, so the next uncached image opens a new association.
               this.querySCU.close();
               if (dcmObj == null) {
                  continue;
               }

               String iuid = dcmObj.getS(63);
               String suid = dcmObj.getS(426);
               String desc = dcmObj.getS(70);
               DDate date = (DDate)dcmObj.get(59);
               String time = dcmObj.getS(60);
               Timestamp timeStamp = QuerySCU.getDateTime(dcmObj.get(1459));
               image = new DCMImage(this, iuid, suid, info.getStudyInstanceUID(), info.getStudyDate(), desc, QuerySCU.getDate(date), time, timeStamp, dcmObj);
               images.add(image);
               // With no local entry, the full image information is stored; when an entry existed
               // without a thumbnail, only a newly available thumbnail is saved.
               if (!thumbAvailable) {
                  this.storeImageInformation(image, dcmObj);
               } else if (image.getThumbnail() != null) {
                  this.storeThumbnail(image);
               }
            }
         } else {
            // Other query types hold SOP instance UIDs, and they are served only from local
            // thumbnails without contacting the archive.
            for (int i = 0; i < query.getSize(); i++) {
               String sopInstUID = (String)query.getItem(i);
               DCMImage image = this.imageSource.getImageThumb(sopInstUID, this);
               if (image != null && image.getThumbnail() != null) {
                  images.add(image);
               }
            }
         }

         if (images.size() == 0) {
            return null;
         }

         DCMImage[] pixels = new DCMImage[images.size()];

         for(int i = 0; i < images.size(); i++) {
            pixels[i] = images.get(i);
         }

         return pixels;
      } catch (Exception e) {
         ErrorReport.process(e);
      } finally {
         this.release();
      }

      return null;
   }

   /**
    * Compares DAY_OF_MONTH (5), MONTH (2) and YEAR (1) in the default time zone, ignoring time of
    * day; either argument null gives false.
    */
   protected boolean datesMatch(Date date1, Date date2) {
      if (date1 != null && date2 != null) {
         Calendar cal1 = Calendar.getInstance();
         Calendar cal2 = Calendar.getInstance();
         cal1.setTime(date1);
         cal2.setTime(date2);
         if (cal1.get(5) != cal2.get(5)) {
            return false;
         } else if (cal1.get(2) != cal2.get(2)) {
            return false;
         } else {
            return cal1.get(1) == cal2.get(1);
         }
      } else {
         return false;
      }
   }

   private void storeImageInformation(DCMImage image, DicomObject dcmObj) {
      imageSource.storeImageInformation(image, dcmObj);
   }

   private void storeThumbnail(DCMImage image) {
      imageSource.storeThumbnail(image);
   }

   @Override
   public DicomObject getImageDicomObject(DCMImage image) throws IOException, DicomException {
      // Makes one open/get/close round trip keyed by study, series and instance UID; returns null
      // if the lock wait is interrupted or open fails.
      if (!this.acquire()) {
         return null;
      } else {
         try {
            if (!this.querySCU.open()) {
               return null;
            } else {
               DicomObject dcmObj = new DicomObject();
               dcmObj.set(425, image.getStudyUID());
               dcmObj.set(426, image.getSeriesUID());
               dcmObj.set(63, image.getSopInstance());
               dcmObj = this.querySCU.get(dcmObj);
               this.querySCU.close();
               return dcmObj;
            }
         } finally {
            this.release();
         }
      }
   }

   @Override
   public Broker.Connection testAvailability() {
      // STOPCHECKING refuses at once without touching the network or the lock.
      if (this.state == ConnectionState.STOPCHECKING) {
         return Broker.Connection.REFUSED;
      } else if (!this.acquire()) {
         return Broker.Connection.REFUSED;
      } else {
         try {
            if (VerifySCU.verify()) {
               return Broker.Connection.OK;
            }

            // Emptying rather than nulling the list means a later hasChanged treats every archive
            // result as new.
            if (this.queryResults != null) {
               this.queryResults.clear();
            }

            // The dialog appears only in OPEN state, so KEEPCHECKING keeps verifying without
            // asking again.
            if (this.state == ConnectionState.OPEN) {
               AResource resource = (AResource)ResourceBundle.getBundle(Resource.class.getName());
               MessageFormat dialog = new MessageFormat(resource.getString(strings[5]));
               String callAET = AProperties.get(strings[6], strings[4]);
               String host = AProperties.get(strings[0], strings[3]);
               // When this flag is set, machine-specific AE title and host replace the general
               // ones in the message.
               if (AProperties.getBool(strings[2])) {
                  callAET = AProperties.getMachineProperty(strings[6], strings[4]);
                  host = AProperties.getMachineProperty(strings[0], strings[3]);
               }

               Object[] msgArgs = new Object[]{callAET + strings[1] + host};
               // Without a frame the answer stays 1, which moves the state to STOPCHECKING.
               int answer = 1;
               if (AGlobal.getFrame() != null) {
                  answer = Messages.yesNoDialog(strings[7], dialog.format(msgArgs));
               }

               // 0 keeps checking the connection, any other answer stops it
               if (answer == 0) {
                  this.state = ConnectionState.KEEPCHECKING;
               } else {
                  this.state = ConnectionState.STOPCHECKING;
               }
            }

            return Broker.Connection.REFUSED;
         } finally {
            this.release();
         }
      }
   }

   @Override
   public boolean hasChanged(String patientID) {
      // The first call fills the cache through getPatientDates before taking the lock; calling it
      // while holding the lock would block forever, since acquire is not reentrant.
      if (this.queryResults == null) {
         this.getPatientDates(patientID);
         return true;
      } else if (this.acquire()) {
         try {
            // Reports true if any fresh result is not in the cache by QueryInfo equality; results
            // that have disappeared do not count.
            Iterator iterator = this.querySCU.find(patientID).iterator();

            while(iterator.hasNext()) {
               QueryInfo queryInfo = (QueryInfo)iterator.next();
               if (!this.queryResults.contains(queryInfo)) {
                  return true;
               }
            }

            // The cache is not refreshed here, so a detected change keeps being reported until
            // getPatientDates runs again.
            return false;
         } finally {
            this.release();
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean store(DicomObject dicomObject, String patientID, int size) {
      if (!this.acquire()) {
         return false;
      } else {
         try {
            // Sending happens under the same lock as querying, so it never overlaps a find or get
            // on this broker.
            return StorageSCU.sendDCM(dicomObject);
         } finally {
            this.release();
         }
      }
   }

   private synchronized boolean acquire() {
      // Loops because notifyAll wakes every waiter and only one may take the flag.
      while(this.busy) {
         try {
            this.wait();
         } catch (InterruptedException e) {
            System.out.println(strings[11]);
            // An interrupted wait gives up, and callers turn false into null, false or REFUSED.
            return false;
         }
      }

      this.busy = true;
      return true;
   }

   private synchronized void release() {
      this.busy = false;
      // Wakes all waiting threads; each rechecks busy in acquire's loop.
      this.notifyAll();
   }

   public static void main(String[] args) {
      // Properties must be loaded before the constructor reads AE title and port.
      AProperties.load();
      DicomBroker dicom = new DicomBroker();
      dicom.getPatientDates(strings[10]);
      // A null date makes getDCMImages take every result cached by the preceding query.
      DCMImage[] images = dicom.getDCMImages(new PatientDate("", (Date)null));
      if (images != null) {
         for(int i = 0; i < images.length; i++) {
            images[i].clear();
         }
      }
   }

   static {
      // Each character is XORed with a key chosen by its index modulo 5; index 7 gives 7 % 5 = 2,
      // so key 104.
      String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
      String[] decoded = new String[encoded.length];

      for (int i = 0; i < encoded.length; i++) {
         char[] chars = encoded[i].toCharArray();

         for (int j = 0; j < chars.length; j++) {
            int key;
            switch(j % 5) {
            case 0:
               key = 1;
               break;
            case 1:
               key = 94;
               break;
            case 2:
               key = 104;
               break;
            case 3:
               key = 11;
               break;
            default:
               key = 56;
            }

            chars[j] = (char)(chars[j] ^ key);
         }

         // Interning makes equal decoded values share one instance.
         decoded[i] = (new String(chars)).intern();
      }

      strings = decoded;
      // Created after strings is assigned so that any code run during its construction already
      // sees the decoded values.
      imageSource = new SQLSource();
   }
}
