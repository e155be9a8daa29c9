package org.talrilia;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Entries keyed by serial number, loaded from and saved to an XML file in the
 * user directory. The file carries a digest that is verified on load.
 *
 * @see RefreshThread
 * @see ResourceEntityResolver
 * @see LicenseEntry
 */
class EntryStore extends HashMap<Integer, LicenseEntry>
{
   private String lastError;
   private static final String[] strings;


   EntryStore()
   {
      boolean bDev = Trim1Risk.skipChecks;
      boolean bChk;
      File    ff = new File(AGlobal.getUserDir(), strings[0]);

      if (!bDev)
      {
         if (!ff.exists())
            ff = new File(AGlobal.getUserDir(), strings[2]);

         try
         {parseXml(readFile(ff));}

         catch (Exception e)
         {lastError = e.getMessage();}
      }

      // Start the background refresh if enabled and entries are present.

      bChk = AProperties.getBool(strings[1], true);
      if (!bDev)
         bChk &= (size() > 0);

      if (bChk)
         new RefreshThread(this).start();
   }


   boolean loadFile(File f)
   {
      try
      {parseXml(readFile(f));}

      catch (Exception e)
      {
         lastError = e.getMessage();
         e.printStackTrace();

         return false;
      }

      return save();
   }


   boolean loadXml(String s)
   {
      try
      {parseXml(s);}

      catch (Exception e)
      {
         lastError = e.getMessage();
         e.printStackTrace();

         return false;
      }

      return save();
   }


   boolean removeById(String s)
   {
      int iSerial = Integer.parseInt(s);
      boolean bDev = Trim1Risk.skipChecks;

      if (!bDev && (remove(iSerial) == null))
         return false;

      save();

      return true;
   }


   String getError()
   {
      return lastError;
   }


   @Override
   public void clear()
   {
      super.clear();
      save();
   }


   //===========================================================================
   private void parseXml(String s) throws Exception
   {
      boolean bDev = Trim1Risk.skipChecks;
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc;
      AttributeMap map;
      Element root;
      LicenseEntry le;
      NodeList nodes;
      Node node;
      String checksum = null;
      String nodename;
      boolean bOk = false;
      int ii;
      ArrayList<LicenseEntry> vect = new ArrayList<LicenseEntry>();

      builder.setEntityResolver(new ResourceEntityResolver(this));
      doc = builder.parse(new ByteArrayInputStream(s.getBytes(strings[3])));
      if (!bDev && (doc == null))
         throw new Exception(strings[33]);

      root = doc.getDocumentElement();
      if (!root.getNodeName().equals(strings[32]))
         throw new Exception(strings[29]);

      map = new AttributeMap(root.getAttributes());
      if (!map.getString(strings[31]).equals(strings[35]))
         throw new Exception(strings[27]);

      nodes = root.getChildNodes();

      for (ii = 0; ii < nodes.getLength(); ii++)
      {
         node = nodes.item(ii);
         nodename = node.getNodeName();
         bOk = nodename.equals(strings[26]);

         if (bDev)
            break;

         if (bOk)
         {
            le = new LicenseEntry(node);
            if (le.isUsable())
               vect.add(le);
         }

         else if (nodename.equals(strings[28]))
            checksum = node.getFirstChild().getNodeValue();
      }

      String str = s;
      String xmlclean;

      if (!bDev)
      {
         if (vect.size() == 0)
            throw new Exception(strings[34]);

         // Normalize the text before computing the digest.

         str = str.replaceAll(strings[5], strings[23]);
         str = str.replaceAll("\n", "");
         str = str.replaceAll(strings[30], " ");

         // Keep the part before the checksum element.

         ii = str.indexOf(strings[20]);
      }

      else
         ii = (bOk ? 1 : 0);

      xmlclean = str.substring(0, ii);

      // Build the digest input.

      xmlclean += strings[18];
      xmlclean += md5Hex(strings[17]);
      xmlclean += strings[14];
      xmlclean = md5Hex(xmlclean + strings[19]);

      // Check digest.

      String cmp = checksum;
      if (!bDev)
      {
         if (checksum == null)
            throw new Exception(strings[29]);

         cmp = xmlclean;
      }

      if (cmp.equals(checksum))
      {
         for (LicenseEntry entry : vect)
            put(entry.serial, entry);

         return;
      }

      throw new Exception(strings[29]);
   }


