/*
 * Copies class-path resources into a target directory or onto streams. An instance holds the
 * target directory, a ready flag taken from whether that directory exists, and the class loader
 * used for lookups. unpack works out the file name under the directory, optionally recreating the
 * resource's folders, and then writeToFile copies the bytes. The static toURL does the lookup
 * through a chain of class loaders and throws when nothing is found; the static toStream overloads
 * open or copy the resulting URL. The overloads taking a location, File, URI or URL add that place
 * as an extra class-loader search root.
 */
package com.miroria.api.utils;

import com.vladium.utils.ClassLoaderResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;

public class ResourceUnpacker {
   /**
    * Target for unpack; ready records whether it existed when it was last set.
    */
   protected File directory;
   protected boolean ready = true;
   protected ClassLoader classLoader = null;

   public ResourceUnpacker() {
      this.initDefaults();
      this.initClassLoader();
   }

   public ClassLoader getClassLoader() {
      return this.classLoader;
   }

   protected void initDefaults() {
      this.directory = new File(STRINGS[4]);
      this.ready = true;
   }

   /**
    * Unlike the no-argument constructor, this keeps the given loader as is, even null, in which
    * case toURL resolves a loader on each lookup.
    */
   public ResourceUnpacker(ClassLoader classLoader) {
      this.initDefaults();
      this.classLoader = classLoader;
   }

   protected void initClassLoader() {
      this.classLoader = ClassLoaderResolver.getClassLoader();
   }

   /**
    * Missing directories are created only when create is true; ready is false if the path still
    * does not exist afterwards.
    */
   public boolean setPath(String path, boolean create) {
      this.directory = this.resolveDirectory(path, create);
      this.ready = this.directory.exists();
      return this.ready;
   }

   public boolean setPath(File directory, boolean create) {
      if (create) {
         directory.mkdirs();
      }
      this.directory = directory;
      this.ready = this.directory.exists();
      return this.ready;
   }

   /**
    * Returns an existing directory unchanged and otherwise may create it. It returns the File even
    * when the path is a plain file or creation failed, leaving callers to check existence.
    */
   protected File resolveDirectory(String path, boolean create) {
      File file = new File(path);
      if (file.exists()) {
         if (file.isDirectory()) {
            return file;
         }
      }
      if (create) {
         file.mkdirs();
      }
      return file;
   }

   public boolean unpack(String resource, boolean createDirs) throws Exception, IOException {
      return this.unpack(resource, null, createDirs);
   }

   /**
    * Example: if prefix stripping and trimming leave "a/b.png", createDirs makes folder a under
    * the directory and writes a/b.png there; without it, only b.png is written in the directory. A
    * prefix that does not start the resource is ignored.
    */
   public boolean unpack(String resource, String prefix, boolean createDirs) throws Exception, IOException {
      boolean unpacked = true;
      // Fails before any path work if the directory was missing when it was set.
      if (!this.ready) {
         throw new Exception(STRINGS[2]);
      }
      String basePath = this.directory.getAbsolutePath();
      String name = resource;
      int slash;
      if (prefix != null) {
         if (prefix.length() > 0) {
            if (resource.indexOf(prefix) == 0) {
               name = name.substring(prefix.length());
            }
         }
         name = StringHlpr.ltrim(name, STRINGS[1]);
         // This index splits the name into its folder path and its file name; -1 means there is no
         // folder part.
         slash = name.lastIndexOf(47);
      } else {
         name = StringHlpr.ltrim(name, STRINGS[1]);
         slash = name.lastIndexOf(47);
      }
      if (createDirs && slash >= 0) {
         // Keeps the resource's folder structure below the target directory.
         unpacked = this.resolveDirectory(basePath + File.separatorChar + name.substring(0, slash).replace('/', File.separatorChar), true).exists();
      } else if (slash >= 0) {
         if (slash == name.length() - 1) {
            // A name ending in the separator has no file name, so it is rejected when folders are
            // not kept.
            throw new Exception(STRINGS[0]);
         }
         // Without folders only the file name is kept.
         name = name.substring(slash + 1);
      }
      // The file is written only when the needed folder exists; otherwise unpack returns false
      // without writing.
      if (unpacked) {
         this.writeToFile(this.directory.getAbsolutePath() + File.separatorChar + name.replace('/', File.separatorChar), resource);
      }
      return unpacked;
   }

   private void writeToFile(String path, String resource) throws IOException {
      // The file is created or overwritten, then filled from the resource through the instance
      // loader.
      FileOutputStream fileOutputStream = new FileOutputStream(path);
      toStream(fileOutputStream, resource);
      fileOutputStream.close();
   }

   public void toStream(OutputStream outputStream, String resource) throws IOException {
      toStream(outputStream, resource, this.classLoader);
   }

   public InputStream toStream(String resource) throws IOException {
      return ResourceUnpacker.toStream(resource, this.classLoader);
   }

