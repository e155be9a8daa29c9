/*
 * Holds a voxel volume, possibly several frames back to back in one float array, and resamples
 * oblique planes through it for a viewer. The view is a cube given by an origin, three per-pixel
 * axis vectors and a crosshair point (the intersection) in normalized 0..1 units. Rotations, zoom
 * and resolution changes all rewrite the axes through transformCoordinates, pivoting on that
 * point. getXYSlice, getXZSlice and getZYSlice feed getThickSlice and renderSlice, whose fill
 * loops map each pixel back into voxel indices (through a cylindrical conversion in mode 1) and
 * sample nearest or trilinearly; getCartesianFrames resamples a mode 1 volume onto a regular grid.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

public class Dataset3d {
   /**
    * Flat sample storage; a voxel sits at frameOffset + x + y*rowStride + z*sliceStride, and the
    * array may hold several frames of dimX*dimY*dimZ values each.
    */
   private float[] voxels;
   private int dimX;
   private int dimY;
   private int dimZ;
   /**
    * Physical size of the volume: dims times spacing in mode 0, the bounding box of the mapped
    * grid in mode 1; extentLength is its diagonal, so resolution pixels along any axis cover that
    * diagonal.
    */
   private Vector3f extent;
   /**
    * Maps voxel indices to physical coordinates (a diagonal spacing matrix in mode 0, a z flip in
    * mode 1); its inverse is applied to every sample position before lookup.
    */
   private Matrix3f scaleMatrix;
   private Matrix3f inverseScaleMatrix;
   private int rowStride;
   private int sliceStride;
   /**
    * Per-pixel step vectors of the view cube in physical space; origin is the physical position of
    * pixel (0,0,0), and intersection times resolution gives the crosshair in pixel steps along
    * these axes.
    */
   private Vector3f axisX;
   private Vector3f axisY;
   private Vector3f axisZ;
   private Vector3f origin;
   private Vector3f intersection;
   private float extentLength;
   private float spacingX;
   private float spacingY;
   private float spacingZ;
   /**
    * Edge length in pixels of every rendered slice.
    */
   private int resolution;
   private int frameOffset;
   /**
    * Accumulated zoom; pix2mm and mm2pix divide and multiply by it.
    */
   private float zoom = 1.0F;
   // 0: cartesian volume, 1: cylindrical (rotational) acquisition
   int mode = 0;
   /**
    * Cylindrical grid parameters; polarToCartesian and cartesianToPolar use them as a pair, with
    * radiusBase and radiusOffset already multiplied by radialScale, angleScale turning the pfi
    * angle into a z index and zScale turning theta into a y index.
    */
   private float radiusBase;
   private float radiusOffset;
   private float angleSpan;
   private float zSpan;
   private float angleOffset;
   private float zOffset;
   private float radialScale;
   private float angleScale = 1.0F;
   private float zScale = 1.0F;
   /**
    * Passed as the interpolation mode to the slice getters: 0 samples nearest, 1 samples
    * trilinearly, and any other value leaves the output zero.
    */
   private int quality = 1;
   private boolean debug = false;
   // lookup tables for the fast atan/sqrt approximations
   private static float[] atanTable;
   private static float[] sqrtTable;
   /**
    * Number of strips renderSlice renders in parallel; set by detectThreads.
    */
   private int threadCount = 1;
   private static final String[] MESSAGES;

   /**
    * Reads the table built in the static block at steps of 1/1024 and uses atan's odd symmetry for
    * negatives; for example 0.5 reads entry 512, while any magnitude of 16 or more reads the last
    * entry, pi/2.
    */
   private static float fastAtan(float arg) {
      int idx = Math.min(Math.abs(Math.round(arg * 1024.0F)), 16384);
      return arg >= 0.0F ? atanTable[idx] : -atanTable[idx];
   }

   /**
    * Rounds to the nearest integer before the lookup, so precision is that of the argument's
    * rounding; arguments of 65536 or more read the last entry. Callers here pass only sums of
    * squares, which are never negative.
    */
   private static float fastSqrt(float arg) {
      int idx = Math.min(Math.round(arg), 65536);
      return sqrtTable[idx];
   }

   /**
    * Uses the processor count, kept between 1 and 6; for example 8 cores give 6 threads.
    */
   private void detectThreads() {
      this.threadCount = Math.min(Math.max(Runtime.getRuntime().availableProcessors(), 1), 6);
      if (this.debug) {
         System.out.println(MESSAGES[3] + this.threadCount);
      }
   }

   /**
    * Unit spacing and a zero-filled single-frame array.
    */
   public Dataset3d(int dimX, int dimY, int dimZ, int resolution) {
      this(dimX, dimY, dimZ, resolution, 1.0F, 1.0F, 1.0F);
   }

   public Dataset3d(int dimX, int dimY, int dimZ, int resolution, float spacingX, float spacingY, float spacingZ) {
      this(new float[dimX * dimY * dimZ], dimX, dimY, dimZ, resolution, spacingX, spacingY, spacingZ);
   }

   /**
    * The order matters: extent needs scaleMatrix, and resetPosition needs extent, extentLength and
    * resolution. For example 256x256x100 with spacing 1,1,2 gives extent (256,256,200) and a
    * diagonal of about 413.6. The data array is kept by reference, not copied.
    */
   public Dataset3d(float[] data, int dimX, int dimY, int dimZ, int resolution, float spacingX, float spacingY, float spacingZ) {
      this.mode = 0;
      this.dimX = dimX;
      this.dimY = dimY;
      this.dimZ = dimZ;
      this.spacingX = spacingX;
      this.spacingY = spacingY;
      this.spacingZ = spacingZ;
      this.scaleMatrix = new Matrix3f(spacingX, 0.0F, 0.0F, 0.0F, spacingY, 0.0F, 0.0F, 0.0F, spacingZ);
      this.inverseScaleMatrix = new Matrix3f(this.scaleMatrix);
      this.inverseScaleMatrix.invert();
      this.rowStride = this.dimX;
      this.sliceStride = this.dimX * this.dimY;
      this.resolution = resolution;
      this.extent = new Vector3f((float)this.dimX, (float)this.dimY, (float)this.dimZ);
      this.scaleMatrix.transform(this.extent);
      this.extentLength = this.extent.length();
      this.resetPosition();
      this.voxels = data;
      this.detectThreads();
   }

   /**
    * Takes effect on the next slice request; see the quality field for the accepted values.
    */
   public void setQuality(int quality) {
      this.quality = quality;
   }

   public Dataset3d(int dimX, int dimY, int dimZ, int slicesNum, float rAtor, float rGantyr, float angleSpan, float zSpan, float gantyrSpeed) {
      this(new float[dimX * dimY * dimZ], dimX, dimY, dimZ, slicesNum, rAtor, rGantyr, angleSpan, zSpan, gantyrSpeed);
   }

   /**
    * Copies bytes as unsigned values 0..255, so data must hold at least dimX*dimY*dimZ bytes.
    */
   public Dataset3d(byte[] data, int dimX, int dimY, int dimZ, int slicesNum, float rAtor, float rGantyr, float angleSpan, float zSpan, float gantyrSpeed) {
      this(dimX, dimY, dimZ, slicesNum, rAtor, rGantyr, angleSpan, zSpan, gantyrSpeed);

      for(int i = 0; i < this.voxels.length; ++i) {
         this.voxels[i] = data[i] & 0xFF;
      }
   }

   /**
    * mode must be set before computeExtent, because computeBounds branches on it and uses the
    * cylindrical fields set just above. The zOffset and angleOffset values center the angular
    * ranges on zero, so for example an angleSpan of 1 rad covers theta from -0.5 to 0.5.
    */
   public Dataset3d(float[] data, int dimX, int dimY, int dimZ, int slicesNum, float rAtor, float rGantyr, float angleSpan, float zSpan, float gantyrSpeed) {
      this.mode = 1;
      System.out.println(MESSAGES[0]);
      this.dimX = dimX;
      this.dimY = dimY;
      this.dimZ = dimZ;
      this.radialScale = gantyrSpeed;
      this.radiusBase = rAtor * gantyrSpeed;
      this.angleSpan = angleSpan;
      this.radiusOffset = rGantyr * gantyrSpeed;
      this.zSpan = zSpan;
      this.zOffset = -zSpan / 2.0F;
      this.angleOffset = -angleSpan / 2.0F;
      this.angleScale = (float)this.dimZ / zSpan;
      this.zScale = (float)this.dimY / angleSpan;
      this.scaleMatrix = new Matrix3f(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, -1.0F);
      this.inverseScaleMatrix = new Matrix3f(this.scaleMatrix);
      this.inverseScaleMatrix.invert();
      this.rowStride = this.dimX;
      this.sliceStride = this.dimX * this.dimY;
      this.resolution = slicesNum;
      this.extent = this.computeExtent();
      this.extentLength = this.extent.length();
      this.resetPosition();
      this.voxels = data;
      this.detectThreads();
   }

   /**
    * Any mode other than 0 or 1 leaves the axes and origin untouched.
    */
   public void resetPosition() {
      if (this.mode == 0) {
         this.initLayout();
      } else if (this.mode == 1) {
         this.initRotated();
      }
   }

   /**
    * Each axis step is extentLength/resolution, so the view cube's edge equals the diagonal. The
    * origin offsets center the cube on the volume: with extent (256,256,200), diagonal 413.6 and
    * resolution 512, the x offset is (0.619-1)*256 steps, or about -78.8, and -78.8 + 413.6/2 =
    * 128, the volume's x center.
    */
   private void initLayout() {
      this.axisX = new Vector3f(this.extentLength / (float)this.resolution, 0.0F, 0.0F);
      this.axisY = new Vector3f(0.0F, this.extentLength / (float)this.resolution, 0.0F);
      this.axisZ = new Vector3f(0.0F, 0.0F, this.extentLength / (float)this.resolution);
      this.setIntersection(new Vector3f(0.5F, 0.5F, 0.5F));
      this.origin = new Vector3f(this.axisX);
      this.origin.scale((this.extent.x / this.extentLength - 1.0F) * (float)this.resolution / 2.0F);
      this.origin.scaleAdd((this.extent.y / this.extentLength - 1.0F) * (float)this.resolution / 2.0F, this.axisY, this.origin);
      this.origin.scaleAdd((this.extent.z / this.extentLength - 1.0F) * (float)this.resolution / 2.0F, this.axisZ, this.origin);
      this.zoom = 1.0F;
      if (this.debug) {
         System.out.println(MESSAGES[12] + this.dimX + MESSAGES[9] + this.dimY + MESSAGES[5] + this.dimZ);
         System.out.println(MESSAGES[11] + this.extent.x + MESSAGES[10] + this.extent.y + MESSAGES[8] + this.extent.z);
         System.out.println(MESSAGES[4] + this.axisX);
         System.out.println(MESSAGES[13] + this.axisY);
         System.out.println(MESSAGES[6] + this.axisZ);
         System.out.println(MESSAGES[7] + this.origin);
      }
   }

   /**
    * Places the cube center on the physical image of the grid's center, half a cube back along
    * each axis, then turns the view -90 degrees about its own z axis around the crosshair at
    * (0.5,0.5,0.5).
    */
   private void initRotated() {
      this.axisX = new Vector3f(this.extentLength / (float)this.resolution, 0.0F, 0.0F);
      this.axisY = new Vector3f(0.0F, this.extentLength / (float)this.resolution, 0.0F);
      this.axisZ = new Vector3f(0.0F, 0.0F, this.extentLength / (float)this.resolution);
      this.setIntersection(new Vector3f(0.5F, 0.5F, 0.5F));
      this.origin = this.polarToCartesian(new Vector3f((float)this.dimX * 0.5F, (float)this.dimY * 0.5F, (float)this.dimZ * 0.5F));
      this.origin.scaleAdd(-this.resolution / 2.0F, this.axisX, this.origin);
      this.origin.scaleAdd(-this.resolution / 2.0F, this.axisY, this.origin);
      this.origin.scaleAdd(-this.resolution / 2.0F, this.axisZ, this.origin);
      this.zoom = 1.0F;
      this.rotZ(-90.0F);
      if (this.debug) {
         System.out.println(MESSAGES[12] + this.dimX + MESSAGES[9] + this.dimY + MESSAGES[5] + this.dimZ);
         System.out.println(MESSAGES[11] + this.extent.x + MESSAGES[10] + this.extent.y + MESSAGES[8] + this.extent.z);
         System.out.println(MESSAGES[4] + this.axisX);
         System.out.println(MESSAGES[13] + this.axisY);
         System.out.println(MESSAGES[6] + this.axisZ);
         System.out.println(MESSAGES[7] + this.origin);
      }
   }

   // Maps a cartesian point into the voxel coordinates of the cylindrical acquisition grid.
   private void cartesianToPolar(float xIn, float yIn, float zIn, Vector3f out) {
      // Inverts polarToCartesian: first the distance from the y axis in the xz plane minus the
      // ring radius radiusOffset, then the distance from that ring combined with y, minus
      // radiusBase.
      float radius = fastSqrt(xIn * xIn + zIn * zIn) - this.radiusOffset;
      radius = fastSqrt(radius * radius + yIn * yIn) - this.radiusBase;
      // Without a positive x the azimuth falls back to pi/2 rather than calling atan.
      float pfi = 1.5707964F;
      if (xIn > 0.0F) {
         pfi = fastAtan(zIn / xIn);
      }

      // Turns the angle into a z index; with zSpan 1 rad and dimZ 100, pfi 0 gives (0 + 0.5) * 100
      // = 50, the middle slice.
      pfi = (pfi - this.zOffset) * this.angleScale;
      float theta = 1.5707964F;
      // Theta is measured from the ring, so it is only computed when x lies beyond radiusOffset;
      // otherwise it is pi/2.
      if (xIn > this.radiusOffset) {
         theta = fastAtan(yIn / (xIn - this.radiusOffset));
      }

      theta = (theta - this.angleOffset) * this.zScale;
      out.x = radius / this.radialScale;
      out.y = theta;
      out.z = pfi;
   }

   /**
    * Converts grid indices to physical coordinates: x becomes a radius, y the angle theta within
    * angleSpan, z the angle pfi within zSpan. The point is first turned by theta in the radius/y
    * plane and pushed out by radiusOffset, then swept by pfi around the y axis in the xz plane; a
    * y index of dimY/2 gives theta 0 and so y = 0.
    */
   private Vector3f polarToCartesian(Vector3f vIn) {
      float radius = vIn.x * this.radialScale + this.radiusBase;
      float theta = vIn.y / (float)this.dimY * this.angleSpan + this.angleOffset;
      float pfi = vIn.z / (float)this.dimZ * this.zSpan + this.zOffset;
      float y = (float)((double)radius * Math.sin((double)theta));
      radius = (float)((double)radius * Math.cos((double)theta)) + this.radiusOffset;
      float x = (float)((double)radius * Math.cos((double)pfi));
      float z = (float)((double)radius * Math.sin((double)pfi));
      return new Vector3f(x, y, z);
   }

   /**
    * Works on a copy, so the caller's vector is left unchanged.
    */
   private Vector3f applyInverse(Vector3f in) {
      Vector3f p = new Vector3f(in);
      this.inverseScaleMatrix.transform(p);
      return p;
   }

   /**
    * Reciprocal of the scale that vecmath reports for the inverse matrix; getThickSlice uses it as
    * the physical depth of one layer step.
    */
   private float getScaleFactor() {
      return 1.0F / this.inverseScaleMatrix.getScale();
   }

   /**
    * Counts only the current frame, rounding each value and skipping those outside min..max; for
    * example 0..255 gives 256 bins with bin k holding value min+k.
    */
   public int[] getHistogramm(int min, int max) {
      int[] hist = new int[max - min + 1];

      for(int i = this.frameOffset; i < this.frameOffset + this.dimX * this.dimY * this.dimZ; ++i) {
         int val = Math.round(this.voxels[i]);
         if (val >= min && val <= max) {
            ++hist[val - min];
         }
      }

      return hist;
   }

   /**
    * Fills the whole voxel array starting at data[offs], so data must hold voxels.length bytes
    * past offs.
    */
   public void setData(byte[] data, int offs) {
      for(int i = 0; i < this.voxels.length; ++i) {
         this.voxels[i] = data[offs + i] & 0xFF;
      }
   }

   /**
    * The array grows to fit longer data, which lets several frames be loaded at once, but it never
    * shrinks, so data must be at least as long as the current array.
    */
   public void setData(byte[] data) {
      if (data.length > this.voxels.length) {
         this.voxels = new float[data.length];
      }

      for(int i = 0; i < this.voxels.length; ++i) {
         this.voxels[i] = data[i] & 0xFF;
      }
   }

   /**
    * Keeps the user's rotation and zoom across a resolution change. The current axes are divided
    * by the old default axes to get the relative transform M = current * default_old^-1, which is
    * then applied to the new default axes so they keep their orientation with the new step length.
    * Zoom, origin and crosshair are then put back as they were.
    */
   public void setResolution(int slices) {
      Vector3f originCopy = new Vector3f(this.origin);
      Vector3f intersectionCopy = new Vector3f(this.intersection);
      Matrix3f transform = this.axisMatrix();
      Vector3f translation = new Vector3f(this.intersection);
      float zoomCopy = this.zoom;
      this.resetPosition();
      Matrix3f nTransform = this.axisMatrix();
      nTransform.invert();
      this.resolution = slices;
      this.resetPosition();
      transform.mul(nTransform);
      this.transformCoordinates(transform, translation);
      this.zoom = zoomCopy;
      this.origin = originCopy;
      this.intersection = intersectionCopy;
   }

   public Dataset3d(byte[] data, int dimX, int dimY, int dimZ, int slices, float resolutionX, float resolutionY, float resolutionZ) {
      this(dimX, dimY, dimZ, slices, resolutionX, resolutionY, resolutionZ);

      for(int i = 0; i < this.voxels.length; ++i) {
         this.voxels[i] = data[i] & 0xFF;
      }
   }

   public Dataset3d(byte[] data, int dimX, int dimY, int dimZ, int slices) {
      this(data, dimX, dimY, dimZ, slices, 1.0F, 1.0F, 1.0F);
   }

   /**
    * Each frame starts one volume further on; for a 64^3 volume frame 2 starts at 524288. Returns
    * false and keeps the old frame when that start lies past the end of the array.
    */
   public boolean setFrame(int frameNum) {
      int frameOffset = this.dimX * this.dimY * this.dimZ * frameNum;
      if (frameOffset < this.voxels.length) {
         this.frameOffset = frameOffset;
         return true;
      } else {
         return false;
      }
   }

   public int getCurrentFrame() {
      return this.frameOffset / this.dimX / this.dimY / this.dimZ;
   }

   /**
    * Needs all eight neighbours, so each floor index must be at most dim-2; a point lying exactly
    * on the last plane, such as x = dimX-1, returns 0 like any outside point.
    */
   private float sampleTrilinear(float x, float y, float z) {
      int xCube = (int)Math.floor((double)x);
      int yCube = (int)Math.floor((double)y);
      int zCube = (int)Math.floor((double)z);
      if (xCube >= 0) {
         if (xCube < this.dimX - 1) {
            if (yCube >= 0) {
               if (yCube < this.dimY - 1) {
                  if (zCube >= 0) {
                     if (zCube < this.dimZ - 1) {
                        // Weights are products of fractional distances and sum to 1; for
                        // (1.25,0,0) the result is 0.75*v[1] + 0.25*v[2].
                        float dx = x - (float)xCube;
                        float dy = y - (float)yCube;
                        float dz = z - (float)zCube;
                        float m_dx = 1.0F - dx;
                        float m_dy = 1.0F - dy;
                        float m_dz = 1.0F - dz;
                        int cubeOffset = this.frameOffset + xCube + this.rowStride * yCube + this.sliceStride * zCube;
                        float val = this.voxels[cubeOffset] * m_dx * m_dy * m_dz;
                        val += this.voxels[cubeOffset + 1] * dx * m_dy * m_dz;
                        val += this.voxels[cubeOffset + this.rowStride] * m_dx * dy * m_dz;
                        val += this.voxels[cubeOffset + this.sliceStride] * m_dx * m_dy * dz;
                        val += this.voxels[cubeOffset + this.rowStride + this.sliceStride] * m_dx * dy * dz;
                        val += this.voxels[cubeOffset + 1 + this.sliceStride] * dx * m_dy * dz;
                        val += this.voxels[cubeOffset + 1 + this.rowStride] * dx * dy * m_dz;
                        val += this.voxels[cubeOffset + 1 + this.rowStride + this.sliceStride] * dx * dy * dz;
                        return val;
                     } else {
                        return 0.0F;
                     }
                  } else {
                     return 0.0F;
                  }
               } else {
                  return 0.0F;
               }
            } else {
               return 0.0F;
            }
         } else {
            return 0.0F;
         }
      } else {
         return 0.0F;
      }
   }

   /**
    * Accepts the closed range 0..dim-1 on each axis and rounds, so for example 3.6 reads index 4;
    * points outside give 0.
    */
   private float sampleNearest(float x, float y, float z) {
      if (!(x < 0.0F)) {
         if (!(x > this.dimX - 1)) {
            if (!(y < 0.0F)) {
               if (!(y > this.dimY - 1)) {
                  if (!(z < 0.0F)) {
                     if (!(z > this.dimZ - 1)) {
                        x = Math.round(x);
                        y = Math.round(y);
                        z = Math.round(z);
                        return this.voxels[this.frameOffset + (int)x + (int)y * this.rowStride + (int)z * this.sliceStride];
                     } else {
                        return 0.0F;
                     }
                  } else {
                     return 0.0F;
                  }
               } else {
                  return 0.0F;
               }
            } else {
               return 0.0F;
            }
         } else {
            return 0.0F;
         }
      } else {
         return 0.0F;
      }
   }

   /**
    * Returns a sizeX by sizeY image in row-major order. With several threads the rows are split
    * into strips of ceil(sizeY/threadCount), for example 86 rows each for 512 rows on 6 threads
    * with the last strip 430..511. Each task gets the shared output array and its own row range,
    * and a new pool is created and shut down on every call. An interrupt returns the rows written
    * so far.
    */
   private float[] renderSlice(Vector3f pos, Vector3f unitX, Vector3f unitY, int sizeX, int sizeY, int interpolation) {
      float[] slice = new float[sizeX * sizeY];
      List tasks;
      if (this.threadCount > 1) {
         // split the rows into strips rendered in parallel
         int strip = (int)Math.ceil((double)sizeY / (double)this.threadCount);
         tasks = new ArrayList();
         int i = 0;

         int stop;
         while(i < this.threadCount) {
            stop = Math.min((i + 1) * strip - 1, sizeY - 1);
            tasks.add(new SliceTask(this, slice, pos, unitX, unitY, sizeX, sizeY, i * strip, stop, interpolation));
            ++i;
         }

         ExecutorService exec = Executors.newFixedThreadPool(this.threadCount);

         try {
            exec.invokeAll(tasks);
         } catch (InterruptedException e) {
            return slice;
         }

         exec.shutdown();
         return slice;
      }

      if (this.mode == 0) {
         this.fillSliceDirect(slice, pos, unitX, unitY, sizeX, sizeY, 0, sizeY - 1, interpolation);
      } else {
         this.fillSliceCylindrical(slice, pos, unitX, unitY, sizeX, sizeY, 0, sizeY - 1, interpolation);
      }

      return slice;
   }

   /**
    * Converts the start point and both steps into voxel space once, moves the cursor down to row
    * miny, then walks each column downward by adding the row step, so the inner loop only adds. It
    * writes only rows miny..maxy at index i + j*sizeX, so calls with disjoint row ranges never
    * touch the same pixels.
    */
   final void fillSliceDirect(float[] result, Vector3f pos, Vector3f unitX, Vector3f unitY, int sizeX, int sizeY, int miny, int maxy, int interpolation) {
      int starty = miny;
      int ppos = sizeX * miny;
      Vector3f cursor1 = this.applyInverse(pos);
      Vector3f unitX1 = this.applyInverse(unitX);
      Vector3f unitY1 = this.applyInverse(unitY);
      cursor1.scaleAdd((float)miny, unitY1, cursor1);
      float uyX = unitY1.x;
      float uyY = unitY1.y;
      float uyZ = unitY1.z;

      for(int i = 0; i < sizeX; ++i) {
         float xx1 = cursor1.x + unitX1.x * (float)i;
         float yy1 = cursor1.y + unitX1.y * (float)i;
         float zz1 = cursor1.z + unitX1.z * (float)i;
         int dstptr = i + ppos;

         for(int j = starty; j <= maxy; ++j) {
            if (interpolation == 0) {
               result[dstptr] = this.sampleNearest(xx1, yy1, zz1);
            }

            if (interpolation == 1) {
               result[dstptr] = this.sampleTrilinear(xx1, yy1, zz1);
            }

            dstptr += sizeX;
            xx1 += uyX;
            yy1 += uyY;
            zz1 += uyZ;
         }
      }

   }

   /**
    * Same walk as fillSliceDirect, except each physical point goes through cartesianToPolar into
    * one reused vector before sampling; the z flip of the mode 1 inverse matrix is applied first.
    */
   final void fillSliceCylindrical(float[] result, Vector3f pos, Vector3f unitX, Vector3f unitY, int sizeX, int sizeY, int miny, int maxy, int interpolation) {
      int starty = miny;
      int ppos = sizeX * miny;
      Vector3f cursor1 = this.applyInverse(pos);
      Vector3f unitX1 = this.applyInverse(unitX);
      Vector3f unitY1 = this.applyInverse(unitY);
      cursor1.scaleAdd((float)miny, unitY1, cursor1);
      float uyX = unitY1.x;
      float uyY = unitY1.y;
      float uyZ = unitY1.z;
      Vector3f res = new Vector3f();

      for(int i = 0; i < sizeX; ++i) {
         float xx1 = cursor1.x + unitX1.x * (float)i;
         float yy1 = cursor1.y + unitX1.y * (float)i;
         float zz1 = cursor1.z + unitX1.z * (float)i;
         int dstptr = i + ppos;

         for(int j = starty; j <= maxy; ++j) {
            this.cartesianToPolar(xx1, yy1, zz1, res);
            if (interpolation == 0) {
               float val = this.sampleNearest(res.x, res.y, res.z);
               result[dstptr] = val;
            }

            if (interpolation == 1) {
               result[dstptr] = this.sampleTrilinear(res.x, res.y, res.z);
            }

            dstptr += sizeX;
            xx1 += uyX;
            yy1 += uyY;
            zz1 += uyZ;
         }
      }

   }

   /**
    * Averages steps+1 layers spread evenly from -length/2 to +length/2 along unitZ, normalized.
    * For example length 3 with a scale factor of 1 gives steps 3 and depths -1.5, -0.5, 0.5 and
    * 1.5, so four layers are summed and multiplied by 0.25. A length of zero or less renders one
    * plain slice.
    */
   public float[] getThickSlice(Vector3f pos, Vector3f unitX, Vector3f unitY, Vector3f unitZ, int sizeX, int sizeY, int interpolation, float length) {
      if (length <= 0.0F) {
         return this.renderSlice(pos, unitX, unitY, sizeX, sizeY, interpolation);
      } else {
         int steps = (int)Math.ceil(length / this.getScaleFactor());
         float[] depth = new float[steps + 1];

         int i;
         for(i = 0; i <= steps; ++i) {
            depth[i] = length * ((float)i / (float)steps - 0.5F);
         }

         unitZ = new Vector3f(unitZ);
         unitZ.normalize();
         Vector3f layerPos = new Vector3f(pos);
         // Sets layerPos to pos + depth*unitZ; the first layer goes through renderSlice and the
         // rest are added in place by getSliceAccum.
         layerPos.scaleAdd(depth[0], unitZ, pos);
         float[] res = this.renderSlice(layerPos, unitX, unitY, sizeX, sizeY, interpolation);
         i = 1;

         while(i <= steps) {
            layerPos.scaleAdd(depth[i], unitZ, pos);
            this.getSliceAccum(res, layerPos, unitX, unitY, sizeX, sizeY, interpolation);
            ++i;
         }

         this.scaleBuffer(res, 1.0F / (float)(steps + 1));
         return res;
      }
   }

   public void scaleBuffer(float[] res, float scaleFactor) {
      for(int i = 0; i < res.length; ++i) {
         res[i] *= scaleFactor;
      }

   }

   /**
    * At zoom 1 one pixel spans extentLength/resolution; for example a diagonal of 413.6 at
    * resolution 512 gives 0.808 per pixel, or 0.404 at zoom 2.
    */
   public float pix2mm(float len) {
      return len / this.resolution * this.extentLength / this.zoom;
   }

   /**
    * Scales by the square of one pixel's length, for areas.
    */
   public float sqrPix2mm2(float square) {
      return square * (float)Math.pow((double)this.pix2mm(1.0F), 2.0D);
   }

   /**
    * Scales by the cube of one pixel's length, for volumes.
    */
   public float cubPix2mm3(float cub) {
      return cub * (float)Math.pow((double)this.pix2mm(1.0F), 3.0D);
   }

   /**
    * Exact inverse of pix2mm.
    */
   public float mm2pix(float len) {
      return len / this.extentLength * (float)this.resolution * this.zoom;
   }

   /**
    * Adds samples to result rather than overwriting, builds each point as pos + i*unitX + j*unitY,
    * and writes it at index i + j*sizeX. The length check runs only when assertions are enabled.
    */
   public void getSliceAccum(float[] result, Vector3f pos, Vector3f unitX, Vector3f unitY, int sizeX, int sizeY, int interpolation) {
      assert result.length >= sizeX * sizeY;

      pos = this.applyInverse(pos);
      unitX = this.applyInverse(unitX);
      unitY = this.applyInverse(unitY);

      for(int i = 0; i < sizeX; ++i) {
         for(int j = 0; j < sizeY; ++j) {
            Vector3f res = new Vector3f(unitX);
            res.scaleAdd((float)i, pos);
            res.scaleAdd((float)j, unitY, res);
            if (interpolation == 0) {
               result[i + j * sizeX] += this.sampleNearest(res.x, res.y, res.z);
            }

            if (interpolation == 1) {
               result[i + j * sizeX] += this.sampleTrilinear(res.x, res.y, res.z);
            }
         }
      }
   }

   /**
    * Zero thickness, so a single layer is rendered.
    */
   public float[] getXYSlice() {
      return this.getXYSlice(0.0F);
   }

   public float[] getZYSlice() {
      return this.getZYSlice(0.0F);
   }

   public float[] getXZSlice() {
      return this.getXZSlice(0.0F);
   }

   /**
    * Plane through the crosshair's z: it starts at origin + intersection.z*resolution*axisZ, spans
    * axisX and axisY, and any thickness runs along axisZ. The output is resolution by resolution.
    */
   public float[] getXYSlice(float length) {
      Vector3f pos = new Vector3f(this.origin);
      pos.scaleAdd(this.getIntersection().z * (float)this.resolution, this.axisZ, pos);
      return this.getThickSlice(pos, this.axisX, this.axisY, this.axisZ, this.resolution, this.resolution, this.quality, length);
   }

   /**
    * Plane through the crosshair's y, spanning axisX and axisZ, with thickness along axisY.
    */
   public float[] getXZSlice(float length) {
      Vector3f pos = new Vector3f(this.origin);
      pos.scaleAdd(this.getIntersection().y * (float)this.resolution, this.axisY, pos);
      return this.getThickSlice(pos, this.axisX, this.axisZ, this.axisY, this.resolution, this.resolution, this.quality, length);
   }

   /**
    * Plane through the crosshair's x, spanning axisZ and axisY, with thickness along axisX.
    */
   public float[] getZYSlice(float length) {
      Vector3f pos = new Vector3f(this.origin);
      pos.scaleAdd(this.getIntersection().x * (float)this.resolution, this.axisX, pos);
      return this.getThickSlice(pos, this.axisZ, this.axisY, this.axisX, this.resolution, this.resolution, this.quality, length);
   }

   /**
    * Stores the given vector itself and does not clamp it; only the move methods keep the
    * crosshair within 0..1.
    */
   public void setIntersection(Vector3f in) {
      this.intersection = in;
   }

   public void setIntersection(float x, float y, float z) {
      this.intersection = new Vector3f(x, y, z);
   }

   public Vector3f getIntersection() {
      return this.intersection;
   }

   /**
    * Relative move in normalized units, clamped afterwards.
    */
   public void moveX(float dx) {
      this.intersection = new Vector3f(this.intersection.x + dx, this.intersection.y, this.intersection.z);
      this.clampIntersection();
   }

   public void moveY(float dy) {
      this.intersection = new Vector3f(this.intersection.x, this.intersection.y + dy, this.intersection.z);
      this.clampIntersection();
   }

   public void moveZ(float dz) {
      this.intersection = new Vector3f(this.intersection.x, this.intersection.y, this.intersection.z + dz);
      this.clampIntersection();
   }

   /**
    * Absolute position on one axis in normalized units, clamped afterwards.
    */
   public void moveAbsX(float dx) {
      this.intersection = new Vector3f(dx, this.intersection.y, this.intersection.z);
      this.clampIntersection();
   }

   public void moveAbsY(float dy) {
      this.intersection = new Vector3f(this.intersection.x, dy, this.intersection.z);
      this.clampIntersection();
   }

   public void moveAbsZ(float dz) {
      this.intersection = new Vector3f(this.intersection.x, this.intersection.y, dz);
      this.clampIntersection();
   }

   /**
    * Moves the origin against the axis by dx pixel steps, so the image content shifts while the
    * normalized crosshair stays put.
    */
   public void shiftX(float dx) {
      this.origin.scaleAdd(-dx, this.axisX, this.origin);
   }

   public void shiftY(float dy) {
      this.origin.scaleAdd(-dy, this.axisY, this.origin);
   }

   public void shiftZ(float dz) {
      this.origin.scaleAdd(-dz, this.axisZ, this.origin);
   }

   /**
    * Dividing by the diagonal turns a physical distance into normalized crosshair units, which
    * matches the view at zoom 1.
    */
   public void moveXVoxel(float dxInVoxels) {
      this.moveX(dxInVoxels / this.extentLength);
   }

   public void moveYVoxel(float dyInVoxels) {
      this.moveY(dyInVoxels / this.extentLength);
   }

   public void moveZVoxel(float dzInVoxels) {
      this.moveZ(dzInVoxels / this.extentLength);
   }

   /**
    * Columns are the three axis vectors, so it maps view pixel steps to physical space.
    */
   private Matrix3f axisMatrix() {
      return new Matrix3f(this.axisX.x, this.axisY.x, this.axisZ.x, this.axisX.y, this.axisY.y, this.axisZ.y, this.axisX.z, this.axisY.z, this.axisZ.z);
   }

   /**
    * Computes T*A*T^-1 with T from axisMatrix, so a rotation given in the view's own axes becomes
    * a physical one; applying it to axisX, which is T*e1, gives T*A*e1. The argument is changed in
    * place and returned.
    */
   private Matrix3f conjugateByAxes(Matrix3f aMatrix) {
      Matrix3f tMatrix = this.axisMatrix();
      Matrix3f tInv = new Matrix3f();
      tInv.invert(tMatrix);
      aMatrix.mul(tInv);
      aMatrix.mul(tMatrix, aMatrix);
      return aMatrix;
   }

   /**
    * Degrees are converted to radians; the crosshair is the pivot, so the point under it stays
    * fixed. rotY and rotZ work the same way.
    */
   public void rotX(float angle) {
      Matrix3f aMatrix = new Matrix3f();
      aMatrix.rotX(0.017453292F * angle);
      this.transformCoordinates(this.conjugateByAxes(aMatrix), this.intersection);
   }

   public void rotY(float angle) {
      Matrix3f aMatrix = new Matrix3f();
      aMatrix.rotY(0.017453292F * angle);
      this.transformCoordinates(this.conjugateByAxes(aMatrix), this.intersection);
   }

   public void rotZ(float angle) {
      Matrix3f aMatrix = new Matrix3f();
      aMatrix.rotZ(0.017453292F * angle);
      this.transformCoordinates(this.conjugateByAxes(aMatrix), this.intersection);
   }

   /**
    * Ignores non-positive, NaN and infinite factors. Shrinking the axes by 1/factor makes each
    * pixel cover less, so a factor of 2 halves every step and doubles zoom, pivoting on the
    * crosshair.
    */
   public void zoomRel(float factor) {
      if (factor > 0.0F) {
         if (!Float.isNaN(factor)) {
            if (factor != Float.NEGATIVE_INFINITY) {
               if (factor != Float.POSITIVE_INFINITY) {
                  this.zoom *= factor;
                  Matrix3f scaling = new Matrix3f();
                  scaling.set(1.0F / factor);
                  this.transformCoordinates(scaling, this.intersection);
               }
            }
         }
      }
   }

   /**
    * Zooms by target/current and then stores the target directly, so zoom ends up exactly on the
    * requested value.
    */
   public void zoomAbs(float zoomval) {
      if (zoomval > 0.0F) {
         if (!Float.isNaN(zoomval)) {
            if (zoomval != Float.NEGATIVE_INFINITY) {
               if (zoomval != Float.POSITIVE_INFINITY) {
                  this.zoomRel(zoomval / this.zoom);
                  this.zoom = zoomval;
               }
            }
         }
      }
   }

   public float getActualZoom() {
      return this.zoom;
   }

   private void clampIntersection() {
      this.intersection.clamp(0.0F, 1.0F);
   }

   /**
    * Takes the pivot in normalized units and finds its physical position origin +
    * resolution*(v.x*axisX + v.y*axisY + v.z*axisZ). It then transforms the axes in place and
    * solves for a new origin that puts the same normalized pivot back on that physical point. With
    * resolution 512, a pivot of (0.5,0.5,0.5) is 256 steps along each axis.
    */
   public void transformCoordinates(Matrix3f matrix, Vector3f vector) {
      Vector3f oldCenter = new Vector3f(this.origin);
      oldCenter.scaleAdd(vector.x * (float)this.resolution, this.axisX, oldCenter);
      oldCenter.scaleAdd(vector.y * (float)this.resolution, this.axisY, oldCenter);
      oldCenter.scaleAdd(vector.z * (float)this.resolution, this.axisZ, oldCenter);
      matrix.transform(this.axisX);
      matrix.transform(this.axisY);
      matrix.transform(this.axisZ);
      this.origin.scaleAdd(-vector.x * (float)this.resolution, this.axisX, oldCenter);
      this.origin.scaleAdd(-vector.y * (float)this.resolution, this.axisY, this.origin);
      this.origin.scaleAdd(-vector.z * (float)this.resolution, this.axisZ, this.origin);
      if (this.debug) {
         System.out.println(MESSAGES[14] + oldCenter);
         System.out.println(MESSAGES[15] + this.origin);
      }
   }

   /**
    * Size of the bounding box, made non-negative component by component.
    */
   private Vector3f computeExtent() {
      Vector3f[] bounds = this.computeBounds();
      bounds[1].sub(bounds[0]);
      bounds[1].absolute();
      return bounds[1];
   }

   /**
    * Mode 0 gives the box from zero to dims times spacing; mode 1 gives the box around the mapped
    * grid; any other mode gives an array of two null entries.
    */
   private Vector3f[] computeBounds() {
      if (this.mode == 0) {
         Vector3f extent = new Vector3f((float)this.dimX * this.spacingX, (float)this.dimY * this.spacingY, (float)this.dimZ * this.spacingZ);
         extent.absolute();
         Vector3f min = new Vector3f(0.0F, 0.0F, 0.0F);
         Vector3f max = extent;
         return new Vector3f[]{min, max};
      } else if (this.mode != 1) {
         return new Vector3f[2];
      } else {
         // the eight corners of the acquisition grid plus three points on its outer arc
         Vector3f[] edges = new Vector3f[11];

         for(int corner = 0; corner < 8; ++corner) {
            // Bit 0 of corner picks x as 0 or dimX, bit 1 picks y and bit 2 picks z; for example
            // corner 5 is (dimX, 0, dimZ).
            Vector3f vIn = new Vector3f(this.dimX * (corner & 1), this.dimY * (corner & 2) / 2, this.dimZ * (corner & 4) / 4);
            edges[corner] = this.polarToCartesian(vIn);
         }

         // Outer-radius points at mid theta and at the start, middle and end of pfi, because the
         // outer arc can reach beyond the corners.
         edges[8] = this.polarToCartesian(new Vector3f((float)this.dimX, (float)this.dimY * 0.5F, (float)this.dimZ * 0.5F));
         edges[9] = this.polarToCartesian(new Vector3f((float)this.dimX, (float)this.dimY * 0.5F, 0.0F));
         edges[10] = this.polarToCartesian(new Vector3f((float)this.dimX, (float)this.dimY * 0.5F, (float)this.dimZ));

         Vector3f min = new Vector3f(edges[0]);
         Vector3f max = new Vector3f(edges[0]);

         for(int i = 1; i < edges.length; ++i) {
            min = new Vector3f(Math.min(edges[i].x, min.x), Math.min(edges[i].y, min.y), Math.min(edges[i].z, min.z));
            max = new Vector3f(Math.max(edges[i].x, max.x), Math.max(edges[i].y, max.y), Math.max(edges[i].z, max.z));
         }

         return new Vector3f[]{min, max};
      }
   }

   /**
    * Resamples only the current frame.
    */
   public Dataset3d getCartesianFrame(int concLimit) {
      return this.getCartesianFrames(this.getCurrentFrame(), 1, concLimit);
   }

   /**
    * Mode 0 returns a new empty 1x1x1 dataset rather than resampling. In mode 1 the voxel budget
    * is concLimit * 2^20 and the cubic voxel size is the cube root of box volume over budget. For
    * example a 200x100x50 box with concLimit 1 gives about 0.9843 and dims 203, 102 and 51.
    */
   public Dataset3d getCartesianFrames(int startFrame, int framesCount, int concLimit) {
      if (this.mode == 0) {
         return new Dataset3d(1, 1, 1, 1);
      } else if (this.mode != 1) {
         return null;
      } else {
         int total = concLimit * 1024 * 1024;
         Vector3f maxExtent = this.computeExtent();
         float resX = maxExtent.x;
         float resY = maxExtent.y;
         float resZ = maxExtent.z;
         float volume = resX * resY * resZ;
         float aux = volume / (float)total;
         float voxelSize = (float)Math.pow((double)aux, 0.3333333333333333D);
         int dimX = Math.round(resX / voxelSize);
         int dimY = Math.round(resY / voxelSize);
         int dimZ = Math.round(resZ / voxelSize);
         // The new dataset is built with dimY and dimX exchanged; the write loop below fills it to
         // match.
         Dataset3d res = new Dataset3d(new float[dimX * dimY * dimZ * framesCount], dimY, dimX, dimZ, this.resolution, voxelSize, voxelSize, voxelSize);
         Vector3f[] bounds = this.computeBounds();
         // Turns the box size into the physical step between neighbouring output samples, (max -
         // min)/(dim - 1) per axis.
         bounds[1].sub(bounds[0]);
         bounds[1].x /= (float)(dimX - 1);
         bounds[1].y /= (float)(dimY - 1);
         bounds[1].z /= (float)(dimZ - 1);

         for(int frame = 0; frame < framesCount; ++frame) {
            // Moves this dataset's current frame as it reads, leaving it on the last frame read,
            // and stops early once a source frame lies past the end of the array.
            if (!this.setFrame(startFrame + frame)) {
               break;
            }

            res.setFrame(frame);
            Vector3f point = new Vector3f();

            for(int idx = 0; idx < dimZ; ++idx) {
               // Output slices are written in reverse z order.
               int offset = res.frameOffset + dimX * dimY * (dimZ - idx - 1);

               for(int i = 0; i < dimX; ++i) {
                  // Inside each slice, i picks the row and j fills it from the end backwards.
                  int ptr = offset + (i + 1) * dimY - 1;

                  for(int j = 0; j < dimY; ++j) {
                     this.cartesianToPolar(bounds[0].x + bounds[1].x * (float)i, bounds[0].y + bounds[1].y * (float)j, bounds[0].z + bounds[1].z * (float)idx, point);
                     res.voxels[ptr] = this.sampleTrilinear(point.x, point.y, point.z);
                     --ptr;
                  }
               }
            }
         }

         return res;
      }
   }

   // Times the cylindrical coordinate conversion.
   public static void main(String[] args) {
      Dataset3d dataset = new Dataset3d(100, 100, 100, 100);

      // Ten timing rounds of 160000 conversions each, printing the elapsed milliseconds after
      // every round.
      for(int k = 1; k <= 10; ++k) {
         long start = System.currentTimeMillis();

         for(int i = 0; i < 160000; ++i) {
            Vector3f v = new Vector3f(1.0F, 2.0F, 3.0F);
            dataset.cartesianToPolar(v.x, v.y, v.z, v);
         }

         long end = System.currentTimeMillis();
         System.out.println(MESSAGES[1] + (end - start) + MESSAGES[2]);
      }

   }

   // XOR-decodes an embedded message string
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      int i = 0;

      while (i < chars.length) {
         int key;
         // The key cycles through five values by character position; XOR undoes itself, so
         // applying the same key again restores the input.
         switch(i % 5) {
         case 0:
            key = 100;
            break;
         case 1:
            key = 8;
            break;
         case 2:
            key = 88;
            break;
         case 3:
            key = 125;
            break;
         default:
            key = 103;
            break;
         }

         chars[i] = (char)(chars[i] ^ key);
         ++i;
      }

      return new String(chars).intern();
   }

   static {
      // These strings are used only for console output.
      MESSAGES = new String[]{
         decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode("")
      };

      // Entries hold atan(i/1024) for i below 16384, covering arguments 0 to 16; the extra entry
      // holds pi/2 for arguments clamped by fastAtan.
      atanTable = new float[16385];

      for(int i = 0; i < 16384; ++i) {
         atanTable[i] = (float)Math.atan((double)i / 1024.0D);
      }

      atanTable[16384] = 1.5707964F;
      // Entries hold square roots of the integers 0..65535; the extra entry serves arguments
      // clamped by fastSqrt.
      sqrtTable = new float[65537];

      for(int i = 0; i < 65536; ++i) {
         sqrtTable[i] = (float)Math.sqrt((double)i);
      }

      sqrtTable[65536] = 1000.0F;
   }
}