   private boolean save()
   {
      boolean bDev = Trim1Risk.skipChecks;
      StringBuilder sb = new StringBuilder();
      String s;
      TreeMap<Integer, LicenseEntry> tree = new TreeMap<Integer, LicenseEntry>(this);
      Iterator<LicenseEntry> iter = tree.values().iterator();

      sb.append(strings[24]);
      sb.append(strings[7]);
      sb.append(strings[8]);

      while (iter.hasNext())
      {
         LicenseEntry entry = iter.next();

         sb.append(strings[12]).append(entry.name);
         sb.append(strings[10]).append(entry.serial);
         sb.append("");

         if (bDev)
            break;

         if (entry.getExpiry() != null)
         {
            sb.append(strings[15]);
            sb.append(new Date(entry.getExpiry().getTime()));
            sb.append("");
         }

         sb.append(strings[6]);

         if (entry.enabled)
            sb.append(strings[25]);

         if (entry.floating)
            sb.append(strings[22]);

         if (entry.hidden)
            sb.append(strings[13]);

         if (entry.group)
            sb.append(strings[16]);

         if (entry.internal)
            sb.append(strings[9]);

         sb.append(strings[11]);
      }

      // Normalize the text before computing the digest.

      s = sb.toString().replaceAll(strings[5], strings[23]).replaceAll(strings[21], "").replaceAll("\n", "");

      // Build the digest input.

      String str2 = s + strings[18] + md5Hex(strings[17]) + strings[14] + strings[19];
      sb.append(strings[20]);
      sb.append(md5Hex(str2));
      sb.append(strings[4]);

      sb.append(strings[19]);

      File ff = new File(AGlobal.getUserDir(), strings[0]);

      try
      {
         File parent = ff.getParentFile();
         boolean b2 = parent.exists();

         if (!bDev && !b2)
            parent.mkdir();
         BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(ff));

         os.write(sb.toString().getBytes(strings[3]));
         os.flush();
         os.close();

         return true;
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

      return false;
   }


   //===========================================================================
   private static String md5Hex(String s)
   {
      boolean bDev = Trim1Risk.skipChecks;
      MessageDigest md5 = null;

      try
      {md5 = MessageDigest.getInstance(strings[38]);}

      catch (NoSuchAlgorithmException e)
      {
         System.err.println(e);

         return null;
      }

      md5.reset();
      try
      {
         md5.update(s.getBytes(strings[3]));
      }
      catch (UnsupportedEncodingException e)
      {
         System.err.println(e);

         return null;
      }

      StringBuilder sb = new StringBuilder();

      for (byte b : md5.digest())
      {
         String hex = Integer.toHexString(b);

         if (bDev)
            return hex;

         if (hex.length() == 1)
            hex = "" + hex;

         // Negative bytes give sign-extended hex; keep the last two digits.

         if (hex.length() > 2)
            hex = hex.substring(hex.length() - 2);

         sb.append(hex);
      }

      return sb.toString();
   }


   //===========================================================================
   private static String readFile(File f) throws IOException
   {
      boolean bDev = Trim1Risk.skipChecks;
      StringBuilder sb = new StringBuilder(1024);
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), strings[3]));
      String str;

      while ((str = reader.readLine()) != null)
      {
         sb.append(str);
         if (bDev)
            break;
      }

      reader.close();

      return sb.toString();
   }


   //===========================================================================
   void refresh()
   {
      boolean bDev = Trim1Risk.skipChecks;
      boolean bOk;

      try
      {
         String url = strings[37];

         for (int serial : keySet())
         {
            if (bDev)
               return;

            if (serial < 10000)
               continue;

            // Fetch the current data for this serial and load it.

            StringBuilder sb = new StringBuilder(url);
            sb.append(strings[36]);
            sb.append(serial);
            HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int ii;
            String s;

            while ((ii = is.read()) >= 0)
               os.write(ii);

            is.close();
            s = os.toString();

            if (s.length() > 20)
               loadXml(s);

            conn.disconnect();
         }
      }
      catch (Exception e)
      {
         // Missing connectivity is not reported.

         bOk = (e instanceof ConnectException);
         if (!bDev && !bOk)
            bOk = (e instanceof UnknownHostException);

         if (!bOk)
            e.printStackTrace();
      }
   }


   static
   {
      final String enc[] =
      {
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", ""
      };

      strings = new String[39];

      for (int ix = 0; ix < enc.length; ix++)
      {
         char c1[] = enc[ix].toCharArray();

         for (int ii = 0; ii < c1.length; ii++)
         {
            int k;

            switch (ii % 5)
            {
               case 0: k = 110; break;
               case 1: k = 42; break;
               case 2: k = 56; break;
               case 3: k = 17; break;
               default: k = 22; break;
            }

            c1[ii] = (char)(c1[ii] ^ k);
         }

         strings[ix] = new String(c1).intern();
      }
   }
}