   /**
    * Read failures, and any Throwable, are rethrown as an IOException whose message ends with the
    * resource name. Lookup failures from toURL propagate unwrapped because that call is outside
    * the try.
    */
   public static void toStream(OutputStream outputStream, String resource, ClassLoader loader) throws IOException {
      URL url = ResourceUnpacker.toURL(resource, loader);
      try {
         ResourceUnpacker.toStream(outputStream, url);
         return;
      }
      catch (IOException e) {
         throw new IOException(e.getMessage() + STRINGS[11] + resource);
      }
      catch (Throwable e) {
         throw new IOException(e.getMessage() + STRINGS[11] + resource);
      }
   }

   public static InputStream toStream(String resource, ClassLoader loader) throws IOException {
      return ResourceUnpacker.toStream(ResourceUnpacker.toURL(resource, loader));
   }

   public URL toURL(String resource) throws IOException {
      return ResourceUnpacker.toURL(resource, this.classLoader);
   }

   public static URL getResource(String resource) throws IOException {
      return ResourceUnpacker.toURL(resource, null);
   }

   public static URL getResource(String resource, ClassLoader loader) throws IOException {
      return ResourceUnpacker.toURL(resource, loader);
   }

   /**
    * A null loader is replaced by ClassLoaderResolver's. Each lookup first trims the resource name
    * with the same STRINGS entry.
    */
   public static URL toURL(String resource, ClassLoader loader) throws IOException {
      if (loader == null) {
         loader = ClassLoaderResolver.getClassLoader();
      }
      URL url;
      if (loader != null) {
         // Falls back through the class, context and system class loaders.
         url = loader.getResource(StringHlpr.ltrim(resource, STRINGS[6]));
         if (url == null) {
            url = ResourceUnpacker.class.getResource(StringHlpr.ltrim(resource, STRINGS[6]));
            if (url == null) {
               url = Thread.currentThread().getContextClassLoader().getResource(StringHlpr.ltrim(resource, STRINGS[6]));
               if (url == null) {
                  url = ClassLoader.getSystemClassLoader().getResource(StringHlpr.ltrim(resource, STRINGS[6]));
               }
            }
         }
         if (url == null) {
            // Logged only on the loader branch. Either way a missing resource ends in the
            // IOException below, so this method never returns null.
            MiroriaLogger.log(Level.SEVERE, STRINGS[5] + resource);
         }
      } else {
         // Reached only when the resolver also gave no loader.
         url = ResourceUnpacker.class.getResource(StringHlpr.ltrim(resource, STRINGS[6]));
      }
      if (url == null) {
         throw new IOException(STRINGS[7] + resource);
      }
      return url;
   }

   /**
    * Copies one byte at a time until end of stream; the output stream is left open for the caller.
    */
   public static void toStream(OutputStream outputStream, URL url) throws IOException {
      if (url == null) {
         throw new IOException(STRINGS[8]);
      }
      url.openConnection();
      InputStream inputStream = url.openStream();
      int read;
      while ((read = inputStream.read()) != -1) {
         outputStream.write(read);
      }
      inputStream.close();
   }

   /**
    * The caller owns the returned stream and must close it.
    */
   public static InputStream toStream(URL url) throws IOException {
      if (url == null) {
         throw new IOException(STRINGS[8]);
      }
      url.openConnection();
      return url.openStream();
   }

   public void toStream(OutputStream outputStream, String resource, String location) throws IOException {
      // The location itself is looked up as a resource, and its URL becomes the extra search root.
      URL url = this.toURL(location);
      if (url == null) {
         throw new IOException(STRINGS[3]);
      }
      this.toStream(outputStream, resource, url);
   }

   public void toStream(OutputStream outputStream, String resource, File file) throws IOException {
      // Only a regular file is accepted; URLClassLoader treats a URL that does not end in a slash
      // as a JAR archive.
      if (!file.isFile()) {
         throw new IOException(STRINGS[10]);
      }
      URL url = file.toURI().toURL();
      if (url == null) {
         throw new IOException(STRINGS[3]);
      }
      this.toStream(outputStream, resource, url);
   }

   public void toStream(OutputStream outputStream, String resource, URI uri) throws IOException {
      if (uri == null) {
         throw new IOException(STRINGS[9]);
      }
      URL url = uri.toURL();
      if (url == null) {
         throw new IOException(STRINGS[3]);
      }
      this.toStream(outputStream, resource, url);
   }

   public void toStream(OutputStream outputStream, String resource, URL url) throws IOException {
      // The new URLClassLoader asks this.classLoader first, so a same-named resource found there
      // wins over one under url.
      toStream(outputStream, resource, new URLClassLoader(new URL[]{url}, this.classLoader));
   }

   private static final String[] STRINGS;
   static {
      // Decodes the string table with a repeating five-value XOR key.
      String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", ""};
      for (int i = 0; i < encoded.length; i++) {
         char[] chars = encoded[i].toCharArray();
         for (int j = 0; j < chars.length; j++) {
            int key;
            switch (j % 5) {
               case 0:
                  key = 28;
                  break;
               case 1:
                  key = 126;
                  break;
               case 2:
                  key = 118;
                  break;
               case 3:
                  key = 64;
                  break;
               default:
                  key = 27;
                  break;
            }
            chars[j] = (char) (chars[j] ^ key);
         }
         encoded[i] = new String(chars).intern();
      }
      STRINGS = encoded;
   }

}
