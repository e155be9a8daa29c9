/*
 * Mutable holder of a printer's view settings: page, rotation, a flip flag, and annotation and
 * measurement flags. All start at zero or false, and the setters store values without any range
 * checks, so callers must keep page and rotation valid.
 */
package com.miroria.app.dicomview;

class ViewState {
   private int page = 0;
   private boolean flipped = false;
   private int rotation = 0;
   private boolean annotations = false;
   private boolean measurements = false;
   final DicomImagePrinter outer;

   ViewState(DicomImagePrinter printer) {
      this.outer = printer;
   }

   int getPage() {
      return this.page;
   }

   void setPage(int page) {
      this.page = page;
   }

   public boolean isAnnotations() {
      return this.annotations;
   }

   public void setAnnotations(boolean annotations) {
      this.annotations = annotations;
   }

   public boolean isMeasurements() {
      return this.measurements;
   }

   public void setMeasurements(boolean measurements) {
      this.measurements = measurements;
   }

   int getRotation() {
      return this.rotation;
   }

   void setRotation(int rotation) {
      this.rotation = rotation;
   }

   boolean isFlipped() {
      return this.flipped;
   }

   void setFlipped(boolean flipped) {
      this.flipped = flipped;
   }
}
