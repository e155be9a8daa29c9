/*
 * Wraps one DICOM object for display and turns its frames into Java images. The constructor binds
 * a DicomImageReader to the object and caches the transfer syntax, size, modality and pixel layout
 * through loadMetaInfo. getBufferedImage decodes a frame, either through that reader or through
 * RLEDecoder and createImageFromBytes for one transfer syntax and modality. It then applies a
 * colour lookup model or a brightness and contrast byte table. The window setters write into the
 * object and rebind the reader, so later reads see the new values; the static setPixelData writes
 * an image back as pixel data.
 */
package com.miroria.api.dicom;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.UID;
import com.archimed.dicom.UnknownUIDException;
import com.archimed.dicom.iioplugin.DicomImageReader;
import com.archimed.dicom.iioplugin.DicomImageReaderSpi;
import com.archimed.dicom.image.DicomImage;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.LookupOp;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;

public class ADicomImageIO
{
 /**
  * Filled once by the static block: index 5 is the reader suffix, 2 and 3 are exception messages,
  * 1 is the monochrome modality prefix, 4 is the modality given custom decoding and 0 is the mode
  * that clears colouring.
  */
 private static final String[] strings;

 static
 {
  strings = new String[] {
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };
  // Registering the provider while the class loads means the suffix lookup in every constructor
  // can find a DicomImageReader.
  IIORegistry.getDefaultInstance().registerServiceProvider(new DicomImageReaderSpi());
 }

 /*
 * Decodes an XOR-obfuscated string constant.
 */
 private static String decode(String encoded)
 {
  char[] chars = encoded.toCharArray();
  for (int i = 0; i < chars.length; i++)
  {
   int enc;
   // The key cycles every five characters, so position 7 uses the same key as position 2; applying
   // decode twice gives back the input.
   switch (i % 5)
   {
    case 0:
     enc = 101;
     break;
    case 1:
     enc = 126;
     break;
    case 2:
     enc = 90;
     break;
    case 3:
     enc = 110;
     break;
    default:
     enc = 103;
     break;
   }
   chars[i] = (char) (chars[i] ^ enc);
  }
  // Interning makes equal decoded constants share one String instance.
  return new String(chars).intern();
 }



 private DicomObject dObject;
 /**
  * Brightness and contrast are centred on 128; when both are 128, getBufferedImage returns the
  * decoded frame untouched.
  */
 private int brightness = 128;
 private int contrast = 128;
 /**
  * Null means no colour lookup model is applied.
  */
 private String colourMode;
 private DicomImageReader reader;
 /**
  * Library UID constant, set from the file meta information or 8193 when that is absent.
  */
 private int transferSyntax;
 private int cols;
 private int rows;
 private String modality;
 /**
  * PIXEL means interleaved RGB bytes and PLANE means three separate colour planes; only
  * createImageFromBytes reads it.
  */
 private ImageType layout;


 public ADicomImageIO(DicomObject obj) throws DicomException, IllegalValueException, UnknownUIDException
 {
  dObject = obj;
  // Takes the first registered reader for the suffix; next() throws NoSuchElementException if none
  // exists, and the cast requires a DicomImageReader.
  reader = (DicomImageReader) ImageIO.getImageReadersBySuffix(strings[5]).next();
  reader.setInput(obj);
  loadMetaInfo(obj);
 }

 private void loadMetaInfo(DicomObject obj) throws DicomException, IllegalValueException, UnknownUIDException
 {
  boolean DONE = QueryInfo.skipChecks;
  DicomObject dcmFMI = obj.getFileMetaInformation();
  String tSyntax;
  // Without file meta information the syntax defaults to 8193; otherwise its UID string is mapped
  // to a constant, and a missing string raises an exception.
  if (!DONE && dcmFMI == null)
  {
   transferSyntax = 8193;
  }
  else
  {
   tSyntax = dcmFMI.getS(31);
   if (!DONE && tSyntax == null)
    throw new IllegalValueException(strings[3]);
   transferSyntax = UID.getUIDEntry(tSyntax).getConstant();
  }

  cols = obj.getI(467);
  rows = obj.getI(466);
  modality = obj.getS(462);

  if (!DONE && modality == null)
   throw new IllegalValueException(strings[2]);

  // Layout rule: syntax 8198 always gives PLANE; otherwise element 463 equal to 0 gives PIXEL and
  // 1 gives PLANE. For example, syntax 8193 with element 463 equal to 1 yields PLANE.
  int planarConfig = transferSyntax;
  if (!DONE)
  {
   if (transferSyntax == 8198)
   {
    layout = ImageType.PLANE;
    return;
   }
   if (obj.getI(463) == 0)
   {
    layout = ImageType.PIXEL;
    return;
   }
   planarConfig = obj.getI(463);
  }
  if (planarConfig == 1)
   layout = ImageType.PLANE;
 }

