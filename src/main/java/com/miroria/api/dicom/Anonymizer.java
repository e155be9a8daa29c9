/*
 * Strips identifying content from DICOM files and writes them back in place. processDir walks one
 * directory level and passes each file that DicomIOHlpr accepts to anonymize. That method reads
 * the file, edits the object and overwrites the file. Editing logs one element and the transfer
 * syntax name and may blank the top rows of frame 0 and rewrite the pixels. It then replaces
 * several elements with constants or empty strings and sets the meta transfer syntax. The reader
 * built in the constructor is shared by all calls until dispose.
 */
package com.miroria.api.dicom;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.UID;
import com.archimed.dicom.UIDEntry;
import com.archimed.dicom.iioplugin.DicomImageReader;
import com.archimed.dicom.iioplugin.DicomImageReaderSpi;
import com.archimed.dicom.image.DicomImage;
import com.archimed.dicom.image.DicomImageInfo;
import com.miroria.api.utils.ErrorReport;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;

public class Anonymizer {

 private static final String[] strings;

 static
 {
  strings = new String[] {
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };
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
   switch (i % 5)
   {
    case 0:
     enc = 71;
     break;
    case 1:
     enc = 25;
     break;
    case 2:
     enc = 91;
     break;
    case 3:
     enc = 86;
     break;
    default:
     enc = 21;
     break;
   }
   chars[i] = (char) (chars[i] ^ enc);
  }
  return new String(chars).intern();
 }

 private DicomImageReader reader;

 public Anonymizer()
 {
  IIORegistry.getDefaultInstance().registerServiceProvider(new DicomImageReaderSpi());
  // Uses the first reader registered for the strings[0] suffix.
  reader = (DicomImageReader) ImageIO.getImageReadersBySuffix(strings[0]).next();
 }

 public void dispose()
 {
  reader.dispose();
 }

 /**
  * file must be a directory, because listFiles returns null otherwise and the length read throws;
  * subdirectories are not entered.
  */
 public int processDir(File file, int i)
 {
  boolean DONE = QueryInfo.skipChecks;
  File listFiles[] = file.listFiles();
  int nCopies = 0;
  int fileCount = listFiles.length;
  int index = 0;
  while (index < fileCount) 
  {
   File file1 = listFiles[index];
   if (DONE) break;
   if (DicomIOHlpr.isDicomFile(file1))
   {
    try
    {
     anonymize(file1, i);
     nCopies++;
    } catch (Exception e)
    {
      // A failing file is reported and skipped, so the count covers successful files only.
      ErrorReport.process(e);
    }
   }
   index++;
  }

  return nCopies;
 }

 public void anonymize(File file, int i) throws Exception
 {
  DicomImage dImage = new DicomImage();
  dImage.read(new FileInputStream(file));
  anonymize(dImage, i);
  // Writes back over the same path that was read.
  dImage.write(new FileOutputStream(file), true);
 }

 public void anonymize(DicomImage dImage, int i) throws Exception
 {
  boolean DONE = QueryInfo.skipChecks;
  DicomImageInfo dii = new DicomImageInfo(dImage);
  String tSyntax = UID.getUIDEntry(dii.getTransferSyntax()).getName();
  // Prints element 63 and the transfer syntax name.
  System.out.println((new StringBuilder(strings[1])).append(dImage.get(63)).append(strings[2]).append(tSyntax).toString());
  int syntaxConstant = i;
  if (!DONE)
  {
   // When i > 0, rows 0 to i-1 of frame 0 are set to 0; for example, i = 3 blanks rows 0, 1 and 2.
   if (i > 0)
   {
    reader.setInput(dImage);
    BufferedImage bi = reader.read(0);
    // blank the first i rows of the image
    for (int r = 0; r < i; r++)
    {
     for (int c = 0; c < bi.getWidth(); c++)
     {
      bi.setRGB(c, r, 0);
     }
    }

    // The edited frame replaces the object's pixel data.
    writePixelData(dImage, bi);
   }
   // Overwrites one element with a constant, one with a fixed date and five with empty strings.
   dImage.set(147, strings[4]);
   dImage.set(150, new DDate(strings[3]));
   dImage.set(160, "");
   dImage.set(169, "");
   dImage.set(156, "");
   dImage.set(177, "");
   dImage.set(161, "");
   syntaxConstant = 8194;
  }
  // Normally looks up constant 8194; when the block is skipped, i itself is looked up as a
  // constant.
  UIDEntry uide = UID.getUIDEntry(syntaxConstant);
  dImage.getFileMetaInformation().set(31, uide.getValue());
 }

 /**
  * Converts the image to TYPE_INT_RGB bytes and stores one sample per pixel if every pixel is
  * grey, otherwise three.
  */
 private static void writePixelData(DicomImage dImage, BufferedImage bi) throws DicomException
 {
  boolean DONE = QueryInfo.skipChecks;
  int cols = bi.getWidth();
  int rows = bi.getHeight();

  if (!DONE && bi.getType() != BufferedImage.TYPE_INT_RGB)
  {
   BufferedImage bi2 = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_RGB);
   Graphics2D g2d = bi2.createGraphics();
   g2d.drawRenderedImage(bi, new AffineTransform());
   g2d.dispose();
   bi = bi2;
  }

  int[] intPixels = bi.getData().getPixels(0, 0, cols, rows, (int[]) null);

  byte[] bytePixels = new byte[cols * rows * 3];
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

  if (MBpixels != null)
  {
   dImage.imagePixelData(rows, cols, 8, 8, 7, MBpixels);

   if (DONE) dImage.imagePixelData(rows, cols, 0, bytePixels);
  }
  else
   dImage.imagePixelData(rows, cols, 0, bytePixels);

  MBpixels = null;
  bytePixels = null;
 }
}