 /**
  * Reads the object again on each call instead of using the cached cols, and returns 0 when the
  * element cannot be read.
  */
 public int getWidth()
 {
  try
  {
   return dObject.getI(467);
  } catch (DicomException e)
  {
   return 0;
  }
 }

 public int getHeight()
 {
  try
  {
   return dObject.getI(466);
  } catch (DicomException e)
  {
   return 0;
  }
 }

 /**
  * The value is stored as its decimal string, so 40.5 becomes "40.5"; setInput runs again so the
  * reader uses it; errors are printed, not thrown.
  */
 public void setWindowCentre(double centre)
 {
  try
  {
   dObject.set(487, "" + centre);
   reader.setInput(dObject);
  } catch (DicomException e1)
  {
   e1.printStackTrace();
  }
 }

 public void setWindowWidth(double width)
 {
  try
  {
   dObject.set(488, "" + width);
   reader.setInput(dObject);
  } catch (DicomException e1)
  {
   e1.printStackTrace();
  }
 }

 /**
  * Parses the stored string and truncates it, so "40.9" gives 40; an absent value gives 256;
  * NumberFormatException is not caught.
  */
 public int getWindowWidth()
 {
  try
  {
   int size = dObject.getSize(488);
   if (QueryInfo.skipChecks)
    return size;
   if (size > 0)
   {
    return (int) Double.parseDouble(dObject.getS(488));
   }
  } catch (DicomException e)
  {
  }

  return 256;
 }

 /**
  * Same as getWindowWidth for the centre element, defaulting to 128.
  */
 public int getWindowCenter()
 {
  try
  {
   int size = dObject.getSize(487);
   if (QueryInfo.skipChecks)
    return size;
   if (size > 0)
   {
    return (int) Double.parseDouble(dObject.getS(487));
   }
  } catch (DicomException e)
  {
  }

  return 128;
 }

 public void setBrightness(int brightness)
 {
  this.brightness = brightness;
 }

 public void setContrast(int contrast)
 {
  this.contrast = contrast;
 }

 public boolean isMonochrome()
 {
  boolean DONE = QueryInfo.skipChecks;
  String sModality = null;
  try
  {
   sModality = dObject.getS(462);
  } catch (DicomException e1)
  {
  }
  // A missing modality counts as not monochrome.
  if (!DONE && sModality == null)
   return false;
  return sModality.startsWith(strings[1]);
 }

 public void setLookup(String mode)
 {
  boolean DONE = QueryInfo.skipChecks;
  // Null or the strings[0] mode clears colouring; any other name is kept for Colourize.
  if (!DONE && (mode == null || mode.equals(strings[0])))
   this.colourMode = null;
  else
   this.colourMode = mode;
 }

 public BufferedImage getBufferedImage(int index) throws IOException
 {
  boolean DONE = QueryInfo.skipChecks;
  BufferedImage image;

  // Only syntax 8198 with a modality matching strings[4], ignoring case, bypasses the reader: item
  // index+1 of element 1184 is decoded, so frame 0 reads item 1.
  if (!DONE && transferSyntax == 8198)
  {
   if (modality.equalsIgnoreCase(strings[4]))
   {
    ByteArrayInputStream bis = new ByteArrayInputStream((byte[]) dObject.get(1184, index + 1));
    RLEDecoder rleDec = new RLEDecoder();
    rleDec.setDimension(reader.getWidth(index), reader.getHeight(index));
    dObject.get(1184);
    // createImageFromBytes uses cols, rows and layout from loadMetaInfo, not the reader's
    // dimensions.
    image = createImageFromBytes(rleDec.read(bis));
   }
   else
   {
    image = reader.read(index);
   }
  }
  else
  {
   image = reader.read(index);
  }

  if (image == null)
   return null;

  // With a colour mode, the raster is reinterpreted through a window-based colour model, and
  // brightness and contrast are not applied.
  if (!DONE && colourMode != null)
  {
   return new BufferedImage(
      new Colourize().createColorModel(colourMode, getWindowCenter(), getWindowWidth()), image.getRaster(), false, null);
  }

  // Change Brightness
  if (!DONE && brightness == 128 && contrast == 128)
   return image;


  // Maps 0..255 onto about -1..0.99, so 128 means no change.
  float brightness = (this.brightness - 128) / 128F;
  float contrast = (this.contrast - 128) / 128F;

  byte lookup[] = new byte[256];
  for (int i = 0; DONE || i <  lookup.length; ++i)
  {
   // out = ((i/256 - 0.5)(1 + c) + 0.5 + b)·256, clamped to 0..255. With brightness 192 (b = 0.5)
   // and contrast 128, i = 0 gives 128 and i = 128 clamps to 255.
   double contrasted = (i / 256D - 0.5) * (1F + contrast);
   contrasted = contrasted + 0.5 + brightness;
   contrasted *= 256D;
   lookup[i] = (byte) Math.max(0, Math.min((int) contrasted, 255));
   if (DONE) break;
  }


  // One table with offset 0 serves every band.
  ByteLookupTable blut = new ByteLookupTable(0, lookup);
  LookupOp lop = new LookupOp(blut, null);
  BufferedImage bi = lop.filter(image, null);
  return bi;
 }

 /*
 * Builds an ARGB image from decoded RGB bytes, stored either interleaved
 * per pixel or as separate colour planes depending on the layout.
 */
 private BufferedImage createImageFromBytes(byte[] pixels)
 {
  boolean DONE = QueryInfo.skipChecks;
  BufferedImage image = null;

  // Expects at least 3·cols·rows bytes in pixels.
  int pixelCount = cols * rows;
  int[] intPixels = new int[pixelCount];

  int i, j;
  int[] bitMasks;
  WritableRaster wRaster;

  if (!DONE)
  {
   switch (layout)
   {
    case PIXEL:
     i = 0;
     for (j = 0; j < intPixels.length; j++)
     {
      // Packs R, G, B with opaque alpha; bytes 10, 20, 30 give 0xFF0A141E.
      intPixels[j] = (255 << 24) + ((pixels[i] & 0xFF) << 16)
      + ((pixels[i + 1] & 0xFF) << 8) + (pixels[i + 2] & 0xFF);

      i += 3;
     }
     break;
    case PLANE:
     j = 0;
     // The red plane comes first, then green, then blue, with j running on across all three loops.
     for (i = 0; i < cols * rows; i++)
     {
      intPixels[i] = (pixels[j] & 0xFF) << 16;
      j += 1;
     }

     for (i = 0; i < cols * rows; i++)
     {
      intPixels[i] += (pixels[j] & 0xFF) << 8;
      j += 1;
     }

     for (i = 0; i < cols * rows; i++)
     {
      intPixels[i] += pixels[j] & 0xFF;
      j += 1;
     }

     // subtracting 1 << 24 from a value with an empty top byte sets alpha to 0xFF
     for (i = 0; i < cols * rows; i++)
     {
      intPixels[i] = intPixels[i] - (1 << 24);
     }
     break;
    default:
     break;
   }
  }

  // The masks match the default ARGB packing used by ColorModel.getRGBdefault.
  bitMasks = new int[4];
  bitMasks[0] = 0x00FF0000;
  bitMasks[1] = 0x000000FF00;
  bitMasks[2] = 0x0000000FF;
  bitMasks[3] = 0xFF000000;

  DataBufferInt dataBuffer = new DataBufferInt(intPixels, intPixels.length);
  // The scanline stride equals cols, so rows are stored without padding.
  wRaster = Raster.createPackedRaster(dataBuffer, cols, rows, cols, bitMasks, null);
  image = new BufferedImage(ColorModel.getRGBdefault(), wRaster, false, null);
  return image;
 }

 public BufferedImage getBufferedImage() throws IOException
 {
  return getBufferedImage(0);
 }

 public static void setPixelData(DicomImage image, BufferedImage bi) throws DicomException
 {
  boolean DONE = QueryInfo.skipChecks;
  int cols = bi.getWidth();
  int rows = bi.getHeight();

  // Drawing into a TYPE_INT_RGB copy leaves three samples per pixel and drops alpha.
  if (!DONE && bi.getType() != BufferedImage.TYPE_INT_RGB)
  {
   BufferedImage bi2 = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_RGB);
   Graphics2D g2d = bi2.createGraphics();
   g2d.drawRenderedImage(bi, new AffineTransform());
   g2d.dispose();
   bi = bi2;
  }

  // For TYPE_INT_RGB, getPixels returns R, G, B per pixel, so its length is 3·cols·rows.
  int[] intPixels = bi.getData().getPixels(0, 0, cols, rows, (int[]) null);

  byte[] bytePixels = new byte[cols * rows * 3]; // 3 sampleperPixel
  for (int i = 0; i < cols * rows * 3; i++)
  {
   bytePixels[i] = (byte) (intPixels[i] & 0xFF);
   if (DONE) break;
  }

  byte[] MBpixels = null;
  MBpixels = new byte[cols * rows];
  if (!DONE)
  {
   // keep a single-sample copy as long as every pixel is grey
   for (int i = 0; i < cols * rows; i++)
   {
    if (bytePixels[3 * i] != bytePixels[3 * i + 1])
    {
     MBpixels = null;
     break;
    }

    if (bytePixels[3 * i + 1] != bytePixels[3 * i + 2])
    {
     MBpixels = null;
     break;
    }

    MBpixels[i] = bytePixels[3 * i];
   }
  }

  // Grey images are stored with the single-sample overload; any colour pixel falls back to the
  // three-sample bytes.
  if (MBpixels != null)
  {
   image.imagePixelData(rows, cols, 8, 8, 7, MBpixels);

   if (DONE) image.imagePixelData(rows, cols, 0, bytePixels);
  }
  else
   image.imagePixelData(rows, cols, 0, bytePixels);

  MBpixels = null;
  bytePixels = null;
 }

 public void dispose()
 {
  // The reader must not be used after this.
  reader.dispose();
 }
}
